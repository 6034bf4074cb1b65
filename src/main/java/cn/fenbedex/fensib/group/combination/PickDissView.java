/*
 * Shows a white bar with two rounded buttons, PICK and DISS, and reports a tap through a boolean
 * callback. Each button is a fixed-height frame holding a label and a pressed-state overlay. The
 * outer view splits its width between the two buttons and places PICK on the left. Taps are
 * reported only after setCallback has set a callback.
 */
package cn.fenbedex.fensib.group.combination;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;

import unnamed.ViewUtils;

public class PickDissView extends FrameLayout implements View.OnClickListener {

    /**
     * A 32dp-tall button whose overlay is added after the label, so its translucent tint is drawn
     * over the label while the button is pressed.
     */
    class ChoiceButton extends FrameLayout {

        private TextView label;
        private View overlay;
        private int size = ViewUtils.dpToPx(32);

        public ChoiceButton(@NonNull Context context) {
            super(context);

            label = new TextView(context);
            label.setTextSize(14);
            label.getPaint().setFakeBoldText(true);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            addView(label);

            overlay = new View(getContext());
            addView(overlay);
        }

        /**
         * true gives a green PICK label and false a red DISS label, both with 6dp corners.
         */
        public void setChoice(boolean choice) {
            if (choice) {
                label.setText("PICK");
                ViewUtils.setRoundedBackground(label, 0xff25bb0d, ViewUtils.dpToPxRounded(6));
            } else {
                label.setText("DISS");
                ViewUtils.setRoundedBackground(label, 0xffff614c, ViewUtils.dpToPxRounded(6));
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ViewUtils.setRoundedBackground(overlay, 0x1a000000, ViewUtils.dpToPxRounded(6));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    overlay.setBackground(null);
                    break;
            }
            // Passing the event on to the frame keeps normal click handling, so the click listener
            // still fires.
            return super.onTouchEvent(event);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewUtils.measureExactly(label, width, size);
            ViewUtils.measureExactly(overlay, width, size);
            setMeasuredDimension(width, size);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.centerOn(label, this);
            ViewUtils.centerOn(overlay, this);
        }
    }

    private ChoiceButton dissButton;
    private ChoiceButton pickButton;
    private ValueResultCallback<Boolean> callback;
    private int padding;

    public PickDissView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);
        // Because the bar is clickable, touches that land between the buttons are consumed here
        // and don't reach views behind it.
        setClickable(true);

        padding = ViewUtils.dpToPx(8);

        dissButton = new ChoiceButton(context);
        dissButton.setChoice(false);
        dissButton.setOnClickListener(this);
        addView(dissButton);

        pickButton = new ChoiceButton(context);
        pickButton.setChoice(true);
        pickButton.setOnClickListener(this);
        addView(pickButton);
    }

    public void setCallback(ValueResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Three 16dp gaps (left edge, between the buttons, right edge) are taken out and the rest
        // is split in half; e.g. 1080 px at density 3 leaves (1080 − 144) / 2 = 468 px per button.
        int w = (width - ViewUtils.dpToPxRounded(16 * 3)) / 2;

        // w is passed with no mode bits, so its size reads back as w, and ChoiceButton uses that
        // as its width.
        dissButton.measure(w, MeasureSpec.UNSPECIFIED);
        pickButton.measure(w, MeasureSpec.UNSPECIFIED);

        setMeasuredDimension(width, dissButton.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With DISS hidden, PICK is centered alone; otherwise PICK sits at 16dp and DISS follows
        // after another 16dp gap, aligned to PICK's top.
        if (dissButton.getVisibility() == VISIBLE) {
            int x = ViewUtils.dpToPxRounded(16);
            ViewUtils.layoutAt(pickButton, x, 0);
            x += pickButton.getMeasuredWidth() + ViewUtils.dpToPxRounded(16);
            ViewUtils.layoutAt(dissButton, x, pickButton.getTop());
        } else {
            ViewUtils.centerInParent(pickButton);
        }
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the DISS button counts as a pick (true).
        boolean choice = v != dissButton;
        if (callback != null) {
            callback.onResult(choice);
        }
    }

}
