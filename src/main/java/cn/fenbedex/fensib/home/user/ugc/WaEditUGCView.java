package cn.fenbedex.fensib.home.user.ugc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.PopMenu;
import cn.fenbedex.corelib.core.ui.PopMenuItem;
import cn.fenbedex.corelib.core.utils.AppUtils;
import cn.fenbedex.corelib.core.utils.GridUtils;
import cn.fenbedex.corelib.core.utils.JsonUtils;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaPictureSelectActivity;
import cn.fenbedex.fensib.WaShortVideoActivity;
import cn.fenbedex.fensib.WaVideoSelectActivity;
import cn.fenbedex.fensib.activity.ActivityEditView;
import cn.fenbedex.fensib.activity.WaActivityModel;
import cn.fenbedex.fensib.activity.vote.VoteEditEvent;
import cn.fenbedex.fensib.activity.vote.WaVoteModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaLegoModel;
import cn.fenbedex.fensib.chat.bar.VoiceRecordPanel;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.search.SearchResultView;
import cn.fenbedex.fensib.chat.search.TagClickListener;
import cn.fenbedex.fensib.chat.search.WaTagItemView;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.FeedEntryApi;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.common.base_model.FireworksWebViewModel;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.base_model.ImageResult;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.common.base_model.WaTodoListModel;
import cn.fenbedex.fensib.framework.media.AudioMedia;
import cn.fenbedex.fensib.framework.media.MediaLoader;
import cn.fenbedex.fensib.framework.media.MediaUrlBuilder;
import cn.fenbedex.fensib.framework.media.VideoPlayer;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.group.combination.CombinationCard;
import cn.fenbedex.fensib.group.combination.WaGroupStreamCombinationTextBoardCard;
import cn.fenbedex.fensib.group.combination.activity.WaGroupStreamCombinationActivityCard;
import cn.fenbedex.fensib.group.combination.activity.WaGroupStreamCombinationActivityEditCard;
import cn.fenbedex.fensib.group.combination.activity.WaGroupStreamCombinationVoteCard;
import cn.fenbedex.fensib.group.combination.activity.WaGroupStreamCombinationVoteEditCard;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.widget.AudioPlayView;
import cn.fenbedex.fensib.widget.OverlayLayout;
import cn.fenbedex.fensib.widget.SheetDialog;
import cn.fenbedex.fensib.widget.TitleBar;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.BackPressHandler;
import unnamed.BaseDialog;
import unnamed.ChatItem;
import unnamed.ClickGuard;
import unnamed.Event;
import unnamed.EventBus;
import unnamed.MainThreadEventBus;
import unnamed.EventListener;
import unnamed.ImageRotationUtils;
import unnamed.KeyboardHeightHelper;
import unnamed.LoadingView;
import unnamed.MediaUploader;
import unnamed.QiniuUploadCallback;
import unnamed.StatusBarUtils;
import unnamed.StringUtils;
import unnamed.TagEditText;
import unnamed.TagObject;
import unnamed.VideoPickListener;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

/**
 * Editor overlay. It is a TagClickListener so a hashtag picked in search lands in the last text
 * area, and its onPictureSelected override receives image picker results for mImageArea.
 */
public class WaEditUGCView extends OverlayLayout implements TagClickListener, EventListener {

    /**
     * Draft prompt built by exitEdit; kept in a field so the sheet's own item listener can dismiss
     * it.
     */
    private SheetDialog mActionSheet;
    /**
     * Id from the share endpoint replies for an imported link or article;
     * UgcVideoArea.setVideoSource falls back to it when there is no mPostOrigin.
     */
    private long mOriginId;
    /**
     * Run from UgcViewCallback.onViewRemoved when the back handler takes this view off screen.
     */
    private ActionCallback mRemoveViewCallback;
    /**
     * Image area that receives picker results in onPictureSelected and setImageAreaData;
     * UgcImageArea.pickImages points it at itself before launching the picker, so results reach
     * the area that asked.
     */
    private UgcImageArea mImageArea;
    /**
     * Group picker overlay, created on the first showFansGroupPanel call and reused afterwards;
     * null until then, which hideFansGroupPanel does not check.
     */
    private GroupSelectLayout mFansGroupPanel;
    /**
     * Told 0 after attendActivity in sendContent reports success.
     */
    private ValueResultCallback<Integer> mCallback;
    /**
     * Submit state: 0 idle, 1 while a submit runs, 2 after a successful send. submit refuses to
     * start unless it is 0, and each failure path in the send methods puts it back to 0 so the
     * user can retry.
     */
    private int mSubmitState;
    /**
     * Mode string last passed to setType; "post_group_image" also changes submit validation and
     * keeps an empty image area on screen.
     */
    private String mType;
    /**
     * Set only by the comment-mode constructor; when present, submit passes the built string here
     * and closes instead of posting.
     */
    private ValueResultCallback<String> mExternalCallback;
    /**
     * Existing item being edited; its id is sent as originId by sendContent and is the target of
     * modifyPost.
     */
    private ChatItem mPostOrigin = null;
    /**
     * Image mode sent with postMultiLego. Every assignment in this file stores 1, and
     * UgcTextArea.setText saves and restores it around its own text watcher.
     */
    private int mImageMode = 1;
    /**
     * Raw touch-down position on the scroll view, compared on ACTION_UP to tell a tap from a drag.
     */
    private float mDownRawX = 0;
    private float mDownRawY = 0;
    /**
     * Set by the externalShare constructor; makes submit call modifyPost on the existing item
     * instead of creating a new one.
     */
    private boolean mFromGroupRecommend = false;
    /**
     * Set by setActivityModel; makes sendContent answer the activity with attendActivity rather
     * than posting to a group.
     */
    private boolean mIsActivityMode = false;
    private WaActivityModel mActivityModel = null;

    // Saves the current content as a draft
    private Runnable mUpdateSendStateRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 100 ms after each updateSendButton call, which first removes any pending run,
            // so a burst of edits stores a single draft built from the content at the end of the
            // burst.
            UgcDraftManager.getInstance().saveDraft(mModel, getContentString());
        }
    };
    /**
     * Cleared before each send or update request and on exit, and set when a send or update
     * callback returns; interceptBack holds back presses while it is true and opens a 5 s window
     * in which further backs pass.
     */
    private boolean mIsPendingSave = false;
    /**
     * Once true, interceptBack lets every back press through; set after a choice in the draft
     * prompt and after a submit.
     */
    private boolean mIsDraftSaved = false;
    private UgcViewCallback mUgcViewCallback = new UgcViewCallback();
    /**
     * True for 5 s after interceptBack holds a back press; while it is set, later back presses are
     * not held, so a second back inside that window leaves the editor.
     */
    private boolean mIsBacking = false;
    /**
     * Serialized content the editor started from, or the content at the last held back press;
     * interceptBack compares it with getContentString() to detect unsaved changes.
     */
    private String mOriginR = "";
    /**
     * False only when the main constructor gets a null group; onDetachedFromWindow then leaves the
     * status bar color as it is.
     */
    private boolean mCanSaveDraft = true;
    private GroupInfoModel mModel;
    /**
     * Horizontal inset, 12 dp, used for the LinkInputPanel text field padding.
     */
    private int mPaddingH;
    private TitleBar mTitleBar;
    private ImageView mPermissionBtn;
    private ImageView mDraftBtn;
    private ImageView mSendBtn;
    private TextView mCancelText;
    private ScrollView mScrollView;
    private LinearLayout mContentRoot;
    private LinearLayout mContentLayout;
    /**
     * Shared by areas added after construction: full width, wrapped height and 8 dp margins above
     * and below; the seed text area uses its own 16 dp top margin instead.
     */
    private LinearLayout.LayoutParams mAreaLayoutParams;
    private UgcToolBar mToolBar;
    private LoadingView mLoadingView;
    private UgcAddMenuView mAddMenuBtn;
    private WaEditBoardBgThemeChooser mBoardBgChooser;
    private KeyboardHeightHelper mKeyboardHelper;

    /**
     * Builds the editor: a title bar with permission, draft and send buttons, the scrolling
     * content column seeded with one hinted text area, the toolbar, loading view, add-menu button
     * and board theme chooser. Every other constructor runs this one first. It registers the view
     * on MainThreadEventBus, which onDetachedFromWindow undoes, and ends by setting the title from
     * mModel.
     */
    @SuppressLint("ClickableViewAccessibility")
    public WaEditUGCView(Context context, GroupInfoModel model) {
        super(context);
        // Both views are created only to register this editor as their tag listener; neither is
        // added to the layout here.
        WaTagItemView tagView = new WaTagItemView(getContext());
        tagView.setOnTagListener(this);
        SearchResultView searchView = new SearchResultView(getContext());
        searchView.setOnTagListener(this);
        // With no group, draft saving is marked off and the current group is fetched; only a
        // non-null reply becomes mModel, so until the callback runs (or if it returns null) submit
        // posts a moment and the group-only helpers refuse.
        if (model == null) {
            mCanSaveDraft = false;
            FansGroupManager.getInstance().getCurrentGroup(new ValueResultCallback<GroupInfoModel>() {
                @Override
                public void onResult(GroupInfoModel currentGroup) {
                    if (currentGroup == null) {
                        return;
                    }
                    mModel = currentGroup;
                    refreshModelList();
                }
            });
        } else {
            mModel = model;
        }

        // Clears the draft manager's selection before any content is loaded, so a later
        // deleteSelected affects only a draft chosen during this editing session.
        UgcDraftManager.getInstance().clearSelection();
        setBackgroundColor(Color.WHITE);
        mPaddingH = ViewUtils.dpToPx(12);
        mTitleBar = new TitleBar(context);
        mTitleBar.setTitlePaddingRight(ViewUtils.dpToPxRounded(64));
        mTitleBar.setTitle("发布帖子");
        mTitleBar.setWhiteBackArrow(false);

        // The back arrow goes through exitEdit, so content that is not empty gets the
        // save-or-delete prompt instead of closing at once.
        mTitleBar.getBackButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEdit();
            }
        });

        addView(mTitleBar);

        int pad = ViewUtils.dpToPx(5);
        mPermissionBtn = new ImageView(getContext());
        mPermissionBtn.setImageResource(R.drawable.ic_ugc_permission);
        mPermissionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WaPermissionSettingView view = new WaPermissionSettingView(getContext());
                AppUiManager.getInstance().showView(view);
            }
        });

        mPermissionBtn.setPadding(pad, pad, pad, pad);
        // Created hidden; onLayout still places it to the left of the draft button.
        mPermissionBtn.setVisibility(GONE);

        addView(mPermissionBtn);

        mDraftBtn = new ImageView(getContext());
        mDraftBtn.setImageResource(R.drawable.ic_ugc_draft);
        mDraftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so only one WaDraftView opens.
                if (ClickGuard.isFastDoubleClick()) {
                    return;
                }

                WaDraftView view = new WaDraftView(getContext(), WaEditUGCView.this);
                AppUiManager.getInstance().showView(view);
            }
        });
        mDraftBtn.setPadding(pad, pad, pad, pad);

        addView(mDraftBtn);

        mSendBtn = new ImageView(getContext());
        // Starts disabled with the disabled icon; setSendCanclick always changes icon and enabled
        // state together.
        mSendBtn.setImageResource(R.drawable.ic_ugc_send_disabled);
        mSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ClickGuard.isFastDoubleClick()) {
                    return;
                }

                submit();
            }
        });
        mSendBtn.setEnabled(false);
        mSendBtn.setPadding(pad, pad, pad, pad);

        addView(mSendBtn);

        mCancelText = new TextView(getContext());
        mCancelText.setTextColor(-12434878);
        mCancelText.setTextSize(16);
        mCancelText.setGravity(Gravity.CENTER);
        // This text only shows while the group panel is open, in the slot of the hidden send and
        // draft buttons, and closes the panel.
        mCancelText.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                hideFansGroupPanel();
            }
        });
        mCancelText.setVisibility(GONE);

        addView(mCancelText);

        mScrollView = new ScrollView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // After the normal ScrollView pass, which measures its child with an unbounded
                // height, the child is measured again with the scroll view's own width and height
                // specs.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                if (getChildCount() > 0) {
                    getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        };
        mScrollView.setBackgroundColor(-394759);
        // Treats a tap on blank space in the scroll view as a request to keep writing at the end;
        // drags are left to the scroll view.
        mScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownRawX = event.getRawX();
                    mDownRawY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A finger that moved more than 10 dp on either axis between down and up
                    // counts as a drag, and nothing in the content changes.
                    if (Math.abs(event.getRawX() - mDownRawX) > ViewUtils.dpToPx(10) ||
                            Math.abs(event.getRawY() - mDownRawY) > ViewUtils.dpToPx(10)) {
                        return false;
                    }

                    // First, check if there is a empty image area, if so, remove it.
                    for (int i = 0; i < mContentLayout.getChildCount(); i++) {
                        View childArea = mContentLayout.getChildAt(i);
                        if (childArea instanceof UgcImageArea) {
                            UgcImageArea imageArea = (UgcImageArea) childArea;
                            if (imageArea.getImageItems().size() == 0) {
                                // Only the first empty image area is removed, and the loop stops
                                // there because removeArea changes the child indexes.
                                removeArea(childArea);
                                break;
                            }
                        }
                    }

                    // Then remove an empty file area, if there is one.
                    for (int i = 0; i < mContentLayout.getChildCount(); i++) {
                        View childArea = mContentLayout.getChildAt(i);
                        if (childArea instanceof UgcFileArea) {
                            UgcFileArea fileArea = (UgcFileArea) childArea;
                            if (fileArea.getFileItems().size() == 0) {
                                // Same single removal for an empty file area, after the image
                                // pass.
                                removeArea(childArea);
                                break;
                            }
                        }
                    }

                    // Scans from the bottom for the last text area, puts the cursor at its end,
                    // opens the keyboard and syncs the toolbar size icons. Every path returns
                    // false, so the scroll view still handles the touch.
                    for (int i = mContentLayout.getChildCount() - 1; i >= 0; i--) {
                        View lastChild = mContentLayout.getChildAt(i);
                        if (lastChild instanceof UgcTextArea) {
                            UgcTextArea textArea = (UgcTextArea) lastChild;
                            textArea.requestFocusAtEnd();

                            ClickGuard.showKeyboard(textArea.mEditText);

                            mToolBar.setLevelIcons(textArea.getLevel());

                            return false;
                        }
                    }
                }
                return false;
            }
        });
        addView(mScrollView);

        // mContentLayout sits inside this root with weight 1, so the areas column takes the space
        // the root leaves; the extra 32 dp bottom padding keeps the last area clear of the
        // overlapping add-menu button.
        mContentRoot = new UgcContentRoot(context);
        mContentRoot.setOrientation(LinearLayout.VERTICAL);
        mContentRoot.setPadding(0, 0, 0, ViewUtils.dpToPx(8));

        mScrollView.addView(mContentRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mContentLayout.setPadding(0, 0, 0, ViewUtils.dpToPx(32));

        mContentRoot.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        refreshModelList();

        // Built after the first text area is added, so the seed area uses its own params with a 16
        // dp top margin.
        mAreaLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mAreaLayoutParams.topMargin = ViewUtils.dpToPx(8);
        mAreaLayoutParams.bottomMargin = ViewUtils.dpToPx(8);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ViewUtils.dpToPx(16);

        // Seed area carrying the empty-content hint; updateSendButton and removeArea restore this
        // hint when one empty text area is left.
        mContentLayout.addView(new UgcTextArea(getContext(), "说点什么呢。。。"), params);

        mToolBar = new UgcToolBar(getContext());
        mToolBar.showDefaultLevel();
        addView(mToolBar);

        mLoadingView = new LoadingView(getContext());
        mLoadingView.setVisibility(GONE);
        addView(mLoadingView);

        // Registration needed for bus events; onDetachedFromWindow unregisters.
        MainThreadEventBus.getInstance().register(this);
        mAddMenuBtn = new UgcAddMenuView(getContext());
        // The floating add button imports a link once and then takes itself out of the view tree;
        // nothing adds it back.
        mAddMenuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolBar.importLink();
                ViewUtils.removeFromParent(mAddMenuBtn);
            }
        });
        addView(mAddMenuBtn);

        mBoardBgChooser = new WaEditBoardBgThemeChooser(getContext());
        mBoardBgChooser.hide();
        addView(mBoardBgChooser);

        // Fed from onSizeChanged to tell when the soft keyboard opens.
        mKeyboardHelper = new KeyboardHeightHelper(getContext());

        updateTitle();
    }

    /**
     * Opens an existing item for editing. The raw string of its content becomes mOriginR, so
     * interceptBack sees no change until the user edits, and structured items take precedence over
     * parsing that string.
     */
    public WaEditUGCView(Context context, GroupInfoModel model, ChatItem item) {
        this(context, model);
        // Stored before loading, because setVideoSource reads mPostOrigin's id when a loaded video
        // area needs the media loader.
        mPostOrigin = item;

        cn.fenbedex.fensib.common.ChatItem innerModel = item.content;

        mOriginR = innerModel.content;

        if (innerModel.items != null && innerModel.items.size() > 0) {
            loadEntries(innerModel.items);
        } else {
            loadTextContent(mOriginR);
        }
    }

    /**
     * When externalShare is true, submit later calls modifyPost on the existing item. If no group
     * is known yet, the edit title is set only after FansGroupManager returns a current group.
     */
    public WaEditUGCView(Context context, GroupInfoModel model, ChatItem item, boolean externalShare) {
        this(context, model, item);
        if (externalShare) {
            mFromGroupRecommend = true;
            if (mModel == null) {
                FansGroupManager.getInstance().getCurrentGroup(new ValueResultCallback<GroupInfoModel>() {
                    @Override
                    public void onResult(GroupInfoModel currentGroup) {
                        if (currentGroup == null) {
                            return;
                        }
                        mModel = currentGroup;
                        updateEditTitle();
                    }
                });
            } else {
                updateEditTitle();
            }
        }
    }

    /**
     * Comment mode: no group, a comment title and the more-tools button hidden. submit hands the
     * built string to callback and closes instead of posting.
     */
    public WaEditUGCView(Context context, ValueResultCallback<String> callback) {
        this(context, (GroupInfoModel) null);
        mExternalCallback = callback;
        mTitleBar.setTitle("发评论");
        mToolBar.moreBtn.setVisibility(GONE);
    }

    /**
     * On each touch-down, closes floating panels that the touch falls outside of, then dispatches
     * the event as usual so the touched view still gets it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof VoiceRecordPanel) {
                    // A touch outside the record view's bounds, compared in this view's
                    // coordinates, removes the first VoiceRecordPanel child; a touch inside keeps
                    // it. The loop stops after the first panel either way.
                    if (ev.getY() < ((VoiceRecordPanel) child).recordView.getTop() || ev.getY() > ((VoiceRecordPanel) child).recordView.getBottom() ||
                            ev.getX() < ((VoiceRecordPanel) child).recordView.getLeft() || ev.getX() > ((VoiceRecordPanel) child).recordView.getRight()) {
                        removeView(child);
                    }
                    break;
                }
            }

            // The more-tools panel covers the bottom getMoreToolHeight() pixels; a touch above its
            // top edge hides it. Example: height 2000 px and panel 600 px hide it for any y below
            // 1400.
            if (UgcMoreToolPanel.getMoreToolHeight() > 0) {
                if (ev.getY() < getMeasuredHeight() - UgcMoreToolPanel.getMoreToolHeight()) {
                    UgcMoreToolPanel.hide();
                }
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passes size changes to the keyboard helper; when the keyboard shows, the board theme chooser
     * is hidden.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mKeyboardHelper.onSizeChanged(w, h, oldw, oldh);
        if (mKeyboardHelper.isKeyboardShown()) {
            mBoardBgChooser.hide();
        }
    }

    public String getType() {
        return mType;
    }

    private void refreshModelList() {
        List<GroupInfoModel> groups = new ArrayList<>();
        if (mModel != null) {
            groups.add(mModel);
        }
    }

    /**
     * Picks the edit title: one text when there is no group (moment), another when editing a group
     * post.
     */
    private void updateEditTitle() {
        if (mModel == null) {
            mTitleBar.setTitle("修改动态");
        } else {
            mTitleBar.setTitle("修改帖子");
        }
    }

    public void setCallback(ValueResultCallback<Integer> callback) {
        mCallback = callback;
    }

    /**
     * Shows the group picker over the content and fades the send and draft buttons out in their
     * place; callback is passed only when the panel is first created and later calls reuse that
     * panel.
     */
    public void showFansGroupPanel(ValueResultCallback<List<GroupInfoModel>> callback) {
        if (mFansGroupPanel == null) {
            mFansGroupPanel = new GroupSelectLayout(getContext(), false, "", new ResultCallback<GroupInfoModel>() {
                @Override
                public void onResult(Exception e, GroupInfoModel result) {
                    setFansGroupModel(result);
                }
            }, new ExceptionCallback() {
                @Override
                public void onDone(Exception e) {

                }
            }, callback);
        }

        // Detaching and re-adding puts the panel on top of the other children each time it opens.
        ViewUtils.removeFromParent(mFansGroupPanel);
        addView(mFansGroupPanel);
        mFansGroupPanel.setVisibility(VISIBLE);
        mCancelText.setVisibility(VISIBLE);

        AlphaAnimation showAni = new AlphaAnimation(0, 1);
        showAni.setDuration(200);
        mFansGroupPanel.startAnimation(showAni);

        AlphaAnimation hideAni = new AlphaAnimation(1, 0);
        hideAni.setDuration(200);
        mSendBtn.startAnimation(hideAni);
        mDraftBtn.startAnimation(hideAni);

        // Hides the buttons after 180 ms, just before the 200 ms fade ends, so they do not snap
        // back to full opacity.
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void onAction() {
                ViewUtils.hide(mSendBtn, mDraftBtn);
            }
        }, 180);

        ClickGuard.hideKeyboard(mFansGroupPanel);
    }

    /**
     * Reverse of showFansGroupPanel. It starts an animation on mFansGroupPanel, so it must only
     * run after the panel has been created; the cancel text and UgcViewCallback only call it when
     * the panel exists.
     */
    public void hideFansGroupPanel() {
        ViewUtils.removeFromParent(mFansGroupPanel);
        ViewUtils.show(mDraftBtn, mSendBtn);
        ViewUtils.hide(mCancelText);

        AlphaAnimation showAni = new AlphaAnimation(0, 1);
        showAni.setDuration(200);
        mDraftBtn.startAnimation(showAni);
        mSendBtn.startAnimation(showAni);

        AlphaAnimation hideAni = new AlphaAnimation(1, 0);
        hideAni.setDuration(200);
        mFansGroupPanel.startAnimation(hideAni);

        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void onAction() {
                // Marks the panel gone after the fade so UgcViewCallback's visibility checks stop
                // treating it as open.
                mFansGroupPanel.setVisibility(GONE);
            }
        }, 180);
    }

    /**
     * Applies the group chosen in the picker. Null falls back to the current group from
     * FansGroupManager; ids starting with "activity" are turned into activity mode; anything else
     * becomes mModel and updates the title.
     */
    public void setFansGroupModel(GroupInfoModel model) {
        if (model == null) {
            FansGroupManager.getInstance().getCurrentGroup(new ValueResultCallback<GroupInfoModel>() {
                @Override
                public void onResult(GroupInfoModel currentGroup) {
                    if (currentGroup == null) {
                        return;
                    }
                    mModel = currentGroup;
                    updateTitle();
                }
            });
        } else if (model.groupId.startsWith("activity")) {
            WaActivityModel actModel = new WaActivityModel();
            // The prefix "activity" is 8 characters, so "activity42" gives id 42; a suffix that is
            // not an int makes Integer.parseInt throw NumberFormatException.
            actModel.mId = Integer.parseInt(model.groupId.substring(8));
            actModel.mContent = model.name;
            setActivityModel(actModel);
        } else {
            mModel = model;
            updateTitle();
        }
    }

    /**
     * Switches the editor to answering an activity. A synthetic group whose id is "activity" plus
     * the activity id is kept in mModel, so the group-required checks pass and submit's group list
     * is not empty, which sends sendContent down the attendActivity branch.
     */
    public void setActivityModel(WaActivityModel model) {
        mIsActivityMode = true;
        mActivityModel = model;

        GroupInfoModel m = new GroupInfoModel();
        m.groupId = "activity" + mActivityModel.mId;
        m.name = mActivityModel.mContent;
        mModel = m;

        mTitleBar.setTitle("参加活动：" + model.mContent);
    }

    /**
     * Only changes the title; the item argument is not read.
     */
    public void setRecommendModel(ChatItem item) {
        mTitleBar.setTitle("发评论");
    }

    /**
     * Post title when a group is set, moment title when mModel is null.
     */
    public void updateTitle() {
        if (mModel == null) {
            mTitleBar.setTitle("发布动态");
        } else {
            mTitleBar.setTitle("发布帖子");
        }
    }

    /**
     * Forwards picker results only in the photo-only mode and only after setType has obtained an
     * image area.
     */
    public void setImageAreaData(ArrayList data) {
        if ("post_group_image".equals(mType) && mImageArea != null) {
            mImageArea.addImagesFromPicker(data);
        }
    }

    /**
     * Hiding the toolbar makes onMeasure give its height to the scroll view.
     */
    private void showPhotoTitle() {
        mToolBar.setVisibility(GONE);
        mTitleBar.setTitle("发布照片");
    }

    /**
     * Starts the editor in a mode chosen by the caller. Most branches call the matching toolbar
     * action; several wait 500 ms first so the view is laid out before focus, panels or pickers
     * appear.
     */
    public void setType(String type) {
        mType = type;
        if (type.equals("image")) {
            mImageMode = 1;

            // obtainImageArea may return a new area that is not attached yet; it attaches itself
            // when its first image arrives through addImageItem. A null result means the 10-image
            // limit was reached.
            mImageArea = mToolBar.obtainImageArea();
            if (mImageArea != null) {
                mImageArea.pickImages();
            }
        } else if (type.equals("post_group_image")) {
            // Photo-only mode gets the area without opening the picker, and refreshImageState
            // keeps it on screen even with no images.
            mImageMode = 1;
            showPhotoTitle();

            mImageArea = mToolBar.obtainImageArea();
        } else if (type.equals("face")) {
            mToolBar.showFacePicker();
        } else if (type.equals("import")) {
            mToolBar.importLink();
        } else if (type.equals("link")) {
            mToolBar.addLinkArea();
        } else if (type.equals("video")) {
            mToolBar.pickVideo();
        } else if (type.equals("text")) {
            // Focuses the end of the last area only if it is a text area; the 500 ms delay lets
            // the view attach before the keyboard is requested.
            final View lastArea = getLastArea();
            if (lastArea instanceof UgcTextArea) {
                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                    @Override
                    public void onAction() {
                        UgcTextArea lastTextArea = (UgcTextArea) lastArea;
                        lastTextArea.requestFocusAtEnd();
                        ClickGuard.showKeyboard(lastTextArea.mEditText);
                    }
                }, 500);
            }
        } else if (type.equals("draft")) {
            // Goes through the button's listener, so the fast double-click guard also applies to
            // this path.
            mDraftBtn.performClick();
        } else if (type.equals("activity_edit")) {
            mToolBar.editNewActivity();
        } else if ("vote_edit".equals(type)) {
            mToolBar.editNewVote();
        } else if ("voice".equals(type)) {
            mToolBar.recordVoice();
        } else if ("tools_box".equals(type)) {
            // Both delayed modes wait 500 ms so the editor is on screen before the panel or theme
            // picker opens.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    UgcMoreToolPanel.show(getContext(), WaEditUGCView.this);
                }
            }, 500);
        } else if ("colored_card".equals(type)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    addBoardAreaFromFocus();
                }
            }, 500);
        } else if ("file".equals(type)) {
            mImageMode = 1;

            // Like images, a new file area stays detached until its first file is added; null
            // means the file limit was hit.
            UgcFileArea fileArea = mToolBar.obtainFileArea();
            if (fileArea != null) {
                fileArea.pickFiles();
            }
        }

    }

    /**
     * Back-press callback object; whoever shows this view registers it so the handling in
     * UgcViewCallback applies.
     */
    public UgcViewCallback getUGCViewCallback() {
        return mUgcViewCallback;
    }

    public void setOnRemoveViewCallback(ActionCallback withdrawCallback) {
        mRemoveViewCallback = withdrawCallback;
    }

    /**
     * Leaves the editor. Empty content goes straight back; anything else shows a two-item sheet.
     * Drafts are already stored by the debounced runnable, so the first item only leaves, while
     * the second also deletes the selected draft.
     */
    public void exitEdit() {
        AppUiManager.getInstance().hideKeyboard();
        // Uses the same serialization as the draft save, so content made only of empty text areas
        // counts as empty.
        if (MessageParser.isEmptyText(getContentString())) {
            mIsPendingSave = false;
            AppUiManager.getInstance().handleBack();
            return;
        }

        mIsPendingSave = false;
        List<String> infoArray = new ArrayList<>();
        infoArray.add("保存草稿");
        infoArray.add("删除草稿");

        mActionSheet = new SheetDialog.SheetBuilder().setTitle("是否保存草稿吗？")
                .setItems(infoArray)
                .setTouchDismiss(true)
                .setItemClickListener(new SheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(String item, int index, int id) {
                        // Index 1 is the delete item; index 0 needs no action because the draft
                        // already exists.
                        if (index == 1) {
                            UgcDraftManager.getInstance().deleteSelected();
                        }

                        mActionSheet.dismiss();
                        // Back runs 200 ms after the dismiss, and mIsDraftSaved is set first so
                        // interceptBack lets this back press through instead of holding it again.
                        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                            @Override
                            public void onAction() {
                                mIsDraftSaved = true;
                                AppUiManager.getInstance().handleBack();
                            }
                        }, 200);
                    }
                })
                .build(getContext());

        mActionSheet.show();
    }

    /**
     * Imports from the clipboard. An HTML clip is sent to shareTextByThird, plain text containing
     * "http" to shareThirdPartyUrl, and either reply's R field is loaded as content. Anything
     * else, including any exception such as an empty clipboard or a clip item without text, falls
     * through to the manual link panel.
     */
    public void pasteFromClipboard() {
        Analytics.getInstance().logEvent(getContext(), "addtimeline_link");

        try {
            ClipboardManager systemService = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            String html = systemService.getPrimaryClip().getItemAt(0).getHtmlText();
            String text = systemService.getPrimaryClip().getItemAt(0).getText().toString();
            if (html != null && !html.isEmpty()) {
                AppUiManager.getInstance().startRefresh();
                FansGroupManager.getInstance().shareTextByThird(html, new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(Exception e, final JSONObject json) {
                        AppUiManager.getInstance().postTask(new ActionCallback() {
                            @Override
                            public void onAction() {
                                // Ends the refresh started before the request and loads content
                                // only when there is a reply; on a null reply the editor stays as
                                // it was.
                                AppUiManager.getInstance().refreshData();
                                if (json != null) {
                                    String r = json.optString("R");
                                    mOriginId = json.optLong("id");
                                    loadTextContent(r);
                                }
                            }
                        });
                    }
                });
                // The clipboard is cleared as soon as the request starts, so the same clip is not
                // imported twice.
                systemService.setText("");
                return;
            } else if (text.contains("http")) {
                AppUiManager.getInstance().startRefresh();
                String thirdPartyUrl = text.substring(text.indexOf("http"));
                Logger.info("zed: showlinkview: " + thirdPartyUrl);
                FansGroupManager.getInstance().shareThirdPartyUrl(thirdPartyUrl, new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(Exception e, final JSONObject json) {
                        AppUiManager.getInstance().postTask(new ActionCallback() {
                            @Override
                            public void onAction() {
                                AppUiManager.getInstance().refreshData();
                                if (json != null) {
                                    String r = json.optString("R");
                                    mOriginId = json.optLong("id");
                                    loadTextContent(r);
                                }
                            }
                        });
                    }
                });
                systemService.setText("");
                return;
            }
        } catch (Exception ignore) {
        }

        // Manual entry: the panel's input is focused after 500 ms so the keyboard opens once the
        // panel is attached.
        final LinkInputPanel panel = new LinkInputPanel(getContext());
        AppUiManager.getInstance().attachView(panel, new BackPressHandler.CollectionSourceOption());
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void onAction() {
                panel.focusInput();
            }
        }, 500);
    }

    /**
     * Recomputes whether there is anything to send. Any area with content enables sending, but an
     * image or video still uploading disables it and stops the scan, even if an earlier area had
     * content. For example, text "hi" followed by a video that is uploading gives false.
     */
    private void updateSendButton() {
        List<UgcTextArea> textAreaList = new ArrayList<>();
        boolean canSend = false;
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            View area = mContentLayout.getChildAt(i);
            if (area instanceof UgcTextArea) {
                textAreaList.add(((UgcTextArea) area));
                String text = ((UgcTextArea) area).getText();
                if (StringUtils.isNotEmpty(text)) {
                    canSend = true;
                }
            } else if (area instanceof WaEditBoardArea) {
                String text = ((WaEditBoardArea) area).getRawData();
                if (StringUtils.isNotEmpty(text)) {
                    canSend = true;
                }
            } else if (area instanceof UgcImageArea) {
                // This check comes before allUploaded, so one image still uploading wins over
                // finished ones in the same area.
                if (((UgcImageArea) area).hasUploading()) {
                    canSend = false;
                    break;
                }

                // allUploaded is false for an empty area, so an empty image area alone never
                // enables sending.
                if (((UgcImageArea) area).allUploaded()) {
                    canSend = true;
                }
            } else if (area instanceof UgcFileArea) {
                if (((UgcFileArea) area).allUploaded()) {
                    canSend = true;
                }
            } else if (area instanceof UgcLinkArea) {
                if (StringUtils.isNotEmpty(((UgcLinkArea) area).getLinkData())) {
                    canSend = true;
                }
            } else if (area instanceof UgcVideoArea) {
                if (((UgcVideoArea) area).isUploading()) {
                    canSend = false;
                    break;
                }

                if (StringUtils.isNotEmpty(((UgcVideoArea) area).getVideoJson())) {
                    canSend = true;
                }
            } else if (area instanceof WaActivityEditArea || area instanceof WaActivityArea ||
                    area instanceof WaVoteEditArea || area instanceof WaVoteArea || area instanceof UgcAudioArea) {
                canSend = true;
            } else if (area instanceof UgcTodoArea) {
                if (StringUtils.isNotEmpty(((UgcTodoArea) area).getTodoJson())) {
                    canSend = true;
                }
            }
        }

        // With a single text area left and no text, its hint is restored, since areas added later
        // start without one.
        if (textAreaList.size() == 1) {
            if (StringUtils.isEmpty(textAreaList.get(0).getText())) {
                textAreaList.get(0).mEditText.setHint("说点什么呢。。。");
            }
        }

        setSendCanclick(canSend);

        // Debounce: a pending draft save is cancelled and rescheduled 100 ms out on every call.
        removeCallbacks(mUpdateSendStateRunnable);
        postDelayed(mUpdateSendStateRunnable, 100);
    }

    /**
     * Keeps the send icon and the enabled flag in step; submit checks the enabled flag.
     */
    private void setSendCanclick(boolean canClick) {
        if (canClick) {
            mSendBtn.setImageResource(R.drawable.ic_ugc_send_enabled);
            mSendBtn.setEnabled(true);
        } else {
            mSendBtn.setImageResource(R.drawable.ic_ugc_send_disabled);
            mSendBtn.setEnabled(false);
        }
    }

    /**
     * Splits a raw serialized string into entries with MessageParser, wraps each in a FeedEntry
     * and appends them as areas.
     */
    public void loadTextContent(String content) {
        ArrayList<FeedEntryHolder> mess = MessageParser.parseItemsKeepNews(content);
        ArrayList<FeedEntry> data = new ArrayList<>();
        for (FeedEntryHolder holder : mess) {
            data.add(new FeedEntry(holder));
        }

        loadEntries(data);
    }

    /**
     * Appends one area per entry by type; unknown types are skipped. Text entries reuse the last
     * area when it is an empty text area, so the seed area is filled before new ones are made.
     * After all entries, the send state is refreshed once, 500 ms later.
     */
    public void loadEntries(ArrayList<? extends FeedEntryApi> data) {
        for (int i = 0; i < data.size(); i++) {
            FeedEntryApi item = data.get(i);
            if (item.getType().equals("text")) {
                String value = item.getData();
                String size = "M";
                Logger.info("zed: ugc text data : " + value);
                // Text data is either plain text or JSON with "text" and "size". Malformed JSON
                // leaves an empty text; a missing size gives "" and becomes "M" below.
                if (JsonUtils.isJson(value)) {
                    try {
                        JSONObject json = new JSONObject(value);
                        value = json.optString("text");
                        size = json.optString("size");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        value = "";
                    }
                }

                if (size.equals("")) {
                    size = "M";
                }

                // Two text entries "a" then "b" on a fresh editor: "a" fills the empty seed area,
                // and "b" gets a new area because the last one is no longer empty.
                View lastArea = getLastArea();
                if (!(lastArea instanceof UgcTextArea) || StringUtils.isNotEmpty(((UgcTextArea) lastArea).getText())) {
                    lastArea = new UgcTextArea(getContext());
                    mContentLayout.addView(lastArea);
                }

                UgcTextArea textArea = (UgcTextArea) lastArea;
                textArea.setText(value);
                textArea.setLevel(size);
            } else if (item.getType().equals("text_board")) {
                try {
                    addBoardArea(new JSONObject(item.getData()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (item.getType().equals("image") || item.getType().equals("multi_image")) {
                // Both single and multi image entries go through ImageResult, and each source URL
                // is appended to an image area; null means the image limit stopped it.
                ImageResult result = new ImageResult(item.getData());

                ArrayList<String> urlList = new ArrayList<>();
                for (int j = 0; j < result.getCount(); j++) {
                    urlList.add(result.getSrcAt(j, true));
                }

                UgcImageArea imageArea = mToolBar.obtainImageArea();
                if (imageArea != null) {
                    imageArea.addImageUrls(urlList);
                }
            } else if (item.getType().equals("news")) {
                String newsData = item.getData();
                // addLinkArea appends a link area and then an empty text area, so the last active
                // area is the new link area; setLinkData turns it into a card.
                mToolBar.addLinkArea();
                ((UgcLinkArea) getLastActiveArea()).setLinkData(newsData);
            } else if (item.getType().equals("video")) {
                // addVideoArea refuses a second video, so the instanceof check guards against the
                // last active area being something else.
                String videoData = item.getData();
                mToolBar.addVideoArea();
                View lastArea = getLastActiveArea();
                if (lastArea instanceof UgcVideoArea) {
                    ((UgcVideoArea) lastArea).setVideoJson(videoData);
                }
            } else if ("activity_edit".equals(item.getType())) {
                mToolBar.addActivityEditArea();
                View lastArea = getLastActiveArea();
                if (lastArea instanceof WaActivityEditArea) {
                    bindActivityModel((WaActivityModel) item.getDataModel(), (WaActivityEditArea) lastArea);
                }
            } else if ("activity".equals(item.getType())) {
                mToolBar.addActivityArea();
                View lastArea = getLastActiveArea();
                if (lastArea instanceof WaActivityArea) {
                    ChatListItem chatListItem = new ChatListItem(item);
                    ((WaActivityArea) lastArea).setModel(chatListItem);
                }
            } else if ("vote_edit".equals(item.getType())) {
                mToolBar.addVoteEditArea();
                View lastArea = getLastActiveArea();
                if (lastArea instanceof WaVoteEditArea) {
                    bindVoteModel((WaVoteModel) item.getDataModel(), (WaVoteEditArea) lastArea);
                }
            } else if ("vote".equals(item.getType())) {
                mToolBar.addVoteArea();
                View lastArea = getLastActiveArea();
                if (lastArea instanceof WaVoteArea) {
                    ChatListItem chatListItem = new ChatListItem(item);
                    ((WaVoteArea) lastArea).setModel(chatListItem);
                }
            } else if ("audio".equals(item.getType())) {
                mToolBar.addAudioArea();
                View lastArea = getLastActiveArea();
                if (lastArea instanceof UgcAudioArea) {
                    ((UgcAudioArea) lastArea).setAudioModel((FireworksItem) item.getDataModel());
                }
            } else if ("todo".equals(item.getType())) {
                // The parsed data is the fallback; a WaTodoListModel already attached to the entry
                // wins. addTodoArea returns null when there is no group.
                WaTodoListModel todoModel = TodoListApi.parseTodoList(item.getData());
                if (item.getDataModel() != null && item.getDataModel() instanceof WaTodoListModel) {
                    todoModel = (WaTodoListModel) item.getDataModel();
                }

                UgcTodoArea todoArea = addTodoArea();
                if (todoArea != null) {
                    todoArea.setTodoModel(todoModel);
                }
            } else if ("file".equals(item.getType())) {
                ImageResult result = new ImageResult(item.getData());

                ArrayList<String> urlList = new ArrayList<>();
                for (int j = 0; j < result.getCount(); j++) {
                    urlList.add(result.getSrcAt(j, true));
                }

                UgcFileArea fileArea = mToolBar.obtainFileArea();
                if (fileArea != null) {
                    fileArea.addFilePaths(urlList);
                }
            }
        }

        // Re-layout once after all areas are in; the send state follows 500 ms later.
        mContentLayout.requestLayout();

        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void onAction() {
                updateSendButton();
            }
        }, 500);
    }

    /**
     * Replaces the baseline that interceptBack compares against.
     */
    public void setOriginR(String r) {
        mOriginR = r;
    }

    private String getContentString() {
        return getContentString(false);
    }

    /**
     * Serializes the areas in order. Trailing empty text areas are dropped, each remaining area
     * adds its non-empty string followed by "||", and the final "||" is removed. forSubmit only
     * changes activity and vote editor areas, which then drop their edit flag. For example, text
     * "hi" then an image area with u1 and u2 gives the text JSON, then {"src": "u1"}||{"src":
     * "u2"}.
     */
    private String getContentString(boolean forSubmit) {
        List<View> areaList = new ArrayList<>();
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            areaList.add(mContentLayout.getChildAt(i));
        }

        if (areaList.isEmpty()) {
            return "";
        }

        // Drop trailing empty text areas
        View lastChild = areaList.get(areaList.size() - 1);
        // Example: [text "hi", image, empty text, empty text] loses both empty text areas; if
        // every area is empty text, the list empties and the loop stops.
        while (lastChild instanceof UgcTextArea && ((UgcTextArea) lastChild).getText().equals("")) {
            areaList.remove(lastChild);
            if (areaList.size() <= 0) {
                break;
            }
            lastChild = areaList.get(areaList.size() - 1);
        }

        String str = "";

        for (int i = 0; i < areaList.size(); i++) {
            View child = areaList.get(i);

            if (child instanceof UgcTextArea) {
                // getRawString always returns JSON with text and size, so an empty text area in
                // the middle still adds a segment with empty text; only trailing ones were removed
                // above.
                String text = ((UgcTextArea) child).getRawString();
                if (StringUtils.isNotEmpty(text)) {
                    str += text + "||";
                }
            } else if (child instanceof WaEditBoardArea) {
                WaEditBoardArea board = (WaEditBoardArea) child;
                String text = board.getRawData();
                if (StringUtils.isNotEmpty(text)) {
                    str += text + "||";
                    // Side effect: the board's theme id is stored as the last used theme each time
                    // content is serialized, including the debounced draft saves.
                    board.saveLastStatus();
                }
            } else if (child instanceof UgcImageArea) {
                // An image area joins its images with "||" itself, so several images become
                // several segments of the overall string.
                String images = ((UgcImageArea) child).getImageJson();
                if (StringUtils.isNotEmpty(images)) {
                    str += images + "||";
                }
            } else if (child instanceof UgcLinkArea) {
                String link = ((UgcLinkArea) child).getLinkData();
                if (StringUtils.isNotEmpty(link)) {
                    str += link + "||";
                }
            } else if (child instanceof UgcVideoArea) {
                String video = ((UgcVideoArea) child).getVideoJson();
                if (StringUtils.isNotEmpty(video)) {
                    str += video + "||";
                }
            } else if (child instanceof UgcAudioArea) {
                String audio = ((UgcAudioArea) child).getAudioJson();
                if (!ClickGuard.isNullOrEmpty(audio)) {
                    str += audio + "||";
                }
            } else if (child instanceof WaActivityEditArea) {
                String activity = ((WaActivityEditArea) child).getRawData(forSubmit);
                if (!ClickGuard.isNullOrEmpty(activity)) {
                    str += activity + "||";
                }
            } else if (child instanceof WaActivityArea) {
                String activity = ((WaActivityArea) child).getRawData();
                if (!ClickGuard.isNullOrEmpty(activity)) {
                    str += activity + "||";
                }
            } else if (child instanceof WaVoteEditArea) {
                String vote = ((WaVoteEditArea) child).getRawData(forSubmit);
                if (!ClickGuard.isNullOrEmpty(vote)) {
                    str += vote + "||";
                }
            } else if (child instanceof WaVoteArea) {
                String vote = ((WaVoteArea) child).getRawData();
                if (!ClickGuard.isNullOrEmpty(vote)) {
                    str += vote + "||";
                }
            } else if (child instanceof UgcTodoArea) {
                String todoJson = ((UgcTodoArea) child).getTodoJson();
                if (!ClickGuard.isNullOrEmpty(todoJson)) {
                    str += todoJson + "||";
                }
            } else if (child instanceof UgcFileArea) {
                String files = ((UgcFileArea) child).getFileJson();
                if (StringUtils.isNotEmpty(files)) {
                    str += files + "||";
                }
            }
        }

        // Every segment ends in "||", so the last separator is cut off; an editor with no content
        // returns "".
        if (str.endsWith("||")) {
            return str.substring(0, str.length() - 2);
        }

        return str;
    }

    private void submit() {
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }

        if (!mSendBtn.isEnabled()) {
            return;
        }

        if (mSubmitState != 0) {
            return;
        }

        mSubmitState = 1;
        Analytics.getInstance().logEvent(getContext(), "addtimeline_submit");
        ClickGuard.hideKeyboard(this);
        AppUiManager.getInstance().startRefresh();
        if ("post_group_image".equals(mType)) {
            if (getImageCount() > 0) {
                sendImagePost(getContentString(true));
            } else {
                // No images: a toast, the refresh ended and the state reset so the user can try
                // again.
                AppUiManager.getInstance().showDarkToast("发布内容必须有图片");
                AppUiManager.getInstance().refreshData();
                mSubmitState = 0;
            }
        } else {
            uploadPendingTodos(new ExceptionCallback() {
                @Override
                public void onDone(Exception e) {
                    if (e != null) {
                        AppUiManager.getInstance().showWarningToast("发帖失败");
                        mSubmitState = 0;
                        return;
                    }

                    String r = getContentString(true);

                    Logger.info("zed: generate R:" + r);

                    // Route: comment mode returns the string to the caller; an externally shared
                    // item is modified in place with its group (if any); otherwise a new post goes
                    // to the single current group, or as a moment when there is none.
                    if (mExternalCallback == null) {
                        if (mFromGroupRecommend) {
                            modifyPost(r, mModel == null ? null : mModel.groupId);
                        } else {
                            List<String> groups = new ArrayList<>();
                            if (mModel != null) {
                                groups.add(mModel.groupId);
                            }
                            sendContent(r, groups);
                        }
                    } else {
                        mExternalCallback.onResult(r);
                        AppUiManager.getInstance().handleBack();
                    }

                    // Set without waiting for the send result, so interceptBack lets later back
                    // presses through.
                    mIsPendingSave = false;
                    mIsDraftSaved = true;
                }
            });
        }
    }

    public void uploadPendingTodos(final ExceptionCallback callback) {
        List<UgcTodoArea> todoAreas = new ArrayList<>();
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            View child = mContentLayout.getChildAt(i);
            if (child instanceof UgcTodoArea) {
                todoAreas.add(((UgcTodoArea) child));
            }
        }

        if (todoAreas.size() <= 0) {
            callback.onDone(null);
            return;
        }

        // runInSequence passes each area as data together with a done callback; the final callback
        // receives the overall result.
        ClickGuard.runInSequence(new ClickGuard.Task() {
            @Override
            public void run(Object data, ExceptionCallback done, int index) {
                ((UgcTodoArea) data).uploadTodo(done);
            }
        }, new ExceptionCallback() {
            @Override
            public void onDone(Exception e) {
                callback.onDone(e);
            }
        }, todoAreas);
    }

    /**
     * Posts new content; the target depends on activity mode and whether groups has an id.
     */
    private void sendContent(String r, List<String> groups) {
        Logger.debug("zed: r:" + r);

        if (groups != null && !groups.isEmpty()) {
            // There are three targets. Activity mode answers the activity with attendActivity, a
            // group post goes through postMultiLego, and with no group the body is posted as a
            // personal moment.
            if (mIsActivityMode) {
                mIsPendingSave = false;
                AppUiManager.getInstance().startRefresh();
                FansGroupManager.getInstance().attendActivity(mActivityModel.mGroup, mActivityModel.mId, r, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Exception e, Boolean result) {
                        AppUiManager.getInstance().refreshData();

                        if (result) {
                            AppUiManager.getInstance().handleBack();
                            if (mCallback != null) {
                                mCallback.onResult(0);
                            }
                            mSubmitState = 2;
                        } else {
                            mSubmitState = 0;
                        }
                    }
                });
            } else {
                // Marks the post as derived from the edited item, or -1 when there is none.
                long originId = mPostOrigin != null ? mPostOrigin.id : -1L;
                mIsPendingSave = false;
                AppUiManager.getInstance().startRefresh();
                // The square-visibility setting is sent as 1 or 0; mImageMode is 1 here.
                FansGroupManager.getInstance().postMultiLego(r, groups, mImageMode, originId, WaPermissionSettingView.isSquareVisible(getContext()) ? 1 : 0, null, false, new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(Exception e, JSONObject result) {
                        // The current page refresh, draft deletion and refresh stop run whether or
                        // not the post succeeded; only the state and the back navigation depend on
                        // a non-null reply.
                        FansGroupManager.getInstance().refreshCurrentPage();

                        UgcDraftManager.getInstance().deleteSelected();
                        AppUiManager.getInstance().refreshData();
                        // Set after the reply so interceptBack holds the next back press and opens
                        // its 5 s pass-through window.
                        mIsPendingSave = true;
                        if (result != null) {
                            AppUiManager.getInstance().handleBack();
                            mSubmitState = 2;
                        } else {
                            mSubmitState = 0;
                        }
                    }
                });
            }
        } else {
            mIsPendingSave = false;
            AppUiManager.getInstance().startRefresh();
            // Moment path: same handling as the group path, without the page refresh.
            FansGroupManager.getInstance().postMoment(r, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(Exception e, JSONObject result) {
                    UgcDraftManager.getInstance().deleteSelected();
                    AppUiManager.getInstance().refreshData();
                    mIsPendingSave = true;
                    if (result != null) {
                        AppUiManager.getInstance().handleBack();
                        mSubmitState = 2;
                    } else {
                        mSubmitState = 0;
                    }
                }
            });
        }
    }

    /**
     * Posts a photo-only item to mModel's group; it reads mModel.groupId, so a group must be set.
     * Draft deletion and refresh stop run whatever the reply, and only a non-null reply closes the
     * editor.
     */
    private void sendImagePost(String r) {
        Logger.debug("zed: r:" + r);
        mIsPendingSave = false;
        FansGroupManager.getInstance().postLego(r, mModel.groupId, new ValueResultCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject json) {
                UgcDraftManager.getInstance().deleteSelected();
                AppUiManager.getInstance().refreshData();
                mIsPendingSave = false;
                mIsDraftSaved = true;
                if (json == null) {
                    mSubmitState = 0;
                } else {
                    WaLegoModel newLego = new WaLegoModel();
                    newLego.mBrickId = json.optLong("brick_id");
                    newLego.mC = json.optString("C");
                    newLego.mId = json.optLong("id");
                    newLego.mR = json.optString("R");
                    newLego.mT = json.optString("T");

                    AppUiManager.getInstance().handleBack();

                    mSubmitState = 2;
                }
            }
        });
    }

    /**
     * Updates an existing item. Without mPostOrigin there is nothing to update, so it warns and
     * resets the state.
     */
    private void modifyPost(String r, String groupId) {
        if (mPostOrigin == null) {
            AppUiManager.getInstance().showWarningToast("好像不能修改这个帖子");
            mSubmitState = 0;
            return;
        }

        long id = mPostOrigin.id;
        // An edited post goes back to its group with updateLego. With no group id it is updated as
        // a moment. In both callbacks a failure returns the state to idle.
        if (groupId != null) {
            mIsPendingSave = false;
            AppUiManager.getInstance().startRefresh();
            FansGroupManager.getInstance().updateLego(r, groupId, id, new ResultCallback<Boolean>() {
                @Override
                public void onResult(Exception e, Boolean result) {
                    AppUiManager.getInstance().refreshData();
                    // A null or false result returns the state to idle so the user can retry;
                    // unlike sendContent, the editor stays open on success.
                    mSubmitState = (result != null && result) ? 2 : 0;
                    mIsPendingSave = true;
                }
            });
        } else {
            mIsPendingSave = false;
            AppUiManager.getInstance().startRefresh();
            FansGroupManager.getInstance().updateMoment(r, id, new ResultCallback<Boolean>() {
                @Override
                public void onResult(Exception e, Boolean result) {
                    AppUiManager.getInstance().refreshData();
                    mSubmitState = (result != null && result) ? 2 : 0;
                    mIsPendingSave = true;
                }
            });
        }
    }

    /**
     * Returns the text of the bottom-most text or board area that has text, or "" if none;
     * showFacePicker uses it to filter faces.
     */
    public String getUGCText() {
        for (int i = mContentLayout.getChildCount() - 1; i >= 0; i--) {
            View lastChild = mContentLayout.getChildAt(i);
            if (lastChild instanceof UgcTextArea) {
                String text = ((UgcTextArea) lastChild).getText();
                if (StringUtils.isNotEmpty(text)) {
                    return text;
                }
            } else if (lastChild instanceof WaEditBoardArea) {
                String text = ((WaEditBoardArea) lastChild).getText();
                if (StringUtils.isNotEmpty(text)) {
                    return text;
                }
            }
        }

        return "";
    }

    /**
     * Number of video areas; UgcToolBar uses it to allow one video.
     */
    public int getVideoCount() {
        int count = 0;
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            if (mContentLayout.getChildAt(i) instanceof UgcVideoArea) {
                count++;
            }
        }

        return count;
    }

    /**
     * Number of audio areas, used by addAudioArea to allow one audio clip.
     */
    public int getAudioCount() {
        int count = 0;
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            if (mContentLayout.getChildAt(i) instanceof UgcAudioArea) {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts areas that are instances of claz, so subclasses count too; the card helpers add two
     * counts to allow one card of each family.
     */
    public int countAreasOfClass(Class claz) {
        int count = 0;
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            if (claz.isInstance(mContentLayout.getChildAt(i))) {
                count++;
            }
        }

        return count;
    }

    /**
     * Sums image items over image areas that are already in mContentLayout; an area not yet
     * attached is not counted.
     */
    public int getImageCount() {
        int count = 0;
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            View lastChild = mContentLayout.getChildAt(i);
            if (lastChild instanceof UgcImageArea) {
                count += ((UgcImageArea) lastChild).getImageItems().size();
            }
        }

        return count;
    }

    /**
     * Same sum for file areas; detached file areas are not counted.
     */
    public int getFileCount() {
        int count = 0;
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            View lastChild = mContentLayout.getChildAt(i);
            if (lastChild instanceof UgcFileArea) {
                count += ((UgcFileArea) lastChild).getFileItems().size();
            }
        }

        return count;
    }

    /**
     * Returns the bottom-most area that is not an empty text area, or null when all areas are
     * empty text. The add helpers call it after appending a card plus a trailing empty text area,
     * so it returns the new card.
     */
    public View getLastActiveArea() {
        for (int i = mContentLayout.getChildCount() - 1; i >= 0; i--) {
            View lastChild = mContentLayout.getChildAt(i);
            if (!(lastChild instanceof UgcTextArea)) {
                return lastChild;
            }
            if (StringUtils.isNotEmpty(((UgcTextArea) lastChild).getText())) {
                return lastChild;
            }
        }

        return null;
    }

    /**
     * Never returns null: with no areas it first adds an empty text area, so callers change the
     * layout by calling it.
     */
    public View getLastArea() {
        if (mContentLayout.getChildCount() == 0) {
            UgcTextArea textArea = new UgcTextArea(getContext());
            mContentLayout.addView(textArea, mAreaLayoutParams);
            return textArea;
        }
        return mContentLayout.getChildAt(mContentLayout.getChildCount() - 1);
    }

    /**
     * Bottom-most board area, or null.
     */
    public View getLastEditBoardArea() {
        for (int i = mContentLayout.getChildCount() - 1; i >= 0; i--) {
            View lastChild = mContentLayout.getChildAt(i);
            if (lastChild instanceof WaEditBoardArea) {
                return lastChild;
            }
        }

        return null;
    }

    /**
     * Bottom-most audio area, or null; recordVoice uses it to allow one audio clip.
     */
    public View getLastAudioArea() {
        for (int i = mContentLayout.getChildCount() - 1; i >= 0; i--) {
            View lastChild = mContentLayout.getChildAt(i);
            if (lastChild instanceof UgcAudioArea) {
                return lastChild;
            }
        }

        return null;
    }

    /**
     * Bottom-most text area, or null when there is none.
     */
    public View getLastEditArea() {
        for (int i = mContentLayout.getChildCount() - 1; i >= 0; i--) {
            View lastChild = mContentLayout.getChildAt(i);
            if (lastChild instanceof UgcTextArea) {
                return lastChild;
            }
        }

        return null;
    }

    /**
     * Removes all areas; getLastArea recreates a text area the next time it is called.
     */
    public void clearAreas() {
        mContentLayout.removeAllViews();
    }

    /**
     * Removes one area and repairs focus. If the new last area is text (getLastArea adds one when
     * nothing is left), its size icons are shown, it gets the hint when it is the only area, and
     * it takes focus; otherwise the toolbar returns to text mode. The send state is always
     * recomputed.
     */
    public void removeArea(View v) {
        mContentLayout.removeView(v);
        View lastArea = getLastArea();
        if (lastArea instanceof UgcTextArea) {
            UgcTextArea lastTextArea = (UgcTextArea) lastArea;
            mToolBar.setLevelIcons(lastTextArea.getLevel());

            if (mContentLayout.getChildCount() == 1) {
                lastTextArea.mEditText.setHint("说点什么呢。。。");
            }

            lastTextArea.mEditText.requestFocus();
        } else {
            mToolBar.showTextMode();
        }

        updateSendButton();
    }

    /**
     * First text area whose input has focus, or null.
     */
    public UgcTextArea getFocusEditArea() {
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            View child = mContentLayout.getChildAt(i);
            if (child instanceof UgcTextArea) {
                UgcTextArea textArea = (UgcTextArea) child;
                if (textArea.mEditText.isFocused()) {
                    return textArea;
                }
            }
        }

        return null;
    }

    /**
     * Position just after the focused text area, or the end when no text area has focus. Example:
     * [text A (focused), image, text B] gives 1, so a new area goes between A and the image.
     */
    public int getInsertIndex() {
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            View child = mContentLayout.getChildAt(i);
            if (child instanceof UgcTextArea && ((UgcTextArea) child).mEditText.isFocused()) {
                return i + 1;
            }
        }

        return mContentLayout.getChildCount();
    }

    /**
     * Adds a face or GIF URL as an image: to the last active area if that is an image area,
     * otherwise to the area obtainImageArea picks; stops when the image limit returns null.
     */
    public void insertFace(String face) {
        View lastArea = getLastActiveArea();
        if (!(lastArea instanceof UgcImageArea)) {
            lastArea = mToolBar.obtainImageArea();
        }

        if (lastArea == null) {
            return;
        }

        UgcImageArea imageArea = (UgcImageArea) lastArea;
        imageArea.addImageUrl(face);
    }

    /**
     * Position of view in the areas column, or -1 when it is not a direct child.
     */
    public int indexOfArea(View view) {
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            if (mContentLayout.getChildAt(i) == view) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Long-press menu for an area with two items that insert an empty text area directly above or
     * below it and focus it. Nothing happens if the area has left the column by the time an item
     * is chosen.
     */
    public void showInsertMenu(final View area) {
        PopMenu menu = new PopMenu(getContext()) {
            // The menu's own drawing is replaced by nothing; the rounded background set below is
            // what shows.
            @Override
            protected void onDraw(Canvas canvas) {
            }
        };
        menu.setColNum(1);
        menu.setMaxColumn(1);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ViewUtils.dpToPxRounded(4));
        drawable.setColor(-14540254);
        menu.setBackground(drawable);

        PopMenuItem insertAboveItem = new PopMenuItem(getContext());
        insertAboveItem.setTitle("上插一行");
        insertAboveItem.setId(R.id.ugc_menu_insert_above);
        menu.addItem(insertAboveItem);

        PopMenuItem insertBelowItem = new PopMenuItem(getContext());
        insertBelowItem.setTitle("下插一行");
        insertBelowItem.setId(R.id.ugc_menu_insert_below);
        menu.addItem(insertBelowItem);

        menu.setPopMenuClickListener(new PopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int id) {
                if (id == R.id.ugc_menu_insert_above) {
                    int index = indexOfArea(area);
                    if (index < 0) {
                        return;
                    }
                    UgcTextArea textArea = new UgcTextArea(getContext());
                    mContentLayout.addView(textArea, index, mAreaLayoutParams);
                    textArea.requestFocusAtStart();
                } else if (id == R.id.ugc_menu_insert_below) {
                    int index = indexOfArea(area);
                    if (index < 0) {
                        return;
                    }
                    UgcTextArea textArea = new UgcTextArea(getContext());
                    mContentLayout.addView(textArea, index + 1, mAreaLayoutParams);
                    textArea.requestFocusAtStart();
                }
            }
        });

        // Shown 96 dp above the last raw touch point so the menu does not sit under the finger.
        Point rawPoint = AppUiManager.getInstance().container.getRawPoint();
        rawPoint.y -= ViewUtils.dpToPxRounded(96);
        AppUiManager.getInstance().showPopup(menu, rawPoint);
    }

    /**
     * Waits 500 ms so newly added areas are measured, then scrolls so the bottom of the content
     * meets the bottom of the viewport.
     */
    public void scrollToBottom() {
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void onAction() {
                mScrollView.smoothScrollTo(0, mContentLayout.getMeasuredHeight() - mScrollView.getMeasuredHeight());
            }
        }, 500);
    }

    /**
     * Measures the fixed chrome. The scroll view gets the height left after the title bar and,
     * when visible, the toolbar. Example: 2000 px total, 200 px title and 144 px toolbar leave
     * 1656 px. The group panel covers everything under the title bar.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(mTitleBar, width, 0);

        ViewUtils.setSquareSize(mSendBtn, ViewUtils.dpToPx(32));
        ViewUtils.setSquareSize(mDraftBtn, ViewUtils.dpToPx(32));
        ViewUtils.setSquareSize(mPermissionBtn, ViewUtils.dpToPx(32));
        ViewUtils.measureExactly(mCancelText, ViewUtils.dpToPxRounded(64), ViewUtils.dpToPxRounded(32));
        mToolBar.measure(width, 0);
        int height1 = height - mTitleBar.getMeasuredHeight();
        if (mToolBar.getVisibility() == VISIBLE) {
            height1 -= mToolBar.getMeasuredHeight();
        }

        ViewUtils.measureExactly(mScrollView, width, height1);
        if (mFansGroupPanel != null) {
            mFansGroupPanel.measure(width, height - mTitleBar.getMeasuredHeight());
        }

        mLoadingView.measure(width, height);
        mAddMenuBtn.measure(0, 0);
        ViewUtils.measureExactly(mBoardBgChooser, width, ViewUtils.dpToPxRounded(250));
    }

    /**
     * Title bar at the top; the send button sits 16 dp from the right edge and is centered
     * vertically across title bar plus status bar, with draft and permission buttons to its left
     * at 16 dp gaps. The toolbar and theme chooser are pinned to the bottom.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ViewUtils.layoutAt(mTitleBar, 0, 0);
        int offsetValue = getMeasuredWidth() - ViewUtils.dpToPx(32) - ViewUtils.dpToPx(16);
        // Example: a 200 px bar, 60 px status bar and 96 px button give (200 + 60 - 96) / 2 = 82
        // px from the top.
        int paddingValue = (mTitleBar.getMeasuredHeight() + mTitleBar.statusBarHeight - ViewUtils.dpToPx(32)) / 2;
        ViewUtils.layoutAt(mSendBtn, offsetValue, paddingValue);

        ViewUtils.layoutAt(mDraftBtn, mSendBtn.getLeft() - mDraftBtn.getMeasuredWidth() - ViewUtils.dpToPx(16), mSendBtn.getTop());
        ViewUtils.layoutAt(mPermissionBtn, mDraftBtn.getLeft() - mPermissionBtn.getMeasuredWidth() - ViewUtils.dpToPx(16), mDraftBtn.getTop());

        ViewUtils.layoutAt(mCancelText, getMeasuredWidth() - mCancelText.getMeasuredWidth(), paddingValue);
        ViewUtils.layoutAt(mScrollView, 0, mTitleBar.getBottom());
        ViewUtils.layoutAt(mToolBar, 0, getMeasuredHeight() - mToolBar.getMeasuredHeight());
        if (mFansGroupPanel != null) {
            ViewUtils.layoutAt(mFansGroupPanel, 0, mScrollView.getTop());
        }

        ViewUtils.layoutAt(mLoadingView, 0, 0);
        // The add-menu button sits 9 dp from the right and overlaps the toolbar's top edge by 9
        // dp.
        ViewUtils.layoutAt(mAddMenuBtn, getMeasuredWidth() - mAddMenuBtn.getMeasuredWidth() - ViewUtils.dpToPx(9),
                getMeasuredHeight() - mToolBar.getMeasuredHeight() - mAddMenuBtn.getMeasuredHeight() + ViewUtils.dpToPx(9));
        ViewUtils.layoutAt(mBoardBgChooser, 0, getMeasuredHeight() - mBoardBgChooser.getMeasuredHeight());
    }

    /**
     * Receives image picker results; only the limited multi-select type is taken, and only when an
     * area has requested images.
     */
    @Override
    public void onPictureSelected(Object selected) {
        if (selected instanceof Event) {
            Event event = (Event) selected;
            if (event.type == WaPictureSelectActivity.TYPE_LIMITED_MULTI && mImageArea != null) {
                mImageArea.addImagesFromPicker(event.items);
            }
        }
    }

    /**
     * White status bar while the editor is shown; any playing audio is stopped.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatusBarUtils.setStatusBarColor((Activity) getContext(), Color.WHITE);
        AudioMedia.getInstance().stop();
    }

    /**
     * Restores a black status bar only when the editor was built with a group, unregisters from
     * the bus, releases every video player and stops audio.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mCanSaveDraft) {
            StatusBarUtils.setStatusBarColor((Activity) getContext(), Color.BLACK);
        }

        MainThreadEventBus.getInstance().unregister(this);

        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            View child = mContentLayout.getChildAt(i);
            if (child instanceof UgcVideoArea) {
                ((UgcVideoArea) child).releasePlayer();
            }
        }

        AudioMedia.getInstance().stop();
    }

    /**
     * Fills the editor from an outside share. Newlines become spaces so the text area watcher does
     * not split the text; the text goes into every text area, and a non-empty URL is sent to
     * shareThirdPartyUrl and its reply loaded as content while the loading view spins.
     */
    public void setExternalData(String content, final String thirdUrl) {
        final String finalContent = content.replaceAll("\n", " ");

        Logger.info("zed: setExternalData:" + content + " || " + thirdUrl);
        Logger.info("zed: mLayout:" + mContentLayout);
        // Posted so the areas exist and are attached before they are written to.
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void onAction() {
                if (StringUtils.isNotEmpty(finalContent)) {
                    Logger.info("zed: before layout.getchildcount");
                    for (int i = 0; i < mContentLayout.getChildCount(); i++) {
                        View child = mContentLayout.getChildAt(i);
                        Logger.info("zed: area:" + child);
                        if (child instanceof UgcTextArea) {
                            ((UgcTextArea) child).setText(finalContent);
                        }
                    }
                }

                Logger.info("zed: after settext");

                if (StringUtils.isNotEmpty(thirdUrl)) {
                    Logger.info("zed: before start loading");
                    mLoadingView.startLoading();

                    FansGroupManager.getInstance().shareThirdPartyUrl(thirdUrl, new ResultCallback<JSONObject>() {
                        @Override
                        public void onResult(Exception e, final JSONObject json) {
                            AppUiManager.getInstance().postTask(new ActionCallback() {
                                @Override
                                public void onAction() {
                                    mLoadingView.stopLoading();
                                    if (json != null) {
                                        Logger.info("zed: external data:" + json.toString());
                                        String r = json.optString("R");
                                        mOriginId = json.optLong("id");
                                        loadTextContent(r);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Gives the picked tag to the bottom-most text area that has at least two children. Child 1 is
     * its input, added at index 1 in UgcTextArea's constructor. It stops at the first such area
     * even when that child is not a TagEditText.
     */
    @Override
    public void onTagClick(TagObject object) {
        for (int i = mContentLayout.getChildCount() - 1; i >= 0; i--) {
            View child = mContentLayout.getChildAt(i);
            if (child instanceof UgcTextArea) {
                UgcTextArea textArea = (UgcTextArea) child;
                if (textArea.getChildCount() >= 2) {
                    View editView = textArea.getChildAt(1);
                    if (editView instanceof TagEditText) {
                        ((TagEditText) editView).setObject(object);
                    }

                    return;
                }
            }
        }
    }

    public UgcTodoArea addTodoArea() {
        if (mModel == null) {
            AppUiManager.getInstance().showStatusToast("清单只能在圈子里发布");
            return null;
        }

        View lastArea = getLastArea();
        if (lastArea instanceof UgcTextArea && ((UgcTextArea) lastArea).getText().isEmpty()) {
            mContentLayout.removeView(lastArea);
        }

        UgcTodoArea todoArea = new UgcTodoArea(getContext());
        mContentLayout.addView(todoArea, getInsertIndex(), mAreaLayoutParams);
        mContentLayout.addView(new UgcTextArea(getContext()), mAreaLayoutParams);
        updateSendButton();
        return todoArea;
    }

    /**
     * Board button handling: when a board's text has focus, the keyboard is hidden and 500 ms
     * later that board's theme entry is clicked so the chooser opens for it; otherwise a theme is
     * picked and a new board added with it.
     */
    public void addBoardAreaFromFocus() {
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }

        final WaEditBoardArea boardArea = getFocusedEditBoard();
        if (boardArea != null) {
            ClickGuard.hideKeyboard(boardArea.getEditText());
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    boardArea.mThemeEntry.performClick();
                }
            }, 500);
        } else {
            WaEditBoardBgThemeChooser.pickTheme(getContext(), new ValueResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject data) {
                    addBoardArea(data);
                }
            });
        }
    }

    /**
     * Adds a colored board built from a theme JSON. Missing "bg_color", "text_color", "bg_url" or
     * "text" read as "" and a missing "id" as 0; the text is only set when present.
     */
    public void addBoardArea(JSONObject bgTheme) {
        View lastArea = getLastArea();
        if (lastArea instanceof UgcTextArea && ((UgcTextArea) lastArea).getText().isEmpty()) {
            mContentLayout.removeView(lastArea);
        }

        WaEditBoardArea boardArea = new WaEditBoardArea(getContext());
        String bgColor = bgTheme.optString("bg_color");
        String textColor = bgTheme.optString("text_color");
        String bgUrl = bgTheme.optString("bg_url");
        String editString = bgTheme.optString("text");
        int id = bgTheme.optInt("id");

        if (StringUtils.isNotEmpty(editString)) {
            boardArea.setText(editString);
        }

        boardArea.setTheme(textColor, bgColor, bgUrl, id);
        mContentLayout.addView(boardArea, getInsertIndex(), mAreaLayoutParams);
        mContentLayout.addView(new UgcTextArea(getContext()), mAreaLayoutParams);

        updateSendButton();
    }

    /**
     * First board area whose text input has focus, or null.
     */
    public WaEditBoardArea getFocusedEditBoard() {
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            View child = mContentLayout.getChildAt(i);
            if (child instanceof WaEditBoardArea) {
                WaEditBoardArea boardArea = (WaEditBoardArea) child;
                if (boardArea.isTextFocused()) {
                    return boardArea;
                }
            }
        }

        return null;
    }

    /**
     * Activity editor areas take a ChatListItem, so the bare model is wrapped in an empty
     * FeedEntry first.
     */
    private void bindActivityModel(WaActivityModel activityModel, WaActivityEditArea activityEditArea) {
        FeedEntry entry = new FeedEntry();
        entry.dataModel = activityModel;
        activityEditArea.setModel(new ChatListItem(entry));
    }

    /**
     * Same wrapping for vote models.
     */
    private void bindVoteModel(WaVoteModel voteModel, WaVoteEditArea voteEditArea) {
        FeedEntry entry = new FeedEntry();
        entry.dataModel = voteModel;
        voteEditArea.setModel(new ChatListItem(entry));
    }

    /**
     * Back handling for the editor, registered through getUGCViewCallback.
     */
    public class UgcViewCallback implements BackPressHandler.Callback {

        @Override
        public boolean interceptBack() {
            if (mIsDraftSaved) {
                return false;
            }

            if (mIsBacking) {
                Logger.debug("zed: in backing");
                return false;
            }

            Logger.debug("zed:r:" + mOriginR);
            Logger.debug("zed:R:" + getContentString());

            // Example: a user types "hi" and presses back; the content differs from mOriginR, so
            // this press is held and "hi" becomes the new baseline.
            if (!MessageParser.isSameContent(mOriginR, getContentString())) {
                mOriginR = getContentString();
                mIsBacking = true;
                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                    @Override
                    public void onAction() {
                        mIsBacking = false;
                    }
                }, 5000);

                return true;
            }

            // After a send reply the press is held, and the 5 s window lets the next one through.
            if (mIsPendingSave) {
                mIsBacking = true;
                AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                    @Override
                    public void onAction() {
                        mIsBacking = false;
                    }
                }, 5000);
            }

            if (mFansGroupPanel != null && mFansGroupPanel.getVisibility() == VISIBLE) {
                return true;
            }

            return mIsPendingSave;
        }

        /**
         * Runs the editor's own back action: close the group panel when it is open, otherwise go
         * through exitEdit's draft prompt.
         */
        @Override
        public void onBackPressed() {
            if (mFansGroupPanel != null && mFansGroupPanel.getVisibility() == VISIBLE) {
                hideFansGroupPanel();
                // An empty editor no longer counts as having a pending save after the panel
                // closes.
                if (StringUtils.isEmpty(getContentString())) {
                    mIsPendingSave = false;
                }
            } else {
                exitEdit();
            }
        }

        @Override
        public void onViewRemoved() {
            if (mRemoveViewCallback != null) {
                mRemoveViewCallback.run();
            }
        }

        /**
         * Swipe gestures are never intercepted.
         */
        @Override
        public boolean interceptGesture(boolean fromGesture, MotionEvent event, View backView) {
            return false;
        }

        @Override
        public void onBackCancelled() {
        }

        @Override
        public boolean isBackDisabled() {
            return false;
        }
    }

    /**
     * Bottom toolbar of 48 dp buttons. Its methods add and fill areas in the outer editor, enforce
     * the limits of at most 9 or 10 images and files, one video, one audio clip, one activity card
     * and one vote card, and switch between the text-size icon and the mode icon.
     */
    class UgcToolBar extends ViewGroup {

        private ImageView levelSmallBtn;
        private ImageView levelBtn;
        private ImageView searchBtn;
        private ImageView gifBtn;
        private ImageView faceBtn;
        private ImageView modeBtn;
        private ImageView imageBtn;
        private ImageView textBtn;
        private ImageView moreBtn;
        private View divider;

        public UgcToolBar(Context context) {
            super(context);

            setBackgroundColor(Color.WHITE);
            int pad = ViewUtils.dpToPx(8);

            levelSmallBtn = new ImageView(context);
            levelSmallBtn.setImageResource(R.drawable.ic_ugc_level_m_small);
            levelSmallBtn.setPadding(pad, pad, pad, pad);
            // Both size buttons cycle the text size of the focused or last text area.
            levelSmallBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLevel();
                }
            });
            addView(levelSmallBtn);
            levelSmallBtn.setVisibility(GONE);

            levelBtn = new ImageView(context);
            levelBtn.setImageResource(R.drawable.ic_ugc_edit_level);
            levelBtn.setPadding(pad, pad, pad, pad);
            levelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLevel();
                }
            });
            addView(levelBtn);

            searchBtn = new ImageView(context);
            searchBtn.setImageResource(R.drawable.ic_ugc_edit_search);
            searchBtn.setPadding(pad, pad, pad, pad);
            searchBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchResultView view = new SearchResultView(getContext());
                    AppUiManager.getInstance().showView(view);
                }
            });
            addView(searchBtn);

            gifBtn = new ImageView(context);
            gifBtn.setImageResource(R.drawable.ic_ugc_edit_gif);
            gifBtn.setPadding(pad, pad, pad, pad);
            gifBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGifPicker();
                }
            });
            addView(gifBtn);

            faceBtn = new ImageView(context);
            faceBtn.setImageResource(R.drawable.ic_ugc_edit_face);
            faceBtn.setPadding(pad, pad, pad, pad);
            faceBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFacePicker();
                }
            });
            addView(faceBtn);

            modeBtn = new ImageView(context);
            modeBtn.setImageResource(R.drawable.ic_ugc_edit_mode);
            modeBtn.setPadding(pad, pad, pad, pad);
            // The button held in modeBtn starts voice recording.
            modeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordVoice();
                }
            });
            addView(modeBtn);

            imageBtn = new ImageView(context);
            imageBtn.setImageResource(R.drawable.ic_ugc_edit_image);
            imageBtn.setPadding(pad, pad, pad, pad);
            imageBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImageMode = 1;

                    mImageArea = obtainImageArea();
                    if (mImageArea != null) {
                        mImageArea.pickImages();
                    }
                }
            });
            addView(imageBtn);

            textBtn = new ImageView(context);
            textBtn.setImageResource(R.drawable.ic_ugc_edit_text);
            textBtn.setPadding(pad, pad, pad, pad);
            textBtn.setOnClickListener(new OnClickListener() {
                // The button held in textBtn opens video picking.
                @Override
                public void onClick(View v) {
                    pickVideo();
                }
            });
            addView(textBtn);

            moreBtn = new ImageView(context);
            moreBtn.setImageResource(R.drawable.ic_ugc_edit_more);
            moreBtn.setPadding(pad, pad, pad, pad);
            moreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UgcMoreToolPanel.show(getContext(), WaEditUGCView.this);
                }
            });
            addView(moreBtn);

            divider = new View(context);
            divider.setBackgroundColor(-1710619);
            addView(divider);
        }

        /**
         * Cycles the text size M, L, XL of the focused text area. Without focus the last area is
         * used when it is text; otherwise a new text area is appended and cycled.
         */
        private void toggleLevel() {
            UgcTextArea textArea = getFocusEditArea();

            if (textArea == null) {
                View area = getLastArea();
                if (area instanceof UgcTextArea) {
                    textArea = ((UgcTextArea) area);
                } else {
                    textArea = new UgcTextArea(getContext());
                    mContentLayout.addView(textArea, mAreaLayoutParams);
                }

                textArea.cycleLevel();
            } else {
                textArea.cycleLevel();
            }

            updateSendButton();
        }

        /**
         * Appends an empty link area at the insert position with a trailing empty text area, then
         * scrolls down; the link area focuses its own input after 500 ms.
         */
        public void addLinkArea() {
            ClickGuard.hideKeyboard(this);
            View lastArea = getLastArea();
            if (lastArea instanceof UgcTextArea && ((UgcTextArea) lastArea).getText().isEmpty()) {
                mContentLayout.removeView(lastArea);
            }

            UgcLinkArea linkArea = new UgcLinkArea(getContext());
            mContentLayout.addView(linkArea, getInsertIndex(), mAreaLayoutParams);
            mContentLayout.addView(new UgcTextArea(getContext()), mAreaLayoutParams);

            scrollToBottom();
        }

        /**
         * Picks the image area new images should go to: the area just after the focused text area,
         * or the last active area when inserting at the end, otherwise a new detached area.
         * Returns null once 10 images are counted. Example: [text (focused), image, text] reuses
         * that image area instead of creating one.
         */
        public UgcImageArea obtainImageArea() {
            if (getImageCount() >= 10) {
                AppUiManager.getInstance().showStatusToast("图片不能再多了");
                return null;
            }

            ClickGuard.hideKeyboard(this);

            showTextMode();

            int index = getInsertIndex();
            View childAt = mContentLayout.getChildAt(index);
            if (childAt instanceof UgcImageArea) {
                return ((UgcImageArea) childAt);
            }

            View lastArea = getLastActiveArea();
            if (index == mContentLayout.getChildCount() && lastArea instanceof UgcImageArea) {
                return ((UgcImageArea) lastArea);
            }

            return new UgcImageArea(getContext());
        }

        /**
         * Same choice as obtainImageArea for file areas, with the same count of 10, but without
         * switching the toolbar to text mode.
         */
        public UgcFileArea obtainFileArea() {
            if (getFileCount() >= 10) {
                AppUiManager.getInstance().showStatusToast("文件不能再多了");
                return null;
            }

            ClickGuard.hideKeyboard(this);

            int index = getInsertIndex();
            View childAt = mContentLayout.getChildAt(index);
            if (childAt instanceof UgcFileArea) {
                return ((UgcFileArea) childAt);
            }

            View lastArea = getLastActiveArea();
            if (index == mContentLayout.getChildCount() && lastArea instanceof UgcFileArea) {
                return ((UgcFileArea) lastArea);
            }

            return new UgcFileArea(getContext());
        }

        /**
         * Opens the GIF picker; the chosen GIF's URL is added as an image and its caption replaces
         * the text of the last text area.
         */
        public void showGifPicker() {
            mImageMode = 1;
            WaGifView view = new WaGifView(getContext());
            view.setGifSelectListener(new ResultCallback<WaGifView.GifItem>() {
                @Override
                public void onResult(Exception e, WaGifView.GifItem gif) {
                    // Closes the picker before inserting so the editor is the visible view again.
                    AppUiManager.getInstance().handleBack();
                    insertFace(gif.url);
                    ((UgcTextArea) getLastEditArea()).setText(gif.text);
                }
            });
            AppUiManager.getInstance().showView(view);
        }

        /**
         * Opens the face search view; 300 ms later it is filtered by the last text in the editor
         * so matching faces appear first.
         */
        public void showFacePicker() {
            mImageMode = 1;
            final FaceSearchView view = new FaceSearchView(getContext());
            view.setFaceSelectListener(new ResultCallback<String>() {
                @Override
                public void onResult(Exception e, String face) {
                    AppUiManager.getInstance().handleBack();
                    insertFace(face);
                }
            });
            AppUiManager.getInstance().showView(view);

            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                @Override
                public void onAction() {
                    view.filterFaces(getUGCText());
                }
            }, 300);
        }

        /**
         * Appends an empty video area plus a trailing text area; refused when a video area exists.
         */
        public void addVideoArea() {
            if (getVideoCount() >= 1) {
                AppUiManager.getInstance().showStatusToast("视频只能有一个");
                return;
            }

            ClickGuard.hideKeyboard(this);

            showTextMode();

            View lastArea = getLastArea();
            if (lastArea instanceof UgcTextArea && ((UgcTextArea) lastArea).getText().isEmpty()) {
                mContentLayout.removeView(lastArea);
            }

            UgcVideoArea videoArea = new UgcVideoArea(getContext());
            mContentLayout.addView(videoArea, getInsertIndex(), mAreaLayoutParams);
            mContentLayout.addView(new UgcTextArea(getContext()), mAreaLayoutParams);

            scrollToBottom();
        }

        /**
         * Appends an audio area plus a trailing text area and refreshes the send state, since an
         * audio area always counts as content; refused when one exists.
         */
        public void addAudioArea() {
            if (getAudioCount() >= 1) {
                AppUiManager.getInstance().showStatusToast("音频只能有一个");
                return;
            }

            ClickGuard.hideKeyboard(WaEditUGCView.this);

            showTextMode();

            View lastArea = getLastArea();
            if (lastArea instanceof UgcTextArea && ((UgcTextArea) lastArea).getText().isEmpty()) {
                mContentLayout.removeView(lastArea);
            }

            UgcAudioArea audioArea = new UgcAudioArea(getContext());
            mContentLayout.addView(audioArea, getInsertIndex(), mAreaLayoutParams);
            mContentLayout.addView(new UgcTextArea(getContext()), mAreaLayoutParams);

            updateSendButton();
            scrollToBottom();
        }

        /**
         * Records a voice clip. It refuses a second audio area, switches the mode icon and, after
         * 200 ms, requests permission 15; once granted, a record panel opens above the toolbar and
         * the clip becomes an audio area.
         */
        public void recordVoice() {
            if (getLastAudioArea() != null) {
                AppUiManager.getInstance().showStatusToast("音频只能有一个");
                return;
            }

            ClickGuard.hideKeyboard(this);

            showTodoMode();

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The toolbar height is read when the delayed task runs and passed to the
                    // panel; it is 0 when the toolbar is hidden.
                    final int toolBarHeight = mToolBar != null && mToolBar.getVisibility() == VISIBLE
                            ? mToolBar.getMeasuredHeight() : 0;

                    PermissionManager.getInstance().requestPermission(15, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            VoiceRecordPanel.show(new ValueResultCallback<FireworksItem>() {
                                @Override
                                public void onResult(FireworksItem data) {
                                    addAudioArea();
                                    View lastActiveArea = getLastActiveArea();
                                    if (lastActiveArea instanceof UgcAudioArea) {
                                        ((UgcAudioArea) lastActiveArea).setAudioModel(data);
                                    }
                                }
                            }, false, WaEditUGCView.this, toolBarHeight);
                        }
                    });
                }
            }, 200);
        }

        /**
         * Picks one video. When a specific external app is installed, its selector activity is
         * started with a timestamp that keys the pending session, and the picked remote video is
         * shown directly. Otherwise the built-in recorder is used, the result is posted to the UI
         * thread and uploaded from local files.
         */
        public void pickVideo() {
            if (getVideoCount() >= 1) {
                AppUiManager.getInstance().showStatusToast("视频只能有一个");
                return;
            }

            ClickGuard.hideKeyboard(this);

            if (AppUtils.isAppInstalled(getContext(), "com.felink.videopaper")) {
                Intent intent = new Intent(getContext(), WaVideoSelectActivity.class);
                intent.putExtra("event", "weishiping");
                long currentTimeMillis = System.currentTimeMillis();
                intent.putExtra("time_stamp", currentTimeMillis);
                getContext().startActivity(intent);
                FansGroupManager.getInstance().setPendingSession(currentTimeMillis, new VideoPickListener() {
                    @Override
                    public void onVideoPicked(String videoPath, String coverPath, boolean isPortrait, long duration) {
                        // The remote path already has a usable URL, so the progress overlay is
                        // removed instead of uploading.
                        addVideoArea();
                        View lastActiveArea = getLastActiveArea();
                        if (lastActiveArea instanceof UgcVideoArea) {
                            UgcVideoArea videoArea = (UgcVideoArea) lastActiveArea;
                            videoArea.setPortrait(isPortrait);
                            videoArea.setVideoSource(coverPath, videoPath, "video");
                            videoArea.removeProgressView();
                        }
                    }
                });
                return;
            }

            WaShortVideoActivity.start(WaEditUGCView.this.getContext(), new VideoPickListener() {
                @Override
                public void onVideoPicked(final String videoPath, final String coverPath, final boolean isPortrait, long duration) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            addVideoArea();
                            View lastActiveArea = getLastActiveArea();
                            if (lastActiveArea instanceof UgcVideoArea) {
                                UgcVideoArea videoArea = (UgcVideoArea) lastActiveArea;
                                videoArea.setPortrait(isPortrait);
                                videoArea.uploadLocalVideo(videoPath, coverPath);
                            }
                        }
                    });
                }
            });
            // When the recorder invokes this callback, the whole picking flow starts again.
            WaShortVideoActivity.setCallback(new ValueResultCallback() {
                @Override
                public void onResult(Object data) {
                    pickVideo();
                }
            });
        }

        /**
         * Appends an activity card area plus a trailing text area; refused when any activity card
         * or activity editor already exists.
         */
        public void addActivityEditArea() {
            if (countAreasOfClass(WaActivityEditArea.class) + countAreasOfClass(WaActivityArea.class) >= 1) {
                AppUiManager.getInstance().showStatusToast("活动卡片只能有一个");
                return;
            }

            ClickGuard.hideKeyboard(this);

            showTextMode();

            View lastArea = getLastArea();
            if (lastArea instanceof UgcTextArea && ((UgcTextArea) lastArea).getText().isEmpty()) {
                mContentLayout.removeView(lastArea);
            }

            WaActivityEditArea activityArea = new WaActivityEditArea(getContext());
            mContentLayout.addView(activityArea, getInsertIndex(), mAreaLayoutParams);
            mContentLayout.addView(new UgcTextArea(getContext()), mAreaLayoutParams);

            scrollToBottom();
        }

        /**
         * Opens the activity editor for a new activity in the current group; returns silently when
         * there is no group. The finished model is added as an activity editor area and the send
         * state refreshed.
         */
        public void editNewActivity() {
            if (countAreasOfClass(WaActivityEditArea.class) + countAreasOfClass(WaActivityArea.class) >= 1) {
                AppUiManager.getInstance().showStatusToast("活动卡片只能有一个");
                return;
            }

            ClickGuard.hideKeyboard(this);

            WaActivityModel model = new WaActivityModel();
            if (mModel == null) {
                return;
            }

            model.mGroup = mModel.groupId;
            model.mUid = AppConfig.getUid();

            AppUiManager.getInstance().showView(new ActivityEditView(getContext(), model, false, new ValueResultCallback<WaActivityModel>() {
                @Override
                public void onResult(WaActivityModel activityModel) {
                    addActivityEditArea();
                    View lastActiveArea = getLastActiveArea();
                    if (lastActiveArea instanceof WaActivityEditArea) {
                        bindActivityModel(activityModel, (WaActivityEditArea) lastActiveArea);
                    }
                    updateSendButton();
                }
            }));
        }

        /**
         * Vote counterpart of addActivityEditArea: one vote card of either kind.
         */
        public void addVoteEditArea() {
            if (countAreasOfClass(WaVoteEditArea.class) + countAreasOfClass(WaVoteArea.class) >= 1) {
                AppUiManager.getInstance().showStatusToast("投票卡片只能有一个");
                return;
            }

            ClickGuard.hideKeyboard(this);

            showTextMode();

            View lastArea = getLastArea();
            if (lastArea instanceof UgcTextArea && ((UgcTextArea) lastArea).getText().isEmpty()) {
                mContentLayout.removeView(lastArea);
            }

            WaVoteEditArea voteArea = new WaVoteEditArea(getContext());
            mContentLayout.addView(voteArea, getInsertIndex(), mAreaLayoutParams);
            mContentLayout.addView(new UgcTextArea(getContext()), mAreaLayoutParams);

            scrollToBottom();
        }

        /**
         * Opens the vote editor for a new vote in the current group, marked as editing; the result
         * becomes a vote editor area. Returns silently without a group.
         */
        public void editNewVote() {
            if (countAreasOfClass(WaVoteEditArea.class) + countAreasOfClass(WaVoteArea.class) >= 1) {
                AppUiManager.getInstance().showStatusToast("投票卡片只能有一个");
                return;
            }

            ClickGuard.hideKeyboard(this);

            WaVoteModel voteModel = new WaVoteModel();
            if (mModel == null) {
                return;
            }

            voteModel.mGroup = mModel.groupId;
            voteModel.mUid = AppConfig.getUid();
            voteModel.mIsEdit = true;

            AppUiManager.getInstance().showView(new VoteEditEvent(getContext(), voteModel, false, new ValueResultCallback<WaVoteModel>() {
                @Override
                public void onResult(WaVoteModel resultModel) {
                    addVoteEditArea();
                    View lastActiveArea = getLastActiveArea();
                    if (lastActiveArea instanceof WaVoteEditArea) {
                        bindVoteModel(resultModel, (WaVoteEditArea) lastActiveArea);
                    }
                    updateSendButton();
                }
            }));
        }

        /**
         * Appends a finished activity card, as used when loading a post; same one-card rule as the
         * editor area.
         */
        public void addActivityArea() {
            if (countAreasOfClass(WaActivityEditArea.class) + countAreasOfClass(WaActivityArea.class) >= 1) {
                AppUiManager.getInstance().showStatusToast("活动卡片只能有一个");
                return;
            }

            ClickGuard.hideKeyboard(this);

            showTextMode();

            View lastArea = getLastArea();
            if (lastArea instanceof UgcTextArea && ((UgcTextArea) lastArea).getText().isEmpty()) {
                mContentLayout.removeView(lastArea);
            }

            WaActivityArea activityArea = new WaActivityArea(getContext());
            mContentLayout.addView(activityArea, getInsertIndex(), mAreaLayoutParams);
            mContentLayout.addView(new UgcTextArea(getContext()), mAreaLayoutParams);

            scrollToBottom();
        }

        /**
         * Appends a finished vote card, with the same one-vote rule.
         */
        public void addVoteArea() {
            if (countAreasOfClass(WaVoteEditArea.class) + countAreasOfClass(WaVoteArea.class) >= 1) {
                AppUiManager.getInstance().showStatusToast("投票卡片只能有一个");
                return;
            }

            ClickGuard.hideKeyboard(this);

            showTextMode();

            View lastArea = getLastArea();
            if (lastArea instanceof UgcTextArea && ((UgcTextArea) lastArea).getText().isEmpty()) {
                mContentLayout.removeView(lastArea);
            }

            WaVoteArea voteArea = new WaVoteArea(getContext());
            mContentLayout.addView(voteArea, getInsertIndex(), mAreaLayoutParams);
            mContentLayout.addView(new UgcTextArea(getContext()), mAreaLayoutParams);

            scrollToBottom();
        }

        /**
         * Link import from the toolbar, the add-menu button and setType; see pasteFromClipboard.
         */
        public void importLink() {
            ClickGuard.hideKeyboard(this);
            showTextMode();
            pasteFromClipboard();
        }

        public void showDefaultLevel() {
            setLevelIcons("M");
        }

        /**
         * Shows the small size icon for "M" or "L", with any other level falling back to the third
         * icon set, hides the big size button and resets the mode icon to text.
         */
        public void setLevelIcons(String level) {
            if (level.equals("M")) {
                levelBtn.setImageResource(R.drawable.ic_ugc_level_m);
                levelSmallBtn.setImageResource(R.drawable.ic_ugc_level_m_small);
            } else if (level.equals("L")) {
                levelBtn.setImageResource(R.drawable.ic_ugc_level_l);
                levelSmallBtn.setImageResource(R.drawable.ic_ugc_level_l_small);
            } else {
                levelBtn.setImageResource(R.drawable.ic_ugc_level_s);
                levelSmallBtn.setImageResource(R.drawable.ic_ugc_level_s_small);
            }

            levelSmallBtn.setVisibility(VISIBLE);
            levelBtn.setVisibility(GONE);

            modeBtn.setImageResource(R.drawable.ic_ugc_mode_text);
        }

        /**
         * The two mode methods show the big size button instead of the small one and differ only
         * in the mode icon.
         */
        public void showTodoMode() {
            modeBtn.setImageResource(R.drawable.ic_ugc_mode_todo);
            levelSmallBtn.setVisibility(GONE);
            levelBtn.setVisibility(VISIBLE);
        }

        public void showTextMode() {
            modeBtn.setImageResource(R.drawable.ic_ugc_mode_text);
            levelSmallBtn.setVisibility(GONE);
            levelBtn.setVisibility(VISIBLE);
        }

        /**
         * Every child, the divider included, is measured as a 48 dp square, then the divider is
         * re-measured to full width and 1 dp; the bar is one 48 dp row.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int btnSize = ViewUtils.dpToPx(48);
            for (int i = 0; i < getChildCount(); i++) {
                ViewUtils.measureExactly(getChildAt(i), btnSize, btnSize);
            }

            divider.measure(width, ViewUtils.dpToPx(1));

            setMeasuredDimension(width, btnSize);
        }

        /**
         * Buttons run left to right from 8 dp, each overlapping the previous by 6 dp (left edges
         * at 8, 50, 92 dp and so on); the two size buttons share the first slot and only one is
         * visible. The more button sits 4 dp from the right edge and the divider lines the top.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int pad = ViewUtils.dpToPx(8);
            int offset = ViewUtils.dpToPx(6);

            ViewUtils.layoutAt(levelSmallBtn, pad, 0);
            ViewUtils.layoutAt(levelBtn, pad, 0);
            ViewUtils.layoutAt(imageBtn, levelBtn.getRight() - offset, 0);
            ViewUtils.layoutAt(textBtn, imageBtn.getRight() - offset, 0);
            ViewUtils.layoutAt(modeBtn, textBtn.getRight() - offset, 0);
            ViewUtils.layoutAt(faceBtn, modeBtn.getRight() - offset, 0);
            ViewUtils.layoutAt(gifBtn, faceBtn.getRight() - offset, 0);
            ViewUtils.layoutAt(searchBtn, gifBtn.getRight() - offset, 0);
            ViewUtils.layoutAt(moreBtn, getMeasuredWidth() - moreBtn.getMeasuredWidth() - ViewUtils.dpToPx(4), 0);
            ViewUtils.layoutAt(divider, 0, 0);
        }
    }

    class UgcTodoArea extends FrameLayout {
        private WaTodoListView todoView;
        private final ImageView deleteBtn;

        public UgcTodoArea(@NonNull Context context) {
            super(context);
            setPadding(ViewUtils.dpToPxRounded(8), 0, ViewUtils.dpToPxRounded(8), 0);
            todoView = new WaTodoListView(context, mModel.groupId, new Runnable() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateSendButton();
                        }
                    });
                }
            });
            addView(todoView);
            deleteBtn = new ImageView(getContext());
            deleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSelf();
                }
            });
            deleteBtn.setImageResource(R.drawable.ic_ugc_item_delete);
            addView(deleteBtn);

            setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showInsertMenu(UgcTodoArea.this);
                    return true;
                }
            });
        }

        private void removeSelf() {
            removeArea(this);
        }

        /**
         * Returns null without a model, "" when every item is blank, otherwise JSON of a copy
         * holding only items with content. Example: items "buy", "", "call" serialize as a
         * two-item list.
         */
        private String getTodoJson() {
            if (todoView.todoModel != null) {
                WaTodoListModel clone = todoView.todoModel.clone();
                clone.list = new ArrayList<>();
                for (WaTodoListView.WaTodoListItemModel item : todoView.todoModel.list) {
                    if (StringUtils.isNotEmpty(item.getContent())) {
                        clone.list.add(item);
                    }
                }

                if (clone.list.size() == 0) {
                    return "";
                }

                return TodoListApi.toJson(clone);
            }

            return null;
        }

        /**
         * Called in sequence by uploadPendingTodos before submit serializes.
         */
        public void uploadTodo(ExceptionCallback callback) {
            todoView.upload(callback);
        }

        public void setTodoModel(WaTodoListModel todoModel) {
            todoView.setModel(todoModel);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            todoView.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPxRounded(2) - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY), 0);
            int height = todoView.getMeasuredHeight() + ViewUtils.dpToPxRounded(5);
            ViewUtils.setSquareSize(deleteBtn, ViewUtils.dpToPxRounded(20));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(todoView, getPaddingLeft(), ViewUtils.dpToPxRounded(5));
            ViewUtils.layoutAt(deleteBtn, getMeasuredWidth() - deleteBtn.getMeasuredWidth() - getPaddingRight(), 0);
        }
    }

    /**
     * Finished vote card with a delete button and the insert menu on long press; serializes its
     * vote model unchanged.
     */
    class WaVoteArea extends WaGroupStreamCombinationVoteCard {

        private final ImageView mDeleteBtn;

        public WaVoteArea(@NonNull Context context) {
            super(context);
            mDeleteBtn = new ImageView(getContext());
            mDeleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClick();
                }
            });
            mDeleteBtn.setImageResource(R.drawable.ic_ugc_item_delete);
            addView(mDeleteBtn);
            setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showInsertMenu(WaVoteArea.this);
                    return true;
                }
            });
        }

        private void onDeleteClick() {
            removeArea(this);
        }

        private String getRawData() {
            if (mVoteModel == null) {
                return null;
            }

            return mVoteModel.toString();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewUtils.measureExactly(mDeleteBtn, ViewUtils.dpToPx(16), ViewUtils.dpToPx(16));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The delete button is centered on the card background's top-right corner, half
            // outside it.
            ViewUtils.layoutAt(mDeleteBtn, mBgView.getRight() - mDeleteBtn.getMeasuredWidth() / 2, mBgView.getTop() - mDeleteBtn.getMeasuredHeight() / 2);
        }
    }

    /**
     * Vote editor card. Each view update stamps the current user and group on the model and
     * refreshes the send state.
     */
    class WaVoteEditArea extends WaGroupStreamCombinationVoteEditCard {
        private final ImageView mDeleteBtn;

        public WaVoteEditArea(@NonNull Context context) {
            super(context);
            mDeleteBtn = new ImageView(getContext());
            mDeleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClick();
                }
            });
            mDeleteBtn.setImageResource(R.drawable.ic_ugc_item_delete);
            addView(mDeleteBtn);
            setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showInsertMenu(WaVoteEditArea.this);
                    return true;
                }
            });
        }

        @Override
        protected void updateView() {
            super.updateView();
            mVoteModel.mUid = AppConfig.getUid();
            if (mModel != null) {
                mVoteModel.mGroup = WaEditUGCView.this.mModel.groupId;
            }

            updateSendButton();
        }

        private void onDeleteClick() {
            removeArea(this);
        }

        /**
         * For submit, a copy with the edit flag off is serialized, so the stored draft keeps the
         * edit flag and the sent content does not.
         */
        private String getRawData(boolean forSubmit) {
            if (mVoteModel == null) {
                return null;
            }

            if (forSubmit) {
                WaVoteModel clone = mVoteModel.copy();
                clone.mIsEdit = false;
                return clone.toString();
            }

            return mVoteModel.toString();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewUtils.measureExactly(mDeleteBtn, ViewUtils.dpToPx(16), ViewUtils.dpToPx(16));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            ViewUtils.layoutAt(mDeleteBtn, mBgView.getRight() - mDeleteBtn.getMeasuredWidth() / 2, mBgView.getTop() - mDeleteBtn.getMeasuredHeight() / 2);
        }
    }

    /**
     * Finished activity card; same delete button, long-press menu and plain serialization as
     * WaVoteArea.
     */
    class WaActivityArea extends WaGroupStreamCombinationActivityCard {

        private final ImageView mDeleteBtn;

        public WaActivityArea(@NonNull Context context) {
            super(context);
            mDeleteBtn = new ImageView(getContext());
            mDeleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClick();
                }
            });
            mDeleteBtn.setImageResource(R.drawable.ic_ugc_item_delete);
            addView(mDeleteBtn);
            setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showInsertMenu(WaActivityArea.this);
                    return true;
                }
            });
        }

        private void onDeleteClick() {
            removeArea(this);
        }

        private String getRawData() {
            if (mActivityModel == null) {
                return null;
            }

            return mActivityModel.toString();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewUtils.measureExactly(mDeleteBtn, ViewUtils.dpToPx(16), ViewUtils.dpToPx(16));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            ViewUtils.layoutAt(mDeleteBtn, mBgView.getRight() - mDeleteBtn.getMeasuredWidth() / 2, mBgView.getTop() - mDeleteBtn.getMeasuredHeight() / 2);
        }
    }

    /**
     * Activity editor card; mirrors WaVoteEditArea for activity models.
     */
    class WaActivityEditArea extends WaGroupStreamCombinationActivityEditCard {
        private final ImageView mDeleteBtn;

        public WaActivityEditArea(@NonNull Context context) {
            super(context);
            mDeleteBtn = new ImageView(getContext());
            mDeleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClick();
                }
            });
            mDeleteBtn.setImageResource(R.drawable.ic_ugc_item_delete);
            addView(mDeleteBtn);
            setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showInsertMenu(WaActivityEditArea.this);
                    return true;
                }
            });
        }

        /**
         * Keeps the activity model tied to the current user and group on every view update, then
         * recomputes the send state.
         */
        @Override
        protected void updateView() {
            super.updateView();
            mActivityModel.mUid = AppConfig.getUid();
            if (mModel != null) {
                mActivityModel.mGroup = WaEditUGCView.this.mModel.groupId;
            }

            updateSendButton();
        }

        private void onDeleteClick() {
            removeArea(this);
        }

        /**
         * As with votes, only the submitted copy has the edit flag turned off.
         */
        private String getRawData(boolean forSubmit) {
            if (mActivityModel == null) {
                return null;
            }

            if (forSubmit) {
                WaActivityModel clone = mActivityModel.copy();
                clone.mIsEdit = false;
                return clone.toString();
            }

            return mActivityModel.toString();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewUtils.measureExactly(mDeleteBtn, ViewUtils.dpToPx(16), ViewUtils.dpToPx(16));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            ViewUtils.layoutAt(mDeleteBtn, mBgView.getRight() - mDeleteBtn.getMeasuredWidth() / 2, mBgView.getTop() - mDeleteBtn.getMeasuredHeight() / 2);
        }
    }

    /**
     * Colored text board. It keeps the theme fields so getRawData can write them back, focuses its
     * input 500 ms after creation, refreshes the send state on each edit and opens the theme
     * chooser from its corner button.
     */
    public class WaEditBoardArea extends WaGroupStreamCombinationTextBoardCard {
        private String mBgColor;
        private String mBgUrl;
        private int mId;
        private String mTextColor;
        private final ImageView mThemeEntry;
        private ImageView mDelBtn;

        public WaEditBoardArea(Context context) {
            super(context);

            mThemeEntry = new ImageView(context);
            mThemeEntry.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mThemeEntry.setImageResource(R.drawable.ic_ugc_theme_entry);
            mThemeEntry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickGuard.hideKeyboard(v);
                    mBoardBgChooser.showFor(WaEditBoardArea.this);
                }
            });
            addView(mThemeEntry);

            // The delayed focus opens the keyboard once the board is laid out; the immediate
            // requestFocus below runs before that.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getEditText().requestFocus();
                    ClickGuard.showKeyboard(getEditText());
                }
            }, 500);

            getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSendButton();
                }
            });

            mDelBtn = new ImageView(context);
            mDelBtn.setImageResource(R.drawable.ic_ugc_item_delete);
            mDelBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mDelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeArea(WaEditBoardArea.this);
                }
            });

            addView(mDelBtn);
            getEditText().setFocusable(true);
            getEditText().requestFocus();
            setBackgroundColor(Color.TRANSPARENT);
        }

        public boolean isTextFocused() {
            return getEditText().isFocused();
        }

        public String getText() {
            return getEditText().getText().toString();
        }

        /**
         * Keeps the colors, background URL and id locally before the base card applies the colors
         * and URL.
         */
        public void setTheme(String textColor, String bgColor, String url, int id) {
            mBgColor = bgColor;
            mTextColor = textColor;
            mBgUrl = url;
            mId = id;
            super.setTheme(textColor, bgColor, url);
        }

        /**
         * Returns null for empty text, otherwise JSON with text, colors and type "text_board",
         * plus "bg_url" when set; the theme id is not included.
         */
        public String getRawData() {
            if (getEditText().getText().length() == 0) {
                return null;
            }

            JSONObject result = new JSONObject();
            try {
                result.put("text", getEditText().getText().toString());
                result.put("text_color", mTextColor);
                result.put("bg_color", mBgColor);
                result.put("type", "text_board");

                if (StringUtils.isNotEmpty(mBgUrl)) {
                    result.put("bg_url", mBgUrl);
                }

                return result.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Stores this board's theme id as the chooser's last used theme; getContentString calls it
         * while serializing.
         */
        public void saveLastStatus() {
            WaEditBoardBgThemeChooser.getInstance(getContext()).saveLastThemeId(Integer.valueOf(mId));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewUtils.setSquareSize(mThemeEntry, ViewUtils.dpToPxRounded(36));
            ViewUtils.setSquareSize(mDelBtn, ViewUtils.dpToPxRounded(20));
        }

        /**
         * The theme button sits at the bottom-right and the delete button at the top-right, both
         * 28 dp in from the right edge.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            ViewUtils.layoutAt(mThemeEntry, getMeasuredWidth() - mThemeEntry.getMeasuredWidth() - ViewUtils.dpToPxRounded(28),
                    getMeasuredHeight() - mThemeEntry.getMeasuredHeight() - ViewUtils.dpToPxRounded(12));

            ViewUtils.layoutAt(mDelBtn, getMeasuredWidth() - mDelBtn.getMeasuredWidth() - ViewUtils.dpToPxRounded(28),
                    ViewUtils.dpToPxRounded(12));
        }
    }

    /**
     * Text area. Typing a newline splits it into several areas, delete at the start merges it into
     * the previous area, and '#' opens hashtag search. Its height follows a hidden TextView
     * holding the same text.
     */
    public class UgcTextArea extends ViewGroup {
        private String mLevel = "M";
        /**
         * Invisible copy of the text plus a trailing ".", measured to give the area its height;
         * the dot gives it at least one glyph even when the input is empty.
         */
        private TextView mMeasureText = new TextView(getContext());
        public TagEditText mEditText;

        public UgcTextArea(Context context, String hint) {
            super(context);
            mMeasureText.setTextSize(16);
            mMeasureText.setTextColor(Color.TRANSPARENT);
            mMeasureText.setText(".");
            addView(mMeasureText, 0);
            mEditText = new TagEditText(getContext());
            mEditText.setBackgroundColor(Color.TRANSPARENT);
            mEditText.setSingleLine(false);
            mEditText.setHint(hint);
            mEditText.setHintTextColor(-5855578);
            mEditText.setTextColor(-12434878);
            mEditText.setTextSize(16);
            mEditText.setPadding(0, 0, 0, 0);
            // Runs on every change. A '#' typed at the end opens search, text containing a newline
            // is split into areas, and any other text updates the measuring copy and the send
            // state.
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mImageMode = 1;

                    // Fires only when nothing was replaced and the text from the change point to
                    // the end is exactly "#"; the '#' before the cursor is deleted and search
                    // opens in its place.
                    if (before == 0 && s.toString().substring(start).equals("#")) {
                        int index = mEditText.getSelectionStart();
                        if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                            mEditText.getText().delete(index - 1, index);
                        }
                        SearchResultView searchResultView = new SearchResultView(getContext());
                        AppUiManager.getInstance().showView(searchResultView);
                    }

                    // The setText calls in this branch trigger this watcher again, but the text
                    // they set has no newline, so the second pass takes the else branch.
                    String editString = mEditText.getText().toString();
                    if (editString.contains("\n")) {
                        // Split multi-line input into separate text areas
                        String[] split = editString.split("\n");
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < split.length; i++) {
                            list.add(split[i]);
                        }

                        // Java's split drops trailing empty strings, so they are added back.
                        // "ab\ncd" gives ["ab","cd"], "ab\n" gives ["ab",""], and "\n" splits to
                        // nothing and becomes ["",""]: this area keeps the first part and one new
                        // area follows for each further part.
                        if (editString.startsWith("\n") && list.isEmpty()) {
                            list.add("");
                        }

                        if (editString.endsWith("\n")) {
                            list.add("");
                        }

                        if (list.size() <= 0) {
                            return;
                        }

                        setText(list.get(0));
                        for (int i = 1; i < list.size(); i++) {
                            UgcTextArea textArea = new UgcTextArea(getContext());
                            textArea.setText(list.get(i));
                            // Each new area goes directly after this one in order; focus moves to
                            // each in turn, so the last part ends up focused.
                            mContentLayout.addView(textArea, mContentLayout.indexOfChild(UgcTextArea.this) + i, mAreaLayoutParams);
                            textArea.requestFocusAtStart();
                        }
                    } else {
                        mMeasureText.setText(editString + ".");
                        requestLayout();

                        updateSendButton();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
            });

            // Delete key handling for areas below the first. An empty area is removed and focus
            // moves to the end of the previous area, or a new text area is appended when the
            // previous one is a card. With the cursor at the start, the text is moved into a
            // previous text area.
            mEditText.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                        // At index 0 nothing happens, so the first area always stays.
                        int value = mContentLayout.indexOfChild(UgcTextArea.this);
                        if (value > 0) {
                            if (mEditText.getText().toString().isEmpty()) {
                                removeArea(UgcTextArea.this);
                                View preChild = mContentLayout.getChildAt(value - 1);
                                if (preChild instanceof UgcTextArea) {
                                    ((UgcTextArea) preChild).requestFocusAtEnd();
                                } else {
                                    mContentLayout.addView(new UgcTextArea(getContext()), mAreaLayoutParams);
                                }
                            } else if (mEditText.getSelectionStart() == 0 && mEditText.getSelectionEnd() == 0) {
                                // Merge this text into the previous text area
                                removeArea(UgcTextArea.this);
                                View preChild = mContentLayout.getChildAt(value - 1);
                                if (preChild instanceof UgcTextArea) {
                                    // Example: previous "ab", this "cd" gives "abcd" with the
                                    // cursor at 2, where the join happened. When the previous area
                                    // is not text, this area is removed and its text is not kept.
                                    String editString = mEditText.getText().toString();
                                    UgcTextArea preText = (UgcTextArea) preChild;
                                    String preString = preText.getText();
                                    preText.setText(preString + editString);
                                    preText.mEditText.requestFocus();
                                    preText.mEditText.setSelection(preString.length());
                                }
                            }
                        }
                    }

                    // Returning false lets the input still handle the key itself.
                    return false;
                }
            });

            // Focusing an area shows its size on the toolbar.
            mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mToolBar.setLevelIcons(mLevel);
                    }
                }
            });
            // Added at index 1, after the measuring text; onTagClick relies on that position.
            addView(mEditText, 1);
        }

        public UgcTextArea(Context context) {
            this(context, "");
        }

        /**
         * Serializes as JSON {"text":..., "size":...}; if building the JSON throws, the bare text
         * is returned.
         */
        public String getRawString() {
            String text = mEditText.getText().toString();
            try {
                JSONObject result = new JSONObject();
                result.put("text", text);
                result.put("size", mLevel);
                return result.toString();
            } catch (Exception e) {
                return text;
            }
        }

        public void requestFocusAtStart() {
            mEditText.requestFocus();
            mEditText.setSelection(0);
        }

        public void requestFocusAtEnd() {
            mEditText.requestFocus();
            mEditText.setSelection(mEditText.getText().length());
        }

        public String getText() {
            return mEditText.getText().toString();
        }

        /**
         * Setting text runs the watcher, which stores 1 in mImageMode, so the previous mode is
         * saved and restored around it.
         */
        public void setText(String content) {
            int mode = mImageMode;

            mEditText.setText(content);
            mMeasureText.setText(content);
            requestLayout();

            mImageMode = mode;
        }

        public String getLevel() {
            return mLevel;
        }

        /**
         * "M" is 16 sp, "L" 20 sp and anything else 24 sp; the input and the measuring text change
         * together so the height stays right, and the toolbar icons follow.
         */
        public void setLevel(String level) {
            mLevel = level;
            if (mLevel.equals("M")) {
                mEditText.setTextSize(16);
                mMeasureText.setTextSize(16);
            } else if (mLevel.equals("L")) {
                mEditText.setTextSize(20);
                mMeasureText.setTextSize(20);
            } else {
                mEditText.setTextSize(24);
                mMeasureText.setTextSize(24);
            }

            mEditText.requestLayout();
            mMeasureText.requestLayout();

            mToolBar.setLevelIcons(level);
        }

        /**
         * Cycles M, L, XL, M.
         */
        public void cycleLevel() {
            if (mLevel.equals("M")) {
                mLevel = "L";
            } else if (mLevel.equals("L")) {
                mLevel = "XL";
            } else {
                mLevel = "M";
            }

            setLevel(mLevel);
        }

        /**
         * The text gets the width minus 16 dp on each side; the input is measured exactly to the
         * measuring text's height, which is also the area's height.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            mTitleBar.measure(widthMeasureSpec, 0);

            int contentWidth = width - ViewUtils.dpToPx(32);
            mMeasureText.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    mMeasureText.getText().length());

            ViewUtils.measureExactly(mEditText, contentWidth, mMeasureText.getMeasuredHeight());
            setMeasuredDimension(width, mMeasureText.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(mTitleBar, 0, 0);
            ViewUtils.layoutAt(mMeasureText, ViewUtils.dpToPx(16), 0);
            ViewUtils.layoutAt(mEditText, ViewUtils.dpToPx(16), 0);
        }
    }

    /**
     * Full-screen panel for pasting an outside post link. The Done key and the add button both
     * submit, and success loads the reply into the editor and closes the panel.
     */
    class LinkInputPanel extends BaseDialog {

        private String url = "";
        private TitleBar titleBar;
        private EditText input;
        private ImageView clearBtn;
        private TextView addBtn;
        private View divider;
        private TextView hintView;

        public LinkInputPanel(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);

            titleBar = new TitleBar(getContext());
            titleBar.setTitle("转入外部帖子");
            addView(titleBar);

            int pad = ViewUtils.dpToPx(6);

            input = new EditText(context);
            input.setHint("请输入外部帖子链接");
            input.setTextSize(14);
            input.setGravity(Gravity.CENTER_VERTICAL);
            input.setSingleLine();
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitLink();
                        return true;
                    }

                    return false;
                }
            });
            input.setPadding(mPaddingH, 0, mPaddingH + ViewUtils.dpToPx(28), 0);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(ViewUtils.dpToPx(4));
            bg.setColor(-920587);

            input.setBackground(bg);
            addView(input);

            clearBtn = new ImageView(context);
            clearBtn.setImageResource(R.drawable.ic_ugc_input_clear);
            clearBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            clearBtn.setPadding(pad, pad, pad, pad);
            clearBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    input.setText("");
                }
            });

            addView(clearBtn);

            addBtn = new TextView(context);
            addBtn.setTextSize(16);
            addBtn.setGravity(Gravity.CENTER);
            addBtn.setText("添加");
            addBtn.setTextColor(ViewUtils.getColorCompat(R.color.wa_accent_orange));
            addBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitLink();
                }
            });

            addView(addBtn);

            divider = new View(getContext());
            divider.setBackgroundColor(-920587);
            addView(divider);

            hintView = new TextView(getContext());
            hintView.setText("可以添加微信、知乎、微博、B站等很多网站的链接哦");
            hintView.setTextSize(12);
            hintView.setTextColor(-5855578);
            addView(hintView);
        }

        /**
         * Sends the typed URL to shareThirdPartyUrl. A null reply ends the refresh and leaves the
         * panel open; a reply whose C field contains a specific marker phrase shows a failure
         * toast; anything else stores the id, closes the panel and loads the content.
         */
        private void submitLink() {
            AppUiManager.getInstance().startRefresh();

            FansGroupManager.getInstance().shareThirdPartyUrl(input.getText().toString(), new ResultCallback<JSONObject>() {
                @Override
                public void onResult(Exception e, final JSONObject json) {
                    AppUiManager.getInstance().postTask(new ActionCallback() {
                        @Override
                        public void onAction() {
                            AppUiManager.getInstance().refreshData();
                            if (json != null) {
                                final String r = json.optString("R");
                                if (json.optString("C").contains("未知的分享")) {
                                    AppUiManager.getInstance().showWarningToast("转入失败，试试别的网址");
                                } else {
                                    mOriginId = json.optLong("id");

                                    // Loads 500 ms after the panel closes, so the new areas are
                                    // built in the visible editor.
                                    AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                                        @Override
                                        public void onAction() {
                                            loadTextContent(r);
                                        }
                                    }, 500);

                                    AppUiManager.getInstance().handleBack();
                                }
                            }
                        }
                    });
                }
            });
        }

        /**
         * Called 500 ms after the panel is attached, from pasteFromClipboard.
         */
        public void focusInput() {
            input.requestFocus();
            ClickGuard.showKeyboard(input);
        }

        /**
         * The input, divider and hint span the width minus 32 dp; the add button is 72 by 32 dp.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            titleBar.measure(widthMeasureSpec, 0);
            int awidth = width - ViewUtils.dpToPx(32);
            ViewUtils.measureExactly(input, awidth, ViewUtils.dpToPx(32));

            ViewUtils.setSquareSize(clearBtn, ViewUtils.dpToPx(28));
            ViewUtils.measureExactly(addBtn, ViewUtils.dpToPx(72), ViewUtils.dpToPx(32));
            ViewUtils.measureExactly(divider, awidth, ViewUtils.dpToPx(1));
            ViewUtils.measureExactly(hintView, awidth, ViewUtils.dpToPx(64));

            setMeasuredDimension(width, height);
        }

        /**
         * The add button sits in the title bar's right corner, centered across status bar plus
         * title bar; the input starts 32 dp below the title, with the clear button over its right
         * end.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int padding = ViewUtils.dpToPx(16);

            ViewUtils.layoutAt(titleBar, 0, 0);

            ViewUtils.layoutAt(addBtn, getMeasuredWidth() - addBtn.getMeasuredWidth(),
                    (ViewUtils.getStatusBarHeight() + titleBar.getMeasuredHeight() - addBtn.getMeasuredHeight()) / 2);

            ViewUtils.layoutAt(input, padding, titleBar.getBottom() + ViewUtils.dpToPx(32));
            ViewUtils.layoutAt(clearBtn, getMeasuredWidth() - padding - clearBtn.getMeasuredWidth(), input.getTop() + ViewUtils.dpToPx(2));
            ViewUtils.layoutAt(divider, padding, input.getBottom() + ViewUtils.dpToPx(16));
            ViewUtils.layoutAt(hintView, padding, divider.getBottom() + ViewUtils.dpToPx(16));
        }
    }

    /**
     * Audio clip area with a fixed-size player and a delete button to its right; long press opens
     * the insert menu.
     */
    class UgcAudioArea extends ViewGroup {
        private FireworksItem audioModel;
        private AudioPlayView playView;
        private ImageView deleteBtn;

        public UgcAudioArea(Context context) {
            super(context);

            playView = new AudioPlayView(context);
            addView(playView);

            deleteBtn = new ImageView(context);
            deleteBtn.setImageResource(R.drawable.ic_ugc_item_delete);
            deleteBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            deleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeArea(UgcAudioArea.this);
                }
            });
            addView(deleteBtn);
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showInsertMenu(UgcAudioArea.this);
                    return true;
                }
            });
        }

        /**
         * model must be non-null. The waveform comes from model.script parsed as a JSON array; an
         * empty script clears it, and a script that fails to parse only logs the error.
         */
        public void setAudioModel(FireworksItem model) {
            audioModel = model;
            playView.setModel(model);

            playView.setEnabled(true);

            if (!StringUtils.isEmpty(model.script)) {
                try {
                    playView.setWaveform(new JSONArray(model.script));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                playView.setWaveform(null);
            }
        }

        /**
         * Returns null until a clip is set, so getContentString skips the area.
         */
        public String getAudioJson() {
            if (audioModel != null) {
                return audioModel.toString();
            }
            return null;
        }

        /**
         * Player fixed at 220 by 42 dp; the area is 12 dp taller so the player sits at its bottom.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            playView.measure(MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(220), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(42), MeasureSpec.EXACTLY));

            ViewUtils.setSquareSize(deleteBtn, ViewUtils.dpToPxRounded(20));

            setMeasuredDimension(width, playView.getMeasuredHeight() + ViewUtils.dpToPxRounded(12));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(playView, ViewUtils.dpToPxRounded(14), getMeasuredHeight() - playView.getMeasuredHeight());
            ViewUtils.alignVertically(deleteBtn, playView, playView.getRight() + ViewUtils.dpToPxRounded(8));
        }
    }

    /**
     * Video area. It can show a post's video from JSON, a picked remote video or a local video it
     * uploads, keeps the JSON needed for serialization and detects long presses itself.
     */
    class UgcVideoArea extends ViewGroup {
        private String sourceJson;
        private String coverUrl;
        private String videoSource;
        private boolean portrait = false;
        private boolean longPressed = false;
        private boolean uploading = false;
        int downX = 0;
        int downY = 0;
        /**
         * Fires 500 ms after touch-down unless cancelled; longPressed then keeps the up and cancel
         * events from cancelling it.
         */
        private Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                showInsertMenu(UgcVideoArea.this);
                longPressed = true;
            }
        };
        private VideoPlayer player;
        private ProgressView progressView;
        private ImageView deleteBtn;

        public UgcVideoArea(Context context) {
            super(context);

            player = new VideoPlayer(context);
            player.reset();
            player.setAutoSilence(false);
            addView(player);

            progressView = new ProgressView(getContext());
            addView(progressView);

            deleteBtn = new ImageView(getContext());
            deleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRemove();
                }
            });

            deleteBtn.setImageResource(R.drawable.ic_ugc_item_delete);

            addView(deleteBtn);
        }

        public boolean isUploading() {
            return uploading;
        }

        private void startLongPress() {
            longPressed = false;

            postDelayed(longPressRunnable, 500);
        }

        /**
         * Long-press detection: touch-down starts the timer, moving more than 10 dp on either axis
         * before it fires cancels it, and up or cancel also cancel it if it has not fired. The
         * event is still dispatched normally.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getRawX();
                    downY = (int) ev.getRawY();
                    startLongPress();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!longPressed) {
                        removeCallbacks(longPressRunnable);
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int x = (int) Math.abs(downX - ev.getRawX());
                    int y = (int) Math.abs(downY - ev.getRawY());
                    Logger.debug("zed:deltaX:" + x);
                    Logger.debug("zed: deltay: " + y);
                    if ((x > ViewUtils.dpToPxRounded(10) || y > ViewUtils.dpToPxRounded(10)) && !longPressed) {
                        removeCallbacks(longPressRunnable);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    if (!longPressed) {
                        removeCallbacks(longPressRunnable);
                    }
                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }

        /**
         * Shows the local video at once, marks the area as uploading so sending is disabled, then
         * uploads video and cover.
         */
        public void uploadLocalVideo(final String videoPath, final String coverPath) {
            setVideoSource("", videoPath, "video");

            uploading = true;
            updateSendButton();
            MediaUploader.getInstance().uploadVideo(videoPath, coverPath, new QiniuUploadCallback() {
                @Override
                public void onSuccess(String videoUrl, String thumbUrl) {
                    Logger.log("kim +++ WaQiniuManager " + videoUrl + " " + thumbUrl);

                    ViewUtils.removeFromParent(progressView);
                    // The uploaded URLs are what getVideoJson serializes when no source JSON was
                    // loaded.
                    videoSource = videoUrl;
                    coverUrl = thumbUrl;
                    setVideoSource(thumbUrl, videoUrl, "video");
                    uploading = false;

                    // Posted so the send state is recomputed on the view's thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateSendButton();
                        }
                    });
                }

                @Override
                public void onProgress(double percent) {
                    Logger.log("kim +++ WaQiniuManager " + percent);
                    progressView.setProgress((float) percent);
                }

                @Override
                public void onFailure() {
                    Logger.log("kim +++ WaQiniuManager onUploadVideoFailed");
                    // On failure the progress view offers a retry that restarts this method with
                    // the same paths; uploading stays true, so sending stays disabled.
                    progressView.setRetryListener(new ExceptionCallback() {
                        @Override
                        public void onDone(Exception e) {
                            uploadLocalVideo(videoPath, coverPath);
                        }
                    });
                    progressView.showRetry();
                }
            });
        }

        public void setPortrait(boolean portrait) {
            this.portrait = portrait;
            requestLayout();
        }

        /**
         * A loaded source JSON wins and is re-serialized with an empty title. Otherwise an
         * uploaded video becomes JSON with cover_img.src, source, type "video" and portrait, for
         * example {"cover_img":{"src":"c"},"source":"v","type":"video","portrait":false}. With
         * neither it returns "", which getContentString skips.
         */
        public String getVideoJson() {
            FireworksWebViewModel webViewModel = JsonReflector.fromJsonString(FireworksWebViewModel.class, sourceJson);
            if (webViewModel != null) {
                webViewModel.mTitle = "";
                return webViewModel.toString();
            }

            if (StringUtils.isNotEmpty(videoSource)) {
                try {
                    JSONObject json = new JSONObject();
                    JSONObject coverImgJson = new JSONObject();

                    coverImgJson.put("src", coverUrl);
                    json.put("cover_img", coverImgJson);

                    json.put("source", videoSource);
                    json.put("type", "video");
                    json.put("portrait", portrait);

                    return json.toString();
                } catch (Exception e) {
                    return "";
                }
            }

            return "";
        }

        /**
         * Loads a video from post JSON and keeps the JSON for getVideoJson. The cover comes from
         * cover_img.src, and portrait is only ever switched on here. A missing URL returns early
         * and keeps the progress view.
         */
        public void setVideoJson(String videoJson) {
            sourceJson = videoJson;

            FireworksWebViewModel webViewModel = JsonReflector.fromJsonString(FireworksWebViewModel.class, videoJson);
            if (webViewModel != null) {
                String cover = webViewModel.mCoverImg.optString("src");
                if (webViewModel.mIsPortrait) {
                    setPortrait(webViewModel.mIsPortrait);
                }

                String url = webViewModel.getUrl();
                String type = webViewModel.getType();
                if (ClickGuard.isNullOrEmpty(url)) {
                    return;
                }

                setVideoSource(cover, url, type);
            }

            ViewUtils.removeFromParent(progressView);
        }

        /**
         * Sets the player source and, when there is a cover, a cover preview. A direct "video"
         * source not on the two listed hosts gets a first-frame preview and returns. Other sources
         * go through MediaLoader with the edited item's id, or else mOriginId, only when that id
         * is not 0.
         */
        public void setVideoSource(String cover, String sourceUrl, String type) {
            coverUrl = cover;
            player.setDataSource(sourceUrl);
            if (!ClickGuard.isNullOrEmpty(cover)) {
                player.prepare(sourceUrl, new MediaUrlBuilder(sourceUrl).withCover(cover));
            }

            if ("video".equals(type) && !sourceUrl.contains("bilibili.com") && !sourceUrl.contains("http://www.miaopai.com")) {
                player.prepare(sourceUrl, new MediaUrlBuilder(sourceUrl).withFirstFrame(sourceUrl));
                return;
            }

            long id = mPostOrigin != null ? mPostOrigin.id : mOriginId;
            if (id != 0) {
                MediaLoader.getInstance().load(sourceUrl, player, false, id);
            }

            ViewUtils.removeFromParent(progressView);
        }

        public void onClickRemove() {
            removeArea(this);
        }

        public void removeProgressView() {
            removeView(progressView);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }

        /**
         * Sizes are in dp: the player is the width minus 32 dp, at 16:9, or 1.77 times the width
         * when portrait. Example: width 360 gives 328 by 184 dp, or 328 by 580 dp portrait.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = ViewUtils.getSpecSize(widthMeasureSpec);
            int preWidth = width - 32;
            int preHeight = preWidth * 9 / 16;
            if (portrait) {
                preHeight = (int) (preWidth * 1.77);
            }

            ViewUtils.measureExactDp(player, preWidth, preHeight);
            ViewUtils.measureExactDp(progressView, preWidth, preHeight);
            ViewUtils.measureSquareDp(deleteBtn, 16);
            setMeasuredDimension(ViewUtils.dpToPx(width), ViewUtils.dpToPx(preHeight));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The player sits 16 dp in, and the delete button 4 dp inside its top-right corner.
            ViewUtils.layoutAt(player, ViewUtils.dpToPx(16), 0);
            ViewUtils.layoutAt(progressView, ViewUtils.dpToPx(16), 0);
            ViewUtils.layoutAt(deleteBtn, player.getRight() - deleteBtn.getMeasuredWidth() - ViewUtils.dpToPx(4), ViewUtils.dpToPx(4));
        }

        /**
         * Called for each video area from the editor's onDetachedFromWindow.
         */
        public void releasePlayer() {
            player.release();
        }
    }

    /**
     * Link area. It starts as a URL input with a submit button and turns into a card once the
     * share endpoint returns data; on failure it shows an error style and stays editable.
     */
    class UgcLinkArea extends ViewGroup {
        private String linkData;
        private CombinationCard card;
        private View background = new View(getContext());
        private View divider;
        private LoadingView loadingView;
        private ImageView placeholderIcon;
        private EditText urlInput;
        private GradientDrawable activeBackground;
        private GradientDrawable idleBackground;
        private TextView submitBtn;
        private ImageView deleteBtn;

        public UgcLinkArea(Context context) {
            super(context);

            addView(background);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(ViewUtils.dpToPx(4));
            bg.setStroke(ViewUtils.dpToPx(1), Color.LTGRAY);
            background.setBackground(bg);

            divider = new View(getContext());
            addView(divider);
            ViewUtils.applyCornerRadius(divider, -1710619, ViewUtils.dpToPx(4), true, false, false, true);

            loadingView = new LoadingView(getContext());
            loadingView.setVisibility(GONE);
            loadingView.useCompactStyle();
            addView(loadingView);

            placeholderIcon = new ImageView(getContext());
            placeholderIcon.setImageResource(R.drawable.ugc_image_placeholder);
            placeholderIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(placeholderIcon);

            urlInput = new EditText(getContext());
            urlInput.setBackgroundColor(Color.TRANSPARENT);
            urlInput.setSingleLine();
            urlInput.setTextColor(-12434878);
            urlInput.setHint("添加链接地址...");
            urlInput.setTextSize(15);
            urlInput.setHintTextColor(-5855578);
            // Any edit switches the submit button between the idle and active backgrounds and
            // resets the error outline set by setLinkData(null).
            urlInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (urlInput.getText().toString().isEmpty()) {
                        submitBtn.setBackground(idleBackground);
                    } else {
                        submitBtn.setBackground(activeBackground);
                    }

                    ((GradientDrawable) background.getBackground()).setStroke(ViewUtils.dpToPx(1), Color.LTGRAY);
                    ViewUtils.applyCornerRadius(divider, -1710619, ViewUtils.dpToPx(4), true, false, false, true);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
            });
            addView(urlInput);
            int pad = ViewUtils.dpToPx(8);
            urlInput.setPadding(pad, pad, pad, pad);

            activeBackground = new GradientDrawable();
            activeBackground.setCornerRadius(ViewUtils.dpToPx(4));
            activeBackground.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            activeBackground.setColors(new int[]{getResources().getColor(R.color.wa_accent_orange_light), getResources().getColor(R.color.wa_accent_orange)});

            idleBackground = new GradientDrawable();
            idleBackground.setCornerRadius(ViewUtils.dpToPx(4));
            idleBackground.setColor(Color.LTGRAY);

            submitBtn = new TextView(getContext());
            submitBtn.setTextColor(Color.WHITE);
            submitBtn.setGravity(Gravity.CENTER);
            submitBtn.setText("完成");
            submitBtn.setBackground(idleBackground);
            submitBtn.setTextSize(15);
            // Hides the placeholder, shows loading and closes the keyboard before the request.
            submitBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImageMode = 1;

                    placeholderIcon.setVisibility(GONE);
                    loadingView.startLoading();
                    ClickGuard.hideKeyboard(urlInput);
                    // The typed URL goes to shareThirdPartyUrl. A reply turns into a card through its R
                    // field. No reply switches the area to the error style.
                    FansGroupManager.getInstance().shareThirdPartyUrl(urlInput.getText().toString(), new ResultCallback<JSONObject>() {
                        @Override
                        public void onResult(Exception e, final JSONObject json) {
                            AppUiManager.getInstance().postTask(new ActionCallback() {
                                @Override
                                public void onAction() {
                                    loadingView.stopLoading();
                                    if (json != null) {
                                        String r = json.optString("R");
                                        setLinkData(r);
                                    } else {
                                        setLinkData(null);
                                    }
                                }
                            });
                        }
                    });
                }
            });
            addView(submitBtn);

            deleteBtn = new ImageView(getContext());
            deleteBtn.setImageResource(R.drawable.ic_ugc_item_delete);
            deleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRemoveClick();
                }
            });
            addView(deleteBtn);

            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                @Override
                public void onAction() {
                    urlInput.requestFocus();
                    ClickGuard.showKeyboard(urlInput);
                }
            }, 500);
        }

        public String getLinkData() {
            return linkData;
        }

        public void onRemoveClick() {
            removeArea(this);
        }

        /**
         * A non-null result builds a card at index 0 and hides the input widgets; onMeasure and
         * onLayout then switch to card mode. Null gives the error style and shows the placeholder
         * again. Either way the send state is recomputed.
         */
        public void setLinkData(String result) {
            linkData = result;

            if (linkData != null) {
                card = new CombinationCard(getContext());
                card.setRawData(linkData);
                addView(card, 0);

                ViewUtils.hide(background, divider, submitBtn, loadingView, placeholderIcon, urlInput);

                mToolBar.showTextMode();
            } else {
                ((GradientDrawable) background.getBackground()).setStroke(ViewUtils.dpToPx(1), -52480);
                ViewUtils.applyCornerRadius(divider, 872362752, ViewUtils.dpToPx(4), true, false, false, true);
                submitBtn.setBackground(idleBackground);

                loadingView.stopLoading();
                ViewUtils.show(placeholderIcon);
            }

            updateSendButton();
        }

        /**
         * Card mode: the card gets the width minus 32 dp and the area adds 4 dp above it. Input
         * mode: a 40 dp bar in a 44 dp area, with the text field 104 dp narrower than the width to
         * leave room for the icon and the button.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = ViewUtils.getSpecSize(widthMeasureSpec);

            if (card != null) {
                ViewUtils.measureDp(card, width - 32, 0);
                ViewUtils.measureSquareDp(deleteBtn, 16);
                setMeasuredDimension(ViewUtils.dpToPx(width), card.getMeasuredHeight() + ViewUtils.dpToPx(4));
            } else {
                ViewUtils.measureExactDp(background, width - 32, 40);
                ViewUtils.measureExactDp(loadingView, 47, 38);
                ViewUtils.measureExactDp(divider, 47, 38);
                ViewUtils.measureSquareDp(placeholderIcon, 24);
                ViewUtils.measureExactDp(urlInput, width - 104, 40);
                ViewUtils.measureExactDp(submitBtn, 52, 32);
                ViewUtils.measureSquareDp(deleteBtn, 16);

                setMeasuredDimension(ViewUtils.dpToPx(width), ViewUtils.dpToPx(44));
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (card != null) {
                ViewUtils.layoutAt(card, ViewUtils.dpToPx(16), ViewUtils.dpToPx(4));
                ViewUtils.layoutAt(deleteBtn, getMeasuredWidth() - ViewUtils.dpToPx(12) - deleteBtn.getMeasuredWidth(), 0);
            } else {
                ViewUtils.layoutAt(background, ViewUtils.dpToPx(16), ViewUtils.dpToPx(4));
                ViewUtils.layoutAt(submitBtn, background.getRight() - submitBtn.getMeasuredWidth() - ViewUtils.dpToPx(4), background.getTop() + ViewUtils.dpToPx(4));
                ViewUtils.layoutAt(divider, ViewUtils.dpToPx(17), ViewUtils.dpToPx(5));
                ViewUtils.layoutAt(loadingView, ViewUtils.dpToPx(17), ViewUtils.dpToPx(5));
                ViewUtils.layoutAt(placeholderIcon, ViewUtils.dpToPx(28), ViewUtils.dpToPx(4) + (background.getMeasuredHeight() - placeholderIcon.getMeasuredHeight()) / 2);
                ViewUtils.layoutAt(urlInput, divider.getRight(), ViewUtils.dpToPx(4));
                ViewUtils.layoutAt(deleteBtn, getMeasuredWidth() - ViewUtils.dpToPx(12) - deleteBtn.getMeasuredWidth(), 0);
            }
        }
    }

    /**
     * File attachment grid. It mirrors UgcImageArea: a trailing add tile, up to 9 cells laid out
     * three per row, and the area attaches itself to the column when its first file arrives.
     */
    class UgcFileArea extends ViewGroup {
        private ArrayList<FileAttachment> files = new ArrayList<>();
        private int spacing = ViewUtils.dpToPx(2);
        private final ImageView addBtn;
        private final UploadItemContainer itemView;

        public UgcFileArea(Context context) {
            super(context);

            addBtn = new ImageView(context);
            addBtn.setImageResource(R.drawable.ic_ugc_add_attachment);

            itemView = new UploadItemContainer(context);
            itemView.setUploadEnabled(false);
            itemView.getDeleteBtn().setVisibility(GONE);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickGuard.hideKeyboard(v);
                    pickFiles();
                }
            });

            itemView.addView(addBtn);
            addView(itemView);
        }

        /**
         * Opens the file picker when both storage permissions are granted; otherwise it requests
         * them with request code 12 and does not pick. Refused once 10 files are counted.
         */
        public void pickFiles() {
            if (getFileCount() >= 10) {
                AppUiManager.getInstance().showStatusToast("图片不能再多了");
                return;
            }

            mImageMode = 1;

            if (hasPermission("android.permission.READ_EXTERNAL_STORAGE") && hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                UgcFileHelper.pickFile(new ValueResultCallback<String>() {
                    @Override
                    public void onResult(String path) {
                        if (path != null) {
                            FileAttachment attachment = new FileAttachment();
                            FileAttachment.FileInfo info = new FileAttachment.FileInfo();
                            File file = new File(path);

                            info.path = path;
                            info.size = file.length();
                            info.publisherUid = AppConfig.getUid();
                            info.uploadTime = System.currentTimeMillis();
                            // Example: "/sdcard/a/report.pdf" gives name "report.pdf" and type
                            // "pdf"; a name without a dot gets type "unknown".
                            info.fileName = path.substring(path.lastIndexOf(File.separator) + 1);

                            if (info.fileName.contains(".")) {
                                info.fileType = info.fileName.substring(info.fileName.lastIndexOf(".") + 1);
                            } else {
                                info.fileType = "unknown";
                            }

                            attachment.info = info;

                            // The file is listed before addFile runs, so the count check sees it;
                            // if addFile refuses and adds no child, the entry is taken back out.
                            files.add(attachment);
                            int childCount = getChildCount();
                            addFile(attachment);
                            if (getChildCount() == childCount) {
                                files.remove(attachment);
                            }
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions((Activity) getContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 12);
            }
        }

        public boolean hasPermission(@NonNull String permission) {
            return ActivityCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * True when every file has a URL, including when the list is empty.
         */
        public boolean allUploaded() {
            for (int i = 0; i < files.size(); i++) {
                if (StringUtils.isEmpty(files.get(i).url)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Builds one JSON object per file by hand, joined with "||". Files without info carry only
         * "src", and the name and type are quoted with JSONObject.quote.
         */
        public String getFileJson() {
            if (files.size() == 0) {
                return "";
            }

            String r = "";
            for (int i = 0; i < files.size(); i++) {
                FileAttachment item = files.get(i);
                if (item.info == null) {
                    r += "{\"src\": \"" + item.url + "\"}";
                } else {
                    r += "{\"src\": \"" + item.url + "\", \"uploadTime\": " + item.info.uploadTime + ", \"fileName\": " + JSONObject.quote(item.info.fileName) +
                            ", \"publisherUid\": " + item.info.publisherUid + ", \"type\": \"file\", \"size\": " + item.info.size + ", \"fileType\": " + JSONObject.quote(item.info.fileType) + "}";
                }

                if (i < files.size() - 1) {
                    r += "||";
                }
            }

            return r;
        }

        public ArrayList<FileAttachment> getFileItems() {
            return files;
        }

        /**
         * Adds a file cell before the add tile, wiring delete, upload-finished and long-press
         * handlers. On the first file the area replaces an empty trailing text area and inserts
         * itself at the insert index.
         */
        public void addFile(FileAttachment item) {
            if (getFileCount() >= 10) {
                AppUiManager.getInstance().showStatusToast("图片不能再多了");
                return;
            }

            final UgcUploadItemView fileView = new UgcUploadItemView(getContext());

            fileView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showInsertMenu(v);
                    return true;
                }
            });
            fileView.setFileData(item);
            fileView.setDeleteListener(new ExceptionCallback() {
                @Override
                public void onDone(Exception e) {
                    // Cells are inserted before the add tile in the same order as files, so a
                    // cell's child index is also its position in files.
                    int index = indexOfChild(fileView);
                    files.remove(index);
                    ViewUtils.removeFromParent(fileView);

                    refreshFileState();
                }
            });

            fileView.setUploadFinishListener(new ExceptionCallback() {
                @Override
                public void onDone(Exception e) {
                    updateSendButton();
                }
            });

            addView(fileView, Math.max(0, getChildCount() - 1));

            // Not yet in the column: same card insertion pattern as the other areas, followed by a
            // scroll to the bottom.
            if (getParent() == null) {
                View lastArea = getLastArea();
                if (lastArea instanceof UgcTextArea && ((UgcTextArea) lastArea).getText().isEmpty()) {
                    mContentLayout.removeView(lastArea);
                }

                mContentLayout.addView(this, getInsertIndex(), mAreaLayoutParams);
                mContentLayout.addView(new UgcTextArea(getContext()), mAreaLayoutParams);

                scrollToBottom();
            }
            refreshFileState();

            updateSendButton();
        }

        /**
         * The add tile shows for 1 to 8 files; with no files left the area removes itself.
         */
        public void refreshFileState() {
            if (files.size() < 9 && files.size() != 0) {
                addBtn.setVisibility(VISIBLE);
            } else {
                addBtn.setVisibility(GONE);
            }

            if (files.size() == 0) {
                removeArea(this);
            }

            updateSendButton();
        }

        /**
         * Loads existing attachments by URL; each entry is listed before addFile runs, as in
         * pickFiles.
         */
        public void addFilePaths(ArrayList<String> data) {
            for (int i = 0; i < data.size(); i++) {
                String url = data.get(i);
                FileAttachment file = new FileAttachment();
                files.add(file);
                file.url = url;
                addFile(file);
            }
        }

        /**
         * Three tiles per row. Example: if the 32 dp margin is 96 px and spacing 6 px, a 1080 px
         * width gives (1080 - 96 - 12) / 3 = 324 px tiles. At most 9 children are measured, so a
         * tenth, the add tile, is left out.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int itemWidth = (width - ViewUtils.dpToPx(32) - spacing * 2) / 3;
            ViewUtils.measureExactly(addBtn, itemWidth, itemWidth);

            int childCount = getChildCount();
            if (childCount > 9) {
                childCount = 9;
            }

            for (int i = 0; i < childCount; i++) {
                ViewUtils.measureExactly(getChildAt(i), itemWidth, itemWidth);
            }

            int rows = GridUtils.rowCount(childCount, 3);
            setMeasuredDimension(width, (rows - 1) * spacing + rows * itemWidth);
        }

        /**
         * Places up to 9 cells row by row from 16 dp in, then centers the add button inside the
         * add tile.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int childCount = getChildCount();
            if (childCount > 9) {
                childCount = 9;
            }

            for (int i = 0; i < childCount; i++) {
                int x = GridUtils.columnOf(i, 3);
                int y = GridUtils.rowOf(i, 3);

                View child = getChildAt(i);
                ViewUtils.layoutAt(child, ViewUtils.dpToPx(16) + (child.getMeasuredWidth() + spacing) * x, (child.getMeasuredHeight() + spacing) * y);
            }

            int x = (itemView.getMeasuredWidth() - addBtn.getMeasuredWidth()) / 2;
            int y = (itemView.getMeasuredHeight() - addBtn.getMeasuredHeight()) / 2;

            ViewUtils.layoutAt(addBtn, x, y);
        }
    }

    /**
     * Image grid. Images are stored in order in images and shown as tiles before a trailing add
     * tile. The area joins the column when its first image is added, and tapping a tile opens a
     * viewer over all images in the editor.
     */
    class UgcImageArea extends ViewGroup {
        private ArrayList<UgcMediaItem> images = new ArrayList<>();
        private int spacing = ViewUtils.dpToPx(2);
        private final ImageView addBtn;
        private final UploadItemContainer itemView;

        public UgcImageArea(Context context) {
            super(context);

            addBtn = new ImageView(context);
            addBtn.setImageResource(R.drawable.ic_ugc_add_attachment);

            itemView = new UploadItemContainer(context);
            itemView.setUploadEnabled(false);
            itemView.getDeleteBtn().setVisibility(GONE);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickGuard.hideKeyboard(v);
                    pickImages();
                }
            });

            itemView.addView(addBtn);
            addView(itemView);
        }

        /**
         * Points mImageArea at this area so picker results come back here, then opens the limited
         * multi-select picker, or requests camera and storage permission with request code 8
         * instead.
         */
        public void pickImages() {
            if (getImageCount() >= 10) {
                AppUiManager.getInstance().showStatusToast("图片不能再多了");
                return;
            }

            mImageMode = 1;
            mImageArea = this;

            if (!hasPermission("android.permission.CAMERA")) {
                ActivityCompat.requestPermissions((Activity) getContext(), new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, 8);
            } else {
                // The picker limit is 9 minus images already counted; for example 4 existing
                // images allow 5 more.
                int limit = 9 - getImageCount();

                Intent intent = new Intent(getContext(), WaPictureSelectActivity.class);
                intent.putExtra("type", WaPictureSelectActivity.TYPE_LIMITED_MULTI);
                intent.putExtra("limit", limit);

                ((Activity) getContext()).startActivityForResult(intent, WaPictureSelectActivity.TYPE_LIMITED_MULTI);
            }
        }

        public boolean hasPermission(@NonNull String permission) {
            return ActivityCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * The last child is always the add tile, because tiles are inserted before it, so the scan
         * stops one short of it.
         */
        public boolean hasUploading() {
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                if (child instanceof UploadItemContainer && ((UploadItemContainer) child).isUploading()) {
                    return true;
                }
            }

            return false;
        }

        /**
         * False for an empty area, otherwise true only when every image has a URL.
         */
        public boolean allUploaded() {
            if (images.size() <= 0) {
                return false;
            }

            for (int i = 0; i < images.size(); i++) {
                if (StringUtils.isEmpty(images.get(i).url)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * One {"src": ...} object per image joined with "||"; picked local images also carry width
         * and height.
         */
        public String getImageJson() {
            if (images.size() == 0) {
                return "";
            }

            String r = "";
            for (int i = 0; i < images.size(); i++) {
                UgcMediaItem item = images.get(i);
                if (item.localImage == null) {
                    r += "{\"src\": \"" + item.url + "\"}";
                } else {
                    r += "{\"src\": \"" + item.url + "\", \"width\": " + item.localImage.width + ", \"height\": " + item.localImage.height + "}";
                }

                if (i < images.size() - 1) {
                    r += "||";
                }
            }

            return r;
        }

        public ArrayList<UgcMediaItem> getImageItems() {
            return images;
        }

        public void addImageUrl(String url) {
            UgcMediaItem item = new UgcMediaItem();
            item.url = url;
            images.add(item);
            addImageItem(item);
        }

        /**
         * Adds a tile for an item already in images. Inside an attached area the count includes
         * that item, so with 9 images the 10th is refused and the picker path removes it again;
         * the first item of a detached area is not yet counted.
         */
        public void addImageItem(UgcMediaItem item) {
            if (getImageCount() >= 10) {
                AppUiManager.getInstance().showStatusToast("图片不能再多了");
                return;
            }

            final UploadItemContainer imageView = new UploadItemContainer(getContext());

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showInsertMenu(UgcImageArea.this);
                    return true;
                }
            });
            imageView.setImageData(item);
            imageView.setDeleteListener(new ExceptionCallback() {
                @Override
                public void onDone(Exception e) {
                    // Tile order matches images order, so the child index is the list index.
                    int index = indexOfChild(imageView);
                    images.remove(index);
                    ViewUtils.removeFromParent(imageView);

                    refreshImageState();
                }
            });

            imageView.setUploadFinishListener(new ExceptionCallback() {
                @Override
                public void onDone(Exception e) {
                    updateSendButton();
                }
            });

            // Collects every image in the editor, its URL or else its local path, and opens the
            // viewer at the tapped one. Example: areas with [a, b] and [c], tapping c opens index
            // 2.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> photoUrls = new ArrayList<>();
                    int index = 0;
                    for (int i = 0; i < mContentLayout.getChildCount(); i++) {
                        View child = mContentLayout.getChildAt(i);
                        if (child instanceof UgcImageArea) {
                            for (UgcMediaItem mediaItem : ((UgcImageArea) child).getImageItems()) {
                                if (StringUtils.isNotEmpty(mediaItem.url)) {
                                    photoUrls.add(mediaItem.url);
                                } else if (mediaItem.localImage != null) {
                                    photoUrls.add(mediaItem.localImage.path);
                                }

                                if (mediaItem == imageView.getImageData()) {
                                    index = photoUrls.size() - 1;
                                }
                            }
                        }
                    }

                    EventBus.getInstance().showImages(photoUrls, index);
                }
            });
            // Inserted before the add tile so that tile stays last; with no children yet, index 0.
            addView(imageView, Math.max(0, getChildCount() - 1));

            if (getParent() == null) {
                View lastArea = getLastArea();
                if (lastArea instanceof UgcTextArea && ((UgcTextArea) lastArea).getText().isEmpty()) {
                    mContentLayout.removeView(lastArea);
                }

                mContentLayout.addView(this, getInsertIndex(), mAreaLayoutParams);
                mContentLayout.addView(new UgcTextArea(getContext()), mAreaLayoutParams);

                scrollToBottom();
            }
            refreshImageState();

            updateSendButton();
        }

        /**
         * The add tile shows for 1 to 8 images, and also for none in photo-only mode. An empty
         * area removes itself except in photo-only mode, where it stays as the upload target.
         */
        public void refreshImageState() {
            if (images.size() < 9 && images.size() != 0) {
                addBtn.setVisibility(VISIBLE);
            } else if ("post_group_image".equals(mType) && images.size() == 0) {
                addBtn.setVisibility(VISIBLE);
            } else {
                addBtn.setVisibility(GONE);
            }

            if (images.size() == 0 && !"post_group_image".equals(mType)) {
                removeArea(this);
            }

            updateSendButton();
        }

        /**
         * Adds picker results. Items whose path starts with "http" are used as URLs, others as
         * local images. The new item is listed before addImageItem runs and removed again if no
         * tile was added.
         */
        public void addImagesFromPicker(ArrayList data) {
            for (int i = 0; i < data.size(); i++) {
                ImageItem imageItem = (ImageItem) data.get(i);
                UgcMediaItem uploadImage = new UgcMediaItem();
                images.add(uploadImage);

                if (imageItem.path != null && imageItem.path.startsWith("http")) {
                    uploadImage.url = imageItem.path;
                } else {
                    uploadImage.localImage = imageItem;
                    // Swap width and height for rotated photos
                    int degree = ImageRotationUtils.readDegree(imageItem.path);
                    // A photo rotated 90 or 270 degrees gets its width and height swapped, so 4000
                    // by 3000 becomes 3000 by 4000 in the serialized size.
                    if (degree == 90 || degree == 270) {
                        int temp = imageItem.height;
                        imageItem.height = imageItem.width;
                        imageItem.width = temp;
                    }
                }

                int childCount = getChildCount();
                addImageItem(uploadImage);
                if (getChildCount() == childCount) {
                    images.remove(uploadImage);
                }
            }
        }

        /**
         * Loads existing images by URL, as for a post being edited, one tile per URL.
         */
        public void addImageUrls(ArrayList<String> data) {
            for (int i = 0; i < data.size(); i++) {
                String url = data.get(i);
                UgcMediaItem uploadImage = new UgcMediaItem();
                images.add(uploadImage);
                uploadImage.url = url;
                addImageItem(uploadImage);
            }
        }

        /**
         * Same three-column tile sizing as the file grid; only the first 9 children are measured
         * and counted into rows.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int itemWidth = (width - ViewUtils.dpToPx(32) - spacing * 2) / 3;
            ViewUtils.measureExactly(addBtn, itemWidth, itemWidth);

            int childCount = getChildCount();
            if (childCount > 9) {
                childCount = 9;
            }

            for (int i = 0; i < childCount; i++) {
                ViewUtils.measureExactly(getChildAt(i), itemWidth, itemWidth);
            }

            int rows = GridUtils.rowCount(childCount, 3);
            setMeasuredDimension(width, (rows - 1) * spacing + rows * itemWidth);
        }

        /**
         * Places up to 9 tiles row by row from 16 dp in, then centers the add button inside the
         * add tile.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int childCount = getChildCount();
            if (childCount > 9) {
                childCount = 9;
            }

            for (int i = 0; i < childCount; i++) {
                int x = GridUtils.columnOf(i, 3);
                int y = GridUtils.rowOf(i, 3);

                View child = getChildAt(i);
                ViewUtils.layoutAt(child, ViewUtils.dpToPx(16) + (child.getMeasuredWidth() + spacing) * x, (child.getMeasuredHeight() + spacing) * y);
            }

            int x = (itemView.getMeasuredWidth() - addBtn.getMeasuredWidth()) / 2;
            int y = (itemView.getMeasuredHeight() - addBtn.getMeasuredHeight()) / 2;

            ViewUtils.layoutAt(addBtn, x, y);
        }
    }
}
