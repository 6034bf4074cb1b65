/*
 * Fetches a room's group over HTTP when attached to a window and shows it as a FansGroupPageView,
 * joining it quietly. Until that succeeds it shows a TitleBar above a StateLayout, laid out by
 * hand, whose retry reruns the request. Once the group view is added, groupShown switches
 * measuring and layout back to plain FrameLayout behaviour.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupState;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupPageView;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.widget.TitleBar;
public class RoomGroupView extends FrameLayout {

    /**
     * Set only after the loading views are removed; before that the custom measure and layout
     * below assume both loading views are children.
     */
    private boolean groupShown;
    private WaTalkModel talkModel;
    private TitleBar loadingView;
    private StateLayout retryView;

    public RoomGroupView(@NonNull Context context, WaTalkModel talkModel) {
        super(context);
        setBackgroundColor(UiUtils.getPageBackgroundColor());

        this.talkModel = talkModel;

        loadingView = new TitleBar(context);
        addView(loadingView);

        retryView = new StateLayout(context);
        retryView.setOnRetryListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Retries reuse the same room id from the talk model, with no change to the
                // request.
                loadGroup(talkModel.mRoomId);
            }
        });
        addView(retryView);
    }

    private void loadGroup(String roomId) {
        String url = "https://chatbot.api.backend.example/arena/room/expert/group/get?uid=" + AppConfig.getUid()
                + "&room=" + roomId;

        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception err, String retString) {
                JSONObject ret = ClickGuard.parseJson(retString);
                String error = ClickGuard.getErrorMessage(ret);
                // A non-null message from ClickGuard.getErrorMessage ends the attempt with a toast
                // and the error state; the exception argument of done is not read here.
                if (error != null) {
                    AppUiManager.getInstance().showWarningToast(error);
                    retryView.showError();
                    return;
                }

                try {
                    // A body without a "group" object throws, and the error state is shown while
                    // the loading and retry views remain.
                    JSONObject gp = ret.getJSONObject("group");
                    GroupInfoModel groupModel = FansGroupManager.parseGroup(gp);
                    // The current user counts as expert when the group lists their uid as an
                    // auditor, and the page view receives that flag.
                    boolean isExpert = groupModel.containsAuditor(AppConfig.getUid());
                    FansGroupPageView groupView3 = new FansGroupPageView(getContext(), groupModel, isExpert);

                    FansGroupState config = new FansGroupState();
                    config.enabled = true;
                    config.talkModel = talkModel;
                    groupView3.setConfig(config);

                    // Children are cleared before groupShown is set and the page added, so the
                    // loading views are gone when measuring switches to the FrameLayout default.
                    removeAllViews();
                    groupShown = true;
                    addView(groupView3);
                    groupView3.joinGroupQuietly();
                }
                catch (JSONException e) {
                    retryView.showError();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so detaching and reattaching issues a fresh request.
        loadGroup(talkModel.mRoomId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (groupShown) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is MeasureSpec.UNSPECIFIED with size 0, letting the title bar choose
        // its own height.
        loadingView.measure(widthMeasureSpec, 0);
        // The retry view takes the rest: a 1000-pixel-tall page with a 120-pixel title bar leaves
        // 880 for it.
        ViewUtils.measureExactly(retryView, width, height - loadingView.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (groupShown) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        ViewUtils.layoutAt(loadingView, 0, 0);
        ViewUtils.layoutAt(retryView, 0, loadingView.getBottom());
    }
}
