/*
 * Shows a chat video message as a thumbnail with a centred play icon and a duration badge at the
 * bottom. onModelChanged passes the model's video data to VideoContentView.bindModel.
 * onUploadProgress forwards the percentage to setUploadProgress, which drives the thumbnail's
 * progress and the play icon. A tap plays the video unless the stored row's validity check returns
 * -1, in which case action 3 goes to mChatListBridge. A long press opens a menu with forward and
 * copy-link entries.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVideoModel;
import cn.fenbedex.fensib.universe.chat.room.data.VideoMessageData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import unnamed.ActionData;
import unnamed.ChatMenuHelper;
import unnamed.ClickGuard;
import unnamed.ImageItemListener;
import unnamed.ImageMessageView;
import unnamed.VideoPlayerView;
import unnamed.ViewUtils;

/**
 * 聊天 视频消息 View
 */
public class WaChatVideoItemView extends WaChatBaseContentView<VideoMessageData> {

    private VideoContentView mContentView;

    public WaChatVideoItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View getContentView() {
        if (mContentView == null) {
            mContentView = new VideoContentView(getContext());
        }
        return mContentView;
    }

    @Override
    public void setModel(VideoMessageData model) {
        super.setModel(model);

    }

    @Override
    protected void onModelChanged(VideoMessageData model) {
        super.onModelChanged(model);
        hideSelectCheckbox();
        mContentView.bindModel(model.data);
    }

    @Override
    public void onUploadProgress(int percentage) {
        super.onUploadProgress(percentage);
        // Progress may arrive before getContentView has built the content view; it is ignored
        // then.
        if (mContentView == null) {
            return;
        }
        mContentView.setUploadProgress(percentage);
    }

    // 视频内容的View
    class VideoContentView extends FrameLayout {

        private ImageMessageView thumbnailView;
        private TextView durationView;

        private ImageView uploadIcon;

        public VideoContentView(@NonNull Context context) {
            super(context);

            thumbnailView = new ImageMessageView(context);
            thumbnailView.setItemInterface(new ImageItemListener() {
                @Override
                public void onItemClick() {
                    // Returns early for a tap when ClickGuard.isFastClick() or isBlocked() is
                    // true.
                    if (ClickGuard.isFastClick()) {
                        return;
                    }

                    if (ClickGuard.isBlocked(getContext())) {
                        return;
                    }
                    // A computeDataValidity() result of -1 hands the message to mChatListBridge
                    // with action 3 instead of playing it.
                    if (mModel.sqlModel.getStateUpdater().computeDataValidity() == -1) {
                        mChatListBridge.onItemAction(3, mModel);
                    } else {
                        forwardVideo();
                    }
                }

                @Override
                public void onSizeResolved(int w, int h) {
                    // The thumbnail writes its resolved size back into the model, so later
                    // bindings of the same message carry that width and height.
                    mModel.data.mSingleImageModel.mWidth = w;
                    mModel.data.mSingleImageModel.mHeight = h;
                }
            });
            addView(thumbnailView);

            // Added after the thumbnail, so it draws on top of it; setUploadProgress toggles its
            // visibility.
            uploadIcon = new ImageView(context);
            uploadIcon.setImageResource(R.drawable.im_icon_video_play);

            thumbnailView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ChatMenuHelper menuHelper = new ChatMenuHelper(getContext(), mModel);
                    menuHelper.addForwardItem(new ValueResultCallback() {
                        @Override
                        public void onResult(Object data) {
                            forwardVideo();
                        }
                    });

                    // The copy entry supplies the same play source that forwardVideo plays.
                    menuHelper.addActionItem("复制链接", new ActionData() {
                        @Override
                        public String getValue() {
                            return mModel.data.getPlaySource();
                        }
                    });
                    menuHelper.show();
                    return true;
                }
            });

            addView(uploadIcon);

            durationView = new TextView(context);
            durationView.setTextSize(11);
            durationView.setTextColor(Color.WHITE);
            // Duration badge with 6dp padding on the left, right and bottom. Text is right-aligned
            // on a background drawable and cut with an ellipsis when too long.
            int padding = ViewUtils.dpToPx(6);
            durationView.setPadding(padding, 0, padding, padding);

            durationView.setBackgroundResource(R.drawable.im_bg_video_duration);
            durationView.setSingleLine();
            durationView.setGravity(Gravity.RIGHT);
            durationView.setEllipsize(TextUtils.TruncateAt.END);
            addView(durationView);
        }

        /**
         * Builds a VideoPlayerView, plays the message's play source with false as the second
         * argument, and shows it through AppUiManager. Both the tap and the menu's forward entry
         * call it.
         */
        private void forwardVideo() {
            VideoPlayerView videoPlayer = new VideoPlayerView(getContext());
            videoPlayer.play(mModel.data.getPlaySource(), false);
            AppUiManager.getInstance().show(videoPlayer);
        }

        public void bindModel(WaVideoModel videoModel) {
            thumbnailView.bindModel(videoModel.mSingleImageModel);
            durationView.setText(formatDuration(videoModel.mDuration));

        }

        /**
         * d is in milliseconds. SimpleDateFormat is set to UTC so the value reads as a plain
         * duration. Only a leading "00:" is dropped:
         * 75000 gives "01:15", 3725000 gives "01:02:05".
         */
        private String formatDuration(long d) {
            Date date = new Date(d);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String success = sdf.format(date);
            if (success.startsWith("00:")) {
                return success.replaceFirst("00:", "");
            }
            return success;
        }

        public void setUploadProgress(int percent) {
            thumbnailView.setProgress(percent);
            // The play icon shows only at 100 or more. For example, 40 hides it while the
            // thumbnail shows the progress, and 100 brings it back.
            if (percent >= 100) {
                uploadIcon.setVisibility(VISIBLE);
            } else {
                uploadIcon.setVisibility(GONE);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Size follows the thumbnail's own measurement with unspecified specs; the play icon
            // is a 40dp square.
            thumbnailView.measure(0, 0);
            ViewUtils.setSquareSize(uploadIcon, ViewUtils.dpToPx(40));
            durationView.measure(MeasureSpec.makeMeasureSpec(thumbnailView.getMeasuredWidth(), MeasureSpec.EXACTLY) -
                    thumbnailView.getContentPadding() * 2, 0);
            setMeasuredDimension(thumbnailView.getMeasuredWidth(), thumbnailView.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(thumbnailView, 0, 0);
            // The play icon is centred on the view. The badge is centred horizontally, with its
            // bottom inset by the thumbnail's content padding.
            ViewUtils.centerOn(uploadIcon, this);
            ViewUtils.alignHorizontally(durationView, this, getMeasuredHeight() - durationView.getMeasuredHeight() -
                    thumbnailView.getContentPadding());
        }
    }
}
