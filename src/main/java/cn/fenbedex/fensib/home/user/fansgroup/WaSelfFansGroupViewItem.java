/*
 * Lays out a fixed 72dp row by hand. onModelChanged fills the child views from a GroupInfoModel
 * and decides which optional parts are visible. onMeasure reserves room on the right for the
 * visible action button and unread badge. onLayout places the text block vertically centred beside
 * the avatar. The action button's settings live in fields set by setActionParams, and bindAction
 * re-applies them for every bound model. Because of that, a recycled row does not keep the done
 * state of the group it showed before.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.UnreadBadgeView;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

/**
 * One group row: avatar, name, member count and, unless turned off, the group's description.
 * Lists of my own groups also show the unread count. A row can carry an action button
 * (setActionParams) that shows the done text and stops taking taps once its click ran. A tap on
 * the row opens the group, unless the list set its own item listener.
 */
public class WaSelfFansGroupViewItem extends WaBaseRecycleItem<GroupInfoModel> {

    /** Decides, per group, whether the row's action button is offered. */
    public interface ActionFilter {
        /**
         * Each default forwards to the other, so an implementation overrides either one and gets
         * both. Overriding neither makes the two call each other without end. bindAction asks only
         * accept.
         */
        default boolean accept(GroupInfoModel model) {
            return isActionEnabled(model);
        }

        default boolean isActionEnabled(GroupInfoModel model) {
            return accept(model);
        }
    }

    /**
     * Set once at construction. Only rows built with true ever show the unread badge.
     */
    private final boolean showUnread;
    /**
     * Defaults to true. setHasOverView turns the description line off for lists that don't want
     * it.
     */
    private boolean hasOverView = true;

    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView countView;
    private final TextView overView;
    private final UnreadBadgeView badgeView;
    private final TextView actionView;
    private final View divider;

    /**
     * The action settings survive model changes, because bindAction reads them each time a group
     * is bound. With a null actionText or a null filter the button stays hidden.
     */
    private String actionText;
    private String doneText;
    private ActionFilter actionFilter;
    private View.OnClickListener actionListener;

    public WaSelfFansGroupViewItem(Context context) {
        this(context, false);
    }

    public WaSelfFansGroupViewItem(Context context, boolean showUnread) {
        super(context);
        this.showUnread = showUnread;
        setBackgroundColor(Color.WHITE);

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView);

        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(0xFF424242);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);

        countView = new TextView(context);
        countView.setTextSize(12);
        countView.setTextColor(0xFF808080);
        addView(countView);

        overView = new TextView(context);
        overView.setTextSize(12);
        overView.setTextColor(0xFFA6A6A6);
        overView.setSingleLine();
        overView.setEllipsize(TextUtils.TruncateAt.END);
        addView(overView);

        badgeView = new UnreadBadgeView(context);
        badgeView.setVisibility(GONE);
        addView(badgeView);

        actionView = new TextView(context);
        actionView.setTextSize(13);
        actionView.setGravity(Gravity.CENTER);
        int pad = ViewUtils.dpToPx(10);
        actionView.setPadding(pad, ViewUtils.dpToPx(4), pad, ViewUtils.dpToPx(4));
        actionView.setVisibility(GONE);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps when no listener is set and taps on a button that is already done.
                if (actionListener == null || !actionView.isEnabled()) {
                    return;
                }
                actionListener.onClick(v);
                // Without a done text, the button stays live after the click and can be tapped
                // again.
                if (!TextUtils.isEmpty(doneText)) {
                    setActionDone();
                }
            }
        });
        addView(actionView);

        divider = new View(context);
        divider.setBackgroundColor(0xFFEFF1F4);
        addView(divider);
    }

    public GroupInfoModel getModel() {
        return mModel;
    }

    public void setHasOverView(boolean hasOverView) {
        this.hasOverView = hasOverView;
        // Recomputed from the bound model at once. Before any model is bound the line stays
        // hidden, and onModelChanged applies the flag to later models.
        overView.setVisibility(hasOverView && mModel != null && !TextUtils.isEmpty(mModel.description) ? VISIBLE : GONE);
        requestLayout();
    }

    /**
     * The action button shows actionText while the filter accepts the row's group; after a tap it
     * shows doneText (when given) and is greyed out.
     */
    public void setActionParams(String actionText, String doneText, ActionFilter filter, View.OnClickListener listener) {
        this.actionText = actionText;
        this.doneText = doneText;
        this.actionFilter = filter;
        this.actionListener = listener;
        // Applied now only if a group is already bound. Otherwise the next onModelChanged picks
        // the settings up.
        if (mModel != null) {
            bindAction(mModel);
        }
    }

    @Override
    protected void onModelChanged(GroupInfoModel model) {
        // An empty avatar url shows the default picture directly instead of going through the
        // loader.
        if (TextUtils.isEmpty(model.avatar)) {
            avatarView.setImageResource(R.drawable.default_avatar);
        } else {
            ImageLoadUtil.loadImageWithPlaceholder(avatarView, model.avatar, R.drawable.default_avatar);
        }
        nameView.setText(model.name);
        int count = model.size;
        // Counts up to 10000 show in full. Larger counts show whole ten-thousands, rounded down:
        // 10000 shows 成员10000, 25800 shows 成员2万 and 19999 shows 成员1万.
        countView.setText(count <= 10000 ? "成员" + count : "成员" + count / 10000 + "万");
        overView.setText(model.description);
        overView.setVisibility(hasOverView && !TextUtils.isEmpty(model.description) ? VISIBLE : GONE);

        // Any non-zero unread count shows the badge, but only in lists built with showUnread.
        if (showUnread && model.unreadCount != 0) {
            badgeView.setVisibility(VISIBLE);
            badgeView.setNum(model.unreadCount);
        } else {
            badgeView.setVisibility(GONE);
        }
        bindAction(model);
        requestLayout();
    }

    private void bindAction(GroupInfoModel model) {
        // The button shows only when the text and the filter are both set and the filter accepts
        // this group.
        if (actionText == null || actionFilter == null || !actionFilter.accept(model)) {
            actionView.setVisibility(GONE);
            return;
        }
        actionView.setVisibility(VISIBLE);
        // Re-enabling and restyling here undo any done state left from the group this row showed
        // before.
        actionView.setEnabled(true);
        actionView.setText(actionText);
        actionView.setTextColor(Color.WHITE);
        actionView.setBackground(roundRect(0xFFFF6627));
    }

    private void setActionDone() {
        // Disabled so the click guard above rejects further taps. The grey style marks the action
        // as done.
        actionView.setEnabled(false);
        actionView.setText(doneText);
        actionView.setTextColor(0xFF808080);
        actionView.setBackground(roundRect(0xFFEFF1F4));
        requestLayout();
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(ViewUtils.dpToPx(14));
        return d;
    }

    @Override
    public void onClick(View view) {
        // An item listener set by the list takes over the whole tap. Opening the group is only the
        // fallback.
        if (mItemClickListener != null) {
            super.onClick(view);
            return;
        }
        if (mModel != null) {
            FansGroupManager.getInstance().openGroup(getContext(), mModel);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed at 72dp whatever the parent asks. The width is taken from the spec's
        // size.
        int h = ViewUtils.dpToPx(72);
        int avatar = ViewUtils.dpToPx(48);
        ViewUtils.measureExactly(avatarView, avatar, avatar);
        // The action and the badge are measured unconstrained, so they keep their natural width
        // and the text gets what is left.
        actionView.measure(0, 0);
        badgeView.measure(0, 0);
        int right = actionView.getVisibility() == VISIBLE ? actionView.getMeasuredWidth() + ViewUtils.dpToPx(12) : 0;
        if (badgeView.getVisibility() == VISIBLE) {
            right += badgeView.getMeasuredWidth() + ViewUtils.dpToPx(8);
        }
        // The 36dp covers the 12dp left margin, the 12dp gap after the avatar and the 12dp right
        // margin. Example: a 360dp row with a 60dp action and no badge reserves 72dp on the right.
        // That leaves 360 - 48 - 36 - 72 = 204dp for the name and description. A negative result
        // is clamped to 0.
        int textW = Math.max(0, w - avatar - ViewUtils.dpToPx(36) - right);
        nameView.measure(MeasureSpec.makeMeasureSpec(textW, MeasureSpec.AT_MOST), 0);
        countView.measure(0, 0);
        overView.measure(MeasureSpec.makeMeasureSpec(textW, MeasureSpec.AT_MOST), 0);
        // The divider starts where the text starts, at 12dp + 48dp + 12dp = 72dp. It is w - 72dp
        // wide, so it runs to the right edge, and it is 1px tall.
        ViewUtils.measureExactly(divider, w - avatar - ViewUtils.dpToPx(24), 1);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int h = getMeasuredHeight();
        int l = ViewUtils.dpToPx(12);
        ViewUtils.layoutAt(avatarView, l, (h - avatarView.getMeasuredHeight()) / 2);
        int x = avatarView.getRight() + ViewUtils.dpToPx(12);
        // The text block's height counts the description only when it is visible, so both two-line
        // and three-line rows come out centred.
        int textH = nameView.getMeasuredHeight() + countView.getMeasuredHeight();
        if (overView.getVisibility() == VISIBLE) {
            textH += overView.getMeasuredHeight();
        }
        int y = (h - textH) / 2;
        ViewUtils.layoutAt(nameView, x, y);
        y += nameView.getMeasuredHeight();
        ViewUtils.layoutAt(countView, x, y);
        y += countView.getMeasuredHeight();
        if (overView.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(overView, x, y);
        }
        // From the right: a 12dp margin, then the action button, an 8dp gap, then the badge.
        // Without an action, the badge sits at the margin.
        int r = getMeasuredWidth() - ViewUtils.dpToPx(12);
        if (actionView.getVisibility() == VISIBLE) {
            r -= actionView.getMeasuredWidth();
            ViewUtils.layoutAt(actionView, r, (h - actionView.getMeasuredHeight()) / 2);
            r -= ViewUtils.dpToPx(8);
        }
        if (badgeView.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(badgeView, r - badgeView.getMeasuredWidth(), (h - badgeView.getMeasuredHeight()) / 2);
        }
        // The divider sits on the last pixel row, lined up with the text column.
        ViewUtils.layoutAt(divider, x, h - 1);
    }
}
