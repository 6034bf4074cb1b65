/*
 * Renders a page of group chat cards, each with a rounded background image, the group name, a
 * stack of member avatars and a short column of recent messages that keeps scrolling.
 * ChatGroupRecycleView builds one ChatGroupItem per row; each item observes its GroupRoomInfo and
 * rebinds when it changes. A per-item timer adds the next preset or random emoji message to the
 * group every three seconds and pushes it into a LoopingMsgView. Tapping a card opens the existing
 * talk when the chat store knows the room, lowering the page's shared unread count, and otherwise
 * opens the group chat.
 */
package cn.fenbedex.fensib.chat.group;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.talk.private_talk.PrivateTalkView;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.widget.AvatarStackView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.Analytics;
import unnamed.BackPressHandler;
import unnamed.CachePolicy;
import unnamed.ClickGuard;
import unnamed.ImageLoadListener;
import unnamed.ImageLoadUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ImageTarget;
import unnamed.LoadError;
import unnamed.RoundShapeTransformation;
import unnamed.StateLayout;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class ChatGroupPage extends FrameLayout {
    private StateLayout contentView;
    private HeaderView header;
    /**
     * Unread total shared by every card on the page; a card tap subtracts its talk's unread count
     * and reports the new total through unReadRefresher.
     */
    private int unReadNum;
    private ValueResultCallback<Integer> unReadRefresher;
    private View.OnClickListener joinClickListener;

    /**
     * Shows up to maxLines messages stacked from the bottom, newest lowest, and slides them up as
     * new ones arrive.
     */
    public static class LoopingMsgView extends FrameLayout {
        private List<TextView> msgViews = new ArrayList<>();
        private int spacing = ViewUtils.dpToPx(4);
        /**
         * Set while a push animation runs; pushes that arrive meanwhile are dropped, not queued.
         */
        private boolean animating = false;

        public LoopingMsgView(@NonNull Context context, int maxLines) {
            super(context);

            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(ViewUtils.dpToPx(4));
            bg.setColor(0xFFFFFFFF);
            // One view more than maxLines is created; setMsgs keeps that last one invisible so
            // pushMsg always has a spare to recycle for the incoming message.
            for (int i = 0; i < maxLines + 1; i++) {
                TextView msgView = new TextView(getContext());
                msgView.setTextColor(0xFF424242);
                msgView.setTextSize(11);
                msgView.setSingleLine();
                msgView.setEllipsize(TextUtils.TruncateAt.END);
                msgView.setBackground(bg);
                msgView.setPadding(ViewUtils.dpToPx(6), ViewUtils.dpToPx(2), ViewUtils.dpToPx(6), ViewUtils.dpToPx(2));
                msgView.setAlpha(0);

                addView(msgView);

                msgViews.add(msgView);
            }
        }

        public void setMsgs(List<String> msgs) {
            // clear old data
            for (int i = msgViews.size() - 1; i >= 0; i--) {
                msgViews.get(i).setText(null);
                msgViews.get(i).requestLayout();
            }

            // Fills the views from the newest message backwards, so view 0 gets the last string.
            // With three views and five messages, i runs from 4 down to 2: message 4 goes to view
            // 0, 3 to view 1 and 2 to view 2. Empty strings are skipped, which leaves that view
            // blank and hidden.
            for (int i = msgs.size() - 1; i >= Math.max(msgs.size() - msgViews.size(), 0); i--) {
                String curString = msgs.get(i);
                if (StringUtils.isEmpty(curString)) {
                    continue;
                }
                msgViews.get(msgs.size() - 1 - i).setText(curString);
                msgViews.get(msgs.size() - 1 - i).setAlpha(1);
                msgViews.get(msgs.size() - 1 - i).requestLayout();
            }

            for (TextView msgView : msgViews) {
                if (msgView.getText().toString().trim().length() == 0) {
                    msgView.setAlpha(0f);
                } else {
                    msgView.setAlpha(1f);
                }
            }
            // the last view stays hidden until the next message pushes it in
            msgViews.get(msgViews.size() - 1).setAlpha(0);
            postInvalidate();
        }

        public void pushMsg(String msg) {
            if (StringUtils.isEmpty(msg)) {
                return;
            }

            if (animating) return;
            animating = true;

            // Moves the spare view from the end to the front, so the new message becomes index 0
            // and lands at the bottom on the next layout while every other message moves up one
            // slot.
            msgViews.add(0, msgViews.remove(msgViews.size() - 1));
            msgViews.get(0).setText(msg);
            msgViews.get(0).setAlpha(1);
            msgViews.get(0).requestLayout();
            animatePush();
        }

        private void animatePush() {

            final AnimatorSet moveSet = new AnimatorSet();
            final AnimatorSet animSet = new AnimatorSet();

            List<Animator> arr = new ArrayList<>();

            // Each view starts pushed down by its own height and eases back to zero, so the jump
            // to its new slot reads as a 200 ms upward slide.
            for (int i = 0; i < msgViews.size(); i++) {
                ObjectAnimator moveOneUpAnim = new ObjectAnimator();
                moveOneUpAnim.setDuration(200);
                moveOneUpAnim.setTarget(msgViews.get(i));
                moveOneUpAnim.setFloatValues(msgViews.get(i).getMeasuredHeight(), 0f);
                moveOneUpAnim.setPropertyName("translationY");
                moveOneUpAnim.setInterpolator(new DecelerateInterpolator());
                arr.add(moveOneUpAnim);
            }

            moveSet.playTogether(arr);

            // After the slide, the view now at the end holds the oldest message; if it has text it
            // fades out over a further 200 ms, otherwise only the slide plays.
            if (msgViews.get(msgViews.size() - 1).getText().toString().trim().length() == 0) {
                animSet.play(moveSet);
            } else {
                ObjectAnimator fadeAnim = new ObjectAnimator();
                fadeAnim.setDuration(200);
                fadeAnim.setTarget(msgViews.get(msgViews.size() - 1));
                fadeAnim.setPropertyName("alpha");
                fadeAnim.setFloatValues(1f, 0f);
                fadeAnim.setInterpolator(new DecelerateInterpolator());

                animSet.playSequentially(moveSet, fadeAnim);
            }

            animSet.start();

            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            int height = 0;
            for (TextView msgView : msgViews) {
                // A height spec of 0 means UNSPECIFIED mode, so each line takes its natural
                // height, with its width capped at the view's width.
                msgView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0);
                height += msgView.getMeasuredHeight() + spacing;
            }
            // Removes the trailing gap: three 20 px lines with 4 px spacing give 3 × 24 − 4 = 68
            // px.
            height = height > 0 ? height - spacing : height;

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int height = getMeasuredHeight();

            // Stacks views from the bottom edge upward in list order, so index 0 sits lowest and
            // each next view sits one spacing above the one before.
            for (TextView msgView : msgViews) {
                int top1 = height - msgView.getMeasuredHeight();
                ViewUtils.layoutView(msgView, 0, top1);
                height = top1 - spacing;
            }
        }
    }

    class HeaderView extends FrameLayout {
        private TitleRow container;

        protected HeaderView() {
            super(null);
        }
    }

    class TitleRow extends LinearLayout {
        private TextView titleView;

        protected TitleRow() {
            super(null);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(contentView, width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutView(contentView, 0, 0);
    }

    /**
     * The listener goes on the header's title view, so tapping the title triggers the join action.
     */
    public void setOnJoinGroupButtonClickListener(OnClickListener listener) {
        joinClickListener = listener;
        header.container.titleView.setOnClickListener(joinClickListener);
    }

    public void setUnReadNumRefresher(ValueResultCallback<Integer> refresher) {
        this.unReadRefresher = refresher;
    }

    /**
     * Card bound to one GroupRoomInfo at a fixed 124 dp height. As an inner class it reads and
     * updates the enclosing page's unread count and refresher.
     */
    class ChatGroupItem extends WaBaseRecycleItem<GroupRoomInfo> {
        private final int mHeight = ViewUtils.dpToPx(124);
        private final int mPadding = ViewUtils.dpToPx(12);

        private ImageView mBg;
        private TextView mName;
        private AvatarStackView mAvatar;
        private LoopingMsgView mLoopingMsgView;

        public ChatGroupItem(@NonNull Context context) {
            super(context);

            mBg = new ImageView(getContext());
            mBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mBg);

            mAvatar = new AvatarStackView(getContext(), ViewUtils.dpToPx(24));
            addView(mAvatar);

            mName = new TextView(getContext());
            mName.setTextColor(0xFFFFFFFF);
            mName.setTextSize(18);
            mName.getPaint().setFakeBoldText(true);
            mName.setSingleLine();
            mName.setEllipsize(TextUtils.TruncateAt.END);
            addView(mName);

            mLoopingMsgView = new LoopingMsgView(getContext(), 2);
            addView(mLoopingMsgView);

            setOnItemClickListener(new WaRecycleView.OnItemClickListener<GroupRoomInfo>() {
                @Override
                public void onItemClick(GroupRoomInfo group, View view) {

                    // When the chat store already holds a talk for this group, the card opens that
                    // talk directly. It lowers the page count (5 unread minus 2 in this talk
                    // reports 3) and ChatManager's unread total, marks the talk read and logs an
                    // analytics event.
                    if (ChatManager.getInstance().getTalkStore() != null) {
                        WaTalkModel talk = ChatManager.getInstance().getTalkStore().findRoom(group.getGroupId());
                        if (talk != null) {
                            if (unReadNum > 0) {
                                unReadNum -= talk.mUnReadNum;
                                unReadRefresher.onResult(unReadNum);
                            }
                            ChatManager.getInstance().subtractUnread(talk.mUnReadNum);
                            talk.updateReadTime();

                            Analytics.getInstance().onEvent(getContext(), "notice_msg_list");

                            // The card ignores further taps until the pushed talk page is
                            // dismissed, so a double tap cannot push it twice.
                            setClickable(false);
                            AppUiManager.getInstance().pushPage(new PrivateTalkView(context, talk), new BackPressHandler.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    setClickable(true);
                                }
                            });
                            return;
                        }
                    }

                    ChatManager.getInstance().openGroupChat(getContext(), group);
                }
            });
        }

        /**
         * Stops the message timer first so no further pushes are scheduled for this card, then
         * clears the avatar stack and the background image.
         */
        @Override
        public void release() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            this.mAvatar.clearAvatars();
            ImageLoadUtil.clearImage(mBg);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            ViewUtils.measureExactly(mBg, width, mHeight);

            // Zero specs are UNSPECIFIED, so the avatar stack and the name take their natural
            // height. The name gets the card width minus padding on both sides, and the message
            // column a fixed 160 dp width.
            mAvatar.measure(0, 0);

            mName.measure(MeasureSpec.makeMeasureSpec(width - 2 * mPadding, MeasureSpec.EXACTLY), 0);

            mLoopingMsgView.measure(MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(160), MeasureSpec.EXACTLY), 0);

            setMeasuredDimension(width, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Name at the top-left inside the padding; messages at the bottom-left and avatars
            // flush right, both 8 dp above the bottom edge.
            ViewUtils.layoutView(mBg, 0, 0);

            ViewUtils.layoutView(mName, mPadding, ViewUtils.dpToPx(8));

            ViewUtils.layoutView(mLoopingMsgView, mPadding, getMeasuredHeight() - mLoopingMsgView.getMeasuredHeight() - ViewUtils.dpToPx(8));
            ViewUtils.layoutView(mAvatar,
                    getMeasuredWidth() - mAvatar.getMeasuredWidth(),
                    getMeasuredHeight() - mAvatar.getMeasuredHeight() - ViewUtils.dpToPx(8));
        }

        /**
         * Timer driving message pushes for the bound group; it is replaced on every bind and
         * cancelled in release.
         */
        private Timer mTimer = null;
        /**
         * Group on which this card installed its observer, remembered so that binding a different
         * group can detach it.
         */
        private GroupRoomInfo mObservedGroup = null;

        @Override
        protected void onModelChanged(final GroupRoomInfo group) {
            // Clears the previous group's observers and all observers on the new group, then adds
            // one that reruns this binding whenever the group notifies, so this card's observer is
            // the only one on the group.
            if (mObservedGroup != null && mObservedGroup != group) {
                mObservedGroup.deleteObservers();
            }
            mObservedGroup = group;
            group.deleteObservers();

            group.addObserver(new Observer() {
                @Override
                public void update(Observable o, final Object arg) {
                    GroupRoomInfo group = (GroupRoomInfo) o;

                    onModelChanged(group);
                }
            });

            // The rounding transform is sized from the background view's current measured size,
            // with a 6 dp corner radius.
            RoundShapeTransformation.Config config = new RoundShapeTransformation.Config();
            config.width = mBg.getMeasuredWidth();
            config.height = mBg.getMeasuredHeight();
            config.radius = ViewUtils.dpToPx(6);

            // If the context is already destroyed the bind stops here, before the name, avatars,
            // messages and timer are set.
            if (ClickGuard.isDestroyed(getContext())) return;
            ImageLoader.with(getContext()).load(group.getBackgroundUrl())
                    .apply(new ImageRequestOptions()
                            .cachePolicy(CachePolicy.STANDARD)
                            .placeholder(R.mipmap.list_joined_placeholder)
                            .transform(new RoundShapeTransformation(getContext(), config)))
                    .listener(new ImageLoadListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(final Drawable resource, Object model, ImageTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The name colour follows the loaded image: white over a dark average
                            // colour, dark grey over a light one; non-bitmap drawables leave the
                            // colour unchanged.
                            if (resource instanceof BitmapDrawable) {
                                int avgColor =
                                        WaBitmapUtil.getAvgColor(((BitmapDrawable) resource).getBitmap());
                                boolean isDark = ColorUtils.isDarkColor(avgColor);
                                if (isDark) {
                                    mName.setTextColor(0xFFFFFFFF);
                                } else {
                                    mName.setTextColor(0xFF424242);
                                }
                            }

                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable LoadError e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    }).into(mBg);

            mName.setText(group.getName());

            // The owner's avatar comes first, then each member's; the shown count comes from
            // getMemberCount, not from this list's length.
            List<String> urls = new ArrayList<>();
            urls.add(group.getOwner().getAvatar());

            for (WaUserInfoModel u : group.getMembers()) {
                urls.add(u.getAvatar());
            }

            mAvatar.setUrls(urls);
            mAvatar.setMembersCount(group.getMemberCount());

            mLoopingMsgView.setMsgs(group.recentMsgs);

            // Any earlier timer is cancelled before a new one starts, so rebinding never leaves
            // two timers pushing into the same view.
            if (mTimer != null) {
                mTimer.cancel();
            }

            mTimer = new Timer();
            // Fires on the timer thread at once and then every 3000 ms. The message is picked
            // there, but the model list and the view are touched only inside post, on the UI
            // thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    final String msg = nextMsg();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            group.recentMsgs.add(msg);
                            // Only the last three fit the looping view, so older ones are dropped.
                            if (group.recentMsgs.size() > 3) group.recentMsgs.remove(0);
                            mLoopingMsgView.pushMsg(msg);
                        }
                    });
                }
            }, 0, 3000);
        }

        /**
         * Returns the first preset and rotates the array in place, moving that entry to the end:
         * [a, b, c] yields a and becomes [b, c, a]. When getPresetMsgs returns the same array each
         * time, successive calls cycle through the presets. A null or empty array falls back to a
         * random emoji message.
         */
        public String nextMsg() {
            String[] arr = ((GroupRoomInfo) mModel).getPresetMsgs();

            if (arr == null || arr.length == 0) {
                return getRandomEmojiMessage();
            } else {
                String msg = arr[0];

                // move first to last
                for (int i = 0; i < arr.length - 1; i++) {
                    arr[i] = arr[i + 1];
                }

                arr[arr.length - 1] = msg;
                return msg;
            }
        }
    }

    /**
     * Picks one entry from the table and repeats it one to three times, since nextInt(3) + 1 gives
     * 1, 2 or 3.
     */
    public static String getRandomEmojiMessage() {
        String[] msgs = {
                "\uD83E\uDD23",
                "\uD83D\uDE3A",
                "\uD83D\uDC49",
                "\uD83D\uDC4F",
                "\uD83D\uDE4C",
                "\uD83D\uDC40",
                "\uD83D\uDE4B",
                "\uD83C\uDF3C",
                "\uD83C\uDF08",
                "\uD83C\uDF88",
                "\uD83D\uDE48",
                "\uD83D\uDC36",
                "\uD83E\uDD17",
                "\uD83D\uDCA9",
        };

        int rand = new Random().nextInt(msgs.length);
        int repetitionTime = new Random().nextInt(3) + 1;

        String result = "";
        for (int i = 0; i < repetitionTime; i++) {
            result += msgs[rand];
        }

        return result;
    }


    protected ChatGroupPage() {
        super(null);
    }

    /**
     * Recycler for the page; each row is a ChatGroupItem created through the page instance, which
     * its inner class requires.
     */
    static class ChatGroupRecycleView extends WaRecycleView {
        final ChatGroupPage page;

        ChatGroupRecycleView(final ChatGroupPage page, Context context) {
            super(context);
            this.page = page;
        }

        @Override
        protected WaBaseRecycleItem getItemView(ViewGroup parent, int viewType) {
            return page.new ChatGroupItem(getContext());
        }
    }
}
