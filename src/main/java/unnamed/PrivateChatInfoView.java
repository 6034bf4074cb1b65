/*
 * Private chat info page: a title bar, a 100dp member grid built from the chat model, and a
 * ChatSettingsView filling the remaining space, stacked top to bottom. The settings view is
 * exposed through getSettingView so a host can attach handlers to it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.universe.chatroom_info.member.WaMemberGridView;
import cn.fenbedex.fensib.widget.TitleBar;

/**
 * 聊天信息home页面
 */
public class PrivateChatInfoView extends FrameLayout {
    //成员header
    private WaMemberGridView memberGrid;
    //设置菜单
    private ChatSettingsView settingView;
    //titleBar
    private TitleBar titleBar;

    public PrivateChatInfoView(@NonNull Context context, final WaTalkModel talkModel) {
        super(context);
       setBackgroundColor(Color.WHITE);

        titleBar = new TitleBar(getContext());
        titleBar.setTitle("聊天信息");
        addView(titleBar);


        memberGrid = new WaMemberGridView(getContext(), talkModel);
        addView(memberGrid);

        settingView = new ChatSettingsView(getContext(), talkModel, false);
        addView(settingView);

        // Called after all children are added, so the grid fills in the friend's info from the
        // same model.
        memberGrid.initFriendInfo(talkModel);
    }

    public ChatSettingsView getSettingView() {
        return settingView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        titleBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(memberGrid,width,ViewUtils.dpToPx(100));
        // The title bar's shadow height is added back to the remaining space; for example, a
        // height of 640 with a 56 title bar, a 4 shadow and a 100 grid gives 488.
        int settingViewHeight = height - titleBar.getTitleBarHeight() + titleBar.getShadowHeight() - memberGrid.getMeasuredHeight();
        ViewUtils.measureExactly(settingView, width, settingViewHeight);
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(memberGrid,0, titleBar.getBottom());
        // Stacked directly under the grid, whose bottom already sits below the title bar.
        ViewUtils.layoutAt(settingView,0, memberGrid.getBottom());

    }


}
