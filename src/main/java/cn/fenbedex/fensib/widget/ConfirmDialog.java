/*
 * Shows a centered confirm box over a full-size DialogView: ConfirmPanel stacks an optional title
 * and message, a thin divider, and up to two buttons along its bottom edge. ConfirmBuilder only
 * collects settings. The dialog's constructor hands the builder to the panel, which reads it again
 * on every measure, layout and click, so the builder must stay assigned for the dialog's life.
 * Each button dismisses the dialog before calling its builder listener, and when cancelable is
 * set, a tap on the backdrop outside the panel dismisses it too.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import cn.fenbedex.fensib.R;

import unnamed.ClickGuard;
import unnamed.DialogView;
import unnamed.ViewUtils;

public class ConfirmDialog extends DialogView {
    private int margin=ViewUtils.dpToPx(40);
    private ConfirmPanel panel;
    private ConfirmBuilder builder;


    public ConfirmDialog(Context context,ConfirmBuilder builder) {
        super(context);
        // Assigned before the panel is built because ConfirmPanel's constructor reads the button
        // texts from it.
        this.builder=builder;

        panel = new ConfirmPanel(context);
        panel.setTitle(builder.title);
        panel.setMessage(builder.message);
        panel.setBackgroundResource(R.drawable.bg_confirm_dialog_panel);
        // A clickable panel consumes taps on itself, so only taps on the backdrop reach the
        // dismiss listener below.
        panel.setClickable(true);
        addView(panel);

        if (builder.cancelable) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAndRelease();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width=MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(width,MeasureSpec.getSize(heightSpec));
        // The panel is exactly the dialog's width minus a 40dp margin on each side; a height spec
        // of 0 is UNSPECIFIED, so the panel picks its own height.
        panel.measure(MeasureSpec.makeMeasureSpec(width-margin*2,MeasureSpec.EXACTLY),0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Integer halves center the panel within the full size the dialog takes from its specs.
        ViewUtils.layoutAt(panel,(getMeasuredWidth()-panel.getMeasuredWidth())/2,(getMeasuredHeight()-panel.getMeasuredHeight())/2);
    }




    /**
     * Defaults are cancelable, no title or message, both buttons hidden and an empty cancel label.
     * With neither show flag set, no button is measured or placed, though the panel still reserves
     * their row.
     */
    public static class ConfirmBuilder {
        private String title;
        private String message;
        private boolean cancelable=true;
        private View.OnClickListener confirmListener;
        private View.OnClickListener cancelListener;
        private boolean showConfirm;
        private boolean showCancel;
        private String cancelText="";
        private String confirmText="确定";
        public ConfirmBuilder setTitle(String value) {
            title=value;
            return this;
        }
        public ConfirmBuilder setMessage(String value) {
            message=value;
            return this;
        }
        public ConfirmBuilder setCancelable(boolean value) {
            cancelable=value;
            return this;
        }
        public ConfirmBuilder setShowConfirm(boolean value) {
            showConfirm=value;
            return this;
        }
        public ConfirmBuilder setShowCancel(boolean value) {
            showCancel=value;
            return this;
        }
        public ConfirmBuilder setCancelText(String value) {
            cancelText=value;
            return this;
        }
        public ConfirmBuilder setConfirmText(String value) {
            confirmText=value;
            return this;
        }

        public ConfirmBuilder setConfirmListener(View.OnClickListener listener) {
            confirmListener=listener;
            return this;
        }
        public ConfirmBuilder setCancelListener(View.OnClickListener listener) {
            cancelListener=listener;
            return this;
        }


    }

    /**
     * A non-static inner class, so it reads the enclosing dialog's builder and calls its
     * dismissAndRelease.
     */
    class ConfirmPanel extends FrameLayout {
        /**
         * The top inset above the first text. It is counted twice in the panel's height, along
         * with sidePadding, below the text.
         */
        private int padding=ViewUtils.dpToPx(36);
        private int extraSize =ViewUtils.dpToPx(72);


        //元素布局
        private TextView titleView;
        private TextView messageView;
        private View dividerView;


        /**
         * The row height shared by both buttons; the vertical divider between them is 1dp shorter.
         */
        private int buttonHeight=ViewUtils.dpToPx(57);
        private int sidePadding=ViewUtils.dpToPx(16);
        private int gap=ViewUtils.dpToPx(8);

        private boolean hasTitle;
        private boolean hasMessage;

        //按钮
        private TextView cancelButton;
        private View buttonDivider;
        private TextView confirmButton;


        public ConfirmPanel(@NonNull Context context) {
            super(context);
            titleView = new TextView(context);
            titleView.setTextColor(0xff424242);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(sidePadding, 0,sidePadding,0);
            addView(titleView);

            messageView = new TextView(context);
            messageView.setTextColor(0xffA9A9A9);
            messageView.setTextSize(14);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(sidePadding,0,sidePadding,0);
            addView(messageView);

            dividerView=new View(context);
            dividerView.setBackgroundColor(0xffe8e8e8);
            addView(dividerView);

            cancelButton=new TextView(context);
            cancelButton.setText(builder.cancelText);
            cancelButton.setTextColor(0xff5e7199);
            cancelButton.setTextSize(17);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setPadding(0,0,0,0);
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then runs the builder's cancel listener if one was set; the
                    // confirm button follows the same order.
                    dismissAndRelease();
                    if(builder.cancelListener!=null){
                        builder.cancelListener.onClick(v);
                    }
                }
            });
            addView(cancelButton);

            buttonDivider =new View(context);
            buttonDivider.setBackgroundColor(0xffe8e8e8);
            buttonDivider.setLayoutParams(new LayoutParams(ViewUtils.dpToPx(1),buttonHeight-ViewUtils.dpToPx(1)));
            addView(buttonDivider);

            confirmButton=new TextView(context);
            confirmButton.setText(builder.confirmText);
            confirmButton.setTextColor(0xff5e7199);
            confirmButton.setTextSize(17);
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setPadding(0,0,0,0);
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAndRelease();
                    if(builder.confirmListener!=null){
                        builder.confirmListener.onClick(v);
                    }
                }
            });
            addView(confirmButton);
        }

        public void setTitle(String content) {
            // Empty content, as judged by ClickGuard.isEmpty, leaves hasTitle false, so the title
            // view is never measured or placed and keeps a zero size.
            if (ClickGuard.isEmpty(content)) {
                return;
            }

            titleView.setText(content);
            hasTitle=true;
        }

        public void setMessage(String content) {
            if (ClickGuard.isEmpty(content)) {
                return;
            }

            messageView.setText(content);
            hasMessage=true;
        }


        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width=MeasureSpec.getSize(widthSpec);
            int height=0;
            // The horizontal divider spans the width less 1dp on each side, matching its 1dp left
            // offset in onLayout.
            ViewUtils.measureExactly(dividerView,width-ViewUtils.dpToPx(2),ViewUtils.dpToPx(1));
            if(builder.showCancel&&!builder.showConfirm){
                ViewUtils.measureExactly(cancelButton,width,buttonHeight);
            }else if(!builder.showCancel&&builder.showConfirm){
                ViewUtils.measureExactly(confirmButton,width,buttonHeight);
            }else if(builder.showCancel&&builder.showConfirm){
                // Two buttons split the width minus the 1dp divider: at 281px, with 1dp as 1px,
                // each button is 140px wide.
                ViewUtils.measureExactly(cancelButton,(width-ViewUtils.dpToPx(1))/2,buttonHeight);
                ViewUtils.measureExactly(buttonDivider,ViewUtils.dpToPx(1),buttonHeight-ViewUtils.dpToPx(1));
                ViewUtils.measureExactly(confirmButton,(width-ViewUtils.dpToPx(1))/2,buttonHeight);
            }
            // The height is fixed parts plus text: 57dp of buttons, 36dp of padding twice and 16dp
            // give 145dp before any title or message, each of which adds its own height and an 8dp
            // gap.
            height=height+buttonHeight+padding*2+sidePadding;

            if(hasTitle){
                // AT_MOST lets the text wrap to its own width, which onLayout then centers; a
                // height spec of 0 is UNSPECIFIED.
                titleView.measure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.AT_MOST),0);
                height=height+titleView.getMeasuredHeight()+gap;
            }
            if(hasMessage){
                messageView.measure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.AT_MOST),0);
                height=height+messageView.getMeasuredHeight()+gap;
            }

            setMeasuredDimension(width,height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int y=padding;
            if(hasTitle){
                ViewUtils.layoutAt(titleView,(getMeasuredWidth()-titleView.getMeasuredWidth())/2,y);
                y=y+titleView.getMeasuredHeight()+gap;
            }
            if(hasMessage){
                ViewUtils.layoutAt(messageView,(getMeasuredWidth()-messageView.getMeasuredWidth())/2,y);
                y=y+messageView.getMeasuredHeight()+gap;
            }
            // The divider sits directly above the button row, anchored to the bottom rather than
            // to the text.
            ViewUtils.layoutAt(dividerView,ViewUtils.dpToPx(1),(getMeasuredHeight()-buttonHeight-dividerView.getMeasuredHeight()));

            if(builder.showCancel&&!builder.showConfirm){
                ViewUtils.layoutAt(cancelButton,0,(getMeasuredHeight()-buttonHeight));
            }else if(!builder.showCancel&&builder.showConfirm){
                ViewUtils.layoutAt(confirmButton,0,(getMeasuredHeight()-buttonHeight));
            }else if(builder.showCancel&&builder.showConfirm){
                ViewUtils.layoutAt(cancelButton,0,(getMeasuredHeight()-buttonHeight));
                // The divider and confirm button start from the same halved width as in onMeasure:
                // at 281px the divider sits at 140 and the confirm button at 141.
                ViewUtils.layoutAt(buttonDivider,(getMeasuredWidth()-ViewUtils.dpToPx(1))/2,(getMeasuredHeight()-buttonHeight));
                ViewUtils.layoutAt(confirmButton,(getMeasuredWidth()-ViewUtils.dpToPx(1))/2+ViewUtils.dpToPx(1),(getMeasuredHeight()-buttonHeight));
            }

        }
    }

}
