/*
 * Builds a full-screen breakdown of one post's activity: a title bar, a three-tab bar with a
 * sliding underline, and a ViewPager whose pages show likes, danmu plus comments, and a web page.
 * Tapping a tab goes through TabBar.select, which calls back here to switch the pager and run
 * loadActions. Swiping goes the other way, from the pager's page listener into TabBar.select.
 * loadActions posts a JSON request for the tab's action types, parses the reply into SessionAction
 * rows and fills that tab's list inside its StateLayout. Each row is an ActionItemView that picks
 * a TextContentView or a ForwardContentView, chosen by action type, behind the ActionContent
 * interface.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.WaINoProGuard;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.framework.webview.WebContainerView;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.widget.IconTextButton;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BackPressHandler;
import unnamed.ChatItem;
import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.LayoutConfig;
import unnamed.StateLayout;
import unnamed.StringUtils;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaHeatView extends FrameLayout {
    TitleBar titleBar;

    TabBar tabBar;

    ViewPager viewPager;

    /**
     * The pager shows likePage at position 0, danmuCommentPage at 1 and webPage at 2, while
     * loadActions(2) fills forwardPage and forwardList.
     */
    StateLayout likePage;
    StateLayout danmuCommentPage;
    WebContainerView webPage;
    StateLayout forwardPage;

    /**
     * Each list's adapter also serves as that tab's cache: loadActions returns without a request
     * whenever the adapter already holds rows.
     */
    WaRecycleView<SessionAction> likeList;
    WaRecycleView<SessionAction> danmuCommentList;
    WaRecycleView<SessionAction> forwardList;

    /**
     * Its id is sent as lego_id in every action request and appended to the web page URL; each row
     * also receives it so comment details can be opened for this post.
     */
    private ChatItem recommendModel;

    public WaHeatView(@NonNull Context context, ChatItem recommendModel, long imprLegoCount, long readLegoCount, long displayCount) {
        super(context);
        setBackgroundColor(0xffeff1f4);
        this.recommendModel = recommendModel;
        titleBar = new TitleBar(getContext());
        titleBar.setTitle("帖子热度");
        addView(titleBar);

        // Runs only after TabBar.select has changed the index, so viewPager is already assigned by
        // the time this body executes even though it is created below.
        tabBar = new TabBar(getContext(), new ValueResultCallback<Integer>() {
            @Override
            public void onResult(Integer integer) {
                viewPager.setCurrentItem(integer);
                loadActions(integer);
            }
        }, imprLegoCount, readLegoCount, displayCount);

        addView(tabBar);

        viewPager = new ViewPager(getContext());
        // The adapter reads the page fields when the pager asks for an item, not when the adapter
        // is created, so the pages only need to exist by the time the pager populates.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Any position outside 0..2 would return null, but getCount limits positions to
                // those three.
                FrameLayout view = null;
                if (position == 0) {
                    view = likePage;
                } else if (position == 1) {
                    view = danmuCommentPage;
                } else if (position == 2) {
                    view = webPage;
                }
                // The same page instance is re-added each time, so a page removed by destroyItem
                // keeps its list rows or web content when it comes back.
                if (view != null) {
                    container.addView(view);
                }
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 3;
            }
        });

        // This is the swipe path into the tab bar. When the tab callback then sets the pager to
        // the page it is already on, select sees an unchanged index and returns, so the two do not
        // loop.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabBar.select(position);
            }
        });

        addView(viewPager);

        // All three lists build the same row type and capture the constructor's recommendModel.
        likeList = new WaRecycleView<SessionAction>(getContext()) {

            @Override
            protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
                return new ActionItemView(getContext(), recommendModel);
            }
        };

        danmuCommentList = new WaRecycleView<SessionAction>(getContext()) {
            @Override
            protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
                return new ActionItemView(getContext(), recommendModel);
            }
        };

        forwardList = new WaRecycleView<SessionAction>(getContext()) {
            @Override
            protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
                return new ActionItemView(getContext(), recommendModel);
            }
        };

        likePage = new StateLayout(getContext());
        likePage.setContent(likeList);
        likePage.setBackgroundColor(0xffffffff);
        // This one LayoutConfig is shared by likePage and danmuCommentPage, so editing it changes
        // both pages' empty state; forwardPage gets no config.
        LayoutConfig config = new LayoutConfig();
        config.transparentBackground = true;
        config.setEmptyText("空空如也~");
        config.iconRes = R.drawable.ic_empty_heat;
        likePage.setConfig(config);

        danmuCommentPage = new StateLayout(getContext());
        danmuCommentPage.setContent(danmuCommentList);
        danmuCommentPage.setBackgroundColor(0xffffffff);
        danmuCommentPage.setConfig(config);

        webPage = new WebContainerView(getContext());
        // The web page starts loading here at construction, before the view is attached.
        webPage.loadUrl("http://www.groupsite.example/groupworld/index.html?lego=" + recommendModel.id);
        webPage.hideShareButton();

        forwardPage = new StateLayout(getContext());
    }

    public WaHeatView(@NonNull Context context, ChatItem recommendModel, long imprLegoCount, long readLegoCount, long displayCount, int defaultTabSelected) {
        this(context, recommendModel, imprLegoCount, readLegoCount, displayCount);
        // Index 0 is already the default for both the pager and TabBar.mSelectedIndex. Any other
        // index moves the pager, whose page listener calls tabBar.select, which loads that tab
        // through the callback.
        if (defaultTabSelected != 0) {
            viewPager.setCurrentItem(defaultTabSelected);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests the like tab on every attach. A repeat attach refetches only if the like list
        // is still empty, for example after an earlier failed load.
        loadActions(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the web page's web view whenever this view leaves the window.
        webPage.destroyWebView();
    }

    /**
     * Maps a tab position to a page/list pair: 1 gives danmu/comment, 2 gives forward, and 0 or
     * any other value gives like. The page and list are captured as finals because the
     * asynchronous reply must update the pair chosen at request time.
     */
    private void loadActions(final int position) {
        final StateLayout pageRef;
        final WaRecycleView<SessionAction> listRef;
        if (position == 1) {
            pageRef = this.danmuCommentPage;
            listRef = this.danmuCommentList;
        } else if (position == 2) {
            pageRef = this.forwardPage;
            listRef = this.forwardList;
        } else {
            pageRef = likePage;
            listRef = likeList;
        }
        // 如果不空，则不用重新初始化。
        if (!listRef.getAdapter().isEmpty()) {
            return;
        }
        // The loading state shows until the posted reply handler switches the page to error or
        // content.
        pageRef.showLoading();
        JSONObject param = new JSONObject();

        // For position 1 the body looks like {"uid":…, "lego_id":…,
        // "types":["user_session_danmu","user_session_comment"]}, so a single tab can ask for two
        // action types.
        try {
            param.put("uid", UserManager.getInstance().getUserId());
            param.put("lego_id", recommendModel.id);
            JSONArray types = new JSONArray();
            if (position == 0) {
                types.put("user_session_like");
            } else if (position == 1) {
                types.put("user_session_danmu");
                types.put("user_session_comment");
            } else if (position == 2) {
                types.put("user_session_forward");
            }
            param.put("types", types);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.postJson("https://chatbot.api.groupsite.example/bifrost/user/session/actions/list/by/types",
                param.toString(), new HttpClient.HttpCallback() {
                    @Override
                    public void done(final Exception e, final String ret) {
                        // The network reply is handed to AppUiManager.postTask, and only that task
                        // touches pageRef, listRef or tabBar.
                        AppUiManager.getInstance().postTask(new ActionCallback() {
                            @Override
                            public void execute() {
                                // A transport exception and an empty body are both treated as a
                                // failed load.
                                if (e != null || StringUtils.isEmpty(ret)) {
                                    pageRef.showError();
                                    return;
                                }
                                try {
                                    JSONObject obj = new JSONObject(ret);
                                    // A missing err_no defaults to 0, so it counts as success; any
                                    // non-zero value shows the error state.
                                    int errNo = obj.optInt("err_no", 0);
                                    if (errNo != 0) {
                                        pageRef.showError();
                                        return;
                                    }
                                    JSONObject result = obj.optJSONObject("result");
                                    if (result == null) {
                                        pageRef.showError();
                                        return;
                                    }
                                    JSONArray actions = result.optJSONArray("actions");
                                    if (actions == null) {
                                        pageRef.showError();
                                        return;
                                    }
                                    // An empty actions array is a successful load with no rows.
                                    // showContent(true) is used for this case and
                                    // showContent(false) when rows follow; the list stays empty,
                                    // so the next visit refetches.
                                    if (actions.length() == 0) {
                                        pageRef.showContent(true);
                                        return;
                                    }
                                    pageRef.showContent(false);
                                    // If parseActions throws, the catch below switches the page to
                                    // error even though showContent(false) already ran.
                                    List<SessionAction> actionList = parseActions(actions);
                                    // updateCount has an empty body in TabBar, so this call
                                    // changes nothing on screen.
                                    tabBar.updateCount(actionList.size());
                                    listRef.getAdapter().replaceWith(actionList);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    pageRef.showError();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Copies each array element into a SessionAction without parsing its data. User and payload
     * parsing is deferred to SessionAction.getUser and the content views.
     */
    private List<SessionAction> parseActions(JSONArray actions) throws JSONException {
        List<SessionAction> actionList = new ArrayList<>();
        for (int i = 0; i < actions.length(); i++) {
            // getJSONObject throws if an element is not an object, which aborts the whole list;
            // the caller then shows the error state.
            JSONObject object = actions.getJSONObject(i);
            SessionAction action = new SessionAction();
            // optString returns an empty string rather than null for missing keys, so type is
            // never null when rows switch on it.
            action.data = object.optString("data");
            action.type = object.optString("type");
            action.timestamp = object.optString("timestamp");
            actionList.add(action);
        }
        return actionList;
    }


    /**
     * Stacks three children vertically. The pager gets whatever height is left after the title
     * bar, the tab bar and a 1dp strip.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is UNSPECIFIED with size 0, so the title bar picks its own height.
        titleBar.measure(widthMeasureSpec, 0);
        tabBar.measure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(46),
                        MeasureSpec.EXACTLY));

        // Example: total height 2000 px, title bar 150 px, tab bar 46dp = 138 px and 1dp = 3 px at
        // density 3 give the pager exactly 2000 − 150 − 138 − 3 = 1709 px.
        viewPager.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height -
                titleBar.getMeasuredHeight() - tabBar.getMeasuredHeight()
                - ViewUtils.dpToPxRounded(1), MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each child is placed at x = 0 directly under the previous one's bottom, using the
        // heights from onMeasure.
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(tabBar, 0, titleBar.getBottom());
        ViewUtils.layoutAt(viewPager, 0, tabBar.getBottom());
    }

    /**
     * A recyclable row with a circular avatar, a small type badge at the avatar's bottom-right
     * corner, and one replaceable content view. The content view is rebuilt on every bind because
     * its class depends on the action type.
     */
    class ActionItemView extends WaBaseRecycleItem<SessionAction> {
        /**
         * The type switch in onModelChanged maps the four server type strings onto four of these
         * constants; forward actions map to ACTION_TYPE_REPLY.
         */
        public static final int ACTION_TYPE_SHARE = 0;
        public static final int ACTION_TYPE_LIKE = 1;
        public static final int ACTION_TYPE_COMMENT = 2;
        public static final int ACTION_TYPE_REPLY = 3;
        public static final int ACTION_TYPE_DANMU = 4;

        private ChatItem mRecommendModel;
        private ImageView mAvatar;
        private ImageView mTypeIcon;
        private final int mAvatarSize;
        private final int mPaddingVertical;
        private final int mPaddingHorizonal;
        private final int mTypeIconSize;

        private ActionContent mContent;

        public ActionItemView(@NonNull Context context, ChatItem recommendModel) {
            super(context);
            mRecommendModel = recommendModel;
            mAvatarSize = ViewUtils.dpToPxRounded(36);
            mTypeIconSize = ViewUtils.dpToPxRounded(18);
            mPaddingVertical = ViewUtils.dpToPxRounded(11);
            mPaddingHorizonal = ViewUtils.dpToPxRounded(16);

            mAvatar = new ImageView(getContext());
            mAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mAvatar);

            mTypeIcon = new ImageView(getContext());
            mTypeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mTypeIcon);
        }

        /**
         * The content width is the row width minus both horizontal paddings, the avatar and a 10dp
         * gap. At density 1 with a 360 px row that is 360 − 32 − 36 − 10 = 282 px.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewUtils.setSquareSize(mAvatar, mAvatarSize);
            ViewUtils.setSquareSize(mTypeIcon, mTypeIconSize);
            int height;
            // mContent is null until the first bind, and stays null after a bind with an unknown
            // type.
            if (mContent != null) {
                ((View) mContent).measure(MeasureSpec.makeMeasureSpec(width - mPaddingHorizonal * 2 - mAvatarSize
                        - ViewUtils.dpToPxRounded(10), MeasureSpec.EXACTLY), 0);
                // The 7dp matches the content's offset from the avatar top in onLayout.
                int contentHeight = ViewUtils.dpToPxRounded(7) + ((View) mContent).getMeasuredHeight() + mPaddingVertical;
                // mAvatar.getBottom() comes from the last layout pass (0 before the first one).
                // Example: content 60 px with 11 px padding gives 7 + 60 + 11 = 78, and an avatar
                // bottom of 47 gives max(78, 47) + 11 = 89 px.
                height = Math.max(contentHeight, mAvatar.getBottom()) + mPaddingVertical;
            } else {
                // Without content, the row is the avatar plus vertical padding above and below.
                height = mAvatar.getMeasuredHeight() + mPaddingVertical * 2;
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The avatar sits at the padding corner; everything else is positioned relative to its
            // laid-out edges.
            ViewUtils.layoutAt(mAvatar, mPaddingHorizonal, mPaddingVertical);
            // Aligning the badge's right and bottom edges with the avatar's makes it overlap the
            // avatar's bottom-right corner.
            ViewUtils.layoutAt(mTypeIcon, mAvatar.getRight() - mTypeIcon.getMeasuredWidth(),
                    mAvatar.getBottom() - mTypeIcon.getMeasuredHeight());
            if (mContent != null) {
                ViewUtils.layoutAt(((View) mContent), mAvatar.getRight() + ViewUtils.dpToPxRounded(10),
                        mAvatar.getTop() + ViewUtils.dpToPxRounded(7));
            }
        }

        /**
         * Rows are recycled, so the old content view must be removed first; otherwise views from
         * earlier binds would pile up in the row.
         */
        @Override
        protected void onModelChanged(final SessionAction action) {
            if (mContent != null) {
                removeView(((View) mContent));
                mContent = null;
            }
            // Like, danmu and comment actions render as styled text, and forward actions render as
            // a row with a group avatar. Any other type leaves mContent null.
            if ("user_session_like".equals(action.type) || "user_session_danmu".equals(action.type) ||
                    "user_session_comment".equals(action.type)) {
                mContent = new TextContentView(getContext(), mRecommendModel);
            } else if ("user_session_forward".equals(action.type)) {
                mContent = new ForwardContentView(getContext());
                // 注意设置clipChildren
                setClipChildren(false);
            }

            // bind runs before addView, so the content view already holds its text or children
            // when it joins the row.
            if (mContent != null) {
                mContent.bind(action);
                addView(((View) mContent));
            }

            // A type outside the four known strings becomes −1, which matches no case below, so
            // setImageResource is not called for it.
            int type;
            switch (action.type) {
                case "user_session_like":
                    type = ACTION_TYPE_LIKE;
                    break;
                case "user_session_forward":
                    type = ACTION_TYPE_REPLY;
                    break;
                case "user_session_danmu":
                    type = ACTION_TYPE_DANMU;
                    break;
                case "user_session_comment":
                    type = ACTION_TYPE_COMMENT;
                    break;
                default:
                    type = -1;
                    break;
            }
            switch (type) {
                case ACTION_TYPE_COMMENT:
                    mTypeIcon.setImageResource(R.drawable.ic_heat_type_comment);
                    break;
                case ACTION_TYPE_LIKE:
                    mTypeIcon.setImageResource(R.drawable.ic_heat_type_like);
                    break;
                case ACTION_TYPE_REPLY:
                    mTypeIcon.setImageResource(R.drawable.ic_heat_type_reply);
                    break;
                case ACTION_TYPE_DANMU:
                    mTypeIcon.setImageResource(R.drawable.ic_heat_type_danmu);
            }

            // getUser parses action.data on its first call. Malformed data throws JSONException,
            // which is only printed, leaving the avatar as it was.
            try {
                final WaUserInfoModel user = action.getUser();
                if (user != null) {
                    String avatar = user.getAvatar();
                    // The circular crop is sized to the 36dp avatar. DATA disk caching and a
                    // placeholder apply to every load.
                    CircleCropTransformation transform = new CircleCropTransformation(WaApplication.appContext,
                            mAvatarSize);
                    RequestOptions requestOptions = new RequestOptions().transform(transform)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .placeholder(R.drawable.heat_avatar_placeholder);
                    // Loading is skipped when the context reports destroyed; the avatar click
                    // listener is then not set either.
                    if (ClickGuard.isDestroyed(getContext())) {
                        return;
                    }
                    ImageLoader.with(getContext()).load(avatar).apply(requestOptions)
                            .into(mAvatar);
                    // Tapping the avatar opens the acting user's fans group page;
                    // ClickGuard.isFastClick drops rapid repeat taps.
                    mAvatar.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            if (ClickGuard.isFastClick()) {
                                return;
                            }
                            ProfileApi.openFansGroup(getContext(), user.getUserId());
                        }
                    });
                } else {
                    // With no parsable user, the placeholder is shown and the click listener is
                    // cleared, so a recycled row cannot open the previous user.
                    mAvatar.setImageResource(R.drawable.heat_avatar_placeholder);
                    mAvatar.setOnClickListener(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders one action as a single styled sentence. Each ActionItemView bind creates a fresh
     * instance, so bind runs once per instance.
     */
    class TextContentView extends FrameLayout implements ActionContent {
        private TextView contentView;
        private ChatItem model;
        private WaUserInfoModel user;

        public TextContentView(@NonNull Context context, ChatItem model) {
            super(context);
            this.model = model;

            contentView = new TextView(getContext());
            addView(contentView);
        }

        @Override
        public void bind(SessionAction action) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            try {
                user = action.getUser();
                // Only danmu text can be built without a user. Other types with no user return
                // early, leaving the text empty and no click listener set.
                if (user == null) {
                    if (!"user_session_danmu".equals(action.type)) {
                        return;
                    }
                }

                String userSpan;
                String actionSpan;
                String refer = null;
                switch (action.type) {
                    case "user_session_like":
                        userSpan = user.getNickName();
                        actionSpan = "点了赞";
                        ssb.append(userSpan).append(actionSpan);
                        // The nickname is dark, the action words are gray, and the whole span is
                        // 16dp. For a 3-character nickname, the spans are 0–3 dark, 3–6 gray and
                        // 0–6 sized.
                        ssb.setSpan(new ForegroundColorSpan(0xff424242), 0, userSpan.length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(0xff808080), userSpan.length(),
                                userSpan.length() + actionSpan.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        ssb.setSpan(new AbsoluteSizeSpan(ViewUtils.dpToPxRounded(16)), 0,
                                userSpan.length() + actionSpan.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        contentView.setText(ssb);
                        break;
                    case "user_session_danmu":
                        // The danmu case never reads user, which is why a null user is allowed
                        // through for this type. Its text comes from data's "text" field.
                        JSONObject sourceObject = new JSONObject(action.data);
                        String commentContent = sourceObject.optString("text");
                        actionSpan = "一条弹幕";
                        refer = "诞生了：";
                        ssb.append(actionSpan).append(refer).append(commentContent);
                        ssb.setSpan(new ForegroundColorSpan(0xff424242), 0, actionSpan.length() + 0,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(0xff808080), actionSpan.length() + 0,
                                actionSpan.length() + 0 + refer.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(0xff424242), actionSpan.length() + 0 + refer.length(),
                                actionSpan.length() + 0 + refer.length() + commentContent.length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        ssb.setSpan(new AbsoluteSizeSpan(ViewUtils.dpToPxRounded(16)), 0,
                                actionSpan.length() + 0 + refer.length() + commentContent.length(),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        contentView.setText(ssb);
                        break;
                    case "user_session_comment":
                        JSONObject object = new JSONObject(action.data);
                        // A non-null referer user switches the sentence from a plain comment to a
                        // reply naming that user.
                        WaUserInfoModel replyUserModel = JsonReflector.fromJsonString(WaUserInfoModel.class,
                                object.optString("referer"));
                        if (replyUserModel == null) {
                            refer = "评论了：";
                        } else {
                            refer = "回复了";
                        }
                        String sourceContent = object.optString("answer");
                        // When the answer parses as a feed entry, its url is shown instead of the
                        // raw answer text.
                        FeedEntryHolder holder = MessageParser.parseItem(sourceContent);
                        if (holder != null) {
                            sourceContent = holder.url;
                        }
                        // The character order appended here must match the span offsets computed
                        // below.
                        ssb.append(user.getNickName()).append(refer);
                        if (replyUserModel != null) {
                            ssb.append(replyUserModel.getNickName() + "：");
                        }
                        ssb.append(sourceContent);
                        ssb.setSpan(new ForegroundColorSpan(0xff424242), 0, user.getNickName().length() + 0,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(0xff808080), user.getNickName().length() + 0,
                                user.getNickName().length() + 0 + refer.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        // lastColor tracks where the next span begins. Example: a 3-character
                        // nickname and the 3-character reply word give 6. A 2-character reply name
                        // plus its one-character colon then covers 6–9, so the content starts at
                        // 9.
                        int lastColor = user.getNickName().length() + 0 + refer.length();
                        if (replyUserModel != null) {
                            ssb.setSpan(new ForegroundColorSpan(0xff424242), lastColor,
                                    lastColor + replyUserModel.getNickName().length() + 1,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            lastColor += replyUserModel.getNickName().length() + 1;
                        }
                        ssb.setSpan(new ForegroundColorSpan(0xff424242), lastColor,
                                lastColor + sourceContent.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        ssb.setSpan(new AbsoluteSizeSpan(ViewUtils.dpToPxRounded(16)), 0,
                                lastColor + sourceContent.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        contentView.setText(ssb);
                        break;
                }

                // Like text opens the liker's fans group, and comment text opens the comment
                // detail; danmu text gets no click action.
                if ("user_session_like".equals(action.type)) {
                    contentView.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            if (ClickGuard.isFastClick()) {
                                return;
                            }
                            ProfileApi.openFansGroup(getContext(), user.getUserId());
                        }
                    });
                } else if ("user_session_comment".equals(action.type)) {
                    contentView.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            if (ClickGuard.isFastClick()) {
                                return;
                            }
                            showCommentDetail();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens the notification detail for the post on top of the current UI. When it closes, the
         * danmu/comment tab is refreshed.
         */
        private void showCommentDetail() {
            final NotificationDetailView detailView = new NotificationDetailView(getContext(),
                    model);
            AppUiManager.getInstance().attachView(detailView, new BackPressHandler.CollectionSourceOption() {
                @Override
                public void onShown() {
                    super.onShown();
                    // The session pairs this post with the commenting user, so the detail view can
                    // offer options for that comment.
                    final ChatSession session = new ChatSession();
                    session.loader = model;
                    session.sender = user;
                    // The options are shown 500 ms after onShown rather than immediately.
                    AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                        @Override
                        public void execute() {
                            detailView.showCommentOptions(session);
                        }
                    }, 500);
                }

                @Override
                public void onDismissed() {
                    // The list must be emptied first, because loadActions returns early for a
                    // non-empty adapter and would otherwise skip the reload.
                    danmuCommentList.getAdapter().replaceWith(new ArrayList<SessionAction>());
                    loadActions(1);
                }
            });
        }
    }

    /**
     * One horizontal line, with each part vertically centered: the forwarder's nickname, a type
     * icon, the group's circular avatar and the group name.
     */
    class ForwardContentView extends FrameLayout implements ActionContent {
        /**
         * Caps each text view at 120dp; longer text is measured to exactly this width and ends in
         * an ellipsis.
         */
        private int maxTextWidth = ViewUtils.dpToPxRounded(120);

        private TextView nickView = new TextView(getContext());
        private TextView groupNameView;
        private BorderedImageView avatarView;
        private ImageView typeIconView;

        public ForwardContentView(@NonNull Context context) {
            super(context);
            nickView.setTextSize(16);
            nickView.setTextColor(0xff424242);
            nickView.setEllipsize(TextUtils.TruncateAt.END);
            nickView.setSingleLine();
            addView(nickView);

            groupNameView = new TextView(getContext());
            groupNameView.setTextSize(16);
            groupNameView.setTextColor(0xff003569);
            groupNameView.setEllipsize(TextUtils.TruncateAt.END);
            groupNameView.setSingleLine();
            addView(groupNameView);

            avatarView = new BorderedImageView(getContext());
            avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(avatarView);

            typeIconView = new ImageView(getContext());
            typeIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            typeIconView.setImageResource(R.drawable.ic_heat_action_type);
            addView(typeIconView);
        }

        /**
         * Returns without touching any view when the user or the "group" object is missing, so the
         * row keeps its default empty texts.
         */
        @Override
        public void bind(SessionAction action) {
            try {
                final WaUserInfoModel userInfoModel = action.getUser();
                if (userInfoModel == null) {
                    return;
                }
                // Invalid action.data throws here and is caught below; only the "group" sub-object
                // is used.
                JSONObject groupObject = new JSONObject(action.data).optJSONObject("group");
                if (groupObject == null) {
                    return;
                }
                final GroupInfoModel groupInfo = FansGroupManager.parseGroup(groupObject);
                nickView.setText(userInfoModel.getNickName());
                nickView.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        if (ClickGuard.isFastClick()) {
                            return;
                        }
                        // The nickname opens the forwarder's fans group; the group avatar and
                        // group name below both enter the group by its id.
                        ProfileApi.openFansGroup(getContext(),userInfoModel.getUserId());
                    }
                });

                groupNameView.setText(groupInfo.name);
                CircleCropTransformation cropTransformation = new CircleCropTransformation(
                        WaApplication.appContext,
                        ViewUtils.dpToPxRounded(24));

                RequestOptions option = new RequestOptions().transform(cropTransformation)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.drawable.fans_member_avatar_placeholder);
                if (ClickGuard.isDestroyed(getContext())) {
                    return;
                }
                ImageLoader.with(getContext()).load(groupInfo.avatar).apply(option).into(avatarView);
                // The avatar border takes the group theme's highlight color.
                avatarView.setBorderColor(0, groupInfo.theme.getHighlightColor());

                avatarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FansGroupManager.getInstance().enterGroupByKey(getContext(),
                                groupInfo.groupId);
                    }
                });

                groupNameView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FansGroupManager.getInstance().enterGroupByKey(getContext(),
                                groupInfo.groupId);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // measure(0, 0) measures at natural width and height; only text wider than the cap is
            // measured again at the cap.
            nickView.measure(0, 0);
            if (nickView.getMeasuredWidth() > maxTextWidth) {
                nickView.measure(MeasureSpec.makeMeasureSpec(maxTextWidth, MeasureSpec.EXACTLY), 0);
            }
            int nameHeight = nickView.getMeasuredHeight();

            groupNameView.measure(0, 0);
            if (groupNameView.getMeasuredWidth() > maxTextWidth) {
                groupNameView.measure(MeasureSpec.makeMeasureSpec(maxTextWidth, MeasureSpec.EXACTLY), 0);
            }
            int groupNameHeight = groupNameView.getMeasuredHeight();
            // The row height is the largest of the two text heights, the 12dp icon and the 24dp
            // avatar.
            int textHeight = Math.max(groupNameHeight, nameHeight);

            ViewUtils.setSquareSize(typeIconView, ViewUtils.dpToPxRounded(12));
            int iconHeight = typeIconView.getMeasuredHeight();
            iconHeight = Math.max(iconHeight, textHeight);

            ViewUtils.setSquareSize(avatarView, ViewUtils.dpToPxRounded(24));
            int avatarHeight = avatarView.getMeasuredHeight();
            avatarHeight = Math.max(avatarHeight, iconHeight);
            setMeasuredDimension(width, avatarHeight);
        }


        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Each child is centered vertically in the measured height. Horizontally they follow
            // each other with gaps of 4dp, 8dp and 8dp.
            ViewUtils.layoutAt(nickView, 0, (getMeasuredHeight() - nickView.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(typeIconView, nickView.getRight() + ViewUtils.dpToPxRounded(4),
                    (getMeasuredHeight() - typeIconView.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(avatarView, typeIconView.getRight() + ViewUtils.dpToPxRounded(8),
                    (getMeasuredHeight() - avatarView.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(groupNameView, avatarView.getRight() + ViewUtils.dpToPxRounded(8),
                    (getMeasuredHeight() - groupNameView.getMeasuredHeight()) / 2);
        }
    }


    /**
     * Three equal-width tab buttons with a bottom divider and an underline that slides under the
     * selected tab. Selection changes are reported through mOnSelectedListener.
     */
    class TabBar extends LinearLayout implements View.OnClickListener,WaINoProGuard {
        private ValueResultCallback<Integer> mOnSelectedListener;
        private IconTextButton mItemLike;
        private IconTextButton mItemComment;
        private IconTextButton mItemForward;

        private final int mLineWidth = ViewUtils.dpToPxRounded(52);
        private final int mLineHeight = ViewUtils.dpToPxRounded(2);

        /**
         * A value of 0 means the underline has no position yet; draw recomputes it from
         * mSelectedIndex.
         */
        private int mLineOffsetX = 0;

        private int mSelectedIndex = 0;

        private ObjectAnimator animator;

        private Paint mPaint;

        public TabBar(Context context, ValueResultCallback<Integer> onSelectedListener,
                      long imprLegoCount, long readLegoCount, long displayCount) {
            super(context);
            setBackgroundColor(0xffffffff);

            mOnSelectedListener = onSelectedListener;

            mItemLike = new IconTextButton(getContext());
            mItemLike.setGravity(Gravity.CENTER_VERTICAL);
            mItemLike.setTextSize(14);
            mItemLike.setText("");
            Drawable drawable = getResources().getDrawable(R.drawable.ic_heat_like);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mItemLike.setCompoundDrawablesRelative(drawable, null, null, null);
            addView(mItemLike, genLp());

            mItemComment = new IconTextButton(getContext());
            mItemComment.setGravity(Gravity.CENTER_VERTICAL);
            mItemComment.setTextSize(14);
            mItemComment.setText("");
            drawable = getResources().getDrawable(R.drawable.ic_heat_comment);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mItemComment.setCompoundDrawables(drawable, null, null, null);
            addView(mItemComment, genLp());

            mItemForward = new IconTextButton(getContext());
            mItemForward.setGravity(Gravity.CENTER_VERTICAL);
            mItemForward.setTextSize(14);
            mItemForward.setText("");

            drawable = getResources().getDrawable(R.drawable.ic_heat_forward);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mItemForward.setCompoundDrawables(drawable, null, null, null);
            addView(mItemForward, genLp());

            mPaint = new Paint();

            mItemLike.setOnClickListener(this);
            mItemComment.setOnClickListener(this);
            mItemForward.setOnClickListener(this);

        }

        /**
         * Zero width with weight 1 gives each of the three buttons one third of the bar.
         */
        public LayoutParams genLp() {
            return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        }

        // 供 ObjectAnimator 通过 "lineOffsetX" 属性调用
        public void setLineOffsetX(int lineOffset) {
            this.mLineOffsetX = lineOffset;
            invalidate();
        }

        public void updateCount(int count) {
        }

        /**
         * Repeated selection of the current index is ignored. This also ends the loop from the tab
         * callback's setCurrentItem back through onPageSelected.
         */
        public void select(int index) {
            if (index == mSelectedIndex) {
                return;
            }
            // The index is stored before the listener runs, so a re-entrant select from the
            // listener sees it as unchanged.
            mSelectedIndex = index;
            mOnSelectedListener.onResult(index);

            if (animator != null) {
                animator.cancel();
            }

            // Before the first measure there is no width to animate across. Resetting to 0 lets
            // draw place the underline directly under the new index.
            if (getMeasuredWidth() == 0) {
                mLineOffsetX = 0;
                return;
            }

            // Example: a 1080 px bar gives itemWidth 360. With a 156 px underline, index 1 targets
            // 360 + (360 − 156) / 2 = 462.
            int itemWidth = getMeasuredWidth() / 3;

            int targetX = index * itemWidth + (itemWidth - mLineWidth) / 2;

            // Animates from the current offset to the target over 250 ms, decelerating, by calling
            // setLineOffsetX through the "lineOffsetX" property.
            animator = new ObjectAnimator();
            animator.setPropertyName("lineOffsetX");
            animator.setIntValues(mLineOffsetX, targetX);
            animator.setTarget(TabBar.this);

            animator.setDuration(250);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

        /**
         * Draws over the buttons after super.draw: a full-width 1dp divider along the bottom, then
         * the accent underline on top of it.
         */
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            // Also recomputes whenever an animation frame lands exactly on 0, for example on tab 0
            // when the bar's thirds equal the underline width.
            if (mLineOffsetX == 0) {
                int itemWidth = getMeasuredWidth() / 3;
                mLineOffsetX = (itemWidth - mLineWidth) / 2 + itemWidth * mSelectedIndex;
            }

            mPaint.setColor(0xffeff1f4);
            canvas.drawRect(new Rect(0, getMeasuredHeight() - ViewUtils.dpToPxRounded(1),
                    getMeasuredWidth(), getMeasuredHeight()), mPaint);

            mPaint.setColor(getResources().getColor(R.color.wa_accent_orange));
            canvas.drawRect(new Rect(mLineOffsetX, getMeasuredHeight() - mLineHeight,
                    mLineOffsetX + mLineWidth, getMeasuredHeight()), mPaint);
        }

        /**
         * Maps each button to its fixed index 0, 1 or 2, matching the pager positions.
         */
        @Override
        public void onClick(View view) {
            if (view == mItemLike) {
                select(0);
            } else if (view == mItemComment) {
                select(1);
            } else if (view == mItemForward) {
                select(2);
            }
        }
    }

    /**
     * Implemented by the content views; ActionItemView calls bind once right after creating one.
     */
    interface ActionContent {
        void bind(SessionAction action);
    }


    /**
     * One server action row. type and data are raw strings from the list reply, and user is filled
     * lazily by getUser.
     */
    class SessionAction {
        WaUserInfoModel user;
        String type;
        String data;
        String timestamp;

        /**
         * Picks the JSON key holding the acting user by type: liker, author, commenter or sharer.
         * Unknown types return null without parsing.
         */
        public WaUserInfoModel getUser() throws JSONException {
            // A successful parse is cached, so later calls return the same object. A null result
            // is parsed again on every call.
            if (user == null) {
                if ("user_session_like".equals(type)) {
                    JSONObject object = new JSONObject(data);
                    user = JsonReflector.fromJsonString(WaUserInfoModel.class, object.optString("liker"));
                } else if ("user_session_forward".equals(type)) {
                    JSONObject object = new JSONObject(data);
                    user = JsonReflector.fromJsonString(WaUserInfoModel.class, object.optString("author"));
                } else if ("user_session_comment".equals(type)) {
                    JSONObject object = new JSONObject(data);
                    user = JsonReflector.fromJsonString(WaUserInfoModel.class, object.optString("commenter"));
                } else if ("user_session_danmu".equals(type)) {
                    JSONObject object = new JSONObject(data);
                    user = JsonReflector.fromJsonString(WaUserInfoModel.class, object.optString("sharer"));
                }
            }
            // Returns null when the type is unknown or the user JSON yields no model. Malformed
            // data throws JSONException to the caller.
            return user;
        }
    }
}
