/*
 * A base dialog view that holds one content child, sizes itself to that child, and shows it
 * through the app's overlay host. A static list tracks the dialog on screen: show clears the list
 * and adds this instance, while dismiss and dismissAndRelease remove it and ask the host to hide
 * the mask with animation. releaseAll drops the list entirely. Subclasses override show and
 * dismiss to change how the mask appears and leaves.
 */
package unnamed;

import cn.fenbedex.fensib.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppUiManager;

import java.util.ArrayList;
import java.util.List;

public class DialogView extends ViewGroup {
    /**
     * Shared by all instances. It is null until the first show and again after releaseAll. Because
     * show clears it before adding, right after any show it holds just that dialog.
     */
    public static List<DialogView> dialogs;

    public DialogView(Context context) {
        super(context);
    }

    public void setContentView(View v) {
        removeAllViews();
        addView(v);
    }

    public void showByDefault() {
        // show(int) ignores the style id it receives, so this call is the same as show().
        show(R.style.WaDialogDefault);
    }

    public void show(int show) {
        show();
    }

    public void show() {
        if (dialogs == null) {
            dialogs = new ArrayList<DialogView>();
        }
        dialogs.clear();
        dialogs.add(this);
        FeatureOverlayView host = AppUiManager.getInstance().getHost();
        if (host != null) {
            // dimBackground is true unless setDimBackground(false) was called, and it decides
            // whether the host dims the area behind the dialog.
            host.showMaskContent(this, dimBackground);
        }
        this.requestFocus();
    }

    public void dismiss() {
        if (dialogs != null) {
            dialogs.remove(this);
        }
        FeatureOverlayView host = AppUiManager.getInstance().getHost();
        if (host != null) {
            host.hideMaskAnimated();
        }
    }

    public void onHidden() {
    }

    /**
     * Does the same as dismiss, then also hides the soft keyboard.
     */
    public void dismissAndRelease() {
        if (dialogs != null) {
            dialogs.remove(this);
        }
        FeatureOverlayView host = AppUiManager.getInstance().getHost();
        if (host != null) {
            host.hideMaskAnimated();
        }
        AppUiManager.getInstance().hideKeyboard();
    }

    public static void releaseAll() {
        if (dialogs != null) {
            dialogs.clear();
            // With the list set to null, the next show allocates a new one. The log line runs only
            // when a list existed.
            dialogs = null;
            Logger.log("cw dialog all release");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);

        if (content != null) {
            content.measure(widthMeasureSpec, heightMeasureSpec);
            // Wraps the content exactly, so the dialog's size follows whatever the child chose
            // from the parent's specs.
            setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        if (content != null) {
            UiUtils.layoutAt(content, 0, 0);
        }
    }

    /**
     * Read only inside show, so set it before calling show.
     */
    private boolean dimBackground = true;

    public void setDimBackground(boolean dim) {
        this.dimBackground = dim;
    }
}
