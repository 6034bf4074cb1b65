/*
 * Binds a GroupInfoModel to a recycler row and uses the model's isTop flag as its selected state.
 * onModelChanged loads the avatar and name, paints the check and registers a callback on the
 * model, so a later change reported by the model repaints the check while this row still shows it.
 * A click flips isTop, repaints and hands the model to selectCallback. In single-select mode,
 * layout.clearSelection runs first, but only when the group is being turned on. Measure and layout
 * are done by hand: the row is 60dp high with a 40dp avatar on the left, a 20dp check on the right
 * and the name between them.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

/**
 * One group in the "post to groups" picker: avatar, name and a check circle. A tap flips the
 * group's selection (isTop) and reports the group; in single-select mode picking a group first
 * clears the layout's other picks.
 */
public class WaSelectGroupItem extends WaBaseRecycleItem<GroupInfoModel> {

    /**
     * When false, turning a group on first calls layout.clearSelection.
     */
    private final boolean multiSelect;
    private final GroupSelectLayout layout;
    /**
     * An untyped callback, called with the bound model after every flip.
     */
    private final ValueResultCallback selectCallback;

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView checkView;

    public WaSelectGroupItem(Context context, boolean multiSelect, GroupSelectLayout layout, ValueResultCallback selectCallback) {
        super(context);
        this.multiSelect = multiSelect;
        this.layout = layout;
        this.selectCallback = selectCallback;
        setBackgroundColor(Color.WHITE);

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView);

        nameView = new TextView(context);
        nameView.setTextSize(15);
        nameView.setTextColor(0xFF333333);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);

        checkView = new TextView(context);
        checkView.setGravity(Gravity.CENTER);
        checkView.setTextSize(12);
        checkView.setTextColor(Color.WHITE);
        addView(checkView);
    }

    @Override
    protected void onModelChanged(final GroupInfoModel model) {
        // A null or empty avatar url shows the default drawable without a load.
        if (TextUtils.isEmpty(model.avatar)) {
            avatarView.setImageResource(R.drawable.default_avatar);
        } else {
            ImageLoadUtil.loadImageWithPlaceholder(avatarView, model.avatar, R.drawable.default_avatar);
        }
        nameView.setText(model.name);
        // The callback ignores its exception and only repaints. The mModel check matters because a
        // recycled row now bound to another model may still be registered on the old one, and it
        // must not repaint the check for a group it no longer shows.
        model.setCallback(new ExceptionCallback() {
            @Override
            public void onException(Exception e) {
                if (mModel == model) {
                    showChecked(model.isTop);
                }
            }
        });
        showChecked(model.isTop);
    }

    @Override
    public void onClick(View view) {
        // Clicks before any model is bound are ignored.
        if (mModel == null) {
            return;
        }
        // Deselecting the current pick does not clear the others. clearSelection runs before the
        // flip, so this model is set true afterwards whatever clearSelection resets.
        if (!multiSelect && !mModel.isTop) {
            layout.clearSelection();
        }
        mModel.isTop = !mModel.isTop;
        showChecked(mModel.isTop);
        selectCallback.onResult(mModel);
    }

    /**
     * Builds a new drawable on each call: a filled orange circle with a tick, or a hollow grey
     * ring with no text.
     */
    private void showChecked(boolean checked) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        if (checked) {
            circle.setColor(0xFFFF6627);
            checkView.setText("✓");
        } else {
            circle.setColor(Color.TRANSPARENT);
            circle.setStroke(ViewUtils.dpToPx(1), 0xFFCCCCCC);
            checkView.setText("");
        }
        checkView.setBackground(circle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = ViewUtils.dpToPx(60);
        int avatar = ViewUtils.dpToPx(40);
        int check = ViewUtils.dpToPx(20);
        ViewUtils.measureExactly(avatarView, avatar, avatar);
        ViewUtils.measureExactly(checkView, check, check);
        // The name gets at most the width minus the avatar, the check and 56dp. With a 360dp row
        // that leaves 360 − 40 − 20 − 56 = 244dp. The 56dp covers the 16dp side paddings and 12dp
        // gap, and leaves 12dp before the check. max keeps the spec from going negative, and a
        // height spec of 0 means UNSPECIFIED.
        nameView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - avatar - check - ViewUtils.dpToPx(56)), MeasureSpec.AT_MOST), 0);
        // The height is a fixed 60dp, whatever the parent offers.
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int h = getMeasuredHeight();
        int x = ViewUtils.dpToPx(16);
        ViewUtils.layoutAt(avatarView, x, (h - avatarView.getMeasuredHeight()) / 2);
        // The name starts 12dp after the avatar's right edge and is centred vertically, like the
        // avatar.
        ViewUtils.layoutAt(nameView, avatarView.getRight() + ViewUtils.dpToPx(12), (h - nameView.getMeasuredHeight()) / 2);
        // The check is right-aligned with the same 16dp margin the avatar has on the left.
        ViewUtils.layoutAt(checkView, getMeasuredWidth() - x - checkView.getMeasuredWidth(), (h - checkView.getMeasuredHeight()) / 2);
    }
}
