/*
 * A list row for a fan group, drawn as a white rounded card inset by 2 dp from the row's edges.
 * The card holds a circular avatar, a bold single-line name, a member count, an unread badge, a
 * leader icon and a verified icon. bindData fills the text and sets each icon's visibility from
 * the GroupInfoModel, and the card's onLayout places icons according to that visibility. Touching
 * the card makes its background briefly fade to light grey and back.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.WaINoProGuard;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.UnreadBadgeView;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import android.animation.ArgbEvaluator;
import unnamed.CircleCropTransformation;
import unnamed.ImageLoadUtil;
import unnamed.ImageUrlUtil;
import unnamed.Releasable;
import unnamed.ClickGuard;
import unnamed.ViewUtils;

public class WaSelfFansGroupListItemView extends WaBaseRecycleItem<GroupInfoModel> implements WaINoProGuard, Releasable {

    private int mContentPadding;
    private int mContentHeight;
    /**
     * bindData reads hostUser from this field rather than from its argument. setModel therefore
     * assigns it before calling onModelChanged.
     */
    public GroupInfoModel mModel;
    private FansGroupItemLayout mContentView;

    public WaSelfFansGroupListItemView(Context context) {
        super(context);
        mContentPadding = ViewUtils.dpToPx(2);
        mContentHeight = ViewUtils.dpToPx(88);

        mContentView = new FansGroupItemLayout(context);
        addView(mContentView);
    }

    @Override
    public void setModel(GroupInfoModel model) {
        mModel = model;
        onModelChanged(model);
    }

    @Override
    protected void onModelChanged(GroupInfoModel model) {
        mContentView.bindData(model);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        // The row is the 88 dp content height plus 2 dp of padding above and below, 92 dp in all.
        // The content is 4 dp narrower than the row.
        int h = mContentHeight + mContentPadding * 2;

        ViewUtils.measureExactly(mContentView, w - mContentPadding * 2, mContentHeight);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mContentView, mContentPadding, mContentPadding);
    }

    @Override
    public void release() {
        super.release();
        // Clears the avatar image when the row is released.
        ImageLoadUtil.clearImage(mContentView.avatarView);
    }

    class FansGroupItemLayout extends ViewGroup {

        private GradientDrawable background;

        private TextView nameView;
        private ImageView verifiedIconView;
        private TextView memberCountView;
        private ImageView avatarView;
        private UnreadBadgeView badgeView;
        private ImageView leaderIconView;
        private int avatarSize;

        public FansGroupItemLayout(Context context) {
            super(context);

            // Kept as a field so the touch animations can recolour the same background drawable in
            // place.
            background = new GradientDrawable();
            background.setCornerRadius(ViewUtils.dpToPx(6));
            background.setColor(Color.WHITE);
            setBackground(background);
            avatarSize = ViewUtils.dpToPx(56);
            avatarView = new ImageView(context);
            addView(avatarView);

            nameView = new TextView(context);
            nameView.setTextColor(0xff424242);
            nameView.setTextSize(16);

            nameView.getPaint().setFakeBoldText(true);
            nameView.setSingleLine();
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            addView(nameView);

            memberCountView = new TextView(context);
            memberCountView.setTextColor(0xff808080);
            memberCountView.setTextSize(12);
            addView(memberCountView);

            badgeView = new UnreadBadgeView(context, false);
            addView(badgeView);
            badgeView.setBackgroundResource(R.drawable.background_unread);
            badgeView.label.setTextColor(0xffff3b30);
            badgeView.label.setTextSize(12);

            leaderIconView = new ImageView(context);
            leaderIconView.setImageResource(R.drawable.ic_groupleader);
            // Both icons start hidden, and bindData decides per model whether they show.
            leaderIconView.setVisibility(GONE);
            addView(leaderIconView);

            verifiedIconView = new ImageView(context);
            verifiedIconView.setImageResource(R.drawable.ic_verified_normal);
            verifiedIconView.setVisibility(GONE);
            addView(verifiedIconView);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Keeps the default touch handling and its return value. The colour flash is only
            // added on top.
            boolean ret = super.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // ofInt alone would interpolate the packed colour as a plain integer. The
                // ArgbEvaluator set below blends each channel separately, so white fades smoothly
                // to grey over 100 ms.
                ValueAnimator animator = ValueAnimator.ofInt(0xffffffff, 0xffe5e5e5);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int color = (int)animation.getAnimatedValue();
                        background.setColor(color);
                    }
                });
                animator.setDuration(100);
                animator.setEvaluator(new ArgbEvaluator());
                animator.start();

                // 200 ms after the press, a second 100 ms animation fades the card back to white.
                // It does this whether or not the finger is still down.
                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                    @Override
                    public void execute() {
                        ValueAnimator animator = ValueAnimator.ofInt(0xffe5e5e5, 0xffffffff);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int color = (int)animation.getAnimatedValue();
                                background.setColor(color);
                            }
                        });
                        animator.setDuration(100);
                        animator.setEvaluator(new ArgbEvaluator());
                        animator.start();
                    }
                }, 200);
            }
            return ret;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = View.MeasureSpec.getSize(widthMeasureSpec);
            int h = View.MeasureSpec.getSize(heightMeasureSpec);

            ViewUtils.measureExactly(avatarView, avatarSize, avatarSize);
            // The name gets the width left after the 56 dp avatar and 24 dp of spacing. On a 320
            // dp card that is 240 dp, and longer names are cut with an ellipsis.
            int textContentW = w - avatarSize - ViewUtils.dpToPx(24);
            nameView.measure(View.MeasureSpec.makeMeasureSpec(textContentW, View.MeasureSpec.EXACTLY), 0);
            memberCountView.measure(0, 0);    //不需要最大化

            // Spec 0 is UNSPECIFIED, so the badge and both icons take their natural sizes.
            badgeView.measure(0, 0);
            leaderIconView.measure(0, 0);
            verifiedIconView.measure(0, 0);

            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int l = ViewUtils.dpToPx(8);
            // Centres the avatar vertically. On an 88 dp card with a 56 dp avatar, that puts it at
            // 16 dp from the top.
            int t = (getMeasuredHeight() - avatarSize) / 2;
            ViewUtils.layoutAt(avatarView, l, t);


            int left1 = avatarView.getRight() + ViewUtils.dpToPx(8);

            int top1= t + ViewUtils.dpToPx(5);
            ViewUtils.layoutAt(nameView, left1, top1);

            // The verified icon sits at a fixed 51 dp from the top, and the member count is
            // shifted right by the icon's width plus 4 dp so the two do not overlap.
            if(verifiedIconView.getVisibility()==VISIBLE){
                top1 = ViewUtils.dpToPx(51);
                ViewUtils.layoutAt(verifiedIconView, left1,top1);
                left1 += verifiedIconView.getMeasuredWidth() + ViewUtils.dpToPx(4);
            }

            // The member count's top is a fixed 49 dp from the card's top, not an offset from the
            // avatar.
            top1 = ViewUtils.dpToPx(49);
            ViewUtils.layoutAt(memberCountView, left1,top1);

            // Puts the badge in the top-right corner, 2 dp in from the right and top edges.
            left1 = getMeasuredWidth() - badgeView.getMeasuredWidth() - ViewUtils.dpToPx(2);
            top1 = ViewUtils.dpToPx(2);
            ViewUtils.layoutAt(badgeView, left1, top1);

            if(leaderIconView.getVisibility()==VISIBLE) {
                // The leader icon overlaps the avatar's bottom-right corner, 2 dp in from its
                // right edge and 1 dp up from its bottom.
                left1 = avatarView.getRight() - leaderIconView.getMeasuredWidth() - ViewUtils.dpToPx(2);
                top1 = avatarView.getBottom() - leaderIconView.getMeasuredHeight() - ViewUtils.dpToPx(1);
                ViewUtils.layoutAt(leaderIconView, left1, top1);
            }
        }

        public void bindData(GroupInfoModel model) {
            loadAvatar(model.avatar);
            final String name = model.name;
            nameView.setText(name);

            WaUserInfoModel accounterGroupModel = mModel.hostUser;

            String memberCount = "成员" + model.size;
            int count = model.size;
            // Counts up to 10000 are shown in full. Above that, the count is divided by 10000 with
            // integer division and the ten-thousand unit is appended. For example, 25000 shows as
            // 2 followed by that unit, while exactly 10000 stays as 10000.
            memberCount = count <= 10000 ? memberCount : "成员" + count/10000 + "万";

            memberCountView.setText(memberCount);

            // Each visibility is set in both branches because rows are reused. Without the else
            // branches, a badge or icon from a previous model would stay visible.
            if (model.unreadCount == 0) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(VISIBLE);
                badgeView.setNum(model.unreadCount);
            }

            if(model.capacity!=0){
                leaderIconView.setVisibility(VISIBLE);
            }else {
                leaderIconView.setVisibility(GONE);
            }

            if(model.pinned){
                verifiedIconView.setVisibility(VISIBLE);
                // A pinned group shows the org verified icon when isCurrentUserFirstAuditor
                // returns true, and the normal one otherwise.
                if(model.isCurrentUserFirstAuditor()){
                    verifiedIconView.setImageResource(R.drawable.ic_verified_org);
                }else {
                    verifiedIconView.setImageResource(R.drawable.ic_verified_normal);
                }
            }else {
                verifiedIconView.setVisibility(GONE);
            }

        }

        private void loadAvatar(String avatarUrl) {
            // An empty or null URL shows the default avatar and starts no request.
            if (TextUtils.isEmpty(avatarUrl)) {
                avatarView.setImageResource(R.drawable.default_avatar);
                return;
            }
            // For a destroyed activity it returns without touching the view, so the previously
            // shown avatar stays.
            if (ClickGuard.isActivityDestroyed(getContext())) return;
            String url = ImageUrlUtil.formatUrl(avatarUrl);
            // Crops the avatar to a circle at the 56 dp avatar size. The chosen disk cache
            // strategy stores the source data.
            CircleCropTransformation transformation = new CircleCropTransformation(WaApplication.appContext, avatarSize);
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_defaultslim).
                            diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(transformation);
            ImageLoader.with(getContext()).load(url).apply(requestOptions).into(avatarView);
        }
    }
}
