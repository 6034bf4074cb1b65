/*
 * Row shown for a group search with no match, offering to create a group named by the searched
 * text. It shows a UserItemView with the default group avatar, the text as its name and a fixed
 * no-introduction line. A tap, once UserManager reports ready, asks FansGroupManager to create the
 * group and then enters it, or shows a network warning toast when no model comes back. setModel
 * can replace the name that is used both for display and for creation.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.home.user.fans.detail.UserItemView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;

import unnamed.ClickGuard;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaGroupSearchEmptyView extends WaBaseRecycleItem<GroupInfoModel> {

    private String mCurrentText;
    private int mPadding;
    private int mBtnWidth;
    private int mBtnHeight;

    private UserItemView mContentItem;


    public WaGroupSearchEmptyView(@NonNull Context context, String text) {
        super(context);

        // mCurrentText is the name sent to createGroup on a tap; setModel may overwrite it.
        mCurrentText = text;

        setBackgroundColor(0xffffff);

        mPadding = ViewUtils.dpToPx(16);
        mBtnWidth = ViewUtils.dpToPx(80);
        mBtnHeight = ViewUtils.dpToPx(28);

        mContentItem = new UserItemView(context, true);
        mContentItem.avatarView.setImageResource(R.drawable.wa_ic_group_default_avatar);
        TextView textView = mContentItem.nameView;
        // Long names are cut in the middle so that both ends stay visible.
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textView.setText(text);
        mContentItem.descView.setText("这个圈子还没有简介");
        addView(mContentItem);

        setOnClickListener(new ViewClickListener(true) {
            @Override
            public void onViewClick(View v) {
                if (UserManager.getInstance().ensureReady()) {
                    FansGroupManager.getInstance().createGroup(mCurrentText, new PairResultCallback<GroupInfoModel, Boolean>() {
                        @Override
                        public void onResult(GroupInfoModel model, Boolean isDismissed) {
                            // A null model means creation failed; only the warning is shown and no
                            // group is entered.
                            if (model == null) {
                                AppUiManager.getInstance().showWarningToast("网络错误，请稍后重试~");
                            } else {
                                // When the result is flagged as dismissed, the group id is
                                // recorded as dismissed before the group is entered.
                                if (isDismissed) {
                                    FansGroupManager.getInstance().addDismissed(model.groupId);
                                }
                                FansGroupManager.getInstance().enterGroupByKey(getContext(), model.groupId);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The content gets the row width minus 80dp of button room and 16dp of padding, for
        // example 360 - 80 - 16 = 264dp; the row then takes the content's measured height.
        ViewUtils.measureExactly(mContentItem, width - mBtnWidth - mPadding, 0);

        setMeasuredDimension(width, mContentItem.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(mContentItem, 0, 0);
    }

    /**
     * Left empty because the view is filled in the constructor and in setModel.
     */
    @Override
    protected void onModelChanged(GroupInfoModel model) {

    }

    @Override
    public void setModel(GroupInfoModel groupInfoModel) {
        super.setModel(groupInfoModel);

        // A name that ClickGuard considers empty leaves the earlier text in place for both display
        // and creation.
        if(!ClickGuard.isEmpty(groupInfoModel.name)){
            mCurrentText = groupInfoModel.name;
            mContentItem.nameView.setText(groupInfoModel.name);
        }
    }

}
