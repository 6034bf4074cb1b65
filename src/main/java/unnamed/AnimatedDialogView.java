/*
 * A full-screen dialog that darkens the area behind its single content child, pins that child to
 * the bottom edge, and closes when the backdrop itself is tapped. show makes this instance the
 * only entry in the shared DialogView list and hands it to the overlay host without extra dimming.
 * dismiss either clears the mask at once or, when animation is on, fades the whole view while the
 * content slides down by its own height over 200 ms, clearing the mask only when the slide ends.
 * mIsAnimation blocks taps during that slide, and mIsShow tells onClick whether the dialog is
 * still open.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppUiManager;

import java.util.ArrayList;

public class AnimatedDialogView extends DialogView implements View.OnClickListener{

    /**
     * Picks the dismissal path. It is false by default, so dismiss clears the mask at once unless
     * setmNeedAnimation(true) was called.
     */
    private boolean mNeedAnimation = false;
    /**
     * True only while the slide-out runs. onClick ignores taps during that window, so a second
     * dismiss cannot start.
     */
    private boolean mIsAnimation = false;
    /**
     * Set by show and cleared only by dismissAndRelease; a plain dismiss call leaves it true.
     */
    private boolean mIsShow = false;


    public boolean getIsAnimation(){
        return mIsAnimation;
    }
    public boolean getIsShow(){
        return mIsShow;
    }
    public AnimatedDialogView(Context context) {
        super(context);
        // The whole view listens for clicks, so taps on the backdrop around the content reach
        // onClick.
        setOnClickListener(this);
        initBackground();
    }



    private void initBackground(){
        setBackgroundColor(0x99000000);
    }

    public void setmNeedAnimation(boolean mNeedAnimation){
        this.mNeedAnimation = mNeedAnimation;
    }
    @Override
    public void showByDefault() {
        show();
    }

    @Override
    public void show() {
        // The list is static and shared with every DialogView, and releaseAll can set it to null,
        // so it is created again here when needed.
        if (dialogs == null) {
            dialogs = new ArrayList<DialogView>();
        }

        mIsShow = true;
        // Clearing before adding drops any dialog shown earlier, so after this call the list holds
        // only this one.
        dialogs.clear();
        dialogs.add(this);
        FeatureOverlayView host = AppUiManager.getInstance().getHost();
        if (host != null) {
            // Passes false for the dim flag because initBackground already paints the backdrop.
            host.showMaskContent(this, false);
        }
        this.requestFocus();
    }

    @Override
    public void dismissAndRelease() {
        // This is the only place that resets mIsShow, so backdrop taps stop once the dialog is
        // released.
        mIsShow = false;
        dismiss();
        AppUiManager.getInstance().hideKeyboard();
    }

    @Override
    public void dismiss() {
        if (dialogs != null) {
            dialogs.remove(this);
        }
        // With no content child there is nothing to slide, and the method returns before touching
        // the host's mask.
        final View content = getChildAt(0);

        if (content == null) {
            return;
        }
        if (!mNeedAnimation){
            FeatureOverlayView host = AppUiManager.getInstance().getHost();
            if (host != null) {
                host.clearMaskNow();
            }
            mIsAnimation = false;
        } else {
            mIsAnimation = true;
            // The fade covers the whole dialog, backdrop included, while the translate below moves
            // only the content. Both last 200 ms, so they end together.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(200);
            this.startAnimation(alphaAnimation);
            // Moves the content from its resting place down by its measured height. For example, a
            // 600 px panel ends 600 px lower, just past the bottom edge where onLayout placed it.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, content.getMeasuredHeight());
            translateAnimation.setDuration(200);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FeatureOverlayView host = AppUiManager.getInstance().getHost();
                    // The getParent check skips the clear when the view was already detached while
                    // the slide ran.
                    if (host != null && getParent() != null) {
                        host.clearMaskNow();
                    }
                    mIsAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            content.startAnimation(translateAnimation);
        }
    }


    @Override
    public void onClick(View view) {
        // Taps that arrive during the slide-out are ignored.
        if (mIsAnimation)
            return;
        if (mIsShow) {
            // The listener was registered on this view in the constructor, so only taps whose
            // source is the dialog itself close it.
            if (view instanceof AnimatedDialogView) {
                dismissAndRelease();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered in either direction, so the backdrop fills the host. The
        // content gets the same specs and picks its own size within them.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        View content = getChildAt(0);

        if (content != null) {
            content.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        if (content != null) {
            // Bottom-aligns the content. For example, a 1920 px dialog with 800 px of content puts
            // the content's top at 1120.
            UiUtils.layoutAt(content, 0, getMeasuredHeight() - content.getMeasuredHeight());
        }
    }
}
