/*
 * Shows the interaction record between the current user and one other user. Construction shows a
 * grey placeholder text and fetches six kinds of sessions: posts each side passed, liked or
 * commented on. The callback fills the six outer lists through parseSessions, then posts the
 * creation of TalkHeaderView. The nested views read those lists in their constructors, so they are
 * built only once the lists hold data. TalkHeaderView holds a tappable count title, a
 * friend-status line and a scrolling SessionsContentView of one section per non-empty list. Each
 * nested FrameLayout measures and places its children by hand through ViewUtils, and tapping an
 * item opens a notification view for that session.
 */
package cn.fenbedex.fensib.card_feature.talk.private_talk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.recommend.RecommendStreamHelper;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChatItem;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.ImageLoadUtil;
import unnamed.ThemeParser;
import unnamed.ViewUtils;

public class InteractionRecordView extends FrameLayout {

    /**
     * The other user's id; it goes into both the session request and the friend-status request.
     */
    private int otherUid;
    private String otherName;
    /**
     * The ChatItem parsed last by parseSessions. It is overwritten for each array entry, and
     * inside that loop it is reached as this.talkSession because a local TalkSession shadows it.
     */
    private ChatItem talkSession;
    private WaTalkModel talkModel;
    private TextView titleView;
    /**
     * Shown as the header title; TalkHeaderView calls equals on it, so it must not be null, and
     * "0" gives an empty title.
     */
    private String count;
    private TalkHeaderView header;
    private String baseUrl = "";
    /**
     * Optional; a session item tap runs it right after scheduling the delayed open.
     */
    public ActionCallback clickCallback;
    /**
     * Six lists, one per relation, filled by parseSessions and read by SessionsContentView.
     * Nothing in this class clears them, so each fetch appends to what is there.
     */
    private List<TalkSession> pickerSessions = new ArrayList<>();
    private List<TalkSession> pickeeSessions = new ArrayList<>();
    private List<TalkSession> likerSessions = new ArrayList<>();
    private List<TalkSession> likeeSessions = new ArrayList<>();
    private List<TalkSession> commenterSessions = new ArrayList<>();
    private List<TalkSession> commenteeSessions = new ArrayList<>();

    /**
     * talkModel must be non-null because its name is read here. The fetch starts at once, so the
     * placeholder is the only child until the response arrives.
     */
    public InteractionRecordView(@NonNull Context context, int otherUid, WaTalkModel talkModel, String count) {
        super(context);
        this.otherUid = otherUid;
        this.otherName = talkModel.mName;
        this.talkModel = talkModel;
        this.count = count;
        titleView = new TextView(getContext());
        titleView.setTextSize(14);
        titleView.setTextColor(0xffa6a6a6);
        titleView.setText("");
        titleView.setGravity(Gravity.CENTER);
        // -1 is MATCH_PARENT, so the placeholder fills the view and its centered gravity puts the
        // text in the middle.
        addView(titleView, new LayoutParams(-1, -1));
        getTacitMessage();
    }

    /**
     * Sends a GET built from the base URL with the user's uid and token, the other uid and a limit
     * of 10. The callback ignores the exception argument and goes only by what the result string
     * parses to.
     */
    public void getTacitMessage() {
        String url = baseUrl
                + "?uid=" + AppConfig.getUid()
                + "&other_uid=" + otherUid
                + "&token=" + AppConfig.getUserToken()
                + "&limit=" + "10";
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                JSONObject resultInfo = ClickGuard.parseJson(result);
                // An unparseable response ends here and leaves the placeholder as it was.
                if (resultInfo == null) {
                    return;
                }
                String message = ClickGuard.extractMessage(resultInfo);
                // A server message replaces the placeholder text and is also toasted; no sessions
                // are parsed in that case.
                if (message != null) {
                    titleView.setText(message);
                    AppUiManager.getInstance().showWarningToast(message);
                } else {
                    // When the raw response has no sessions, the placeholder stays visible with
                    // empty text, and no header is added.
                    if (!ClickGuard.hasSessions(result)) {
                        titleView.setText("");
                        AppUiManager.getInstance().showWarningToast("");
                        return;
                    }
                    // The placeholder is hidden before the header is queued, so the two never show
                    // together.
                    ViewUtils.hide(titleView);

                    JSONArray pickerSessionsJS = resultInfo.optJSONArray("picker_sessions");
                    parseSessions(pickerSessionsJS, pickerSessions);

                    JSONArray pickeeSessionsJS = resultInfo.optJSONArray("pickee_sessions");
                    parseSessions(pickeeSessionsJS, pickeeSessions);

                    JSONArray likerSessionsJS = resultInfo.optJSONArray("liker_sessions");
                    parseSessions(likerSessionsJS, likerSessions);

                    JSONArray likeeSessionsJS = resultInfo.optJSONArray("likee_sessions");
                    parseSessions(likeeSessionsJS, likeeSessions);

                    JSONArray commenterSessionsJS = resultInfo.optJSONArray("commenter_sessions");
                    parseSessions(commenterSessionsJS, commenterSessions);

                    JSONArray commenteeSessionsJS = resultInfo.optJSONArray("commentee_sessions");
                    parseSessions(commenteeSessionsJS, commenteeSessions);
                    // post queues the header creation on the view's message queue. It runs after
                    // all six parseSessions calls above, which SessionsContentView needs because
                    // it binds the lists when it is constructed.
                    InteractionRecordView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            header = new TalkHeaderView(getContext());
                            // Fills the view, with bottom gravity, on top of the hidden
                            // placeholder.
                            addView(header, new LayoutParams(-1, -1, Gravity.BOTTOM));
                        }
                    });

                }
            }
        });
    }

    /**
     * Appends one TalkSession to the given list for each entry in the array. A null or empty array
     * adds nothing. A null summary stops the loop, so entries after it are not read, while the
     * ones already added stay.
     */
    public void parseSessions(JSONArray sessionsJS, List<TalkSession> sessions) {
        if (sessionsJS == null) {
            return;
        }
        if (sessionsJS.length() == 0) {
            return;
        } else {
            for (int i = 0; i < sessionsJS.length(); i++) {
                JSONObject item = sessionsJS.optJSONObject(i);
                talkSession = ThemeParser.parseTheme(item);
                // The summary list must have at least two elements, since element 1 becomes the
                // detail; a shorter list makes get(1) throw.
                ArrayList<String> dataList = RecommendStreamHelper.getInstance().buildSummary(talkSession);
                if (dataList == null) {
                    return;
                }
                String title = MessageParser.toPlainText(talkSession.content.content);
                String detail = dataList.get(1);
                TalkSession talkSession = new TalkSession();
                if (ClickGuard.isBlank(title)) {
                    // 标题为空 直接留空即可
                    talkSession.remark = "";
                } else {
                    talkSession.remark = title;
                }
                // this.talkSession is the ChatItem field, not the local TalkSession declared
                // above.
                talkSession.info = this.talkSession.user.name;
                // name holds the image that SessionItemView.bind loads into the avatar. It is the
                // summary detail when that is not blank, and otherwise the post author's avatar.
                if (ClickGuard.isBlank(detail)) {
                    talkSession.name = this.talkSession.user.avatar;
                } else {
                    talkSession.name = detail;
                }
                // The ChatItem id is what a tap on this item passes on to
                // showGroupNotificationWithModel.
                talkSession.userId = this.talkSession.id;
                sessions.add(talkSession);
            }
        }
    }

    
    /**
     * Header panel that reads count and otherUid from the outer view. Its constructor creates
     * every child and starts the friend-status request.
     */
    public class TalkHeaderView extends FrameLayout {

        /**
         * Used both as the close icon's size and as the width subtracted when centering the title.
         */
        private int padding = ViewUtils.dpToPxRounded(18);
        private int gap = ViewUtils.dpToPxRounded(16);
        private ScrollView scrollView;
        private TextView statusText;
        private SessionsContentView contentView;
        private TextView titleText = new TextView(getContext());
        private ImageView closeIcon;
        private ImageView moreIcon;

        private View leftLine;
        private View rightLine;

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Both sizes are taken from the specs as given, so the header always fills what its
            // parent offers.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            titleText.measure(0,0);
            ViewUtils.measureExactly(closeIcon, padding, padding);
            statusText.measure(0, 0);
            ViewUtils.measureExactly(leftLine, ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(1));
            ViewUtils.measureExactly(rightLine, ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(1));
            // The scroll view gets the height left below the title and status texts and the two
            // 16dp gaps used in onLayout. Example: h 1000px, title 50px, status 40px, 32dp = 64px
            // at density 2, so the scroll view is 846px.
            ViewUtils.measureExactly(scrollView, w, h - titleText.getMeasuredHeight() - statusText.getMeasuredHeight() - ViewUtils.dpToPxRounded(32));
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Centers the title, the 2dp gap and the close icon as one group. Example: width 720,
            // title 200, gap 4, icon 36 gives (720-4-200-36)/2 = 240, so the icon ends at 480 and
            // leaves 240 on each side.
            ViewUtils.layoutAt(titleText, (getMeasuredWidth() - ViewUtils.dpToPxRounded(2) - titleText.getMeasuredWidth() - padding) / 2, 0);
            ViewUtils.alignHorizontally(statusText, this, titleText.getBottom() + ViewUtils.dpToPxRounded(16));
            // The two 16dp lines sit 8dp outside each side of the status text, vertically centered
            // on it.
            ViewUtils.alignVertically(leftLine, statusText, statusText.getLeft() - leftLine.getMeasuredWidth() - ViewUtils.dpToPxRounded(8));
            ViewUtils.alignVertically(rightLine, statusText, statusText.getRight() + ViewUtils.dpToPxRounded(8));
            ViewUtils.alignVertically(closeIcon, titleText, titleText.getRight() + ViewUtils.dpToPxRounded(2));
            // The scroll view starts 16dp below the status text, matching the 32dp taken off its
            // height in onMeasure.
            ViewUtils.layoutAt(scrollView, 0, statusText.getBottom() + ViewUtils.dpToPxRounded(16));
        }

        private void openChat() {
            // The top view is popped before the guards, so the popup closes even when a fast click
            // or a login block stops the open.
            AppUiManager.getInstance().popTop();
            if (ClickGuard.isFastClick()) {
                return;
            }
            if (ClickGuard.isLoginBlocked(getContext())) {
                return;
            }
            AppUiManager.getInstance().showGroupNotification(82969985L);
        }
        
        public TalkHeaderView (@NonNull Context context) {
            super(context);
            // Throws if count is null, because count is read before any check.
            if (count.equals("0")) {
                titleText.setText("");
            } else {
                titleText.setText("" + count);
            }
            // Tapping the title and tapping the close icon do the same thing: hasPopup, then
            // openChat.
            titleText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUiManager.getInstance().hasPopup();
                    openChat();
                }
            });
            titleText.setTextColor(0xff424242);
            titleText.setTextSize(16);
            addView(titleText);
            closeIcon = new ImageView(getContext());
            closeIcon.setImageResource(R.drawable.hedgehog_close);
            closeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUiManager.getInstance().hasPopup();
                    openChat();
                }
            });
            addView(closeIcon);
            // 好友状态
            statusText = new TextView(getContext());
            statusText.setTextColor(0xffa6a6a6);
            statusText.setTextSize(14);
            addView(statusText);
            // The request is asynchronous, so statusText stays empty until the response sets it.
            loadFriendStatus();
            leftLine = new View(getContext());
            leftLine.setBackgroundColor(0xffcccccc);
            addView(leftLine);
            rightLine = new View(getContext());
            rightLine.setBackgroundColor(0xffcccccc);
            addView(rightLine);
            moreIcon = new ImageView(getContext());
            moreIcon.setImageResource(R.drawable.hedgehog_more);
            moreIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUiManager.getInstance().hasPopup();
                }
            });
            addView(moreIcon);
            // ScrollView 容器
            scrollView = new ScrollView(getContext());
            // The scroll view's size is fixed by onMeasure; the content view inside it can be
            // taller and scroll.
            addView(scrollView);
            // 内容容器
            contentView = new SessionsContentView(getContext());
            scrollView.addView(contentView);
        }

        /**
         * A result status of 1 shows the friends text, and any other value shows the not-friends
         * text. A parse error, or a missing result object, throws inside the try and leaves the
         * text empty.
         */
        private void loadFriendStatus() {
            String url = "https://chatbot.api.service.example/arena/user/friend/status?uid=" + AppConfig.getUid() + "&other_uid=" + otherUid;
            HttpClient.get(url, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    Logger.debug("" + result);
                    try {
                        JSONObject obj = new JSONObject(result);
                        JSONObject resultObj = obj.optJSONObject("result");
                        if (resultObj.optInt("status") == 1) {
                            statusText.setText("你们已互为好友");
                        } else {
                            statusText.setText("你们还不是好友");
                        }
                    } catch (Exception e1) {

                    }
                }
            });
        }

    }
    /**
     * Builds one section per list in its constructor, plus an empty-state image and text that show
     * only when all six lists are empty.
     */
    class SessionsContentView extends FrameLayout{
        private SessionSectionView pickerSection;
        private SessionSectionView pickeeSection;
        private SessionSectionView likerSection;
        private SessionSectionView likeeSection;
        private SessionSectionView commenterSection;
        private SessionSectionView commenteeSection;
        private TextView emptyText;
        private ImageView emptyImage;



        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is the sum of the visible sections, plus a fixed 350dp when the empty
            // image is shown.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int p = measureSection(pickerSessions, pickerSection, w);
            int p1 = p + measureSection(pickeeSessions, pickeeSection, w);
            int p2 = p1 + measureSection(likerSessions, likerSection, w);
            int p3 = p2 + measureSection(likeeSessions, likeeSection, w);
            int p4 = p3 + measureSection(commenterSessions, commenterSection, w);
            int p5 = p4 + measureSection(commenteeSessions, commenteeSection, w);
            if (emptyImage.getVisibility() == View.VISIBLE) {
                ViewUtils.measureExactly(emptyImage, ViewUtils.dpToPx(120), ViewUtils.dpToPx(120));
                p5 += ViewUtils.dpToPx(350);
            }
            setMeasuredDimension(w, p5);
        }

        /**
         * Sets the section's visibility as a side effect, and layoutSection relies on it. The raw
         * width is passed as the spec, which has unspecified mode and size w, and
         * SessionSectionView reads only the size.
         */
        public int measureSection(List<TalkSession> datas, SessionSectionView section, int w) {
            if (datas.size() != 0) {
                section.setVisibility(VISIBLE);
                section.measure(w, 0);
                return section.getMeasuredHeight();
            } else {
                section.setVisibility(GONE);
                return 0;
            }
        }

        public SessionsContentView (@NonNull Context context) {
            super(context);
            pickerSection = new SessionSectionView(context, "你通过TA的帖子");
            pickerSection.bindItems(pickerSessions);
            addView(pickerSection);
            pickeeSection = new SessionSectionView(context, "TA通过你的帖子");
            pickeeSection.bindItems(pickeeSessions);
            addView(pickeeSection);
            likerSection = new SessionSectionView(context, "你点赞过TA的帖子");
            likerSection.bindItems(likerSessions);
            addView(likerSection);
            likeeSection = new SessionSectionView(context, "TA点赞过你的帖子");
            likeeSection.bindItems(likeeSessions);
            addView(likeeSection);
            commenterSection = new SessionSectionView(context, "你评论过TA的帖子");
            commenterSection.bindItems(commenterSessions);
            addView(commenterSection);
            commenteeSection = new SessionSectionView(context, "TA评论过你的帖子");
            commenteeSection.bindItems(commenteeSessions);
            addView(commenteeSection);
            emptyText = new TextView(getContext());
            emptyText.setTextColor(0xff808080);
            emptyText.setTextSize(15);
            emptyText.setText("你们没有互动记录，努力增加默契度吧");
            addView(emptyText);
            emptyImage = new ImageView(getContext());
            emptyImage.setImageResource(R.drawable.hedgehog_empty);
            if (pickerSessions.size() + pickeeSessions.size() + likerSessions.size() + likeeSessions.size() + commenterSessions.size() + commenteeSessions.size() == 0) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
            addView(emptyImage);
        }
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Stacks the visible sections from the top in a fixed order. The total height is the
            // sum measured in onMeasure, whatever the order.
            int p = 0;
            p = layoutSection(pickeeSection, pickeeSessions, p);
            p = layoutSection(pickerSection, pickerSessions, p);
            p = layoutSection(commenteeSection, commenteeSessions, p);
            p = layoutSection(commenterSection, commenterSessions, p);
            p = layoutSection(likeeSection, likeeSessions, p);
            p = layoutSection(likerSection, likerSessions, p);
            // The image is centered in this view, and the text is centered horizontally just below
            // it.
            if (emptyImage.getVisibility() == View.VISIBLE) {
                ViewUtils.centerOn(emptyImage, this);
                ViewUtils.alignHorizontally(emptyText, this, emptyImage.getBottom());
            }
        }

        /**
         * Places a visible section at p and returns the top for the next one; a gone section keeps
         * p unchanged.
         */
        public int layoutSection(SessionSectionView section, List<TalkSession> datas, int p) {
            if (section.getVisibility() == View.VISIBLE) {
                ViewUtils.layoutAt(section, 0, p);
                return p + section.getMeasuredHeight();
            } else {
                return p;
            }
        }
    }
    /**
     * One titled group: a 2dp blue bar, a title and a SessionListView below, indented by the
     * default padding.
     */
    class SessionSectionView extends FrameLayout {

        private View divider = new View(getContext());
        private TextView titleView;
        private SessionListView listView;

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // The height is 20dp of spacing, plus the 18dp bar, plus the list height. Example: a
            // list of two items of 98dp each gives 20 + 18 + 196 = 234dp.
            int h = ViewUtils.dpToPxRounded(16 + 4);
            ViewUtils.measureExactly(divider, ViewUtils.dpToPxRounded(2), ViewUtils.dpToPxRounded(18));
            h += divider.getMeasuredHeight();
            titleView.measure(0, 0);
            // The list is narrower than the section by the default padding on each side.
            ViewUtils.measureExactly(listView, w - ViewUtils.getDefaultPadding() * 2, listView.getMeasuredHeight());
            h += listView.getMeasuredHeight();
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The title starts 7dp past the default padding, and the 2dp bar sits at the padding,
            // leaving a 5dp gap between the bar and the title.
            ViewUtils.layoutAt(titleView, ViewUtils.getDefaultPadding() + ViewUtils.dpToPxRounded(7), ViewUtils.dpToPxRounded(4));
            ViewUtils.alignVertically(divider, titleView, ViewUtils.getDefaultPadding());
            // The list starts 8dp below the title, at the same left inset as the bar.
            ViewUtils.layoutAt(listView, ViewUtils.getDefaultPadding(), titleView.getBottom() + ViewUtils.dpToPxRounded(8));
        }

        public SessionSectionView(@NonNull Context context, String title) {
            super(context);
            divider.setBackgroundColor(0xff117bfd);
            addView(divider);
            titleView = new TextView(getContext());
            titleView.setTextSize(16);
            titleView.setTextColor(0xff424242);
            titleView.setText(title);
            addView(titleView);
            listView = new SessionListView(getContext());
            addView(listView);
        }
        /**
         * Creates the item views once from the list as it is now; later changes to the list do not
         * reach these views.
         */
        public void bindItems(List<TalkSession> sessions) {
            listView.addItems(sessions);
            titleView.setText(titleView.getText());
            titleView.requestLayout();
        }
    }
    /**
     * Plain vertical stack of SessionItemView children with 8dp after each one, including the
     * last.
     */
    class SessionListView extends FrameLayout {

        public SessionListView(@NonNull Context context) {
            super(context);
        }

        public void addItems(List<TalkSession> sessions) {
            for (int i = 0; i < sessions.size(); i++) {
                SessionItemView itemView = new SessionItemView((getContext()));
                itemView.bind(sessions.get(i));
                addView(itemView);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = 0;
            for (int i = 0; i < getChildCount(); i++)
            {
                SessionItemView itemView = (SessionItemView) getChildAt(i);
                // SessionItemView always measures itself at 90dp tall, whatever height is passed.
                // Three items therefore give 3 × (90 + 8) = 294dp.
                ViewUtils.measureExactly(itemView, w, itemView.getMeasuredHeight());
                h += itemView.getMeasuredHeight() + ViewUtils.dpToPxRounded(8);
            }
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int y = 0;
            for (int i = 0; i < getChildCount(); i++) {
                SessionItemView itemView = (SessionItemView) getChildAt(i);
                ViewUtils.layoutAt(itemView, 0, y);
                y += itemView.getMeasuredHeight() + ViewUtils.dpToPxRounded(8);
            }
        }
    }
    /**
     * Fixed 90dp row: a 66dp avatar inset 12dp from the top left, a two-line name to its right,
     * and a subtitle aligned with the avatar's bottom.
     */
    class SessionItemView extends FrameLayout {

        private int itemHeight = ViewUtils.dpToPxRounded(66);
        private TextView nameView;
        private ImageView avatar;
        private TextView subtitleView;


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = ViewUtils.dpToPx(90);
            ViewUtils.measureExactly(avatar, itemHeight, itemHeight);
            // The name width is the row width less the 66dp avatar, the 12dp left inset and the
            // 8dp gap, plus 4dp more.
            ViewUtils.measureExactly(nameView, w - ViewUtils.dpToPxRounded(24) - itemHeight, itemHeight);
            subtitleView.measure(0,0);
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(avatar, ViewUtils.dpToPxRounded(12), ViewUtils.dpToPxRounded(12));
            ViewUtils.layoutAt(nameView, avatar.getRight() + ViewUtils.dpToPxRounded(8), avatar.getTop());
            // The subtitle's bottom lines up with the avatar's bottom at 78dp, leaving 12dp below
            // it in the 90dp row.
            ViewUtils.layoutAt(subtitleView, nameView.getLeft(), avatar.getBottom() - subtitleView.getMeasuredHeight());
        }
        public SessionItemView(@NonNull Context context) {
            super(context);
            setBackgroundColor(0xfff4f4f4);
            ViewUtils.setRoundCorners(this, 0xfff4f4f4, ViewUtils.dpToPxRounded(8));
            avatar = new ImageView(getContext());
            addView(avatar);
            nameView = new TextView(getContext());
            nameView.setTextSize(16);
            nameView.setTextColor(0xff424242);
            nameView.setLines(2);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            addView(nameView);
            subtitleView = new TextView(getContext());
            subtitleView.setTextColor(0xff666666);
            subtitleView.setTextSize(13);
            subtitleView.setSingleLine();
            subtitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            addView(subtitleView);
        }
        /**
         * The session's name is loaded as the avatar image, remark is the two-line text, and info
         * is the subtitle.
         */
        public void bind(TalkSession session) {
            ImageLoadUtil.loadImageDefault(avatar, session.name);
            nameView.setText(session.remark);
            subtitleView.setText("" + session.info + "");
            nameView.requestLayout();
            subtitleView.requestLayout();
            avatar.requestLayout();
            // A fast click or a login block stops both the open and the callback. Otherwise the
            // open is scheduled 1000ms later and clickCallback runs at once, so the callback
            // always runs before the view opens.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUiManager.getInstance().hasPopup();
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    if (ClickGuard.isLoginBlocked(getContext())) {
                        return;
                    }
                    postDelayed(new Runnable() {
                        @Override public void run() {
                            AppUiManager.getInstance().showGroupNotificationWithModel(session.userId, otherName, talkModel);
                        }
                    }, 1000);
                    if (clickCallback != null) {
                        clickCallback.run();
                    }
                }
            });
        }
    }
    /**
     * As filled by parseSessions: remark is the post's plain text, info the author name, name the
     * image to load, and userId the item id.
     */
    class TalkSession {
        public String remark;
        public String info;
        public String name;
        public Long   userId;
    }
}
