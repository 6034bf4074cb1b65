package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.widget.MarqueeTextView;

public class TitleBarContent extends FrameLayout implements View.OnClickListener {
    private final int height;
    private final int iconSize;
    private final IconButton backIcon;
    private final MarqueeTextView titleView;
    private SpacingLayout marginHelper;
    private MarqueeTextView subTitleView;

    public TitleBarContent(@NonNull Context context) {
        this(context, "");
    }

    public TitleBarContent(@NonNull Context context, String title) {
        this(context, title, null);
    }

    public TitleBarContent(@NonNull Context context, String title, String subTitle) {
        super(context);
        setBackgroundColor(Color.WHITE);
        height = ViewUtils.getActionBarHeight();
        iconSize = height;
        marginHelper = new SpacingLayout();

        backIcon = new IconButton(context);
        backIcon.setImageResource(R.drawable.ic_icon_back);
        backIcon.setIconSize(16);
        backIcon.setOnClickListener(this);
        addView(backIcon);
        marginHelper.setLeadingSpace(backIcon, ViewUtils.dpToPx(4));
        marginHelper.setTrailingSpace(backIcon, ViewUtils.dpToPx(4));

        titleView = new MarqueeTextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF424242);
        addView(titleView);

        subTitleView = new MarqueeTextView(context);
        subTitleView.setText(subTitle);
        subTitleView.setTextSize(12);
        subTitleView.setTextColor(getResources().getColor(R.color.darkGray));
        addView(subTitleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.requestLayout();
    }

    public void setBackIcon(int icon) {
        backIcon.setImageResource(icon);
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
            backIcon.setImageResource(R.drawable.ic_arrow_left_white);
        } else {
            backIcon.setImageResource(R.drawable.ic_title_bar_back);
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
        int titleWidth = width - marginHelper.getTrailingSpace(backIcon) - ViewUtils.getDefaultPadding();
        titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), 0);
        if (!StringUtils.isEmpty(subTitleView.getText())) {
            subTitleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), 0);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.alignVertically(backIcon, this, marginHelper.getLeadingSpace(backIcon));
        if (StringUtils.isEmpty(subTitleView.getText())) {
            ViewUtils.alignVertically(titleView, this, marginHelper.getTrailingSpace(backIcon));
        } else {
            int y = (getMeasuredHeight() - titleView.getMeasuredHeight() - subTitleView.getMeasuredHeight() - ViewUtils.dpToPx(2)) / 2;
            int x = marginHelper.getTrailingSpace(backIcon);
            ViewUtils.layoutAt(titleView, x, y);
            y = getMeasuredHeight() - subTitleView.getMeasuredHeight() - y;
            ViewUtils.layoutAt(subTitleView, x, y);
        }
    }
}
