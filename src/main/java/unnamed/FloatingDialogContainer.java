/*
 * Provides a full-screen dimmed layer that hosts dialog views. show adds a view once, tints the
 * background and hands this container to AppUiManager.showFullScreen. Each child is measured at a
 * fixed width with free height. It is then centered horizontally and placed near the vertical
 * middle, below the status bar.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;

//弹出框的容器
public class FloatingDialogContainer extends FrameLayout {

    private int maxWidth;
    private int sidePadding;

    public FloatingDialogContainer(@NonNull Context context) {
        super(context);

        maxWidth = ViewUtils.dpToPx(320);
        sidePadding = ViewUtils.dpToPx(20);
    }

    public void show (View view) {
        //查询 dialog 是否已经存在窗口容器中
        if (this.indexOfChild(view) != -1) return;

        setBackgroundColor(0x66191919); //背景色
        addView(view);

        AppUiManager.getInstance().showFullScreen(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        //dialog 的宽度，不超过 maxWidth
        int avaliableWidth = Math.min(width - sidePadding * 2, maxWidth);

        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);
            //宽度固定，高度不限
            child.measure(MeasureSpec.makeMeasureSpec(avaliableWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.UNSPECIFIED);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i=0; i<getChildCount(); i++) {
            View child = getChildAt(i);

            // (height + statusBar - childHeight) / 2 centers the child within the area below the
            // status bar. For example, 1920 + 50 - 600 gives a top of 685. The max keeps the top
            // at least statusBar / 2 when the child is taller than that area.
            int paddingTop = Math.max(
                    ViewUtils.getStatusBarHeight(),
                    getMeasuredHeight() + ViewUtils.getStatusBarHeight() - child.getMeasuredHeight() // 控制dialog 竖直居中
            ) / 2;

            ViewUtils.alignHorizontally(child, this, paddingTop);
        }
    }
}
