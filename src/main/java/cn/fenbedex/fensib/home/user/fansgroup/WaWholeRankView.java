/*
 * Lays out a ranking page with a TitleBar on top and a LoadingContainer filling the rest. Its rows
 * are ItemView instances bound to RankItemModel values, each showing a coloured rank badge, the
 * group name, a count of child circles and an arrow. Tapping a bound row turns its model into a
 * RankTopic, builds a GroupRankView from it, calls getGroupTopic on that view and then shows it
 * through AppUiManager. RankRecycleView supplies the rows and creates each ItemView with the
 * enclosing view's context. The outer onMeasure gives the list whatever height the header leaves.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.topic.rank.GroupRankView;
import cn.fenbedex.fensib.topic.rank.RankTopic;
import cn.fenbedex.fensib.widget.TitleBar;

import unnamed.LoadingContainer;
import unnamed.ViewUtils;

public class WaWholeRankView extends FrameLayout {
    /**
     * Plain data for one row: the rank shown in the badge, the child circle count, the name and
     * the group id passed on when the row is tapped.
     */
    public static class RankItemModel {
        public int rank;
        public int circleCount;
        public String name;
        public int groupId;
    }

    /**
     * A fixed 48dp row whose badge background is one drawable that is recoloured on every bind.
     */
    public static class ItemView extends WaBaseRecycleItem<RankItemModel> {
        private TextView mRankView;
        private TextView mNameView;
        private TextView mChildGroupView;
        private ImageView mDetailView;
        private int mDetailViewSize = ViewUtils.dpToPxRounded(18);
        private int mRankViewBgSize = ViewUtils.dpToPxRounded(16);
        private View mLineView;
        /**
         * Created once per row and reused across binds: onModelChanged changes its paint colour
         * and sets it on the badge again.
         */
        private ShapeDrawable rankBg;
        /**
         * Null until the first bind; the click listener ignores taps before then.
         */
        private RankItemModel mModel = null;

        public ItemView(@NonNull Context context) {
            super(context);
            mRankView = new TextView(getContext());
            mRankView.setGravity(Gravity.CENTER);
            mRankView.setTextSize(13.f);
            mRankView.setTextColor(0xFFFFFFFF);
            mRankView.setText("1");
            mRankView.setGravity(Gravity.CENTER);
            // A 2dp radius on all four corners, given as eight values in x/y pairs.
            int r = ViewUtils.dpToPx(2);
            RoundRectShape rr = new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null);
            rankBg = new ShapeDrawable(rr);
            rankBg.getPaint().setAntiAlias(true);
            rankBg.getPaint().setStyle(Paint.Style.FILL);
            rankBg.getPaint().setColor(0xFF8D9FAE);
            mRankView.setBackground(rankBg);
            addView(mRankView);

            mNameView = new TextView(getContext());
            mNameView.setTextColor(0xFF424242);
            mNameView.setTextSize(16);
            mNameView.setText(" ");
            addView(mNameView);

            mChildGroupView = new TextView(getContext());
            mChildGroupView.setTextSize(14.f);
            mChildGroupView.setTextColor(0xFF808080);
            addView(mChildGroupView);

            mDetailView = new ImageView(getContext());
            mDetailView.setImageResource(R.drawable.wa_base_assets_right_arrow);
            addView(mDetailView);

            mLineView = new View(getContext());
            mLineView.setBackgroundColor(0xFFEFF1F4);
            addView(mLineView);

            // The tap maps the row to a RankTopic: groupId becomes topicId, circleCount becomes
            // size and name becomes text.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mModel) {
                        RankTopic rankTopic = new RankTopic();
                        rankTopic.topicId = mModel.groupId;
                        rankTopic.size = mModel.circleCount;
                        rankTopic.text = mModel.name;
                        GroupRankView rankView = new GroupRankView(getContext(), rankTopic);
                        // The topic request is started on the new view before it is handed to
                        // AppUiManager.
                        rankView.getGroupTopic();
                        AppUiManager.getInstance().showView(rankView);
                    }
                }
            });
        }

        @Override
        protected void onModelChanged(RankItemModel model) {
            mModel = model;
            // Single-digit ranks get extra horizontal padding to keep the badge roughly square
            if (model.rank < 10) {
                mRankView.setPadding(ViewUtils.dpToPxRounded(6), ViewUtils.dpToPxRounded(1), ViewUtils.dpToPxRounded(5), ViewUtils.dpToPxRounded(1));
            } else {
                // Ranks of two or more digits, such as 12, get 2dp on each side; vertical padding
                // is 1dp in both cases.
                mRankView.setPadding(ViewUtils.dpToPxRounded(2),ViewUtils.dpToPxRounded(1),ViewUtils.dpToPxRounded(2),ViewUtils.dpToPxRounded(1));
            }
            mRankView.setText(model.rank+"");
            // Text and padding have changed, so the badge is re-measured; onMeasure measures it
            // unspecified, so its size follows the text.
            mRankView.requestLayout();
            // Ranks 1 to 3 get their own colours and anything above 3 uses the grey also set in
            // the constructor. A rank of 0 or below matches no case and keeps the colour the
            // previous bind left.
            if (model.rank > 3) {
                rankBg.getPaint().setColor(0xFF8D9FAE);
                mRankView.setBackground(rankBg);
            } else {
                switch (model.rank) {
                    case 1:
                        rankBg.getPaint().setColor(0xFFFF5252);
                        mRankView.setBackground(rankBg);
                        break;
                    case 2:
                        rankBg.getPaint().setColor(0xFFFC935C);
                        mRankView.setBackground(rankBg);
                        break;
                    case 3:
                        rankBg.getPaint().setColor(0xFFECC100);
                        mRankView.setBackground(rankBg);
                        break;
                }
            }
            // The count is followed by a fixed suffix, and the view is re-measured because its
            // width decides its left edge in onLayout.
            mChildGroupView.setText(model.circleCount+"个圈子");
            mChildGroupView.requestLayout();
            mNameView.setText(model.name);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
            int selfHeight = ViewUtils.dpToPxRounded(48);

            mRankView.measure(0, 0);

            mNameView.measure(0, 0);
            mChildGroupView.measure(0, 0);

            ViewUtils.measureExactly(mDetailView, mDetailViewSize, mDetailViewSize);

            // dpToPx(16) / 16 gives one dp as the divider thickness, for example 32 / 16 = 2px at
            // density 2.
            ViewUtils.measureExactly(mLineView, selfWidth, ViewUtils.dpToPx(16) / 16);

            setMeasuredDimension(selfWidth, selfHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(mRankView, ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(13));
            // The name starts 32dp right of the badge's left edge rather than its right edge, so
            // it does not shift when the badge grows wider.
            ViewUtils.layoutAt(mNameView, mRankView.getLeft() + ViewUtils.dpToPxRounded(32), ViewUtils.dpToPxRounded(13));
            ViewUtils.layoutAt(mDetailView, getMeasuredWidth() - ViewUtils.dpToPxRounded(12) - mDetailView.getMeasuredWidth(), ViewUtils.dpToPxRounded(17));
            // The count is right-aligned 4dp left of the arrow, so it has to be laid out after
            // mDetailView.
            ViewUtils.layoutAt(mChildGroupView, mDetailView.getLeft() - ViewUtils.dpToPxRounded(4) - mChildGroupView.getMeasuredWidth(), ViewUtils.dpToPxRounded(15));
            // The divider fills the last dp of the row, 16dp in from the left.
            ViewUtils.layoutAt(mLineView, ViewUtils.dpToPxRounded(16), getMeasuredHeight() - ViewUtils.dpToPx(16) / 16);

        }
    }

    private LoadingContainer listView;
    private TitleBar headerView;


    protected WaWholeRankView() {
        super(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size of both specs. Example: 1920px tall with a 96px header leaves 1824px
        // for the list.
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The header is measured with the parent's width spec and an unspecified height.
        headerView.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(listView, selfWidth, selfHeight - headerView.getMeasuredHeight());

        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(headerView, 0, 0);
        // The list starts at the header's bottom edge, which the line above has just set.
        ViewUtils.layoutAt(listView, 0, headerView.getBottom());
    }

    /**
     * Row factory for rank lists: every row is an ItemView built with the outer view's context, so
     * wholeRankView must be passed in at construction.
     */
    static class RankRecycleView extends WaRecycleView<WaWholeRankView.RankItemModel>
    {

        final WaWholeRankView wholeRankView;

        protected WaBaseRecycleItem<WaWholeRankView.RankItemModel> getItemView(ViewGroup parent, int viewType)
        {
            return new WaWholeRankView.ItemView(wholeRankView.getContext());
        }

        RankRecycleView(WaWholeRankView wholeRankView, Context context)
        {
            super(context);
            this.wholeRankView = wholeRankView;
        }
    }
}
