/*
 * Builds a paged list of group notifications for one card type. The public constructor maps the
 * card type to notification type strings, records now as the card's last read time and clears its
 * unread count. The protected constructor wires a NotificationListLoader to the footer, so each
 * load-more request calls loader.load. Every page the loader delivers is posted to the UI, turned
 * into rows by toRows and appended. RowView draws each row and tints it when its time is later
 * than the lastReadTime given at construction.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.utils.TimeFormatUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoAuditModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoCommentModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoLikerModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoPostModel;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import unnamed.NotificationItem;
import unnamed.NotificationListLoader;
import unnamed.TypedPreference;
import unnamed.ViewUtils;

/**
 * The notifications of one kind of group card (6 new members, 7 posts and reviews, 8 likes,
 * 9 comments), newest first and paged from the notification center. Rows newer than the last
 * read time are marked; opening the list makes everything read.
 */
public class GroupNotificationDetailView extends WaRecycleView<GroupNotificationItem> {

    /**
     * Fetches pages for the type strings from typesOf; its results arrive through the listener
     * added in the constructor.
     */
    private final NotificationListLoader loader;
    /**
     * Footer showing the error, empty or no-more state; its load-more callback is the only place
     * here that calls loader.load.
     */
    private final LoadMoreController footer;
    /**
     * The read time from before this opening. Rows are compared against it, not against the time
     * the public constructor writes, so the rows that were new stay marked while the list is open.
     */
    protected final long lastReadTime;

    public GroupNotificationDetailView(Context context, WaTalkModel model, long lastReadTime) {
        this(context, typesOf(model.mType), lastReadTime);
        // Writes now under a key ending in the card type, e.g. "..._7" for posts; the lastReadTime
        // passed in keeps its older value for marking rows.
        new TypedPreference(WaApplication.appContext, "group_notification_card_last_read_time_" + model.mType, 2, 0L)
                .putLong(System.currentTimeMillis());
        // Clears the model's unread count and moves its read time to now, in step with the
        // preference.
        model.mUnReadNum = 0;
        model.mLastReadTime = System.currentTimeMillis();
    }

    /**
     * Lets a caller pass type strings directly and skip the read-time bookkeeping of the public
     * constructor.
     */
    protected GroupNotificationDetailView(Context context, String[] types, long lastReadTime) {
        super(context);
        this.lastReadTime = lastReadTime;
        setBackgroundColor(0xffffffff);
        loader = new NotificationListLoader(types);
        footer = new LoadMoreController(context);
        footer.setActionInterface(new LoadMoreFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loader.load();
            }
        });
        setFooterView(footer);
        loader.addListener(new DataProviders.DataListener() {
            @Override
            public void onData(final ArrayList data) {
                // The handling is posted through AppUiManager, so the adapter and footer change in
                // a posted task rather than inside the loader's callback.
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void execute() {
                        // null means a failed load: the footer shows an error and nothing is
                        // added.
                        if (data == null) {
                            footer.showError();
                            return;
                        }
                        // An empty page ends paging: with no rows yet it shows "暂无通知", otherwise
                        // the no-more state.
                        if (data.isEmpty()) {
                            if (getAdapter().isEmpty()) {
                                footer.setEmptyText("暂无通知");
                                footer.showEmpty();
                            } else {
                                footer.showNoMore();
                            }
                            return;
                        }
                        getAdapter().addAll(toRows(data));
                        // After the rows are appended, the footer is reset for the next page.
                        footer.reset();
                    }
                });
            }

            // Left empty; only onData changes the list.
            @Override
            public void onResult(boolean empty, boolean err) {
            }

            @Override
            public void onLoadStart() {
            }
        });
    }

    /**
     * Maps a card type to loader type strings; 7 asks for both posts and reviews, and any other
     * number passes through as its own string, e.g. 12 gives {"12"}.
     */
    static String[] typesOf(int cardType) {
        switch (cardType) {
            case 6:
                return new String[]{String.valueOf(NotificationItem.TYPE_MEMBER_ADD)};
            case 7:
                return new String[]{String.valueOf(NotificationItem.TYPE_POST), String.valueOf(NotificationItem.TYPE_AUDIT)};
            case 8:
                return new String[]{String.valueOf(NotificationItem.TYPE_LIKE)};
            case 9:
                return new String[]{String.valueOf(NotificationItem.TYPE_COMMENT)};
            default:
                return new String[]{String.valueOf(cardType)};
        }
    }

    /** A row for each notification, with the text its kind calls for. */
    static ArrayList<GroupNotificationItem> toRows(ArrayList data) {
        ArrayList<GroupNotificationItem> rows = new ArrayList<>();
        for (Object o : data) {
            // Anything that is not a NotificationItem is skipped, so there can be fewer rows than
            // data entries.
            if (!(o instanceof NotificationItem)) {
                continue;
            }
            NotificationItem item = (NotificationItem) o;
            // parseData must run before item.model is read, since the branches below choose by the
            // model's class.
            item.parseData();
            GroupNotificationItem row = new GroupNotificationItem();
            row.id = item.key;
            row.time = item.createdAt;
            row.model = item.model;
            if (item.model instanceof WaGroupLegoPostModel) {
                WaGroupLegoPostModel post = (WaGroupLegoPostModel) item.model;
                row.title = post.mSourceUser.mName;
                row.icon = post.mSourceUser.mAvatar;
                // A null group name gives "在「」发布了新帖子" rather than showing "null".
                row.content = "在「" + (post.mGroupName == null ? "" : post.mGroupName) + "」发布了新帖子";
            } else if (item.model instanceof WaGroupLegoCommentModel) {
                WaGroupLegoCommentModel comment = (WaGroupLegoCommentModel) item.model;
                row.title = comment.mCommenter.mName;
                row.icon = comment.mCommenter.mAvatar;
                row.content = "评论了你：" + (comment.mComment == null ? "" : comment.mComment);
            } else if (item.model instanceof WaGroupLegoLikerModel) {
                WaGroupLegoLikerModel like = (WaGroupLegoLikerModel) item.model;
                row.title = like.mAuditor.mName;
                row.icon = like.mAuditor.mAvatar;
                row.content = "赞了你的帖子";
            } else if (item.model instanceof WaGroupLegoAuditModel) {
                WaGroupLegoAuditModel audit = (WaGroupLegoAuditModel) item.model;
                // Review rows show the group name as the title and the reviewer's avatar as the
                // icon.
                row.title = audit.mGroupName;
                row.icon = audit.mAuditor.mAvatar;
                // Only "DISS" counts as turned down; any other state, null included, reads as
                // passed.
                row.content = "DISS".equals(audit.mState) ? "你的投稿未通过审核" : "你的投稿已通过审核";
            } else {
                // Other kinds fall back to the raw data's "title" and "content", or "" when there
                // is no data; the icon stays unset.
                row.title = item.data == null ? "" : item.data.optString("title");
                row.content = item.data == null ? "" : item.data.optString("content");
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    protected WaBaseRecycleItem<GroupNotificationItem> getItemView(ViewGroup parent, int viewType) {
        // Every row gets the same lastReadTime, so which rows are marked stays fixed for the life
        // of this view.
        return new RowView(parent.getContext(), lastReadTime);
    }

    static class RowView extends WaBaseRecycleItem<GroupNotificationItem> {
        private final TextView title;
        private final TextView content;
        private final TextView time;
        private final long lastReadTime;

        RowView(Context context, long lastReadTime) {
            super(context);
            this.lastReadTime = lastReadTime;
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            int padding = ViewUtils.dpToPx(16);
            column.setPadding(padding, ViewUtils.dpToPx(12), padding, ViewUtils.dpToPx(12));
            addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            title = new TextView(context);
            title.setTextSize(15);
            title.setTextColor(0xff212121);
            column.addView(title);
            content = new TextView(context);
            content.setTextSize(14);
            content.setTextColor(0xff666666);
            column.addView(content);
            time = new TextView(context);
            time.setTextSize(12);
            time.setTextColor(0xffb0b0b0);
            column.addView(time);
        }

        @Override
        protected void onModelChanged(GroupNotificationItem model) {
            // An empty or null title shows "通知".
            title.setText(TextUtils.isEmpty(model.title) ? "通知" : model.title);
            content.setText(model.content);
            // A time of 0 or less shows no time text.
            time.setText(model.time > 0 ? TimeFormatUtils.formatTime(model.time) : "");
            // Rows newer than lastReadTime get a light blue background and the rest are white;
            // with lastReadTime 1000, a row at 1500 is tinted and a row at 1000 is not.
            setBackgroundColor(model.time > lastReadTime ? 0xfff2f8ff : 0xffffffff);
        }
    }
}
