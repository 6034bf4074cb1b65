/*
 * Full-screen image viewer. It stacks an ImagePagerView, a transparent TitleBar, a download button
 * near the bottom-right and a favorite button beside the back button, and bind shows it through
 * AppUiManager.attachTopView. Download asks for a permission and takes a file name from the
 * current item's text. It then preloads the current URL and copies the downloaded file into the
 * save directory under a free name, followed by a media-scan broadcast. dispatchTouchEvent watches
 * each gesture without consuming it, so a single quick, still tap outside the button corners calls
 * AppUiManager.hasFloating.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;

import java.io.File;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.ui.BaseViewGroup;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.ImageResult;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.widget.TitleBar;

import android.view.View.MeasureSpec;
public class ThemeImagePanel extends BaseViewGroup {
    private ImagePagerView pager;
    private TitleBar titleBar;
    private IconButton downloadButton;
    private IconButton favoriteButton;
    private ImageResult model;
    private ChatItem fansTarget;
    /**
     * Raw screen coordinates of the latest ACTION_DOWN. ACTION_MOVE and ACTION_UP compare against
     * them.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * Becomes true once the finger strays more than 10dp on either axis from the down point.
     */
    private boolean moved = false;
    /**
     * Set by longPressRunnable 500 ms after a down. The next down clears it.
     */
    private boolean longPressed = false;
    /**
     * Counts quick taps. resetTapRunnable sets it back to 0 200 ms after the latest counted
     * release.
     */
    private int tapCount = 0;
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
        }
    };
    private Runnable resetTapRunnable = new Runnable() {
        @Override
        public void run() {
            tapCount = 0;
        }
    };

    private int edgeMargin = ViewUtils.dpToPx(24);
    private int bottomMargin = ViewUtils.dpToPx(48);
    private int buttonSize = ViewUtils.dpToPx(48);

    private int smallPadding = ViewUtils.dpToPx(4);

    public ThemeImagePanel(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        pager = new ImagePagerView(context);
        addView(pager);
        downloadButton = new IconButton(context);
        downloadButton.setImageResource(R.drawable.download_normal);
        downloadButton.setIconSize(32);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A denial does nothing, so no file name is asked for and nothing is saved.
                PermissionManager.getInstance().requestPermissionFrom(3, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showFileNameDialog(new ValueResultCallback<String>() {
                            @Override
                            public void onResult(String fileName) {
                                // The name is sanitized before it becomes part of a file path.
                                saveImage(FileNameUtils.sanitize(fileName));
                            }
                        });
                    }

                    @Override
                    public void onDenied() {
                    }
                }, ((Activity) getContext()));
            }
        });
        addView(downloadButton);
        titleBar = new TitleBar(context);
        titleBar.setEnableShadow(false);
        titleBar.setBackAction(new ActionCallback() {
            @Override
            public void execute() {
                AppUiManager.getInstance().hasFloating();
            }
        });
        titleBar.setBackDrawable(R.drawable.back_normal);
        titleBar.setTitleBackgroudColor(Color.TRANSPARENT);
        titleBar.setStatusBarBackgroundColor(Color.TRANSPARENT);
        addView(titleBar);
        favoriteButton = new IconButton(context);
        favoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fansTarget != null) {
                    FansGroupManager.getInstance().shareTopic(fansTarget);
                }
            }
        });
        favoriteButton.setIconSize(24);
        favoriteButton.setImageResource(R.drawable.end_line_fav_normal);
        favoriteButton.setFilterColor(Color.WHITE);
        addView(favoriteButton);
        setBackgroundResource(R.drawable.black_mask_n);
    }

    private void saveImage(String fileName) {
        Analytics.getInstance().trackEvent(getContext(), "theme_image_download");
        // An empty name falls back to the current time in milliseconds.
        if (ClickGuard.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + "";
        }
        final String url = pager.getCurrentUrl();
        if (ClickGuard.isBlocked(getContext())) {
            return;
        }

        final String finalFileName = fileName;
        // The drawable load confirms the URL can be fetched. Only then does downloadOnly get the
        // source file and detectExtension supply the suffix.
        ImageLoader.with(getContext()).load(url)
                .apply(new ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .listener(new ImageLoadListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, ImageTarget<Drawable> ImageTarget, DataSource dataSource, boolean isFirstResource) {
                        ImageLoader.
                                with(getContext()).load(url).downloadOnly(new FileTarget<File>() {
                            @Override
                            public void onResourceReady(@NonNull final File file, @Nullable FileTransition<? super File> transition) {
                                ImageLoadUtil.detectExtension(file.getAbsolutePath(), new ValueResultCallback<String>() {
                                    @Override
                                    public void onResult(String extension) {
                                        String path = getPath() + File.separator + finalFileName + extension;
                                        File savedFile = new File(path);
                                        int appendNumber = 1;
                                        // append a counter until the file name is free
                                        while (savedFile.exists()) {
                                            // The counter goes directly before the extension, with
                                            // no separator. Example: name "cat" with ".jpg" tries
                                            // cat.jpg, cat1.jpg, cat2.jpg and so on. The extension
                                            // is appended as returned, so no dot is added here.
                                            path = getPath() + File.separator + finalFileName + appendNumber + extension;
                                            savedFile = new File(path);
                                            appendNumber++;
                                        }
                                        StorageUtils.copyFile(file.getAbsolutePath(), path);
                                        // Existence is checked again after the copy, so the toast
                                        // and media scan happen only if the file was written.
                                        savedFile = new File(path);
                                        if (savedFile.exists()) {
                                            AppUiManager.getInstance().showSuccessToast("已经保存在" + getPath());
                                            // Asks the media scanner to index the new file so
                                            // gallery apps list it.
                                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                            intent.setData(Uri.fromFile(savedFile));
                                            getContext().sendBroadcast(intent);
                                        }
                                    }
                                });
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable LoadError e, Object o, ImageTarget<Drawable> target, boolean isFirstResource) {
                        AppUiManager.getInstance().showWarningToast("下载失败，请稍后重试");
                        return false;
                    }
                }).preload();
    }

    private String getPath() {
        return StorageUtils.getSaveDirectory();
    }

    /**
     * Delivers the name synchronously through resultCallback. It uses the selected item's text, or
     * a fixed prefix plus the current milliseconds when that text is empty.
     */
    private void showFileNameDialog(ValueResultCallback<String> resultCallback) {
        new BaseDialog(getContext());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setTextColor(ViewUtils.getColorCompat(R.color.theme_primary));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        titleView.setText("下载图片");
        root.addView(titleView);
        EditText editText = new EditText(getContext());
        editText.setGravity(Gravity.LEFT);
        editText.setTextSize(20);
        int pos = pager.getSelectPosition();
        String text = model.getText(pos);
        String defText = "未命名图_" + System.currentTimeMillis();
        resultCallback.onResult(ClickGuard.isEmpty(text) ? defText : text);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children, the pager included, get the event first. The bookkeeping below never changes
        // the returned value.
        boolean ret = super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                removeCallbacks(longPressRunnable);
                // Any earlier long-press timer is dropped first, so only this press can set
                // longPressed.
                postDelayed(longPressRunnable, 500);
                moved = false;
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The 10dp threshold is applied to each axis separately. Example: at density 3,
                // 31px sideways counts as a move and 30px does not.
                int offX = (int) (downX - ev.getRawX());
                int offY = (int) (downY - ev.getRawY());
                if (Math.abs(offX) > ViewUtils.dpToPxRounded(10)
                        || Math.abs(offY) > ViewUtils.dpToPxRounded(10)) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release whose press began in the bottom-right 100dp square (download button)
                // or the top-right 80dp square (favorite button) ends here. It is not counted as a
                // tap and does not reschedule the tap reset.
                if (downX > getMeasuredWidth() - ViewUtils.dpToPxRounded(100)
                        && downY > getMeasuredHeight() - ViewUtils.dpToPxRounded(100)) {
                    return ret;
                }
                if (downX > getMeasuredWidth() - ViewUtils.dpToPxRounded(80)
                        && downY < ViewUtils.dpToPxRounded(80)) {
                    return ret;
                }
                // A tap counts only when the finger stayed within 10dp and lifted before 500 ms. A
                // single tap leaves tapCount at 1 when the 200 ms check runs. A second tap within
                // 200 ms makes it 2, so neither check fires and the reset clears it.
                if (!moved && !longPressed) {
                    tapCount++;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tapCount == 1) {
                                AppUiManager.getInstance().hasFloating();
                                tapCount = 0;
                            }
                        }
                    }, 200);
                }
                // The reset is moved back to 200 ms after the latest release, which lets rapid
                // taps keep adding to the count.
                removeCallbacks(resetTapRunnable);
                postDelayed(resetTapRunnable, 200);
                break;
        }
        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        ViewUtils.measureExactly(downloadButton, buttonSize, buttonSize);
        UiUtils.measureExactly(pager, width, height);
        // The title bar gets the panel's full width and height, like the pager.
        ViewUtils.measureExactly(titleBar, width, height);
        ViewUtils.measureExactly(favoriteButton, buttonSize, buttonSize);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        UiUtils.layoutAt(pager, 0, 0);
        ViewUtils.layoutAt(titleBar, 0, 0);
        // The download button goes to its bottom-right spot only while its top is still 0. Later
        // layouts keep it wherever it already sits.
        if (downloadButton.getTop() == 0) {
            ViewUtils.layoutAt(downloadButton,
                    getMeasuredWidth() - downloadButton.getMeasuredWidth() - edgeMargin,
                    getMeasuredHeight() - downloadButton.getMeasuredHeight() - bottomMargin);
        } else {
            ViewUtils.layoutAt(downloadButton, downloadButton.getLeft(), downloadButton.getTop());
        }
        // The favorite button lines up vertically with the back button, 8dp from the right edge.
        ViewUtils.alignVertically(favoriteButton, titleBar.getBackButton(),
                getMeasuredWidth() - favoriteButton.getMeasuredWidth() - ViewUtils.dpToPxRounded(8));
    }

    /**
     * Sets the pager's model, then moves to pos. Without a loader the favorite button is hidden,
     * and fansTarget keeps its earlier value.
     */
    public void bind(ImageResult imageModel, int pos) {
        model = imageModel;
        pager.setModel(imageModel);
        pager.setCurrentItem(pos);
        if (imageModel.loader != null) {
            fansTarget = imageModel.loader;
        } else {
            favoriteButton.setVisibility(GONE);
        }
        Analytics.getInstance().trackImageView(this, UserManager.getInstance().getUserId(), imageModel.updateTime);
        AppUiManager.getInstance().attachTopView(this, new SlidePanelLayout.PanelListener() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                // Only panel completion is tracked. Open and cancel do nothing.
                Analytics.getInstance().trackExit(ThemeImagePanel.this);
            }
        });
    }

    public ImagePagerView getDetailContentView() {
        return pager;
    }
}
