/*
 * Fans-group settings screen: a background image behind the title bar, a small view at the title
 * bar's right, a scroll view holding the settings form, and a save button at the bottom. The form
 * stacks name, description, a radio group, a label, an optional cipher input, and info, hint and
 * footer rows. It sums their heights in onMeasure and replays the same offsets in onLayout. While
 * the view is attached, picked images arrive over the main-thread event bus and are compressed and
 * uploaded. The upload url then goes to the avatar or the background, depending on the event type.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppDirs;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.WaPictureSelectActivity;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.widget.TitleBar;

import java.io.File;

import org.json.JSONObject;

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

public class FansGroupHeaderView extends FrameLayout implements EventListener {

    private TitleBar titleBar;

    private ImageView backgroundImage;
    private View avatarView;

    private ScrollView scrollView;
    private FansGroupSettingsLayout settingsLayout;
    private FansGroupAvatarLayout avatarLayout;

    private Button saveButton;
    private String groupBackgroundUrl;

    private GroupInfoModel groupModel;

    private int avatarSize;
    private int nameFieldHeight;
    private int cipherFieldHeight;
    private int buttonHeight;
    private int spacing;

    private int titleLeft;
    private int titleTop;

    private int sidePadding;
    private int footerHeight;
    private int fieldPadding;
    private int nameFieldTop;
    private int bottomBarHeight;

    private WaFansGroupHeaderView headerView;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so events are handled only while the view is on screen;
        // the unregister on detach is its required pair.
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MainThreadEventBus.getInstance().unregister(this);
    }

    /**
     * Overlay that fills its bounds with a background image, centres an avatar sized
     * owner.nameFieldTop, and puts a badge of owner.avatarSize on the avatar's corner. owner must
     * be set before measuring.
     */
    class FansGroupAvatarLayout extends FrameLayout {

        private ImageView backgroundImage;
        private ImageView avatar;
        private View badgeView;

        FansGroupHeaderView owner;

        protected FansGroupAvatarLayout() {
            super(null);
        }

        private String avatarUrl;

        public void setAvatarUrl(String url) {
            avatarUrl = url;
            // The crop takes owner.nameFieldTop, the same value used for the avatar's measured
            // width and height.
            CircleCropTransformation cut = new CircleCropTransformation(WaApplication.appContext, owner.nameFieldTop);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.fansgroup_setting_image_default)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(cut);

            // Returns early when the context is destroyed, so no request starts for a finished
            // screen; avatarUrl was already stored above.
            if (ClickGuard.isContextDestroyed(getContext()))
                return;
            ImageLoader.with(getContext()).load(url).apply(options).into(avatar);

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            ViewUtils.measureExactly(backgroundImage, width, height);
            ViewUtils.measureExactly(avatar, owner.nameFieldTop, owner.nameFieldTop);
            ViewUtils.measureExactly(badgeView, owner.avatarSize, owner.avatarSize);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(backgroundImage, 0, 0);

            // For example, a 360×240 layout with nameFieldTop 80 centres the avatar at (140, 80).
            // A badge of 24 then lands at (196, 136), inside the avatar's bottom-right corner.
            int avatarLeft = (getMeasuredWidth() - owner.nameFieldTop) / 2;
            int avatarTop = (getMeasuredHeight() - owner.nameFieldTop) / 2;
            ViewUtils.layoutAt(avatar, avatarLeft, avatarTop);
            // the badge sits on the bottom-right corner of the avatar
            ViewUtils.layoutAt(badgeView, avatarLeft + owner.nameFieldTop - owner.avatarSize, avatarTop + owner.nameFieldTop - owner.avatarSize);


        }
    }

    /**
     * Settings form laid out by hand. onMeasure and onLayout walk the children in the same order
     * and must agree on which rows exist and on the spacing between them.
     */
    class FansGroupSettingsLayout extends android.widget.FrameLayout {

        private EditText nameInput;
        private EditText cipherInput;
        private EditText descInput;
        private RadioGroup radioGroup;

        private TextView labelView;
        private TextView infoView;
        private View dividerTop;
        private TextView hintView;
        private View dividerBottom;
        private TextView footerView;

        private SpacingLayout spacingLayout;

        FansGroupHeaderView owner;

        public void setNameText(String text) {
            nameInput.setText(text);
        }

        /**
         * The text is set only when the cipher input is visible, so a cipher that arrives while
         * the input is hidden is dropped.
         */
        public void setCipherText(String text) {
            if (cipherInput.getVisibility() == VISIBLE)
                cipherInput.setText(text);
        }

        protected FansGroupSettingsLayout() {
            super(null);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            int topMark = 0;

            // The content width leaves out sidePadding on both sides; every full-width field uses
            // this reduced width.
            width = width - owner.sidePadding * 2;

            ViewUtils.measureExactly(nameInput, width, owner.nameFieldHeight);
            topMark += nameInput.getMeasuredHeight() + spacingLayout.getSpacingAfter(nameInput);

            ViewUtils.measureExactly(descInput, width, owner.cipherFieldHeight);
            topMark += descInput.getMeasuredHeight() + spacingLayout.getSpacingAfter(descInput);

            // A spec of 0 means UNSPECIFIED with size 0, so the radio group and the label take
            // their natural size.
            radioGroup.measure(0, 0);
            topMark += radioGroup.getMeasuredHeight() + spacingLayout.getSpacingAfter(radioGroup);

            labelView.measure(0, 0);

            topMark += labelView.getMeasuredHeight() + spacingLayout.getSpacingAfter(labelView);

            // A hidden cipher input adds neither height nor spacing; onLayout makes the same
            // visibility check so the rows below stay aligned.
            if (cipherInput.getVisibility() == VISIBLE) {
                ViewUtils.measureExactly(cipherInput, width, owner.nameFieldHeight);
                topMark += cipherInput.getMeasuredHeight() + spacingLayout.getSpacingBefore(cipherInput);
            }

            ViewUtils.measureExactly(infoView, width, owner.spacing);
            topMark += infoView.getMeasuredHeight() + spacingLayout.getDefaultSpacing();

            // Both dividers are measured as sidePadding × sidePadding squares that sit to the left
            // of the hint and footer rows.
            ViewUtils.measureExactly(dividerTop, owner.sidePadding, owner.sidePadding);
            topMark += dividerTop.getMeasuredHeight() + spacingLayout.getDefaultSpacing();

            // The hint and footer are narrower by two more sidePadding. For example, width 400 and
            // sidePadding 20 give a 360 content width and a 320 hint. Laid out at x 60, the hint
            // ends at 380, which is width − sidePadding.
            ViewUtils.measureExactly(hintView, width - owner.sidePadding * 2, owner.buttonHeight);
            topMark += hintView.getMeasuredHeight() + spacingLayout.getDefaultSpacing();

            ViewUtils.measureExactly(dividerBottom, owner.sidePadding, owner.sidePadding);
            topMark += dividerBottom.getMeasuredHeight() + spacingLayout.getDefaultSpacing();

            ViewUtils.measureExactly(footerView, width - owner.sidePadding * 2, owner.footerHeight);
            topMark += footerView.getMeasuredHeight() + spacingLayout.getDefaultSpacing();

            // Only the height is derived from the rows; the width is taken unchanged from the
            // spec.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), topMark + getPaddingBottom());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Layout starts sidePadding down from the top and advances by the configured
            // nameFieldHeight and cipherFieldHeight rather than by those inputs' measured heights.
            int topMark = owner.sidePadding;
            ViewUtils.layoutAt(nameInput, owner.sidePadding, topMark);

            topMark += owner.nameFieldHeight + spacingLayout.getSpacingAfter(nameInput);
            ViewUtils.layoutAt(descInput, owner.sidePadding, topMark);

            topMark += owner.cipherFieldHeight + spacingLayout.getSpacingAfter(descInput);
            // The radio group and the label are indented 1.5 × sidePadding, while the text fields
            // sit at sidePadding.
            ViewUtils.layoutAt(radioGroup, owner.sidePadding + owner.sidePadding / 2, topMark);

            topMark += radioGroup.getMeasuredHeight() + spacingLayout.getSpacingAfter(radioGroup);

            ViewUtils.layoutAt(labelView, owner.sidePadding + owner.sidePadding / 2, topMark);
            topMark += labelView.getMeasuredHeight() + spacingLayout.getSpacingAfter(labelView);

            if (cipherInput.getVisibility() == VISIBLE) {
                topMark += spacingLayout.getSpacingBefore(cipherInput);
                ViewUtils.layoutAt(cipherInput, owner.sidePadding, topMark);
                topMark += cipherInput.getMeasuredHeight();
            }

            topMark += spacingLayout.getSpacingBefore(infoView);
            ViewUtils.layoutAt(infoView, owner.sidePadding, topMark);

            topMark += infoView.getMeasuredHeight() + spacingLayout.getDefaultSpacing();
            ViewUtils.layoutAt(dividerTop, owner.sidePadding + owner.sidePadding / 2, topMark);
            // dividerTop.getWidth() is already valid here because the divider was laid out on the
            // line above. The hint starts half a sidePadding past the divider's right edge.
            ViewUtils.layoutAt(hintView, owner.sidePadding + owner.sidePadding / 2 + dividerTop.getWidth() + owner.sidePadding / 2, topMark);

            // Advances by buttonHeight, the height the hint row was measured to, so the lower
            // divider and footer sit under the hint.
            topMark += owner.buttonHeight + spacingLayout.getDefaultSpacing();
            ViewUtils.layoutAt(dividerBottom, owner.sidePadding + owner.sidePadding / 2, topMark);
            ViewUtils.layoutAt(footerView, owner.sidePadding + owner.sidePadding / 2 + dividerBottom.getWidth() + owner.sidePadding / 2, topMark);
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

    private void getGroupCipher() {
        // groupModel must be set before this is called, since its groupId keys the request.
        FansGroupManager.getCipher(groupModel.groupId, new ValueResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // A null result leaves the input untouched. optString returns an empty default
                // instead of null when the key is absent.
                if (jsonObject != null) settingsLayout.setCipherText(jsonObject.optString("visibility_code"));
            }
        });
    }

    public void setGroupBackground(String url) {
        groupBackgroundUrl = url;
        // groupBackgroundUrl keeps the url as passed, even when it is empty; only the image that
        // gets loaded falls back to a fixed default.
        if (ClickGuard.isEmpty(url))
            url = "https://images.example/default/fans_groupo_default_bg.png";// default url

        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        // Returns early when the context is destroyed, so nothing is loaded into a finished
        // screen.
        if (ClickGuard.isContextDestroyed(getContext()))
            return;

        ImageLoader.with(getContext()).load(url).apply(options).into(backgroundImage);
    }


    public void setFansGroupName(String name) {
        settingsLayout.setNameText(name);
    }

    public void setFansGroupHeaderView(WaFansGroupHeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar, width, 0);
        ViewUtils.measureExactly(avatarView, titleLeft, titleTop);
        // The background's height is fieldPadding plus the status bar height, and it is laid out
        // at (0, 0), so it extends under the status bar.
        ViewUtils.measureExactly(backgroundImage, width, fieldPadding + ViewUtils.getStatusBarHeight());

        // The scroll view fills the space between the title bar and the bottom bar; for example,
        // 1920 − 150 − 200 leaves 1570.
        ViewUtils.measureExactly(scrollView, width, height - bottomBarHeight - titleBar.getMeasuredHeight());
        ViewUtils.measureExactly(saveButton, width, bottomBarHeight);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(backgroundImage, 0, 0);

        // Places the view sidePadding in from the right edge; for example, width 1080, sidePadding
        // 40 and titleLeft 60 give x 980.
        int avatarLeft = getMeasuredWidth() - sidePadding - titleLeft;
        // Centres the view vertically in the part of the title bar below the status bar. For
        // example, title bar 200, status bar 60 and titleTop 40 give 200 − (200 − 60 − 40) / 2 −
        // 40 = 110, which centres the 40px view on 130.
        int avatarTop = titleBar.getMeasuredHeight() - ((titleBar.getMeasuredHeight() - ViewUtils.getStatusBarHeight() - titleTop) / 2) - titleTop;
        ViewUtils.layoutAt(avatarView, avatarLeft, avatarTop);
        // The scroll view starts under the title bar, while the background image runs behind both.
        int top_scroll = titleBar.getMeasuredHeight();
        ViewUtils.layoutAt(scrollView, 0, top_scroll);

        int top_btn = getMeasuredHeight() - bottomBarHeight;
        ViewUtils.layoutAt(saveButton, 0, top_btn);
    }

    @Override
    public void onEvent(Object uu) {
        // The cast throws ClassCastException if anything other than an Event is delivered; type is
        // kept as a local for the nested callback.
        Event mEvent = (Event) uu;
        int type = mEvent.type;
        ImageCompressor.with(getContext())
                .load(mEvent.path)
                .setTargetDir(AppDirs.getDataPath())
                .setCallback(new CompressCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file, int width, int height) {
                        // Upload starts only after compression succeeds, so the url handled below
                        // belongs to the compressed copy.
                        MediaUploader.getInstance().uploadImageWithProgress(file.getAbsolutePath(), new MediaUploader.UploadCallback() {
                            @Override
                            public void onSuccess(String url) {
                                // A group-avatar crop updates the avatar and a moment image
                                // replaces the background; any other type is uploaded but its url
                                // is not used.
                                if (type == WaPictureSelectActivity.TYPE_GROUP_AVATAR_CROP) {
                                    avatarLayout.setAvatarUrl(url);
                                } else if (type == WaPictureSelectActivity.TYPE_MOMENT_IMAGE) {
                                    setGroupBackground(url);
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

    protected FansGroupHeaderView() {
        super(null);
    }

}
