/*
 * Builds the common chat-message row: an avatar, a sender name, a content view supplied by
 * subclasses through getContentView, a send-state icon, and a selection checkbox. These sit under
 * the time header that the base item view lays out. When a model is bound, the row shows talkModel
 * and content straight away, then replaces them with the nickname and avatar from the chat session
 * once that lookup returns. The row registers itself as the message's send listener so that the
 * state icon follows the sending lifecycle. model.loaded decides whether the row is laid out from
 * the left or mirrored to the right, and it also decides whether the name is shown.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.chat.room.data.DataHolder;
import cn.fenbedex.fensib.universe.chat.room.data.WaChatSqlModel;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.CircleCropTransformation;
import unnamed.ImageCacheStrategy;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ChatSessionManager;
import unnamed.ChatUser;
import unnamed.SessionContract;
import unnamed.ViewClickListener;
import unnamed.UserProfileView;
import unnamed.MessageSendTracker;
import unnamed.ViewUtils;

public class WaChatBaseContentView<M extends DataHolder> extends WaChatBaseItemView<M> {
    private final Animation mStateAnimation;
    private int mAvatarPadding;
    /**
     * Starts at 48dp, but the constructor replaces it with 42dp before any measuring, so 42dp is
     * the size used for measuring, layout and the avatar crop.
     */
    private int mAvatarSize = ViewUtils.dpToPxRounded(48);
    private int mNameViewWidth = 0;
    private int mNameViewHeight = ViewUtils.dpToPxRounded(20);
    private int mRetryViewSize = ViewUtils.dpToPxRounded(33);
    private int mProgressBarSize = ViewUtils.dpToPxRounded(15);
    private int mCheckBoxSize = ViewUtils.dpToPxRounded(30);

    private ImageView mAvatarView;
    private TextView mNameView;
    private View mContentView;
    protected View mSendStateIcon;
    private ProgressBar mSendProgressBar;
    private CheckBox mSelectCheckbox;
    private View mSourceView;

    public WaChatBaseContentView(@NonNull Context context) {
        this(context, false);
    }

    public WaChatBaseContentView(@NonNull Context context, boolean isDisplay) {
        super(context);

        mAvatarSize = ViewUtils.dpToPx(42);

        mAvatarView = new ImageView(context);
        mAvatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A tap on the avatar opens a profile only for accounts of the form "userbot_<number>".
        // For example, "userbot_42" gives substring(8) = "42", so uid 42 is used. A suffix that is
        // not a number throws, the exception is swallowed, and nothing happens.
        mAvatarView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(ClickGuard.isFastClick()){
                    return;
                }
                if(ClickGuard.isDisabled(getContext())){
                    return;
                }
                String account = mModel.talkModel;
                if (account.startsWith("userbot_")) {
                    try {
                        int uid = Integer.parseInt(account.substring(8));
                        UserProfileView view = new UserProfileView(getContext());
                        view.setUid(uid);
                        AppUiManager.getInstance().showView(view);
                    }catch (Exception ignored){}
              }
            }
        });
        addView(mAvatarView);

        mNameView = new TextView(context);
        mNameView.setTextColor(0xFFB2B2B2);
        mNameView.setTextSize(12);
        mNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mNameView.setPadding(ViewUtils.dpToPxRounded(6), 0, 0, 0);
        addView(mNameView);

        // getContentView runs here, inside the constructor, before any subclass field initializers
        // have run. Subclasses therefore create their content view lazily inside that method
        // instead of in their own constructors.
        mContentView = getContentView();
        addView(mContentView);

        mSendProgressBar = new ProgressBar(context);
        mSendProgressBar.setVisibility(GONE);
        addView(mSendProgressBar);

        mSelectCheckbox = new CheckBox(context);
        addView(mSelectCheckbox);

        mSendStateIcon = new View(getContext());
        mSendStateIcon.setBackgroundResource(R.drawable.chat_progress_bg);
        // Tapping the state icon only forwards action 0 with the SQL model to the list bridge when
        // the tracker's computeStatus() returns 2. Tapping it in any other status does nothing.
        mSendStateIcon.setOnClickListener(new ViewClickListener(true) {
            @Override
            public void onViewClick(View v) {
                WaChatSqlModel sqlModel = mModel.getSqlModel();
                if(sqlModel == null){
                    return;
                }
                if(sqlModel.getStateUpdater().computeStatus() == 2){
                    try {
                        JSONObject extra = new JSONObject();
                        extra.put("data", sqlModel.mData);
                        mChatListBridge.onItemAction(0, sqlModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        addView(mSendStateIcon);

        // The same Animation instance is started again on each onMessageSending call. The linear
        // interpolator gives it a constant speed.
        mStateAnimation = AnimationUtils.loadAnimation(context, R.anim.chat_pregress_anim);
        mStateAnimation.setInterpolator(new LinearInterpolator());
    }

    protected View getContentView() {
        return new View(getContext());
    }

    @Override
    public void setModel(M model) {
        super.setModel(model);
        // A recycled row may still be the listener of an earlier message. Pointing this message's
        // tracker at this view makes its send callbacks update whichever row currently shows it.
        WaChatSqlModel sqlModel = model.getSqlModel();
        if(sqlModel != null){
            // 重新设置Listener
            MessageSendTracker tracker = sqlModel.mStateUpdater;
            tracker.setListener(null);
            tracker.setListener(this);
        }
    }

    @Override
    protected void onModelChanged(final M model) {
        super.onModelChanged(model);
        // Each new model resets the checkbox to hidden. showSelectCheckbox has to be called again
        // after binding if the row should be selectable.
        hideSelectCheckbox();

        // The same flag also chooses layoutLeft over layoutRight in onLayout, so the name is only
        // ever shown on left-side rows.
        if (model.loaded) {
            mNameView.setVisibility(VISIBLE);
        } else {
            mNameView.setVisibility(GONE);
        }

        mNameView.setText(model.talkModel);
        mNameView.requestLayout();

        //头像从session里取出来。
        loadAvatar( model.content );
        // The session lookup may complete after this row has been recycled for another message.
        // The identity check against mModel discards stale results so that they don't overwrite
        // the newer row's name and avatar.
        ChatSessionManager.getSession(this.getContext()).createRequest(model.talkModel).subscribe(new SessionContract.Listener() {
            @Override
            public void onLoaded(@NonNull String s, @NonNull ChatUser chatUser) {
                if (mModel != model) {
                    return;
                }
                mNameView.setText(chatUser.getNickname());
                mNameView.requestLayout();
                loadAvatar( chatUser.getAvatarUrl() );
            }

            @Override
            public void onError() {

            }

            @Nullable
            @Override
            public String getKey() {
                return null;
            }
        });
    }

    @Override
    public void release() {
        super.release();
        // If release is called before any model has been bound, there is no tracker to detach.
        if(mModel == null){
            return;
        }
        WaChatSqlModel sqlModel = mModel.sqlModel;
        if(sqlModel != null){
            MessageSendTracker tracker = sqlModel.mStateUpdater;
            if(tracker != null){
                // Detaching the listener stops state callbacks from reaching this view once it no
                // longer represents the message.
                tracker.setListener(null);
            }
            mSendStateIcon.clearAnimation();
        }
    }

    private void loadAvatar(String content){
        // A null URL, or one ending in "default_avatar.jpeg", is replaced by the fixed default
        // avatar. The result then goes through the same normalisation as any other avatar URL.
        String url = getNormalAvatarUrl(content == null||content.endsWith("default_avatar.jpeg") ?
                "http://image.avatarhost.example/legoman/avatar/avatardefault_avatar.png": content  );

        // The image load is skipped entirely while ClickGuard reports the context as busy, so the
        // avatar view keeps whatever it showed before.
        if(ClickGuard.isBusy(this.getContext())){
            return;
        }

        // The crop is sized 10dp smaller than the avatar view. With the 42dp avatar, that gives
        // 32dp.
        CircleCropTransformation targetTransform = new CircleCropTransformation(getContext(), mAvatarSize-ViewUtils.dpToPx(10),  ViewUtils.dpToPx(4) );
        ImageLoader.with(getContext())
                .load(url)
                .apply(new ImageRequestOptions().diskCacheStrategy(ImageCacheStrategy.ALL).transform(targetTransform))
                .into(mAvatarView);
    }

    public static String getNormalAvatarUrl(String url) {
        return getAvatarUrl(url, 0);
    }

    public static String getBigAvatarUrl(String url) {
        return getAvatarUrl(url, 1);
    }

    public static String getAvatarUrl(String url, int type) {

        if (ClickGuard.isEmpty(url)) {
            return url;
        }
        if (!url.startsWith("http")) {
           url = "http://"+url;
        }
        // URLs from any other host are returned with only the scheme fixed and no size suffix.
        if ( !url.contains("image.avatarhost") && !url.contains("image.photohost") ) {
            return url;
        }
        // Both suffixes end in "imageslim". This check makes the method idempotent: passing an
        // already processed URL through again does not append a second suffix.
        if ( url.endsWith("imageslim") ) { // 已经是处理过的了
            return url;
        }

        switch (type) {
        case 0:
          url += "?imageView2/1/w/72/h/72/format/jpg/q/75|imageslim";
          break;
        case 1:
          url += "?imageView2/1/w/192/h/192/format/jpg/q/75|imageslim";
          break;
        }

        return url;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures the time header and sets mPaddingTop, which this method uses as
        // its starting height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        int y = mPaddingTop;

        // 尺寸计算
        ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);

        if (mNameView.getVisibility() == VISIBLE) {
            ViewUtils.measureExactly(mNameView, ViewUtils.dpToPxRounded(100), mNameViewHeight);
            y += mNameViewHeight;
        }

        // Content is always 240dp wide and may be as tall as it needs. For example, with the
        // header at 40dp, the name at 20dp and content at 60dp, the height is 40+20+60+5 = 125dp.
        // The final height is never less than the avatar size.
        mContentView.measure(MeasureSpec.makeMeasureSpec(ViewUtils.dpToPxRounded(240), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        y+= mContentView.getMeasuredHeight() + ViewUtils.dpToPxRounded(5);
        ViewUtils.measureExactly(mSendProgressBar, mProgressBarSize, mProgressBarSize);
        ViewUtils.measureExactly(mSelectCheckbox, mCheckBoxSize, mCheckBoxSize);
        ViewUtils.measureExactly(mSendStateIcon, ViewUtils.dpToPx(20), ViewUtils.dpToPx(20));

        setMeasuredDimension(parentWidth, Math.max(y, mAvatarSize));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int y = mPaddingTop;

        // onLayout dereferences mModel, so a model must be bound before the first layout pass.
        if (mModel.loaded) {
            // left
            layoutLeft(0, y);
        } else {
            // right
            layoutRight(0, y);
        }
    }

    /**
     * The avatar sits 2dp from the left edge. The name and the content start at the avatar's right
     * edge, and the content goes below the name when the name is visible. The state icon sits 8dp
     * to the right of the content.
     */
    private void layoutLeft(int x, int y) {
        x += ViewUtils.dpToPxRounded(2);
        ViewUtils.layoutAt(mAvatarView, x, y);
        x += mAvatarSize;
        if (mNameView.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(mNameView, x, y);
            y += mNameViewHeight;
        }
        ViewUtils.layoutAt(mContentView, x, y);
        ViewUtils.alignVertically(mSendStateIcon, mContentView,  mContentView.getRight() + ViewUtils.dpToPx(8) );

        // In both layouts, the checkbox is pinned 7dp from the right edge and 4dp below the
        // avatar's top.
        x = getMeasuredWidth() - ViewUtils.dpToPxRounded(7) - mCheckBoxSize;
        y = mAvatarView.getTop() + ViewUtils.dpToPxRounded(4);
        ViewUtils.layoutAt(mSelectCheckbox, x, y);
    }

    private void layoutRight(int x, int y) {
        // When the checkbox is visible, the avatar moves left by the checkbox width plus 9dp so
        // that the two don't overlap.
        if (mSelectCheckbox.getVisibility() == VISIBLE) {
            x = getMeasuredWidth() - ViewUtils.dpToPxRounded(9) - mCheckBoxSize - mAvatarSize;
        } else {
            x = getMeasuredWidth() - ViewUtils.dpToPxRounded(2) - mAvatarSize;
        }
        ViewUtils.layoutAt(mAvatarView, x, y);
        // The content ends exactly at the avatar's left edge and starts 5dp lower than the avatar.
        // The state icon goes 8dp to the left of the content, using the icon's width from its last
        // layout.
        x -= mContentView.getMeasuredWidth();
        y += ViewUtils.dpToPxRounded(5);
        ViewUtils.layoutAt(mContentView, x, y);

        ViewUtils.alignVertically(mSendStateIcon, mContentView, mContentView.getLeft() - mSendStateIcon.getWidth() - ViewUtils.dpToPx(8));
        x = getMeasuredWidth() - ViewUtils.dpToPxRounded(7) - mCheckBoxSize;
        y = mAvatarView.getTop() + ViewUtils.dpToPxRounded(4);
        ViewUtils.layoutAt(mSelectCheckbox, x, y);
    }

    public void showProgressBar() {
        mSendProgressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        mSendProgressBar.setVisibility(GONE);
    }

    public void showSelectCheckbox() {
        mSelectCheckbox.setVisibility(VISIBLE);
    }

    public void hideSelectCheckbox() {
        mSelectCheckbox.setVisibility(GONE);
    }

    @Override
    public void onMessageWaitForSending(){
        mSendStateIcon.clearAnimation();
        mSendStateIcon.setVisibility(View.GONE);
    }

    @Override
    public void onMessageSending() {
        // Clearing any running animation first lets startAnimation restart the shared animation
        // from its beginning.
        mSendStateIcon.clearAnimation();
        mSendStateIcon.setVisibility(View.VISIBLE);
        mSendStateIcon.setBackgroundResource(R.drawable.chat_progress_bg);
        mSendStateIcon.startAnimation(mStateAnimation);
    }

    @Override
    public void onMessageSendErr(String error_msg) {
        mSendStateIcon.clearAnimation();
        mSendStateIcon.setVisibility(View.VISIBLE);
        // The error drawable replaces the progress drawable, and onMessageSending sets the
        // progress drawable back on the next attempt. A toast appears only for a non-empty
        // message.
        mSendStateIcon.setBackgroundResource(R.drawable.chat_send_state_error);
        if(!ClickGuard.isEmpty(error_msg)){
            AppUiManager.getInstance().showWarningToast(error_msg);
        }
    }

    @Override
    public void onMessageSendSuccess(long serverId, long localId ) {
        mSendStateIcon.clearAnimation();
        mSendStateIcon.setVisibility(View.GONE);
    }

    @Override
    public void onUploadProgress(int progress) {
    }
}
