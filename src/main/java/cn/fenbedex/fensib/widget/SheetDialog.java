/*
 * Wraps a content view, normally an ActionSheetView, in an animated dialog that slides it up from
 * the bottom while fading in a black backdrop, and reverses both on dismissal. SheetBuilder turns
 * SheetOptions into a sheet view and a dialog. setContentView links the sheet's cancel button to
 * dismissAndRelease, and onHidden forwards to an optional DismissListener. contentView must be set
 * before show or dismissAndRelease, since both start an animation on it.
 */
package cn.fenbedex.fensib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.List;

import unnamed.AnimatedDialogView;
import unnamed.ViewUtils;

public class SheetDialog extends AnimatedDialogView {
    protected boolean touchDismiss = true;

    protected DismissListener dismissListener;
    protected View contentView;

    public SheetDialog(@NonNull Context context) {
        super(context);
    }

    public void setTouchDismiss(boolean value) {
        touchDismiss = value;
    }

    @Override
    public void onHidden()
    {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        // Only an ActionSheetView's cancel button is tied to dismissal; other content gets no such
        // hook.
        if (view instanceof ActionSheetView) {
            ((ActionSheetView) view).addCancelListener(new ActionSheetView.CancelListener() {
                @Override
                public void onCancel() {
                    dismissAndRelease();
                }
            });
        }

        super.setContentView(view);
    }

    @Override
    public void show() {
        super.show();
        // Backdrop alpha runs from 0 to 153 of 255, ending at 60% black, over the same 300ms as
        // the slide-in.
        ValueAnimator valueAnimator= ValueAnimator.ofInt(0,153);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer)animation.getAnimatedValue();
                int color=Color.argb(currentValue,0,0,0);
                setBackgroundColor(color);
            }
        });
        valueAnimator.start();
        // Starts the content one screen height below its place, so it rises from off screen.
        TranslateAnimation animation=new TranslateAnimation(0.0f,0.0f,ViewUtils.getScreenHeight(),0.0f);
        animation.setDuration(300);
        contentView.startAnimation(animation);
    }

    @Override
    public void dismissAndRelease() {
        ValueAnimator valueAnimator= ValueAnimator.ofInt(153,0);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer)animation.getAnimatedValue();
                int color=Color.argb(currentValue,0,0,0);
                setBackgroundColor(color);
            }
        });
        valueAnimator.start();

        TranslateAnimation animation=new TranslateAnimation(0.0f,0.0f,0.0f,ViewUtils.getScreenHeight());
        animation.setDuration(300);

        // super.dismissAndRelease runs only once the slide-out ends, so the exit animation plays
        // before the base dialog's own dismissal.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SheetDialog.super.dismissAndRelease();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(animation);
    }

    public ActionSheetView getContentView() {
        // Any other content yields a new, unattached sheet built from default options, not the
        // dialog's view.
        if (contentView instanceof ActionSheetView) {
            return (ActionSheetView) contentView;
        }

        SheetOptions options=new SheetOptions();
        return new ActionSheetView(getContext(),options);
    }

    public void setOnDismissListener(DismissListener l) {
        dismissListener = l;
    }

    /**
     * touchDismiss here controls whether ActionSheetView installs its empty click listener;
     * SheetBuilder also copies it into the dialog's own touchDismiss field.
     */
    public static class SheetOptions {
        public String      title;
        public List<String> items;
        public ItemClickListener itemClickListener;
        public boolean touchDismiss=true;
        public String selectedItem="";
    }

    public static class SheetBuilder {
        public SheetOptions options = new SheetOptions();

        public SheetBuilder setTitle(String title) {
            options.title = title;
            return this;
        }

        public SheetBuilder setItems(List<String> items) {
            options.items = items;
            return this;
        }
        public SheetBuilder setTouchDismiss(boolean value) {
            options.touchDismiss = value;
            return this;
        }
        public SheetBuilder setItemClickListener(ItemClickListener itemClickListener) {
            options.itemClickListener=itemClickListener;
            return this;
        }

        public SheetBuilder setSelectedItem(String selectedItem) {
            options.selectedItem=selectedItem;
            return this;
        }

        /**
         * Building copies title and items into views at once, but the sheet keeps this options
         * object, so calling setItemClickListener after build still changes which listener taps
         * reach.
         */
        public SheetDialog build(Context context) {
            ActionSheetView sheetView = new ActionSheetView(context,options);
            SheetDialog sheetDialog = new SheetDialog(context);
            sheetDialog.setContentView(sheetView);
            sheetDialog.setTouchDismiss(options.touchDismiss);
            return sheetDialog;
        }

    }

    public interface DismissListener {
        void onDismiss();
    }
    public interface ItemClickListener {
        /**
         * ActionSheetView passes the row text and the row index twice, as both value and position.
         */
        void onItemClick(String selectedItem,int value,int position);
    }

}
