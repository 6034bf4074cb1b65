/*
 * Shows the three top-ranked groups as a podium of three fixed-width item views, bottom-aligned so
 * the taller champion item stands highest, with a 1dp divider along the bottom edge.
 * setTop3GroupRankModel passes list entries 0, 1 and 2 to the champion, second and third items
 * through setModel, and each item's onModelChanged fills its white name, heat row and avatar. Each
 * avatar is a circle-cropped image with a rank-specific frame drawn over it. The inner classes
 * share the outer size fields, so every dimension is set in one place.
 */
package cn.fenbedex.fensib.topic.rank;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;

import java.util.ArrayList;

import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ViewUtils;

public class WaTop3GroupView extends FrameLayout {


    public WaTop3GroupView(@NonNull Context context) {
        super(context);

        championItem = new Top3GroupItemView(context, RankLevel.CHAMPION);
        this.addView(championItem);

        secondItem = new Top3GroupItemView(context, RankLevel.SECOND);
        this.addView(secondItem);

        thirdItem = new Top3GroupItemView(context, RankLevel.THIRD);
        this.addView(thirdItem);

        divider = new View(context);
        divider.setBackgroundColor(0xFFe5e5e5);
        this.addView(divider);

        this.setBackground(null);

    }


    private ArrayList<GroupRankModel> rankModels;

    /**
     * Stores the list and refreshes the slots straight away, so models must not be null here.
     */
    public void setTop3GroupRankModel(ArrayList<GroupRankModel> models) {
        this.rankModels = models;
        refreshItems();
    }

    private void refreshItems() {
        // A slot is filled only when the list is long enough. With one entry only the champion is
        // set, and the other two get no setModel call, so they keep their earlier content. Entries
        // past the third are ignored.
        if (this.rankModels.size() >= 1) {
            championItem.setModel(this.rankModels.get(0));
        }
        if (this.rankModels.size() >= 2) {
            secondItem.setModel(this.rankModels.get(1));
        }
        if (this.rankModels.size() >= 3) {
            thirdItem.setModel(this.rankModels.get(2));
        }
    }

    /**
     * Width of every podium item. The three items together span 330dp, centred in the row.
     */
    private int itemWidth = ViewUtils.dpToPx(110);
    private int rowHeight = ViewUtils.dpToPx(220);


    private Top3GroupItemView championItem;
    private Top3GroupItemView secondItem;
    private Top3GroupItemView thirdItem;
    private View divider;

    /**
     * Outer square of the framed avatar: 110dp for the champion, avatarSize (80dp) for the others.
     */
    private int championAvatarSize = ViewUtils.dpToPx(110);
    private int avatarSize = ViewUtils.dpToPx(80);
    /**
     * Sizes of the image inside the frame, used both to measure it and to circle-crop it.
     */
    private int championImageSize = ViewUtils.dpToPx(72);
    private int otherImageSize = ViewUtils.dpToPx(62);
    /**
     * Fixed heights of the name and heat rows. The heat row is heatWidth wide and the name row is
     * avatarSize wide.
     */
    private int nameHeight = ViewUtils.dpToPx(20);
    private int heatHeight = ViewUtils.dpToPx(18);
    private int heatWidth = ViewUtils.dpToPx(80);
    private int spacingSmall = ViewUtils.dpToPx(22);
    private int spacingLarge = ViewUtils.dpToPx(48);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int remainWidth = MeasureSpec.getSize(widthMeasureSpec);
        int remainHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Each item gets an exact width and a zero height spec, so it works out its own height
        // from its children.
        championItem.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), 0);
        secondItem.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), 0);
        thirdItem.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), 0);
        ViewUtils.measureView(divider, remainWidth, ViewUtils.dpToPx(1));

        // The row takes whatever size it was offered, in any spec mode, so a zero height spec
        // gives a zero-height row.
        this.setMeasuredDimension(remainWidth, remainHeight);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Podium order: second, champion, third from left to right
        int startX = (this.getMeasuredWidth() - itemWidth * 3) / 2;

        // startX centres the three items. If 110dp comes to 330px on a 1080px row, startX is (1080
        // - 990) / 2 = 45px. Setting each top to the row height minus the item's height lines up
        // all bottoms, which lifts the taller champion.
        ViewUtils.layoutView(secondItem, startX, this.getMeasuredHeight() - secondItem.getMeasuredHeight());
        ViewUtils.layoutView(championItem, startX + itemWidth, this.getMeasuredHeight() - championItem.getMeasuredHeight());
        ViewUtils.layoutView(thirdItem, startX + itemWidth * 2, this.getMeasuredHeight() - thirdItem.getMeasuredHeight());

        // The divider covers the last 1dp across the full row width, over the bottom padding of
        // the items.
        int dividerTop = this.getMeasuredHeight() - ViewUtils.dpToPx(1);
        ViewUtils.layoutView(divider, 0, dividerTop);

    }

    private RankItemListener listener;

    public void setListener(RankItemListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses each slot's frame drawable, image size and avatar size.
     */
    enum RankLevel {
        CHAMPION,
        SECOND,
        THIRD,
    }

    /**
     * The frame is added after the image, so it draws on top across the whole view, while the
     * image keeps a fixed square inside.
     */
    class AvatarView extends FrameLayout {

        private BorderedImageView avatarView;
        private View background;
        private WaTop3GroupView.RankLevel level;

        public AvatarView(Context context, WaTop3GroupView.RankLevel level) {
            super(context);

            this.level = level;

            avatarView = new BorderedImageView(context);
            this.addView(avatarView);

            background = new View(context);
            if (level == RankLevel.CHAMPION) {
                background.setBackgroundResource(R.drawable.bg_top3_frame_champion);
            }
            if (level == RankLevel.SECOND) {
                background.setBackgroundResource(R.drawable.bg_top3_frame_second);
            }
            if (level == RankLevel.THIRD) {
                background.setBackgroundResource(R.drawable.bg_top3_frame_third);
            }
            this.addView(background);

        }

        /**
         * Passes the badge's border colour and width to the image's border.
         */
        public void setBadge(int color, int width) {
            avatarView.setBorderColor(color, width);
        }

        /**
         * Circle-crops the image to the champion size or the other-rank size, with the ALL disk
         * cache strategy.
         */
        public void loadAvatar(String url) {
            if (this.level == RankLevel.CHAMPION) {
                CircleCropTransformation transformation = new CircleCropTransformation(WaApplication.appContext, championImageSize);
                ImageLoader.with(this.getContext()).load(url).apply(new ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(transformation)).into(avatarView);
            } else {
                CircleCropTransformation transformation = new CircleCropTransformation(WaApplication.appContext, otherImageSize);
                ImageLoader.with(this.getContext()).load(url).apply(new ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(transformation)).into(avatarView);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int remainWidth = MeasureSpec.getSize(widthMeasureSpec);
            int remainHeight = MeasureSpec.getSize(heightMeasureSpec);

            // The image is measured to its fixed size and the frame to the full view, which
            // Top3GroupItemView makes 110dp or 80dp square.
            if (level == WaTop3GroupView.RankLevel.CHAMPION) {
                ViewUtils.measureView(avatarView, championImageSize, championImageSize);
            } else {
                ViewUtils.measureView(avatarView, otherImageSize, otherImageSize);
            }
            ViewUtils.measureView(background, remainWidth, remainHeight);

            this.setMeasuredDimension(remainWidth, remainHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            ViewUtils.layoutView(background, 0, 0);

            if (level == WaTop3GroupView.RankLevel.CHAMPION) {
                // The champion image is centred horizontally, (110 - 72) / 2 = 19dp in, and sits
                // 28dp from the top. Other ranks are centred both ways, 9dp in on an 80dp frame,
                // and then lifted by a sixteenth of the default padding.
                ViewUtils.layoutView(avatarView, (this.getMeasuredWidth() - championImageSize) / 2, ViewUtils.dpToPx(28));
            } else {
                ViewUtils.layoutView(avatarView, (this.getMeasuredWidth() - otherImageSize) / 2, (this.getMeasuredHeight() - otherImageSize) / 2 - ViewUtils.getDefaultPadding() / 16);
            }


        }
    }

    /**
     * One podium slot that fills in the mModel, mNameView and mHeatView fields of
     * WaGroupRankItemView. Its height comes from its children rather than from the parent spec.
     */
    class Top3GroupItemView extends WaGroupRankItemView {

        private AvatarView mAvatar;
        private WaTop3GroupView.RankLevel mRank;

        public Top3GroupItemView(@NonNull Context context, WaTop3GroupView.RankLevel rank) {
            super(context);

            mRank = rank;

            mAvatar = new AvatarView(context, rank);
            this.addView(mAvatar);

            // White name on one line, ending in an ellipsis when it is wider than its row.
            mNameView = new TextView(context);
            mNameView.setTextSize(14f);
            mNameView.setTextColor(Color.WHITE);
            mNameView.setGravity(Gravity.CENTER);
            mNameView.setSingleLine(true);
            mNameView.setEllipsize(TextUtils.TruncateAt.END);
            this.addView(mNameView);

            // The heat row starts hidden and is shown once a model arrives.
            mHeatView = new HeatView(context);
            mHeatView.setTextColor(Color.WHITE);
            mHeatView.setVisibility(View.GONE);
            this.addView(mHeatView);


            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is ignored without a model, without a group id, or when the name is
                    // the placeholder. Otherwise the group is entered by its id, using the
                    // constructor's context.
                    if (mModel == null) { return; }
                    if(mModel.groupId == null || mModel.name.equals("虚位以待")) {
                        return;
                    }

                    FansGroupManager.getInstance().enterGroupByKey(context, mModel.groupId);

                }
            });
        }

        @Override
        protected void onModelChanged(GroupRankModel model) {
            if (model != null) {
                mNameView.setText(model.name);
                mHeatView.setVisibility(View.VISIBLE);
                mHeatView.setHeatValue(model.getHeatValue());
                mAvatar.loadAvatar(model.avatar);
                // Empty placeholder slot: hide heat and show a random default avatar
                if(model.groupId == null && model.name.equals("虚位以待")) {
                    mHeatView.setVisibility(View.GONE);
                    // Only an entry with no group id and the placeholder name counts here. This
                    // load comes after the one for model.avatar, so it is the last request on
                    // the image, and a new random pick is made on every model change.
                    int randomInt = ClickGuard.randomInt(1, 5);
                    mAvatar.loadAvatar("https://image.example/default_group_avatar_" + randomInt + ".png");

                }

                mAvatar.setBadge(model.badge.getBorderColor(), model.badge.getBorderWidth());

            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int remainWidth = MeasureSpec.getSize(widthMeasureSpec);

            if (mRank == WaTop3GroupView.RankLevel.CHAMPION) {
                ViewUtils.measureView(mAvatar, championAvatarSize, championAvatarSize);
            } else {
                ViewUtils.measureView(mAvatar, avatarSize, avatarSize);
            }
            // The name row is measured at avatarSize for every rank, and the heat view is measured
            // even while GONE, so the slot height does not change when the heat row is hidden.
            ViewUtils.measureView(mNameView, avatarSize, nameHeight);
            ViewUtils.measureView(mHeatView, heatWidth, heatHeight);

            // Height is avatar + name + heat + 16dp padding. If the children take the sizes
            // passed, that is 110 + 20 + 18 + 16 = 164dp for the champion and 134dp for the other
            // two.
            this.setMeasuredDimension(remainWidth, mAvatar.getMeasuredHeight() + mNameView.getMeasuredHeight() + mHeatView.getMeasuredHeight() + ViewUtils.dpToPxRounded(16));

        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            // Stack heat, name and avatar upwards from the bottom padding
            int heatBottom = this.getMeasuredHeight() - ViewUtils.dpToPxRounded(16);
            // In a 134dp slot, the heat row spans 100 to 118dp, the name row starts at 80dp and
            // the avatar at 0, so the avatar exactly fills the top. Heat, name and avatar all
            // start 15dp from the left.
            ViewUtils.layoutView(mHeatView, (itemWidth - heatWidth) / 2, heatBottom - heatHeight);

            // Despite its name, nameBottom is passed as the top edge of the name row.
            int nameBottom = heatBottom - heatHeight - nameHeight;
            ViewUtils.layoutView(mNameView, (itemWidth - avatarSize) / 2, nameBottom);

            int avatarBottom = nameBottom - mAvatar.getMeasuredHeight();
            ViewUtils.layoutView(mAvatar, (itemWidth - mAvatar.getMeasuredWidth()) / 2, avatarBottom);

        }
    }
}
