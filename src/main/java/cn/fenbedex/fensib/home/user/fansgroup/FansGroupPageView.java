/*
 * Hosts the page for one fans group: a scrolling content layout under a title bar, a floating
 * publish button, and two bottom panels (a topic list and a gift sender) that slide up over a
 * tap-to-dismiss overlay. Panels move by animating the pixel offsets groupListOffset and
 * giftViewOffset and calling requestLayout, so onLayout places each panel that many pixels above
 * the bottom edge. The shared GroupInfoModel is observed for title-bar refreshes and is changed in
 * place by the join, colour and membership flows, which then call notifyChange. Picking a topic
 * loads its rank and swaps the list for the gift panel; sending posts to the server and shows the
 * returned bean count and rank. Attaching registers the page and a bean listener and may post the
 * first-visit guide; detaching undoes these registrations.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.chatbean.ChargeRepository;
import cn.fenbedex.fensib.card_feature.chatbean.ChatBeanItem;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.home.user.fans.detail.RankSelectView;
import cn.fenbedex.fensib.home.user.fans.detail.TopicEditView;
import cn.fenbedex.fensib.home.user.ugc.UgcPublishMenu;
import cn.fenbedex.fensib.topic.rank.GroupRankModel;
import cn.fenbedex.fensib.topic.rank.RankGroupInfo;
import cn.fenbedex.fensib.topic.rank.RankTopic;
import cn.fenbedex.fensib.topic.rank.WaGiveGiftView;
import cn.fenbedex.fensib.widget.SheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.BackPressHandler;
import unnamed.BaseDialog;
import unnamed.ClickGuard;
import unnamed.ColorPanelView;
import unnamed.DualIconView;
import unnamed.FansGroupHeaderView;
import unnamed.FirstEnterPreference;
import unnamed.HttpClient;
import unnamed.IconTextView;
import unnamed.KeyboardHeightHelper;
import unnamed.SlidePanelLayout;
import unnamed.UserManager;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class FansGroupPageView extends ViewGroup implements Observer{

    public final GroupInfoModel groupModel;

    private FansGroupLayout contentView;
    private FansGroupHeaderView titleBar;
    /**
     * Topic ranks taken from the model; rebuilt on each rank click and handed to TopicEditView
     * from the tag dialog.
     */
    private ArrayList<RankTopic> rankList;

    private DualIconView publishButton;

    private RankSelectView groupDetailView;
    private WaGiveGiftView giveGiftView;

    private View overlayView;

    // groupListView和giveGiftView高度
    private int groupListOffset = 0;
    /**
     * Each offset counts the pixels of its panel visible above the bottom edge, so 0 keeps the
     * panel just below the view and the overlay click handler treats a positive value as "panel
     * open".
     */
    private int giftViewOffset = 0;

    private ColorPanelView colorPicker;
    private View maskView;
    private View paletteLabel;
    private IconTextView floatingButton;

    private FansGroupState config;
    private WaTalkModel talkModel;

    private KeyboardHeightHelper layoutHelper;

    // 礼品视图的高度
    private int giftViewHeight;

    /**
     * Set by showGuideSetting; stays null until the guide is first shown.
     */
    private WaFansGroupGuideSettingView guideSettingView = null;

    /**
     * Guards hideColorPanel so a second call during the 300 ms slide-out does not start another
     * animation.
     */
    private boolean isHiding = false;
    /**
     * Starts true and is set false the first time shouldShowGuide passes all its checks, so the
     * guide is offered at most once per stored preference.
     */
    private FirstEnterPreference firstEnterPref = new FirstEnterPreference(getContext(), "first_enter_my_group", true);

    public FansGroupPageView(Context context, GroupInfoModel groupModel, boolean currentUserFirstAuditor) {
        super(context);
        this.groupModel = groupModel;
        // Registers for the model's Observable notifications, which reach update() and rebind the
        // title bar.
        groupModel.addObserver(this);

        rankList = FansGroupManager.extractTopicRanks(groupModel);
        layoutHelper = new KeyboardHeightHelper(context);
        // Fixed gift-panel height; both gift animations run between 0 and this value, and
        // onMeasure gives the panel exactly this height.
        giftViewHeight = ViewUtils.dpToPx(205);

        ValueResultCallback<Float> scrollCallback= new ValueResultCallback<Float>() {
            @Override
            public void onResult(Float aFloat) {
                // The layout may report a negative scroll fraction, so the absolute value becomes
                // the title bar's alpha.
                setScrollProgress(Math.abs(aFloat));
            }
        };

        contentView = new FansGroupLayout(context, groupModel, scrollCallback, currentUserFirstAuditor);

        contentView.getHeaderView().getAttendanceInfoView().setOnGiveGiftButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRankClick();
            }
        });

        contentView.getHeaderView().getAttendanceInfoView().setOnJoinGroupButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().onEvent(getContext(), "mine_join_the_group_click");
                onJoinClick();
            }
        });

        // Must run after contentView exists, since it reaches into the header's attendance view.
        refreshAttendance();

        addView(contentView);

        titleBar = new FansGroupHeaderView(context, groupModel);
        // The welcome overlay is shown by joinGroup once the join succeeds.
        titleBar.setOnJoinClicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });

        titleBar.setAvatar(groupModel.avatar);
        titleBar.leftButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // handleBackPressed returns false when it consumed the press (the colour panel was
                // open), so the page is closed only when it returns true.
                if (!handleBackPressed()) {
                    return;
                }
                AppUiManager.getInstance().handleBack();
            }
        });
        titleBar.setBgColor(groupModel.theme.getBgColor());
        addView(titleBar);

        publishButton = new DualIconView(context);
        publishButton.setIconSize(ViewUtils.dpToPx(60));
        publishButton.setIcons(R.drawable.ic_fb_input_voice, R.drawable.fb_ic_input_publish_bg);
        publishButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                onPublishClick();
            }
        });
        // The publish button takes the theme's highlight colour while the title bar takes the
        // background colour; setIconBgColor and setTitleBgColor keep the same split later.
        publishButton.setBgColorFilter(groupModel.theme.getHighlightColor());

        // 默认隐藏
        publishButton.setVisibility(GONE);
        addView(publishButton);

        groupDetailView =  new RankSelectView(context);
        groupDetailView.setClickCallback(new ValueResultCallback<RankTopic>() {
            @Override
            public void onResult(RankTopic res) {
                onTopicSelected(res);
            }
        });
        groupDetailView.setCancelBack(new ValueResultCallback<String>() {
            @Override
            public void onResult(String res) {
                dismissGroupList(true);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Raising both panels on API 21+ draws them above overlayView, which is added after
            // groupDetailView and would otherwise cover it.
            groupDetailView.setElevation(20f);
        }
        addView(groupDetailView);

        overlayView = new View(context);
        // No background, so the overlay is invisible and only catches taps outside the open panel.
        overlayView.setBackground(null);
        overlayView.setVisibility(GONE);
        overlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes whichever panel is currently out; if both offsets are positive, both
                // close.
                if (groupListOffset > 0) {
                    dismissGroupList(true);
                }
                if (giftViewOffset > 0) {
                    hideGiftView();
                }
            }
        });
        addView(overlayView);

        giveGiftView = new WaGiveGiftView(context);
        giveGiftView.setOnClickSendButtonListener(new WaGiveGiftView.OnClickSendButtonListener() {
            @Override
            public void onClickSend(RankGroupInfo giftInfo, int sendCount) {
                // A null selection is ignored, so giveGift always receives a gift object.
                if (giftInfo != null) {
                    giveGift(giftInfo, sendCount);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            giveGiftView.setElevation(20f);
        }
        addView(giveGiftView);

        groupModel.notifyStatsChanged();

        setupViews();

        updateSizeState(false);
        getTalkModel();

        loadGroupModel();
    }

    /**
     * Calls hasHost and discards its result.
     */
    private void loadGroupModel() {
        groupModel.hasHost();
    }

    /**
     * Handles the give-gift button: non-members are first asked to join, private groups and groups
     * without tags are refused with a toast, and otherwise the topic list or the tag dialog opens.
     */
    private void onRankClick() {
        if (!groupModel.isOpen) {
            // The join prompt's callback marks the model as joined without reading its Exception
            // argument.
            FansGroupManager.getInstance().openGroupWithCallback(getContext(), groupModel, "要先加入才能打榜哦~", new ExceptionCallback() {
                @Override
                public void onComplete(Exception e) {
                    groupModel.isOpen = true;
                    // size + 1
                    groupModel.size = groupModel.size + 1;
                    groupModel.notifyChange();

                    contentView.onJoinedGroup();

                    AppUiManager.getInstance().showSuccessToast("加入成功~");
                    contentView.getHeaderView().updateModel(groupModel);
                    contentView.getHeaderView().getAttendanceInfoView().refresh(groupModel);
                }
            });
            // Returning here skips the "mine_hit_list_click" event below, so only members who pass
            // the join check are counted.
            return;
        }
        else {
            // 先检测权限
            if (groupModel.isInvisible()) {
                AppUiManager.getInstance().showStatusToast("私密圈子不支持打榜~");
                return;
            }
            else {
                // Same condition that makes refreshAttendance hide the gift button: no rules and
                // the user is not the first auditor.
                if (!groupModel.isCurrentUserFirstAuditor() && (groupModel.rules == null || groupModel.rules.length() == 0)) {
                    AppUiManager.getInstance().showStatusToast("该圈子暂时没有标签");
                }
                else {
                    // Re-extracted on each click so tags added through TopicEditView show up; an
                    // empty result leads to the tag dialog instead.
                    rankList = FansGroupManager.extractTopicRanks(groupModel);
                    if (rankList.size() > 0) {
                        showGroupList();
                    }
                    else {
                        showTagRequiredDialog();
                    }
                }
            }
        }
        // 埋点
        Analytics.getInstance().onEvent(getContext(), "mine_hit_list_click");
    }

    private void onPublishClick() {
        Analytics.getInstance().onEvent(getContext(), "main_publish_click");

        // The first analytics event fires before this guard, so fast repeat taps are still counted
        // but open no menu.
        if (ClickGuard.isFastClick()) {
            return;
        }

        if (!UserManager.getInstance().canPublish()) {
            UserManager.getInstance().requestPublishPermission();
            return;
        }

        // 用户发表动态埋点
        Analytics.getInstance().onEvent(getContext(), "fanquan_addtimeline");

        // Slides the button out while the publish menu is open; the menu's completion callback
        // brings it back.
        hidePublishButton();
        UgcPublishMenu menu = new UgcPublishMenu(getContext(), groupModel, false);
        menu.setDanmuCotainer(contentView.getMainRecycleView());

        menu.show(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                showPublishButton();
            }
        });
    }

    /**
     * Hides the gift button when no topic can be ranked (the same test onRankClick uses) and the
     * sign-in view for the group host.
     */
    public void  refreshAttendance() {
        if (!groupModel.isCurrentUserFirstAuditor() && ((groupModel.rules == null) || (groupModel.rules.length() == 0))) {
            contentView.getHeaderView().getAttendanceInfoView().hideGiftButton();
        }
        if (groupModel.isCurrentUserHost()) {
            contentView.getHeaderView().getAttendanceInfoView().hideSignInView();
        }
    }


    public void showTagRequiredDialog() {
        BaseDialog baseDialog = new BaseDialog(getContext());
        baseDialog.setCancelable(true);

        baseDialog.setCancelText("取消");
        baseDialog.setActionText("去打标签");
        baseDialog.setCancelCallback(new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {

            }
        });

        baseDialog.getActionButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls popTop before attaching the tag editor over the page.
                AppUiManager.getInstance().popTop();

                TopicEditView topicView = new TopicEditView(getContext(), groupModel, rankList);
                AppUiManager.getInstance().attachView(topicView, new BackPressHandler.CollectionSourceOption() {

                    @Override
                    public void onDismiss() {
                        super.onDismiss();
                    }
                });
            }
        });

        TextView genericDialogView = new TextView(getContext());
        genericDialogView.setText("需要给自己的圈子打上标签才能打榜哦～");
        genericDialogView.setTextSize(16f);
        genericDialogView.setGravity(Gravity.CENTER);
        genericDialogView.setPadding(0, UiUtils.dpToPx(getContext(), 16), 0, UiUtils.dpToPx(getContext(), 16));
        genericDialogView.setTextColor(getResources().getColor(R.color.light_grey_text_color));

        baseDialog.setContentView(genericDialogView);

        AppUiManager.getInstance().attachView(baseDialog, (SlidePanelLayout.PanelListener) null);
    }

    public void setTitleBgColor(int color) {
        // Notifies the model of the new colour first, then paints the title bar; the theme itself
        // is not changed here.
        this.groupModel.notifyBadgeChanged(color);
        titleBar.setBgColor(color);
    }

    public void setIconBgColor(int color) {
        this.groupModel.notifyCountChanged(color);
        publishButton.setBgColorFilter(color);
    }

    public FansGroupHeaderView getTitleBar() {
        return titleBar;
    }


    public void hideColorPanel() {
        if(isHiding){
            return;
        }
        isHiding = true;

        // Slides the picker, label and floating button 320dp down over 300 ms; the views are
        // hidden and the picker reset only when the animation ends.
        TranslateAnimation animation = new TranslateAnimation(0,0,0, ViewUtils.dpToPx(320));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                maskView.setVisibility(GONE);
                colorPicker.setVisibility(GONE);
                colorPicker.reset();
                paletteLabel.setVisibility(GONE);
                floatingButton.setVisibility(GONE);
                isHiding = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(300);

        colorPicker.startAnimation(animation);
        paletteLabel.startAnimation(animation);
        floatingButton.startAnimation(animation);
    }

    public void hidePublishButton() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, ViewUtils.dpToPx(100));
        animation.setDuration(200);
        // fillAfter keeps the button drawn 100dp lower after the animation; showPublishButton then
        // runs from that offset back to 0.
        animation.setFillAfter(true);

        publishButton.startAnimation(animation);
    }

    public void showPublishButton() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, ViewUtils.dpToPx(100), 0);
        // An overshoot tension of 1 lets the button pass its resting spot briefly before settling.
        animation.setInterpolator(new OvershootInterpolator(1f));
        animation.setDuration(200);

        publishButton.startAnimation(animation);
    }

    /**
     * Returns this so callers can chain it after the constructor; the publish button becomes
     * visible only when the config carries a talk model.
     */
    public FansGroupPageView setConfig(FansGroupState config) {
        this.config = config;

        contentView.setCurrentIndex(config.count);
        contentView.setConfig(config);

        if (this.config.talkModel != null) {
            publishButton.setVisibility(VISIBLE);
        }

        return this;
    }


    /**
     * A capacity of 0 gets an empty WaTalkModel at once; otherwise the model is fetched
     * asynchronously and stays null until a non-null result arrives.
     */
    private void getTalkModel() {
        if (groupModel.capacity == 0) {
            talkModel = new WaTalkModel();
            return;
        }

        ChatManager.getInstance().fetchExpertInfo(groupModel.capacity, new ValueResultCallback() {
            @Override
            public void onResult(Object o) {
                if (o == null) {
                    return;
                }
                talkModel = (WaTalkModel) o;
            }
        });
    }

    /**
     * Only bean-count changes are forwarded, to keep the gift panel's balance current; held in a
     * final field so onDetachedFromWindow removes the same instance registered on attach.
     */
    private final ChargeRepository.ChatBeanListener chatBeanListener = new ChargeRepository.ChatBeanListener() {
            @Override
            public void onChatBeanChanged(int i) {
                giveGiftView.setChatBean(i);
            }

            @Override
            public void onChatBeanItemsLoaded(ArrayList<ChatBeanItem> list) {

            }

            @Override
            public void onChargeCompleted(int i) {

            }
        };

    private void registerChatBeanListener() {
        ChargeRepository.getInstance().addListener(chatBeanListener);
    }

    public void showGiftView() {
        overlayView.setVisibility(VISIBLE);
        giveGiftView.setVisibility(VISIBLE);

        // Example: at density 3 the panel is 615 px tall, so giftViewOffset rises from 0 to 615
        // over 280 ms and onLayout moves the panel's top from the bottom edge to 615 px above it.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, giftViewHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                giftViewOffset  = (Integer) valueAnimator.getAnimatedValue();
                requestLayout();
            }
        });
        valueAnimator.setDuration(280);
        valueAnimator.start();

        invalidate();
    }

    public void showGroupList() {
        groupDetailView.setGroupModel(groupModel);

        overlayView.setVisibility(VISIBLE);
        groupDetailView.setVisibility(VISIBLE);

        // Measures the whole page first so groupDetailView has a measured height to use as the
        // animation's end value.
        ViewUtils.measureExactly(this, getMeasuredWidth(), getMeasuredHeight());

        // 把整个面板弹出来
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, groupDetailView.getMeasuredHeight());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                groupListOffset = (Integer) valueAnimator.getAnimatedValue();
                requestLayout();
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    public void hideGiftView() {
        // The panel is reset and the overlay hidden at once, while the panel keeps sliding down
        // over 280 ms.
        giveGiftView.reset();
        overlayView.setVisibility(GONE);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(giftViewHeight, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                giftViewOffset = (Integer) valueAnimator.getAnimatedValue();
                requestLayout();
            }
        });
        valueAnimator.setDuration(280);
        valueAnimator.start();
    }

    /**
     * With animating true, the list slides down to offset 0 and stays VISIBLE just below the
     * bottom edge; with false it is hidden at once without changing groupListOffset.
     */
    public void dismissGroupList(boolean animating) {
        // 隐藏
        if (animating) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(groupDetailView.getMeasuredHeight(), 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    groupListOffset = (Integer) valueAnimator.getAnimatedValue();
                    requestLayout();
                }
            });
            valueAnimator.setDuration(200);
            valueAnimator.start();
        }
        else {
            groupDetailView.setVisibility(GONE);
        }
        // Hidden on both paths, so taps reach the page again as soon as dismissal starts.
        overlayView.setVisibility(GONE);
    }


    /**
     * Reads rank from the top level and every other field from the nested "group" object; any
     * missing required key throws JSONException, and "joined" alone defaults to false.
     */
    private GroupRankModel parseRankItem(JSONObject obj) throws JSONException {
        GroupRankModel tGroupRank = new GroupRankModel();
        tGroupRank.rank = obj.getInt("rank");

        JSONObject tGroupObj = obj.getJSONObject("group");
        tGroupRank.groupId = tGroupObj.getString("group");
        tGroupRank.avatar = tGroupObj.getString("avatar");
        tGroupRank.name = tGroupObj.getString("name");
        tGroupRank.desc = tGroupObj.getString("desc");
        tGroupRank.fansCount = tGroupObj.getInt("fans_count");
        tGroupRank.score = tGroupObj.getInt("score");
        tGroupRank.size = tGroupObj.getInt("size");
        tGroupRank.joined = tGroupObj.optBoolean("joined", false);
        return tGroupRank;
    }

    /**
     * Sends the selected gift and count for this group and user, and on success shows the returned
     * total bean count and the group's new rank and score.
     */
    public void giveGift(final RankGroupInfo giftInfo, final int sendCount) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", UserManager.getInstance().getUserId());
            json.put("gift_name", giftInfo.groupName);
            json.put("group", groupModel.groupId);
            json.put("topic_id", sendCount);
            HttpClient.post("https://chatbot.api.service.example/group/score/give/gift", json.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String charSequence) {
                    // A failed request, a body that is not JSON, a missing key, or a nonzero
                    // err_no all show a warning toast.
                    try {
                        JSONObject result = new JSONObject(charSequence);
                        int errno = result.getInt("err_no");
                        // err_no is the request-level status; a zero err_no still needs
                        // result.error.err_code to be zero before the rank is read from result.
                        if (errno == 0) {
                            JSONObject jsonObject = result.getJSONObject("result");
                            JSONObject errorObj = jsonObject.getJSONObject("error");
                            int errCode = errorObj.getInt("err_code");
                            if (errCode == 0) {
                                GroupRankModel tGroupRank = parseRankItem(jsonObject);

                                giveGiftView.setChatBean(jsonObject.getInt("total_bean"));

                                giveGiftView.setRankInfo(tGroupRank.rank, tGroupRank.getScoreText());
                                AppUiManager.getInstance().showSuccessToast("打榜成功");
                            } else {
                                // A nonzero err_code shows the server's own message instead of the
                                // generic failure text.
                                String errMsg = errorObj.getString("err_msg");
                                AppUiManager.getInstance().showWarningToast(errMsg);
                            }
                        } else {
                            AppUiManager.getInstance().showWarningToast("打榜失败");
                        }
                    } catch (Exception e2) {
                        AppUiManager.getInstance().showWarningToast("打榜失败");
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Loads the group's standing for the chosen topic; on success the list closes without
     * animation and the gift panel slides up showing that rank.
     */
    public void onTopicSelected(final RankTopic res) {
        FansGroupManager.getInstance().loadTopicStatus(res.topicId, groupModel.groupId, new ValueResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        GroupRankModel tGroupRank = parseRankItem(jsonObject);
                        giveGiftView.setRankInfo(tGroupRank.rank, tGroupRank.getScoreText());
                        giveGiftView.setTopic(res);

                        dismissGroupList(false);
                        showGiftView();


                    } catch (JSONException e) {
                        // A malformed response only prints the stack trace, so the list stays open
                        // and no toast appears.
                        e.printStackTrace();
                    }

                } else {
                    AppUiManager.getInstance().showWarningToast("网络错误");
                }
            }
        });
    }

    /**
     * Users without a session are sent to login; members do nothing; otherwise a join request
     * runs, and a non-null result is an error message shown as a toast.
     */
    public void onJoinClick() {
        if (!UserManager.getInstance().hasSession()) {
            AppUiManager.getInstance().onModelChanged(groupModel);
            UserManager.getInstance().showLoginView(new ExceptionCallback() {
                @Override
                public void onComplete(Exception e) {
                    AppUiManager.getInstance().onCleared();
                }
            });
            return;
        }

        if (!groupModel.isOpen) {
            // 加入圈子的埋点
            Analytics.getInstance().onEvent(getContext(), "fanquan_timeline_join");

            FansGroupManager.getInstance().enterGroupWithToken(getContext(), groupModel, null, new ValueResultCallback<String>() {
                @Override
                public void onResult(String res) {
                    if (res != null) {
                        AppUiManager.getInstance().showStatusToast(res);
                        return;
                    }
                    else {
                        groupModel.isOpen = true;
                        // size + 1
                        groupModel.size = groupModel.size + 1;
                        // The local member count is raised by one without reloading the group, and
                        // notifyChange lets observers such as the title bar refresh.
                        groupModel.notifyChange();

                        contentView.onJoinedGroup();

                        AppUiManager.getInstance().showSuccessToast("加入成功~");
                        contentView.getHeaderView().updateModel(groupModel);
                        contentView.getHeaderView().getAttendanceInfoView().refresh(groupModel);

                        FansWelcomeOverlay overlay = new FansWelcomeOverlay(getContext(), groupModel);
                        overlay.setCompleteCallback(new ExceptionCallback() {
                            @Override
                            public void onComplete(Exception e) {
                                // After the welcome overlay completes, the content layout returns
                                // to its posts.
                                contentView.resetToPosts();
                            }
                        });
                        AppUiManager.getInstance().showOverlayView(overlay);
                    }
                }
            });
        }
    }

    /**
     * Same flow as onJoinClick except that a refused join shows no toast and no welcome overlay
     * appears; the success toast is still shown.
     */
    public void joinGroupQuietly() {
        if (!UserManager.getInstance().hasSession()) {
            AppUiManager.getInstance().onModelChanged(groupModel);
            UserManager.getInstance().showLoginView(new ExceptionCallback() {
                @Override
                public void onComplete(Exception e) {
                    AppUiManager.getInstance().onCleared();
                }
            });
            return;
        }

        if (!groupModel.isOpen) {
            // 加入圈子的埋点
            Analytics.getInstance().onEvent(getContext(), "fanquan_timeline_join");

            FansGroupManager.getInstance().enterGroupWithToken(getContext(), groupModel, null, new ValueResultCallback<String>() {
                @Override
                public void onResult(String res) {
                    if (res != null) {

                        return;
                    }
                    else {
                        groupModel.isOpen = true;
                        // size + 1
                        groupModel.size = groupModel.size + 1;
                        groupModel.notifyChange();

                        contentView.onJoinedGroup();

                        AppUiManager.getInstance().showSuccessToast("加入成功~");
                        contentView.getHeaderView().updateModel(groupModel);
                        contentView.getHeaderView().getAttendanceInfoView().refresh(groupModel);
                    }
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug("dev:fans group attach to window");

        // Makes this page the one FansGroupManager targets until onDetachedFromWindow removes it.
        FansGroupManager.getInstance().setCurrentPage(this);
        registerChatBeanListener();

        if (shouldShowGuide()) {
            // Posted instead of called directly so the guide is shown after the current attach
            // pass.
            AppUiManager.getInstance().postTask(new ActionCallback() {
                @Override
                public void run() {
                    showGuideSetting(true);
                }
            });
        }
        else {
            // 如果是第一管理员, 也弹出提示
            if (FansGroupManager.getInstance().removeFromDismissed(groupModel.groupId)) {
                if (groupModel.isCurrentUserFirstAuditor()) {
                    AppUiManager.getInstance().postTask(new ActionCallback() {
                        @Override
                        public void run() {
                            showGuideSetting(true);
                        }
                    });
                }
            }
        }
    }

    /**
     * True only for the host's own, still-untouched group on the first check: matching uid,
     * preference still set, created under a day ago, default name prefix, placeholder description,
     * default avatar and no background. Passing also clears the preference, so a true result is
     * consumed.
     */
    public boolean shouldShowGuide() {
        if (groupModel.host == null) {
            return false;
        }
        if (groupModel.host.optInt("uid") != AppConfig.getUid()) {
            return false;
        }
        // 是否已经显示过了
        if (!firstEnterPref.get()) {
            return false;
        }

        // 一天
        if (System.currentTimeMillis() - groupModel.time > 24 * 1000 * 3600) {
            return false;
        }
        if (!groupModel.name.startsWith("用户")) {
            return false;
        }
        // Either of the two placeholder descriptions counts as unset.
        if (!"这个圈子还没有描述".equals(groupModel.description) && !"这个圈还没有描述".equals(groupModel.description)) {
            return false;
        }
        if (!groupModel.avatar.contains("default_group_avatar")) {
            return false;
        }
        if (!groupModel.background.isEmpty()) {
            return false;
        }
        // 保存
        firstEnterPref.set(false);
        return true;
    }

    public void showGuideSetting(boolean showColor) {
        // The guide is skipped whenever the model reports a host.
        if (groupModel.hasHost()) {
            return;
        }

        guideSettingView = new WaFansGroupGuideSettingView(getContext(), groupModel, false);
        guideSettingView.setOnColorChangeListener(new PairResultCallback<Integer, Integer>() {
            @Override
            public void onResult(Integer bgColor, Integer highColor) {
                // The chosen colours go into the model's theme first, so saveColor sends them from
                // there after the views are repainted.
                groupModel.theme.setBgColor(bgColor);
                groupModel.theme.setHighlightColor(highColor);

                setTitleBgColor(bgColor);
                setIconBgColor(highColor);
                saveColor();
            }
        });

        guideSettingView.show(showColor);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ChargeRepository.getInstance().removeListener(chatBeanListener);
        if (groupModel != null) {
            // Clears the model's listeners as well as removing the bean listener, pairing with the
            // registrations made while attached.
            groupModel.clearListeners();
        }
        FansGroupManager.getInstance().removePage(this);
    }

    public void refreshPosts() {
        contentView.refreshPosts();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Each child is measured from the parent's spec sizes regardless of their modes, and the
        // page always takes the full width and height it is given.
        ViewUtils.measureExactly(titleBar, widthSize, 0);
        // A zero spec is UNSPECIFIED with size 0, letting the button take its own preferred size.
        publishButton.measure(0, 0);

        ViewUtils.measureExactly(contentView, widthSize, heightSize);

        // The overlay stops where the group list begins, so its taps close the panel without
        // covering it; with the list hidden it covers the whole page.
        ViewUtils.measureExactly(overlayView, widthSize, heightSize - groupListOffset);

        if (giveGiftView != null) {
            ViewUtils.measureExactly(giveGiftView, widthSize, giftViewHeight);
        }
        ViewUtils.measureExactly(groupDetailView, widthSize, 0);

        if (colorPicker != null) {
            ViewUtils.measureExactly(maskView, widthSize, heightSize);
            // The colour-panel views are measured and laid out only when colorPicker is non-null.
            colorPicker.measure(widthMeasureSpec, 0);
            ViewUtils.measureExactly(paletteLabel, widthSize, ViewUtils.dpToPx(12));
            floatingButton.measure(0, 0);

        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutHelper.onSizeChanged(w, h, oldw, oldh);
        // Passes whether the keyboard helper reports the keyboard as shown after the resize.
        if (layoutHelper.isKeyboardShown()) {
            updateSizeState(true);
        } else {
            updateSizeState(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(contentView, 0, 0);

        // The overlay is positioned only while visible; when hidden it keeps its last bounds but
        // draws and receives nothing.
        if (overlayView.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(overlayView, 0, 0);
        }

        // Keeps the button 16dp in from the right and bottom; for example a 1080 px wide page, a
        // 180 px button and 48 px of margin at density 3 give x = 852.
        int buttonDx = getMeasuredWidth() - publishButton.getMeasuredWidth() - ViewUtils.dpToPx(16);
        int buttonDy = getMeasuredHeight() - publishButton.getMeasuredHeight() - ViewUtils.dpToPx(16);
        ViewUtils.layoutAt(publishButton, buttonDx, buttonDy);

        // With groupListOffset 0 the list's top sits at the bottom edge, off screen; each
        // animation step moves it up by the current offset.
        int dy = getMeasuredHeight() -  groupListOffset;
        ViewUtils.layoutAt(groupDetailView, 0, dy);
        ViewUtils.layoutAt(giveGiftView, 0, getMeasuredHeight()-giftViewOffset);

        if(colorPicker != null){
            ViewUtils.layoutAt(maskView, 0, 0);
            ViewUtils.layoutAt(colorPicker, 0, getMeasuredHeight()-colorPicker.getMeasuredHeight());
            ViewUtils.layoutAt(paletteLabel, 0, colorPicker.getTop()-paletteLabel.getMeasuredHeight());
            // The floating button is centred vertically on the picker's top edge and kept 16dp
            // from the right.
            ViewUtils.layoutAt(floatingButton, getMeasuredWidth() - floatingButton.getMeasuredWidth() - ViewUtils.dpToPx(16),
                    colorPicker.getTop() - floatingButton.getMeasuredHeight()/2);

        }
    }

    private void setupViews() {
    }

    private void setScrollProgress(float progress) {
        titleBar.setHeaderAlpha(progress);
    }

    private void updateSizeState(boolean isSmall) {

    }


    /**
     * Sends the theme's current colours to the server; the success toast is shown for any callback
     * result.
     */
    private void saveColor() {
        FansGroupManager.getInstance().updateStyle(groupModel.groupId, groupModel.theme.getBgColor(),
                groupModel.theme.getHighlightColor(), new ValueResultCallback() {
                    @Override
                    public void onResult(Object o) {
                        AppUiManager.getInstance().showSuccessToast("保存成功");
                    }
                });
    }

    /**
     * Returns false when the colour panel was open and the press was used: an unchanged picker
     * just hides, otherwise a save/discard sheet appears; any item refreshes stats, hides the
     * panel and closes the overlay, but only the first item saves.
     */
    public boolean handleBackPressed() {
        if (colorPicker != null && colorPicker.getVisibility() == VISIBLE) {
            if(colorPicker.isUnchanged()) {
                hideColorPanel();
            }
            else {
                List<String> actions = new ArrayList<>();
                actions.add("保存");
                actions.add("丢弃");
                new SheetDialog.SheetBuilder()
                        .setTitle("要保存更改吗？")
                        .setItems(actions).setTouchDismiss(true)
                        .setItemClickListener(new SheetDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(String action, int position, int id) {
                                if (position == 0) {
                                    saveColorPicker();
                                }
                                groupModel.notifyStatsChanged();
                                hideColorPanel();
                                AppUiManager.getInstance().closeOverlay();
                            }
                        })
                        .build(getContext())
                        .show();
            }
            return false;
        }
        return true;
    }

    /**
     * Copies the picker's colours into the model theme before sending them, so the local theme
     * changes whether or not the request succeeds.
     */
    private void saveColorPicker() {
        if (colorPicker == null) {
            return;
        }
        int bgColor = colorPicker.getCurrentBgColor();
        int higColor = colorPicker.getCurrentHighlightColor();

        groupModel.theme.setBgColor(bgColor);
        groupModel.theme.setHighlightColor(higColor);

        FansGroupManager.getInstance().updateStyle(groupModel.groupId, bgColor,
                higColor, new ValueResultCallback() {
                    @Override
                    public void onResult(Object o) {
                        AppUiManager.getInstance().showSuccessToast("保存成功");
                    }
                });
    }


    /**
     * Ignores calls for other groups; the membership result is applied through postTask, and a
     * null result leaves the model unchanged.
     */
    public void refreshJoinStatus(String groupId) {
        if (!groupModel.groupId.equals(groupId)) {
            return;
        }

        FansGroupManager.checkMemberStatus(groupId, (long) AppConfig.getUid(), new ValueResultCallback<Boolean>() {
            @Override
            public void onResult(final Boolean res) {
                if (res == null) {
                    return;
                }
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void run() {
                        // Overwrites the local joined flag with the server's answer and notifies
                        // observers; the member count is not changed here.
                        groupModel.isOpen = res.booleanValue();
                        groupModel.notifyChange();
                    }
                });
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only GroupInfoModel notifications are handled; they rebind the title bar to the model's
        // current state.
        if (observable instanceof GroupInfoModel) {
            titleBar.bindModel((GroupInfoModel) observable);
        }
    }

    /**
     * Join flow behind the title bar's join button; it differs from onJoinClick in posting no
     * completion callback on the welcome overlay.
     */
    private void joinGroup() {
        if (!UserManager.getInstance().hasSession()) {
            AppUiManager.getInstance().onModelChanged(groupModel);
            UserManager.getInstance().showLoginView(new ExceptionCallback() {
                @Override
                public void onComplete(Exception e) {
                    AppUiManager.getInstance().onCleared();
                }
            });
            return;
        }

        // Already-joined groups do nothing; the success path here adds one to size.
        if (!groupModel.isOpen) {
            // 加入圈子的埋点
            Analytics.getInstance().onEvent(getContext(), "fanquan_timeline_join");

            FansGroupManager.getInstance().enterGroupWithToken(getContext(), groupModel, null, new ValueResultCallback<String>() {
                @Override
                public void onResult(String res) {
                    if (res != null) {
                        // A non-null result is the error message for a refused join, and the model
                        // is left unchanged.
                        AppUiManager.getInstance().showStatusToast(res);
                        return;
                    }
                    else {
                        groupModel.isOpen = true;
                        // size + 1
                        groupModel.size = groupModel.size + 1;
                        groupModel.notifyChange();

                        contentView.onJoinedGroup();

                        AppUiManager.getInstance().showSuccessToast("加入成功~");
                        contentView.getHeaderView().updateModel(groupModel);
                        contentView.getHeaderView().getAttendanceInfoView().refresh(groupModel);

                        AppUiManager.getInstance().showOverlayView(new FansWelcomeOverlay(getContext(), groupModel));
                    }
                }
            });
        }
    }
}
