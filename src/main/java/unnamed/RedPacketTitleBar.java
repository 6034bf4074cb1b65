/*
 * Title bar of action-bar height with a back button, a title of one or two scrolling lines, and a
 * text at the right end. onMeasure reserves a fixed 100dp for the right text when sizing the
 * titles. onLayout centers either the title alone or the title and subtitle as a pair, depending
 * on whether the subtitle has text. Tapping the back button calls handleBack.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.widget.MarqueeTextView;

import cn.fenbedex.fensib.R;
public class RedPacketTitleBar extends FrameLayout implements View.OnClickListener {
    /**
     * The bar height and the side of the square back button both come from the action bar height.
     */
    private final int height = ViewUtils.getActionBarHeight();
    private final int iconSize = height;
    private final IconButton backIcon;
    private final MarqueeTextView titleView;
    private MarqueeTextView subTitleView;
    private TextView rightTitleView;
    /**
     * Holds the leading and trailing spacing set for the back icon, which onMeasure and onLayout
     * read back.
     */
    private SpacingLayout marginHelper = new SpacingLayout();

    public RedPacketTitleBar(@NonNull Context context) {
        this(context, "");
    }

    public RedPacketTitleBar(@NonNull Context context, String title) {
        this(context, title, null);
    }

    public RedPacketTitleBar(@NonNull Context context, String title, String subTitle) {
        super(context);

        backIcon = new IconButton(context);
        backIcon.setImageResource(R.drawable.ic_icon_back);
        backIcon.setIconSize(16);
        backIcon.setOnClickListener(this);
        addView(backIcon);
        // 4dp on both sides of the back icon; the title's x is taken from the trailing value.
        marginHelper.setLeadingSpace(backIcon, ViewUtils.dpToPx(4));
        marginHelper.setTrailingSpace(backIcon, ViewUtils.dpToPx(4));

        titleView = new MarqueeTextView(context);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setTextColor(0xFF424242);
        addView(titleView);

        subTitleView = new MarqueeTextView(context);
        subTitleView.setText(subTitle);
        subTitleView.setTextSize(12);
        subTitleView.setTextColor(getResources().getColor(R.color.darkGray));
        addView(subTitleView);

        rightTitleView = new TextView(context);
        rightTitleView.setTextColor(0xFFFDE0AF);
        rightTitleView.setTextSize(16);
        rightTitleView.setGravity(Gravity.CENTER);
        // Default right text, which setRightTitle replaces.
        rightTitleView.setText("红包记录");
        addView(rightTitleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Asks for a new layout pass so that onMeasure and onLayout recompute the title size and
        // position.
        titleView.requestLayout();
    }

    public void setRightTitle(String title) {
        rightTitleView.setText(title);
        rightTitleView.requestLayout();
    }

    public void setRightTitleColor(int color) {
        rightTitleView.setTextColor(color);
    }

    public View getRightTitleView() {
        return rightTitleView;
    }

    public void setBackIcon(int resId) {
        backIcon.setImageResource(resId);
    }

    public View getTitle() {
        return titleView;
    }

    public void setSubTitle(String title) {
        subTitleView.setText(title);
        subTitleView.requestLayout();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setArrowColor(boolean lightColor) {
        if (lightColor) {
            backIcon.setImageResource(R.drawable.ic_icon_back_light);
        } else {
            backIcon.setImageResource(R.drawable.ic_icon_back_dark);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            AppUiManager.getInstance().handleBack();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewUtils.measureExactly(backIcon, iconSize, iconSize);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The title width is the total less the back icon's trailing space, the default padding
        // and the 100dp kept for the right text.
        int titleWidth = width - marginHelper.getTrailingSpace(backIcon) - ViewUtils.getDefaultPadding() - ViewUtils.dpToPx(100);
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), 0);
        // An empty subtitle is not measured, and onLayout then centers the title on its own.
        if (!StringUtils.isEmpty(subTitleView.getText())) {
            subTitleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), 0);
        }
        if (!StringUtils.isEmpty(rightTitleView.getText())) {
            // A width spec of 0 is UNSPECIFIED, so the right text takes its natural width at the
            // full bar height.
            rightTitleView.measure(0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.alignVertically(backIcon, this, marginHelper.getLeadingSpace(backIcon));
        if (StringUtils.isEmpty(subTitleView.getText())) {
            ViewUtils.alignVertically(titleView, this, marginHelper.getTrailingSpace(backIcon));
        } else {
            // Title and subtitle form a block centered vertically with a 2dp gap, and the
            // subtitle's y mirrors the title's from the bottom. For example, with a 168px bar, a
            // 60px title, a 45px subtitle and 2dp = 6px, y = (168 - 111) / 2 = 28 and the subtitle
            // goes at 168 - 45 - 28 = 95. Integer division leaves a 7px gap.
            int y = (getMeasuredHeight() - titleView.getMeasuredHeight() - subTitleView.getMeasuredHeight() - ViewUtils.dpToPx(2)) / 2;
            int x = marginHelper.getTrailingSpace(backIcon);
            ViewUtils.layoutAt(titleView, x, y);
            y = getMeasuredHeight() - subTitleView.getMeasuredHeight() - y;
            ViewUtils.layoutAt(subTitleView, x, y);
        }
        // The right text ends 14dp from the right edge and is centered vertically.
        ViewUtils.layoutAt(rightTitleView, getMeasuredWidth() - rightTitleView.getMeasuredWidth() - ViewUtils.dpToPx(14),
                (getMeasuredHeight() - rightTitleView.getMeasuredHeight()) / 2);
    }
}
