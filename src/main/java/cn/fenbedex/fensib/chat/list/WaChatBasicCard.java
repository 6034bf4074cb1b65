/*
 * The base card creates the avatar and name views itself and attaches the subclass's content view
 * in setModel. setModel links item and card both ways, makes the card the message's send-state
 * listener, and calls onModelChanged only when a different item is bound. Send-state callbacks
 * post a relayout, and Observable updates post a fresh onModelChanged. onMeasure and onLayout
 * place the name above the content, beside the avatar when it shows, and mirror the row for
 * messages on the right.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.StateModel;
import cn.fenbedex.fensib.common.base_model.WaChatStateModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import java.util.Observable;
import java.util.Observer;

import unnamed.MessageSendListener;
import unnamed.ViewUtils;

/**
 * A message card of the lab chat list: an optional avatar and name beside the content view that
 * getContent() supplies. Messages the user sent (state on the right) sit on the right, others on
 * the left. setModel tells subclasses through mIsSameModel when the same item is bound again.
 */
public abstract class WaChatBasicCard extends WaBaseRecycleItem<ChatListItem> implements Observer, MessageSendListener {

    /** A round avatar; imageView is where the image goes. */
    public static class AvatarView extends FrameLayout {
        public final ImageView imageView;

        public AvatarView(Context context) {
            super(context);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The type name the subclass passes in; getType returns it.
     */
    protected String mType;
    protected View mContent;
    protected AvatarView mAvatar;
    protected TextView mNameView;
    protected int mAvatarSize = ViewUtils.dpToPx(36);
    protected int mPadding = ViewUtils.dpToPx(8);
    protected int mPaddingX = ViewUtils.dpToPx(12);
    protected int mPaddingY = ViewUtils.dpToPx(10);
    /**
     * Set on every setModel call. It is true when the very same item object is bound again, and
     * then onModelChanged is skipped.
     */
    protected boolean mIsSameModel;
    /** Hands a card's event (resend, remove…) to the settings object of the list it is in. */
    protected final ListBridge mListBridge = new ListBridge();
    /** The widest a content view may be: two thirds of the screen. */
    protected int mMaxContentWidth = getResources().getDisplayMetrics().widthPixels * 2 / 3;
    protected int mLeftPadding = ViewUtils.dpToPx(12);
    /**
     * Read by onModelChanged for the name. setUserInfoVisible(false) hides the views at once,
     * while true takes effect only at the next onModelChanged.
     */
    private boolean userInfoVisible = true;
    private ValueResultCallback<String> avatarClickListener;

    public WaChatBasicCard(Context context, String type) {
        super(context);
        mType = type;
        mAvatar = new AvatarView(context);
        mAvatar.setVisibility(GONE);
        mAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing while no listener is set or no item is bound.
                if (avatarClickListener == null || mModel == null) {
                    return;
                }
                StateModel state = mModel.getStateModel();
                // Passes on the sender from the state model, or null when the state is not a
                // WaChatStateModel.
                avatarClickListener.onResult(state instanceof WaChatStateModel ? ((WaChatStateModel) state).getFrom() : null);
            }
        });
        addView(mAvatar);
        mNameView = new TextView(context);
        mNameView.setTextSize(12);
        mNameView.setTextColor(0xff999999);
        mNameView.setSingleLine();
        mNameView.setVisibility(GONE);
        addView(mNameView);
    }

    /** The content view placed beside the avatar; null when the card lays itself out. */
    public abstract ViewGroup getContent();

    public String getType() {
        return mType;
    }

    @Override
    public void setModel(ChatListItem model) {
        // This compares identity, not equals, so an equal but distinct item counts as new.
        mIsSameModel = model == mModel;
        // Unlinks the previous item so it no longer points at this card once the card is reused
        // for another item.
        if (!mIsSameModel && mModel != null) {
            mModel.setCard(null);
        }
        mModel = model;
        // Binding null only clears the item; the old item was already unlinked above.
        if (model == null) {
            return;
        }
        model.setCard(this);
        WaLabChatModel message = getLabChatModel(model);
        if (message != null) {
            // Through MessageSendListener the card then gets this message's send-progress
            // callbacks.
            message.getStateUpdater().setListener(this);
        }
        ViewGroup content = getContent();
        // A view can have only one parent and Android's addView throws for a child that already
        // has one, so the content is first removed from any other parent.
        if (content != null && content.getParent() != this) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            addView(content);
        }
        // Binding the same item again only re-attaches the views; the content keeps what it
        // showed.
        if (!mIsSameModel) {
            onModelChanged(model);
        }
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        String name = null;
        Object extra = model.getExtraData();
        // A string extra is used as the name unless it is "keji". An extra that is not a string
        // gives no name.
        if (extra instanceof String && !"keji".equals(extra)) {
            name = (String) extra;
        }
        mNameView.setText(name);
        // The name shows only when user info is visible and the name is not empty.
        mNameView.setVisibility(userInfoVisible && !TextUtils.isEmpty(name) ? VISIBLE : GONE);
        requestLayout();
    }

    /** Detaches the card from its item (the item no longer points back at it). */
    public void unsetModel() {
        if (mModel != null) {
            mModel.setCard(null);
        }
        mModel = null;
    }

    /** Whether the avatar and name show. */
    public void setUserInfoVisible(boolean visible) {
        userInfoVisible = visible;
        // Only the hiding is done here. Showing again waits for the next onModelChanged.
        if (!visible) {
            mAvatar.setVisibility(GONE);
            mNameView.setVisibility(GONE);
        }
    }

    public void setNameTextColor(int color) {
        mNameView.setTextColor(color);
    }

    public void setOnAvatarClickListener(ValueResultCallback<String> listener) {
        avatarClickListener = listener;
    }

    /** A dimension resource in whole pixels. */
    protected int getSize(int dimenRes) {
        // getDimensionPixelSize rounds the dimension to whole pixels.
        return getResources().getDimensionPixelSize(dimenRes);
    }

    protected int getColor(int colorRes) {
        return getResources().getColor(colorRes);
    }

    /** The stored lab message behind an item, or null. */
    protected WaLabChatModel getLabChatModel(ChatListItem item) {
        Object model = item == null ? null : item.getModel();
        return model instanceof WaLabChatModel ? (WaLabChatModel) model : null;
    }

    public class ListBridge {
        public void handleEvent(int eventId, Object param) {
            android.view.ViewParent parent = getParent();
            // Events are dropped when the direct parent is not a WaChatListView or its config is
            // null.
            if (parent instanceof WaChatListView && ((WaChatListView) parent).getListConfig() != null) {
                ((WaChatListView) parent).getListConfig().onEvent(eventId, param);
            }
        }
    }

    /** True while the card is shown in a lab talk's list. */
    protected boolean isInLab() {
        // Checks only the direct parent.
        return getParent() instanceof WaLabChatListView;
    }

    /** True for a message the user sent. */
    protected boolean isGravityRight() {
        StateModel state = mModel == null ? null : mModel.getStateModel();
        // No bound item or no state counts as a message on the left.
        return state != null && state.isGravityRight();
    }

    @Override
    public void update(Observable o, Object arg) {
        // The refresh is posted to the UI thread, and it is skipped when the card was unbound in
        // the meantime.
        post(new Runnable() {
            @Override
            public void run() {
                if (mModel != null) {
                    onModelChanged(mModel);
                }
            }
        });
    }

    private void refreshState() {
        // All five send callbacks end here. They only relayout and redraw, so the look comes from
        // whatever state the layout reads then.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        });
    }

    @Override
    public void onMessageWaitForSending() {
        refreshState();
    }

    @Override
    public void onMessageSending() {
        refreshState();
    }

    @Override
    public void onMessageSendErr(String err) {
        refreshState();
    }

    @Override
    public void onMessageSendSuccess(long messageId, long createTime) {
        refreshState();
    }

    @Override
    public void onUploadProgress(int progress) {
        refreshState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The side is the avatar plus its gap, or 0 when the avatar is hidden.
        int side = mAvatar.getVisibility() == VISIBLE ? mAvatarSize + mPadding : 0;
        int height = 0;
        if (mAvatar.getVisibility() == VISIBLE) {
            ViewUtils.measureExactly(mAvatar, mAvatarSize, mAvatarSize);
            height = mAvatarSize;
        }
        int nameHeight = 0;
        if (mNameView.getVisibility() == VISIBLE) {
            mNameView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - side - mPaddingX * 2), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            nameHeight = mNameView.getMeasuredHeight();
        }
        ViewGroup content = getContent();
        if (content != null) {
            // The side is reserved on both edges. With a width of 1080, a side of 132 and
            // mPaddingX of 36 px, the content gets at most 1080 - 264 - 72 = 744.
            int contentWidth = Math.max(0, width - side * 2 - mPaddingX * 2);
            content.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // The height is the taller of the avatar and the name plus content. Without content,
            // only the avatar height counts.
            height = Math.max(height, nameHeight + content.getMeasuredHeight());
        }
        // mPaddingY is added once, and since layout starts at y 0 it ends up as space below the
        // card.
        setMeasuredDimension(width, height + mPaddingY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean right = isGravityRight();
        int width = getMeasuredWidth();
        int x = mPaddingX;
        if (mAvatar.getVisibility() == VISIBLE) {
            // For a message on the right the avatar sits at the right edge, mPaddingX in from it.
            ViewUtils.layoutAt(mAvatar, right ? width - mPaddingX - mAvatarSize : mPaddingX, 0);
            x += mAvatarSize + mPadding;
        }
        int y = 0;
        if (mNameView.getVisibility() == VISIBLE) {
            // x already includes the avatar and its gap, so a right-side name ends as far from the
            // right edge as a left-side name starts from the left.
            ViewUtils.layoutAt(mNameView, right ? width - x - mNameView.getMeasuredWidth() : x, 0);
            y = mNameView.getMeasuredHeight();
        }
        ViewGroup content = getContent();
        if (content != null) {
            // The content goes right below the name, or at the top when the name is hidden, on the
            // same side as the name.
            ViewUtils.layoutAt(content, right ? width - x - content.getMeasuredWidth() : x, y);
        }
    }
}
