package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.card_feature.talk.private_talk.PrivateTalkView;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.widget.CenteredImageSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import unnamed.ImageRequestOptions;
import unnamed.LabMessageParser;
import unnamed.HttpClient;
import unnamed.ViewUtils;
import unnamed.ClickGuard;
import unnamed.CircleCropTransformation;
import unnamed.ViewClickListener;
import unnamed.StringUtils;
import unnamed.UserManager;

/**
 * Card showing the privity score between two users, their avatars, a summary of their interactions
 * and a button to say hi. It always measures 296x310 dp, and every child is placed by hand in
 * onLayout.
 */
public class PrivityChatCard extends FrameLayout {

    private WaUserInfoModel selfUser, otherUser;

    private View headerBackground;
    private TextView titleText;
    private TextView scoreText;

    private CircleAvatarView selfAvatar, otherAvatar;
    private TextView summaryText;

    private TextView inviteButton;
    private TextView tipText;

    private TextView selfClapBadge,  otherClapBadge;

    private boolean requesting = false;

    public ChatListItem chatItem;
    private WaSystemCard systemCard;

    /**
     * Posts a "hi" (clap) for this card's message. An empty data field in the response counts as
     * success. A non-empty field is shown as a warning toast instead.
     */
    private Runnable clapRunnable = new Runnable() {
        @Override
        public void run() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", UserManager.getInstance().getUserId());
                WaLabChatModel model = (WaLabChatModel) chatItem.getModel();
                jsonObject.put("msg_id", model.mMessageId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpClient.post("https://api.service.example/arena/user/privity/claps/post", jsonObject.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String response) {
                    // A network error or a null response is dropped without feedback, so the
                    // button and badges stay as they were.
                    if (e != null || response == null) return;

                    if (!ClickGuard.isSuccess(response)) return;

                    JSONObject R = ClickGuard.parseResponse(response);
                    String msg = ClickGuard.getDataField(R);
                    if (StringUtils.isEmpty(msg)) {
                        // updateInviteButton applies its change through post(). The badge
                        // visibility below is set directly inside the callback.
                        updateInviteButton(true);
                        selfClapBadge.setVisibility(View.VISIBLE);
                        // Both sides have now said hi
                        if (otherClapBadge.getVisibility() == View.VISIBLE) {
                            WaSystemCard.InvitePanel.showInviteDialog(getContext(), otherUser);
                        }
                    } else {
                        AppUiManager.getInstance().showWarningToast(msg);
                    }
                }
            });
        }
    };

    // Fetches the current version of this message and refreshes the system card when its data changed
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // While a fetch is in flight, further runs return at once.
            if (requesting) return;

            requesting = true;
            // The message id is read through a cast to WaLabChatModel, so the item's model must be
            // of that type.
            HttpClient.get("https://api.service.example/arena/room/private/message/get?uid=" + UserManager.getInstance().getUserId() + "&msg_id=" + ((WaLabChatModel) chatItem.getModel()).mMessageId, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String response) {
                    requesting = false;
                    if (e != null || response == null) return;

                    if (!ClickGuard.isSuccess(response)) return;

                    JSONObject R = ClickGuard.parseResponse(response);
                    WaLabChatModel model = LabMessageParser.parseFirst(R);
                    if (model == null) return;

                    // Equal raw data means nothing changed, so the system card is not rebuilt.
                    if (chatItem.getData().equals(model.mData)) {
                        return;
                    }

                    chatItem.setData(model.mData);
                    chatItem.setDataModel(model.mDataModel);
                    // setSystemCard must have been called before a changed model arrives, or this
                    // posted call has no card to update.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            systemCard.setModel(chatItem);
                        }
                    });

                    requesting = false;

                }
            });
        }
    };

    /**
     * Children are added in z-order, and later views draw on top. This keeps the clap badges above
     * the avatars they overlap.
     */
    public PrivityChatCard(@NonNull Context context, ChatListItem cli) {
        super(context);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xffffffff);
        // 1 dp orange border with 6 dp rounded corners.
        gd.setStroke(ViewUtils.dpToPxRounded(1), 0xffff9966);
        gd.setCornerRadius(ViewUtils.dpToPxRounded(6));
        setBackground(gd);

        chatItem = cli;

        headerBackground = new View(getContext());
        headerBackground.setBackgroundResource(R.drawable.privity_header_bg);
        addView(headerBackground);

        titleText = new TextView(getContext());
        titleText.setTextSize(14);
        titleText.setTextColor(0xfffee8e4);
        titleText.setText("默契度");
        this.addView(titleText);

        scoreText = new TextView(getContext());
        scoreText.setTextSize(26);
        scoreText.setTextColor(0xffffffff);
        this.addView(scoreText);

        selfAvatar = new CircleAvatarView(getContext());
        this.addView(selfAvatar);

        otherAvatar = new CircleAvatarView(getContext());
        this.addView(otherAvatar);

        summaryText = new TextView(getContext());
        summaryText.setTextSize(14);
        summaryText.setTextColor(0xff424242);
        summaryText.setText("茫茫人海中你和TA之间");
        summaryText.setGravity(Gravity.CENTER);
        this.addView(summaryText);

        inviteButton = new TextView(getContext());
        inviteButton.setTextSize(20);
        inviteButton.setBackgroundResource(R.drawable.privity_invite_btn);
        inviteButton.setGravity(Gravity.CENTER);
        inviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clapRunnable.run();
            }
        });

        addView(inviteButton);

        tipText = new TextView(getContext());
        tipText.setTextColor(0xff808080);
        tipText.setTextSize(12);
        tipText.setGravity(Gravity.CENTER_VERTICAL);
        addView(tipText);

        selfClapBadge = new TextView(getContext());
        selfClapBadge.setTextColor(0xffffffff);
        selfClapBadge.setTextSize(13);
        selfClapBadge.setText("Hi");
        selfClapBadge.setGravity(Gravity.CENTER);

        // One gradient is shared by both badges, so changing it changes both. A 10.5 dp radius on
        // an 18 dp tall badge gives fully rounded ends.
        gd = new GradientDrawable();
        gd.setColors(new int[]{0xff51edea, 0xff55aef7});
        gd.setCornerRadius(ViewUtils.dpToPx(10.5f));
        selfClapBadge.setBackground(gd);

        selfClapBadge.setVisibility(GONE);
        addView(selfClapBadge);

        otherClapBadge = new TextView(getContext());
        otherClapBadge.setTextColor(0xffffffff);
        otherClapBadge.setTextSize(13);
        otherClapBadge.setText("Hi");
        otherClapBadge.setGravity(Gravity.CENTER);

        otherClapBadge.setBackground(gd);

        otherClapBadge.setVisibility(GONE);
        addView(otherClapBadge);
    }

    /**
     * Runs on the UI thread through post(). When invited is true, the button is disabled and
     * greyed so a second hi cannot be sent from it.
     */
    private void updateInviteButton(final boolean invited) {
        post(new Runnable() {
            @Override
            public void run() {
                inviteButton.setEnabled(!invited);
                if (invited) {
                    inviteButton.setText("已打招呼");
                    inviteButton.setTextColor(0xff808080);
                } else {
                    inviteButton.setText("打招呼");
                    inviteButton.setTextColor(0xffffffff);
                }
            }
        });
    }

    /**
     * The summary is built as HTML so each count can carry its own color, and the <br> gives the
     * line break. Zero counts are left out, and a space goes only between parts that are present.
     * Example: like=3, comment=0, forward=2 gives "赞过3次 投稿转帖2次" on the second line. When all three
     * are zero, a plain string is used and its \r\n breaks the line.
     */
    private void updateSummary(int like, int comment, int forward) {
        if (like == 0 && comment == 0 && forward == 0) {
            summaryText.setText("茫茫人海中你和TA相互\r\n加为好友");
        } else {
            String summary = "茫茫人海中你和TA之间<br>\r\n";
            boolean sep = false;
            if (like > 0) {
                summary += "赞过<font color='#FF6627'>" + like + "</font>次";
                sep = true;
            }

            if (comment > 0) {
                if (sep) summary += " ";
                summary += "评论<font color='#18BDFF'>" + comment + "</font>次";
                sep = true;
            }

            if (forward > 0) {
                if (sep) summary += " ";
                summary += "投稿转帖<font color='#117BFD'>" + forward + "</font>次";
            }

            summaryText.setText(Html.fromHtml(summary));
        }
    }

    /**
     * The flower name picks its icon, and any unlisted name falls back to the red one.
     */
    private void setTip(String flower) {
        String tip = "打个招呼就能获得 " + flower + " 啦";
        SpannableString spannableString = new SpannableString(tip);
        int res = R.drawable.n_flower_red;
        switch (flower) {
            case "小红花":
                res = R.drawable.n_flower_red;
                break;
            case "小金花":
                res = R.drawable.n_flower_yellow;
                break;
            case "小蓝花":
                res = R.drawable.n_flower_blue;
                break;
            case "小紫花":
                res = R.drawable.n_flower_purple;
                break;
        }

        // Replace the flower name with its icon
        CenteredImageSpan span = new CenteredImageSpan(getContext(), res);
        // The tip is built from the flower name, so indexOf finds it at the place where it was
        // inserted.
        int index = spannableString.toString().indexOf(flower);
        spannableString.setSpan(span, index, index + flower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(spannableString);
    }

    public void setSystemCard(WaSystemCard card) {
        systemCard = card;
    }

    /**
     * The "R" field holds a JSON string that is parsed again here. Missing numbers read as 0. A
     * JSONException stops the update part way, and views already set keep their new values.
     */
    public void setModel(JSONObject data) {
        try {
            JSONObject rr = new JSONObject(data.optString("R"));
            int privityScore = rr.optInt("privity_score");

            int like = rr.optInt("user_session_like");
            int comment = rr.optInt("user_session_comment");
            int forward = rr.optInt("user_session_forward");
            int audit = rr.optInt("user_session_audit");

            JSONObject su0 = rr.optJSONObject("first_user");
            JSONObject su1 = rr.optJSONObject("second_user");

            String flower = rr.optString("flower");
            JSONArray claps = rr.optJSONArray("claps");

            this.scoreText.setText(privityScore + "");

            WaUserInfoModel user0 = JsonReflector.fromJsonObject(WaUserInfoModel.class, su0);
            WaUserInfoModel user1 = JsonReflector.fromJsonObject(WaUserInfoModel.class, su1);
            // The logged-in user is shown on the right, the other user on the left
            if (user0.getUserId() == AppConfig.getUid()) {
                selfUser = user0;
                otherUser = user1;
            } else {
                selfUser = user1;
                otherUser = user0;
            }

            selfAvatar.loadAvatar(selfUser.getAvatar(), ViewUtils.dpToPxRounded(83));
            selfAvatar.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    ProfileApi.openFansGroup(getContext(), selfUser.getUserId());
                }
            });
            otherAvatar.loadAvatar(otherUser.getAvatar(), ViewUtils.dpToPxRounded(83));
            otherAvatar.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    ProfileApi.openFansGroup(getContext(), otherUser.getUserId());
                }
            });

            // The audit count is added to the forward count and shown as one "投稿转帖" figure.
            updateSummary(like, comment, forward + audit);

            setTip(flower);

            // Both badges are hidden first so a rebind does not keep earlier state. Any clap id
            // other than the current user's turns on the other user's badge.
            selfClapBadge.setVisibility(GONE);
            otherClapBadge.setVisibility(GONE);
            boolean yielded = false;
            for (int i = 0; i < claps.length(); i++) {
                int clap = claps.optInt(i);
                if (UserManager.getInstance().getUserId() == clap) {
                    selfClapBadge.setVisibility(VISIBLE);
                    yielded = true;
                } else {
                    otherClapBadge.setVisibility(VISIBLE);
                }
            }

            // The button is disabled only when the current user's id appears in claps.
            updateInviteButton(yielded);

            // Every bind queues a server refresh of this message on the view's message queue.
            post(loadRunnable);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Find the enclosing private talk view
                    ViewParent parent = getParent();
                    // Walks up to the nearest PrivateTalkView ancestor. If there is none, the
                    // click does nothing.
                    while (parent != null && !(parent instanceof PrivateTalkView)) {
                        parent = parent.getParent();
                    }

                    if (parent != null) {
                        ((PrivateTalkView) parent).showPopup("0");
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The card ignores the parent's measure specs and always takes a fixed size.
        int width = ViewUtils.dpToPxRounded(296), height = ViewUtils.dpToPxRounded(310);

        ViewUtils.measureExactly(headerBackground, width, ViewUtils.dpToPxRounded(148));
        ViewUtils.setSquareSize(selfAvatar, ViewUtils.dpToPxRounded(83));
        ViewUtils.setSquareSize(otherAvatar, ViewUtils.dpToPxRounded(83));
        // A spec of 0 is UNSPECIFIED, so these text views measure to their natural size.
        titleText.measure(0, 0);
        scoreText.measure(0, 0);

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The summary spans the full card width so its centered gravity centers the text on the
        // card.
        summaryText.measure(widthSpec, 0);
        ViewUtils.measureExactly(inviteButton, ViewUtils.dpToPxRounded(192), ViewUtils.dpToPxRounded(42));
        tipText.measure(0, 0);
        ViewUtils.measureExactly(selfClapBadge, ViewUtils.dpToPxRounded(29), ViewUtils.dpToPxRounded(18));
        ViewUtils.measureExactly(otherClapBadge, ViewUtils.dpToPxRounded(29), ViewUtils.dpToPxRounded(18));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(headerBackground, 0, 0);
        // The title is centered 37 dp from the top, and the score sits directly below it.
        ViewUtils.layoutAt(titleText, (getMeasuredWidth() - titleText.getMeasuredWidth()) / 2, ViewUtils.dpToPxRounded(37));
        ViewUtils.layoutAt(scoreText, (getMeasuredWidth() - scoreText.getMeasuredWidth()) / 2, titleText.getBottom());

        // The avatars sit 17 dp outside the title's edges, so their x positions depend on the
        // title's measured width. The other user goes on the left and the current user on the
        // right.
        ViewUtils.layoutAt(otherAvatar, titleText.getLeft() - otherAvatar.getMeasuredWidth() - ViewUtils.dpToPxRounded(17), ViewUtils.dpToPxRounded(28));
        ViewUtils.layoutAt(selfAvatar, titleText.getRight() + ViewUtils.dpToPxRounded(17), ViewUtils.dpToPxRounded(28));

        ViewUtils.layoutAt(summaryText, 0, headerBackground.getBottom() + ViewUtils.dpToPxRounded(12));

        // The tip is anchored 12 dp above the bottom. The button is placed 6 dp above the tip, so
        // it must be laid out after the tip.
        ViewUtils.layoutAt(tipText, (getMeasuredWidth() - tipText.getMeasuredWidth()) / 2, getMeasuredHeight() - tipText.getMeasuredHeight() - ViewUtils.dpToPxRounded(12));
        ViewUtils.layoutAt(inviteButton, (getMeasuredWidth() - inviteButton.getMeasuredWidth()) / 2, tipText.getTop() - inviteButton.getMeasuredHeight() - ViewUtils.dpToPxRounded(6));

        // Each badge sits in the bottom-right corner of its avatar.
        ViewUtils.layoutAt(otherClapBadge, otherAvatar.getRight() - otherClapBadge.getMeasuredWidth(), otherAvatar.getBottom() - otherClapBadge.getMeasuredHeight());
        ViewUtils.layoutAt(selfClapBadge, selfAvatar.getRight() - selfClapBadge.getMeasuredWidth(), selfAvatar.getBottom() - selfClapBadge.getMeasuredHeight());
    }


    /**
     * ImageView that draws a translucent white ring over its image. The 3 dp padding also serves
     * as the stroke width.
     */
    public class CircleAvatarView extends ImageView {
        private int padding = ViewUtils.dpToPx(3);
        private Paint strokePaint = new Paint();

        public CircleAvatarView(Context context) {
            super(context);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(0x59ffffff);

            setPadding(padding, padding, padding, padding);
            strokePaint.setStrokeWidth(padding);
        }

        /**
         * Does nothing when ClickGuard reports the activity as destroyed. width is handed to the
         * circle crop transformation.
         */
        public void loadAvatar(String url, int width) {
            if (ClickGuard.isActivityDestroyed(getContext())) {
                return;
            }

            ImageLoader.with(getContext())
                    .load(url)
                    .apply(new ImageRequestOptions()
                            .placeholder(R.drawable.user_icon_22)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new CircleCropTransformation(WaApplication.appContext, width)))
                    .into(this);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            // Let the ring drawn in onDraw extend past the view bounds
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).setClipChildren(false);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The radius is half the height minus the padding, plus 1 px. At 83 dp and density 2
            // (166 px, padding 6 px), that is 83 − 6 + 1 = 78 px.
            canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f, getMeasuredHeight() / 2.0f - padding + 1, strokePaint);
        }
    }
}
