/*
 * Shows a full-screen list of recommended chat partners under a title bar, plus a hidden spinner
 * and label for the user's own match intent. The constructor builds an OffsetDataProvider whose
 * fetcher pages the recommendation endpoint 20 users at a time and turns each JSON entry into a
 * RecommendUser. A listener on the same provider appends each delivered page to the recycle view's
 * adapter. The match intent is read from the server once at construction and written back whenever
 * the spinner changes after its first callback. Each row is an ItemView; tapping a row posts a
 * selection record for that user and then opens a private chat with them.
 */
package cn.fenbedex.fensib.card_feature.talk.constacts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.common.provider.OffsetDataProvider;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CacheStrategy;
import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.LoadingContainer;
import unnamed.ViewUtils;

/**
 * Measures and positions its children itself in onMeasure and onLayout, so the order of the
 * addView calls only decides drawing order.
 */
public class WaWholeRecommendFriend extends FrameLayout {

    private LoadingContainer listContainer;
    private WaRecycleView<RecommendUser> recycleView;
    private TitleBar titleBar;

    private OffsetDataProvider<RecommendUser> dataProvider;
    /**
     * Recommendation page endpoint; fetchNewer appends uid, offset and a fixed limit of 20 as
     * query parameters.
     */
    private String listUrl = "https://service.example/profile/user/recommend/chat/list";
    /**
     * Read endpoint for the current user's match intent, queried once from the constructor.
     */
    private String matchStateUrl = "https://service.example/profile/user/recommend/chat/intent/get";
    /**
     * Write endpoint for the match intent; setMatchState posts a JSON body with uid and intent.
     */
    private String setMatchStateUrl = "https://service.example/profile/user/recommend/chat/intent/post";

    private int selectedIntent = 0;

    /**
     * Stays false until the spinner's first selection callback; only later callbacks post an
     * intent.
     */
    private boolean matchSpinnerReady = false;

    private TextView matchStateText;

    private Spinner matchSpinner;

    private ImageView matchIcon;


    /**
     * 16dp in pixels, set in the constructor and passed to matchIcon.measure as both specs.
     */
    private int padding;

    public WaWholeRecommendFriend(@NonNull Context context) {
        super(context);

        // Must run before listContainer.attach at the end of the constructor, which receives
        // dataProvider.
        initDataSource();

        // Starts the intent read; its callback only changes matchStateText's label.
        getMatchState();

        setBackgroundColor(Color.WHITE);

        padding = ViewUtils.dpToPx(16);

        titleBar = new TitleBar(context);
        titleBar.setTitle("推荐的聊友");
        addView(titleBar);

        matchStateText = new TextView(context);
        matchStateText.setText("允许匹配");
        matchStateText.setVisibility(View.GONE);
        matchStateText.setTextSize(13);
        matchStateText.setTextColor(0xff424242);
        addView(matchStateText);

        matchSpinner = new Spinner(context);
        matchSpinner.setVisibility(View.GONE);
        // Order matters: onItemSelected switches on these indices and reuses the same labels for
        // matchStateText.
        String[] matchState = new String[]{
                "允许匹配",
                "不要匹配",
                "想要聊天"
        };
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, matchState);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        matchSpinner.setAdapter(arrayAdapter);
        matchSpinner.setSelected(false);
        matchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position to server intent: 0 (allow) sends 0, 1 (don't match) sends -1, 2 (want
                // to chat) sends 1. These are the values getMatchState reads back.
                // The first call is the spinner reporting its initial position, not a user choice.
                if (!matchSpinnerReady) {
                    matchSpinnerReady = true;
                    return;
                }
                switch (position) {
                    case 0:
                        setMatchState(0);
                        matchStateText.setText("允许匹配");
                        break;
                    case 1:
                        setMatchState(-1);
                        matchStateText.setText("不要匹配");
                        break;
                    case 2:
                        setMatchState(1);
                        matchStateText.setText("想要聊天");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        matchSpinner.setAlpha(1.0f);
        addView(matchSpinner);

        matchIcon = new ImageView(context);
        matchIcon.setImageResource(R.drawable.card_star);
        matchIcon.setVisibility(View.GONE);
        addView(matchIcon);


        listContainer = new LoadingContainer(context);
        // The anonymous subclass supplies one ItemView per row; the header is set separately
        // below.
        recycleView = new WaRecycleView<RecommendUser>(context) {
            @Override
            protected WaBaseRecycleItem<RecommendUser> getItemView(ViewGroup parent, int viewType) {
                return new ItemView(getContext());
            }
        };
        recycleView.setHeaderView(new HeaderView(context));
        // Hands recycleView and dataProvider to the loading container; the rows themselves arrive
        // through the onData listener registered in initDataSource.
        listContainer.attach(recycleView, dataProvider);
        addView(listContainer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Measured first because its height is subtracted from the list container's height below;
        // a height spec of 0 is UNSPECIFIED, so the bar takes its own height.
        titleBar.measure(widthMeasureSpec, 0);
        // A spec of 0 is UNSPECIFIED with size 0 in both directions, so the label takes its
        // natural text size.
        matchStateText.measure(0, 0);
        matchIcon.measure(padding, padding);

        // The list fills everything below the title bar, e.g. a 1920px view with a 144px title bar
        // gives the list 1776px.
        ViewUtils.measureExactly(listContainer, width, height - titleBar.getMeasuredHeight());
        // The spinner gets a fixed 70dp by 40dp box regardless of its content.
        ViewUtils.measureExactly(matchSpinner, ViewUtils.dpToPxRounded(70), ViewUtils.dpToPxRounded(40));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children whose bounds are read by later positions are laid out first: titleBar before
        // the list and spinner, matchStateText before matchIcon and matchSpinner.
        ViewUtils.layoutAt(titleBar, 0, 0);
        // The label starts 80dp in from the right edge and 40dp from the top.
        ViewUtils.layoutAt(matchStateText, getMeasuredWidth() - ViewUtils.dpToPxRounded(80), ViewUtils.dpToPxRounded(40));
        // The icon sits directly right of the label, 2dp lower than the label's top.
        ViewUtils.layoutAt(matchIcon, matchStateText.getRight(), ViewUtils.dpToPxRounded(42));
        ViewUtils.layoutAt(listContainer, 0, titleBar.getBottom());
        // The spinner shares the label's left edge and ends 4dp above the title bar's bottom, e.g.
        // with a 144px bar, a 120px spinner and a 12px gap, its top is at 12px.
        ViewUtils.layoutAt(matchSpinner, matchStateText.getLeft(), titleBar.getBottom() - matchSpinner.getMeasuredHeight() - ViewUtils.dpToPxRounded(4));
    }

    private void initDataSource() {
        dataProvider = new OffsetDataProvider<>();
        // The fetcher pages forward only; fetchOlder declines and isDescending reports ascending
        // order.
        dataProvider.setFetcher(new PagedSource<RecommendUser>() {
            @Override
            public void fetchNewer(long offset, @NonNull ValueResultCallback callback) {
                // Each request asks for 20 users starting at the offset the provider passes in,
                // e.g. offset 40 with limit 20 covers entries 40 to 59.
                HttpClient.get(listUrl + "?uid=" + AppConfig.getUid()
                        + "&offset=" + offset
                        + "&limit=" + 20, new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception e, String respStr) {
                        // Every failure path reports null to the callback rather than an empty
                        // list; network errors and a missing body end here.
                        if (e != null || respStr == null) {
                            callback.onResult(null);
                            return;
                        }

                        try {
                            JSONObject resp = new JSONObject(respStr);
                            // Only err_no 0 counts as success; optInt gives 0 when the key is
                            // absent, so a body without err_no is treated as success.
                            if (resp.optInt("err_no") != 0) {
                                callback.onResult(null);
                                return;
                            }

                            // A missing result object makes the next line throw a
                            // NullPointerException, which the catch below turns into null.
                            JSONObject result = resp.optJSONObject("result");

                            JSONArray list = result.optJSONArray("list");
                            if (list == null) {
                                callback.onResult(null);
                                return;
                            }
                            List<RecommendUser> friendList = new ArrayList<>();

                            for (int i = 0;i < list.length();i++) {
                                // A non-object entry gives null here, and the resulting
                                // NullPointerException discards the whole page through the same
                                // catch.
                                JSONObject friend = list.optJSONObject(i);
                                RecommendUser user = new RecommendUser();
                                WaUserInfoModel userInfo = new WaUserInfoModel();
                                userInfo.setUserId(friend.optInt("uid"));
                                userInfo.setNickName(friend.optString("name"));
                                userInfo.setAvatar(friend.optString("avatar"));
                                userInfo.setDesc(friend.optString("descr"));
                                userInfo.setLevel(friend.optInt("level"));
                                // The two known gender strings map to 1 and 2 and anything else to
                                // 0, matching the cases ItemView.setModel switches on, where 0
                                // hides the gender icon.
                                if (friend.optString("gender").equals("男")) {
                                    userInfo.setGender(1);
                                } else if (friend.optString("gender").equals("女")) {
                                    userInfo.setGender(2);
                                } else {
                                    userInfo.setGender(0);
                                }
                                user.setUserInfo(userInfo);
                                user.city = friend.optString("city");

                                friendList.add(user);
                            }
                            // An empty list array still reaches here and is delivered as an empty
                            // list, not null.
                            callback.onResult(friendList);

                        } catch (Exception e1) {
                            callback.onResult(null);
                        }
                    }
                });
            }

            @Override
            public boolean fetchOlder(long offset, @NonNull ValueResultCallback callback) {
                // Never requests data and never calls the callback.
                return false;
            }

            @Override
            public boolean isDescending() {
                return false;
            }
        });

        // Only onData acts; start and result notifications are ignored.
        dataProvider.addListener(new DataProviders.DataListener<RecommendUser>() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onResult(boolean hasResult, boolean offsetChanged) {

            }

            @Override
            public void onData(@android.support.annotation.Nullable ArrayList data) {
                if (data == null || data.isEmpty()) {
                    return;
                }
                // Pages are appended, so the adapter accumulates rows across fetches rather than
                // replacing them.
                recycleView.getAdapter().addAll(data);
            }
        });
    }

    /**
     * Reads the stored intent and shows it in matchStateText; network failures, a nonzero err_no
     * and parse errors are ignored silently, leaving the default label.
     */
    private void getMatchState() {
        HttpClient.get(matchStateUrl + "?uid=" + AppConfig.getUid(), new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String respStr) {
                if (e != null || respStr == null) {
                    return;
                }

                try {
                    JSONObject resp = new JSONObject(respStr);
                    if (resp.optInt("err_no") == 0) {
                        JSONObject result = resp.optJSONObject("result");
                        int intent = result.optInt("intent");
                        // Only -1 and 1 change the label; 0 or a missing intent (optInt returns 0)
                        // keeps the initial text.
                        if (intent == -1) {
                            matchStateText.setText("不要匹配");
                        } if (intent == 1) {
                            matchStateText.setText("想要聊天");
                        }
                    }
                } catch (Exception e1) {

                }
            }

        });
    }

    /**
     * Sends the POST {uid, intent} without examining the response, and a JSONException from put is
     * swallowed; onItemSelected updates the label whether or not the write succeeds.
     */
    private void setMatchState(int intent) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("uid", AppConfig.getUid());
            resp.put("intent", intent);

            HttpClient.post(setMatchStateUrl, resp.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String respStr) {

                }
            });
        } catch (Exception e1) {

        }
    }

    /**
     * List header: a single clickable banner image with a fixed height and small vertical margins.
     */
    class HeaderView extends FrameLayout {

        /**
         * Used as the banner's height, 60dp.
         */
        private int headerPadding = ViewUtils.dpToPx(60);
        private int topMargin = ViewUtils.dpToPx(8);
        private int bottomMargin = ViewUtils.dpToPx(4);
        private final ImageView headerIcon;


        public HeaderView(Context context) {
            super(context);
            headerIcon = new ImageView(context);
            headerIcon.setImageResource(R.drawable.card_chatfriend_headerbg);
            headerIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a group notification screen for a fixed group id.
                    AppUiManager.getInstance().showGroupNotification(86578865L);
                }
            });
            addView(headerIcon);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The banner width leaves the default padding on both sides.
            ViewUtils.measureExactly(headerIcon, width - ViewUtils.getDefaultPadding() * 2, headerPadding);
            // Total header height is 60dp + 8dp + 4dp = 72dp, of which the banner takes 60dp.
            setMeasuredDimension(width, headerPadding + topMargin + bottomMargin);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.alignHorizontally(headerIcon, this, topMargin);
        }
    }

    /**
     * One recommendation row: avatar with a level badge, nickname with a gender icon, signature,
     * private-chat button and a bottom divider.
     */
    public static class ItemView extends WaBaseRecycleItem<RecommendUser> {

        /**
         * Endpoint that reduceScore posts to when the row is clicked.
         */
        private String CLICK_DOWN_URL = "https://service.example/profile/user/recommend/chat/select/post";

        private ImageView mAvatarView;
        private ImageView mLevelView;
        private TextView mNickName;
        private ImageView mGenderView;
        private TextView mDescView;
        private TextView mPrivateTalkBtn;
        private View mLineView;

        /**
         * Set by setModel and null until the first bind, which the item click listener checks.
         */
        private RecommendUser mModel;

        private int mAvatarSize = ViewUtils.dpToPx(44);
        private int mLevelSize = ViewUtils.dpToPx(18);
        private int mGenderSize = ViewUtils.dpToPx(22);


        public ItemView(@NonNull Context context) {
            super(context);

            mAvatarView = new ImageView(context);
            addView(mAvatarView);

            mLevelView = new ImageView(context);
            addView(mLevelView);

            mNickName = new TextView(context);
            mNickName.setTextSize(16);
            mNickName.setTextColor(0xff424242);
            mNickName.setSingleLine();
            mNickName.setEllipsize(TextUtils.TruncateAt.END);
            addView(mNickName);

            mGenderView = new ImageView(context);
            addView(mGenderView);

            mDescView = new TextView(context);
            mDescView.setTextSize(12);
            mDescView.setTextColor(0xffa6a6a6);
            mDescView.setSingleLine();
            mDescView.setEllipsize(TextUtils.TruncateAt.END);
            addView(mDescView);

            mLineView = new View(context);
            mLineView.setBackgroundColor(0xffeff1f4);
            addView(mLineView);

            mPrivateTalkBtn = new TextView(getContext());
            mPrivateTalkBtn.setText("私聊");
            mPrivateTalkBtn.setTextColor(0xff3cd4ff);
            mPrivateTalkBtn.setTextSize(14);
            mPrivateTalkBtn.setGravity(Gravity.CENTER);
            ViewUtils.setRoundedBackground(mPrivateTalkBtn, 0xff3cd4ff, ViewUtils.dpToPxRounded(14));
            // The button sends its clicks to this item view's own onClick.
            mPrivateTalkBtn.setOnClickListener(this);
            addView(mPrivateTalkBtn);

            setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
                @Override
                public void onItemClick(Object item, View view) {
                    // A click before any model is bound is ignored.
                    if (mModel == null) return;

                    // The selection record is sent before the chat opens; its outcome does not
                    // affect opening the chat.
                    reduceScore(mModel.userInfo.getUserId());

                    ChatManager.getInstance().openPrivateChatWith(
                            getContext(),
                            mModel.userInfo.getUserId(),
                            mModel.userInfo.getNickName(),
                            mModel.userInfo.getAvatar()
                    );
                }
            });

        }

        /**
         * Left empty; all binding happens in setModel.
         */
        @Override
        protected void onModelChanged(RecommendUser model) {

        }

        @Override
        public void setModel(final RecommendUser item) {
            mModel = item;

            // The avatar is requested with a placeholder and circle-cropped to mAvatarSize (44dp).
            ImageLoader.from(getContext())
                    .load(mModel.userInfo.getAvatar())
                    .apply(new ImageRequestOptions()
                            .placeholder(R.drawable.chat_user_avatar_bg)
                            .cacheStrategy(CacheStrategy.STANDARD)
                            .transform(new CircleCropTransformation(WaApplication.appContext, mAvatarSize)))
                    .into(mAvatarView);
            mNickName.setText(mModel.userInfo.getNickName());

            // When ClickGuard.isEmpty reports the signature as empty, a fixed fallback line is
            // shown instead.
            if (ClickGuard.isEmpty(mModel.userInfo.getDesc())) {
                mDescView.setText("懒得写签名也是一种个性");
            } else {
                mDescView.setText(mModel.userInfo.getDesc());
            }

            // Each case sets visibility itself, so a view bound again keeps no icon state from the
            // previous user; values other than 0 to 2 leave the icon as it was.
            switch (mModel.userInfo.getGender()) {
                case 0:
                    mGenderView.setVisibility(GONE);
                    break;
                case 1:
                    mGenderView.setVisibility(VISIBLE);
                    mGenderView.setImageResource(R.drawable.user_info_male);
                    break;
                case 2:
                    mGenderView.setVisibility(VISIBLE);
                    mGenderView.setImageResource(R.drawable.user_info_female);
                    break;
            }

            // The level badge is looked up by resource name, e.g. level 5 resolves the drawable
            // named level5 in the app package.
            String levelStr = mModel.userInfo.getLevel() + "";
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            int drawableID = getResources().getIdentifier("level"+levelStr, "drawable", appInfo.packageName);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableID);
            mLevelView.setImageBitmap(bm);

            // Both text views are measured with AT_MOST specs, so new text can change their width,
            // and a layout pass is requested.
            mNickName.requestLayout();
            mDescView.requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The base height is the 44dp avatar plus the default padding, and
            // setMeasuredDimension adds the default padding once more.
            int height = mAvatarSize + ViewUtils.getDefaultPadding();

            ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);
            ViewUtils.measureExactly(mLevelView, mLevelSize, mLevelSize);
            // The nickname may use at most the row width minus the avatar and 32dp of spacing.
            mNickName.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPxRounded(32) - mAvatarSize, MeasureSpec.AT_MOST), 0);
            ViewUtils.measureExactly(mGenderView, mGenderSize, mGenderSize);
            // The signature is capped at three fifths of the row, and the division happens first,
            // e.g. 1080px gives 1080/5*3 = 648px.
            mDescView.measure(MeasureSpec.makeMeasureSpec(width / 5 * 3, MeasureSpec.AT_MOST), 0);
            // Divider thickness is the pixel size of 16dp divided by 16, e.g. 48px/16 = 3px on a
            // display where 16dp is 48px.
            ViewUtils.measureExactly(mLineView, width, ViewUtils.dpToPx(16) / 16);
            ViewUtils.measureExactly(mPrivateTalkBtn, ViewUtils.dpToPx(64), ViewUtils.dpToPx(28));

            setMeasuredDimension(width, height + ViewUtils.getDefaultPadding());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The avatar goes first because the badge, nickname, signature and button positions
            // are all read from its bounds.
            ViewUtils.layoutAt(mAvatarView, ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(16));
            // The badge's bottom-right corner matches the avatar's bottom-right corner, so it
            // overlaps the avatar.
            ViewUtils.layoutAt(mLevelView, mAvatarView.getRight() - mLevelView.getMeasuredWidth(), mAvatarView.getBottom() - mLevelView.getMeasuredHeight());
            ViewUtils.layoutAt(mNickName, mAvatarView.getRight() + ViewUtils.dpToPxRounded(12), mAvatarView.getTop());
            // The gender icon starts at the nickname's right edge, which is why setModel requests
            // a relayout of the nickname.
            ViewUtils.alignVertically(mGenderView, mNickName, mNickName.getRight());
            // The signature's bottom lines up with the avatar's bottom, starting at the nickname's
            // left edge.
            ViewUtils.layoutAt(mDescView, mNickName.getLeft(), mAvatarView.getBottom() - mDescView.getMeasuredHeight());
            // The divider sits at the very bottom of the row, 16dp from the left edge.
            ViewUtils.layoutAt(mLineView, ViewUtils.dpToPxRounded(16), getMeasuredHeight() - ViewUtils.dpToPx(16) / 16);
            // The button's right edge is the default padding in from the row's right edge, aligned
            // against the avatar.
            ViewUtils.alignVertically(mPrivateTalkBtn, mAvatarView, getMeasuredWidth() - ViewUtils.getDefaultPadding() - mPrivateTalkBtn.getMeasuredWidth());
        }

        @Override
        public void release() {
            super.release();
        }

        /**
         * Posts {uid, member_uid} for the clicked user; the response is ignored and a
         * JSONException from put is swallowed.
         */
        private void reduceScore(int memberUid) {
            JSONObject resp = new JSONObject();
            try {
                resp.put("uid", AppConfig.getUid());
                resp.put("member_uid", memberUid);

                HttpClient.post(CLICK_DOWN_URL, resp.toString(), new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception e, String respStr) {

                    }
                });
            } catch (Exception e1) {

            }
        }
    }
}
