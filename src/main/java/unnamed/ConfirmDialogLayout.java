/*
 * Builds a dialog panel that stacks an optional content view above a DialogButtonBar, with a fixed
 * gap above and below the content. Both bar buttons first close the current overlay through
 * AppUiManager and then run their listener list in registration order, passing null as the clicked
 * view. setContentView swaps out any earlier content child. onMeasure and onLayout both follow the
 * same order (gap, content, gap, bar), so the heights added up in one match the offsets used in
 * the other.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;

import java.util.ArrayList;

import cn.fenbedex.fensib.R;
/*
带确定/取消按钮的 弹出框
 */
public class ConfirmDialogLayout extends FrameLayout {

    private View contentView;
    protected DialogButtonBar buttonBar;
    private int padding;

    private ArrayList<OnClickListener> cancelListeners;
    /**
     * Run order is registration order, and duplicates are rejected only when adding through
     * addConfirmListener.
     */
    private ArrayList<OnClickListener> confirmListeners;

    public ConfirmDialogLayout(@NonNull Context context) {
        super(context);

        setBackgroundResource(R.drawable.ui_wand_module_bg );

        confirmListeners = new ArrayList<>();
        cancelListeners = new ArrayList<>();
        // The 32dp gap is used twice, once above and once below the content view.
        padding = ViewUtils.dpToPx(32);

        buttonBar = new DialogButtonBar(context);
        addView(buttonBar);

        buttonBar.setOnCancelClickListener(new ViewClickListener() {
            @Override
            public void handleClick(View v) {
                //close 位置的监听
                AppUiManager.getInstance().closeOverlay();
                runCancelListeners();
            }
        });

        buttonBar.setOnOkBtnClickListener(new ViewClickListener() {
            @Override
            public void handleClick(View v) {
                //ok 位置的监听
                AppUiManager.getInstance().closeOverlay();
                runConfirmListeners();
            }
        });
    }

    public void addConfirmListener(OnClickListener listener) {
        // Null and already-registered listeners are ignored, so adding the same instance twice
        // still fires it only once.
        if (listener == null) return;

        if (confirmListeners.contains(listener)) {
            return;
        }

        confirmListeners.add(listener);
    }

    private void  runConfirmListeners () {
        for ( OnClickListener listener: confirmListeners) {
            // Listeners get null rather than the button view, so a listener must not rely on its
            // View argument.
            listener.onClick(null);
        }
    }
    private void runCancelListeners () {
        for (OnClickListener listener: cancelListeners) {
            listener.onClick(null);
        }
    }

    public void setContentView (View view) {
        // Only one content view is kept: the previous one is detached before the new one is
        // attached.
        if (contentView != null) {
            removeView(contentView);
        }

        contentView = view;
        addView(contentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec whatever its mode, and height grows to fit the children. For
        // example, where 32dp is 64px, a 300px content and a 112px bar give 64+300+64+112 = 540.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int height = padding;
        if (contentView != null) {

            ViewUtils.measureExactWidth(contentView, width);
            height += contentView.getMeasuredHeight();
        }

        height +=padding;

        ViewUtils.measureExactWidth(buttonBar, width);
        height +=buttonBar.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offsetY = padding;
        if (contentView != null) {
            // Content is centered horizontally at a top offset of one gap. The bar is then placed
            // at the left edge, one more gap below the content.
            ViewUtils.alignHorizontally(contentView, this, offsetY); //已经是居中了
            // contentView再竖向叠加 padding
            offsetY += contentView.getMeasuredHeight();
        }

        offsetY += padding;
        //buttonbar 竖向排列叠加 padding
        ViewUtils.layoutAt(buttonBar, 0, offsetY);
    }
}
