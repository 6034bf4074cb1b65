/*
 * Draws one header-style contact row: a 40dp avatar, a title with an optional subtitle, a count
 * badge and a hidden divider, all sized and placed by hand in onMeasure and onLayout. The
 * constructor stores the avatar resource and title as the row's resting state and calls refresh to
 * show it. setTitle, setSubTitle, setAvatar and setNumber then overlay live content, and refresh
 * puts the resting state back. Whether the subtitle is visible decides whether the title sits at
 * the top or in the vertical centre.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.ClickGuard;
import unnamed.ImageLoader;
import unnamed.UiUtils;
import unnamed.ViewUtils;

public class ContactItemView extends FrameLayout {

    private ImageView avatarView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView badgeView;
    private View dividerView;
    private int padding;
    private int avatarResId;
    private String title;

    public ContactItemView(@NonNull Context context, int avatarResId, String title) {
        this(context, avatarResId, title, 0);
    }

    public ContactItemView(@NonNull Context context, int avatarResId, String title, int dividerPadding) {
        super(context);

        setBackgroundColor(0xffffffff);

        // Shared 16dp gap used for the left margin, the gap after the avatar and the badge inset.
        this.padding = ViewUtils.dpToPx(16);
        this.avatarResId = avatarResId;
        this.title = title;

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView);

        titleView = new TextView(context);
        titleView.setTextColor(0xff2b2b2b);
        titleView.setTextSize(16f);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(title);
        addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setTextColor(0xffaaaaaa);
        subtitleView.setTextSize(14f);
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setVisibility(View.GONE);
        addView(subtitleView);

        badgeView = new TextView(context);
        badgeView.setBackgroundResource(R.drawable.bg_dialog_btn_orange);
        badgeView.setTextColor(0xffffffff);
        badgeView.setTextSize(16f);
        badgeView.setGravity(Gravity.CENTER);
        addView(badgeView);

        dividerView = new View(context);
        dividerView.setBackgroundColor(UiUtils.getNavigationColor());
        addView(dividerView);

        dividerView.setVisibility(GONE);

        // Applies the resting state so a new row already shows its avatar resource and title.
        refresh();
    }

    public void setTitle(String name) {
        //昵称
        titleView.setText(name);
    }

    /**
     * Visibility follows the text: an empty subtitle hides the view, which also moves the title
     * back to the vertical centre in onLayout.
     */
    public void setSubTitle(String subTitle) {
        subtitleView.setText(subTitle);
        if (!ClickGuard.isEmpty(subTitle)) {
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a URL into the 40dp avatar slot, passing a 6dp value as the last argument; a later
     * refresh replaces it with the fixed resource.
     */
    public void setAvatar(String avatarUrl) {
        //头像
        ViewUtils.loadGifImage(avatarView, avatarUrl, ViewUtils.dpToPx(40), ViewUtils.dpToPx(40), ViewUtils.dpToPx(
                6));
    }

    /**
     * Maps a count to the badge: 0 hides it, 1 to 9 show the digit at 16sp, 10 to 99 at 12sp, and
     * anything above 99 shows "99+" at 10sp so the text fits the 20dp badge.
     */
    public void setNumber(int number) {
        //朋友请求数
        if (number == 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            if (number < 10) {
                badgeView.setTextSize(16);
                badgeView.setText(String.valueOf(number));
            } else if (number >= 10 && number <= 99) {
                badgeView.setTextSize(12);
                badgeView.setText(String.valueOf(number));
            } else if (number > 99) {
                badgeView.setTextSize(10);
                badgeView.setText("99+");
            }
        }
    }

    /**
     * Resets the row to what the constructor set up: subtitle and badge hidden, avatar reloaded
     * from the resource id, and title restored. This drops any content set through the other
     * setters.
     */
    public void refresh() {
        //刷新
        subtitleView.setVisibility(GONE);
        badgeView.setVisibility(GONE);

        ImageLoader.with(getContext()).load(Integer.valueOf(avatarResId)).into(avatarView);
        titleView.setText(title);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The avatar is always 40dp square.
        ViewUtils.measureExactly(avatarView, ViewUtils.dpToPx(40), ViewUtils.dpToPx(40));
        // Width left for the text column is the total width minus the avatar, the badge and four
        // 16dp gaps; at 360dp wide with a 20dp badge this is 360 - 40 - 20 - 64 = 236dp.
        int maxTitleWidth = width - avatarView.getMeasuredWidth() - badgeView.getMeasuredWidth() - padding * 4;

        // A height spec of 0 is UNSPECIFIED, letting each single-line text view take its natural
        // height.
        titleView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.EXACTLY), 0);
        subtitleView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.EXACTLY), 0);
        ViewUtils.measureExactly(badgeView, ViewUtils.dpToPx(20), ViewUtils.dpToPx(20));
        // The divider starts after the avatar and its trailing gap, so this width makes it end
        // exactly at the right edge: 16 + 40 + 16 + (W - 40 - 32) = W.
        ViewUtils.measureExactly(dividerView, width - avatarView.getMeasuredWidth() - padding * 2,
                ViewUtils.dpToPx(0.5f));

        // The subtitle is measured even while hidden, so its height still counts and the row keeps
        // the same height with or without a subtitle; 8dp is added above and 8dp below.
        int height = titleView.getMeasuredHeight() + subtitleView.getMeasuredHeight() + ViewUtils.dpToPx(8) * 2;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int startX = 0;
        startX += padding;

        // Avatar goes at the 16dp left margin, centred vertically; startX then moves past it plus
        // another 16dp to the text column.
        ViewUtils.alignVertically(avatarView, this, startX);
        startX += avatarView.getMeasuredWidth() + padding;

        int startY = ViewUtils.dpToPx(8);
        // With a subtitle, the title sits 8dp from the top with the subtitle directly under it;
        // without one, the title is centred vertically.
        if (subtitleView.getVisibility() == View.VISIBLE) {
            ViewUtils.layoutAt(titleView, startX, startY);
        } else {
            ViewUtils.layoutAt(titleView, startX, (this.getMeasuredHeight() - titleView.getMeasuredHeight()) / 2);
        }

        startY += titleView.getMeasuredHeight();
        ViewUtils.layoutAt(subtitleView, startX, startY);

        // Divider sits on the bottom edge, aligned with the text column.
        ViewUtils.layoutAt(dividerView, startX, getMeasuredHeight() - dividerView.getMeasuredHeight());

        // Badge is centred vertically, with its right edge 16dp plus 20dp in from the row's right
        // edge.
        ViewUtils.layoutAt(badgeView, getMeasuredWidth() - badgeView.getMeasuredWidth() - padding - ViewUtils.dpToPx(
                20), (this.getMeasuredHeight() - badgeView.getMeasuredHeight()) / 2);

    }
}
