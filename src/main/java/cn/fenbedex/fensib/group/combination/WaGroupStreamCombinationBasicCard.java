/*
 * Base for group-stream combination cards. It adds an avatar image and a nickname text view, holds
 * dp-based spacing values that subclasses use when measuring, and requires each subclass to supply
 * a getContent view. Its onMeasure sizes the avatar as a square and the nickname to the avatar's
 * height. onLayout places nothing, and release clears the avatar's image.
 */
package cn.fenbedex.fensib.group.combination;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.chat.list.ChatListItem;

import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

public abstract class WaGroupStreamCombinationBasicCard extends WaBasicCombinationCard {

    private ImageView mAvatarView;
    private TextView mNickName;
    private int mAvatarSize;
    /**
     * This field hides the mModel inherited from above. onModelChanged here writes it, and
     * subclasses read this copy.
     */
    protected ChatListItem mModel;
    protected int mPaddingX;
    protected int mMoreImagePadding;
    protected int mNickNameLeftPadding;
    protected final int mImageIconPadding;
    protected int mGap;
    protected Context mApplicationContext;

    public WaGroupStreamCombinationBasicCard(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        mPaddingX = ViewUtils.dpToPx(16);
        mAvatarSize = ViewUtils.dpToPx(28);
        mMoreImagePadding = ViewUtils.dpToPx(1);
        mNickNameLeftPadding = ViewUtils.dpToPx(8);
        mImageIconPadding = ViewUtils.dpToPx(8);
        mGap = ViewUtils.dpToPx(8);
        mApplicationContext = context.getApplicationContext();
        mAvatarView = new ImageView(context);
        addView(mAvatarView);

        mNickName = new TextView(context);
        mNickName = new TextView(getContext());
        mNickName.setTextSize(12);
        mNickName.setTextColor(0xFF808080);
        mNickName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mNickName.setGravity(Gravity.CENTER_VERTICAL);
        addView(mNickName);
    }

    /**
     * Does not call super, so WaBasicCombinationCard's onModelChanged does not run for these
     * cards.
     */
    @Override
    protected void onModelChanged(ChatListItem model) {
        this.mModel = model;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);
        // The avatar height is added to the incoming height: an incoming size of 0 gives 28dp.
        parentHeight += mAvatarSize;

        // A width spec of 0 is UNSPECIFIED, so the nickname takes its natural text width at
        // exactly the avatar's height.
        mNickName.measure(0, MeasureSpec.makeMeasureSpec(mAvatarSize, MeasureSpec.EXACTLY));
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    public void release() {
        // Does not call super; subclasses that call super.release() get the avatar cleared.
        ImageLoadUtil.clearImage(mAvatarView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    public abstract View getContent();

}
