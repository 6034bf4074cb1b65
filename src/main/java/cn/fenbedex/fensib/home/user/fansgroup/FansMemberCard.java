/*
 * Draws a 40 dp row with a circular avatar, a name, a small white dot and a formatted time; given
 * a plain string, it shows that string in both text slots instead. Binding a chat item loads the
 * sender's avatar, fills in both texts, and makes the row open a notification detail view when
 * clicked. onMeasure splits the free width between the two texts. onLayout then places avatar,
 * name, dot and time in a chain from left to right, each centered on the avatar's vertical middle.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;

import unnamed.ChatItem;
import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.DateFormatter;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ViewUtils;

public class FansMemberCard extends FrameLayout {
    private final int viewHeight;
    private ImageView avatarView;
    private TextView nameView;
    private TextView fansCountView;
    private View dotView;

    public FansMemberCard(@NonNull Context context) {
        super(context);
        // Fixed row height that onMeasure uses whatever height spec it receives.
        viewHeight = ViewUtils.dpToPxRounded(40);

        avatarView = new ImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(avatarView);

        nameView = new TextView(getContext());
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(12);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);

        fansCountView = new TextView(getContext());
        fansCountView.setTextColor(Color.WHITE);
        fansCountView.setTextSize(12);
        fansCountView.setSingleLine();
        fansCountView.setEllipsize(TextUtils.TruncateAt.END);
        addView(fansCountView);

        dotView = new View(getContext());
        OvalShape ovalShape = new OvalShape();
        // Forms a 2 dp oval tinted white with the ADD filter.
        ovalShape.resize(ViewUtils.dpToPxRounded(2), ViewUtils.dpToPxRounded(2));
        ShapeDrawable dotDrawable = new ShapeDrawable(ovalShape);
        dotDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.ADD);
        dotView.setBackground(dotDrawable);
        addView(dotView);


    }

    /**
     * Puts the same string in both text views and leaves the avatar and the click listener as they
     * were.
     */
    public void setData(String model) {
        nameView.setText(model);
        fansCountView.setText(model);
        requestLayout();
        invalidate();
    }

    public void setData(final ChatItem item) {
        // Returns without changing anything when the item, its content or its user is missing, or
        // when ClickGuard.isBusy reports the context as busy, so any earlier data stays on screen.
        if (item == null) return;
        if (item.content == null) return;
        if (item.content.user == null) return;
        if (ClickGuard.isBusy(getContext()))
            return;
        // Clearing the earlier request and drawable first keeps a reused card from showing a
        // previous avatar while the new one loads.
        ImageLoader.with(getContext()).clear(avatarView);
        avatarView.setImageDrawable(null);

        // Crops the avatar to a circle, caches it with the ALL disk strategy, and shows the
        // placeholder until the image arrives.
        CircleCropTransformation circleTrans = new CircleCropTransformation(getContext(), ViewUtils.dpToPxRounded(16));
        ImageRequestOptions options = new ImageRequestOptions()
                .transform(circleTrans)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.fans_member_avatar_placeholder);
        ImageLoader.with(getContext()).load(item.content.user.getAvatar()).apply(options).into(avatarView);

        nameView.setText(item.content.user.getNickName());
        fansCountView.setText(DateFormatter.format(item.time));

        nameView.requestLayout();
        fansCountView.requestLayout();

        //make it clickable
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickGuard.isFastClick drops rapid repeat taps. Each bind replaces this
                // listener, so a click always opens the most recently bound item.
                if (ClickGuard.isFastClick()) return;

                NotificationDetailView notificationDetailView = new NotificationDetailView(getContext(), item);
                AppUiManager.getInstance().showView(notificationDetailView);
            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.setSquareSize(avatarView, ViewUtils.dpToPxRounded(16));
        ViewUtils.setSquareSize(dotView, ViewUtils.dpToPxRounded(2));

        // This is the width left for the texts after both icons and the gaps: 12 dp margins on
        // each side, 8 dp after the avatar and 4 dp on each side of the dot. On a 360 dp row with
        // a 16 dp avatar and a 2 dp dot, this leaves 360 - 16 - 2 - 40 = 302 dp.
        int maxTextWidth = width - avatarView.getMeasuredWidth() - dotView.getMeasuredWidth()
                - ViewUtils.dpToPxRounded(12) * 2
                - ViewUtils.dpToPxRounded(4)
                - ViewUtils.dpToPxRounded(4)
                - ViewUtils.dpToPxRounded(8);

        float nameDesiredWidth = Layout.getDesiredWidth(nameView.getText(), nameView.getPaint());
        float fansDesiredWidth = Layout.getDesiredWidth(fansCountView.getText(), fansCountView.getPaint());
        // Both texts are first measured at their full single-line width; a height spec of 0 is
        // UNSPECIFIED.
        fansCountView.measure(MeasureSpec.makeMeasureSpec((int) fansDesiredWidth, MeasureSpec.EXACTLY), 0);
        nameView.measure(MeasureSpec.makeMeasureSpec((int) nameDesiredWidth, MeasureSpec.EXACTLY), 0);

        // Widths are cut only when the two texts don't fit together. With 200 px free, a 180 px
        // name and a 60 px time, the time is under half, so the name gets 140. If the time were
        // 120, each text would get 100.
        if (nameDesiredWidth + fansDesiredWidth > maxTextWidth) {
            if (fansCountView.getMeasuredWidth() < (maxTextWidth / 2)) {
                nameView.measure(MeasureSpec.makeMeasureSpec(maxTextWidth - fansCountView.getMeasuredWidth(), MeasureSpec.EXACTLY), 0);
            } else {
                fansCountView.measure(MeasureSpec.makeMeasureSpec(maxTextWidth / 2, MeasureSpec.EXACTLY), 0);
                nameView.measure(MeasureSpec.makeMeasureSpec(maxTextWidth - fansCountView.getMeasuredWidth(), MeasureSpec.EXACTLY), 0);
            }
        }
        // The height is always viewHeight, whatever the parent's height spec.
        setMeasuredDimension(width, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The avatar sits 12 dp from the left, with its bottom 4 dp above the card's bottom, so it
        // is not centered vertically in the row.
        ViewUtils.layoutAt(avatarView, ViewUtils.dpToPxRounded(12), getMeasuredHeight() - ViewUtils.dpToPxRounded(4) - avatarView.getMeasuredHeight());
        ViewUtils.layoutAt(nameView, avatarView.getRight() + ViewUtils.dpToPxRounded(8), avatarView.getTop() + (avatarView.getMeasuredHeight() - nameView.getMeasuredHeight()) / 2);
        ViewUtils.layoutAt(dotView, nameView.getRight() + ViewUtils.dpToPxRounded(4), avatarView.getTop() + (avatarView.getMeasuredHeight() - dotView.getMeasuredHeight()) / 2);
        ViewUtils.layoutAt(fansCountView, dotView.getRight() + ViewUtils.dpToPxRounded(4), avatarView.getTop() + (avatarView.getMeasuredHeight() - fansCountView.getMeasuredHeight()) / 2);
    }
}
