/*
 * Builds a full-screen overlay that lets the user forward a posted item into up to five groups, or
 * hand it to an external share channel. The outer view stacks a dimmer, a status banner and a
 * bottom panel, animates them in and out, and removes itself from its parent when dismissed. On
 * creation the panel loads the user's groups and the recommended groups. It keeps the picked
 * groups in one list that the grid cells, the selected-group bar and the submit button all read,
 * and it posts the picked ids in one request. Channel buttons pass the item to SocialShareHelper,
 * send a share stat and close the overlay.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.share.SocialShareHelper;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.fansgroup.WaMyGroupsHorizantalRecyclerView;
import cn.fenbedex.fensib.home.user.fansgroup.location.LocationInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDialog;
import unnamed.ChatItem;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.ImageLoader;
import unnamed.ImageUrlUtil;
import unnamed.TypedPreference;
import unnamed.ViewUtils;

/**
 * 分享到圈子的弹出面板
 */

public class WaShareToGroupView extends FrameLayout {

    /**
     * Status banner placed directly above the content panel; it starts at alpha 0 and only shows
     * once showWithAnimation runs.
     */
    private PublishSuccessView successView;
    private ContentView contentView;
    /**
     * Full-size translucent backdrop behind everything; tapping it calls dismiss.
     */
    private View dimmerView;

    private String sourceId;
    private int shareType;
    /**
     * Stays -1 unless the constructor gets a positive id or non-null share data; submit passes it
     * to postMultiLego as the target.
     */
    private long targetId = -1;
    private int sourceType;
    private LocationInfo location;
    private boolean anonymous;
    /**
     * Read 100ms after showWithAnimation starts, so setIsForward must be called before then for
     * the banner sequence to follow it.
     */
    private boolean isForward = false;
    /**
     * Receives the number of submitted group ids after a successful submit; may stay null, which
     * the submit callback checks.
     */
    private ResultCallback<Integer> forwardDoneCallback;

    /**
     * Set by onSizeChanged and read by ContentView.onMeasure, which then uses a 176dp panel height
     * instead of 392dp.
     */
    private boolean isCompact = false;
    /**
     * Lets dismiss ignore repeat calls during its 800ms exit, so the animations do not restart and
     * removal is not queued twice.
     */
    private boolean dismissing = false;
    /**
     * The item being shared; loadGroups reads its id, user and header, and every share channel
     * receives it.
     */
    private ChatItem shareData;
    /**
     * Holds the flag that the random-submission dialog has been shown, so ShareGroupItem shows it
     * only once.
     */
    private TypedPreference sharedPrefs;

    private int topBarHeight;
    /**
     * Pixel sizes read by ShareChannelsView: row height 78dp, icon side 36dp and gap 18dp between
     * icons.
     */
    private int shareRowHeight;
    private int itemHeight;
    private int itemSpacing;

    public WaShareToGroupView(@NonNull Context context, String sourceId, ChatItem data, int source_type, long targetId, int shareType, LocationInfo item, boolean anonymous, String foundName) {
        super(context);
        this.sourceId = sourceId;
        this.shareType = source_type;
        this.sourceType = shareType;
        this.location = item;
        this.anonymous = anonymous;
        shareData = data;
        sharedPrefs = new TypedPreference(context, "sp_random_shared", 3, false);
        // An empty click listener makes the overlay consume taps, so touches outside its children
        // do not fall through to the views beneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing.
            }
        });

        // Only a positive id replaces the -1 default; 0 or a negative value is ignored.
        if (targetId > 0) {
            this.targetId = targetId;
        }
        // Share data takes priority: targetId 42 with shareData.id 7 ends as 7, while targetId 0
        // with null data stays -1.
        if (shareData != null) {
            this.targetId = shareData.id;
        }

        topBarHeight = ViewUtils.dpToPx(48);
        shareRowHeight = ViewUtils.dpToPx(78);
        itemHeight = ViewUtils.dpToPx(36);
        itemSpacing = ViewUtils.dpToPxRounded(18);
        dimmerView = new View(getContext());
        dimmerView.setBackgroundColor(0xC0000000);
        dimmerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Children are added in drawing order: backdrop lowest, then banner, then panel on top.
        addView(dimmerView);

        // The banner and panel start fully transparent so nothing shows before the enter
        // animation; both exist once the constructor returns, so setIsForward can reach the banner
        // right away.
        successView = new PublishSuccessView(context);
        successView.setAlpha(0);
        addView(successView);

        // Built last, after shareData is set, because the ContentView constructor calls
        // loadGroups, which reads shareData at once.
        contentView = new ContentView(context);
        contentView.setAlpha(0);
        addView(contentView);
    }

    public void setForwardDoneCallback(ResultCallback<Integer> doneCallback) {
        forwardDoneCallback = doneCallback;
    }

    /**
     * 从其它主动分享。。。
     */
    public void setIsForward(boolean isForward) {
        this.isForward = isForward;
        // Only true changes the banner text; false leaves whatever text it already has.
        successView.showForwardHint(isForward);
    }

    public void showWithAnimation() {
        // Pushes the overlay into the app container first, so the views are attached before any
        // animation starts.
        AppUiManager.getInstance().container.pushView(this);

        // Timeline: the backdrop fades in over 1s from the start; at 100ms the banner scales from
        // half size and fades in over 200ms, and the panel rises from 300dp below while fading in
        // over 500ms.
        AlphaAnimation anim1 = new AlphaAnimation(0, 1);
        anim1.setDuration(1000);
        anim1.setFillAfter(true);
        dimmerView.startAnimation(anim1);

        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                AnimationSet anim2 = new AnimationSet(true);
                anim2.setFillAfter(true);
                anim2.setDuration(200);
                AlphaAnimation alpha2 = new AlphaAnimation(0, 1);
                alpha2.setDuration(200);
                anim2.addAnimation(alpha2);
                ScaleAnimation scale2 = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scale2.setDuration(200);
                anim2.addAnimation(scale2);
                // Alpha animations multiply with the view's own alpha, so it is set back to 1
                // first; left at 0, the view would stay invisible through the animation.
                successView.setAlpha(1);
                successView.startAnimation(anim2);

                AnimationSet anim3 = new AnimationSet(true);
                anim3.setFillAfter(true);
                AlphaAnimation anim3alpha = new AlphaAnimation(0, 1);
                anim3alpha.setDuration(500);
                anim3.addAnimation(anim3alpha);

                TranslateAnimation t = new TranslateAnimation(0, 0, ViewUtils.dpToPx(300), 0);
                t.setInterpolator(new AccelerateDecelerateInterpolator());
                t.setDuration(500);
                anim3.addAnimation(t);

                contentView.setAlpha(1);
                contentView.startAnimation(anim3);

                // Without forwarding, the banner fades out at about 1.1s, and at about 1.3s it
                // switches to the more-groups hint and pops in again; forwarding keeps the forward
                // hint set earlier.
                if (!isForward) {
                    AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                        @Override
                        public void execute() {
                            AlphaAnimation alpha2 = new AlphaAnimation(1, 0);
                            alpha2.setDuration(200);
                            alpha2.setFillAfter(true);
                            successView.startAnimation(alpha2);

                            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                                @Override
                                public void execute() {
                                    // The text is swapped while the banner is faded out, so the
                                    // change is not seen mid-display.
                                    successView.showMoreGroupsHint(true);
                                    AnimationSet anim2 = new AnimationSet(true);
                                    anim2.setFillAfter(true);
                                    anim2.setDuration(200);
                                    AlphaAnimation alpha2 = new AlphaAnimation(0, 1);
                                    alpha2.setDuration(200);
                                    anim2.addAnimation(alpha2);
                                    ScaleAnimation scale2 = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);
                                    scale2.setDuration(200);
                                    anim2.addAnimation(scale2);
                                    successView.setAlpha(1);
                                    successView.startAnimation(anim2);
                                }
                            }, 200);
                        }
                    }, 1000);
                }
            }
        }, 100);
    }

    public void dismiss() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        // Triggers a data refresh and hides the keyboard before the exit animations, whatever
        // closed the overlay (backdrop, banner, a channel or a successful submit).
        AppUiManager.getInstance().refreshData();
        AppUiManager.getInstance().hideKeyboard();
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(800);
        alpha.setFillAfter(true);
        // Exit timings: backdrop 800ms, banner 200ms, panel drops 500dp while fading over 300ms;
        // fill-after keeps each view at its end state until removal.
        dimmerView.startAnimation(alpha);
        AlphaAnimation alpha2 = new AlphaAnimation(1, 0);
        alpha2.setDuration(200);
        alpha2.setFillAfter(true);
        successView.startAnimation(alpha2);
        AnimationSet anim3 = new AnimationSet(true);
        anim3.setFillAfter(true);
        AlphaAnimation anim3alpha = new AlphaAnimation(1, 0);
        anim3alpha.setDuration(300);
        anim3.addAnimation(anim3alpha);
        TranslateAnimation t = new TranslateAnimation(0, 0, 0, ViewUtils.dpToPx(500));
        t.setInterpolator(new AccelerateDecelerateInterpolator());
        t.setDuration(300);
        anim3.addAnimation(t);
        contentView.startAnimation(anim3);
        TranslateAnimation t2 = new TranslateAnimation(0, 0, 0, ViewUtils.dpToPx(100));
        t2.setDuration(100);
        t2.setFillAfter(true);
        // Removal waits 800ms, the length of the longest exit animation, so the overlay is
        // detached only after everything has faded.
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                ViewUtils.removeFromParent(WaShareToGroupView.this);
                // Cleared after removal so the same instance can be dismissed again if it is shown
                // later.
                dismissing = false;
            }
        }, 800);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view becomes compact only when its height drops by more than 80dp from the previous
        // size; at density 3, going from 1920px to 1200px drops 720px, well over 240px, so it is
        // compact, and any later growth or small change resets it.
        if (oldh - h > ViewUtils.dpToPx(80)) {
            isCompact = true;
        } else {
            isCompact = false;
        }
        contentView.requestLayout();
        // Re-measures the panel immediately so ContentView.onMeasure applies the new compact
        // height before the next layout pass.
        contentView.measure(contentView.getMeasuredWidth(), contentView.getMeasuredHeight() + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The heights passed for the banner and panel are not used: each one's onMeasure sets its
        // own fixed height (128dp banner, 392dp or 176dp panel).
        ViewUtils.measureExactly(dimmerView, widthSize, heightSize);
        ViewUtils.measureExactly(successView, widthSize, 0);
        contentView.measure(widthSize, 0);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(dimmerView, 0, 0);
        // The panel is pinned to the bottom and the banner sits on top of it; with a 1920px view,
        // a 1176px panel and a 384px banner, the banner starts at y=360 and the panel at y=744.
        int y = getMeasuredHeight() - contentView.getMeasuredHeight() - successView.getMeasuredHeight();
        ViewUtils.layoutAt(successView, 0, y);
        int y2 = getMeasuredHeight() - contentView.getMeasuredHeight();
        ViewUtils.layoutAt(contentView, 0, y2);
    }

    /**
     * Banner shown above the panel: a centred icon over one line of white text, sized and placed
     * by fixed offsets.
     */
    class PublishSuccessView extends FrameLayout {

        private ImageView successIcon;
        private TextView successText;
        private int compactHeight = ViewUtils.dpToPx(64);
        private int wideHeight = ViewUtils.dpToPx(104);
        private int textMargin = ViewUtils.dpToPx(20);

        public PublishSuccessView(@NonNull Context context) {
            super(context);
            successIcon = new ImageView(context);
            successIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            successIcon.setImageResource(R.drawable.icon_success_lg);
            addView(successIcon);
            successText = new TextView(context);
            successText.setText("—— 发布成功 ——");
            successText.setTextSize(14);
            successText.setTextColor(Color.WHITE);
            successText.setGravity(Gravity.CENTER);
            addView(successText);

            // Tapping the banner closes the whole overlay, like tapping the backdrop.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Only true acts; it sets the icon image but then hides the icon, so only the hint text
         * shows.
         */
        public void showMoreGroupsHint(boolean showMoreGroupsHint) {
            if (showMoreGroupsHint) {
                successIcon.setImageResource(R.drawable.icon_more_lg);
                successIcon.setVisibility(GONE);
                successText.setText("—— 试试转到更多圈子 ——");
            }
        }

        public void showForwardHint(boolean showForward) {
            if (showForward) {
                successIcon.setImageResource(R.drawable.icon_more_lg);
                successIcon.setVisibility(GONE);
                successText.setText("—— 转到更多圈子 ——");
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // The banner height is fixed at 128dp whatever the parent asks for.
            int heightSize = ViewUtils.dpToPx(128);
            // The icon gets a box wideHeight wide and compactHeight high (104dp by 64dp); the text
            // row takes the full width and textMargin (20dp) of height.
            ViewUtils.measureExactly(successIcon, wideHeight, compactHeight);
            ViewUtils.measureExactly(successText, widthSize, textMargin);
            setMeasuredDimension(widthSize, heightSize);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int topOfImage = ViewUtils.dpToPxRounded(24);
            // Centres the icon box horizontally: with a 1080px banner and a 312px box, x is (1080
            // - 312) / 2 = 384.
            int startXOfImage = (getMeasuredWidth() - wideHeight) / 2;
            ViewUtils.layoutAt(successIcon, startXOfImage, topOfImage);
            // The text starts 10dp below the icon box, at 24 + 64 + 10 = 98dp from the banner's
            // top.
            int topOfSuccess = topOfImage + compactHeight + ViewUtils.dpToPx(10);
            ViewUtils.layoutAt(successText, 0, topOfSuccess);
        }
    }

    /**
     * Bottom panel: the selected-group bar with a submit button, the user's group list (with an
     * overlay when search finds nothing), recommended groups, a divider and a scrolling row of
     * share channels, stacked top to bottom.
     */
    class ContentView extends ViewGroup {

        private ShareChannelsView shareChannels;
        private TextView emptyText;
        private SelectedGroupBar selectedView;
        private ImageView submitButton;
        private WaMyGroupsHorizantalRecyclerView myGroupsList;
        private WaMyGroupsHorizantalRecyclerView recommendList;
        private View divider;
        private TextView recommendTitle;
        private HorizontalScrollView scrollView;

        /**
         * allGroups is the loaded list plus the random entry and is restored when the search text
         * is cleared; selectedGroups is the pick list shared by cells, the bar and the submit
         * button.
         */
        private ArrayList<GroupInfoModel> allGroups = new ArrayList<>();
        private ArrayList<GroupInfoModel> selectedGroups = new ArrayList<>();

        public ContentView(Context context) {
            super(context);
            setClickable(true);
            ViewUtils.applyCornerRadius(this, Color.WHITE, ViewUtils.dpToPxRounded(6), true, true, false, false);

            // The first callback passes the bar's search text to searchGroups; the second runs
            // when a group is removed from the bar.
            selectedView = new SelectedGroupBar(getContext(), new ResultCallback<String>() {

                @Override
                public void onResult(Exception error, String result) {
                    searchGroups(result);
                }
            }, new ResultCallback<GroupInfoModel>() {

                @Override
                public void onResult(Exception error, GroupInfoModel result) {
                    // Clearing isTop before resetCallback means the cell for this model shows
                    // unchecked when it next repaints from the model.
                    selectedGroups.remove(result);
                    result.isTop = false;
                    result.resetCallback();
                    refreshSubmitState();
                }
            });
            addView(selectedView);
            final int submitPadding = ViewUtils.dpToPx(4);
            submitButton = new ImageView(getContext());
            submitButton.setImageResource(R.drawable.chose_done_cursor);
            submitButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // ClickGuard drops rapid repeat taps so one press cannot start two
                    // submissions.
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    submit();
                }
            });
            // The submit button starts disabled; refreshSubmitState enables it once at least one
            // group is picked.
            submitButton.setEnabled(false);
            submitButton.setPadding(submitPadding, submitPadding, submitPadding, submitPadding);
            addView(submitButton);
            // An anonymous subclass makes every cell in this list a ShareGroupItem; the
            // recommended list below uses the same item type, so picks from either list go to the
            // same selection.
            myGroupsList = new WaMyGroupsHorizantalRecyclerView(getContext(), ViewUtils.dpToPxRounded(4)) {
                @Override
                public WaBaseRecycleItem getItemView() {
                    return new ShareGroupItem(getContext());
                }
            };
            myGroupsList.setRecycleViewHeight(ViewUtils.dpToPxRounded(124));
            addView(myGroupsList);
            emptyText = new TextView(getContext());
            emptyText.setText("没有找到圈子");
            emptyText.setTextColor(0xFFA6A6A6); // #A6A6A6
            emptyText.setTextSize(15);
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setVisibility(GONE);
            // The empty-result text starts hidden; onMeasure and onLayout give it the group list's
            // exact size and position so it covers that list.
            addView(emptyText);
            // 推荐列表
            recommendTitle = new TextView(getContext());
            recommendTitle.setText("推荐的圈子");
            recommendTitle.setTextSize(12);
            recommendTitle.setTextColor(0xFF117BFD);// #117BFD
            recommendTitle.setVisibility(GONE);
            addView(recommendTitle);
            recommendList = new WaMyGroupsHorizantalRecyclerView(getContext(), ViewUtils.dpToPxRounded(4)) {
                @Override
                public WaBaseRecycleItem getItemView() {
                    return new ShareGroupItem(getContext());
                }
            };
            recommendList.setRecycleViewHeight(ViewUtils.dpToPxRounded(124));
            addView(recommendList);

            divider = new View(getContext());
            divider.setBackgroundColor(0xFFF1F3F5);
            addView(divider);
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            addView(scrollView);

            shareChannels = new ShareChannelsView(getContext());
            scrollView.addView(shareChannels);
            // Loading starts in the constructor, so the outer view must already hold a non-null
            // shareData.
            loadGroups();
        }

        /**
         * The button is enabled exactly when the pick list is non-empty, e.g. after removing the
         * last picked group it turns disabled again.
         */
        private void refreshSubmitState() {
            if (selectedGroups.size() > 0) {
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        }

        private void setSubmitEnabled(boolean enabled) {
            if (enabled) {
                submitButton.setImageResource(R.drawable.chose_done_normal);
                submitButton.setEnabled(true);
            } else {
                submitButton.setImageResource(R.drawable.chose_done_cursor);
                submitButton.setEnabled(false);
            }
        }

        public void searchGroups(final String searchText) {
            final WaRecycleAdapter adapter = myGroupsList.mRecycleView.getAdapter();
            // An empty query restores allGroups synchronously and hides the empty text; before
            // loadGroups returns, allGroups is still empty, so the list stays empty.
            if (searchText.equals("")) {
                adapter.clear();
                adapter.addAll(allGroups);
                myGroupsList.mRecycleView.scrollToPosition(0);
                emptyText.setVisibility(GONE);
            } else {
                // Non-empty queries go to FansGroupManager; the list is replaced only when the
                // callback delivers a non-null result.
                FansGroupManager.searchGroups(searchText, new ValueResultCallback<ArrayList<GroupInfoModel>>() {
                    @Override
                    public void onResult(ArrayList<GroupInfoModel> result) {
                        if (result == null) {
                            return;
                        }
                        // Results are matched against picks by groupId, not object identity, so a
                        // found group that is already picked shows as checked.
                        for (GroupInfoModel model : result) {
                            if (isSelected(model)) {
                                model.isTop = true;
                            }
                        }
                        adapter.clear();
                        adapter.addAll(result);
                        myGroupsList.mRecycleView.scrollToPosition(0);
                        // An empty result shows the overlay text over the emptied list; any hits
                        // hide it.
                        if (result.size() == 0) {
                            emptyText.setVisibility(VISIBLE);
                        } else {
                            emptyText.setVisibility(GONE);
                        }
                    }
                });
            }
        }

        private boolean isSelected(GroupInfoModel model) {
            for (GroupInfoModel g : selectedGroups) {
                // Assumes every picked model has a non-null groupId, since equals is called on it.
                if (g.groupId.equals(model.groupId)) {
                    return true;
                }
            }
            return false;
        }

        private void submit() {
            // 没有选择圈子，跳过投稿
            if (selectedGroups.isEmpty()) {
                // With nothing picked, submit only closes the screen through handleBack between
                // obtaining and releasing the ShareHelper; getContext must be an Activity or the
                // cast throws.
                ShareHelper helper = ShareHelper.obtain((Activity) getContext());
                AppUiManager.getInstance().handleBack();
                helper.release();
                return;
            }
            // Ids are copied into a final list so the callback can report its size; a picked
            // random entry is sent as the id "random".
            final ArrayList<String> groupIds = new ArrayList<>();
            for (GroupInfoModel model : selectedGroups) {
                groupIds.add(model.groupId);
            }
            // startRefresh runs before the request; the callback always calls refreshData when the
            // response comes back.
            AppUiManager.getInstance().startRefresh();
            // The callback always closes the share helper and refreshes. On success it dismisses
            // the panel, shows the success toast and reports the number of selected ids.
            FansGroupManager.getInstance().postMultiLego(sourceId, groupIds, shareType, WaShareToGroupView.this.targetId, sourceType, location, anonymous, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(Exception error, JSONObject result) {
                    ShareHelper.obtain((Activity) getContext()).release();
                    AppUiManager.getInstance().refreshData();
                    // Failure is judged only by a null result; the panel stays open with its
                    // picks, so the user can submit again.
                    if (result == null) {
                        AppUiManager.getInstance().showStatusToast("转帖失败");
                        return;
                    }
                    dismiss();
                    AppUiManager.getInstance().showSuccessToast("转帖成功");
                    if (forwardDoneCallback != null) {
                        forwardDoneCallback.onResult(null, groupIds.size());
                    }
                }
            });
        }

        public void loadGroups() {
            Logger.debug("lisi: get group");
            // The first callback fills the user's group list and may pre-pick groups; the second
            // fills the recommended list. Logger line only traces the call.
            FansGroupManager.getInstance().loadRecommendPosts(shareData.id, new ResultCallback<ArrayList<GroupInfoModel>>() {
                @Override
                public void onResult(Exception error, ArrayList<GroupInfoModel> result) {
                    // The group tied to the shared item comes from its user, overridden by its
                    // header item when present; if both are absent it stays null, and equals
                    // against null removes nothing.
                    String ownerGroupId = null;
                    if (shareData.user != null) {
                        ownerGroupId = shareData.user.groupId;
                    }
                    if (shareData.header.item != null) {
                        ownerGroupId = shareData.header.item.groupId;
                    }
                    // At most the first match is removed; the break right after remove is needed
                    // because continuing the for-each over a modified list would throw.
                    for (GroupInfoModel model : result) {
                        if (model.groupId.equals(ownerGroupId)) {
                            result.remove(model);
                            break;
                        }
                    }
                    // Every group for which isOwnGroup is true is pre-picked and added to the bar;
                    // the five-pick limit of the cells is not applied here.
                    for (GroupInfoModel model : result) {
                        if (FansGroupManager.getInstance().isOwnGroup(model)) {
                            model.isTop = true;
                            selectedGroups.add(model);
                            selectedView.addModel(model);
                            refreshSubmitState();
                        }
                    }
                    // allGroups is the same list as result, so the random entry inserted at index
                    // 0 appears both in the adapter and in later empty-search restores; three
                    // loaded groups give four cells with random first.
                    allGroups = result;
                    GroupInfoModel randomGroup = new GroupInfoModel();
                    randomGroup.groupId = "random";
                    randomGroup.name = "随机投稿";
                    randomGroup.isOpen = true;
                    allGroups.add(0, randomGroup);
                    myGroupsList.mRecycleView.getAdapter().clear();
                    myGroupsList.mRecycleView.getAdapter().addAll(result);
                }
            }, new ResultCallback<ArrayList<GroupInfoModel>>() {
                @Override
                public void onResult(Exception error, ArrayList<GroupInfoModel> result) {
                    // Recommended groups replace the list's contents, and only then is the title
                    // made visible.
                    recommendList.mRecycleView.getAdapter().clear();
                    recommendList.mRecycleView.getAdapter().addAll(result);
                    recommendTitle.setVisibility(VISIBLE);
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // The panel height is fixed at 392dp, or 176dp when compact; children are measured at
            // their natural heights regardless.
            int heightSize = ViewUtils.dpToPxRounded(392);

            selectedView.measure(widthSize, MeasureSpec.UNSPECIFIED);
            ViewUtils.measureSquare(submitButton, ViewUtils.dpToPx(32));
            myGroupsList.measure(widthSize, MeasureSpec.UNSPECIFIED);
            recommendTitle.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            recommendList.measure(widthSize, MeasureSpec.UNSPECIFIED);
            // The empty text gets exactly the group list's width and height so that, placed at the
            // list's top, it covers the list.
            ViewUtils.measureExactly(emptyText, myGroupsList.getMeasuredWidth(), myGroupsList.getMeasuredHeight());
            ViewUtils.measureExactly(divider, widthSize, ViewUtils.dpToPxRounded(1));
            // The scroll view is exactly the panel width with unbounded height, so a channel row
            // wider than the screen scrolls horizontally.
            scrollView.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            setMeasuredDimension(widthSize, isCompact ? ViewUtils.dpToPxRounded(176) : heightSize);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The order matters: each row is positioned from the bottom of the one laid out before
            // it, so moving a call breaks the stack; in compact mode lower rows extend past the
            // 176dp height.
            ViewUtils.layoutAt(selectedView, 0, 0);
            // The submit button sits 8dp from the right edge, vertically centred on the
            // selected-group bar.
            ViewUtils.layoutAt(submitButton, getMeasuredWidth() - submitButton.getMeasuredWidth() - ViewUtils.dpToPxRounded(8), ViewUtils.getVerticalCenterOffset(selectedView, submitButton));
            ViewUtils.layoutAt(myGroupsList, 0, selectedView.getBottom());
            ViewUtils.layoutAt(recommendTitle, ViewUtils.dpToPxRounded(12), myGroupsList.getBottom() + ViewUtils.dpToPxRounded(12));
            // The recommended list starts 4dp above the title's bottom edge, overlapping it
            // slightly; the title sits 12dp in and 12dp below the group list.
            ViewUtils.layoutAt(recommendList, 0, recommendTitle.getBottom() - ViewUtils.dpToPxRounded(4));
            ViewUtils.layoutAt(emptyText, 0, myGroupsList.getTop());
            ViewUtils.layoutAt(divider, 0, recommendList.getBottom());
            ViewUtils.layoutAt(scrollView, 0, divider.getBottom());
        }

        /**
         * One 72dp by 144dp grid cell: avatar, one-line name and a check circle. Tapping toggles
         * the group in the shared pick list, and the cell also recolours itself when its model
         * fires the callback set in onModelChanged.
         */
        class ShareGroupItem extends WaBaseRecycleItem<GroupInfoModel> {

            private GroupInfoModel mModel;
            private final int mWidth = ViewUtils.dpToPxRounded(72);
            private final int mHeight = ViewUtils.dpToPxRounded(144);

            private BorderedImageView mAvatar;
            private TextView mName;
            private TextView mJoin;
            private GradientDrawable mJoinOnBg, mJoinOffBg;
            private ImageView mCheck;

            public ShareGroupItem(@NonNull Context context) {
                super(context);
                mAvatar = new BorderedImageView(getContext());
                mAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                addView(mAvatar);

                mName = new TextView(getContext());
                mName.setTextSize(13);
                mName.setTextColor(0xFF424242);
                mName.setGravity(Gravity.CENTER_HORIZONTAL);
                mName.setSingleLine();
                mName.setEllipsize(TextUtils.TruncateAt.END);
                addView(mName);

                mJoin = new TextView(getContext());
                mJoin.setText("加入");
                mJoin.setTextSize(12);
                mJoin.setTextColor(0XFFFFFFFF);
                mJoin.setGravity(Gravity.CENTER);
                mJoinOnBg = new GradientDrawable();
                mJoinOnBg.setColor(0xFF001BFD); // #001BFD
                mJoinOnBg.setCornerRadius(ViewUtils.dpToPxRounded(4));
                mJoin.setBackground(mJoinOnBg);
                mJoin.setVisibility(GONE);
                addView(mJoin);

                final int check_padding = ViewUtils.dpToPxRounded(2);
                mCheck = new ImageView(getContext());
                mCheck.setImageResource(R.drawable.icon_check_circle);
                mCheck.setPadding(check_padding, check_padding, check_padding, check_padding);
                addView(mCheck);

                // Both guards return before any state change; ClickGuard.isBlocked can stop the
                // toggle entirely for this context.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickGuard.isFastClick()) {
                            return;
                        }
                        if (ClickGuard.isBlocked(getContext())) {
                            return;
                        }
                        // isTop doubles as the picked flag: unpicking clears it, drops the model
                        // from the pick list and bar, and greys the name and check.
                        if (mModel.isTop) {
                            mName.setTextColor(0xFF424242);
                            mModel.isTop = false;
                            selectedGroups.remove(mModel);
                            selectedView.removeModel(mModel);
                            mCheck.setColorFilter(0xFFE5E5E5);
                        } else {
                            // At most five picks: with five picked, tapping a sixth cell shows a
                            // toast and changes nothing, not even the submit state.
                            if (selectedGroups.size() >= 5) {
                                AppUiManager.getInstance().showStatusToast("一次最多选择5圈子");
                                return;
                            }
                            mName.setTextColor(0xFF117BFD); // #117BFD
                            mModel.isTop = true;
                            selectedGroups.add(mModel);
                            selectedView.addModel(mModel);
                            mCheck.setColorFilter(0xFF117BFD); // #117BFD

                            // 第一次选择投稿，弹框提示一下
                            if ("random".equals(mModel.groupId) && !sharedPrefs.getBoolean()) {
                                final BaseDialog dialog = new BaseDialog(getContext());
                                dialog.setActionText("确认");
                                dialog.setActionText("知道了");
                                dialog.setContenViewPaddingTop(ViewUtils.dpToPxRounded(32));

                                dialog.getActionButton().setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The dialog's single action button calls popTop on the UI
                                        // manager.
                                        AppUiManager.getInstance().popTop();
                                    }
                                });

                                dialog.setContent("随机投稿", "把这个帖子<strong><font color'#000000'>匿名随机</font></strong>投稿到一些圈子里，对方PICK了才能看到是谁投递的，所以不用担心别人不喜欢");
                                AppUiManager.getInstance().attachView(dialog, null);
                                // The flag is stored as soon as the dialog is shown, so later
                                // picks of random skip it even if the button was never tapped.
                                sharedPrefs.setValue(true);
                            }
                        }
                        // Runs after either toggle branch, but not after the guard or limit
                        // returns, which changed nothing.
                        refreshSubmitState();
                    }
                });
            }

            @Override
            protected void onModelChanged(GroupInfoModel model) {
                mModel = model;
                mAvatar.setBorderColor(0, model.theme.getHighlightColor());
                // The callback repaints name and check from isTop whenever the model fires it,
                // e.g. after the bar removes this group; rebinding replaces the callback with one
                // for the new cell.
                mModel.setCallback(new ExceptionCallback() {
                    @Override
                    public void onComplete(Exception exception) {
                        if (mModel.isTop) {
                            mName.setTextColor(0xFF117BFD); // #117BFD
                            mCheck.setColorFilter(0xFF117BFD);
                        } else {
                            mName.setTextColor(0xFF424242);
                            mCheck.setColorFilter(0xFFE5E5E5);
                        }
                    }
                });

                // Light theme colours are swapped for grey CCCCCC, so the outline and text on the
                // white cell stay visible.
                int mainColor = model.theme.getHighlightColor();
                if (ColorUtils.isLightColor(mainColor)) {
                    mainColor = 0xFFCCCCCC;
                }
                if (model.isTop) {
                    mCheck.setColorFilter(0xFF117BFD); // #117BFD
                    mName.setTextColor(0xFF117BFD); // #117BFD
                } else {
                    mCheck.setColorFilter(0xFFE5E5E5);
                    mName.setTextColor(0xFF424242);
                }
                // The join badge is restyled with an outline in the theme colour but kept hidden;
                // only the check circle is shown.
                mJoin.setText("已加入");
                mJoinOnBg.setStroke(ViewUtils.dpToPxRounded(1), mainColor);
                mJoinOnBg.setColor(Color.TRANSPARENT);
                mJoin.setTextColor(mainColor);
                mJoin.setVisibility(GONE);
                mCheck.setVisibility(VISIBLE);
                // The avatar loads a 70dp thumbnail with a 35dp radius, drawn into a 50dp square.
                ViewUtils.loadImage(mAvatar, ImageUrlUtil.getThumbUrl(model.avatar), ViewUtils.dpToPxRounded(70), ViewUtils.dpToPxRounded(70), ViewUtils.dpToPxRounded(35));
                mName.setText(model.name);
                // The random entry has no avatar of its own, so a local icon replaces it and the
                // border is turned off; every other group gets its themed border.
                if (mModel.groupId.equals("random")) {
                    ImageLoader.with(getContext()).load(R.drawable.icon_random).into(mAvatar);
                    mAvatar.setShowBorder(false);
                } else {
                    mAvatar.setShowBorder(true);
                }
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                ViewUtils.measureSquare(mAvatar, ViewUtils.dpToPxRounded(50));
                // The name is 8dp narrower than the cell (64dp) so the single line ellipsizes
                // before the cell edges.
                mName.measure(MeasureSpec.makeMeasureSpec(mWidth - ViewUtils.dpToPxRounded(8), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
                ViewUtils.measureExactly(mJoin, mWidth - ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(24));
                ViewUtils.measureSquare(mCheck, ViewUtils.dpToPxRounded(24));
                setMeasuredDimension(mWidth, mHeight);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // Everything is centred horizontally; the avatar is 12dp from the top, the name
                // 4dp below it, and the hidden badge and the check share the same slot 4dp below
                // the name.
                ViewUtils.layoutAt(mAvatar, (mWidth - mAvatar.getMeasuredWidth()) / 2, ViewUtils.dpToPxRounded(12));
                ViewUtils.layoutAt(mName, (mWidth - mName.getMeasuredWidth()) / 2, mAvatar.getBottom() + ViewUtils.dpToPxRounded(4));
                ViewUtils.layoutAt(mJoin, (mWidth - mJoin.getMeasuredWidth()) / 2, mName.getBottom() + ViewUtils.dpToPxRounded(4));
                ViewUtils.layoutAt(mCheck, (mWidth - mCheck.getMeasuredWidth()) / 2, mName.getBottom() + ViewUtils.dpToPxRounded(4));
            }
        }
    }

    public void reportShare(ChatItem m) {
        // Builds the stat payload from the current user id, the item id as lego_id and the channel
        // from ImageUrlUtil; a JSONException leaves out the remaining fields.
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("uid", AppConfig.getUid());
            paramsObject.put("lego_id", m.id);
            paramsObject.put("channel", ImageUrlUtil.getChannel());
        } catch (JSONException e) {
            // ignored
        }
        // Fire-and-forget: the callback is null, so the response and any error are ignored.
        HttpClient.post("https://api.example/stats/user/session/share/post", paramsObject.toString(), (ValueResultCallback) null);
    }

    /**
     * 分享渠道按钮
     */

    class ShareChannelsView extends FrameLayout implements View.OnClickListener {

        /**
         * Only icons in this list are measured and laid out, and their order sets the row order:
         * WeChat pair, QQ pair, Weibo, then the two fixed icons.
         */
        private ArrayList<View> iconList = new ArrayList<>();
        private ImageView wechatIcon;
        private ImageView wechatTimelineIcon;
        private ImageView weiboIcon;
        private ImageView qqIcon;
        private ImageView qzoneIcon;
        private ImageView copyLinkIcon;
        private ImageView moreIcon;

        ArrayList<Integer> channelTags = new ArrayList<>();

        public ShareChannelsView(Context context) {
            super(context);

            setBackgroundColor(Color.WHITE);
            // The installed-package list is loaded before the isPackageInstalled checks below,
            // which read it.
            SocialShareHelper.getInstance().loadInstalledPackages();
            SocialShareHelper.getInstance().ensureWxApi();

            wechatIcon = new ImageView(context);
            wechatIcon.setOnClickListener(this);
            // Each icon's integer tag is the code onClick switches on.
            wechatIcon.setTag(2);
            wechatIcon.setImageResource(R.drawable.btn_wechat_chat);
            wechatTimelineIcon = new ImageView(context);
            wechatTimelineIcon.setOnClickListener(this);
            wechatTimelineIcon.setTag(3);
            wechatTimelineIcon.setImageResource(R.drawable.btn_wechat_moment);
            // The icons are always created, but only added and listed when the matching app is
            // installed, so a missing app leaves no gap in the row.
            if (SocialShareHelper.getInstance().isPackageInstalled("com.tencent.mm")) {
                addView(wechatIcon);
                iconList.add(wechatIcon);
                addView(wechatTimelineIcon);
                iconList.add(wechatTimelineIcon);
            }

            qqIcon = new ImageView(context);
            qqIcon.setOnClickListener(this);
            qqIcon.setTag(8);
            qqIcon.setImageResource(R.drawable.btn_qq_friend);
            qzoneIcon = new ImageView(context);
            qzoneIcon.setOnClickListener(this);
            qzoneIcon.setTag(6);
            qzoneIcon.setImageResource(R.drawable.btn_qq_zone);
            if (SocialShareHelper.getInstance().isPackageInstalled("com.tencent.mobileqq")) {
                addView(qqIcon);
                iconList.add(qqIcon);
                addView(qzoneIcon);
                iconList.add(qzoneIcon);
            }

            weiboIcon = new ImageView(context);
            weiboIcon.setOnClickListener(this);
            weiboIcon.setTag(1);
            weiboIcon.setImageResource(R.drawable.btn_weibo);
            if (SocialShareHelper.getInstance().isPackageInstalled("com.sina.weibo")) {
                addView(weiboIcon);
                iconList.add(weiboIcon);
            }
            copyLinkIcon = new ImageView(context);
            copyLinkIcon.setOnClickListener(this);
            copyLinkIcon.setTag(13);
            copyLinkIcon.setImageResource(R.drawable.btn_share_to_chat);
            // The tag-13 and tag-11 icons are always shown, so the row is never empty.
            addView(copyLinkIcon);
            iconList.add(copyLinkIcon);

            moreIcon = new ImageView(context);
            moreIcon.setOnClickListener(this);
            moreIcon.setTag(11);
            moreIcon.setImageResource(R.drawable.btn_share_more);
            addView(moreIcon);
            iconList.add(moreIcon);

        }

        @Override
        public void onClick(View v) {
            // Every tap reports the share and dismisses the overlay, including a tag that matches
            // no case.
            int id = (int) v.getTag();
            Logger.log("zhangsan", "checked change id=" + id);
            switch (id) {
                case 2: // 微信好友
                    SocialShareHelper.getInstance().shareFeedToWeChatFriend(shareData);
                    break;
                case 3: // 朋友圈
                    SocialShareHelper.getInstance().shareFeedToWeChatMoment(shareData);
                    break;
                case 1: // 微博
                    SocialShareHelper.getInstance().shareFeedToWeibo(shareData);
                    break;
                case 6: // QQ空间
                    SocialShareHelper.getInstance().shareFeedToQzone(shareData);
                    break;
                case 8: // QQ好友
                    SocialShareHelper.getInstance().shareFeedToQq(shareData);
                    break;
                case 13:
                    SocialShareHelper.getInstance().saveFeedToChat(shareData);
                    break;
                case 11:
                    SocialShareHelper.getInstance().copyFeedLink(shareData);
                    break;
                default:
                    break;
            }
            reportShare(shareData);
            dismiss();

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is a 16dp left inset plus icon and gap for each listed icon; all seven give 16
            // + 7 × (36 + 18) = 394dp, and only the two fixed icons give 124dp.
            int width = ViewUtils.dpToPxRounded(16);
            int height = shareRowHeight;
            for (View c : iconList) {
                ViewUtils.measureSquare(c, itemHeight);
                width += itemHeight + itemSpacing;
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Icons start 16dp from the left and 16dp from the top, each next one shifted by its
            // width plus the 18dp gap, which matches the width summed in onMeasure.
            int pos = ViewUtils.dpToPxRounded(16);
            int y = ViewUtils.dpToPxRounded(16);
            for (View c : iconList) {
                ViewUtils.layoutAt(c, pos, y);
                pos = pos + c.getMeasuredWidth() + itemSpacing;
            }
        }
    }
}
