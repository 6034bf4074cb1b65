/*
 * Shows one group's parent and child relationships as a full-screen panel: a title bar on top and
 * a recycler list below, mixing section header rows with removable relationship rows. The row type
 * comes from each model's isFavorite flag. The package field group must be set before any row is
 * clicked, because both the unlink action and the header's add button read it. Unlinking calls
 * FansGroupManager.deleteRelation and, on success, updates the list and the counts in group.page
 * on the UI thread.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaBaseApp;
import cn.fenbedex.fensib.chat.search.GroupRelationSearchLayout;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.widget.TitleBar;

import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaFansGroupRelationshipView extends FrameLayout {

    /**
     * Built on the application context; the recycler with its row factory is created first, then
     * the title bar, and both are added in that order.
     */
    protected WaFansGroupRelationshipView(){
        super(WaBaseApp.getApp());
        recycleView = new WaRecycleView<GroupInfoModel>(WaBaseApp.getApp()){

            @Override
            protected WaBaseRecycleItem<GroupInfoModel> getItemView(ViewGroup parent, int index) {
                switch (index){
                    case 0:
                        final WaSelfFansGroupViewItem item = new WaSelfFansGroupViewItem(getContext());
                        item.setActionParams("解除关系", "已邀请", new WaSelfFansGroupViewItem.ActionFilter() {
                            @Override
                            public boolean accept(GroupInfoModel model) {
                                return true;
                            }
                        }, new ViewClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                // The order of the two ids depends on the row model's loaded flag:
                                // when it is set, the row's groupId goes first and group.groupId
                                // second; otherwise the two swap.
                                String f = item.getModel().loaded ? item.getModel().groupId : group.groupId;
                                String s = item.getModel().loaded ? group.groupId : item.getModel().groupId;

                                FansGroupManager.deleteRelation(f, s, new ExceptionCallback() {
                                    @Override
                                    public void onResult(Exception e) {
                                        // On failure the callback returns without a toast or any
                                        // list change.
                                        if (e != null) return;
                                        //解除成功后需要更新列表
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUiManager.getInstance().showSuccessToast("解除关系成功");
                                                // If the model is in neither page list, the row is
                                                // still removed from the adapter but neither counter
                                                // changes.
                                                recycleView.getAdapter().remove(item.getModel());
                                                //同时需要更新group  里的page数量 （减1操作）和page 存储的子圈和父圈 移除这个group 元素
                                                if(group.page.groups.remove(item.getModel())) group.page.totalCount--;//子圈 少了一个
                                                else if(group.page.recommendGroups.remove(item.getModel())) group.page.pageCount--;//父圈 少了一个
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        return item;
                    default:
                        return new RelationshipItemHeader(getContext());

                }
            }

            @Override
            protected int getViewType(int position) {
                // getItemView's switch treats 0 as a relationship row and any other value as a
                // header row.
                if(mAdapter.get(position).isFavorite) {
                    return 100100;
                }
                return 0;
            }
        };

        titleBar = new TitleBar(WaBaseApp.getApp());
        titleBar.setTitle("父子关系");

        addView(titleBar);
        addView(recycleView);

    }

    /**
     * Package-private and set from outside; a null value makes both click handlers throw when they
     * read groupId.
     */
    GroupInfoModel group;
    private TitleBar titleBar;
    WaRecycleView<GroupInfoModel> recycleView;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is UNSPECIFIED, so the title bar takes its own preferred height.
        titleBar.measure(widthMeasureSpec, 0);

        // The list gets exactly the full width and whatever height the title bar leaves.
        ViewUtils.measureExactly(recycleView, width, height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // The list starts at the title bar's bottom edge, so the two never overlap.
        ViewUtils.layoutAt(recycleView, 0, titleBar.getBottom());
    }

    /**
     * Section header row: model.notice is split into a bold title and a three-character tag, with
     * a right-aligned add link that opens a relationship search for group.
     */
    class RelationshipItemHeader extends WaBaseRecycleItem<GroupInfoModel>{

        private TextView mTitle;
        private TextView mTag;
        private TextView mAdd;

        private final int mHeight = ViewUtils.dpToPxRounded(46);
        public RelationshipItemHeader(Context context) {
            super(context);
            setBackgroundColor(0xFFFFFFFF);

            mTitle = new TextView(context);
            mTitle.setTextColor(0xFF424242);
            mTitle.setTextSize(16);
            mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTitle.setSingleLine();
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
            addView(mTitle);

            mTag = new TextView(context);
            mTag.setTextColor(0xFF424242);
            mTag.setTextSize(16);
            mTag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            addView(mTag);

            mAdd = new TextView(context);
            mAdd.setTextColor(0xFF117BFD);
            mAdd.setTextSize(16);
            mAdd.setText("添加");
            addView(mAdd);
        }

        @Override
        protected void onModelChanged(final GroupInfoModel model) {
            if(model == null) return;
            // The last three characters become the tag and the rest the title; for a 7-character
            // notice that is 4 and 3. A notice shorter than three characters throws here.
            mTitle.setText(model.notice.substring(0, model.notice.length() - 3));
            mTag.setText(model.notice.substring(model.notice.length() - 3));

            mAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int searchType;

                    // Only the parent-circle suffix selects search type 1; the child-circle suffix
                    // and every other ending select 2.
                    if(model.notice.endsWith("子圈")) {
                        searchType = 2;
                    } else if(model.notice.endsWith("父圈")) {
                        searchType = 1;
                    } else {
                        searchType = 2;
                    }
                    GroupRelationSearchLayout searchLayout = new GroupRelationSearchLayout(getContext(), searchType, group);
                    AppUiManager.getInstance().showView(searchLayout);
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Both specs are UNSPECIFIED, so the add link and tag report their natural widths.
            mAdd.measure(0, 0);
            mTag.measure(0, 0);

            // The title may use at most what is left after the add link, the tag and three 16dp
            // gaps; e.g. 1080 − 100 − 150 − 3·48 = 686 px at 3x density.
            mTitle.measure(MeasureSpec.makeMeasureSpec(width - mAdd.getMeasuredWidth()
                    - ViewUtils.dpToPxRounded(16) * 3
                    - mTag.getMeasuredWidth(), MeasureSpec.AT_MOST), 0);

            // The row height is fixed at 46dp, whatever the text heights.
            setMeasuredDimension(width, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The title sits 16dp from the left, with its bottom 8dp above the row's bottom.
            ViewUtils.layoutAt(mTitle, ViewUtils.dpToPxRounded(16), getMeasuredHeight() - mTitle.getMeasuredHeight() - ViewUtils.dpToPxRounded(8));

            ViewUtils.layoutAt(mTag, mTitle.getRight(), mTitle.getTop());

            // The add link is right-aligned with a 16dp margin, and its top is computed from the
            // title's height so the two share one top line.
            ViewUtils.layoutAt(mAdd, getMeasuredWidth() - ViewUtils.dpToPxRounded(16) - mAdd.getMeasuredWidth(),
                    getMeasuredHeight() - mTitle.getMeasuredHeight() - ViewUtils.dpToPxRounded(8));
        }
    }
}
