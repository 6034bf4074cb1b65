/*
 * Builds a chat row from an avatar, a content view supplied by the subclass through getContent,
 * and a small teach button, mirrored left or right by mIsLeft. onModelChanged sets the side and
 * visibilities from the model. onMeasure sizes the row around the taller of the avatar and the
 * content, and onLayout places the three views from the chosen edge. Avatar and teach clicks
 * report to mRobotListBridge, which has to be set before a click. Measure and layout read mModel,
 * so a model must be bound first.
 */
package cn.fenbedex.fensib.card_feature.robot;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.Analytics;
import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

public abstract class WaRobotChatBaseItem extends WaBaseRecycleItem<RobotMessage> {

    public int mGap;
    public int mAvatarSize;
    private final int mTeachBtnWidth;
    private final int mTeachBtnHeight;
    protected RobotListBridge mRobotListBridge;
    public int mPaddingBottom;
    public int mPaddingTop;
    private Context mApplicationContext;

    public ImageView mAvatar;
    public View mContent;
    public View mTeachBtn;
    public boolean mIsLeft;

    /**
     * getContent is called from this constructor, before the subclass constructor body runs.
     */
    public WaRobotChatBaseItem(@NonNull Context context, int viewType) {
        super(context);

        mApplicationContext = context.getApplicationContext();
        mGap = ViewUtils.dpToPx(8);
        mAvatarSize = ViewUtils.dpToPx(28);

        mTeachBtnWidth = ViewUtils.dpToPx(16);
        mTeachBtnHeight = ViewUtils.dpToPx(16);

        mPaddingBottom = ViewUtils.dpToPx(8);
        mPaddingTop = ViewUtils.dpToPx(8);

        mAvatar = new ImageView(context);
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsLeft) {
                    Analytics.getInstance().track(getContext(),"pet_pic_pet");
                } else {
                    Analytics.getInstance().track(getContext(),"pet_pic_my");
                }

                // Avatar clicks report action 1 with the bound model; teach clicks report action
                // 0.
                mRobotListBridge.onItemAction(1, mModel);
            }
        });
        addView(mAvatar);

        mContent = getContent();

        mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().track(getContext(),"pet_teach");

            }
        });

        addView(mContent);

        mTeachBtn = new View(context);
        mTeachBtn.setBackgroundResource(R.drawable.ic_pet_dialog_more);
        mTeachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Analytics.getInstance().track(getContext(),"pet_dialog_more");

                mRobotListBridge.onItemAction(0, mModel);
            }
        });
        addView(mTeachBtn);
    }

    public void setRobotListBridge(RobotListBridge robotListBridge) {
        mRobotListBridge = robotListBridge;
    }

    @Override
    protected void onModelChanged(RobotMessage robotMessage) {

        // Overwrites the side set by the subclass constructor, so the model's isLeft decides
        // placement.
        mIsLeft = robotMessage.isLeft;
        if (robotMessage.showAvatar) {
            loadAvatar(robotMessage.avatarUrl);
            mAvatar.setVisibility(VISIBLE);
        } else {
            // Clearing the image keeps a reused row from showing an earlier avatar while hidden.
            ImageLoadUtil.clearImage(mAvatar);
            mAvatar.setVisibility(GONE);
        }

        if (robotMessage.teachTarget != null) {
            mTeachBtn.setVisibility(VISIBLE);
        } else {
            mTeachBtn.setVisibility(GONE);
        }

    }

    @Override
    public void release() {
        ImageLoadUtil.clearImage(mAvatar);
        mAvatar.setImageDrawable(null);
    }

    private void loadAvatar(String url) {

        // url must not be null, since endsWith is called on it; a URL ending in the default file
        // name is swapped for another fixed image.
        if (url.endsWith("default_avatar.jpeg")) {
            url = "http://image.cdn.example/legoman/avatar/avatardefault_avatar.png";
        }

        if (ClickGuard.isBlocked(getContext())) return;

        // Caches the fetched source data on disk and crops the image to a circle of mAvatarSize.
        ImageLoader.with(getContext()).load(url).apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(new CircleCropTransformation(WaApplication.appContext, mAvatarSize))).into(mAvatar);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(mAvatar, mAvatarSize, mAvatarSize);
        ViewUtils.measureExactly(mTeachBtn, mTeachBtnWidth, mTeachBtnHeight);


        // Reserves two gaps plus an avatar on each side: mGap 16 and an avatar of 56 give 176, so
        // a 1080 px row lets the content be at most 904 wide.
        int totalGap = (mGap * 2 + mAvatarSize) * 2;
        int w = width - totalGap;

        mContent.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), 0);

        // A 120 px content beside a 56 px avatar with 16 px paddings gives 136, or 152 when the
        // avatar is shown.
        int height = Math.max(mAvatarSize, mContent.getMeasuredHeight()) + mPaddingBottom;
        if (((RobotMessage) mModel).showAvatar) {
            height = height + mPaddingTop;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {


        int startY = 0;
        if (((RobotMessage) mModel).showAvatar) {
            startY = mPaddingTop;
        }

        // Left rows run avatar, content, button from mGap, and right rows mirror this: width 1080,
        // mGap 16, avatar 56, content 300 and button 32 put the avatar at 1008, the content at 692
        // and the button at 652.
        if (mIsLeft) {
            int x0 = mGap;
            ViewUtils.layoutAt(mAvatar, x0, startY);

            int x1 = x0 + mGap + mAvatar.getMeasuredWidth();
            ViewUtils.layoutAt(mContent, x1, startY);

            int x2 = x1 + mGap / 2 + mContent.getMeasuredWidth();
            // The button sits mGap / 2 past the content, with their bottoms aligned.
            ViewUtils.layoutAt(mTeachBtn, x2, mContent.getBottom() - mTeachBtn.getMeasuredHeight());
        } else {
            int x0 = getMeasuredWidth() - mGap - mAvatarSize;
            ViewUtils.layoutAt(mAvatar, x0, startY);

            int x1 = x0 - (mGap + mContent.getMeasuredWidth());
            ViewUtils.layoutAt(mContent, x1, startY);

            int x2 = x1 - (mGap / 2 + mTeachBtn.getMeasuredWidth());

            ViewUtils.layoutAt(mTeachBtn, x2, mContent.getBottom() - mTeachBtn.getMeasuredHeight());
        }
    }

    abstract View getContent();

}
