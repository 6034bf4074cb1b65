/*
 * Shows one ranking category as a card: a title row with a see-more action, then five group tiles,
 * one large square tile beside a two-by-two grid of small ones, with the large tile on the left or
 * right as chosen at construction. setModel wraps each group in a RankItemData, moves the first
 * group flagged by hasNoSrcImage to the front, binds the leading tiles, and wires the title's
 * see-more tap to open a rank page built from the same model. onMeasure sizes the large tile as
 * half the inset width and each small tile as half of that, and onLayout places them. Corner flags
 * set in the constructor tell each BigRankItemView which outer corners to round when it binds.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.DeviceUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.widget.WaHorizonalRecycleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ClickGuard;
import unnamed.ImageCacheStrategy;
import unnamed.ImageLoadUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ImageUrlUtil;
import unnamed.UserManager;
import unnamed.ViewUtils;

public class WaClassifyGroupView extends WaBaseRecycleItem<WaFansGroupPage.GroupListResult> {
    /**
     * True places the large tile at the left edge with the small grid to its right; false mirrors
     * the arrangement.
     */
    private boolean mBigIsLeft;
    private RankTitleView mTitleView;
    /**
     * Holds the five tiles in index order: index 0 is always the large one, 1 and 2 form the
     * grid's top row, and 3 and 4 form its bottom row.
     */
    private ArrayList<RankItemView> mItems = new ArrayList<>();

    public WaClassifyGroupView(@NonNull Context context, boolean bigIsLeft) {
        super(context);
        mBigIsLeft =bigIsLeft;
        mTitleView = new RankTitleView(getContext());
        addView(mTitleView);

        for (int i = 0; i < 5; i++) {
            BigRankItemView item = new BigRankItemView(getContext());
            addView(item);
            mItems.add(item);
        }
        // Only this tile takes the large size when BigRankItemView loads a rounded image.
        mItems.get(0).isFirst = true;
        // Rounds only the outer corners of the whole block: the large tile's two outer corners
        // plus the grid's far top and far bottom corners, so the five tiles read as one rounded
        // rectangle.
        if (bigIsLeft) {
            mItems.get(0).roundTopLeft = true;
            mItems.get(0).roundBottomLeft = true;
            mItems.get(2).roundTopRight = true;
            mItems.get(4).roundBottomRight = true;
        } else {
            mItems.get(0).roundTopRight = true;
            mItems.get(0).roundBottomRight = true;
            mItems.get(1).roundTopLeft = true;
            mItems.get(3).roundBottomLeft = true;
        }

        // Builds four solid fills with 2dp corners; rankBgs already exists here because field
        // initializers run before the constructor body.
        GradientDrawable rankbg = new GradientDrawable();
        rankbg.setCornerRadius(ViewUtils.dpToPxRounded(2));
        rankbg.setColor(0xFFFF5252);
        rankBgs[0] = rankbg;
        rankbg = new GradientDrawable();
        rankbg.setCornerRadius(ViewUtils.dpToPxRounded(2));
        rankbg.setColor(0xFFFC935C);
        rankBgs[1] = rankbg;
        rankbg = new GradientDrawable();
        rankbg.setCornerRadius(ViewUtils.dpToPxRounded(2));
        rankbg.setColor(0xFFECC100);
        rankBgs[2] = rankbg;
        rankbg = new GradientDrawable();
        rankbg.setCornerRadius(ViewUtils.dpToPxRounded(2));
        rankbg.setColor(0xFF8D9FAE);
        rankBgs[3] = rankbg;
    }

    /**
     * Left empty; all binding is done in setModel.
     */
    @Override
    protected void onModelChanged(WaFansGroupPage.GroupListResult model) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Worked example at 3 px per dp and a 1080 px width: w = 1080 - 72 = 1008, cw = (1008 - 3)
        // / 2 = 502, sw = (502 - 3) / 2 = 249, so the large tile is 502 px square, each small tile
        // is 249 px, and the card height is the title height plus 502.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // A height spec of 0 is UNSPECIFIED, so the title picks its own height.
        mTitleView.measure(widthMeasureSpec, 0);
        int h = mTitleView.getMeasuredHeight();
        w -= ViewUtils.dpToPxRounded(24);
        // Subtracting 1dp before halving leaves room for the gap between the large tile and the
        // grid; sw repeats this inside the grid so that two small tiles plus their gap match the
        // large tile's width.
        int cw = (w - ViewUtils.dpToPxRounded(1)) / 2;
        int sw = (cw - ViewUtils.dpToPxRounded(1)) / 2;
        h += cw;

        ViewUtils.measureExactly(mItems.get(0), cw, cw);
        for (int i = 1; i < mItems.size(); i++) {
            ViewUtils.measureExactly(mItems.get(i), sw, sw);
        }

        // The 24dp side inset is added back so the card spans the full given width.
        setMeasuredDimension(w + ViewUtils.dpToPxRounded(24),h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Tiles are placed from the title's bottom and from each other's right edges, so the title
        // must be laid out first, and tile 0 before 1 and 1 before 2.
        ViewUtils.layoutAt(mTitleView, 0, 0);
        if (mBigIsLeft) {
            ViewUtils.layoutAt(mItems.get(0), ViewUtils.dpToPxRounded(12), mTitleView.getBottom());
            ViewUtils.layoutAt(mItems.get(1), mItems.get(0).getRight(), mTitleView.getBottom());
            ViewUtils.layoutAt(mItems.get(2), mItems.get(1).getRight(), mTitleView.getBottom());
            // The bottom row starts 1dp below tile 1; horizontally, each tile reports a width 1dp
            // larger than its image, which produces a matching 1dp gap.
            ViewUtils.layoutAt(mItems.get(3), mItems.get(0).getRight(),
                    mItems.get(1).getBottom() + ViewUtils.dpToPxRounded(1));
            ViewUtils.layoutAt(mItems.get(4), mItems.get(1).getRight(),
                    mItems.get(1).getBottom() + ViewUtils.dpToPxRounded(1));
        } else {
            // The large tile is right-aligned with a 12dp margin, and the grid starts at the 12dp
            // left margin.
            ViewUtils.layoutAt(mItems.get(0), getMeasuredWidth() - ViewUtils.dpToPxRounded(12) - mItems.get(0).getMeasuredWidth(), mTitleView.getBottom());
            ViewUtils.layoutAt(mItems.get(1), ViewUtils.dpToPxRounded(12), mTitleView.getBottom());
            ViewUtils.layoutAt(mItems.get(2), mItems.get(1).getRight(), mTitleView.getBottom());
            ViewUtils.layoutAt(mItems.get(3), ViewUtils.dpToPxRounded(12),
                    mItems.get(1).getBottom() + ViewUtils.dpToPxRounded(1));
            ViewUtils.layoutAt(mItems.get(4), mItems.get(1).getRight(),
                    mItems.get(1).getBottom() + ViewUtils.dpToPxRounded(1));
        }
    }

    @Override
    public void setModel(WaFansGroupPage.GroupListResult result) {
        super.setModel(result);
        ArrayList<GroupInfoModel> groups = result.groups;
        ArrayList<RankItemView.RankItemData> d = new ArrayList<>();
        for (GroupInfoModel g :
                groups) {
            RankItemView.RankItemData data = new RankItemView.RankItemData();
            data.data = g;
            d.add(data);
        }
        // move the first group without a "src" image to the front
        for (RankItemView.RankItemData data :
                d) {
            // Removing inside a for-each loop works only because the loop breaks at once;
            // continuing would make the iterator throw ConcurrentModificationException.
            if (data.hasNoSrcImage()) {
                d.remove(data);
                d.add(0, data);
                break;
            }
        }
        // Binds at most five groups, and any extra groups are dropped; with fewer than five, the
        // remaining tiles are not rebound here.
        int m = Math.min(d.size(), mItems.size());
        for (int i = 0; i < m; i++) {
            RankItemView.RankItemData data = d.get(i);
            mItems.get(i).bindItem(data);
        }
        mTitleView.setTitle(0xFF424242, 14, result.title);
        mTitleView.setSeeMoreTxt("查看更多");
        mTitleView.setOnSeeMore(new ValueResultCallback<View>() {

            @Override
            public void onResult(View view) {
                // Opening the page is posted as a task rather than run inside the tap callback,
                // and the new page receives this same result model.
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void onAction() {
                        FansGroupRankHeaderView view = new FansGroupRankHeaderView(getContext(), result);
                        AppUiManager.getInstance().openPage(view);

                    }
                });
                Analytics.getInstance().onEvent(getContext(), "group_view_more_click");
            }
        });

        // Only this exact title combined with pageNum 2 sets the pending-upload flag on the user
        // manager.
        if (result.title.equals("成长榜") && result.pageNum == 2) {
            UserManager.getInstance().setPendingUpload(true);
        }
        // setRank replaces the text title with an icon for two known titles.
        mTitleView.setRank(result.pageNum, result.title);
    }

    public void play() {

    }

    public void stop() {

    }

    @Override
    public void release() {
        super.release();
        // Walks a copy of mItems and recycles each tile, which clears its avatar and, for large
        // tiles, its cover image too.
        ArrayList<RankItemView> items = new ArrayList<>(mItems);
        for (RankItemView item :
                items) {
            item.recycle();
        }
    }

    /**
     * A tile with a 14dp round avatar and the group name along its bottom edge; a tap enters the
     * bound group. The four round flags and isFirst are read only by BigRankItemView when it loads
     * images.
     */
    static class RankItemView extends ViewGroup {
        public boolean isFirst = false;
        public boolean roundTopLeft = false;
        public boolean roundTopRight = false;
        public boolean roundBottomLeft = false;
        public boolean roundBottomRight = false;
        /**
         * Created in the field initializer so it exists before the constructor adds it as the
         * first child.
         */
        private BorderedImageView avatar = new BorderedImageView(getContext(), 0);
        private TextView nameView;

        /**
         * Wraps one group and reads image data from its members array, where each entry is a JSON
         * object stored as a string.
         */
        static public class RankItemData {
            public GroupInfoModel data;

            /**
             * Decides from the first member that parses: false if it has a "src" key, true if it
             * does not. Members that fail to parse are skipped, and a null array, an empty array
             * or one where nothing parses gives false.
             */
            public boolean hasNoSrcImage() {
                JSONArray members = data.members;
                if (members != null) {
                    for (int i = 0; i < members.length(); i++) {
                        try {
                            String json = members.getString(i);
                            JSONObject memberJson = new JSONObject(json);
                            if (memberJson.has("src")) {
                                return false;
                            } else {
                                return true;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                return false;
            }

            /**
             * Checks each member in turn and takes the first non-empty value among thumb, src,
             * cover_img.thumb and cover_img.src. A member without cover_img throws inside the try,
             * and the loop moves on to the next member. Returns "" when nothing matches, never
             * null.
             */
            public String getThumbUrl() {
                JSONArray members = data.members;
                String url = "";
                if (members != null) {
                    for (int i = 0; i < members.length(); i++) {
                        try {
                            String json = members.getString(i);
                            JSONObject memberJson = new JSONObject(json);
                            if (!memberJson.optString("thumb").isEmpty()) {
                                url = memberJson.optString("thumb");
                                break;
                            }
                            if (!memberJson.optString("src").isEmpty()) {
                                url = memberJson.optString("src");
                                break;
                            }
                            if (!memberJson.getJSONObject("cover_img").optString("thumb").isEmpty()) {
                                url = memberJson.getJSONObject("cover_img").optString("thumb");
                                break;
                            }
                            if (!memberJson.getJSONObject("cover_img").optString("src").isEmpty()) {
                                url = memberJson.getJSONObject("cover_img").optString("src");
                                break;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                return url;
            }
        }

        /**
         * Stores the item for the click handler and clears the previous avatar load. It then loads
         * the new avatar at 14dp with a 7dp radius, which makes a circle, and sets the border
         * colour from the group theme.
         */
        public void bindItem(RankItemData item) {
            this.item = item;
            recycle();
            GroupInfoModel data = item.data;
            // High-end devices use loadImage, and other devices use loadGifImage.
            if (DeviceUtils.isHighEndDevice()) {
                ViewUtils.loadImage(avatar, ImageUrlUtil.getThumbnailUrl(data.avatar),
                        ViewUtils.dpToPxRounded(14),
                        ViewUtils.dpToPxRounded(14), ViewUtils.dpToPxRounded(7));
            } else {
                ViewUtils.loadGifImage(avatar, ImageUrlUtil.getThumbnailUrl(data.avatar),
                        ViewUtils.dpToPxRounded(14),
                        ViewUtils.dpToPxRounded(14), ViewUtils.dpToPxRounded(7));
            }
            avatar.setBorderColor(0, data.theme.getHighlightColor());
            nameView.setText(data.name);
        }

        public void recycle() {
            ImageLoadUtil.clearImage(avatar);
        }

        public RankItemView(@NonNull Context context) {
            super(context);
            addView(avatar);
            nameView = new TextView(getContext());
            nameView.setTextSize(10);
            nameView.setTextColor(0xFFFFFFFF);
            nameView.setGravity(Gravity.CENTER_VERTICAL);
            nameView.setSingleLine();
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            addView(nameView);
            // The checks run in order: a rapid repeat tap, a blocked context or an unbound tile
            // each end the tap early.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    if (ClickGuard.isBlocked(getContext())) {
                        return;
                    }
                    if (item == null) {
                        return;
                    }
                    // Caches the first member's lego_id under the group id before entering the
                    // group; a parse failure or missing key is swallowed, so the group is still
                    // entered.
                    if (item.data.members != null && item.data.members.length() > 0) {
                        try {
                            String id = item.data.members.getString(0);
                            JSONObject info = new JSONObject(id);
                            String lego_id = info.getString("lego_id");
                            FansGroupManager.getInstance().putCache(item.data.groupId, lego_id);
                        } catch (JSONException e) {

                        }
                    }
                    FansGroupManager.getInstance().enterGroupByKey(
                            getContext(),
                            item.data.groupId
                    );
                }
            });
        }

        /**
         * Set by bindItem; null until the first bind, which the click handler checks.
         */
        protected RankItemData item;

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            // Reports 1dp more than the given width. Neighbours are placed at this view's right
            // edge, and the cover image is measured to the given width, so that extra 1dp shows as
            // the gap between tiles.
            setMeasuredDimension(w+ViewUtils.dpToPxRounded(1), h);
            ViewUtils.setSquareSize(avatar, ViewUtils.dpToPxRounded(14));
            // The name's width leaves 24dp for the avatar and margins, and its height matches the
            // avatar.
            ViewUtils.measureExactly(nameView, w - ViewUtils.dpToPxRounded(24), ViewUtils.dpToPxRounded(14));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The avatar sits 4dp in from the left and bottom edges; the name starts 2dp to its
            // right on the same top line.
            ViewUtils.layoutAt(avatar, ViewUtils.dpToPxRounded(4), getMeasuredHeight() - avatar.getMeasuredHeight() - ViewUtils.dpToPxRounded(4));
            ViewUtils.layoutAt(nameView, avatar.getRight() + ViewUtils.dpToPxRounded(2), avatar.getTop());
        }
    }

    /**
     * Extends the see-more title bar. After the base measure, it resizes the title text to its
     * desired width. After the base layout, it places an optional 20dp rank icon at 12dp, centred
     * vertically, with the title 6dp to its right, or places the title alone at 18dp.
     */
    class RankTitleView extends WaHorizonalRecycleView.SeeMoreTitleLayout {

            private int minWidth = ViewUtils.dpToPxRounded(14);
            private int iconSize = ViewUtils.dpToPxRounded(20);
            private TextView titleView;
            private ImageView rankIcon;
            public RankTitleView(@NonNull Context context) {
                super(context);
                titleView = new TextView(getContext());
                titleView.setTextSize(12);
                titleView.setTextColor(0xFFFFFFFF);
                titleView.setSingleLine();
                titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                titleView.setPadding(0,-ViewUtils.dpToPxRounded(2),0,0);
                addView(titleView);
                rankIcon = new ImageView(getContext());
                rankIcon.setVisibility(GONE);
                addView(rankIcon);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // The desired width is the unwrapped text width; both width and height are at
                // least 14dp.
                float titleW = Layout.getDesiredWidth(titleView.getText(), titleView.getPaint());
                if (titleW < minWidth) {
                    titleW = minWidth;
                }
                ViewUtils.measureExactly(titleView, (int) titleW, minWidth);
                if (rankIcon.getVisibility() == VISIBLE) {
                    ViewUtils.measureExactly(rankIcon, iconSize, iconSize);
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                if (rankIcon.getVisibility() == VISIBLE) {
                    ViewUtils.layoutAt(rankIcon, ViewUtils.dpToPxRounded(12), (getMeasuredHeight() - rankIcon.getMeasuredHeight()) / 2);
                    // Keeps the vertical position the base layout gave the title.
                    ViewUtils.layoutAt(titleView, rankIcon.getRight() + ViewUtils.dpToPxRounded(6), titleView.getTop());
                } else {
                    ViewUtils.layoutAt(titleView, ViewUtils.dpToPxRounded(12) + ViewUtils.dpToPxRounded(6), titleView.getTop());
                }
            }

            /**
             * The two known titles show an icon in place of text, and any other title hides both;
             * the rank argument is not read here.
             */
            public void setRank(int rank, String title) {
                if (title.equals("星圈榜")) {
                    titleView.setVisibility(GONE);
                    rankIcon.setVisibility(VISIBLE);
                    rankIcon.setImageResource(R.drawable.new_fans_group_class_star);
                } else if (title.equals("成长榜")) {
                    titleView.setVisibility(GONE);
                    rankIcon.setVisibility(VISIBLE);
                    rankIcon.setImageResource(R.drawable.new_fans_group_class_title);
                } else {
                    rankIcon.setVisibility(GONE);
                    titleView.setVisibility(GONE);
                }
                // A change in icon visibility alters measurement, so a new layout pass is
                // requested.
                rankIcon.requestLayout();
            }
        }

    /**
     * Filled in the constructor with four coloured fills.
     */
    GradientDrawable[] rankBgs = new GradientDrawable[4];

    /**
     * Adds a cover image, a bottom shade gradient and a corner badge to the base tile. The
     * insertion order makes the image draw first, then the shade, then the avatar and name, with
     * the badge on top.
     */
    static class BigRankItemView extends RankItemView {
        private String imageUrl;
        private View shade = new View(getContext());
        private ImageView image;
        private View badge;
        public BigRankItemView(@NonNull Context context) {
            super(context);
            // Inserting the shade and then the image at index 0 leaves the image beneath the
            // shade.
            addView(shade, 0);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, 0);
            badge = new View(context);
            badge.setBackgroundResource(R.drawable.new_fans_group_nick_badge);
            badge.setAlpha(0.9f);
            addView(badge);
        }

        @Override
        public void bindItem(RankItemData item) {
            super.bindItem(item);
            imageUrl = item.getThumbUrl();
            // For URLs containing this host, the /large/ path segment is switched to /small/.
            if (imageUrl.contains("sinaimg.cn")) {

                imageUrl = imageUrl.replace("/large/", "/small/");
            }
            // The badge shows when the group's first parseable member lacks "src".
            boolean needBadge = item.hasNoSrcImage();
            // Tiles with any rounded corner load through the rounded loader at an explicit pixel
            // size and get a matching rounded shade. Other tiles use the general loader scaled by
            // 0.8 or 0.7 and a square-cornered shade. With the constructor's flags, tiles 0, 2 and
            // 4 (large tile left) or 0, 1 and 3 (large tile right) take the first path.
            if (roundTopLeft || roundTopRight || roundBottomLeft || roundBottomRight) {
                // Repeats the onMeasure formula from the screen width instead of the measured
                // width; isFirst picks the large size, and all other tiles use the small size.
                int w = (ViewUtils.getScreenWidth() - ViewUtils.dpToPxRounded(24) -
                        ViewUtils.dpToPxRounded(1)) / 2;
                int sw = (w - ViewUtils.dpToPxRounded(1)) / 2;
                if (!isFirst) {
                    w = sw;
                }
                if (DeviceUtils.isHighEndDevice()) {
                    ViewUtils.loadRoundedImage(image, imageUrl, w, w, ViewUtils.dpToPxRounded(6),
                            roundTopLeft, roundTopRight, roundBottomRight, roundBottomLeft);

                } else {
                    ViewUtils.loadRoundedGifImage(image, imageUrl, w, w, ViewUtils.dpToPxRounded(6),
                            roundTopLeft, roundTopRight, roundBottomRight, roundBottomLeft);
                }
                applyCorners(shade, ViewUtils.dpToPxRounded(6), roundTopLeft, roundTopRight,
                        roundBottomRight, roundBottomLeft);
            } else {
                // Skips loading when the context is already destroyed, which also leaves the badge
                // unchanged.
                if (ClickGuard.isContextDestroyed(getContext())) {
                    return;
                }
                if (DeviceUtils.isHighEndDevice()) {
                    ImageLoader.from(getContext()).load(imageUrl).apply(
                            new ImageRequestOptions().sizeMultiplier(0.8f).cacheStrategy(
                                    ImageCacheStrategy.ALL).placeholder(R.drawable.ic_place_holder_image)).
                            into(image);
                } else {
                    ImageLoader.from(getContext()).asBitmap().load(imageUrl).apply(
                            new ImageRequestOptions().sizeMultiplier(0.7f).cacheStrategy(
                                    ImageCacheStrategy.ALL).placeholder(R.drawable.ic_place_holder_image)).
                            into(image);
                }
                // The shade runs from transparent at the top to 0x66 alpha black at the bottom,
                // behind the name.
                GradientDrawable bg = new GradientDrawable();
                bg.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                bg.setColors(
                        new int[]{
                                0x00000000,
                                0x66000000,
                        }
                );
                shade.setBackground(bg);
            }
            if (needBadge) {
                badge.setVisibility(VISIBLE);
            } else {
                badge.setVisibility(GONE);
            }
        }

        /**
         * Fills GradientDrawable's radii array, whose x/y pairs go top-left, top-right,
         * bottom-right, bottom-left; callers pass their third and fourth flags in that same
         * bottom-right, bottom-left order. Example: a radius of 18 with only the first flag set
         * gives {18,18,0,0,0,0,0,0}.
         */
        private void applyCorners(View target, int radius, boolean lt, boolean rt, boolean lb, boolean rb) {
            GradientDrawable bg = new GradientDrawable();
            float[] c = new float[] {
                     0f,  0f,  0f,  0f,  0f,  0f,  0f,  0f
            };
            if (lt) {
                c[0] = radius;
                c[1] = radius;
            }
            if (rt) {
                c[2] = radius;
                c[3] = radius;
            }
            if (lb) {
                c[4] = radius;
                c[5] = radius;
            }
            if (rb) {
                c[6] = radius;
                c[7] = radius;
            }
            bg.setCornerRadii(c);
            bg.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            bg.setColors(
                    new int[]{
                            0x00000000,
                            0x66000000,
                    }
            );
            target.setBackground(bg);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewUtils.measureExactly(badge, ViewUtils.dpToPx(20), ViewUtils.dpToPx(20));
            // The image fills the given size, which is 1dp narrower than this view, and the shade
            // is full width and 30dp tall.
            ViewUtils.measureExactly(image, MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
            ViewUtils.measureExactly(shade, MeasureSpec.getSize(widthMeasureSpec),
                    ViewUtils.dpToPxRounded(30));

        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The badge sits 4dp from the top and right edges, and the shade is pinned to the
            // bottom.
            ViewUtils.layoutAt(badge, getMeasuredWidth() - badge.getMeasuredWidth() -
                    ViewUtils.dpToPxRounded(4), ViewUtils.dpToPxRounded(4));
            ViewUtils.layoutAt(image, 0, 0);
            ViewUtils.layoutAt(shade, 0, getMeasuredHeight() - shade.getMeasuredHeight());
        }

        @Override
        public void recycle() {
            super.recycle();
            // Clears the cover image as well as the avatar.
            ImageLoadUtil.clearImage(image);
        }
    }
}
