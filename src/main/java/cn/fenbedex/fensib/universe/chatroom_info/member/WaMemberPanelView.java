/*
 * White panel showing a chat room's member grid, with a view-all button below it once the list is
 * large enough. setMembers fills the grid with the flag set to false and, for 18 or more members,
 * adds the button. Tapping the button opens a WaMemberSheetView holding the same list. The
 * WaTalkModel given at construction goes to this grid and to any sheet opened from it. onMeasure
 * adds up the grid and button heights, and onLayout places the button at the grid's bottom edge.
 */
package cn.fenbedex.fensib.universe.chatroom_info.member;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.ViewAllMembersView;
import unnamed.ViewUtils;

public class WaMemberPanelView extends FrameLayout {

    private WaMemberGridView mGridView;

    private ViewAllMembersView mMoreButton;

    /**
     * Set only when the button is attached; measure and layout ignore the button while this is
     * false.
     */
    private boolean mShowMore = false;

    private WaTalkModel mTalkModel;

    public WaMemberPanelView(@NonNull Context context, WaTalkModel model) {
        super(context);
        mTalkModel = model;
        setBackgroundColor(Color.WHITE);
        mGridView = new WaMemberGridView(context, model);
        addView(mGridView);
        mMoreButton = new ViewAllMembersView(context);
    }

    public void setMembers(final ArrayList<WaUserInfoModel> members) {
        mGridView.initData(members, false);
        // For example, 17 members show only the grid, while 18 also add the button.
        if (members.size() >= 18) {
            mShowMore = true;
            addView(mMoreButton);
            mMoreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    WaMemberSheetView sheetView = new WaMemberSheetView(getContext(), mTalkModel);
                    // The sheet receives the same list object this listener captured in
                    // setMembers.
                    sheetView.setMembers(members);
                    AppUiManager.getInstance().showView(sheetView);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A height spec of 0 is UNSPECIFIED, so the grid reports its own height, and the panel's
        // height is built from it.
        mGridView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
        int height = 0;
        height += mGridView.getMeasuredHeight();
        if (mShowMore) {
            mMoreButton.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
            height += mMoreButton.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mGridView, 0, 0);
        if (mShowMore) {
            ViewUtils.layoutAt(mMoreButton, 0, mGridView.getBottom());
        }
    }
}
