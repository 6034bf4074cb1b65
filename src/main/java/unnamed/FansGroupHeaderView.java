/*
 * Builds a transparent header below the status bar, with a back button, an avatar beside it and an
 * edit button at the right that stays only when FansGroupManager.isOwnGroup accepts the model.
 * setHeaderAlpha fades the avatar, the background colour and the back button's tint together.
 * While a FansGroupPanel is the top feature, it also sets the status bar colour. setBgColor picks
 * a contrasting tint and reapplies the current alpha, and bindModel reloads the avatar only when
 * the avatar string changes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.utils.ColorContrast;
import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupPanel;
import cn.fenbedex.fensib.home.user.ugc.WaEditUGCView;

public class FansGroupHeaderView extends FrameLayout {

    public IconButton leftButton;
    public IconButton editButton;

    public BorderedImageView avatarView;

    private int topPadding;

    private int avatarSpacing;
    private int iconSize;
    /**
     * The back button's tint target at full alpha. setBgColor replaces it with a colour
     * contrasting the background.
     */
    private int filterColor = 0xff424242;

    /**
     * The last alpha given to setHeaderAlpha, already clamped to 0..1. It also decides whether the
     * header consumes touches.
     */
    private float headerAlpha;
    private GroupInfoModel model;
    private int bgColor;

    public FansGroupHeaderView(@NonNull Context context, GroupInfoModel model) {
        super(context);
        setBackgroundColor(0);

        topPadding = ViewUtils.getStatusBarHeight();

        // A negative spacing places the avatar 4 dp inside the back button's right edge.
        avatarSpacing = ViewUtils.dpToPx(-4);
        iconSize = ViewUtils.dpToPx(48);

        leftButton = new IconButton(context);
        leftButton.setImageResource(R.drawable.ic_back);
        leftButton.setIconSize(24);
        addView(leftButton);

        editButton = new IconButton(context);
        editButton.setImageResource(R.drawable.ic_chat_family_extend);
        editButton.setFilterColor(0xffffffff);
        editButton.setIconSize(20);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when either ClickGuard check says so. Otherwise a new edit view
                // with no group model is attached through AppUiManager and set to the image type.
                if (ClickGuard.isFastDoubleClick()) {
                    return;
                }
                if (ClickGuard.shouldIntercept(getContext())) {
                    return;
                }
                WaEditUGCView waEditUGCView = new WaEditUGCView(getContext(), (GroupInfoModel) null);
                AppUiManager.getInstance().attachView(waEditUGCView, waEditUGCView.getUGCViewCallback());
                waEditUGCView.setType("image");
            }
        });
        addView(editButton);

        // Checked once, against the constructor's model. bindModel does not revisit this.
        if (!FansGroupManager.getInstance().isOwnGroup(model)) {
            editButton.setVisibility(GONE);
        }

        avatarView = new BorderedImageView(getContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(avatarView);

        bindModel(model);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // The default handling always runs, but the touch is consumed only once the header is more
        // than 80% opaque, so while it is faded the touch is left for other views.
        return headerAlpha > 0.8;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        // Only visible icon buttons are measured, each as an iconSize square. The avatar is a
        // fixed 30 dp square.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child instanceof IconButton) {
                if (child.getVisibility() != VISIBLE) {
                    continue;
                }

                ViewUtils.measureExactly(child, iconSize, iconSize);
            }
        }

        ViewUtils.setSquareSize(avatarView, ViewUtils.dpToPxRounded(30));

        // The height is the action bar height plus the status bar height, so the buttons sit below
        // the status bar.
        int h = ViewUtils.getActionBarHeight() + topPadding;

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Buttons are centred in the action-bar band. Example: status bar 72, action bar 168 and
        // icon 144 give y = 72 + 12 = 84.
        int y = topPadding + (ViewUtils.getActionBarHeight() - iconSize) / 2;

        int l = 0;

        ViewUtils.layoutAt(leftButton, l, y);

        ViewUtils.layoutAt(editButton, getMeasuredWidth() - editButton.getMeasuredWidth(), y);

        // This must follow the back button's layout, because it reads leftButton.getRight().
        ViewUtils.alignVertically(avatarView, leftButton, leftButton.getRight() + avatarSpacing);

        int w = getMeasuredWidth();

        w -= iconSize;
    }

    public void bindModel(GroupInfoModel newModel) {
        // A null model is ignored and the current one is kept.
        if (newModel == null) {
            return;
        }

        GroupInfoModel oldModel = model;
        // The model is stored before setAvatar runs, because setAvatar reads model.hasHost().
        model = newModel;

        // The avatar and its border are refreshed only on the first bind or when the avatar string
        // differs. The border is set only when the model has a theme.
        if (oldModel == null || !oldModel.avatar.equals(newModel.avatar)) {
            setAvatar(newModel.avatar);
            if (newModel.theme != null) {
                avatarView.setBorderColor(newModel.theme.getPrimaryColor(), newModel.theme.getSecondaryColor());
            }
        }
    }

    public void setHeaderAlpha(float alpha) {
        if (alpha < 0) alpha = 0;
        else if (alpha > 1) alpha = 1;

        headerAlpha = alpha;

        // When filterColor equals the pureBlack resource colour, it is replaced with opaque black
        // before blending.
        if (filterColor == getResources().getColor(R.color.pureBlack)) {
            filterColor = 0xff000000;
        }

        // The back button's tint is ColorUtils.blend of white and filterColor at this alpha, and
        // the background colour gets the same alpha.
        int filter = ColorUtils.blend(0xffffffff, filterColor, alpha);

        leftButton.setFilterColor(filter);
        avatarView.setAlpha(alpha);

        //渐变背景色
        int color = ColorUtils.withAlpha(bgColor, alpha);
        setBackgroundColor(color);

        if (AppUiManager.getInstance().getTopFeature() instanceof FansGroupPanel) {
            // At alpha 0.5 or more the status bar takes the header's colour, and below that it is
            // opaque black. The view's context must be an Activity, or the cast throws.
            if (alpha >= 0.5) {
                StatusBarUtils.setStatusBarColor((Activity) getContext(), color);
            } else {
                StatusBarUtils.setStatusBarColor((Activity) getContext(), 0xff000000);
            }

        }
    }

    public void setAvatar(String url) {
        // hasHost chooses between ViewUtils.loadImage, which gets 30 dp sizes and a 2 dp argument,
        // and the avatar's own loader.
        if (model.hasHost()) {
            ViewUtils.loadImage(avatarView, url, ViewUtils.dpToPxRounded(30), ViewUtils.dpToPxRounded(30), ViewUtils.dpToPxRounded(2));
        } else {
            avatarView.loadImage(url, ViewUtils.dpToPxRounded(30));
        }
    }

    public void setBgColor(int color) {
        this.bgColor = color;

        filterColor = ColorContrast.contrastTextColor(color);

        // Reapplying the stored alpha makes the new background and tint take effect at once.
        setHeaderAlpha(headerAlpha);
    }

    public void setSize(int width, int height) {
    }

    public void setOnJoinClicked(View.OnClickListener clickListener) {
    }

}
