/*
 * Builds the chat-info page: a title bar sits above a scroll view, and the scroll view's vertical
 * column holds the member panel and then the group settings panel, both bound to the same talk
 * model. Construction ends by starting two chained HTTP requests. The first refreshes the talk
 * model from the room details. Only after it succeeds does the second fetch the member list, which
 * is then pushed to both panels. onMeasure and onLayout place the title bar at the top and the
 * scroll view directly below it.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.ChatRoomManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chatroom_info.member.WaMemberPanelView;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatInfoView extends FrameLayout {

    private final TitleBar titleBar;

    private final ScrollView scrollView;

    private final LinearLayout contentLayout;

    private final WaMemberPanelView memberView;

    /**
     * Built with the group flag set, so it shows the group rows; getSettingView exposes it so
     * callers can attach a model listener.
     */
    private final ChatSettingsView settingView;

    /**
     * Shared with both panels and filled in place by ChatRoomManager.parseRoom once the room
     * details arrive.
     */
    private WaTalkModel talkModel;

    public ChatSettingsView getSettingView() {
        return settingView;
    }

    public ChatInfoView(@NonNull Context context, WaTalkModel talkModel) {
        super(context);
        this.talkModel = talkModel;
        setBackgroundColor(UiUtils.getPageBackgroundColor());

        titleBar = new TitleBar(getContext());
        titleBar.setTitle("聊天信息");
        addView(titleBar);

        scrollView = new ScrollView(context);
        addView(scrollView);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout);

        // Both panels go into contentLayout in this order, so the members appear above the
        // settings inside the scroll view.
        memberView = new WaMemberPanelView(getContext(), talkModel);
        contentLayout.addView(memberView);


        settingView = new ChatSettingsView(getContext(), talkModel, true);
        contentLayout.addView(settingView);

        // Runs last so that memberView and settingView exist before any response tries to update
        // them.
        loadRoomMembers();
    }

    private void loadRoomMembers() {
        // The room-details request carries the current user's uid and the room id. An exception, a
        // null body, a non-zero err_no or a missing result object ends the chain silently without
        // touching the views.
        HttpClient.get("https://api.chatroom.example/arena/room/expert/get?uid=" + AppConfig.getUid() + "&room=" + talkModel.mRoomId, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String content) {
                if(e != null || content == null) return;
                try {
                    JSONObject json = new JSONObject(content);
                    if(json.optInt("err_no") != 0) return;
                    JSONObject resultJson = json.optJSONObject("result");
                    if(resultJson == null) return;
                    // Copies the room fields into talkModel before the member request starts, so
                    // settingView.setTalkModel later sees the refreshed name and description.
                    ChatRoomManager.parseRoom(resultJson, talkModel);
                    // Nested inside the first callback, so the member list is requested only after
                    // the room details parsed; this request is keyed by the room id alone.
                    HttpClient.get("https://api.chatroom.example/arena/room/expert/members/list?room=" + talkModel.mRoomId, new HttpClient.HttpCallback() {
                        @Override
                        public void done(Exception e, String content) {
                            if(e != null || content == null) return;
                            try {
                                JSONObject json = new JSONObject(content);
                                if(json.optInt("err_no") != 0) return;
                                JSONObject resultJson = json.optJSONObject("result");
                                if(resultJson == null) return;
                                JSONArray array = resultJson.optJSONArray("members");
                                ArrayList<WaUserInfoModel> models = new ArrayList<>();
                                // The host goes first, then the members in array order; with two
                                // members the list is host, member 0, member 1.
                                WaUserInfoModel host = JsonReflector.fromJsonObject(WaUserInfoModel.class, resultJson.optJSONObject("host"));
                                models.add(host);
                                for(int i = 0; i < array.length(); i++) {
                                    WaUserInfoModel userModel = JsonReflector.fromJsonObject(WaUserInfoModel.class, array.optJSONObject(i));
                                    models.add(userModel);
                                }

                                // Refreshes the name and announcement rows and notifies the
                                // settings listener before the member panel receives its list.
                                settingView.setTalkModel(talkModel);
                                memberView.setMembers(models);

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A spec of 0 means UNSPECIFIED mode with size 0, which lets the title bar choose its own
        // height.
        titleBar.measure(widthMeasureSpec, 0);
        // The scroll view gets the full width and the height left under the title bar plus the
        // shadow height: a 1000 px page with a 120 px title bar and an 8 px shadow gives 1000 -
        // 120 + 8 = 888 px.
        ViewUtils.measureExactly(scrollView, width, height - titleBar.getTitleBarHeight() + titleBar.getShadowHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // Both children sit at x = 0, with the scroll view starting at the title bar's bottom
        // edge.
        ViewUtils.layoutAt(scrollView, 0, titleBar.getBottom());
    }
}
