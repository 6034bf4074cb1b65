/*
 * Full-height sheet listing members, made of a title bar with a fixed title, a 30dp yellow divider
 * and a WaMemberGridView, stacked top to bottom. setMembers passes the list to the grid with the
 * flag set to true, where WaMemberPanelView passes false. onMeasure gives the title bar its
 * natural height and the divider a fixed size. It then hands the grid an exact size taken from the
 * rest of the height. onLayout places each child directly below the previous one.
 */
package cn.fenbedex.fensib.universe.chatroom_info.member;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;

import unnamed.ViewUtils;

public class WaMemberSheetView extends LinearLayout {

    private TitleBar mTitleBar;

    private WaMemberGridView mGridView;

    private View mDivider;

    private int mDividerHeight;

    public WaMemberSheetView(@NonNull Context context, WaTalkModel model) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);

        mDividerHeight = ViewUtils.dpToPx(30);

        mTitleBar = new TitleBar(getContext());
        mTitleBar.setTitle("聊天信息");
        addView(mTitleBar);

        mDivider = new View(context);
        mDivider.setBackgroundColor(Color.YELLOW);
        addView(mDivider);

        mGridView = new WaMemberGridView(context, model);
        addView(mGridView);
    }

    public void setMembers(ArrayList<WaUserInfoModel> members) {
        mGridView.initData(members, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        mTitleBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(mDivider, width, mDividerHeight);
        // Grid height is the sheet height minus the title bar height plus its shadow height minus
        // the divider height. For example, 1000 - 150 + 10 - 90 gives 770 pixels.
        ViewUtils.measureExactly(mGridView, width, height - mTitleBar.getTitleBarHeight()
                + mTitleBar.getShadowHeight() - mDivider.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mTitleBar, 0, 0);
        // The divider is placed at the title bar's measured height, and the grid starts at the
        // divider's bottom.
        ViewUtils.layoutAt(mDivider, 0, mTitleBar.getMeasuredHeight());
        ViewUtils.layoutAt(mGridView, 0, mDivider.getBottom());
    }

}
