/*
 * Lets the user pick the groups a post goes to, and gives the caller the chosen groups, a
 * square-visibility flag and a location. GroupsView is a horizontal recycler of group chips whose
 * adapter holds the selection. It ends in a footer button that opens the fans-group panel on
 * editView, and the panel's result replaces the whole selection. Removing a chip or replacing the
 * list notifies groupsChangedListener with null, so the listener has to reread the groups through
 * the getters. onMeasure and onLayout stack scrollView above groupsView with spacing between them.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.location.LocationInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;
import unnamed.ViewUtils;

public class WaUGCSetter extends FrameLayout {

    private HorizontalScrollView scrollView;
    private GroupsView          groupsView;
    private int                 spacing;

    /**
     * Called with null after each user change to the selection. setDefaultGroups does not call it.
     */
    private ExceptionCallback groupsChangedListener;

    private WaEditUGCView editView;

    private LocationLabel locationLabel;
    private TextView      visibilityText;

    public void setOnGroupsChangedListener(ExceptionCallback listener) {
        groupsChangedListener = listener;
    }

    /**
     * Replaces the adapter contents without notifying groupsChangedListener.
     */
    public void setDefaultGroups(List<GroupInfoModel> groups) {
        groupsView.getAdapter().clear();
        groupsView.getAdapter().addAll(groups);
    }

    /**
     * Returns group ids in display order, including the literal id random that ItemView renders
     * with a bundled avatar.
     */
    public List<String> getSelectedGroups() {
        List<String> groupIds = new ArrayList<>();
        for (GroupInfoModel group : groupsView.getAdapter()) {
            groupIds.add(group.groupId);
        }
        return groupIds;
    }

    /**
     * Returns a new list, so changing it does not touch the adapter. The model objects themselves
     * are shared.
     */
    public List<GroupInfoModel> getSelectedGroupModels() {
        List<GroupInfoModel> groups = new ArrayList<>();
        for (int i = 0; i < groupsView.getAdapter().size(); i++) {
            groups.add(groupsView.getAdapter().get(i));
        }
        return groups;
    }

    /**
     * Compares the label text with one exact string. A match returns 1; anything else, including
     * an empty label, returns -1.
     */
    public int getSquareVisibility() {
        String vis = visibilityText.getText().toString();
        if ("广场可见".equals(vis)) return 1;
        return -1;
    }

    public LocationInfo getLocation() {
        return locationLabel.locationInfo;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Both children get this view's width spec and an UNSPECIFIED height, so each chooses its
        // own height.
        scrollView.measure(widthMeasureSpec, 0);
        groupsView.measure(widthMeasureSpec, 0);
        // The height is the sum of the two children and the gap. For example, 40 + 10 spacing + 60
        // gives 110 px.
        setMeasuredDimension(width, scrollView.getMeasuredHeight() + spacing + groupsView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(scrollView, 0, 0);
        // scrollView.getBottom is only valid after scrollView is laid out on the line above, so
        // these calls must stay in this order.
        ViewUtils.layoutAt(groupsView, 0, scrollView.getBottom() + spacing);
    }

    protected WaUGCSetter() {
        super(null);
    }

    class LocationLabel extends TextView {

        private LocationInfo locationInfo;

        protected LocationLabel() {
            super(null);
        }
    }

    class GroupsView extends WaRecycleView<GroupInfoModel> {

        public GroupsView(@NonNull Context context) {
            super(context);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            setLayoutManager(linearLayoutManager);

            // Every item after position 0 gets a 16 dp left gap; the first item sits flush.
            addItemDecoration(new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    outRect.left = ViewUtils.dpToPxRounded(16);
                    if (position == 0) {
                        outRect.left = 0;
                    }
                }
            });

            // The create button is a footer, so it stays after the last chip.
            setFooterView(new CreateGroupButton(context));
        }

        @Override
        protected WaBaseRecycleItem<GroupInfoModel> getItemView(ViewGroup parent, int viewType) {
            return new ItemView(getContext());
        }

        class CreateGroupButton extends TextView {

            public CreateGroupButton(Context context) {
                super(context);
                setBackgroundResource(R.drawable.bg_ugc_setter_item);
                setText("发布的圈子");
                setTextColor(getResources().getColor(R.color.wa_accent_orange));
                setTextSize(14);
                setPadding(ViewUtils.dpToPxRounded(10), 0, ViewUtils.dpToPxRounded(10), 0);
                setGravity(Gravity.CENTER);
                Drawable arrow = getResources().getDrawable(R.drawable.ic_ugc_setter_arrow);
                arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                setCompoundDrawables(arrow, null, null, null);

                setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The panel's result replaces the whole selection rather than merging with
                        // it. The panel then closes and the listener fires.
                        editView.showFansGroupPanel(new ValueResultCallback<List<GroupInfoModel>>() {

                            @Override
                            public void onResult(List<GroupInfoModel> result) {
                                getAdapter().replaceWith(result);
                                editView.hideFansGroupPanel();
                                if (groupsChangedListener != null) {
                                    groupsChangedListener.onResult(null);
                                }
                            }
                        });
                    }

                });
                // Fixed at 108 x 30 dp, the same height as the chips, so the two line up.
                setLayoutParams(new LayoutParams(ViewUtils.dpToPxRounded(108), ViewUtils.dpToPxRounded(30)));
            }

        }

        class ItemView extends WaBaseRecycleItem<GroupInfoModel> {

            private BorderedImageView mAvatar;
            private TextView          mTitle;
            private ImageView         mDelete;

            public ItemView(@NonNull Context context) {
                super(context);
                setBackgroundResource(R.drawable.bg_ugc_setter_item);
                mAvatar = new BorderedImageView(context);
                addView(mAvatar);

                mTitle = new TextView(context);
                mTitle.setTextColor(0xff424242);
                mTitle.setTextSize(14);
                addView(mTitle);

                mDelete = new ImageView(context);
                addView(mDelete);
                mDelete.setImageResource(R.drawable.ic_ugc_setter_delete);
                mDelete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes this chip's bound model from the adapter, then notifies the
                        // listener.
                        GroupsView.this.getAdapter().remove(mModel);
                        if (groupsChangedListener != null) {
                            groupsChangedListener.onResult(null);
                        }
                    }
                });
            }

            @Override
            protected void onModelChanged(GroupInfoModel model) {
                // The group id random gets a bundled drawable with no border. Every other group
                // loads model.avatar and gets a border in its theme highlight colour. groupId must
                // not be null.
                if (model.groupId.equals("random")) {
                    ImageLoader.with(getContext()).load(R.drawable.ugc_random_group_avatar).into(mAvatar);
                    mAvatar.setShowBorder(false);
                } else {
                    mAvatar.loadImage(model.avatar, ViewUtils.dpToPxRounded(20));
                    mAvatar.setBorderColor(0, model.theme.getHighlightColor());
                    mAvatar.setShowBorder(true);
                }
                mTitle.setText(model.name);
                // The title's width depends on the name, so a new layout is requested to resize
                // the chip.
                mTitle.requestLayout();
                mTitle.postInvalidate();
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                ViewUtils.setSquareSize(mAvatar, ViewUtils.dpToPxRounded(20));
                mTitle.measure(0, 0);
                ViewUtils.setSquareSize(mDelete, ViewUtils.dpToPxRounded(14));
                // The width is the avatar, title and delete icon plus 24 dp of gaps: 10 dp before
                // the avatar, 2 dp after it, 2 dp after the title and 10 dp at the end. For
                // example, 20 + 50 + 14 + 24 = 108 dp. The height is fixed at 30 dp.
                setMeasuredDimension(mAvatar.getMeasuredWidth() + mTitle.getMeasuredWidth() +
                        mDelete.getMeasuredWidth() + ViewUtils.dpToPxRounded(12 + 8 + 4), ViewUtils.dpToPxRounded(30));
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // Children are placed left to right, each from the previous one's right edge, so
                // this order matters.
                ViewUtils.alignVertically(mAvatar, this, ViewUtils.dpToPxRounded(10));
                ViewUtils.alignVertically(mTitle, this, mAvatar.getRight() + ViewUtils.dpToPxRounded(2));
                ViewUtils.alignVertically(mDelete, this, mTitle.getRight() + ViewUtils.dpToPxRounded(2));
            }
        }
    }
}
