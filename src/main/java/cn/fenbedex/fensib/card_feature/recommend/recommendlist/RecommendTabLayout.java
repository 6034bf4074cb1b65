/*
 * Draws a two-tab header: the tabs sit centred side by side, an indicator under them is shifted by
 * offsetRatio, an arrow view and an icon sit at the right, and a divider lines the bottom.
 * setTextColor selects a tab through setSelected, and each tab's dispatchSetSelected then
 * recolours it from this layout's normalColor and selectedColor. setFirstText posts its label
 * change to run later on the view's message queue.
 */
package cn.fenbedex.fensib.card_feature.recommend.recommendlist;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.fensib.chat.list.UnreadBadgeView;
import cn.fenbedex.fensib.widget.LoadingFrameView;

import unnamed.ViewUtils;

public class RecommendTabLayout extends FrameLayout {



    private int tabHeight;
    /**
     * Used both as each tab's width and as the step between the two tabs, so they touch edge to
     * edge.
     */
    private int tabGap;
    private int titleHeight;
    /**
     * Serves as the indicator's height; the indicator is laid out with its bottom 1 px above this
     * layout's bottom.
     */
    private int bottomMargin;
    private int indicatorWidth;
    private int normalColor;
    private int selectedColor;

    private RecommendTabView firstTab;



    /**
     * Only direct children that are RecommendTabView change, and the size goes to
     * TextView.setTextSize, so it is read as sp.
     */
    public void setTextSize(int size) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecommendTabView) {
                ((RecommendTabView) child).setLabelTextSize(size);
            }
        }
    }


    private LoadingFrameView arrowView;
    private View leftIcon;
    private View divider;


    class RecommendTabView extends FrameLayout {

        private TextView label;
        private View icon;
        private int iconGap;

        private boolean selected;
        private Drawable iconDrawable;
        private UnreadBadgeView badge;
        RecommendTabLayout parentLayout;

        public void setLabelTextSize(int size) {
            label.setTextSize(size);
        }

        /**
         * View.setSelected calls this only when the selected state really changes; super is not
         * called, so the tab colours itself here.
         */
        @Override
        public void dispatchSetSelected(boolean selected) {
            this.selected = selected;
            setColors(parentLayout.normalColor, parentLayout.selectedColor);
        }


        public void setText(String text){

            label.setText(text);
            label.requestLayout();
        }

        /**
         * Selected tabs use selectedColor as given, while unselected tabs use
         * ColorUtils.contrastTextColor of normalColor; an icon drawable is tinted to match the
         * label.
         */
        public void setColors(int normalColor, int selectedColor) {

            if (selected) {
                label.setTextColor(selectedColor);
                if (iconDrawable != null) {
                    iconDrawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                label.setTextColor(ColorUtils.contrastTextColor(normalColor));

                if (iconDrawable != null) {
                    iconDrawable.setColorFilter(ColorUtils.contrastTextColor(normalColor), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);


            setMeasuredDimension(width, height);

            // A spec of 0 is UNSPECIFIED with size 0, so the label and badge take their natural
            // size.
            label.measure(0, 0);
            badge.measure(0,0);
            ViewUtils.measureExactly(icon, iconGap, iconGap);
        }

        /**
         * The label is centred, so a 200 px tab with an 80 px label puts it at x 60; the icon
         * follows 2 dp after the label's right edge.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            // 文本
            ViewUtils.layoutAt(label,
                    (getMeasuredWidth() - label.getMeasuredWidth()) / 2,
                    (getMeasuredHeight() - label.getMeasuredHeight()) / 2);

            // icon
            ViewUtils.alignVertically(icon, label, label.getRight() + ViewUtils.dpToPx(2));

            ViewUtils.layoutAt(badge,label.getRight(),ViewUtils.dpToPx(8));
        }

        protected RecommendTabView() {
            super(null);
        }
    }

    public void setFirstText(String text){
        if (firstTab == null) return ;
        // Only the null check runs now; the text is applied when the posted callback runs.
        post(new ActionCallback() {
            @Override
            public void execute() {
                firstTab.setText(text);
            }
        });

    }

    /**
     * Type 0 selects the left tab and type 1 the right; any other value changes nothing.
     */
    public void setTextColor(int type) {

        if (type == 0){
            leftTab.setSelected(true);
            rightTab.setSelected(false);
        }

        if (type == 1){
            leftTab.setSelected(false);
            rightTab.setSelected(true);
        }


    }

    protected RecommendTabLayout() {
        super(null);
    }

    private RecommendTabView leftTab;
    private RecommendTabView rightTab;
    private View indicator;


    private float offsetRatio;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);


        ViewUtils.measureExactly(leftTab, tabGap, tabHeight);
        ViewUtils.measureExactly(rightTab, tabGap, tabHeight);
        ViewUtils.measureExactly(indicator, indicatorWidth, bottomMargin);


        ViewUtils.setSquareSize(arrowView, ViewUtils.dpToPxRounded(30));

        ViewUtils.measureExactly(leftIcon, ViewUtils.dpToPxRounded(24), ViewUtils.dpToPxRounded(24));


        ViewUtils.measureExactly(divider,width, ViewUtils.dpToPx(1.5f));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        ViewUtils.getDefaultPadding();

        int y = (height - titleHeight) / 2;
        // Centres the pair, which spans 2 * tabGap: a width of 1080 and a tabGap of 200 give x
        // 340, so the tabs cover 340–540 and 540–740.
        int x = (width - tabGap * 2) / 2;

        int y2 = (height - tabHeight) / 2;
        ViewUtils.layoutAt(leftTab, x, y2);
        ViewUtils.layoutAt(rightTab, x + tabGap, y2);

        // 指示栏
        int x3 = (int) (leftTab.getLeft() + (tabGap - indicatorWidth) / 2 + offsetRatio * tabGap);

        // x3 centres the indicator under the left tab and adds offsetRatio * tabGap, truncated by
        // the cast: tabGap 200, indicatorWidth 40 and a ratio of 0.5 give 340 + 80 + 100 = 520.
        ViewUtils.layoutAt(indicator, x3, height - bottomMargin - 1);

        ViewUtils.layoutAt(arrowView, getMeasuredWidth() - arrowView.getMeasuredWidth() -
                ViewUtils.dpToPxRounded(12), (height-arrowView.getMeasuredHeight())/2);

        // Reads the arrow's laid-out left, top and height, so the arrow must be laid out first;
        // the icon ends 24 dp before the arrow and is centred on it.
        ViewUtils.layoutAt( leftIcon, arrowView.getLeft() -
                ViewUtils.dpToPxRounded(24) - leftIcon.getMeasuredWidth(),
                arrowView.getTop() + (arrowView.getHeight() - leftIcon.getMeasuredHeight())/2);

        ViewUtils.layoutAt(divider,0,getMeasuredHeight()-divider.getMeasuredHeight());

    }

}
