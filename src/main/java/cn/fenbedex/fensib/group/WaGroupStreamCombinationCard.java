/*
 * Renders one feed post as a header, a list of content items, a footer and an optional picture
 * footer. It turns taps into single clicks, double-tap likes and swallowed long presses. setModel
 * binds the post's ChatItem, observes its ChatState so the header and footer rebind on change, and
 * schedules danmu layout. setModel, the click listener and the touch runnables all read
 * mStreamListBridge without a null check, so a bridge must be set first. dispatchTouchEvent holds
 * each UP back and replays it later through runnables that share mClickEv and the has-performed
 * flags. release removes the observer, the danmu task and the child bindings.
 */
package cn.fenbedex.fensib.group;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.list.LegoActionManager;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.ChatState;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.danmu.DanmuBaseView;
import cn.fenbedex.fensib.danmu.DanmuItem;
import cn.fenbedex.fensib.danmu.DanmuLayout;
import cn.fenbedex.fensib.danmu.ViewFinder;
import cn.fenbedex.fensib.framework.media.MediaControl;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import unnamed.ChatItem;
import unnamed.ClickGuard;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaGroupStreamCombinationCard extends WaGroupStreamBasicCard implements MediaControl, CardExtra, Observer {
    /**
     * The data model of the last item of type "news" in the current post, or null when the post
     * has none; it is reset on each setModel.
     */
    protected FireworksItem mNewsModel;
    public CardLayout mCardView;
    /**
     * A copy of the held-back UP event, which the single-click or double-click runnable later
     * replays.
     */
    MotionEvent mClickEv;
    /**
     * True when any item of the bound post has type "news".
     */
    private boolean mIsNewsCard;
    private MotionEvent mLastMotion;
    /**
     * Danmu views added through addDanmuView, kept so clearDanmus can detach them before the next
     * layout.
     */
    private ArrayList<DanmuBaseView> mDanmuViews = new ArrayList<>();
    /**
     * The delay in milliseconds between danmu layouts: 20000 by default, and changed by
     * showDanmus(int).
     */
    private int showDanmuDuration = 20000;
    private ChatItem mRecommendModel;
    /**
     * The observed state of the post, taken from the post's header; the observer registration
     * moves whenever the post changes.
     */
    private ChatState mStateModel;

    public WaGroupStreamCombinationCard(Context context) {
        super(context, 0);
        this.mCardView = new CardLayout(context);
        addView(this.mCardView);
        setBackgroundColor(268435456);
        // Clipping is off, so children may draw beyond the card's bounds.
        setClipChildren(false);
        setOnClickListener(new ViewClickListener() {
            @Override
            public void onClick(View v) {
                // ClickGuard may block the click for this context. In compact-image mode no detail
                // view opens, which matches the press foreground being set only outside that mode.
                if (ClickGuard.shouldBlock(WaGroupStreamCombinationCard.this.getContext())) {
                    return;
                }
                if (!WaGroupStreamCombinationCard.this.mStreamListBridge.useCompactImage) {
                    WaGroupStreamCombinationCard.this.showDetailView();
                }
            }
        });
    }

    public void disableBackground() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void showDetailView() {
        // Chooses the group for the detail view: the bridge's current group first, then the group
        // in the post state, then the post's user. This needs setModel to have run.
        GroupInfoModel model = null;
        if (this.mStreamListBridge.currentModel != null) {
            model = this.mStreamListBridge.currentModel;
        } else if (this.mStateModel.item != null) {
            model = this.mStateModel.item;
        } else {
            model = this.mRecommendModel.user;
        }
        NotificationDetailView view = new NotificationDetailView(getContext(), this.mRecommendModel);
        view.setNeedAnonymous(this.mStreamListBridge.showTime);
        view.setGroupModel(model);
        view.setCommentDoneCallback(new ResultCallback<ChatSession>() {
            @Override
            public void onResult(Exception e, ChatSession chatSession) {
                // After a comment is posted, every comment list and action bar found under this
                // card is refreshed, so they show the new comment and counts.
                ArrayList<View> contents = ViewFinder.findChildren(WaGroupStreamCombinationCard.this, CommentListView.class);
                for (int i = 0; i < contents.size(); i++) {
                    View content = contents.get(i);
                    if (content instanceof CommentListView) {
                        ((CommentListView) content).setData(WaGroupStreamCombinationCard.this.mRecommendModel);
                    }
                }
                ArrayList<View> actions = ViewFinder.findChildren(WaGroupStreamCombinationCard.this, GroupCardView.ActionBar.class);
                for (int i = 0; i < actions.size(); i++) {
                    View action = actions.get(i);
                    if (action instanceof GroupCardView.ActionBar) {
                        ((GroupCardView.ActionBar) action).refreshCounts();
                    }
                }
            }
        });
        AppUiManager.getInstance().showViewWithListener(view, null);
    }

    @Override
    public void setStreamListBridge(ListBridge bridge) {
        super.setStreamListBridge(bridge);
        // The inner list gets the same bridge. The press foreground is added only outside
        // compact-image mode, the only mode in which the click listener opens the detail view.
        this.mCardView.bindListBridge(this.mStreamListBridge);
        if (!this.mStreamListBridge.useCompactImage) {
            setForeground(getResources().getDrawable(R.drawable.fg_stream_card_press));
        }
    }

    @Override
    public void setModel(GroupCardModel model) {
        // A post without content is not bound: a status toast is shown, and the previous binding
        // stays in place.
        if (model.info.content == null) {
            AppUiManager.getInstance().showStatusToast("这个帖子已经消失了");
            return;
        }
        this.mIsNewsCard = false;
        // Inner list items are cleared only when a different model was bound before; rebinding the
        // same model, as onStreamModelChanged does, leaves them in place.
        if (!(this.mModel == null || model == this.mModel)) {
            this.mCardView.listView.clearItems();
        }
        this.mRecommendModel = model.info;
        this.mModel = model;
        this.mNewsModel = null;
        this.mModel.setCard(this);
        // putBinding records this card as the view showing the model, which is why a bridge must
        // already be set.
        this.mStreamListBridge.putBinding(model, this);
        // The observer moves from the old state to the new one, so changes to a post this card no
        // longer shows don't rebind it.
        if (this.mStateModel != null) {
            this.mStateModel.deleteObserver(this);
        }
        this.mStateModel = this.mRecommendModel.header;
        // A missing header gets a new ChatState written back to the post, so later bindings of the
        // same post observe the same object.
        if (this.mStateModel == null) {
            this.mStateModel = new ChatState();
            this.mRecommendModel.header = this.mStateModel;
        }
        this.mStateModel.addObserver(this);
        ArrayList<FeedEntryApi> models = this.mRecommendModel.content.items;
        if (models != null) {
            ArrayList<ChatListItem> items = new ArrayList<>();
            // Each feed entry is wrapped as a list item. An entry of type "news" flags the card
            // and keeps its data model, so with several news entries the last one wins.
            for (FeedEntryApi m : models) {
                ChatListItem item = new ChatListItem(m);
                if ("news".equals(item.getType())) {
                    this.mIsNewsCard = true;
                    this.mNewsModel = (FireworksItem) m.getDataModel();
                    String str = this.mNewsModel.source;
                }
                items.add(item);
            }
            // After binding, old danmus are removed and the danmu layout is rescheduled 250 ms
            // later. Any pending run is cancelled first, so runs don't pile up.
            this.mCardView.bindList(items);
            clearDanmus();
            AppUiManager.getInstance().cancelTask(this.layoutDanmuRunnable);
            AppUiManager.getInstance().postTaskDelayed(this.layoutDanmuRunnable, 250);
        }
    }

    /**
     * Raw screen coordinates of the last DOWN. They are used to cancel the long press once the
     * finger moves more than 10 dp.
     */
    float downX = 0.0f;
    float downY = 0.0f;
    /**
     * Set by longClickRunnable 500 ms after DOWN. While it is true, MOVE and UP are consumed, so
     * no click follows.
     */
    boolean hasPerformedLongPress = false;
    Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            WaGroupStreamCombinationCard.this.hasPerformedLongPress = true;
        }
    };
    /**
     * True once the last single-click replay has run. It starts true, so the first UP schedules a
     * single click.
     */
    boolean hasPerformedSingleClick = true;
    /**
     * Runs 200 ms after an UP when no second UP came. It replays the held UP through the ViewGroup
     * dispatch, which bypasses this class's override, so children or the card's own click listener
     * see a normal click.
     */
    Runnable singleClickRunnable = new Runnable() {
        @Override
        public void run() {
            WaGroupStreamCombinationCard.this.hasPerformedSingleClick = true;
            WaGroupStreamCombinationCard.super.dispatchTouchEvent(WaGroupStreamCombinationCard.this.mClickEv);
        }
    };
    /**
     * Starts true for the same reason; it is set to false whenever a single click is scheduled.
     */
    boolean hasPerformedDoubleClick = true;
    /**
     * Posted when a second UP arrives while the single-click runnable is still pending; that
     * second UP removes the single-click runnable.
     */
    Runnable doubleClickRunnable = new Runnable() {
        @Override
        public void run() {
            WaGroupStreamCombinationCard.this.hasPerformedDoubleClick = true;
            // In compact-image mode, a double tap inside the footer is replayed as a plain click;
            // everywhere else, a double tap toggles the like.
            if (!WaGroupStreamCombinationCard.this.mStreamListBridge.useCompactImage || !ViewUtils.isTouchInside(WaGroupStreamCombinationCard.this.mClickEv, WaGroupStreamCombinationCard.this.mCardView.footerView)) {
                // Action 3 is MotionEvent.ACTION_CANCEL, so children that saw the DOWN drop their
                // pressed state instead of clicking.
                MotionEvent ev = MotionEvent.obtain(WaGroupStreamCombinationCard.this.mClickEv);
                ev.setAction(3);
                WaGroupStreamCombinationCard.super.dispatchTouchEvent(ev);
                // The model and state are captured now, so the callback updates the post that was
                // tapped even if the card is rebound before the callback returns.
                final GroupCardModel likedModel = (GroupCardModel) WaGroupStreamCombinationCard.this.mModel;
                final ChatState likedState = WaGroupStreamCombinationCard.this.mStateModel;
                // The flag is passed as it was before the toggle; the callback flips it locally.
                LegoActionManager.getInstance().toggleLike(WaGroupStreamCombinationCard.this.mRecommendModel.id, likedModel.extra.isFlagged(), new PairResultCallback() {
                    @Override
                    public void onResult(Object e, Object isLike) {
                        // Flipping the flag moves the endTime counter up by one when flagged and
                        // down by one when unflagged, but never below 0; for example, unflagging
                        // at 0 leaves 0.
                        likedModel.extra.setFlagged(!likedModel.extra.isFlagged());
                        if (likedModel.extra.isFlagged()) {
                            likedState.endTime += 1L;
                        } else if (likedState.endTime > 0) {
                            likedState.endTime -= 1L;
                        }
                        Point center = new Point(ViewUtils.getScreenWidth() / 2, ViewUtils.getScreenHeight() / 2);
                        // The first callback argument is read as a bean count and the second as a
                        // first-like indicator; both must be Integer values.
                        int beanCount = ((Integer) e).intValue();
                        int notFirstLike = ((Integer) isLike).intValue();
                        if (likedModel.extra.isFlagged()) {
                            // This runs only when the post is now flagged. A zero count plays
                            // moveItem and a positive count plays dropItem, both at screen center
                            // raised by 36 dp; setItemLevel is called only for a positive count.
                            if (beanCount == 0) {
                                AppUiManager.getInstance().moveItem(new ValueResultCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                    }
                                }, center.x, center.y - ViewUtils.dpToPxRounded(36));
                            } else {
                                AppUiManager.getInstance().dropItem(new ValueResultCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                    }
                                }, center.x, center.y - ViewUtils.dpToPxRounded(36));
                            }
                            AppUiManager.getInstance().notifyBeanListeners(beanCount, notFirstLike);
                            if (beanCount > 0) {
                                AppUiManager.getInstance().setItemLevel(null, beanCount);
                            }
                        }
                        // Rebinds the liked model, if still shown, so header, footer and list show
                        // the new flag and count.
                        WaGroupStreamCombinationCard.this.onStreamModelChanged(likedModel);
                    }
                });
            } else {
                // A compact-mode tap on the footer: the held UP is replayed, so the footer handles
                // it as a click.
                WaGroupStreamCombinationCard.super.dispatchTouchEvent(WaGroupStreamCombinationCard.this.mClickEv);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        this.mLastMotion = event;
        switch (event.getAction()) {
            // DOWN passes through to the children at once so they can show a pressed state; only
            // the UP is held back.
            case MotionEvent.ACTION_DOWN:
                this.hasPerformedLongPress = false;
                this.downX = event.getRawX();
                this.downY = event.getRawY();
                checkForLongClick();
                break;
            case MotionEvent.ACTION_UP:
                // After a long press the UP is swallowed, and with it any click.
                if (this.hasPerformedLongPress) {
                    return true;
                }
                removeCallbacks(this.longClickRunnable);
                // Both flags true means no tap is pending, so this UP starts a 200 ms wait;
                // otherwise it is the second tap of a double tap. For example, an UP at 0 ms
                // schedules the single click for 200 ms; a second UP at 150 ms finds both flags
                // false, removes that runnable and posts the double-click one.
                if (this.hasPerformedSingleClick || this.hasPerformedDoubleClick) {
                    this.mClickEv = MotionEvent.obtain(event);
                    checkForSingleClick();
                } else {
                    removeCallbacks(this.singleClickRunnable);
                    post(this.doubleClickRunnable);
                }
                // The UP never reaches super directly here; the runnables replay it later.
                return true;
            case MotionEvent.ACTION_MOVE:
                float diffx = Math.abs(event.getRawX() - this.downX);
                float diffy = Math.abs(event.getRawY() - this.downY);
                // Moving more than 10 dp on either axis cancels the pending long press.
                if (diffx > ((float) ViewUtils.dpToPxRounded(10)) || diffy > ((float) ViewUtils.dpToPxRounded(10))) {
                    removeCallbacks(this.longClickRunnable);
                }
                if (this.hasPerformedLongPress) {
                    // Once a long press has fired, the parent is asked not to intercept, so the
                    // rest of the gesture stays with this card.
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL removes only the pending long press; a tap already held for replay is
                // left as is.
                removeCallbacks(this.longClickRunnable);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void checkForSingleClick() {
        // Clearing both flags marks a tap as pending until one of the click runnables runs.
        this.hasPerformedDoubleClick = false;
        this.hasPerformedSingleClick = false;
        postDelayed(this.singleClickRunnable, 200);
    }

    private void checkForLongClick() {
        this.hasPerformedLongPress = false;
        // The long press fires after 500 ms unless UP, CANCEL or movement removes it first.
        postDelayed(this.longClickRunnable, 500);
    }

    public void showPictureFooter() {
        // The picture footer is laid out at the same top as the regular footer, so the regular
        // footer is hidden.
        this.mCardView.footerView.setVisibility(GONE);
        this.mCardView.pictureFooterView.setVisibility(VISIBLE);
    }

    public void showDanmus() {
        showDanmus(20000);
    }

    public void showDanmus(int duration) {
        // Removes the current danmus, sets the repeat delay and runs the layout task right away,
        // dropping any pending run.
        clearDanmus();
        this.showDanmuDuration = duration;
        if (this.layoutDanmuRunnable != null) {
            AppUiManager.getInstance().cancelTask(this.layoutDanmuRunnable);
            AppUiManager.getInstance().postTask(this.layoutDanmuRunnable);
        }
    }

    private void clearDanmus() {
        for (View view : this.mDanmuViews) {
            ViewUtils.removeFromParent(view);
        }
        this.mDanmuViews.clear();
    }

    @Override
    public void stop() {
        this.mCardView.stopList();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The card's height is what the inner layout measures for this width, plus 12 dp of
        // spacing below it.
        ViewUtils.measureExactly(this.mCardView, widthSize, 0);
        setMeasuredDimension(widthSize, this.mCardView.getMeasuredHeight() + ViewUtils.dpToPx(12));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The inner layout sits at the top-left corner; the 12 dp measured below it stays empty.
        ViewUtils.layoutAt(this.mCardView, 0, 0);
    }

    public void hideDelBtn() {
        this.mCardView.headerView.hideMoreButton();
    }

    @Override
    public void play() {
        this.mCardView.listView.playMedia();
    }

    public void hidePickOrDiss() {
        this.mCardView.footerView.hideCombination();
    }

    public ArrayList<WaBaseRecycleItem> getItems() {
        return this.mCardView.listView.getItems();
    }

    public GroupCardView getFooterView() {
        return this.mCardView.footerView;
    }

    public void addDanmuView(DanmuBaseView view) {
        // Danmu views become direct children of this card, not of the inner layout, and are
        // tracked for clearDanmus.
        addView(view);
        this.mDanmuViews.add(view);
    }

    public ChatItem getRecommendModel() {
        return this.mRecommendModel;
    }

    public void onStreamModelChanged(GroupCardModel model) {
        // Models this card no longer shows are ignored, as when the card has been recycled for
        // another post.
        if (model != this.mModel) {
            return;
        }
        setModel(model);
    }

    @Override
    public void update(Observable o, Object arg) {
        // A ChatState change rebinds only the footer and header; the content list is left as is.
        if (o instanceof ChatState) {
            GroupCardView footerView = this.mCardView.footerView;
            GroupThreadCard headerView = this.mCardView.headerView;
            if (footerView != null) {
                footerView.bind(this.mModel, this.mStreamListBridge);
            }
            if (headerView != null) {
                headerView.bindData(this.mModel, this.mStreamListBridge);
            }
        }
    }

    // Lays out the danmus of the current post and reschedules itself after showDanmuDuration
    private ActionCallback layoutDanmuRunnable = new ActionCallback() {
        @Override
        public void onRun() {
            // Repeating stops once the model has no info. The danmu items are copied into a new
            // list before layout.
            if (((GroupCardModel) WaGroupStreamCombinationCard.this.mModel).info != null) {
                ArrayList<DanmuItem> colorItems = new ArrayList<>();
                for (int i = 0; i < ((GroupCardModel) WaGroupStreamCombinationCard.this.mModel).info.danmus.size(); i++) {
                    colorItems.add(((GroupCardModel) WaGroupStreamCombinationCard.this.mModel).info.danmus.get(i));
                }
                DanmuLayout.getInstance().layoutDanmus(WaGroupStreamCombinationCard.this, colorItems);
                AppUiManager.getInstance().cancelTask(WaGroupStreamCombinationCard.this.layoutDanmuRunnable);
                AppUiManager.getInstance().postTaskDelayed(WaGroupStreamCombinationCard.this.layoutDanmuRunnable, WaGroupStreamCombinationCard.this.showDanmuDuration);
            }
        }
    };

    @Override
    public void release() {
        super.release();
        // Stops observing the state, so later state changes don't rebind a released card.
        if (this.mStateModel != null) {
            this.mStateModel.deleteObserver(this);
        }
        this.mCardView.release();
        // Removes this card's danmus and cancels the repeating layout task, so it stops posting.
        if (this.layoutDanmuRunnable != null) {
            DanmuLayout.getInstance().removeDanmus(this);
            AppUiManager.getInstance().cancelTask(this.layoutDanmuRunnable);
        }
    }

    /**
     * Stacks the header, list and footer vertically. The picture footer shares the footer's slot
     * and shows only after showPictureFooter.
     */
    class CardLayout extends ViewGroup {
        public final GroupThreadCard headerView;
        public GroupStreamView listView;
        public final GroupCardView footerView;
        public ThumbLikeView pictureFooterView;

        public CardLayout(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            this.headerView = new GroupThreadCard(context);
            addView(this.headerView);
            this.listView = new GroupStreamView<>(context);
            addView(this.listView);
            this.footerView = new GroupCardView(context, WaGroupStreamCombinationCard.this);
            addView(this.footerView);
            this.pictureFooterView = new ThumbLikeView(context);
            this.pictureFooterView.setVisibility(GONE);
            addView(this.pictureFooterView);
        }

        /**
         * All four children are bound from the outer card's mModel, so setModel must assign it
         * before calling this.
         */
        public void bindList(ArrayList<ChatListItem> models) {
            this.listView.setRecommendModel(((GroupCardModel) WaGroupStreamCombinationCard.this.mModel).info);
            this.listView.renderCards(models, WaGroupStreamCombinationCard.this.mStreamListBridge);
            this.footerView.bind(WaGroupStreamCombinationCard.this.mModel, WaGroupStreamCombinationCard.this.mStreamListBridge);
            this.headerView.bindData(WaGroupStreamCombinationCard.this.mModel, WaGroupStreamCombinationCard.this.mStreamListBridge);
            this.pictureFooterView.bindData(WaGroupStreamCombinationCard.this.mModel, WaGroupStreamCombinationCard.this.mStreamListBridge);
        }

        public void bindListBridge(ListBridge listBridge) {
            this.listView.setListBridge(listBridge);
        }

        public void stopList() {
            this.listView.stopMedia();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int totalHeight = 0;
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            ViewUtils.measureExactly(this.headerView, widthSize, 0);
            totalHeight = 0 + this.headerView.getMeasuredHeight();
            // The list and footer are 44 dp narrower than the card unless reporting or
            // compact-image mode is on. onLayout right-aligns them, so the gap is on the left. For
            // example, a width of 1080 px with 44 dp = 132 px gives 948 px, placed at x 132.
            int footerWidth = widthSize - ViewUtils.dpToPxRounded(44);
            if (WaGroupStreamCombinationCard.this.mStreamListBridge.enableReport || WaGroupStreamCombinationCard.this.mStreamListBridge.useCompactImage) {
                footerWidth = widthSize;
            }
            // A height spec of 0 leaves the height unbounded.
            this.listView.measure(MeasureSpec.makeMeasureSpec(footerWidth, MeasureSpec.EXACTLY), 0);
            totalHeight += this.listView.getMeasuredHeight();
            ViewUtils.measureExactly(this.footerView, footerWidth, 0);
            // The picture footer is measured only while visible. The height adds the taller of the
            // two footers, so a hidden footer counts with its last measured height.
            if (this.pictureFooterView.getVisibility() == VISIBLE) {
                ViewUtils.measureExactly(this.pictureFooterView, widthSize, 0);
            }
            setMeasuredDimension(widthSize, Math.max(this.footerView.getMeasuredHeight(), this.pictureFooterView.getMeasuredHeight()) + totalHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(this.headerView, 0, 0);
            // right holds the running top offset, not a right edge.
            int right = 0 + this.headerView.getMeasuredHeight();
            ViewUtils.layoutAt(this.listView, getMeasuredWidth() - this.listView.getMeasuredWidth(), right);
            right += this.listView.getMeasuredHeight();
            ViewUtils.layoutAt(this.footerView, getMeasuredWidth() - this.footerView.getMeasuredWidth(), right);
            if (this.pictureFooterView.getVisibility() == VISIBLE) {
                // The picture footer starts at the left edge and covers the same rows as the
                // footer.
                ViewUtils.layoutAt(this.pictureFooterView, 0, right);
            }
        }

        public void release() {
            if (this.headerView != null) {
                this.headerView.clearAvatar();
            }
            if (this.footerView != null) {
                this.footerView.refreshComments();
            }
            this.listView.clearItems();
        }
    }
}
