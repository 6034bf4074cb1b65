/*
 * Shows a group's latest posts as up to three one-line summary rows, or a placeholder text when
 * there are none, with an optional empty-state view and a thin divider at the bottom. setTopModels
 * rebuilds the rows from chat items, applyColors recolors them, and setIsEmpty toggles the empty
 * view. onMeasure and onLayout stack the rows, the placeholder and the empty view themselves.
 * Tapping a row opens its notification detail with the group attached. The image header and the
 * album button are added but hidden, and this layout's own passes neither measure nor place them.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.group.ListBridge;

import unnamed.ClickGuard;
import unnamed.ChatItem;
import unnamed.EmptyStateView;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class FansGroupPostsLayout extends FrameLayout {

    /**
     * Rows now added as children. setTopModels rebuilds them and clearTopics empties them, and
     * onMeasure, onLayout and applyColors walk them.
     */
    private List<TopicItemView> topicViews = new ArrayList<>();
    private final int topSpacing = ViewUtils.dpToPxRounded(36);
    private FansGroupImageLayout headerView;
    private EmptyStateView emptyView;
    private GroupInfoModel group;
    private View divider;
    /**
     * Handed to each opened detail view as its last-page bridge.
     */
    private ListBridge listBridge;
    /**
     * Passed to each detail view built from a tapped row.
     */
    private boolean isOwner;
    private BrowseAlbumView albumButton;
    /**
     * Non-null only while the last setTopModels call got an empty list.
     */
    private TextView placeholderView;

    public void setListBridge(ListBridge listBridge) {

        this.listBridge = listBridge;
    }

    public FansGroupPostsLayout(@NonNull Context context, boolean isOwner, GroupInfoModel group) {
        super(context);
        this.isOwner = isOwner;

        this.group = group;

        headerView = new FansGroupImageLayout(context, group);

        // Tapping the image header does the same as the album button; albumButton is assigned
        // below, before any tap can run this listener.
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ClickGuard.isFastClick() || ClickGuard.isBlocked(getContext())) {
                    return;
                }

                albumButton.performClick();
            }
        });

        addView(headerView);
        headerView.setVisibility(GONE);

        albumButton = new BrowseAlbumView(getContext());
        albumButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ClickGuard.isFastClick() || ClickGuard.isBlocked(getContext())) {
                    return;
                }

                // Opens the album page for this layout's group id.
                FansListPage fansAlbumPage = new FansListPage(getContext(), FansGroupPostsLayout.this.group.groupId);

                AppUiManager.getInstance().showView(fansAlbumPage);
            }
        });
        addView(albumButton);
        albumButton.setVisibility(GONE);

        emptyView = new EmptyStateView(context, R.drawable.ic_no_intro_icon_normal, "没有相关帖子");
        emptyView.setVisibility(GONE);
        emptyView.setPaddingTop(ViewUtils.dpToPx(80));
        addView(emptyView);

        divider = new View(context);
        divider.setBackgroundColor(0x22000000);
        addView(divider);
    }

    /**
     * textColor does not reach the rows, because each row takes its text color from borderColor
     * alone.
     */
    public void applyColors(int borderColor, int textColor) {
        for (TopicItemView view : topicViews) {
            view.applyTextColor(borderColor, textColor);
        }

        emptyView.setMessageColor(borderColor, Color.TRANSPARENT);

        albumButton.setContentColor(ColorUtils.overlayColor(borderColor));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Starts at 1 pixel, then adds each row's height and 12dp above and below the rows. With
        // three 26dp rows at density 2 that is 1 + 156 + 48 = 205 pixels, before any placeholder
        // or empty view.
        int height = 1;

        for (TopicItemView topicView : topicViews) {
            // Rows are measured with a zero height spec; each one sets its own fixed 26dp height.
            topicView.measure(widthMeasureSpec, 0);
            height += topicView.getMeasuredHeight();
        }

        if (topicViews.size() > 0) {
            height += ViewUtils.dpToPxRounded(12) * 2;
        }

        if (placeholderView != null) {
            placeholderView.measure(widthMeasureSpec, 0);
            height += placeholderView.getMeasuredHeight();
        }

        // The empty view adds a fixed 240dp when visible.
        if (emptyView.getVisibility() == VISIBLE) {

            ViewUtils.measureExactly(emptyView, width, ViewUtils.dpToPx(240));
            height += emptyView.getMeasuredHeight();

        }

        ViewUtils.measureExactly(divider, width, ViewUtils.dpToPxRounded(1));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows start 12dp down when any exist, and the placeholder follows directly under the last
        // row.
        int y = 0;

        if (topicViews.size() > 0) {
            y += ViewUtils.dpToPxRounded(12);
        }

        for (TopicItemView view : topicViews) {
            ViewUtils.layoutAt(view, 0, y);
            y += view.getMeasuredHeight();
        }

        if (placeholderView != null) {
            ViewUtils.layoutAt(placeholderView, 0, y);
        }

        if (emptyView.getVisibility() == VISIBLE) {
            // The empty view and the divider are pinned to the bottom edge of the height worked
            // out in onMeasure.
            ViewUtils.layoutAt(emptyView, 0, getMeasuredHeight() - emptyView.getMeasuredHeight());
        }

        ViewUtils.layoutAt(divider, 0, getMeasuredHeight() - ViewUtils.dpToPxRounded(1));
    }

    /**
     * Removes the old rows and placeholder, then adds rows for at most the first three items, each
     * taking its ChatItem from getExtraData. An empty list shows the placeholder text instead of
     * rows.
     */
    public void setTopModels(
            ArrayList<ChatListItem> data
    ) {

        for (TopicItemView view : topicViews) {
            removeView(view);
        }

        topicViews.clear();

        if (placeholderView != null) {
            removeView(placeholderView);
            placeholderView = null;
        }

        for (int i = 0; i < Math.min(data.size(), 3); i++) {
            addTopicView((ChatItem) data.get(i).getExtraData());
        }

        if (data.size() == 0) {
            TextView textView = new TextView(getContext());
            textView.setText("这里还没有任何内容");
            textView.setTextSize(14);
            textView.setTextColor(0xFFA6A6A6);
            textView.setGravity(Gravity.CENTER);
            ViewUtils.setRoundCorners(textView, 0xFFF1F3F5, ViewUtils.dpToPx(8));
            placeholderView = textView;
            addView(textView);
        }
    }

    /**
     * Returns the summary of the first "text" entry, prefixed with the first non-blank summary
     * seen before it, so [image "A", text "B"] gives "AB". With no text entry it returns the first
     * non-blank summary, or null if there is none.
     */
    private String summaryOf(
            ArrayList<FeedEntryApi> entries) {

        String text = null;

        for (int i = 0; i < entries.size(); i++) {
            FeedEntryApi entry = entries.get(i);

            if (entry.getType().equals("text")) {
                if (text != null) {
                    return text + entry.getSummary();
                } else {
                    return entry.getSummary();
                }
            }

            if (entry.getSummary() != null && !StringUtils.isBlank(entry.getSummary())) {
                if (text == null) {
                    text = entry.getSummary();
                }
            }
        }
        return text;
    }

    /**
     * Removes rows only; any placeholder stays.
     */
    public void clearTopics() {
        for (TopicItemView view : topicViews) {
            removeView(view);
        }

        topicViews.clear();

        requestLayout();
    }

    public void refreshHeader() {
        // Only recycles the header's images; nothing is bound again here.
        headerView.recycleImages();
    }

    private void addTopicView(final ChatItem topic) {
        TopicItemView topicItemView = new TopicItemView(getContext());
        topicItemView.bindTopic(topic);
        topicItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ClickGuard.isFastClick()) {
                    return;
                }

                if (topic != null) {
                    // topic.user is set to the group model before the detail view is built from
                    // the topic.
                    topic.user = group;
                    NotificationDetailView notificationDetailView =
                            new NotificationDetailView(getContext(), topic, isOwner);

                    notificationDetailView.setLastPageListBridge(listBridge);
                    AppUiManager.getInstance().showView(notificationDetailView);
                    // updateReplyTarget runs after the view has been handed to showView.
                    notificationDetailView.updateReplyTarget();
                }
            }
        });

        topicViews.add(topicItemView);
        addView(topicItemView);
    }

    /**
     * isEmpty must not be null, since it is unboxed in the test.
     */
    public void setIsEmpty(Boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * One summary row: a 28x16dp icon 16dp from the left edge, then the single-line,
     * end-ellipsized summary, both centred vertically in a fixed 26dp height.
     */
    class TopicItemView extends FrameLayout {

        private final int height = ViewUtils.dpToPxRounded(26);
        private TextView summaryText;
        private ImageView avatar;

        public TopicItemView(@NonNull Context context) {
            super(context);

            avatar = new ImageView(getContext());
            avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            avatar.setImageResource(R.drawable.ic_talks4);
            addView(avatar);

            summaryText = new TextView(getContext());
            summaryText.setTextColor(0xFF424242);
            summaryText.setTextSize(13);
            summaryText.setSingleLine();
            summaryText.setEllipsize(TextUtils.TruncateAt.END);
            addView(summaryText);

            // The first text color comes from the group theme's background color.
            applyTextColor(FansGroupPostsLayout.this.group.theme.getBgColor(), FansGroupPostsLayout.this.group.theme.getHighlightColor());
        }

        public void applyTextColor(int borderColor, int textColor) {
            summaryText.setTextColor(ColorUtils.contrastTextColor(borderColor));
        }

        public void bindTopic(ChatItem topic) {

            ArrayList<FeedEntryApi> entries = topic.content.items;
            String summary = summaryOf(entries);
            summaryText.setText(summary);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            ViewUtils.measureExactly(avatar, ViewUtils.dpToPxRounded(28), ViewUtils.dpToPxRounded(16));
            // Text width is the row width less 16dp padding on each side, the 28dp icon and a 4dp
            // gap: at width 1080 and density 3 that is 1080 - 96 - 84 - 12 = 888.
            summaryText.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPxRounded(16) * 2 - avatar.getMeasuredWidth() - ViewUtils.dpToPxRounded(4), MeasureSpec.EXACTLY), 0);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            ViewUtils.layoutAt(avatar, ViewUtils.dpToPxRounded(16), (getMeasuredHeight() - avatar.getMeasuredHeight()) / 2);

            ViewUtils.layoutAt(summaryText, avatar.getRight() + ViewUtils.dpToPxRounded(4), (getMeasuredHeight() - summaryText.getMeasuredHeight()) / 2);
        }
    }

    /**
     * Label plus arrow icon, centred as one unit with a 2dp gap; the view takes whatever size its
     * parent's specs give.
     */
    class BrowseAlbumView extends FrameLayout {
        private TextView label;
        private ImageView icon;

        public BrowseAlbumView(@NonNull Context context) {
            super(context);
            label = new TextView(getContext());
            label.setText("浏览相册");
            label.setGravity(Gravity.CENTER);
            label.setTextSize(12);
            addView(label);

            icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setImageResource(R.drawable.ic_arrow_gallery);
            addView(icon);
        }

        public void setContentColor(int textColor) {
            label.setTextColor(textColor);
            icon.setColorFilter(textColor);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            label.measure(0, 0);

            ViewUtils.setSquareSize(icon, ViewUtils.dpToPxRounded(10));

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // With a 60px label, a 10dp icon and density 2 the unit is 60 + 20 + 4 = 84px wide, so
            // on a 300px view x = 108.
            int width = label.getMeasuredWidth() +
                    icon.getMeasuredWidth() +
                    ViewUtils.dpToPxRounded(2);

            int x = (getMeasuredWidth() - width) / 2;

            ViewUtils.layoutAt(label, x, (getMeasuredHeight() - label.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(icon, label.getRight() + ViewUtils.dpToPxRounded(2), (getMeasuredHeight() - icon.getMeasuredHeight()) / 2);
        }
    }
}
