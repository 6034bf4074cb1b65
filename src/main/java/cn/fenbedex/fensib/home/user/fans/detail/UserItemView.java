/*
 * A list row with an avatar on the left, and a name with an optional description to its right,
 * vertically centred against the avatar. A group row uses a BorderedImageView, which is what
 * setBadge and the bordered image loading act on. All sizes are pixel values set by initSizes
 * before any child is built.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;

import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

public class UserItemView extends FrameLayout {
    public int avatarSize;
    public int paddingStart;
    public int paddingTop;
    public int gap;
    public int textGap;
    public int paddingEnd;
    public int smallGap;

    public ImageView avatarView;
    public TextView nameView;
    public TextView descView;

    private boolean showDesc = true;
    private boolean groupAvatar = false;

    public UserItemView(@NonNull Context context, boolean group) {
        super(context);

        initSizes();

        groupAvatar = group;
        if (group) {
            avatarView = new BorderedImageView(context);
        } else {
            avatarView = new ImageView(context);
        }
        addView(avatarView);

        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(0xff424224);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);

        descView = new TextView(context);
        descView.setTextSize(12);
        descView.setTextColor(0xff808080);
        addView(descView);
    }

    /**
     * Values are converted from dp; it is protected, so subclasses can override these dimensions.
     */
    protected void initSizes() {
        avatarSize = ViewUtils.dpToPx(64);
        paddingStart = ViewUtils.dpToPx(16);
        paddingTop = ViewUtils.dpToPx(16);
        gap = ViewUtils.dpToPx(16);
        textGap = ViewUtils.dpToPx(12);
        paddingEnd = ViewUtils.dpToPx(16);
        smallGap = ViewUtils.dpToPx(6);
    }

    /**
     * Besides hiding the description, this clears showDesc, so onLayout stops reserving its height
     * when centring the name.
     */
    public void setHasDesc(boolean hasDesc) {
        showDesc = hasDesc;
        descView.setVisibility(hasDesc ? View.VISIBLE : View.GONE);
        requestLayout();
    }

    /**
     * The row height is fixed at paddingTop + avatarSize + gap whatever the text. The text gets
     * the remaining width: at 1080 px with 3 px per dp, 1080−48−192−36−48 = 756.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(avatarView, avatarSize, avatarSize);

        int height = paddingTop + avatarSize + gap;

        // measure name/desc views
        int maxWidth = width - paddingStart - avatarSize - textGap - paddingEnd;
        nameView.measure(
                MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.UNSPECIFIED);
        descView.measure(
                MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.UNSPECIFIED);

        setMeasuredDimension(width, height);
    }

    /**
     * Centres the text block against the avatar: top = (avatarSize − block)/2 + paddingTop.
     * Example: avatar 192, name 50, gap 18 and description 40 give a block of 108 and a top of
     * 42+48 = 90. The description is always placed under the name, even when hidden.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pos = 0;
        ViewUtils.layoutAt(avatarView, paddingStart, paddingTop);

        pos += paddingStart + avatarSize + textGap;

        int h = nameView.getMeasuredHeight();
        if (showDesc) {
            h += smallGap + descView.getMeasuredHeight();
        }
        h = (avatarSize - h) / 2 + paddingTop;

        ViewUtils.layoutAt(nameView, pos, h);

        h = nameView.getBottom() + smallGap;
        ViewUtils.layoutAt(descView, pos, h);
    }

    /**
     * Has no effect on rows built without the group flag.
     */
    public void setBadge(int color, int width) {
        if (groupAvatar) {
            ((BorderedImageView) avatarView).setBorderColor(color, width);
        }
    }

    /**
     * Picks the loader by the avatar's actual type, loading at avatarSize.
     */
    public void setAvatar(String href) {
        if (avatarView instanceof BorderedImageView) {
            ((BorderedImageView) avatarView).loadImage(href, avatarSize);
        } else {
            ImageLoadUtil.loadImageWithPlaceholder(avatarView, href, avatarSize);
        }
    }
}
