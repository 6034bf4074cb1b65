/*
 * A header that stacks an avatar, a single-line name and a member-count line, each centred
 * horizontally. bind fills the three views. onMeasure adds up their heights with fixed gaps, and
 * onLayout walks the same top offsets, so the two methods must change together.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 群聊头部布局的信息显示
 */
public class GroupHeaderView extends FrameLayout {
    private ImageView avatarView;
    private TextView nameView;
    private TextView countView;
    /**
     * Space above the avatar (33dp). Both onMeasure and onLayout start their running top from this
     * value.
     */
    private int offset = ViewUtils.dpToPx(33);
    /**
     * Vertical gap between stacked children. Four of them (48dp) are also taken off the width to
     * get the maximum text width.
     */
    private int margin = ViewUtils.dpToPx(12);
    /**
     * Used only in onMeasure, as extra space below the count line. onLayout never reads it.
     */
    private int horizontalPadding = ViewUtils.dpToPx(25);

    public GroupHeaderView(@NonNull Context context) {
        super(context);
        avatarView = new ImageView(context);
        addView(avatarView);
        nameView = new TextView(context);
        nameView.setTextSize(17);
        nameView.setTextColor(0xff333333);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);
        countView = new TextView(context);
        countView.setTextSize(14);
        countView.setTextColor(0xff999999);
        countView.setEllipsize(TextUtils.TruncateAt.END);
        countView.setSingleLine();
        addView(countView);
    }

    public void bind(String urls, String name, int count) {
        ImageLoadUtil.loadImageDefault(avatarView, urls);
        nameView.setText(name);
        // The count is wrapped in a parenthesised label, so 5 produces "(共5人)".
        countView.setText("(共" + count + "人)");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = offset;
        ViewUtils.measureSquareDp(avatarView, ViewUtils.dpToPx(64));
        height = height + margin + avatarView.getMeasuredHeight();

        // AT_MOST lets a short name take only the width it needs. A long name stays on one line
        // and is ellipsized at the end.
        nameView.measure(MeasureSpec.makeMeasureSpec(width - margin * 4, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        height += nameView.getMeasuredHeight() + margin;

        countView.measure(MeasureSpec.makeMeasureSpec(width - margin * 4, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        // Total height = offset + margin + avatar + name + margin + count + 25dp. This matches the
        // onLayout stacking plus the bottom space.
        height += countView.getMeasuredHeight() + horizontalPadding;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int ct = offset;
        ViewUtils.alignHorizontally(avatarView, this, ct);
        ct += margin + avatarView.getMeasuredHeight();

        ViewUtils.alignHorizontally(nameView, this, ct);
        ct += margin + nameView.getMeasuredHeight();

        ViewUtils.alignHorizontally(countView, this, ct);
    }
}
