/*
 * Renders the footer area of a group feed card: an optional author line, an action bar of icon
 * buttons, an optional comment-count header and comment list, a pick/diss moderation control and a
 * picked-by-groups card, stacked vertically. bind() must run before any button is tapped or counts
 * are refreshed, because it sets callback, basicCard, feedItem and cardData, which the inner
 * ActionBar and ActionButton classes read directly from the outer instance. A button tap either
 * calls a manager and reports back to the host through ListBridge.onEvent, or changes cardData
 * counters in place and then calls refreshCounts so the shown counts come from that shared state.
 * submitPick races a one-second timer against the audit request, and whichever finishes first
 * clears pendingTimeout so the other skips the toast and count update.
 */
package cn.fenbedex.fensib.group;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.flow.WaTopicFlowModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.chat.list.LegoActionManager;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.ChatState;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.danmu.DanmuPopup;
import cn.fenbedex.fensib.danmu.ViewFinder;
import cn.fenbedex.fensib.group.combination.PickDissView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.fansgroup.WaHeatView;
import cn.fenbedex.fensib.home.user.fansgroup.location.LocationInfo;
import cn.fenbedex.fensib.home.user.ugc.WaShareToGroupView;

import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ChatItem;
import unnamed.ClickGuard;
import unnamed.IconButton;
import unnamed.UserManager;
import unnamed.ViewUtils;

/**
 * Custom ViewGroup that measures and places its children by hand instead of using layout params;
 * each child's visibility, set mostly in bind(), decides whether it takes space.
 */
public class GroupCardView extends ViewGroup {
    // 块主体
    private final ActionBar actionBar;
    private final CommentListView commentList;
    private PickDissView combinationView;
    private TextView commentsHeader;
    /**
     * Taken from feedItem.header in bind(); button taps change its counters in place, and
     * refreshCounts reads them back.
     */
    private ChatState cardData; // 基础数据
    private ChatItem feedItem;  // 主feed

    /**
     * Host bridge set in bind(); its flags choose which controls show, and it receives numbered
     * events through onEvent.
     */
    private ListBridge callback;

    /**
     * Set by the constructor; only its bottom edge is read, as the count placed into the
     * ChatSession sent with event 15.
     */
    private View anchorView;
    private TextView nameView;
    private ImageView iconView;
    private TextView extraView;
    private int sidePadding;
    private GroupCardModel basicCard;
    private int innerPadding;
    /**
     * smallGap follows the action bar; largeGap goes with the comment list in both measure and
     * layout.
     */
    private int smallGap;
    private int largeGap;

    private PickedByGroupsView extraCard;

    public GroupCardView(Context context, View anchorView) {
        super(context);
        setContentDescription(getClass().getSimpleName());

        setBackgroundColor(0xffffffff);
        sidePadding = ViewUtils.dpToPx(16);
        innerPadding = ViewUtils.dpToPx(16);

        smallGap = ViewUtils.dpToPx(6);
        largeGap = ViewUtils.dpToPx(10);
        this.anchorView = anchorView;

        nameView = new TextView(getContext());
        nameView.setTextSize(12);
        nameView.setTextColor(0xFFa6a6a6);


        // Tapping the author line calls unlikeAuthor for the sender's uid, after two ClickGuard
        // checks; a rapid repeat tap or an intercepted context returns without acting.
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ClickGuard.isFastClick()) {
                    return;
                }
                if(ClickGuard.shouldIntercept(getContext())) {
                    return;
                }
                FansGroupManager.getInstance().unlikeAuthor(getContext(), cardData.sender.mUid);
            }
        });

        nameView.setPadding(ViewUtils.dpToPxRounded(8), ViewUtils.dpToPxRounded(2),
                ViewUtils.dpToPxRounded(8), ViewUtils.dpToPxRounded(2));
        addView(nameView);



        iconView = new ImageView(getContext());
        iconView.setImageResource(R.mipmap.icon_unlike);
        addView(iconView);

        extraView = new TextView(getContext());
        extraView.setTextSize(12);
        extraView.setTextColor(0xFFcccccc);

        addView(extraView);

        ViewUtils.setRoundCorners(nameView, 0x10000000, ViewUtils.dpToPxRounded(4));

        actionBar = new ActionBar(context);
        addView(actionBar);

        // Hidden until bind() finds sub-items while the host is in compact-image mode.
        commentsHeader = new TextView(context);
        commentsHeader.setVisibility(GONE);
        commentsHeader.setBackgroundColor(0xfff1f3f5);
        commentsHeader.setTextColor(0xff666666);
        commentsHeader.setTextSize(14);
        commentsHeader.setGravity(Gravity.CENTER);
        commentsHeader.setPadding(0, ViewUtils.dpToPxRounded(4), 0, ViewUtils.dpToPxRounded(4));
        addView(commentsHeader);

        commentList = new CommentListView(context);
        addView(commentList);

        combinationView = new PickDissView(context);
        // The control reports true for pick and false for diss; both go to the same submitPick
        // that the action bar's PICK button uses.
        combinationView.setCallback(new ValueResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean user) {
                submitPick(user);
            }
        });
        addView(combinationView);

        extraCard = new PickedByGroupsView(context);
        addView(extraCard);
    }

    /**
     * Fallback timer of the latest submitPick; non-null means neither the timer nor the server
     * response has applied the result yet.
     */
    private Runnable pendingTimeout;
    /**
     * Logs the analytics event first, so it is recorded even when the null checks below abort.
     * Example: pickOrDiss=true gives type PICK; if the server answers within 1000 ms the response
     * path shows the toast, otherwise the timer does, and either way groupInfo.total rises by one
     * and event 18 carries basicCard.
     */
    private void submitPick(boolean pickOrDiss) {
        final String type;
        if(pickOrDiss) {
            type = "PICK";
            Analytics.getInstance().logEvent(getContext(), "fanquan_admin_pick");
        } else {
            type = "DISS";
            Analytics.getInstance().logEvent(getContext(), "fanquan_admin_diss");
        }
        // 提交网络请求
        if(cardData == null) {
            AppUiManager.getInstance().showWarningToast("这里好像出了点问题");
            return;
        }

        if(feedItem == null) {
            AppUiManager.getInstance().showWarningToast("这里好像出了点问题");
            return;
        }

        // Result shown if no response has arrived after 1000 ms; it does the same toast, total
        // increment and event 18 as the response path, then clears pendingTimeout so a late
        // response skips them.
        pendingTimeout = new ActionCallback() {
            @Override
            public void execute() {
                AppUiManager.getInstance().showSuccessToast(type + "成功");
                if("PICK".equals(type) && basicCard.groupInfo != null) {
                    basicCard.groupInfo.total += 1;
                }
                callback.onEvent(18, basicCard);
                pendingTimeout = null;
            }
        };
        postDelayed(pendingTimeout, 1000);

        // Prefers the group id of the host's current model and falls back to the one stored on the
        // card item.
        String groupId;
        if(callback.currentModel != null) {
            groupId = callback.currentModel.groupId;
        } else {
            groupId = cardData.item.groupId;
        }
        FansGroupManager.getInstance().auditLego(getContext(), groupId, feedItem.id, UserManager.getInstance().getUserId(), type, new ValueResultCallback<String>() {
            @Override
            public void onResult(String data) {
                // An unparsable response returns before pendingTimeout is touched, so the timer
                // still fires and reports success.
                JSONObject jsonObject = ClickGuard.parseJson(data);
                if(jsonObject == null) {
                    return;
                }
                // The response came first: the timer is cancelled and the result applied once. An
                // error message in the payload replaces the success toast, but the total increment
                // and event 18 still run.
                if(pendingTimeout != null) {
                    removeCallbacks(pendingTimeout);
                    pendingTimeout = null;
                    String eCode = ClickGuard.getErrorMessage(jsonObject);
                    if(eCode == null) {
                        AppUiManager.getInstance().showSuccessToast(type + "成功");
                    } else {
                        AppUiManager.getInstance().showWarningToast(eCode);
                    }
                    if("PICK".equals(type) && basicCard.groupInfo != null) {
                        basicCard.groupInfo.total += 1;
                    }
                    callback.onEvent(18, basicCard);
                }

                // The points object is sent with event 20 whether or not the timer already fired;
                // optJSONObject gives null when the key is absent.
                JSONObject jsonPoints = jsonObject.optJSONObject("points"); // 得到积分信息
                callback.onEvent(20, jsonPoints);
            }
        });
    }

    /**
     * Only re-reads cardData counters into the action bar; nothing is rebound or remeasured.
     */
    public void refresh() {
        actionBar.refreshCounts();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int xPos = sidePadding;
        int yPos = 0;
        if (nameView.getVisibility() == VISIBLE) {
            nameView.measure(0, MeasureSpec.getSize(18));
            yPos += nameView.getMeasuredHeight();
            yPos += ViewUtils.dpToPxRounded(8);
        }
        if (iconView.getVisibility() == VISIBLE) {
            ViewUtils.measureExactly(iconView, ViewUtils.dpToPxRounded(14), ViewUtils.dpToPxRounded(14));
            extraView.measure(0, 0);
            if(nameView.getVisibility() == GONE) {
                yPos += extraView.getMeasuredHeight();
            }
        }

        // The action bar is measured 16dp narrower than the card, matching the 16dp left offset it
        // gets in onLayout.
        ViewUtils.measureExactly(actionBar, width - ViewUtils.dpToPxRounded(16), 0);
        yPos += actionBar.getMeasuredHeight();
        yPos += smallGap;


        if(commentsHeader.getVisibility() == VISIBLE) {
            ViewUtils.measureExactly(commentsHeader, width, ViewUtils.dpToPxRounded(35));
            yPos += commentsHeader.getMeasuredHeight();
        }

        if (commentList.getVisibility() == VISIBLE) {
            yPos += largeGap;
            ViewUtils.measureExactly(commentList, width, 0);
            yPos += commentList.getMeasuredHeight();
        }

        // The 16dp added for the pick/diss control is what onLayout spends as 8dp above it and 8dp
        // below it.
        if(combinationView.getVisibility() == VISIBLE) {
            ViewUtils.measureExactly(combinationView, width, 0);
            yPos += combinationView.getMeasuredHeight();
            yPos += ViewUtils.dpToPxRounded(16);
        }

        // extraCard's height is counted here because onLayout pins it to the bottom of the
        // measured height.
        if (extraCard.getVisibility() == VISIBLE) {
            ViewUtils.measureExactly(extraCard, width, 0);
            yPos += extraCard.getMeasuredHeight();
        }

        // Closing adjustment: with the comment header shown, the total is pulled in by 10dp;
        // otherwise 12dp of bottom space is added.
        if(commentsHeader.getVisibility() == VISIBLE) {
            yPos -= ViewUtils.dpToPxRounded(10);
        } else {
            yPos += ViewUtils.dpToPxRounded(12);
        }

        setMeasuredDimension(width, yPos);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int currentY = 0;

        if (iconView.getVisibility() == VISIBLE) {
            // The icon row sits 10dp from the top, and extraView is centred vertically on the
            // icon, 2dp to its right.
            ViewUtils.layoutAt(iconView, ViewUtils.getDefaultPadding(), ViewUtils.dpToPxRounded(10));
            ViewUtils.alignVertically(extraView, iconView, iconView.getRight() + ViewUtils.dpToPxRounded(2));
            currentY += extraView.getMeasuredHeight();
        }

        if (nameView.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(nameView, ViewUtils.dpToPxRounded(16), currentY);
            currentY += nameView.getMeasuredHeight();
            currentY += ViewUtils.dpToPxRounded(8);
        }

        ViewUtils.layoutAt(actionBar, ViewUtils.dpToPxRounded(16), currentY);
        currentY += actionBar.getMeasuredHeight();
        currentY += smallGap;
        if (combinationView.getVisibility() == VISIBLE) {
            currentY += ViewUtils.dpToPxRounded(8);
            // Right-aligned: x is the card's measured width minus the control's measured width.
            ViewUtils.layoutAt(combinationView, getMeasuredWidth() - combinationView.getMeasuredWidth(), currentY);
            currentY += ViewUtils.dpToPxRounded(8);
            currentY += combinationView.getMeasuredHeight();
        }


        if(commentsHeader.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(commentsHeader, 0, currentY);
            currentY += commentsHeader.getMeasuredHeight();
        }

        if (commentList.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(commentList, 0, currentY);
            currentY += commentList.getMeasuredHeight();
            currentY += largeGap;
        }

        // Reset to the bottom edge so extraCard ends flush with the card, whatever was laid out
        // above it.
        currentY = getMeasuredHeight();
        if (extraCard.getVisibility() == VISIBLE) {
            currentY -= extraCard.getMeasuredHeight();
            ViewUtils.layoutAt(extraCard, 0, currentY);
        }
    }

    /**
     * Stores the model and bridge and takes feedItem and cardData from it, so card.info and its
     * header must be non-null. Most optional children are hidden first and then shown again from
     * the new card's data, so a reused view drops what it showed for the previous card.
     */
    public void bind(GroupCardModel card, ListBridge me) {
        callback = me;
        // 初始化基础数据
        basicCard = card;
        // 初始化feed数据
        feedItem = card.info;
        // 基础数据
        cardData = feedItem.header;


        // 回复区域
        commentList.setVisibility(GONE);
        commentList.setListBridge(me);
        commentList.setBasicCardData(card);



        commentsHeader.setVisibility(GONE);
        // The count header shows only in compact-image mode and only when there are sub-items; for
        // example, 3 sub-items give the text 全部评论（3）.
        if(callback.useCompactImage) {
            if(feedItem.subItems.size() > 0) {
                commentsHeader.setVisibility(VISIBLE);
                commentsHeader.setText("全部评论（" + feedItem.subItems.size() + "）");
            }
        }

        // 一级评论区域
        if(feedItem.subItems.size() > 0) {
            commentList.setVisibility(View.VISIBLE);
            commentList.setData(feedItem);
        }

        actionBar.refreshCounts();

        // With clicks disabled, both pick controls are hidden. With a current model, a group that
        // has a host hides the pick/diss view, and one without a host shows it. With clicks
        // enabled but no current model, neither control's visibility is changed here.
        if(!callback.enableClick) {
            combinationView.setVisibility(View.GONE);
            actionBar.setPickVisible(false);
        } else {
            if(callback.currentModel != null) {
                if(callback.currentModel.hasHost()) {
                    combinationView.setVisibility(View.GONE);
                    actionBar.setPickVisible(false);
                } else {
                    combinationView.setVisibility(View.VISIBLE);
                    actionBar.setPickVisible(false);
                }
            }
        }


        // The picked-by-groups footer shows only when the host asks for it, and it is then bound
        // to this feed.
        extraCard.setVisibility(View.GONE);
        if(callback.showFooter) {
            extraCard.setVisibility(View.VISIBLE);
            extraCard.bindData(feedItem);
        }

        // 渲染作者
        String name;
        if(cardData.sender.mName == null) {
            name = null;
        } else {
            name = cardData.sender.mName;
        }
        if (name != null) {
            // The name is HTML-escaped before it goes into the font markup, so characters like <
            // in a user name show as text; the line reads as the name followed by 发布.
            nameView.setText(Html.fromHtml("<font color=\'#424242\'>" + TextUtils.htmlEncode(name) + "</font>" + " 发布"));
            nameView.requestLayout();
            // Even with a name present, shouldShowName() can hide the author line.
            if(shouldShowName()) {
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(GONE);
            }
        } else {
            nameView.setVisibility(View.GONE);
        }
        String customBrand = "";
        if(!customBrand.equals("")) {
            extraView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            extraView.setText(customBrand);
        } else {
            extraView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        }
    }


    /**
     * Report or edit mode always shows the author; otherwise the name is hidden only when
     * cardData.getCount() equals the sender uid. It reads callback and cardData, so bind() must
     * have run.
     */
    public boolean shouldShowName() {
        if(callback.enableReport) {
            return true;
        }
        if(callback.enableEdit) {
            return true;
        }
        return !(cardData.getCount() == cardData.sender.mUid);
    }



    // 隐藏combination
    public void hideCombination() {
        combinationView.setVisibility(GONE);
    }

    /**
     * Raises endTime, the counter that refreshCounts shows on the like button, then redraws the
     * counts.
     */
    public void onLikeAdded() {
        cardData.endTime += 1;
        actionBar.refreshCounts();
    }

    /**
     * Only asks the comment list to release its players; no comment data is reloaded.
     */
    public void refreshComments() {
        commentList.releasePlayers();
    }

    /**
     * Inner, non-static bar, so its buttons can reach the outer card's cardData, feedItem and
     * callback. The like button sits at the left edge, and the rest are stacked leftward from the
     * right edge in onLayout.
     */
    public class ActionBar extends ViewGroup {
        private final ActionButton likeButton;
        public final ActionButton repostButton;
        public final ActionButton thumbButton;
        public final ActionButton forwardButton;
        public final ActionButton commentButton;
        private int barHeight = ViewUtils.dpToPx(28);
        public TextView pickButton;

        public ActionBar(Context context) {
            super(context);
            // Type 4 button: it shows the endTime counter, and a tap opens the heat view instead
            // of toggling.
            likeButton = new ActionButton(context, R.mipmap.icon_vote_point, R.mipmap.icon_vote_delete, "0", 4);
            addView(likeButton);

            // Type 3 button, created hidden and without a count; a tap shows a danmu popup over
            // the enclosing stream card.
            repostButton = new ActionButton(context, R.mipmap.share_star2, R.mipmap.share_star2, "0", 3);
            repostButton.setCountVisible(false);
            repostButton.setVisibility(GONE);
            addView(repostButton);

            // Type 0 button: a tap toggles the like remotely, and refreshCounts drives its fire or
            // cancel icon from cardData.isFlagged().
            thumbButton = new ActionButton(context, R.mipmap.icon_fire, R.mipmap.icon_fire_cancel, "0", 0);
            thumbButton.setCountVisible(false);
            addView(thumbButton);

            // Type 1 button: a tap starts the comment flow, despite the forward icon.
            forwardButton = new ActionButton(context, R.mipmap.forward, R.mipmap.forward, "0", 1);
            forwardButton.setCountVisible(false);
            addView(forwardButton);

            // Type 2 button, created hidden; a tap opens the share-to-group view in forward mode.
            commentButton = new ActionButton(context, R.mipmap.dark_comment, R.mipmap.dark_comment, "0", 2);
            commentButton.setCountVisible(false);
            commentButton.setVisibility(GONE);
            addView(commentButton);

            pickButton = new TextView(context);
            pickButton.setTextColor(0xFFffffff);
            pickButton.setTextSize(14);
            pickButton.setText("PICK");
            pickButton.setGravity(Gravity.CENTER);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(ViewUtils.dpToPxRounded(16));
            drawable.setColor(0xFF54C1FF);
            pickButton.setBackground(drawable);
            pickButton.setVisibility(GONE);
            // Uses the same submitPick(true) path as the pick/diss control; it shows only through
            // setPickVisible(true), which bind() never requests.
            pickButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitPick(true);
                }
            });
            addView(pickButton);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            int itemHeight = barHeight;
            ViewUtils.measureExactly(likeButton, width, itemHeight);
            ViewUtils.measureExactly(repostButton, width, itemHeight);
            ViewUtils.measureExactly(thumbButton, width, itemHeight);
            ViewUtils.measureExactly(forwardButton, width, itemHeight);

            ViewUtils.measureExactly(commentButton,
                    width + ViewUtils.dpToPx(16), itemHeight);

            ViewUtils.measureExactly(pickButton, ViewUtils.dpToPxRounded(64), ViewUtils.dpToPxRounded(24));
            setMeasuredDimension(width, itemHeight);
        }

        /**
         * Moves nextX leftward from the right edge: the optional PICK button with a 16dp right
         * margin and an 8dp gap, then the optional comment button with an 8dp gap, then forward,
         * thumb and repost placed edge to edge. Example: on a 343dp bar with PICK and comment
         * hidden, the forward button starts at 343 minus its own width.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.alignVertically(likeButton, this, 0);
            int nextX = getMeasuredWidth();

            if(pickButton.getVisibility() == VISIBLE) {
                nextX -= (pickButton.getMeasuredWidth() + ViewUtils.dpToPxRounded(16));
                ViewUtils.alignVertically(pickButton, this, nextX);
                nextX -= ViewUtils.dpToPxRounded(8);
            }

            if(commentButton.getVisibility() == VISIBLE) {
                nextX -= (commentButton.getMeasuredWidth() + ViewUtils.dpToPxRounded(8));
                ViewUtils.alignVertically(commentButton, this, nextX);
            }

            nextX -= forwardButton.getMeasuredWidth();
            ViewUtils.alignVertically(forwardButton, this, nextX);
            nextX -= thumbButton.getMeasuredWidth();
            ViewUtils.alignVertically(thumbButton, this, nextX);
            nextX -= repostButton.getMeasuredWidth();
            ViewUtils.alignVertically(repostButton, this, nextX);
        }

        /**
         * Copies cardData counters onto the buttons: endTime to the like button, elapsed and the
         * flagged state to the thumb button, and lastSeen to the forward button. Setting a count
         * also sets that button's countValue, which onTapped then raises or lowers.
         */
        public void refreshCounts() {
            long likeCount = cardData.getEndTime();

            likeButton.setCount(likeCount);
            thumbButton.setCount(cardData.getElapsed());
            thumbButton.setToggled(cardData.isFlagged());
            forwardButton.setCount(cardData.getLastSeen());
        }

        /**
         * The comment button ends up hidden in both branches.
         */
        public void setPickVisible(boolean visible) {
            if(visible) {
                pickButton.setVisibility(View.VISIBLE);
                commentButton.setVisibility(View.GONE);
            } else {
                pickButton.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * An icon plus an optional count. The type given to the constructor picks what a tap does in
     * onTapped and, for types 3 and 4, the icon size.
     */
    class ActionButton extends ViewGroup {
        private final int maxWidth;
        private long countValue;
        private IconButton iconView;
        private TextView countView;
        private int iconRes;
        private int textGap;
        private int selectedIconRes;
        private boolean selected = false;
        /**
         * In onTapped, 0 toggles the like, 1 opens the comment flow, 2 opens the share view, 3
         * shows a danmu popup and 4 opens the heat view.
         */
        private int type;   //0-> like, 1-> comment, 2-> forward

        private int iconSize;

        private int iconSizeSelected;

        public ActionButton(Context context, int iconResource, int selectedIconResource, String text, int type) {
            super(context);

            this.type = type;

            maxWidth = ViewUtils.dpToPx(150);
            textGap = ViewUtils.dpToPx(4);

            // iconSize becomes the icon's measured width and iconSizeSelected its height, so the
            // type 4 icon is 46dp wide by 18dp tall; type 3 is set to 28dp square, and all other
            // types are 24dp square.
            if(this.type == 4) {
                iconSize = ViewUtils.dpToPx(46);
                iconSizeSelected = ViewUtils.dpToPx(18);
            } else {
                iconSize = ViewUtils.dpToPx(24);
                iconSizeSelected = iconSize;
            }
            if(type == 3) {
                iconSize = ViewUtils.dpToPxRounded(28);
                iconSizeSelected = ViewUtils.dpToPxRounded(28);
            }


            iconRes = iconResource;
            selectedIconRes = selectedIconResource;

            iconView = new IconButton(context);
            iconView.setImageResource(iconRes);
            addView(iconView);

            countView = new TextView(context);
            countView.setTextColor(0xff424242);
            countView.setTextSize(14);
            countView.setText(text);
            countView.setGravity(Gravity.CENTER_VERTICAL);
            countView.setPadding(textGap, 0, 0, 0);
            addView(countView);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTapped();
                }
            });
        }

        /**
         * Hiding the count also changes onMeasure, which then gives the button the icon width plus
         * 20dp.
         */
        public void setCountVisible(boolean visible) {
            countView.setVisibility(visible ? VISIBLE : GONE);
            postInvalidate();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            iconView.dispatchTouchEvent(ev);
            return super.dispatchTouchEvent(ev);
        }

        /**
         * Checks run in order: with no session the user is asked to log in, with a session but no
         * login the account page opens, and a rapid repeat tap is dropped. Types 1, 2 and 4 return
         * inside their branches; types 0 and 3 go on to the shared toggle and count update at the
         * end.
         */
        private void onTapped() {
            if(!UserManager.getInstance().hasSession()) {
                UserManager.getInstance().promptLogin();
                return;
            }
            if(!UserManager.getInstance().isLoggedIn()) {
                UserManager.getInstance().openAccountPage();
                return;
            }
            // 防抖
            if(ClickGuard.isFastClick()) {
                return;
            }

            if(type == 0) {
                // 点赞
                Analytics.getInstance().logEvent(getContext(), "main_thumb_click");
                // The request gets selected before the local toggle below flips it. In the
                // callback, o is the result and o2 the increment, both Integers; a result of 0
                // calls moveItem and any other value calls dropItem, both at 36dp above the
                // button's position in the app container, and only a positive result sets the item
                // level.
                LegoActionManager.getInstance().toggleLike(feedItem.id, selected, new PairResultCallback() {
                    @Override
                    public void onResult(Object o, Object o2) {
                        if(selected) {
                            Point p = ViewFinder.getLocationIn(AppUiManager.getInstance().container, ActionButton.this);
                            int result =  (Integer) o;
                            int increment = (Integer) o2;
                            if(result == 0) {
                                AppUiManager.getInstance().moveItem(new ValueResultCallback() {
                                    @Override
                                    public void onResult(Object o) {
                                    }
                                }, p.x, p.y - ViewUtils.dpToPxRounded(36));
                            } else {
                                AppUiManager.getInstance().dropItem(new ValueResultCallback() {
                                    @Override
                                    public void onResult(Object o) {
                                    }
                                }, p.x, p.y - ViewUtils.dpToPxRounded(36));
                            }

                            AppUiManager.getInstance().notifyBeanListeners(result, increment);
                            if(result > 0) {
                                AppUiManager.getInstance().setItemLevel((ValueResultCallback) null, result);
                            }
                        }
                    }
                });
            } else if(type == 1) {
                Analytics.getInstance().logEvent(getContext(), "main_forward_click");
                // 评论
                ViewParent parent = getParent();
                while (parent != null) {
                    if(parent.getParent() instanceof NotificationDetailView) {
                        ((NotificationDetailView) parent.getParent()).showInputBar();
                        break;
                    }
                    parent = parent.getParent();
                }
                // The session sent with event 15 carries the anchor view's bottom as its count,
                // plus this feed and card, with no sender.
                ChatSession session = new ChatSession();
                session.setCount(anchorView.getBottom());
                session.loader = basicCard.info;
                session.group = basicCard;
                session.sender = null;
                // In forward, compact-image or header mode the host handles commenting through
                // event 15. Otherwise, an anonymous group or a public group opens the comment
                // dialog directly, and any other group needs a membership check first.
                if(callback.enableForward || callback.useCompactImage || callback.showHeader) {
                    callback.onEvent(15, session);
                    return;
                }

                if(ClickGuard.isAnonymous(feedItem.header.getSubText())) {
                    openCommentDialog();
                    return;
                }

                // 公共社团直接回复
                if(FansGroupManager.isPublicGroup(callback.currentModel, feedItem , null)) {
                    openCommentDialog();
                    return;
                }

                // Membership check on the group id from getSubText(): null means the lookup failed
                // and shows a network toast, false starts joinGroup, and true opens the comment
                // dialog.
                FansGroupManager.checkMemberStatus(feedItem.header.getSubText(), (long) AppConfig.getUid(), new ValueResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean member) {
                        String eMsg = null;
                        if(member == null) {
                            eMsg = "网络错误，请稍后重试";
                        } else if(!member) {
                            joinGroup(feedItem.header.getSubText());
                        } else {
                            openCommentDialog();
                        }
                        if(eMsg != null) {
                            AppUiManager.getInstance().showWarningToast(eMsg);
                        }
                    }
                });
                return;

            } else if(type == 2) {
                Analytics.getInstance().logEvent(getContext(), "main_comment_click");
                // 转圈
                if(feedItem == null) {
                    AppUiManager.getInstance().showWarningToast("转圈失败，请稍后重试");
                    return;
                }
                // trust stays 1 when the subtitle is missing or lacks theme.other, because any
                // parse exception is swallowed. "other" is itself a JSON string that is parsed a
                // second time, and optInt gives 0 if it parses but has no trust key.
                int trustLevel = 1;
                try {
                    JSONObject object = new JSONObject(feedItem.subtitle);
                    object = object.getJSONObject("theme");
                    object = new JSONObject(object.getString("other"));
                    trustLevel = object.optInt("trust");
                } catch (Exception e){
                }
                WaShareToGroupView forwardView = new WaShareToGroupView(getContext(), String.valueOf(feedItem.content.sourceId), feedItem,  trustLevel, -1L, 1, new LocationInfo(), false, null);
                // After a forward, the returned increment is added to endTime, which the like
                // button shows.
                forwardView.setForwardDoneCallback(new ResultCallback<Integer>() {
                    @Override
                    public void onResult(Exception e, Integer inc) {
                        cardData.endTime += inc;
                        actionBar.refreshCounts();
                    }
                });
                forwardView.setIsForward(true);
                forwardView.showWithAnimation();
                return;
            } else if(type == 3) {
                // 众星捧月
                View cardView = ViewFinder.findAncestor(this, WaGroupStreamCombinationCard.class);
                DanmuPopup popup = DanmuPopup.attach(getContext(), cardView);
                if(popup != null) {

                    Point screen = ViewFinder.getLocationIn(AppUiManager.getInstance().container, this);
                    Point start = ViewFinder.getLocationIn(cardView, this);
                    popup.show(ViewUtils.getScreenWidth() / 2, screen.y - start.y / 2);
                }
            } else if(type == 4) {
                if(ClickGuard.isFastClick()) {
                    return;
                }
                // The heat view gets elapsed, the sum of lastSeen and firstSeen, and remaining
                // from cardData.
                WaHeatView heatView = new WaHeatView(getContext(), feedItem, cardData.getElapsed(),
                        cardData.getLastSeen() + cardData.getFirstSeen(), cardData.getRemaining());
                AppUiManager.getInstance().showView(heatView);
                return;
            }

            // Flips the icon, then moves countValue and endTime by one in the same direction;
            // endTime is not lowered below 0. Example: an unselected button with count 5 becomes
            // selected with count 6, and endTime rises by 1.
            setToggled(!selected);
            if(selected) {
                countValue++;
                cardData.endTime += 1;
            } else {
                countValue--;
                if(cardData.endTime > 0) {
                    cardData.endTime -= 1;
                }
            }

            setCount(countValue);

            // For type 0, the new state is stored as cardData's flagged and elapsed values, which
            // refreshCounts reads back for the thumb button.
            if(type == 0) {
                cardData.setFlagged(selected);
                cardData.setElapsed(countValue);
            } else if(type == 1){
                cardData.setRightSide(selected);
                cardData.setOffset(countValue);
            }
            cardData.notifyChanged();

            // Puts cardData back into feedItem and feedItem back into the card model, so the card
            // holds the changed state.
            feedItem.header = cardData;
            basicCard.info = feedItem;


            // When a topic flow model backs the card, its state string is rebuilt from cardData
            // and saved if it has a database id; a failed save is ignored.
            if(basicCard.tag instanceof WaTopicFlowModel) {
                WaTopicFlowModel model = (WaTopicFlowModel) basicCard.tag;
                model.mStateData = cardData.toString();
                if(model.getDbId() != -1) {
                    try {
                        WaTopicFlowModel.update(model);
                    } catch (Exception e) {
                    }
                }
            }

            // Because refreshCounts re-reads cardData, the like button now shows the new endTime.
            actionBar.refreshCounts();
        }

        /**
         * Loads the group and returns silently if no model comes back, then enters it; a non-null
         * result from enterGroupChecked means the join failed. On success, the join button in the
         * header of the enclosing card layout is hidden, if the card's parent is that layout.
         */
        private void joinGroup(String groupId) {
            FansGroupManager.getInstance().loadGroup(groupId,  new ResultCallback<GroupInfoModel>() {
                @Override
                public void onResult(final Exception e, final GroupInfoModel model) {
                    if(model == null) {
                        return;
                    }
                    FansGroupManager.getInstance().enterGroupChecked(getContext(), model, new ValueResultCallback() {
                        @Override
                        public void onResult(Object o) {
                            if(o != null) {
                                AppUiManager.getInstance().showWarningToast("加入失败");
                            } else {
                                AppUiManager.getInstance().showSuccessToast("加入成功");
                                ViewGroup viewGroup = (ViewGroup) GroupCardView.this.getParent();
                                if(viewGroup instanceof WaGroupStreamCombinationCard.CardLayout) {
                                    ((WaGroupStreamCombinationCard.CardLayout)viewGroup).headerView.joinButton.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, null, false);
                }
            });
        }

        /**
         * Opens the detail view for this feed, with anonymous mode taken from callback.showTime.
         * After a comment, it reloads the list from feedItem and refreshes the counts, but it does
         * not change the list's visibility.
         */
        private void openCommentDialog() {
            NotificationDetailView detailView = new NotificationDetailView(getContext(), feedItem);
            detailView.setNeedAnonymous(callback.showTime);
            detailView.setCommentDoneCallback(new ResultCallback<ChatSession>() {
                @Override
                public void onResult(Exception e, ChatSession session) {
                    // 刷新
                    commentList.setData(feedItem);
                    actionBar.refreshCounts();
                }
            });
            AppUiManager.getInstance().showView(detailView);
        }

        /**
         * Stores the value that taps raise or lower and shows it as plain decimal text.
         */
        public void setCount(long count) {
            countValue = count;
            String countText = countValue + "";
            countView.setText(countText);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = maxWidth;
            int height = MeasureSpec.getSize(heightMeasureSpec);

            ViewUtils.measureExactly(iconView, iconSize, iconSizeSelected);
            if(countView.getVisibility() == VISIBLE) {
                int remainingWidth = width - textGap - iconSize;
                countView.measure(0, heightMeasureSpec);
                if (countView.getMeasuredWidth() > remainingWidth) {
                    ViewUtils.measureExactly(countView, remainingWidth, height);
                } else {
                    width = textGap + iconSize + countView.getMeasuredWidth();
                }
            } else {
                width = iconView.getMeasuredWidth() + ViewUtils.dpToPxRounded(20);
            }
            setMeasuredDimension(width, height);
        }
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int yTop = (getMeasuredHeight() - iconView.getMeasuredHeight()) / 2;
            if(countView.getVisibility() == VISIBLE) {
                ViewUtils.layoutAt(iconView, 0, yTop);
                int xLeft = 0;
                xLeft += iconView.getMeasuredWidth();
                xLeft += textGap;
                ViewUtils.layoutAt(countView, xLeft, 0);
            } else {
                int xLeft = getMeasuredWidth() - iconView.getMeasuredWidth();
                xLeft /= 2;
                ViewUtils.layoutAt(iconView, xLeft, yTop);
            }
        }

        /**
         * Only records selected and swaps the icon; counts are left to the caller.
         */
        public void setToggled(boolean selectedValue) {
            this.selected = selectedValue;
            if(selected) {
                iconView.setImageResource(selectedIconRes);
            } else {
                iconView.setImageResource(iconRes);
            }
        }
    }

}
