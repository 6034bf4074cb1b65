/*
 * A full-screen translucent overlay for writing a danmu. The DanmuEditView is never re-laid-out to
 * move; only its translation changes, and the EditBorderView follows it, offset up and to the left
 * by a fixed gap. Dragging moves the edit view within the layout's bounds. The send button turns
 * the trimmed text and the edit view's translation, divided by this layout's width and height,
 * into the fractions given to OnSendListener. DanmuHelper builds a position from those fractions,
 * and DanmuLayout multiplies them back by the card's size.
 */
package cn.fenbedex.fensib.danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

/**
 * The danmu editor laid over a card: a dashed frame around the bubble being typed, which can be
 * dragged to its place, and a send button. The listener gets the text and where the bubble's
 * top-left corner sits, as fractions of this layout.
 */
public class DanmuEditLayout extends FrameLayout {

    public interface OnSendListener {
        void onSend(String text, float xRatio, float yRatio);
    }

    /** The dashed frame drawn around the bubble being edited. */
    public static class EditBorderView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public EditBorderView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xccffffff);
            paint.setStrokeWidth(ViewUtils.dpToPx(1));
            paint.setPathEffect(new DashPathEffect(new float[]{ViewUtils.dpToPx(4), ViewUtils.dpToPx(4)}, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Insetting by the stroke width keeps the dashed line from being cut off at the view's
            // edges.
            float inset = paint.getStrokeWidth();
            canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset,
                    ViewUtils.dpToPx(8), ViewUtils.dpToPx(8), paint);
        }
    }

    private final DanmuEditView editView;
    private final EditBorderView borderView;
    private final TextView sendButton;
    private OnSendListener listener;
    private float lastX;
    private float lastY;

    public DanmuEditLayout(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        borderView = new EditBorderView(context);
        addView(borderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editView = new DanmuEditView(context);
        editView.setEditBorder(borderView);
        addView(editView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starting place of the bubble; onLayout then moves the border to it on the first layout
        // pass.
        editView.setTranslationX(ViewUtils.dpToPx(32));
        editView.setTranslationY(ViewUtils.dpToPx(160));

        sendButton = new TextView(context);
        sendButton.setText("发送");
        sendButton.setTextSize(16);
        sendButton.setTextColor(0xffffffff);
        sendButton.setGravity(Gravity.CENTER);
        int padding = ViewUtils.dpToPx(12);
        sendButton.setPadding(padding * 2, padding, padding * 2, padding);
        LayoutParams sendParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        sendParams.setMargins(padding, padding, padding, padding * 2);
        addView(sendButton, sendParams);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editView.getEditText().getText().toString().trim();
                // Empty text, no listener, or a layout that has no size yet sends nothing; the
                // size check also keeps the fractions below from being divided by zero.
                if (text.isEmpty() || listener == null || getWidth() == 0 || getHeight() == 0) {
                    return;
                }
                // Example: a translation of (108, 480) on a 1080 by 1920 layout sends 0.1 and
                // 0.25.
                listener.onSend(text, editView.getTranslationX() / getWidth(), editView.getTranslationY() / getHeight());
            }
        });

        editView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning false on the down leaves it to the edit view's own handling;
                        // only the start point is kept here.
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // Raw screen coordinates are used because coordinates local to the edit
                        // view shift as the view itself moves; each move adds only the change
                        // since the previous event.
                        moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    public void setOnSendListener(OnSendListener listener) {
        this.listener = listener;
    }

    public DanmuEditView getEditView() {
        return editView;
    }

    private void moveBy(float dx, float dy) {
        // Keeps the bubble wholly inside the layout: width 1080, bubble 300 wide, at 700 and
        // dragged 200 right gives min(780, 900) = 780. If the bubble is wider than the layout, the
        // upper bound is negative and max(0, …) pins it at 0.
        float x = Math.max(0, Math.min(getWidth() - editView.getWidth(), editView.getTranslationX() + dx));
        float y = Math.max(0, Math.min(getHeight() - editView.getHeight(), editView.getTranslationY() + dy));
        editView.setTranslationX(x);
        editView.setTranslationY(y);
        placeBorder();
    }

    private void placeBorder() {
        // The border's top-left corner sits this gap above and to the left of the bubble's.
        int gap = ViewUtils.dpToPxRounded(8);
        borderView.setTranslationX(editView.getTranslationX() - gap);
        borderView.setTranslationY(editView.getTranslationY() - gap);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super.onLayout sets the children at their plain layout places, so the border's offset is
        // reapplied to match the edit view's current translation, the constructor's starting one
        // included.
        placeBorder();
    }
}
