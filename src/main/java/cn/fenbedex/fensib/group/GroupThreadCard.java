/*
 * Renders one row of a group post list: the author or group avatar, name, time, badges, a forward
 * label and a "more" button, and builds the screenshot poster for the post. The constructor
 * creates every child view once. bindData then fills them from a GroupCardModel and a ListBridge,
 * whose flags pick one of three binding modes, and onMeasure and onLayout place the children by
 * hand for the placeholder, bordered-avatar and default layouts. Avatar, name and ShareItemView
 * menu clicks all go through onClick, which mostly hands off to ListBridge.onEvent with a numeric
 * code. Every handler reads postData, groupModel and actionCallback, so bindData must run before
 * any click or layout.
 */
package cn.fenbedex.fensib.group;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.PreloadTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaUserModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.danmu.ViewFinder;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;
import cn.fenbedex.fensib.framework.share.ShareItemView;
import cn.fenbedex.fensib.home.user.fans.detail.member.WaMemberTitleModel;
import cn.fenbedex.fensib.home.user.fansgroup.WaHeatView;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroup;
import cn.fenbedex.fensib.home.user.fansgroup.location.LocationInfo;
import cn.fenbedex.fensib.home.user.ImageFrame;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.home.user.ugc.WaShareToGroupView;
import cn.fenbedex.fensib.widget.SelectPopup;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.BackPressHandler;
import unnamed.BaseDialog;
import unnamed.ChatItem;
import unnamed.ChatUser;
import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.DateFormatter;
import unnamed.HttpClient;
import unnamed.IconButton;
import unnamed.ImageDownloadTask;
import unnamed.ImageLoadUtil;
import unnamed.ImageUrlUtil;
import unnamed.TypedPreference;
import unnamed.SlidePanelLayout;
import unnamed.StringUtils;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

/**
 * Implements View.OnClickListener so that the avatar, the fallback avatar, the name and the menu
 * entries can share one handler. The card passes itself to FansGroupManager.showMoreMenu, and
 * onClick treats any view other than the avatars and the name as a ShareItemView whose title picks
 * the action.
 */
public class GroupThreadCard extends ViewGroup implements View.OnClickListener {
    /**
     * Set on every bindData call. loadShareImage and composePoster read its groupInfo, falling
     * back to extra.item, to choose the group shown on the poster.
     */
    public GroupCardModel cardData;
    /**
     * The join and leave callbacks toggle this button's visibility directly, and bindData shows it
     * only in the enableReport mode for a group that is not yet open.
     */
    public TextView joinButton;
    /**
     * A full-width, 52dp-tall view that is added first and laid out at 0,0, so later children sit
     * above it. Taps that miss every other child land here and open the post detail.
     */
    private View tapOverlay;
    private BorderedImageView avatarView;
    private ImageFrame fallbackAvatar;
    private TextView nameView;
    private TextView memberCountView;
    private TextView auditorView;
    private ImageView levelIcon;
    private TextView timeView;
    private TextView titleSpacer;
    private TextView topicTag;
    private IconButton moreButton;
    private ImageView forwardIcon;
    private TextView forwardNameView;
    private ImageView topIcon;
    private ImageView rankIcon;
    private ImageView selectIcon;
    private View divider;

    /**
     * postData is cardData.info and groupModel is postData.header. Both are replaced on each bind
     * and read later by click handlers and async callbacks, so those always see the most recent
     * bind.
     */
    private ChatItem postData;
    private cn.fenbedex.fensib.common.base_model.ChatState groupModel;
    /**
     * The group whose name fills the forward label. The posted author callback in bindData reads
     * it again after an async user lookup, so it must be set before that callback runs.
     */
    private GroupInfoModel displayItem;
    private String avatarWidgetUrl;
    /**
     * When true, onLayout centres the name on one line and draws no forward line. bindData sets it
     * when the author is the sender or the forward target has the same name as the author.
     */
    private boolean isSelfPost = false;
    /**
     * True when neither a group name nor a sender name exists. onMeasure then gives the row 32dp
     * (owner) or 0 height, and the default binding mode clears it again when the author id is
     * non-zero.
     */
    private boolean isPlaceholder = false;
    /**
     * Only used for placeholder rows: it decides the time alignment in bindData and whether
     * onMeasure reserves a 32dp strip or collapses the row.
     */
    private boolean isOwner = false;
    private ListBridge actionCallback;
    /**
     * Read on each bind. When it is enabled, auditorView shows the receiver name from groupModel,
     * and onLayout moves it under the name or the forward label.
     */
    private TypedPreference auditorShowSwitch = new TypedPreference(WaApplication.appContext, "debug_auditor_show_switch", 3, false);
    /**
     * Pixel sizes converted once in the constructor and reused by onMeasure and onLayout.
     * rowHeight is the 52dp height of the default layout.
     */
    private int rowHeight;
    private int avatarSize;
    private int iconSize;
    private int edgePadding;
    private int itemSpacing;
    private int smallSpacing;
    private int moreIconSize;

    public GroupThreadCard(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        // At a density of 3, for example, rowHeight is 156px, avatarSize is 105px and moreIconSize
        // is 144px. All layout arithmetic below works in these pixel values.
        rowHeight = ViewUtils.dpToPx(52);
        avatarSize = ViewUtils.dpToPx(35);
        iconSize = ViewUtils.dpToPx(18);
        edgePadding = ViewUtils.dpToPx(16);
        itemSpacing = ViewUtils.dpToPx(9);
        smallSpacing = ViewUtils.dpToPx(6);
        moreIconSize = ViewUtils.dpToPx(48);

        tapOverlay = new View(getContext());
        // The tap is ignored when ClickGuard reports a fast click or an invalid context, and also
        // when this card already sits inside a NotificationDetailView, so a detail view never
        // opens a second detail for its own post.
        tapOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick())
                    return;
                if (ClickGuard.isContextInvalid(getContext()))
                    return;
                if (ViewFinder.findAncestor(GroupThreadCard.this, NotificationDetailView.class) != null)
                    return;
                openDetail();
            }
        });
        addView(tapOverlay);

        avatarView = new BorderedImageView(context);
        // Both avatar views and nameView share this card's onClick. Only one avatar is visible
        // after a bind, depending on the border flag.
        avatarView.setOnClickListener(this);
        addView(avatarView);

        fallbackAvatar = new ImageFrame(context);
        fallbackAvatar.setOnClickListener(this);
        addView(fallbackAvatar);

        nameView = new TextView(context);
        nameView.setTextSize(14);
        nameView.setTextColor(0xff424242);
        nameView.setSingleLine();
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setOnClickListener(this);
        addView(nameView);

        memberCountView = new TextView(getContext());
        memberCountView.setTextColor(0xffa6a6a6);
        memberCountView.setTextSize(14);
        addView(memberCountView);

        auditorView = new TextView(context);
        auditorView.setTextSize(10);
        auditorView.setTextColor(0xffcc5500);
        auditorView.setSingleLine();
        auditorView.setEllipsize(TextUtils.TruncateAt.END);
        addView(auditorView);

        levelIcon = new ImageView(context);
        levelIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(levelIcon);

        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setTextColor(0xffa6a6a6);
        timeView.setGravity(0x15);
        addView(timeView);

        joinButton = new TextView(getContext());
        joinButton.setTextSize(14);
        joinButton.setTextColor(getResources().getColor(R.color.primary_color));
        joinButton.setText("加入");
        joinButton.setGravity(0x15);
        // The login check runs before anything else. After that the join request goes out, and the
        // analytics event is tracked whether the request later succeeds or fails.
        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick())
                    return;
                if (!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                    return;
                }
                // groupModel is read at click time, so the request uses the group of the most
                // recent bind. In the callback, a non-null message is shown as a status toast, and
                // null means success.
                FansGroupManager.getInstance().enterGroupWithToken(getContext(), groupModel.item, null, new ValueResultCallback<String>() {
                    @Override
                    public void onResult(String msg) {
                        if (msg != null) {
                            AppUiManager.getInstance().showStatusToast(msg);
                        } else {
                            AppUiManager.getInstance().showSuccessToast("加入成功");
                            // Marking the model open keeps the button hidden when this same model
                            // is bound again, because bindData shows the button only while
                            // item.isOpen is false.
                            groupModel.item.isOpen = true;
                            joinButton.setVisibility(GONE);
                        }
                    }
                });
                Analytics.getInstance().trackEvent(getContext(), "group_join_click");
            }
        });
        addView(joinButton);

        // A one-space text whose visibility is chosen at the end of bindAuthor. onLayout puts it
        // right after the name, at the same spot as joinButton.
        titleSpacer = new TextView(getContext());
        titleSpacer.setText(" ");
        titleSpacer.setTextSize(14);
        titleSpacer.setTextColor(0xffa6a6a6);
        addView(titleSpacer);

        // The member-title badge. Only the default binding mode shows it, and only when the
        // content user has a non-blank title; the constructor starts it hidden.
        topicTag = new TextView(getContext());
        topicTag.setTextSize(10);
        topicTag.setTextColor(Color.WHITE);
        topicTag.setVisibility(GONE);
        topicTag.setSingleLine();
        topicTag.setEllipsize(TextUtils.TruncateAt.END);
        topicTag.setGravity(Gravity.CENTER);
        topicTag.setPadding(ViewUtils.dpToPxRounded(4), 0, ViewUtils.dpToPxRounded(4), 0);
        addView(topicTag);

        moreButton = new IconButton(context);
        moreButton.setIconSize(16);
        moreButton.setImageResource(R.drawable.ic_more);
        // Needs a session, as the join button does. The menu gets the current post, the ListBridge
        // and this card, and entries clicked in it come back to onClick as ShareItemView
        // instances.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick())
                    return;
                if (!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                    return;
                }
                FansGroupManager.getInstance().showMoreMenu(getContext(), postData, actionCallback, GroupThreadCard.this);
            }
        });
        moreButton.setTag(R.id.tag_first, "card_more");
        addView(moreButton);

        forwardIcon = new ImageView(context);
        forwardIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        forwardIcon.setImageResource(R.drawable.ic_right_arrow);
        forwardIcon.setTag(R.id.tag_first, "forward_icon");
        addView(forwardIcon);

        forwardNameView = new TextView(context);
        forwardNameView.setTextSize(12);
        forwardNameView.setText("");
        forwardNameView.setSingleLine();
        forwardNameView.setEllipsize(TextUtils.TruncateAt.END);
        forwardNameView.setTextColor(getResources().getColor(R.color.primary_color));
        // Does nothing until bindData has set groupModel. It opens a WaHeatView built from the
        // model's elapsed time, the sum of its last-seen and first-seen values, and its remaining
        // time.
        forwardNameView.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (groupModel == null) return;
                WaHeatView heatView = new WaHeatView(getContext(), postData, groupModel.getElapsed(),
                        groupModel.getLastSeen() + groupModel.getFirstSeen(), groupModel.getRemaining(), 2);
                AppUiManager.getInstance().showView(heatView);
            }
        });
        addView(forwardNameView);

        topIcon = new ImageView(getContext());
        topIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        topIcon.setImageResource(R.drawable.tiezi_top);
        topIcon.setTag(R.id.tag_first, "tiezi_top");
        addView(topIcon);

        // Hidden by default. The enableEdit mode picks its drawable from the fan group level, and
        // the showAvatar flag can override it at the end of bindData.
        rankIcon = new ImageView(getContext());
        rankIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rankIcon.setVisibility(GONE);
        addView(rankIcon);

        selectIcon = new ImageView(getContext());
        selectIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        selectIcon.setImageResource(R.drawable.tiezi_select);
        selectIcon.setTag(R.id.tag_first, "tiezi_select");
        addView(selectIcon);

        // Measured as full width by 1px and laid out at 0,0, so it forms a line along the top edge
        // of the row.
        divider = new View(getContext());
        divider.setBackgroundColor(Color.LTGRAY);
        addView(divider);
    }

    /**
     * Chooses the group passed to the detail view in this order: the ListBridge's targetGroup,
     * then groupModel.item, then postData.user. The showTime flag becomes the anonymous flag, the
     * same flag that hides the author of hidden content elsewhere in this card.
     */
    private void openDetail() {
        GroupInfoModel target = null;
        if (actionCallback.targetGroup != null) {
            target = actionCallback.targetGroup;
        } else if (groupModel.item != null) {
            target = groupModel.item;
        } else {
            target = postData.user;
        }
        NotificationDetailView detailView = new NotificationDetailView(getContext(), postData);
        detailView.setGroupModel(target);
        detailView.setNeedAnonymous(actionCallback.showTime);
        AppUiManager.getInstance().attachView(detailView, (BackPressHandler.Callback) null);
    }

    /**
     * Picks one of three modes from the ListBridge flags. enableReport binds a group header: the
     * group avatar with a border, the member count, a join button, and a forward label taken from
     * groupModel.items. enableEdit binds either the group or the sender as author and shows a rank
     * icon. The default mode binds a user author, possibly fetched asynchronously, plus a title
     * badge. After the mode, the border flag decides which avatar view shows, and showAvatar may
     * override rankIcon.
     */
    public void bindData(GroupCardModel data, ListBridge callback) {
        // Only some branches set this field, so it is cleared first to keep a reused row from
        // carrying the previous post's value.
        avatarWidgetUrl = null;
        cardData = data;
        actionCallback = callback;
        postData = cardData.info;
        groupModel = postData.header;

        if (auditorShowSwitch.isEnabled()) {
            auditorView.setVisibility(View.VISIBLE);
            auditorView.setText("审核人： " + groupModel.receiver.mName);
        } else {
            auditorView.setVisibility(View.GONE);
        }

        // Example: a post with no group name and no sender name that isRightSide reports as
        // right-side becomes an owner placeholder. Its time is left-aligned in a 32dp strip, while
        // a non-owner placeholder collapses to 0 height.
        isOwner = groupModel.isRightSide() || groupModel.isFlagged();

        // Each side needs a non-null name to count. An item whose name is null and a missing
        // sender make a placeholder, while a group name alone or a sender name alone is enough to
        // show the avatar and name.
        isPlaceholder = (groupModel.item == null || groupModel.item.name == null) &&
                (groupModel.sender == null || groupModel.sender.mName == null);

        if (isPlaceholder) {
            avatarView.setVisibility(GONE);
            nameView.setVisibility(GONE);
            if (isOwner) {
                timeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                timeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        } else {
            avatarView.setVisibility(VISIBLE);
            nameView.setVisibility(VISIBLE);
        }

        // postData.title carries the post time as a decimal number string. Long.parseLong throws
        // NumberFormatException for null or non-numeric text, and that ends this bind.
        long timestamp = Long.parseLong(postData.title);
        String dateStr;
        // allowScroll selects DateFormatter.formatDate. Otherwise formatTime is used, with
        // enableReport passed as its second argument.
        if (actionCallback != null && actionCallback.allowScroll) {
            dateStr = DateFormatter.formatDate(timestamp);
        } else {
            dateStr = DateFormatter.formatTime(timestamp, actionCallback != null && actionCallback.enableReport);
        }
        timeView.setText(dateStr);
        timeView.requestLayout();

        GroupInfoModel groupInfo = cardData.groupInfo;
        // The author id used here is groupModel.getCount(). The colour is reset to the default
        // grey in the other case, because a reused row would otherwise keep the orange from an
        // earlier auditor or host post.
        if (groupInfo != null && (groupInfo.containsAuditor(groupModel.getCount()) || groupInfo.isHost(groupModel.getCount()))) {
            nameView.setTextColor(0xffff7a00);
        } else {
            nameView.setTextColor(0xff424242);
        }

        int senderId;
        String authorName;

        // The group itself is the author in this mode. A senderId of -1 makes bindAuthor hide
        // titleSpacer, and the null gender and level hide levelIcon.
        if (actionCallback.enableReport) {
            avatarView.setShowBorder(true);
            senderId = -1;
            authorName = "";
            if (groupModel.item != null && groupModel.item.groupId != null) {
                GroupInfoModel item = groupModel.item;
                authorName = item.name;
                bindAuthor(senderId, item.avatar, authorName, null, null);
                avatarView.setBorderColor(0, item.theme.getHighlightColor());
                memberCountView.setText(" · " + item.size + "成员");
            }

            forwardNameView.setVisibility(GONE);
            forwardIcon.setVisibility(GONE);
            rankIcon.setVisibility(GONE);
            if (groupModel.item != null && groupModel.item.groupId != null) {
                if (!groupModel.item.isOpen) {
                    joinButton.setVisibility(VISIBLE);
                } else {
                    joinButton.setVisibility(GONE);
                }
            } else {
                joinButton.setVisibility(GONE);
            }

            // Every item whose name differs from the author name overwrites the label, so the last
            // differing item wins. For example, author A with items [A, B, C] shows C. If every
            // item matches, the label stays hidden. When the group has no id, authorName stays
            // empty, so any named item is shown.
            for (int i = 0; i < groupModel.items.size(); i++) {
                GroupInfoModel item = groupModel.items.get(i);
                if (!item.name.equals(authorName)) {
                    forwardNameView.setVisibility(VISIBLE);
                    forwardIcon.setVisibility(VISIBLE);
                    forwardNameView.setText(item.name);
                    forwardNameView.requestLayout();
                }
            }

            selectIcon.setVisibility(GONE);
            topIcon.setVisibility(GONE);
            topicTag.setVisibility(GONE);
        } else if (actionCallback.enableEdit) {
            // In this mode and the default mode, senderId is the author id from getCount(). The
            // self-post check below compares it with the sender's uid.
            senderId = groupModel.getCount();
            String groupName;
            WaUserModel sender;
            if (groupModel.item != null && groupModel.item.groupId != null && !ClickGuard.isEmpty(groupModel.item.name)) {
                // For a group with this exact name, the sender is bound as author with no border.
                // Any other named group becomes the author itself, with a bordered avatar and its
                // member count.
                if ("聊点动态中心".equals(groupModel.item.name)) {
                    sender = groupModel.sender;
                    avatarWidgetUrl = sender.mAvatarWidget;
                    bindAuthor(sender.mUid, sender.mAvatar, sender.mName, null, null);
                    avatarView.setShowBorder(false);
                } else {
                    groupName = groupModel.item.name;
                    bindAuthor(-1, groupModel.item.avatar, groupName, null, null);
                    avatarView.setShowBorder(true);
                    GroupInfoModel item = groupModel.item;
                    avatarView.setBorderColor(0, item.theme.getHighlightColor());
                    memberCountView.setText(" · " + item.size + "成员");
                }
            }

            // The forward line starts visible. It is hidden again only by the sender-uid match or
            // the name match below.
            isSelfPost = false;
            forwardIcon.setVisibility(VISIBLE);
            forwardNameView.setVisibility(VISIBLE);
            joinButton.setVisibility(GONE);
            topicTag.setVisibility(GONE);

            // Levels 0 to 3 each map to their own drawable. A level outside that range sets no new
            // image, but the icon is still made visible.
            if (groupModel.getFansGroup().getLevel() == 0L) {
                rankIcon.setImageResource(R.drawable.ic_tag_chihuo);
            } else if (groupModel.getFansGroup().getLevel() == 1L) {
                rankIcon.setImageResource(R.drawable.ic_tag_silver);
            } else if (groupModel.getFansGroup().getLevel() == 2L) {
                rankIcon.setImageResource(R.drawable.ic_tag_gold);
            } else if (groupModel.getFansGroup().getLevel() == 3L) {
                rankIcon.setImageResource(R.drawable.ic_tag_diamond);
            }
            rankIcon.setVisibility(VISIBLE);

            if (groupModel.sender != null && senderId == groupModel.sender.mUid) {
                forwardIcon.setVisibility(GONE);
                forwardNameView.setVisibility(GONE);
                isSelfPost = true;
            }

            // Example: items [X, Y, Z] makes Y the forward target. With one item or none,
            // getItem() supplies it.
            if (groupModel.items != null && groupModel.items.size() > 1) {
                displayItem = groupModel.items.get(1);
            } else {
                displayItem = groupModel.getItem();
            }

            if (displayItem != null && displayItem.name != null) {
                // This compares against the name bindAuthor has just written, which is why the
                // author is bound above before this check runs.
                if (displayItem.name.equals(nameView.getText())) {
                    forwardIcon.setVisibility(GONE);
                    forwardNameView.setVisibility(GONE);
                    isSelfPost = true;
                }
                forwardNameView.setText(displayItem.name);
            } else {
                forwardNameView.setText("");
            }
            forwardNameView.requestLayout();

            FansGroup fansGroup = groupModel.getFansGroup();
            // A positive selected time shows the select badge, and a positive topped time shows
            // the pinned badge. Zero or negative values hide them.
            if (fansGroup.getSelectedTime() > 0L) {
                selectIcon.setVisibility(VISIBLE);
            } else {
                selectIcon.setVisibility(GONE);
            }

            if (fansGroup.getToppedAt() > 0L) {
                topIcon.setVisibility(VISIBLE);
            } else {
                topIcon.setVisibility(GONE);
            }
        } else {
            avatarView.setShowBorder(false);
            // A non-zero author id makes the row a normal one even when the name test above marked
            // it as a placeholder. For example, no names but an author id of 5 still shows the
            // avatar and name.
            if (groupModel.getCount() != 0) {
                isPlaceholder = false;
                avatarView.setVisibility(VISIBLE);
                nameView.setVisibility(VISIBLE);
            }

            senderId = groupModel.getCount();
            // With no notify text, the author comes from UserManager.listenUserBot. The name is
            // cleared first so the previous post's author is not shown while the lookup is
            // pending.
            if (ClickGuard.isEmpty(groupModel.getNotifyText())) {
                nameView.setText("");
                UserManager.listenUserBot(getContext(), senderId, postData, new UserManager.Callback() {
                    @Override
                    public void onUser(ChatUser user) {
                        // The result is posted to AppUiManager.postTask before any views are
                        // touched. The level number becomes the levelStr that bindAuthor turns
                        // into a drawable name.
                        AppUiManager.getInstance().postTask(new ActionCallback() {
                            @Override
                            public void run() {
                                String levelStr = "" + user.getLevel();
                                avatarWidgetUrl = user.getAvatarWidget();
                                bindAuthor(user.getNumericId(), user.getAvatarUrl(), user.getNickname(), user.getGender(), levelStr);
                                if (displayItem != null && displayItem.name != null && displayItem.name.equals(nameView.getText())) {
                                    forwardIcon.setVisibility(GONE);
                                    forwardNameView.setVisibility(GONE);
                                    isSelfPost = true;
                                }
                            }
                        });
                    }
                });
            } else {
                // Here the author is built from the model's own fields: the notify text is passed
                // as the avatar URL, the name text as the nickname, a fixed gender, and the count
                // value as the level.
                avatarWidgetUrl = groupModel.getTipText();
                bindAuthor(groupModel.getCount(), groupModel.getNotifyText(), groupModel.getNameText(), "男", groupModel.getCountValue() + "");
            }

            // Defaults for this mode: the forward line is shown and the join button and rank icon
            // are hidden. The checks below may then hide the forward line again.
            isSelfPost = false;
            forwardIcon.setVisibility(VISIBLE);
            forwardNameView.setVisibility(VISIBLE);
            joinButton.setVisibility(GONE);
            rankIcon.setVisibility(GONE);

            WaMemberTitleModel titleModel = null;
            // Either content or its user may be null, and then no title badge is shown.
            if (postData.content != null && postData.content.user != null) {
                titleModel = postData.content.user.getTitle();
            }

            if (titleModel != null && !StringUtils.isBlank(titleModel.mTitle)) {
                topicTag.setVisibility(VISIBLE);
                topicTag.setText(titleModel.mTitle);
                // The badge background is a rounded rectangle with a 4dp corner radius, filled
                // with the colour from the title model.
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(ViewUtils.dpToPxRounded(4));
                bg.setColor(titleModel.getColor());
                topicTag.setBackground(bg);
                // The click ignores fast clicks, invalid contexts and logged-out users. It then
                // opens a page whose query holds the author user id, the header sub text and the
                // current uid, read when the badge is clicked.
                topicTag.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickGuard.isFastClick()) return;
                        if (ClickGuard.isContextInvalid(getContext())) return;
                        if (!AppConfig.isLogin()) return;
                        String url = "http://www.app-host.example/page/title.html?uid=" + postData.content.user.getUserId() +
                                "&group=" + postData.header.getSubText() +
                                "&my_uid=" + AppConfig.getUid();
                        AppUiManager.getInstance().showPage(url);
                    }
                });
            } else {
                topicTag.setVisibility(GONE);
            }

            // The forward line is hidden when there is no group name, or when the author id
            // matches the sender's uid.
            if (groupModel.item == null || groupModel.item.name == null || (groupModel.sender != null && senderId == groupModel.sender.mUid)) {
                forwardIcon.setVisibility(GONE);
                forwardNameView.setVisibility(GONE);
                isSelfPost = true;
            }

            if (groupModel.items != null && groupModel.items.size() > 1) {
                displayItem = groupModel.items.get(1);
            } else {
                displayItem = groupModel.getItem();
            }

            if (displayItem != null && displayItem.name != null) {
                // When the author comes from listenUserBot, bindAuthor runs later on a posted
                // task, which repeats this comparison. nameView stays empty until then.
                if (displayItem.name.equals(nameView.getText())) {
                    forwardIcon.setVisibility(GONE);
                    forwardNameView.setVisibility(GONE);
                    isSelfPost = true;
                }
                forwardNameView.setText(displayItem.name);
            } else {
                forwardNameView.setText("");
            }

            forwardNameView.requestLayout();

            // In this mode fansGroup may be null, and then both badges are hidden.
            FansGroup fansGroup = groupModel.getFansGroup();
            if (fansGroup != null && fansGroup.getSelectedTime() > 0L) {
                selectIcon.setVisibility(VISIBLE);
            } else {
                selectIcon.setVisibility(GONE);
            }

            if (fansGroup != null && fansGroup.getToppedAt() > 0L) {
                topIcon.setVisibility(VISIBLE);
            } else {
                topIcon.setVisibility(GONE);
            }
        }

        // Only the enableReport mode and the group branch of enableEdit turn the border on, so
        // exactly one of the two avatar views is visible after a bind.
        if (avatarView.isShowBorder()) {
            fallbackAvatar.setVisibility(GONE);
            avatarView.setVisibility(VISIBLE);
        } else {
            fallbackAvatar.setVisibility(VISIBLE);
            avatarView.setVisibility(GONE);
        }

        // This runs after the mode blocks, so with showAvatar a level-0 fan group always gets its
        // tag drawable and any other level hides rankIcon, whatever the mode chose.
        if (actionCallback.showAvatar) {
            if (groupModel.getFansGroup().getLevel() == 0L) {
                rankIcon.setImageResource(R.drawable.ic_tag_chihuo);
                rankIcon.setVisibility(View.VISIBLE);
            } else {
                rankIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by all three modes. It loads the avatar, then sets the name, the level icon and
     * titleSpacer. A non-null levelStr always shows levelIcon, even when no matching drawable
     * exists.
     */
    private void bindAuthor(int userId, String avatarUrl, String nickname, String gender, String levelStr) {
        loadAvatar(avatarUrl, avatarView);

        // Hidden content combined with showTime is the anonymous case. The name becomes a fixed
        // placeholder and loadAvatar shows the anonymous image instead of the URL.
        if (!postData.content.hidden || !actionCallback.showTime) {
            nameView.setText(nickname);
        } else {
            nameView.setText("神秘人物");
        }

        if (levelStr != null) {
            levelIcon.setVisibility(VISIBLE);
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            // getIdentifier returns 0 when no drawable with that name exists. For example,
            // levelStr "3" looks up a drawable named level3, and that same name is stored as the
            // view's tag.
            int resId = getResources().getIdentifier("level" + levelStr, "drawable", appInfo.packageName);
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
            levelIcon.setImageBitmap(bmp);
            levelIcon.setTag(R.id.tag_first, "level" + levelStr);
        } else {
            levelIcon.setVisibility(GONE);
        }

        // The checks run in order and titleSpacer ends up visible only when none of showHeader,
        // enableReport or autoPlay is set, the user id is not negative, and the user is not the
        // host of cardData.groupInfo. For example, the -1 passed in group mode always hides it.
        if (actionCallback.showHeader) {
            titleSpacer.setVisibility(GONE);
        } else if (actionCallback.enableReport) {
            titleSpacer.setVisibility(GONE);
        } else if (actionCallback.autoPlay) {
            titleSpacer.setVisibility(GONE);
        } else if (userId < 0) {
            titleSpacer.setVisibility(GONE);
        } else if (!FansGroupManager.getInstance().isHost(userId, cardData.groupInfo)) {
            titleSpacer.setVisibility(VISIBLE);
        } else {
            titleSpacer.setVisibility(GONE);
        }
    }

    /**
     * Follows the same three cases as onLayout. A placeholder row is 32dp for an owner or 0
     * otherwise, a bordered group header is 40dp, and the default row is rowHeight (52dp). Only
     * the name width is computed from what remains.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = rowHeight;

        // The overlay is always 52dp tall and the divider 1px tall, whatever height the row itself
        // reports.
        ViewUtils.measureExactly(tapOverlay, width, ViewUtils.dpToPx(52));
        ViewUtils.measureExactly(divider, width, 1);

        int reducedWidth;
        int availableWidth;

        if (isPlaceholder) {
            if (isOwner) {
                availableWidth = width;
                // A width spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so these children take
                // their content width.
                timeView.measure(0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                ViewUtils.measureExactly(moreButton, moreIconSize, moreIconSize);
                int placeholderHeight = ViewUtils.dpToPx(32);
                setMeasuredDimension(availableWidth, placeholderHeight);
            } else {
                availableWidth = width;
                int placeholderHeight = ViewUtils.dpToPx(0);
                setMeasuredDimension(availableWidth, placeholderHeight);
            }
        } else if (avatarView.isShowBorder()) {
            reducedWidth = width;
            ViewUtils.setSquareSize(avatarView, ViewUtils.dpToPxRounded(24));
            memberCountView.measure(0, 0);
            timeView.measure(0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            ViewUtils.measureExactly(moreButton, moreIconSize, moreIconSize);
            joinButton.measure(0, 0);

            // Example at density 3 with a width of 1080: 1080 − 96 (32dp padding) − 72 (24dp
            // avatar) − 27 (spacing) − 144 (more) minus the member count and time widths, say 150
            // and 120, leaves 471px as the name's maximum width. The join button's width is
            // subtracted only while it is visible.
            reducedWidth -= ViewUtils.dpToPxRounded(32);
            reducedWidth -= avatarView.getMeasuredWidth() + itemSpacing;
            reducedWidth -= memberCountView.getMeasuredWidth();
            reducedWidth -= moreButton.getMeasuredWidth();
            reducedWidth -= timeView.getMeasuredWidth();

            if (joinButton.getVisibility() == VISIBLE) {
                reducedWidth -= joinButton.getMeasuredWidth();
            }

            nameView.measure(MeasureSpec.makeMeasureSpec(reducedWidth, MeasureSpec.AT_MOST), 0);
            int groupHeight = ViewUtils.dpToPx(40);
            setMeasuredDimension(width, groupHeight);
        } else {
            ViewUtils.measureExactly(avatarView, avatarSize, avatarSize);
            ViewUtils.measureExactly(fallbackAvatar, avatarSize, avatarSize);
            titleSpacer.measure(0, 0);
            ViewUtils.measureExactly(forwardIcon, iconSize, iconSize);
            int maxForwardWidth = ViewUtils.dpToPxRounded(150);
            int iconWidth = titleSpacer.getVisibility() == VISIBLE ? titleSpacer.getMeasuredWidth() : 0;
            // The forward label always gets half the row width and a fixed 18dp height. The text
            // view's ellipsis trims longer names.
            ViewUtils.measureExactly(forwardNameView, width / 2, ViewUtils.dpToPxRounded(18));

            if (auditorView.getVisibility() == VISIBLE) {
                auditorView.measure(0, 0);
            }

            ViewUtils.measureExactly(levelIcon, iconSize, iconSize);
            joinButton.measure(0, 0);
            timeView.measure(0, 0);
            ViewUtils.measureExactly(moreButton, moreIconSize, moreIconSize);
            ViewUtils.measureExactly(topIcon, ViewUtils.dpToPx(26), ViewUtils.dpToPx(16));
            ViewUtils.setSquareSize(selectIcon, ViewUtils.dpToPx(16));
            if (rankIcon.getVisibility() == VISIBLE) {
                rankIcon.measure(0, 0);
            }
            if (topicTag.getVisibility() == VISIBLE) {
                // The badge is capped at a quarter of the row width and is exactly 16dp tall.
                topicTag.measure(
                        MeasureSpec.makeMeasureSpec(width / 4, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(16), MeasureSpec.EXACTLY)
                );
            }

            // The name's AT_MOST width is the row width minus 32dp of padding, the avatar and its
            // spacing, the badge, the more button and the time. The height spec of 0 lets the text
            // view choose its own height.
            reducedWidth = width;
            reducedWidth -= ViewUtils.dpToPxRounded(32);
            reducedWidth -= avatarView.getMeasuredWidth() + itemSpacing;
            reducedWidth -= topicTag.getMeasuredWidth();
            reducedWidth -= moreButton.getMeasuredWidth();
            reducedWidth -= timeView.getMeasuredWidth();

            nameView.measure(MeasureSpec.makeMeasureSpec(reducedWidth, MeasureSpec.AT_MOST), 0);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = edgePadding;
        // y is the 52dp reference height used to centre children in the default layout. The
        // placeholder and group-header cases use their own heights.
        int y = ViewUtils.dpToPx(52);

        ViewUtils.layoutAt(tapOverlay, 0, 0);
        ViewUtils.layoutAt(divider, 0, 0);
        int placeholderHeight;
        int gap;

        // An owner placeholder gets only the time, 16dp from the left, and the more button at the
        // right edge, both centred in 32dp. A non-owner placeholder falls through to the layouts
        // below, but its height is 0.
        if (isPlaceholder && isOwner) {
            placeholderHeight = ViewUtils.dpToPx(32);
            gap = (placeholderHeight - timeView.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(timeView, ViewUtils.dpToPx(16), gap);
            gap = (placeholderHeight - moreButton.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(moreButton, getMeasuredWidth() - moreButton.getMeasuredWidth(), gap);
            return;
        }

        // Group header: the avatar, name, more button and time are centred in 40dp. The member
        // count follows the name directly, the join button sits 8dp after it, and the time sits
        // just left of the more button.
        if (avatarView.isShowBorder()) {
            placeholderHeight = ViewUtils.dpToPxRounded(40);
            gap = (placeholderHeight - avatarView.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(avatarView, x, gap);
            gap = (placeholderHeight - nameView.getMeasuredHeight()) / 2;
            x += avatarView.getMeasuredWidth() + itemSpacing;
            ViewUtils.layoutAt(nameView, x, gap);
            gap = (getMeasuredHeight() - memberCountView.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(memberCountView, nameView.getRight(), gap);
            gap = (getMeasuredHeight() - joinButton.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(joinButton, memberCountView.getRight() + ViewUtils.dpToPxRounded(8), gap);
            gap = (placeholderHeight - moreButton.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(moreButton, getMeasuredWidth() - moreButton.getMeasuredWidth(), gap);
            gap = (placeholderHeight - timeView.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(timeView, moreButton.getLeft() - timeView.getMeasuredWidth(), gap);
            return;
        }

        // Both avatar views go to the same spot; bindData keeps only one of them visible.
        gap = (y - avatarView.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(avatarView, x, gap);
        gap = (y - fallbackAvatar.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(fallbackAvatar, x, gap);

        if (levelIcon.getVisibility() == VISIBLE) {
            // The level icon overlaps the avatar's bottom-right corner and sticks out 3dp past it
            // on each axis.
            int levelX = avatarView.getRight() - levelIcon.getMeasuredWidth() + ViewUtils.dpToPx(3);
            int levelY = avatarView.getBottom() - levelIcon.getMeasuredHeight() + ViewUtils.dpToPx(3);
            ViewUtils.layoutAt(levelIcon, levelX, levelY);
        }

        x += avatarSize + itemSpacing;
        // The badge sits before the name. Its vertical position depends on the name, which is not
        // placed yet in this pass, so it is positioned again further down once the name has its
        // final top.
        if (topicTag.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(topicTag, x, (nameView.getMeasuredHeight() - topicTag.getMeasuredHeight()) / 2 + nameView.getTop());
            x = topicTag.getRight() + ViewUtils.dpToPxRounded(4);
        }

        int forwardX;
        // There are three arrangements. Without a forward line, the name is centred vertically.
        // With the auditor label, the name starts 6dp above the avatar top, with the forward line
        // under it and the auditor under that. Otherwise the name starts 1dp above the avatar top
        // with the forward line under it.
        if (isSelfPost || forwardIcon.getVisibility() == GONE) {
            ViewUtils.layoutAt(nameView, x, (y - nameView.getMeasuredHeight()) / 2);
            if (auditorView.getVisibility() == VISIBLE) {
                ViewUtils.layoutAt(auditorView, nameView.getLeft(), nameView.getBottom());
            }
        } else if (auditorView.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(nameView, x, avatarView.getTop() - ViewUtils.dpToPx(6));

            if (topicTag.getVisibility() == VISIBLE) {
                // The forward icon starts 4dp left of the badge when a badge is shown, and 4dp
                // left of the name otherwise, so the second line lines up with the first element
                // of the first line.
                ViewUtils.layoutAt(forwardIcon, topicTag.getLeft() - ViewUtils.dpToPx(4), nameView.getBottom());
                ViewUtils.layoutAt(auditorView, topicTag.getLeft(), forwardNameView.getBottom());
            } else {
                ViewUtils.layoutAt(forwardIcon, nameView.getLeft() - ViewUtils.dpToPx(4), nameView.getBottom());
                ViewUtils.layoutAt(auditorView, nameView.getLeft(), forwardNameView.getBottom());
            }
            forwardX = forwardIcon.getRight() + ViewUtils.dpToPx(2);
            ViewUtils.layoutAt(forwardNameView, forwardX, forwardIcon.getTop());
        } else {
            ViewUtils.layoutAt(nameView, x, avatarView.getTop() - ViewUtils.dpToPx(1));

            if (topicTag.getVisibility() == VISIBLE) {
                ViewUtils.layoutAt(forwardIcon, topicTag.getLeft() - ViewUtils.dpToPxRounded(4), nameView.getBottom());
            } else {
                ViewUtils.layoutAt(forwardIcon, nameView.getLeft() - ViewUtils.dpToPxRounded(4), nameView.getBottom());
            }
            // The label goes 2dp right of the icon and is aligned vertically with it.
            ViewUtils.alignVertically(forwardNameView, forwardIcon, forwardIcon.getRight() + ViewUtils.dpToPx(2));
        }
        if (topicTag.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(topicTag, topicTag.getLeft(), (nameView.getMeasuredHeight() - topicTag.getMeasuredHeight()) / 2 + nameView.getTop() + ViewUtils.dpToPxRounded(1));
        }

        // titleSpacer and joinButton share the spot 6dp right of the name. In this layout bindData
        // hides the join button, so only the spacer can appear there.
        x = nameView.getRight() + smallSpacing;
        ViewUtils.layoutAt(titleSpacer, x, nameView.getTop());
        ViewUtils.layoutAt(joinButton, x, nameView.getTop());

        x = getMeasuredWidth() - moreButton.getMeasuredWidth();
        gap = (y - moreButton.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(moreButton, x, gap);

        // After hideMoreButton, the time moves to 16dp from the right edge instead of sitting
        // against the more button.
        if (moreButton.getVisibility() == VISIBLE) {
            x = moreButton.getLeft() - timeView.getMeasuredWidth();
            gap = (y - timeView.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(timeView, x, gap);
        } else {
            x = getMeasuredWidth() - ViewUtils.dpToPx(16) - timeView.getMeasuredWidth();
            gap = (y - timeView.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(timeView, x, gap);
        }

        // The badges are placed right to left starting 8dp left of the time, with 4dp gaps. At
        // density 3 with the time's left at 800, the pinned icon (78px wide) lands at 698 and the
        // next badge's right edge at 686.
        x = timeView.getLeft() - ViewUtils.dpToPx(8);
        if (topIcon.getVisibility() == VISIBLE) {
            x = x - topIcon.getMeasuredWidth();
            gap = (y - topIcon.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(topIcon, x, gap);
            x = x - ViewUtils.dpToPx(4);
        }
        if (rankIcon.getVisibility() == VISIBLE) {
            x = x - rankIcon.getMeasuredWidth();
            gap = (y - rankIcon.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(rankIcon, x, gap);
            x = x - ViewUtils.dpToPx(4);
        }
        if (selectIcon.getVisibility() == VISIBLE) {
            x = x - selectIcon.getMeasuredWidth();
            gap = (y - selectIcon.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(selectIcon, x, gap);
        }
        ViewUtils.dpToPx(16);
    }

    private void loadAvatar(String avatarUrl, ImageView view) {
        // The anonymous case puts a placeholder image on fallbackAvatar and returns before the URL
        // is checked. A null URL returns without clearing anything, so the previous image stays.
        if (postData.content.hidden && actionCallback.showTime) {
            ImageLoadUtil.clearImage(fallbackAvatar);
            fallbackAvatar.setImageResource(R.drawable.wait_anonymous);
            return;
        }

        if (avatarUrl == null) return;

        // A URL ending in the default avatar name is swapped for a fixed default image URL before
        // it is converted.
        if (avatarUrl.endsWith("default_avatar.jpeg")) {
            avatarUrl = "http://image.sample-cdn.example/legoman/avatar/avatardefault_avatar.png";
        }

        if (ClickGuard.isActivityDestroyed(getContext())) {
            return;
        }
        // The converted URL is stored as the view's tag and used by the bordered path. The
        // fallback path is given the unconverted avatarUrl and avatarSize instead.
        String loadUrl = ImageUrlUtil.toAvatarUrl(avatarUrl);
        view.setTag(R.id.tag_first, loadUrl);

        ImageLoadUtil.clearImage(avatarView);
        avatarView.setImageDrawable(null);

        // The destroyed-activity check is repeated after clearing, right before the loads start.
        if (ClickGuard.isActivityDestroyed(getContext())) {
            return;
        }

        if (!avatarView.isShowBorder()) {
            ImageLoadUtil.clearImage(fallbackAvatar);
            fallbackAvatar.loadImage(avatarUrl, avatarSize);
        } else {
            // Uses Glide RequestOptions with DATA disk caching, a 0.8 size multiplier and a circle
            // crop sized to avatarSize.
            ImageLoader.with(getContext()).load(loadUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).sizeMultiplier(0.8f).transform(new CircleCropTransformation(WaApplication.appContext, avatarSize))).into(view);
        }
    }

    public void clearAvatar() {
        // Only the bordered avatar view is cleared; fallbackAvatar keeps its image.
        ImageLoadUtil.clearImage(avatarView);
    }

    public void hideMoreButton() {
        moreButton.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // For hidden content under showTime, these taps only show an information dialog whose
        // confirm button pops the top view. Otherwise enableReport or enableEdit opens the group
        // by id, useCompactImage or autoPlay opens the author's fan group page, and every other
        // case sends event 25 with groupModel.
        if (v == fallbackAvatar || v == avatarView || v == nameView) {
            if (postData.content.hidden && actionCallback.showTime) {
                BaseDialog dialog = new BaseDialog(getContext());
                dialog.setButtonText("知道了");
                dialog.setContenViewPaddingTop(ViewUtils.dpToPxRounded(32));
                dialog.setTitleAndMessage("随机投稿的帖子", "你收到了一个神秘的帖子，PICK之后才会知道是谁投递的");
                dialog.setOnConfirmListener(new ExceptionCallback() {
                    @Override
                    public void onDone(Exception e) {
                        AppUiManager.getInstance().popTop();
                    }
                });
                AppUiManager.getInstance().showPanel(dialog, (SlidePanelLayout.PanelListener) null);
                return;
            }

            if (actionCallback.enableReport || actionCallback.enableEdit) {
                if (groupModel.item != null) {
                    FansGroupManager.getInstance().openGroupById(getContext(), groupModel.item.groupId);
                }
            } else if (actionCallback.useCompactImage || actionCallback.autoPlay) {
                if (AppUiManager.getInstance().isBeanPending()) {
                    return;
                }
                ProfileApi.openFansGroup(getContext(), groupModel.getCount());
            } else {
                if (AppUiManager.getInstance().isBeanPending()) {
                    return;
                }
                actionCallback.onEvent(25, groupModel);
            }
        } else {
            // Any view other than the avatars and the name is cast to ShareItemView, and its title
            // picks the action. Share, edit and delete need an exact match, while the pinned,
            // essence and favourite titles match any title that contains the word. Event codes:
            // share 1, pinned 22, essence 23, favourite 24, edit 27 and delete 17 with the post
            // id.
            ShareItemView item = (ShareItemView) v;
            String title = item.getTitle();

            if (title.equals("分享")) {
                Analytics.getInstance().trackEvent(getContext(), "main_share_click");
                actionCallback.onEvent(1, postData);
                // After the share event, a share-stats request is posted for this post.
                postShareStats(postData);
                return;
            }

            if (title.contains("置顶")) {
                actionCallback.onEvent(22, postData);
                return;
            }

            if (title.contains("精华")) {
                actionCallback.onEvent(23, postData);
                return;
            }

            if (title.contains("收藏")) {
                actionCallback.onEvent(24, postData);
                return;
            }

            if (title.equals("修改")) {
                actionCallback.onEvent(27, postData);
                return;
            }

            if (title.equals("删除")) {
                actionCallback.onEvent(17, postData.id);
                return;
            }

            if (title.equals("转发")) {
                if (postData == null) {
                    AppUiManager.getInstance().showWarningToast("转圈失败，请稍后重试");
                    return;
                }
                if (!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                    return;
                }
                if (!UserManager.getInstance().isLoggedIn()) {
                    UserManager.getInstance().openAccountPage();
                    return;
                }

                // The trust level is read from postData.subtitle at theme.other, where other is a
                // JSON string nested inside. For example, other of {"trust":3} gives 3. Any parse
                // failure resets it to 1, and a missing trust key gives 0 through optInt.
                int trustLevel = 1;
                try {
                    JSONObject json = new JSONObject(postData.subtitle);
                    json = json.getJSONObject("theme");
                    JSONObject other = new JSONObject(json.getString("other"));
                    trustLevel = other.optInt("trust");
                } catch (Exception e) {
                    trustLevel = 1;
                }

                WaShareToGroupView shareView = new WaShareToGroupView(getContext(), String.valueOf(postData.content.sourceId),
                        postData, trustLevel, -1L, 1, new LocationInfo(), false, null);
                // When the forward finishes, the returned count is added to groupModel.endTime on
                // the model of the most recent bind.
                shareView.setForwardDoneCallback(new ResultCallback<Integer>() {
                    @Override
                    public void onResult(Exception e, Integer result) {
                        groupModel.endTime += result;
                    }
                });
                shareView.setIsForward(true);
                shareView.showWithAnimation();
                return;
            }

            // The remaining titles need a dialog from AppUiManager. When it returns null, the
            // click does nothing.
            BaseDialog dialog = AppUiManager.getInstance().createDialog();
            if (dialog == null) return;

            if (title.equals("举报")) {
                dialog.setMessage("确定要举报吗？").setOnConfirmListener(new ExceptionCallback() {
                    @Override
                    public void onDone(Exception e) {
                        actionCallback.onEvent(21, postData.id);
                    }
                }).show();
            } else if (title.equals("屏蔽该圈子")) {
                // The group is read from postData.header.item when the user confirms, and no event
                // is sent if it is null.
                dialog.setMessage("确定要屏蔽吗？屏蔽后将不会再推荐该圈子的内容").setOnConfirmListener(new ExceptionCallback() {
                    @Override
                    public void onDone(Exception e) {
                        GroupInfoModel group = postData.header.item;
                        if (group != null) {
                            actionCallback.onEvent(26, group.groupId);
                        }
                    }
                }).show();
            } else if (title.equals("不再推荐")) {
                // The group option is always offered. The author option needs a non-zero sender
                // uid, and the leave option needs an open group with an id.
                if (item.mContent == null) return;
                SelectPopup popup = new SelectPopup(getContext());
                ArrayList<String> options = new ArrayList<>();
                options.add("不再推荐该圈子的帖子");
                if (groupModel != null && groupModel.sender != null && groupModel.sender.mUid != 0) {
                    options.add("不再推荐该作者的帖子");
                }
                if (groupModel != null && groupModel.item != null && groupModel.item.groupId != null && groupModel.item.isOpen) {
                    options.add("退出圈子");
                }

                popup.setList(options);
                popup.setSelectListener(new SelectPopup.OnSelectListener() {
                    @Override
                    public void onItemSelected(int position, String option) {
                        switch (option) {
                            case "不再推荐该作者的帖子":
                                FansGroupManager.unlikeAuthor(getContext(), groupModel.sender.mUid);
                                break;
                            case "不再推荐该圈子的帖子":
                                FansGroupManager.unlikeGroup(getContext(), groupModel.item.groupId);
                                break;
                            case "退出圈子":
                                FansGroupManager.getInstance().leaveGroup(groupModel.item.groupId, new ValueResultCallback<Object>() {
                                    @Override
                                    public void onResult(Object result) {
                                        // A non-null result counts as success: the model is marked
                                        // closed and the join button is shown again.
                                        if (result != null) {
                                            AppUiManager.getInstance().showSuccessToast("退出成功");
                                            groupModel.item.isOpen = false;
                                            joinButton.setVisibility(VISIBLE);
                                        }
                                    }
                                });
                                break;
                        }
                        // Event 19 fires after every selection, including leave, without waiting
                        // for the asynchronous leave result.
                        actionCallback.onEvent(19, postData.id);
                    }
                });
                popup.show();
            } else if (title.equals("帖子截图")) {
                // The pipeline runs in this order: fetch the QR bitmap (it may be null), compose
                // the poster on the UI thread, share it on a background task, then save it. The QR
                // bitmap is recycled only after the save finishes, because composePoster draws
                // from it.
                AppUiManager.getInstance().showStatusToast("正在保存...");
                loadShareImage(new ResultCallback<Bitmap>() {
                    @Override
                    public void onResult(Exception e, final Bitmap qrBitmap) {
                        AppUiManager.getInstance().postTask(new ActionCallback() {
                            @Override
                            public void run() {
                                final Bitmap poster = composePoster(qrBitmap);
                                AppUiManager.getInstance().runAsync(new PreloadTask() {
                                    @Override
                                    public void run() {
                                        SocialShareHelper.getInstance().shareBitmapAsync(poster);
                                    }
                                });
                                WaBitmapUtil.saveImageToGallery(getContext(), poster, new ExceptionCallback() {
                                    @Override
                                    public void onDone(Exception e) {
                                        // composePoster returns null when it fails, so a null
                                        // poster is reported as a failed save even if the save
                                        // callback gets no exception.
                                        if (e == null && poster != null) {
                                            AppUiManager.getInstance().showSuccessToast("已保存到相册");
                                        } else {
                                            AppUiManager.getInstance().showWarningToast("保存失败");
                                        }
                                        if (qrBitmap != null) {
                                            qrBitmap.recycle();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            } else if (title.equals("详情")) {
                Logger.log("dev: master");
                // The dialog appears only when account.source equals the one literal checked
                // below. Its action button opens account.homePage and dismisses the dialog. Any
                // exception inside, such as a missing account object, is caught and nothing is
                // shown.
                JSONObject content = postData.content.json;
                if (content != null) {
                    try {
                        JSONObject account = content.optJSONObject("account");
                        String source = account.optString("source");
                        final String homePage = account.optString("homePage");
                        String certificationName = account.optString("name");
                        if (source.equals("weibo")) {
                            String tip = "来自微博：" + certificationName;
                            final BaseDialog detailDialog = new BaseDialog(getContext());
                            detailDialog.getActionButton().setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUiManager.getInstance().openCard(homePage);
                                    detailDialog.dismiss();
                                }
                            });
                            TextView textView = new TextView(getContext());
                            textView.setText(tip);
                            textView.setTextSize(16);
                            textView.setGravity(Gravity.CENTER);
                            int padding = UiUtils.dpToPx(getContext(), 16);
                            textView.setPadding(padding, padding, padding, padding);
                            textView.setTextColor(getContext().getResources().getColor(R.color.text_color_primary));
                            detailDialog.setContentView(textView);
                            AppUiManager.getInstance().showPanel(detailDialog, new SlidePanelLayout.PanelListener() {
                                @Override
                                public void onDragStart() {
                                }

                                @Override
                                public void onCollapse() {
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Reports exactly one bitmap or null to the callback on every path shown here. The group comes
     * from cardData.groupInfo, falling back to extra.item. No group, an empty QR URL, a destroyed
     * activity, a failed download and a cancelled download all end in onResult(null, null).
     */
    private void loadShareImage(ResultCallback<Bitmap> callback) {
        GroupInfoModel groupInfo = cardData.groupInfo;
        if (groupInfo == null) groupInfo = cardData.extra.item;
        if (groupInfo == null) {
            callback.onResult(null, null);
            return;
        }
        FansGroupManager.fetchQrcode(groupInfo.groupId, new ValueResultCallback<String>() {
            @Override
            public void onResult(String qrcodeUrl) {
                if (ClickGuard.isEmpty(qrcodeUrl)) {
                    callback.onResult(null, null);
                    return;
                }
                if (ClickGuard.isActivityDestroyed(getContext())) {
                    callback.onResult(null, null);
                    return;
                }

                // 加载二维码
                ImageDownloadTask task = new ImageDownloadTask(qrcodeUrl);
                task.setListener(new ImageDownloadTask.DownloadListener() {
                    @Override
                    public void onLoaded(byte[] result) {
                        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode,
                        // so the callback can still receive null here.
                        callback.onResult(null, BitmapFactory.decodeByteArray(result, 0, result.length));
                    }

                    @Override
                    public void onFailed() {
                        callback.onResult(null, null);
                    }

                    @Override
                    public void onCanceled() {
                        callback.onResult(null, null);
                    }
                });
                task.start(null, false, null);
            }
        });
    }

    // Renders the enclosing card with a footer holding the logo and, if available, the group QR code.
    private Bitmap composePoster(Bitmap qrBitmap) {
        Bitmap poster = null;
        try {
            // If no WaGroupStreamCombinationCard ancestor exists, the later dereference throws,
            // the catch below logs it, and the method returns null.
            WaGroupStreamCombinationCard card = (WaGroupStreamCombinationCard) ViewFinder.findAncestor(this, WaGroupStreamCombinationCard.class);
            // The bitmap is the card's size plus 1px of width and 88dp of footer height. For a
            // 1080 by 900 card at density 3, that is 1081 by 1164.
            poster = Bitmap.createBitmap(card.getMeasuredWidth() + 1, card.getMeasuredHeight() + ViewUtils.dpToPxRounded(88), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(poster);
            canvas.drawColor(Color.WHITE);
            card.draw(canvas);

            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            // The white band runs from 104dp to 72dp above the bottom, which covers the card's
            // last 16dp and the first 16dp of the footer. In the 1164px example it spans 852 to
            // 948.
            canvas.drawRect(new Rect(
                    0, canvas.getHeight() - ViewUtils.dpToPxRounded(104),
                    canvas.getWidth(), canvas.getHeight() - ViewUtils.dpToPxRounded(72)
            ), whitePaint);

            Drawable logo = getResources().getDrawable(R.drawable.bottom_logo);
            // The 142 by 18dp logo is centred using this row's measured width, not the card's, and
            // its top is the top of the white band.
            int logoLeft = (getMeasuredWidth() - ViewUtils.dpToPxRounded(142)) / 2;
            int logoTop = canvas.getHeight() - ViewUtils.dpToPxRounded(104);
            logo.setBounds(logoLeft, logoTop, logoLeft + ViewUtils.dpToPxRounded(142), logoTop + ViewUtils.dpToPxRounded(18));
            logo.draw(canvas);

            Paint linePaint = new Paint();
            linePaint.setColor(0x1A000000);

            if (qrBitmap == null) {
            } else {
                GroupInfoModel groupInfo = cardData.groupInfo == null ? cardData.extra.item : cardData.groupInfo;
                if (groupInfo == null) {
                } else {
                    canvas.drawLine(0, canvas.getHeight() - ViewUtils.dpToPxRounded(72),
                            canvas.getWidth(), canvas.getHeight() - ViewUtils.dpToPxRounded(72),
                            linePaint);

                    int qrSize = ViewUtils.dpToPxRounded(56);
                    Rect src = new Rect(0, 0, qrBitmap.getWidth(), qrBitmap.getHeight());
                    int dstLeft = ViewUtils.dpToPxRounded(16);
                    int dstTop = canvas.getHeight() - qrSize - ViewUtils.dpToPxRounded(8);
                    Rect dst = new Rect(dstLeft, dstTop, dstLeft + qrSize, dstTop + qrSize);
                    canvas.drawBitmap(qrBitmap, src, dst, null);

                    Paint textPaint = new Paint();
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(0xff333333);
                    textPaint.setTextSize(ViewUtils.dpToPxRounded(15));
                    textPaint.setFakeBoldText(true);
                    canvas.drawText("来自「" + groupInfo.name + "」",
                            dst.right + ViewUtils.dpToPxRounded(16),
                            dst.top + ViewUtils.dpToPxRounded(24),
                            textPaint);
                    textPaint.setTextSize(ViewUtils.dpToPxRounded(12));
                    textPaint.setColor(0xffa6a6a6);
                    textPaint.setFakeBoldText(false);
                    canvas.drawText("长按识别二维码查看更多",
                            dst.right + ViewUtils.dpToPxRounded(16),
                            dst.top + ViewUtils.dpToPxRounded(44),
                            textPaint);
                }
            }

            // The outline is 1px on the left, right and bottom edges only, drawn darker than the
            // footer divider.
            linePaint.setColor(0x33000000);
            canvas.drawLine(0, 0, 0, canvas.getHeight(), linePaint);
            canvas.drawLine(canvas.getWidth() - 1, 0, canvas.getWidth() - 1, canvas.getHeight(), linePaint);
            canvas.drawLine(0, canvas.getHeight() - 1, canvas.getWidth(), canvas.getHeight() - 1, linePaint);
            return poster;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
            System.gc();
            return null;
        } catch (Exception e) {
            Logger.log(e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            System.gc();
        }
    }

    private void postShareStats(ChatItem item) {
        // Sends the current uid, the post id and the channel. A JSONException while building the
        // object is ignored, and the request is passed a null callback, so nothing here reads the
        // response.
        JSONObject data = new JSONObject();
        try {
            data.put("uid", AppConfig.getUid());
            data.put("lego_id", item.id);
            data.put("channel", ImageUrlUtil.getChannel());
        } catch (JSONException e) {
        }
        HttpClient.post("https://chatbot.api.app-host.example/stats/user/session/share/post", data.toString(), (ValueResultCallback) null);
    }
}
