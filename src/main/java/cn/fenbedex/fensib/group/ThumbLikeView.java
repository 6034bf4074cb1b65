/*
 * Shows a like button, a summary line with like and comment counts and, when the post has
 * comments, a comment list below. bindData copies the like state from the card model's header into
 * the button's colors and icon and fills the summary and comments. Tapping the button toggles the
 * like through LegoActionManager, then updates the header's flag and count, plays an animation on
 * a new like, and calls bindData again. bindData must run before any tap, since the item and card
 * fields are set only there.
 */
package cn.fenbedex.fensib.group;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.LegoActionManager;
import cn.fenbedex.fensib.common.base_model.ChatState;
import cn.fenbedex.fensib.danmu.ViewFinder;

import unnamed.Analytics;
import unnamed.ChatItem;
import unnamed.UserManager;
import unnamed.ViewUtils;

public class ThumbLikeView extends FrameLayout {
    private LinearLayout container;
    private ImageView icon;
    private TextView likeLabel;
    private TextView summaryText;
    private CommentListView commentList;
    /**
     * Follows the header's flag after each bindData and is passed to toggleLike as the state
     * before the toggle.
     */
    private boolean liked = false;
    private ChatState likeStatus;
    private ChatItem itemData;
    private ListBridge listBridge;
    private GroupCardModel cardData;
    private GradientDrawable background;

    public ThumbLikeView(@NonNull Context context) {
        super(context);
        setBackgroundColor(0xffffffff);

        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The whole rounded container is the tap target, not only the icon.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClicked();
            }
        });

        // Kept as a field so bindData can recolor it; invalidateSelf there redraws the new color.
        background = new GradientDrawable();
        background.setCornerRadius(ViewUtils.dpToPxRounded(4));

        if (liked) {
            background.setColor(0xffff6627);
        } else {
            background.setColor(0xfff2f2f2);
        }

        container.setBackground(background);
        addView(container);

        icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_thumb_like);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        container.addView(icon);

        likeLabel = new TextView(context);
        likeLabel.setText("赞");
        likeLabel.setTextSize(13);
        likeLabel.setTextColor(0xffb2b2b2);
        likeLabel.setGravity(Gravity.CENTER);
        container.addView(likeLabel);

        summaryText = new TextView(context);
        summaryText.setTextSize(12);
        summaryText.setTextColor(0xff9b9b9b);
        summaryText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(summaryText);

        commentList = new CommentListView(context);
        addView(commentList);
    }

    private void onLikeClicked() {
        Analytics.getInstance().onEvent(getContext(), "main_thumb_click");

        // Without a session the login prompt is shown and no like request is sent.
        if (! UserManager.getInstance().hasSession()) {
            UserManager.getInstance().promptLogin();
            return;
        }

        LegoActionManager.getInstance().toggleLike(itemData.id, liked, new PairResultCallback() {
            @Override
            public void onResult(Object result1, Object result2) {
                // The callback flips the local state instead of reading it back, and the header's
                // flag is set from this flipped value.
                liked = !liked;

                cardData.info.header.setFlagged(liked);

                if (liked) {
                    // The animation starts 36dp above the button, at the button's position
                    // relative to the app's root container.
                    Point point = ViewFinder.getRelativePosition(AppUiManager.getInstance().container, container);
                    // Both results are read as ints: a zero first result picks moveItem, any other
                    // value picks dropItem, and a positive one also sets the item level; for
                    // example 2 gives dropItem and then setItemLevel(null, 2).
                    int between = (int) result1;
                    int after = (int) result2;

                    if (between == 0) {
                        AppUiManager.getInstance().moveItem(new ValueResultCallback() {
                            @Override
                            public void onResult(Object result) {
                            }
                        }, point.x, point.y - ViewUtils.dpToPxRounded(36));
                    } else {
                        AppUiManager.getInstance().dropItem(new ValueResultCallback() {
                            @Override
                            public void onResult(Object result) {
                            }
                        }, point.x, point.y - ViewUtils.dpToPxRounded(36));
                    }

                    if (between > 0) {
                        AppUiManager.getInstance().setItemLevel(null, between);
                    }

                    // The like count moves by one in the toggle's direction, so 7 becomes 8 on a
                    // like and 6 on an unlike.
                    cardData.info.header.setElapsed(likeStatus.getElapsed() + 1);
                } else {
                    cardData.info.header.setElapsed(likeStatus.getElapsed() - 1);
                }

                // Rebinding with the updated header refreshes the colors, icon, summary and
                // comment list.
                bindData(cardData, listBridge);
            }
        });
    }

    public void bindData(GroupCardModel model, ListBridge listBridge) {
        this.listBridge = listBridge;
        this.cardData = model;

        itemData = model.info;
        likeStatus = itemData.header;

        // Flagged and unflagged states each set the background color, the icon and the label
        // color, so a rebind fully replaces the previous look.
        if (likeStatus.isFlagged()) {
            liked = true;
            background.setColor(0xffffe7ed);

            icon.setImageResource(R.drawable.ic_thumb_like_flagged);
            likeLabel.setTextColor(0xff545454);
        } else {
            liked = false;
            background.setColor(0xfff2f2f2);

            icon.setImageResource(R.drawable.ic_thumb_like_normal);
            likeLabel.setTextColor(0xffb2b2b2);
        }

        // The header's like count and the number of sub-items are joined into one summary line.
        summaryText.setText("" + likeStatus.getElapsed() + "个赞  " + itemData.subItems.size() + "次评论");
        // The list is first hidden and given the bridge and model; it is shown and filled only
        // when there is at least one comment.
        commentList.setVisibility(GONE);
        commentList.setListBridge(listBridge);
        commentList.setBasicCardData(model);

        if (itemData.subItems.size() > 0) {
            commentList.setVisibility(VISIBLE);
            commentList.setData(itemData);
        }

        background.invalidateSelf();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        // container
        ViewUtils.measureExactly(container, ViewUtils.dpToPxRounded(66), ViewUtils.dpToPxRounded(26));

        // icon
        ViewUtils.measureExactly(icon, ViewUtils.dpToPxRounded(18), ViewUtils.dpToPxRounded(19));

        // likeLabel
        ViewUtils.measureExactly(likeLabel, ViewUtils.dpToPxRounded(22), ViewUtils.dpToPxRounded(20));

        // summaryText
        ViewUtils.measureExactly(summaryText, w, ViewUtils.dpToPxRounded(20));

        // The fixed part is the 26dp button + 20dp summary + two 10dp gaps = 66dp; the second gap
        // is counted even when the comment list is hidden, which leaves empty space at the bottom.
        int h = container.getMeasuredHeight() + summaryText.getMeasuredHeight() + ViewUtils.dpToPxRounded(10) + ViewUtils.dpToPxRounded(10);

        if (commentList.getVisibility() == View.VISIBLE) {
            ViewUtils.measureExactly(commentList, w, 0);
            h += commentList.getMeasuredHeight();
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int p = ViewUtils.getDefaultPadding();
        int t = 0;
        ViewUtils.layoutAt(container, p, t);

        // The icon is placed in the container's coordinates, 14dp from its left and vertically
        // centered: (26dp − 19dp) / 2, about 3.5dp down.
        int iconLeft = ViewUtils.dpToPxRounded(14);
        ViewUtils.layoutAt(icon, iconLeft, (container.getMeasuredHeight() - icon.getMeasuredHeight()) / 2);

        t += container.getMeasuredHeight();
        t += ViewUtils.dpToPxRounded(10);

        ViewUtils.layoutAt(summaryText, p, t);
        t += summaryText.getMeasuredHeight();

        if (commentList.getVisibility() == View.VISIBLE) {
            t += ViewUtils.dpToPxRounded(10);
            // The comment list starts at x 0 and spans the full width, unlike the padded button
            // and summary.
            ViewUtils.layoutAt(commentList, 0, t);
        }
    }
}
