/*
 * Builds the head of an activity page in code as a vertical stack of cover image, title, date
 * range and participant count, and fills it from one WaActivityModel. setActivityModel stores the
 * model and bind copies its fields into the four views. refresh reads the same activity by id from
 * the server, turns the JSON into a fresh model through JsonReflector and hands it back to
 * setActivityModel through AppUiManager's task queue. The stored model is the only state these
 * paths share, and refresh does nothing until a model has been set.
 */
package cn.fenbedex.fensib.activity.detail;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.utils.TimeUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.activity.WaActivityModel;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

/**
 * The head of an activity's page: cover, title, time window and how many users took part.
 * refresh reads the activity again (/group/activity/get/by/id) and shows the new state.
 */
public class ActivityHeaderView extends LinearLayout {

    private final ImageView coverView;
    private final TextView titleView;
    private final TextView timeView;
    private final TextView countView;
    /**
     * The model last shown; null until setActivityModel is called, and refresh takes the id from
     * it.
     */
    private WaActivityModel activity;

    public ActivityHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        int padding = ViewUtils.dpToPx(16);
        // The container pads only its bottom; each text row pads its own sides with the same 16dp,
        // so the cover can run edge to edge.
        setPadding(0, 0, 0, padding);

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Full width and a fixed 180dp high; CENTER_CROP fills that box and cuts off what
        // overflows.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(180)));

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(0xff212121);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setPadding(padding, padding, padding, 0);
        addView(titleView);

        timeView = new TextView(context);
        timeView.setTextSize(13);
        timeView.setTextColor(0xff999999);
        timeView.setPadding(padding, ViewUtils.dpToPx(8), padding, 0);
        addView(timeView);

        countView = new TextView(context);
        countView.setTextSize(13);
        countView.setTextColor(0xff666666);
        countView.setPadding(padding, ViewUtils.dpToPx(4), padding, 0);
        addView(countView);
    }

    public void setActivityModel(WaActivityModel activity) {
        this.activity = activity;
        bind();
    }

    private void bind() {
        // setActivityModel(null) clears the field but leaves whatever the views last showed.
        if (activity == null) {
            return;
        }
        titleView.setText(activity.mContent);
        timeView.setText(TimeUtils.formatDate(activity.mStartTime) + " - " + TimeUtils.formatDate(activity.mEndTime));
        // A null user list counts as zero, so the invitation text is shown instead of "0位用户已参与".
        int count = activity.mUsers == null ? 0 : activity.mUsers.size();
        countView.setText(count == 0 ? "快来参加吧" : count + "位用户已参与");
        // A null or empty cover URL hides the image with GONE so the title moves up; the else
        // branch sets VISIBLE again for a later model that has a cover.
        if (TextUtils.isEmpty(activity.mCoverImg)) {
            coverView.setVisibility(GONE);
        } else {
            coverView.setVisibility(VISIBLE);
            ImageLoadUtil.loadImageDefault(coverView, activity.mCoverImg);
        }
    }

    /** Reads the activity again and shows it; a failed read keeps what is shown. */
    public void refresh() {
        if (activity == null) {
            return;
        }
        // The id comes from the model held at the moment refresh is called.
        HttpClient.get("https://backend.example/group/activity/get/by/id?id=" + activity.mId, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                JSONObject json = ClickGuard.parseJson(result);
                // A transport error or a body that does not parse ends the refresh quietly.
                if (e != null || json == null) {
                    return;
                }
                final WaActivityModel fresh = JsonReflector.fromJsonObject(WaActivityModel.class, json);
                if (fresh == null) {
                    return;
                }
                // The views change only inside a task posted through AppUiManager, the route the
                // post loader also uses to reach the main thread.
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void execute() {
                        setActivityModel(fresh);
                    }
                });
            }
        });
    }
}
