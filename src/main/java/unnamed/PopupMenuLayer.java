/*
 * Shows a full-screen layer holding a vertical menu that pops out from a touch point. Items are
 * added to the inner LinearLayout. showAt picks which corner of the menu sits at the point, places
 * the menu there and animates its scale from 0 to 1 around that corner. A touch anywhere on the
 * layer detaches it through AppUiManager.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.fenbedex.fensib.AppUiManager;

import cn.fenbedex.fensib.R;
/*
页面中显示的类似选项的东西 ，每个选项之间是竖直排列的 ，
*/
public class PopupMenuLayer extends FrameLayout {

    private LinearLayout menuLayout;

    private int menuX;
    private int menuY;

    public PopupMenuLayer(Context context) {
        super(context);

        menuLayout = new  LinearLayout (context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setBackgroundResource(R.drawable.ui_wand_popup_bg);
        menuLayout.setVisibility(GONE);
        addView(menuLayout);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUiManager.getInstance().detachView(PopupMenuLayer.this);
                // Returning false leaves the touch unconsumed after the layer is detached.
                return false;
            }
        });
    }

    public void addMenuItem(MenuItemView item) {
        menuLayout.addView(item);
    }

    public void showAt(float x, float y) {
        // The menu opens toward the larger side: a point in the left half anchors the menu's left
        // edge, and a point in the right half anchors its right edge; top and bottom work the same
        // way. For example, a layer 1080 wide with a menu 400 wide and x at 900 gives menuX 500.
        // Both views must be measured first, or these sizes read as 0.
        int leftRatio = x < (getMeasuredWidth() / 2) ? 0 : 1;
        int topRatio = y < (getMeasuredHeight() / 2) ? 0 : 1;
        menuX = Math.round(x - menuLayout.getMeasuredWidth() * leftRatio);
        menuY = Math.round(y - menuLayout.getMeasuredHeight() * topRatio);

        ViewUtils.layoutAt(menuLayout, menuX, menuY);

        menuLayout.setScaleX(0);
        menuLayout.setScaleY(0);
        // The pivot sits on the anchored corner, so the scale animation grows the menu out from
        // the touch point.
        menuLayout.setPivotX(menuLayout.getMeasuredWidth() * leftRatio);
        menuLayout.setPivotY(menuLayout.getMeasuredHeight() * topRatio);
        menuLayout.setVisibility(VISIBLE);

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                menuLayout.setScaleY(value);
                menuLayout.setScaleX(value);
            }
        });

        animator.start();
    }

    public int getMenuCount(){
        return menuLayout.getChildCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // measure(0, 0) passes UNSPECIFIED specs, so the menu takes its natural size.
        menuLayout.measure(0, 0);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Later layout passes reuse the position chosen by showAt. Before showAt runs, the menu
        // sits at 0,0 and is GONE.
        ViewUtils.layoutAt(menuLayout, menuX, menuY);
    }
}
