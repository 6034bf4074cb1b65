/*
 * Shows a titled page with a three-column grid of group apps for one chat room. The constructor
 * builds the title bar and grid, then calls loadApps, which asks FansGroupManager for the room's
 * expert group and, once it answers, fills the grid with three fixed entries whose targets embed
 * the room id and, for voting, the group id. onMeasure gives the title bar its own height and the
 * grid the rest; onLayout stacks them.
 */
package cn.fenbedex.fensib.universe.chat.room.group_function;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.universe.chat.room.group_function.app.WaGroupAppItemView;
import cn.fenbedex.fensib.universe.chat.room.group_function.app.GroupAppModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewUtils;
import unnamed.UiUtils;

import cn.fenbedex.fensib.widget.TitleBar;
public class GroupAppsView extends FrameLayout {

    private TitleBar titleBar;

    /**
     * Each cell is a WaGroupAppItemView bound to a GroupAppModel.
     */
    private WaRecycleView<GroupAppModel> appList;

    private String roomId;

    public GroupAppsView(@NonNull Context context, String roomId) {
        super(context);

        setBackgroundColor(UiUtils.getPageBackgroundColor());
        this.roomId = roomId;

        titleBar = new TitleBar(context);
        titleBar.setTitle("群应用");
        addView(titleBar);

        appList = new WaRecycleView<GroupAppModel>(context) {
            @Override
            protected WaBaseRecycleItem<GroupAppModel> getItemView(ViewGroup parent, int viewType) {
                return new WaGroupAppItemView(getContext());
            }
        };
        appList.setLayoutManager(new GridLayoutManager(getContext(), 3));

        addView(appList);

        // Runs once per view; a completed load appends to the adapter rather than replacing what
        // it holds.
        loadApps();


    }

    private void loadApps() {

        // 直接增加固定应用

        FansGroupManager.getInstance().loadRoomExpertGroup(roomId, new ResultCallback<GroupInfoModel>() {
            @Override
            public void onResult(Exception e, GroupInfoModel groupInfoModel) {
                // A null group leaves the grid empty; the exception argument is not inspected.
                if (groupInfoModel == null) {
                    return;
                }

                List<GroupAppModel> itemList = new ArrayList<>();

                // 投票应用
                GroupAppModel voteModel = new GroupAppModel();
                voteModel.text = "投票";
                voteModel.iconRes = R.drawable.ic_group_app_vote;
                // Only the voting entry needs the group id, so the entries are built inside this
                // callback instead of before the request.
                voteModel.target = "https://www.chatapp.example/page/vote/createvote.html?room=" + roomId + "&room_id=" + roomId + "&group=" + groupInfoModel.groupId;
                itemList.add(voteModel);

                GroupAppModel groupLink = new GroupAppModel();
                groupLink.text = "群链接";
                groupLink.iconRes = R.drawable.ic_group_app_link;
                groupLink.target = "https://www.chatapp.example/page/grouplink.html?room=" + roomId;
                itemList.add(groupLink);

                GroupAppModel groupFile = new GroupAppModel();
                groupFile.text = "群文件";
                // The file entry is the only one that also carries the room id on the model
                // itself.
                groupFile.roomId = roomId;
                groupFile.target = "https://www.chatapp.example/page/groupfile.html?room=" + roomId;
                groupFile.iconRes = R.drawable.ic_group_app_file;
                itemList.add(groupFile);

                // All three entries go in with one call, in the order vote, link, file, which
                // becomes the grid order.
                appList.getAdapter().addAll(itemList);
            }
        });


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is UNSPECIFIED with no size, so the title bar picks its own height.
        titleBar.measure(widthMeasureSpec, 0);

        // The grid takes the full width and whatever height the title bar leaves.
        ViewUtils.measureExactly(appList, width, height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // Placed at titleBar.getBottom(), so the title bar has to be laid out first or the grid
        // would use its old position.
        ViewUtils.layoutAt(appList, 0, titleBar.getBottom());
    }

}
