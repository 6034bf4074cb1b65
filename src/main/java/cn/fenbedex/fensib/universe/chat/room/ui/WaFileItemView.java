/*
 * Shows one shared file as a full-page card, with its type icon, name, upload date, publisher and
 * size stacked down the middle and one action button below them. The button works as a small state
 * machine: start download, then downloading, then open with another app. The constructor picks the
 * first state by checking whether a file with this name already sits in the download directory.
 * The publisher's nickname arrives through an asynchronous lookup and replaces the label text when
 * the lookup calls back.
 */
package cn.fenbedex.fensib.universe.chat.room.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppDirs;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.home.user.ugc.FileIntentFactory;
import cn.fenbedex.fensib.home.user.ugc.UgcFileHelper;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaFileModel;
import cn.fenbedex.fensib.widget.TitleBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.UserManager;
import unnamed.ViewUtils;

public class WaFileItemView extends FrameLayout {
    /**
     * Kept so the download click handler can hand the same model to the download helper long after
     * construction.
     */
    private WaFileModel mFileModel;

    private TitleBar mProgress;
    private ImageView mIcon;
    private TextView mNameText;
    private TextView mTimeText;
    private TextView mPublisherText;
    private TextView mSizeText;
    private TextView mActionText;

    /**
     * Builds every child once and adds them in a fixed order. Later changes only touch the action
     * button's text, colors, background and click handler.
     */
    public WaFileItemView(@NonNull Context context, WaFileModel fileModel) {
        super(context);

        mFileModel = fileModel;

        setBackgroundColor(Color.WHITE);

        mProgress = new TitleBar(getContext());
        addView(mProgress);

        mIcon = new ImageView(getContext());
        mIcon.setImageResource(WaFileTypes.getIconRes(fileModel.mType));
        addView(mIcon);

        mNameText = new TextView(getContext());
        TextPaint mPaint = mNameText.getPaint();
        mPaint.setFakeBoldText(true);
        mNameText.setTextSize(16);
        mNameText.setTextColor(0xff424242);
        mNameText.setGravity(Gravity.CENTER_HORIZONTAL);
        mNameText.setSingleLine();
        mNameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mNameText.setText(fileModel.mFileName);
        addView(mNameText);

        mTimeText = new TextView(getContext());
        mTimeText.setTextSize(14);
        mTimeText.setTextColor(0xff424242);
        mTimeText.setSingleLine();
        // Date reads mUploadTime as milliseconds since the epoch, and the formatter shows it in
        // the device's default time zone as year, month and day separated by dots.
        mTimeText.setText("上传时间：" + new SimpleDateFormat("yyyy.MM.dd").format(new Date(fileModel.mUploadTime)));
        addView(mTimeText);

        mPublisherText = new TextView(getContext());
        mPublisherText.setTextSize(14);
        mPublisherText.setTextColor(0xff424242);
        mPublisherText.setGravity(Gravity.CENTER_HORIZONTAL);
        mPublisherText.setSingleLine();
        mPublisherText.setEllipsize(TextUtils.TruncateAt.END);
        mPublisherText.setText("发布者：");
        // The label first shows only its prefix. The nickname is appended when the lookup calls
        // back, and an error or a null result leaves the prefix as it is.
        UserManager.getInstance().getUserInfo(fileModel.mPublisher, new ResultCallback<WaUserInfoModel>() {
            @Override
            public void onResult(Exception e, WaUserInfoModel userInfoModel) {
                if (e != null || userInfoModel == null)
                    return;
                mPublisherText.setText("发布者：" + userInfoModel.mNickName);
                // The new text can differ in width from what was last measured, so layout is
                // requested again before redrawing.
                mPublisherText.requestLayout();
                mPublisherText.invalidate();
            }
        });
        addView(mPublisherText);

        mSizeText = new TextView(getContext());
        mSizeText.setTextSize(14);
        mSizeText.setTextColor(0xff424242);
        mSizeText.setSingleLine();
        mSizeText.setText("文件大小：" + WaFileTypes.formatSize(fileModel.mFileSize));
        addView(mSizeText);

        mActionText = new TextView(getContext());
        mActionText.setGravity(Gravity.CENTER);
        addView(mActionText);

        // The same download-directory path is checked and then passed to showOpenWith, so a file
        // with this name already on disk skips the download state entirely.
        if (AppDirs.fileExists(AppDirs.getDownloadPath() + File.separator + fileModel.mFileName))
            showOpenWith(AppDirs.getDownloadPath() + File.separator + fileModel.mFileName);
        else
            showDownloadButton();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are taken from the specs' sizes whatever their mode, so the view always
        // fills the space its parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        mProgress.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(mIcon, ViewUtils.dpToPxRounded(64), ViewUtils.dpToPxRounded(80));
        // Name and publisher are fixed at the full width minus 16dp on each side, which gives
        // their ellipsizing a limit. A height spec of 0 is UNSPECIFIED, so each line takes its
        // natural height.
        mNameText.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPxRounded(32), MeasureSpec.EXACTLY), 0);
        mPublisherText.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPxRounded(32), MeasureSpec.EXACTLY), 0);
        // Time and size lines get unspecified specs in both dimensions and so size exactly to
        // their text.
        mTimeText.measure(0, 0);
        mSizeText.measure(0, 0);
        ViewUtils.measureExactly(mActionText, ViewUtils.dpToPxRounded(164), ViewUtils.dpToPxRounded(38));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each child is placed below the bottom of the one above it, so these calls must run in
        // stacking order. The gaps are 72, 12, 12, 4, 4 and 92dp.
        ViewUtils.layoutAt(mProgress, 0, 0);
        ViewUtils.alignHorizontally(mIcon, this, mProgress.getBottom() + ViewUtils.dpToPxRounded(72));
        ViewUtils.alignHorizontally(mNameText, this, mIcon.getBottom() + ViewUtils.dpToPxRounded(12));
        ViewUtils.alignHorizontally(mTimeText, this, mNameText.getBottom() + ViewUtils.dpToPxRounded(12));
        ViewUtils.alignHorizontally(mPublisherText, this, mTimeText.getBottom() + ViewUtils.dpToPxRounded(4));
        ViewUtils.alignHorizontally(mSizeText, this, mPublisherText.getBottom() + ViewUtils.dpToPxRounded(4));
        ViewUtils.alignHorizontally(mActionText, this, mSizeText.getBottom() + ViewUtils.dpToPxRounded(92));
    }

    /**
     * Clearing the click handler means a second tap cannot start another download while one is
     * running.
     */
    public void showDownloading() {
        mActionText.setTextColor(0xff117BFD);
        mActionText.setTextSize(18);
        mActionText.setText("下载中...");
        mActionText.setBackground(null);
        mActionText.setOnClickListener(null);
    }

    /**
     * Each state method replaces the previous click listener, so only the current state's action
     * responds to taps.
     */
    public void showDownloadButton() {
        mActionText.setTextColor(Color.WHITE);
        mActionText.setTextSize(15);
        mActionText.setText("开始下载");
        mActionText.setBackgroundResource(R.drawable.wa_btn_browse);
        mActionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the downloading state before the request starts, which also removes
                // this listener.
                showDownloading();
                UgcFileHelper.downloadFileModel(getContext(), mFileModel, new ValueResultCallback<String>() {
                    @Override
                    public void onResult(String filePath) {
                        // A view with no parent has been taken off the screen, so the result is
                        // dropped instead of updating it.
                        if (WaFileItemView.this.getParent() == null)
                            return;
                        // A null path means no file came back, so the button returns and the user
                        // can try again.
                        if (filePath == null) {
                            showDownloadButton();
                            return;
                        }
                        showOpenWith(filePath);
                    }
                });
            }
        });
    }

    /**
     * The path is captured by the click handler and the intent is only built on tap. If the
     * factory returns no intent, a toast says the file does not exist and nothing is started.
     */
    public void showOpenWith(String path) {
        mActionText.setTextColor(Color.WHITE);
        mActionText.setTextSize(15);
        mActionText.setText("用其他应用打开");
        mActionText.setBackgroundResource(R.drawable.wa_btn_browse);

        mActionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = FileIntentFactory.createOpenIntent(path);
                if (intent == null) {
                    AppUiManager.getInstance().showDarkToast("文件不存在");
                    return;
                }
                getContext().startActivity(intent);
            }
        });
    }
}
