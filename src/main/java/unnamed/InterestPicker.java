/*
 * Full-screen page laid out by hand, with a title bar on top, the topic list filling the middle
 * and a 48dp 完成 button at the bottom. The constructor builds the three views and starts
 * loadTopics, whose asynchronous result fills the list. The button passes selectView's selection
 * to the callback and then goes back.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.search.TopicSearchApi;
import cn.fenbedex.fensib.chat.list.WaTagListModel;

/**
 * Picks the topics the user is interested in, from the topics they talked about lately; the ones
 * they already have start selected. 完成 hands the selection to the callback and closes the page.
 * from says who opened it: "setting" edits the interests from the settings page.
 */
public class InterestPicker extends FrameLayout {

    private static final int CANDIDATE_COUNT = 30;

    private final TitleBarView titleBar;
    private final TopicSelectView selectView;
    private final TextView doneButton;

    public InterestPicker(Context context, String from, final ValueResultCallback<ArrayList> callback) {
        super(context);
        setBackgroundColor(Color.WHITE);
        // Clickable so that touches on the page are consumed rather than reaching views beneath
        // it.
        setClickable(true);

        titleBar = new TitleBarView(context);
        titleBar.setTitle("setting".equals(from) ? "修改兴趣" : "选择你的兴趣");
        addView(titleBar);

        selectView = new TopicSelectView(context);
        addView(selectView);

        doneButton = new TextView(context);
        doneButton.setText("完成");
        doneButton.setTextSize(16);
        doneButton.setTextColor(Color.WHITE);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setBackgroundColor(0xff4a90e2);
        doneButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    // The callback runs before handleBack, so it gets the selection while the page
                    // is still open.
                    callback.onResult(selectView.getSelect());
                }
                AppUiManager.getInstance().handleBack();
            }
        });
        addView(doneButton);

        loadTopics();
    }

    private void loadTopics() {
        // The profile's tags are read when loading starts and seed the list once the history
        // arrives.
        final List<TopicItem> current = UserManager.getInstance().getProfile().getTags();
        TopicSearchApi.fetchHistory(CANDIDATE_COUNT, new ValueResultCallback<ArrayList<WaTagListModel>>() {
            @Override
            public void onResult(ArrayList<WaTagListModel> result) {
                final ArrayList<TopicItem> items = new ArrayList<>();
                if (current != null) {
                    for (TopicItem item : current) {
                        // Marks the profile's own TopicItem objects as selected; they are added
                        // first, so they lead the list.
                        item.selected = true;
                        items.add(item);
                    }
                }
                if (result != null) {
                    for (WaTagListModel tag : result) {
                        TopicItem item = new TopicItem();
                        item.id = tag.getId();
                        item.name = tag.getText();
                        // History tags with no name, or equal by TopicItem.equals to one already
                        // listed, are dropped.
                        if (item.name != null && !items.contains(item)) {
                            items.add(item);
                        }
                    }
                }
                // setModel is posted to the view's message queue, so the list is changed on the UI
                // thread whatever thread the callback came on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        selectView.setModel(items);
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        titleBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int buttonHeight = ViewUtils.dpToPx(48);
        ViewUtils.measureExactly(doneButton, width, buttonHeight);
        // The list gets the height the title and button leave, never below zero: a height of 1000
        // with a 120px title and a 144px button gives it 736.
        ViewUtils.measureExactly(selectView, width, Math.max(0, height - titleBar.getMeasuredHeight() - buttonHeight));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(selectView, 0, titleBar.getMeasuredHeight());
        // The button is pinned to the bottom edge rather than placed after the list.
        ViewUtils.layoutAt(doneButton, 0, getMeasuredHeight() - doneButton.getMeasuredHeight());
    }
}
