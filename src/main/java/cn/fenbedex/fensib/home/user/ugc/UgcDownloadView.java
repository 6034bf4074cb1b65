/*
 * A full-screen detail page for one file attachment, with a single action button that moves
 * between three states. The constructor fills in the icon, name, upload date and size, and asks
 * UserManager for the publisher's nickname, which is filled in when the answer arrives. It then
 * chooses the starting state by checking whether a file with the attachment's base name is already
 * in the download directory. showStartDownload hands the file to UgcFileHelper.downloadUgcFile and
 * shows showDownloading in the meantime. The resulting path moves the button to showOpenWith, or
 * back to the start state when the path is null.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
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
import cn.fenbedex.fensib.widget.TitleBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.UserManager;
import unnamed.ViewUtils;

public class UgcDownloadView extends FrameLayout {

    /**
     * Set once in the constructor. It supplies the icon, the texts, and the url and file name that
     * the download uses.
     */
    FileAttachment fileData;

    TitleBar loadingView;
    ImageView iconView;
    TextView nameView;
    TextView timeView;
    TextView publisherView;
    TextView sizeView;
    TextView actionButton;

    public UgcDownloadView(@NonNull Context context, FileAttachment fileData) {
        super(context);

        this.fileData = fileData;

        setBackgroundColor(0xffffffff);

        loadingView = new TitleBar(getContext());
        addView(loadingView);

        iconView = new ImageView(getContext());
        iconView.setImageResource(this.fileData.getIconResId());
        addView(iconView);

        nameView = new TextView(getContext());
        nameView.getPaint().setFakeBoldText(true);
        nameView.setTextSize(16);
        nameView.setTextColor(0xff424242);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        nameView.setText(fileData.info.fileName);
        addView(nameView);

        timeView = new TextView(getContext());
        timeView.setTextSize(14);
        timeView.setTextColor(0xff424242);
        timeView.setSingleLine();
        // uploadTime is passed to Date as milliseconds since the epoch and shown as
        // year.month.day.
        timeView.setText("上传时间：" + new SimpleDateFormat("yyyy.MM.dd").format(new Date(fileData.info.uploadTime)));
        addView(timeView);

        publisherView = new TextView(getContext());
        publisherView.setTextSize(14);
        publisherView.setTextColor(0xff424242);
        publisherView.setGravity(Gravity.CENTER_HORIZONTAL);
        publisherView.setSingleLine();
        publisherView.setEllipsize(TextUtils.TruncateAt.END);
        // Only the label shows until the user lookup answers. On an error or a null user, the
        // label stays unchanged.
        publisherView.setText("发布者：");
        UserManager.getInstance().getUserInfo(fileData.info.publisherUid, new ResultCallback<WaUserInfoModel>() {
            @Override
            public void onResult(Exception error, WaUserInfoModel userData) {
                if (error != null || userData == null) {
                    return;
                }

                publisherView.setText("发布者：" + userData.mNickName);
                publisherView.requestLayout();
                publisherView.invalidate();
            }
        });
        addView(publisherView);

        sizeView = new TextView(getContext());
        sizeView.setTextSize(14);
        sizeView.setTextColor(0xff424242);
        sizeView.setSingleLine();
        sizeView.setText("文件大小：" + formatSize(fileData.info.size));
        addView(sizeView);

        actionButton = new TextView(getContext());
        actionButton.setGravity(Gravity.CENTER);
        addView(actionButton);

        // Only the base name of the attachment's file name is used, the same reduction that
        // UgcFileHelper.downloadFileName applies. A file downloaded earlier is therefore found,
        // and the button starts in the open state.
        String localPath = AppDirs.getDownloadPath() + File.separator + new File(String.valueOf(fileData.info.fileName)).getName();
        if (AppDirs.fileExists(localPath)) {
            showOpenWith(localPath);
        } else {
            showStartDownload();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is UNSPECIFIED, so the title bar chooses its own height, and the
        // column in onLayout is built from its bottom.
        loadingView.measure(widthMeasureSpec, 0);

        ViewUtils.measureExactly(iconView, ViewUtils.dpToPxRounded(64), ViewUtils.dpToPxRounded(80));

        // Name and publisher are measured exactly to the width minus 16 dp on each side, so their
        // centring and ellipsis act within that width. The time and size lines keep their natural
        // width.
        nameView.measure(View.MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPxRounded(32), View.MeasureSpec.EXACTLY), 0);

        publisherView.measure(View.MeasureSpec.makeMeasureSpec(width - ViewUtils.dpToPxRounded(32), View.MeasureSpec.EXACTLY), 0);

        timeView.measure(0, 0);

        sizeView.measure(0, 0);

        ViewUtils.measureExactly(actionButton, ViewUtils.dpToPxRounded(164), ViewUtils.dpToPxRounded(38));

        // Both sizes are taken straight from the specs, so the page fills whatever space its
        // parent gives it.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(loadingView, 0, 0);
        // Each view is centred horizontally and hung below the previous one, with gaps of 72, 12,
        // 12, 4, 4 and 92 dp from the title bar down to the button.
        ViewUtils.alignHorizontally(iconView, this, loadingView.getBottom() + ViewUtils.dpToPxRounded(72));
        ViewUtils.alignHorizontally(nameView, this, iconView.getBottom() + ViewUtils.dpToPxRounded(12));
        ViewUtils.alignHorizontally(timeView, this, nameView.getBottom() + ViewUtils.dpToPxRounded(12));
        ViewUtils.alignHorizontally(publisherView, this, timeView.getBottom() + ViewUtils.dpToPxRounded(4));
        ViewUtils.alignHorizontally(sizeView, this, publisherView.getBottom() + ViewUtils.dpToPxRounded(4));
        ViewUtils.alignHorizontally(actionButton, this, sizeView.getBottom() + ViewUtils.dpToPxRounded(92));
    }

    /**
     * Integer division truncates: 1023 gives 1023byte, 1536 gives 1k, and 1,572,864 gives 1MB.
     */
    private String formatSize(long size) {
        if (size < 1024) {
            return size + "byte";
        } else if (size < 1024 * 1024) {
            return size / 1024 + "k";
        } else {
            return size / 1024 / 1024 + "MB";
        }
    }

    /**
     * Dropping the click listener means taps during a download cannot start a second one.
     */
    public void showDownloading() {
        actionButton.setTextColor(0xff117bfd);
        actionButton.setTextSize(18);
        actionButton.setText("下载中...");
        actionButton.setBackground(null);
        actionButton.setOnClickListener(null);
    }

    public void showStartDownload() {
        actionButton.setTextColor(0xffffffff);
        actionButton.setTextSize(15);
        actionButton.setText("开始下载");
        actionButton.setBackgroundResource(R.drawable.background_bottom_button);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloading();
                UgcFileHelper.downloadUgcFile(getContext(), fileData, new ValueResultCallback<String>() {
                    @Override
                    public void onData(String data) {
                        // If the page has been detached by the time the download ends, the result
                        // is dropped and the button is left as it is.
                        if (UgcDownloadView.this.getParent() == null) {
                            return;
                        }
                        // A null path means the download failed or could not start, so the button
                        // returns to its start state for another try.
                        if (data == null) {
                            showStartDownload();
                            return;
                        }
                        showOpenWith(data);
                    }
                });
            }
        });
    }

    public void showOpenWith(final String path) {
        actionButton.setTextColor(0xffffffff);
        actionButton.setTextSize(15);
        actionButton.setText("用其他应用打开");
        actionButton.setBackgroundResource(R.drawable.background_bottom_button);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = FileIntentFactory.createOpenIntent(path);
                // When no intent can be made for the path, a warning toast is shown instead of
                // starting an activity.
                if (intent == null) {
                    AppUiManager.getInstance().showWarningToast("文件不存在");
                } else {
                    getContext().startActivity(intent);
                }
            }
        });
    }

}
