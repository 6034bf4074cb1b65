/*
 * Screen for editing a fans group: a title bar and divider at the top, a scroll view holding the
 * name editor, and a save button pinned to the bottom. While attached, the view listens on the
 * main-thread event bus. Each event carries a picked image path; the image is compressed into the
 * app data directory and uploaded, and an uploaded group-avatar crop becomes the avatar in the
 * name editor. The nested layouts size and place their children by hand. They read the outer
 * view's spacing, fieldSpacing and headerWidth fields, so those values must be set before the
 * first measure pass.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppDirs;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.WaPictureSelectActivity;
import cn.fenbedex.fensib.home.user.fans.detail.BaseLinearLayout;
import cn.fenbedex.fensib.widget.TitleBar;

import java.io.File;

import unnamed.ClickGuard;
import unnamed.CircleCropTransformation;
import unnamed.Event;
import unnamed.MainThreadEventBus;
import unnamed.EventListener;
import unnamed.MediaUploader;
import unnamed.SpacingLayout;
import unnamed.ViewUtils;
import unnamed.ImageCompressor;
import unnamed.CompressCallback;

public class FansGroupEditView extends android.widget.FrameLayout implements EventListener {

    private TitleBar titleBar;
    private ScrollView scrollView;
    private FansGroupNameEditLayout nameLayout;

    private Button saveButton;
    private View dividerView;

    private int spacing;
    private int fieldSpacing;
    private int headerWidth;
    private int buttonHeight;

    private String groupBackgroundUrl;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so events reach this view only while it is on screen;
        // the unregister in onDetachedFromWindow is its required pair.
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MainThreadEventBus.getInstance().unregister(this);
    }

    /**
     * Row holding a title, a circular avatar, a fixed 240dp by 1dp divider and the name input.
     * owner must be set before measuring, because the avatar and input sizes come from
     * owner.spacing and owner.fieldSpacing.
     */
    class FansGroupNameEditLayout extends android.widget.FrameLayout {

        private ImageView avatarView;
        private TextView titleView;
        private EditText nameInput;
        private View divider;

        FansGroupEditView owner;

        protected FansGroupNameEditLayout() {
            super(null);
        }

        public void setNameText(String name) {
            nameInput.setText(name);
        }

        public String getNameText() {
            return nameInput.getText().toString();
        }

        private String avatarUrl;

        public void setAvatarUrl(String url) {
            // The url is stored before the destroyed-context check, so it is kept even when no
            // image load starts.
            avatarUrl = url;

            // The crop takes owner.spacing, the same value onMeasure uses for the avatar's width
            // and height.
            CircleCropTransformation cut = new CircleCropTransformation(WaApplication.appContext, owner.spacing);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.fansgroup_setting_image_default)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(cut);

            // Returns early when the view's context is already destroyed, so no image request is
            // started for a finished screen.
            if (ClickGuard.isContextDestroyed(getContext()))
                return;
            ImageLoader.with(getContext()).load(url).apply(options).into(avatarView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Each child gets an exact size, while the row's own size is whatever the parent spec
            // offers, whatever its mode.
            ViewUtils.measureExactly(avatarView, owner.spacing, owner.spacing);
            ViewUtils.measureExactly(titleView, width, ViewUtils.dpToPx(24));
            ViewUtils.measureExactly(divider, ViewUtils.dpToPx(240), ViewUtils.dpToPx(1));
            ViewUtils.measureExactly(nameInput, width, owner.fieldSpacing);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(titleView, ViewUtils.dpToPx(16), 0);
            // The avatar and divider are placed relative to titleView's bottom, so the title must
            // be laid out first. For example, a 24dp title at top 0 puts the avatar at 36dp and
            // the divider at 84dp.
            ViewUtils.layoutAt(avatarView, ViewUtils.dpToPx(16), titleView.getBottom() + ViewUtils.dpToPxRounded(12));
            ViewUtils.layoutAt(divider, ViewUtils.dpToPx(100), titleView.getBottom() + ViewUtils.dpToPx(60));
            // The input is lifted 36dp above the divider's bottom. With the divider spanning 84dp
            // to 85dp, its top lands at 49dp.
            ViewUtils.layoutAt(nameInput, ViewUtils.dpToPx(95), divider.getBottom() - ViewUtils.dpToPx(36));
        }
    }

    /**
     * Stacked layout whose height is summed from its children: the hint, an optional name input,
     * the title, a 200dp content block and a 400dp footer, plus spacing from spacingLayout and the
     * bottom padding.
     */
    class FansGroupNameLayout extends android.widget.FrameLayout {

        private EditText nameInput;
        private TextView titleView;
        private TextView hintView;
        private TextView footerView;

        private SpacingLayout spacingLayout;
        private BaseLinearLayout contentLayout;

        FansGroupEditView owner;

        protected FansGroupNameLayout() {
            super(null);
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // The inner width leaves out headerWidth on both sides. The title and content are
            // later measured back at full width by adding that amount again.
            width = width - owner.headerWidth * 2;

            int totalHeight = 0;

            hintView.measure(0, 0);
            totalHeight += hintView.getMeasuredHeight() + spacingLayout.getSpacingAfter(hintView);

            // A hidden name input adds neither its height nor its spacing to the total, and
            // onLayout skips it with the same check.
            if (nameInput.getVisibility() == VISIBLE) {
                ViewUtils.measureExactly(nameInput, width, owner.fieldSpacing);
                totalHeight += nameInput.getMeasuredHeight() + spacingLayout.getSpacingBefore(nameInput);
            }

            ViewUtils.measureExactly(titleView, width + owner.headerWidth * 2, ViewUtils.dpToPx(24));

            ViewUtils.measureExactly(contentLayout, width + owner.headerWidth * 2, ViewUtils.dpToPx(200));
            totalHeight += titleView.getMeasuredHeight() + contentLayout.getMeasuredHeight();

            ViewUtils.measureExactly(footerView, width + owner.headerWidth * 2 - owner.headerWidth * 2, ViewUtils.dpToPx(400));

            totalHeight += footerView.getMeasuredHeight() + spacingLayout.getDefaultSpacing();

            // Only the height is computed; the width is taken straight from the spec.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight + getPaddingBottom());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            int sideSpacing = owner.headerWidth;

            ViewUtils.layoutAt(titleView, sideSpacing, sideSpacing);
            ViewUtils.layoutAt(contentLayout, 0, titleView.getBottom());
            // The hint is indented 1.5 × headerWidth; for example, headerWidth 20px puts it at x
            // 30 and y 20.
            ViewUtils.layoutAt(hintView, sideSpacing + sideSpacing / 2, sideSpacing);

            int topMark = sideSpacing;

            int footerTop = sideSpacing + sideSpacing / 2;

            topMark += hintView.getMeasuredHeight() + spacingLayout.getSpacingAfter(hintView);

            ViewUtils.layoutAt(footerView, ViewUtils.dpToPx(16), contentLayout.getBottom() + ViewUtils.dpToPx(32));

            // a visible name input goes below the content and pushes the footer under it
            if (nameInput.getVisibility() == VISIBLE) {
                // The input starts directly under the content block, indented 1.5 × headerWidth
                // like the hint.
                ViewUtils.layoutAt(nameInput, footerTop, contentLayout.getBottom());
                ViewUtils.layoutAt(footerView, ViewUtils.dpToPx(16), nameInput.getBottom());
            }
        }

        /**
         * Span that keeps the underline span type but draws its text without an underline.
         */
        class NoUnderlineSpan extends UnderlineSpan {

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);

            }

        }
    }

    public void setNameText(String name) {
        nameLayout.setNameText(name);
    }

    public String getNameText() {
        return nameLayout.getNameText();
    }
    public void setGroupBackground(String url) {
        groupBackgroundUrl = url;
        ClickGuard.isEmpty(url);
        new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    private WaFansGroupHeaderView headerView;

    public void setFansGroupHeaderView(WaFansGroupHeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar, width, 0);
        ViewUtils.measureExactly(dividerView, width, ViewUtils.dpToPx(1));

        // The scroll view gets the height left after the title bar, its 12dp gap and the button.
        ViewUtils.measureExactly(scrollView, width, height - buttonHeight - titleBar.getMeasuredHeight() - ViewUtils.dpToPx(12));
        ViewUtils.measureExactly(saveButton, width, buttonHeight);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(dividerView, 0, titleBar.getBottom());

        // The scroll view starts 12dp under the title bar. Its measured height already subtracts
        // that gap and the button, so it ends exactly where the save button begins.
        ViewUtils.layoutAt(scrollView, 0, titleBar.getBottom() + ViewUtils.dpToPx(12));

        int top_btn = getMeasuredHeight() - buttonHeight;
        // The button's top is the measured height minus buttonHeight; for example, 1920 − 144
        // gives 1776.
        ViewUtils.layoutAt(saveButton, 0, top_btn);
    }

    @Override
    public void onEvent(Object uu) {
        // The cast throws ClassCastException if anything other than an Event is delivered to this
        // listener.
        Event mEvent = (Event) uu;
        // type is copied into a local so the nested upload callback can still read it after
        // compression finishes.
        int type = mEvent.type;
        // Compression runs first, and upload starts only from the compression success callback, so
        // the url handled below always belongs to the compressed copy.
        ImageCompressor.with(getContext())
                .load(mEvent.path)
                .setTargetDir(AppDirs.getDataPath())
                .setCallback(new CompressCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file, int width, int height) {
                        MediaUploader.getInstance().uploadImageWithProgress(file.getAbsolutePath(), new MediaUploader.UploadCallback() {
                            @Override
                            public void onSuccess(String url) {
                                // Only the group-avatar crop type changes the screen; for other
                                // types the image is compressed and uploaded, but the url is not
                                // used. A failed compression or upload leaves the current avatar
                                // as it was.
                                if (type == WaPictureSelectActivity.TYPE_GROUP_AVATAR_CROP) {
                                    nameLayout.setAvatarUrl(url);
                                }
                            }

                            @Override
                            public void onFailure() {

                            }

                            @Override
                            public void onProgress(double ratio, String tip) {

                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }).launch();
    }

    protected FansGroupEditView() {
        super(null);
    }

}
