/*
 * Screen for editing a fan group's topic tags. Typing in the tag input runs a server search, and
 * the results appear as chips pinned to the bottom. Tapping a chip attaches an existing topic, or
 * first creates one when the chip stands for the typed text; removing a tag from the input
 * detaches it. Each successful server change updates selectedTopics, rebuilds groupModel.rules
 * from it and refreshes the input, which keeps these three in step.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.topic.rank.RankTopic;
import cn.fenbedex.fensib.widget.TitleBar;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpClient;
import unnamed.ViewUtils;

public class TopicEditView extends FrameLayout {
    private TitleBar titleBar;
    private View divider;
    private TopicTagLayout inputView;
    private TopicChipList chipList;

    /**
     * Set to 22 dp; it sizes the divider and is the gap that pushes the input view to the right.
     */
    private int iconSize;
    private int margin = ViewUtils.getDefaultPadding();

    /**
     * This is the same list object the caller passed in, so adds and removes here also change the
     * caller's list.
     */
    private ArrayList<RankTopic> selectedTopics;
    private GroupInfoModel groupModel;

    public TopicEditView(@NonNull Context context, GroupInfoModel groupModel, ArrayList<RankTopic> definedTopics) {
        super(context);

        this.groupModel = groupModel;
        this.selectedTopics = definedTopics;
        iconSize = ViewUtils.dpToPx(22);
        titleBar = new TitleBar(context);
        titleBar.setTitle("添加标签");
        addView(titleBar);

        divider = new View(context);
        divider.setBackgroundResource(R.drawable.make_friend_divider);
        addView(divider);

        inputView = new TopicTagLayout(context, true);
        inputView.setOnInputTopicTextChangedListener(new TopicTagLayout.OnInputTextChangedListener() {
            @Override
            public void onInputTextChanged(String text) {
                if(!TextUtils.isEmpty(text)) {
                    searchTopics(text);
                }
                else {
                    // Clearing latestQuery makes any search still in flight drop its response,
                    // because q.equals(null) is false.
                    latestQuery = null;
                    // The input listener is registered before chipList is created further down, so
                    // a callback that early finds it null.
                    if(chipList != null) {
                        searchResults = new ArrayList<>();
                        chipList.setTopics(searchResults);
                    }
                }
            }
        });

        inputView.setOnRemoveTopicClickListener(new TopicChipView.OnTopicRemoveListener() {
            @Override
            public void onTopicRemove(RankTopic rankTopic) {
                detachTopic(rankTopic);
            }
        });
        // The input holds at most five tags.
        inputView.setMaxChildCount(5);
        inputView.updateTopics(definedTopics, true);
        addView(inputView);

        chipList = new TopicChipList(context);
        addView(chipList);

        setBackgroundColor(0xFFFFFFFF);
    }

    private void onTopicSelected(RankTopic topic) {
        // An id of -1 marks the typed-text suggestion that searchTopics adds when no result
        // matches the query exactly.
        if(topic.topicId == -1) {
            createTopic(topic);
        }
        else {
            attachTopic(topic);
        }
    }

    private ArrayList<RankTopic> searchResults;
    private String latestQuery;
    private void searchTopics(final String q) {
        // Recorded before the request so that each response can check whether it is still the
        // newest query.
        latestQuery = q;
        String url = "https://chatbot.api.service.example/topic/search?limit=10&version=003&text=" + URLEncoder.encode(q);
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String s) {
                // Typing "a" and then "ab" sends two requests; if the "a" response comes back
                // last, it is dropped because latestQuery is now "ab".
                if(!q.equals(latestQuery)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(s);
                    // Only err_no 0 replaces the chips. A missing field throws and is printed, and
                    // the previous chips stay.
                    if(json.getInt("err_no") == 0) {
                        JSONObject result = json.getJSONObject("result");
                        JSONArray topics = result.getJSONArray("topics");
                        searchResults = new ArrayList<>();
                        boolean exist = false;
                        for(int i = 0; i < topics.length(); i++) {
                            JSONObject item = topics.getJSONObject(i);
                            RankTopic topic = new RankTopic();
                            topic.topicId = item.getInt("id");
                            topic.text = item.getString("text");
                            topic.display = item.getString("display");
                            topic.size = item.getInt("size");
                            topic.subroot = item.getString("subroot");
                            topic.groups = new ArrayList<>();
                            searchResults.add(topic);

                            // An exact text match means the typed text already exists as a topic,
                            // so no create chip is offered.
                            if(!exist && q.equals(topic.text)) {
                                exist = true;
                            }
                        }
                        // Adds the typed text as a new topic with id -1. With 10 results it takes
                        // the 10th place, so it stays within the chip list's limit of 10.
                        if(!exist) {
                            RankTopic topic = new RankTopic();
                            topic.topicId = -1;
                            topic.text = q;
                            topic.display = q;
                            topic.subroot = "";
                            topic.groups = new ArrayList<>();
                            // With 3 results the new chip goes to index 3, at the end. With 10
                            // results it goes to index 9, which pushes the server's tenth result
                            // to eleventh place, outside the chips shown.
                            searchResults.add(Math.min(searchResults.size(), 9), topic);
                        }
                        chipList.setTopics(searchResults);
                    }
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    private void attachTopic(final RankTopic topic) {
        // The topic's single id is sent as a one-element array; the local state changes only after
        // the server answers with err_no 0.
        FansGroupManager.getInstance().addTopics(groupModel.groupId, new int[]{topic.topicId}, new ValueResultCallback<String>() {
            @Override
            public void onResult(String s) {
                // A null response is treated as failure and leaves the selection unchanged.
                if(s == null) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(s);
                    if(json.getInt("err_no") == 0) {
                        // Clearing the chips hides the search suggestions once a topic is
                        // attached.
                        chipList.removeAllViews();
                        if(selectedTopics == null) {
                            selectedTopics = new ArrayList<>();
                        }
                        selectedTopics.add(topic);

                        // The rules are rebuilt from the whole selection each time rather than
                        // patched.
                        groupModel.rules = FansGroupManager.serializeTopicRanks(selectedTopics);
                        inputView.updateTopics(selectedTopics, true);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void createTopic(final RankTopic topic) {
        // The response nests the outcome: result.error.err_code other than 0 shows the server's
        // message, and otherwise result.topic.id replaces the -1 on this same topic object before
        // the usual attach steps.
        FansGroupManager.getInstance().addPost(groupModel.groupId, topic.text, topic.display, new ValueResultCallback<String>() {
            @Override
            public void onResult(String s) {
                // A null or empty response is ignored.
                if(TextUtils.isEmpty(s)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(s);
                    if(json.getInt("err_no") == 0) {
                        JSONObject result = json.getJSONObject("result");
                        JSONObject error = result.getJSONObject("error");
                        if(error.optInt("err_code") != 0) {
                            String errMsg = error.optString("err_msg");
                            AppUiManager.getInstance().showWarningToast(errMsg);
                        }
                        else {
                            JSONObject resultTopic = result.getJSONObject("topic");
                            topic.topicId = resultTopic.optInt("id");
                            // attach
                            chipList.removeAllViews();
                            if(selectedTopics == null) {
                                selectedTopics = new ArrayList<>();
                            }
                            selectedTopics.add(topic);

                            groupModel.rules = FansGroupManager.serializeTopicRanks(selectedTopics);
                            inputView.updateTopics(selectedTopics, true);
                        }
                    }
                }
                catch (Exception e) {
                    // A parse failure here shows a failure toast, whereas attach and detach only
                    // print the stack trace.
                    AppUiManager.getInstance().showWarningToast("添加失败");
                    e.printStackTrace();
                }
            }
        });
    }

    private void detachTopic(final RankTopic topic) {
        FansGroupManager.getInstance().removeTopics(groupModel.groupId, new int[]{topic.topicId}, new ValueResultCallback<String>() {
            @Override
            public void onResult(String s) {
                if(s == null) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(s);
                    if(json.getInt("err_no") == 0) {
                        // The topic is dropped locally only after the server confirms with err_no
                        // 0, and the rules and input are then rebuilt from what remains.
                        selectedTopics.remove(topic);
                        groupModel.rules = FansGroupManager.serializeTopicRanks(selectedTopics);
                        inputView.updateTopics(selectedTopics, true);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantWidth = MeasureSpec.getSize(widthMeasureSpec);
        int wantHeight = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar, wantWidth, 0);
        ViewUtils.measureExactly(divider, iconSize, iconSize);
        // The input is as wide as the space between the icon and the right margin. With a width of
        // 1080, an icon of 66 and a margin of 48, it is 918 wide and spans 114 to 1032, which
        // matches its layout start of margin plus iconSize.
        ViewUtils.measureExactly(inputView, wantWidth - iconSize - margin * 2, 0);
        ViewUtils.measureExactly(chipList, wantWidth, 0);
        setMeasuredDimension(wantWidth, wantHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // The divider sits a margin below the title bar, plus half of 18 dp, plus the room that
        // centres a 22 dp icon in a 28 dp row, which is 3 dp.
        ViewUtils.layoutAt(divider, 0 + margin, titleBar.getMeasuredHeight() + margin + ViewUtils.dpToPx(18) / 2 + (ViewUtils.dpToPx(28) - iconSize) / 2);
        ViewUtils.layoutAt(inputView, 0 + margin + iconSize, titleBar.getMeasuredHeight() + margin);
        // The chip list is pinned to the bottom edge whatever the input's height.
        ViewUtils.layoutAt(chipList, 0, getMeasuredHeight() - chipList.getMeasuredHeight());
    }

    class TopicChipList extends FrameLayout {
        private ArrayList<RankTopic> topics;
        /**
         * Caps the chips shown; setTopics builds no more than this many, even when the list is
         * longer.
         */
        private int maxChips = 10;

        public TopicChipList(@NonNull Context context) {
            super(context);
        }

        public void setTopics(ArrayList<RankTopic> topics) {
            this.topics = topics;
            this.removeAllViews();
            for(int i = 0; i < Math.min(maxChips, topics.size()) ; i++) {
                // Each chip's click handler captures its own final topic, so a tap selects that
                // chip's entry.
                final RankTopic topic = this.topics.get(i);
                TopicChipView topicChipView = new TopicChipView(getContext(), topic, false);
                topicChipView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTopicSelected(topic);
                    }
                });
                addView(topicChipView);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int wantWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Follows the same wrapping as onLayout: the height reaches the bottom of the last
            // chip, less the top half margin, and one margin is added at the end.
            int x = margin;
            // Trace with width 1000, margin 40 and three chips of 400 by 60: the first sits at x
            // 40 and the second at 460, and the third would end at 1280, past 960, so it wraps to
            // y 100. The height is 100 + 60 - 20 + 40 = 180; with no chips it is just the margin.
            int y = margin / 2;
            int totalHeight = 0;
            for(int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // A spec of 0 is UNSPECIFIED, so each chip takes its natural size.
                child.measure(0, 0);
                if(x + child.getMeasuredWidth() > wantWidth - margin) {
                    x = margin;
                    y += child.getMeasuredHeight() + margin / 2;
                }
                x += child.getMeasuredWidth() + margin / 2;
                totalHeight = y + child.getMeasuredHeight() - margin / 2;
            }
            totalHeight += margin;
            setMeasuredDimension(wantWidth, totalHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = margin;
            int y = margin / 2;

            for(int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // This wrap test must match onMeasure's, or the chips would overflow the measured
                // height. A chip wider than the row still wraps and then sits alone at the margin.
                if(x + child.getMeasuredWidth() > getMeasuredWidth() - margin) {
                    x = margin;
                    y += child.getMeasuredHeight() + margin / 2;
                }
                ViewUtils.layoutAt(child, x, y);
                x += child.getMeasuredWidth() + margin / 2;
            }
        }
    }
}
