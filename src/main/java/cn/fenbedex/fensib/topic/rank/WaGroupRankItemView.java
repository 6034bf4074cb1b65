/*
 * Has two construction paths. The listener constructor builds six child views and measures and
 * lays them out by hand. The plain constructor leaves rankView null, and onMeasure and onLayout
 * then pass to the superclass so subclasses can lay out their own views. onModelChanged fills the
 * views from a GroupRankModel and unchecks the button, so a reused row does not keep an earlier
 * tap. Once checked, the button ignores taps until the next model arrives.
 */
package cn.fenbedex.fensib.topic.rank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import unnamed.ImageLoadUtil;
import unnamed.ViewUtils;

/**
 * One row of a topic's group ranking: place, avatar, name, description, heat and the "打榜"
 * button, which checks itself and tells the rank listener (that opens the gift panel for this
 * group). Subclasses (the podium columns) build their own views with the plain constructor and
 * use mNameView and mHeatView.
 */
public class WaGroupRankItemView extends WaBaseRecycleItem<GroupRankModel> {

    /**
     * Assigned only by the listener constructor. Subclasses built with the plain constructor must
     * create these views themselves.
     */
    protected TextView mNameView;
    protected HeatView mHeatView;

    private TextView rankView;
    private ImageView avatarView;
    private TextView descView;
    private CheckedTextView rankTopBtn;
    /**
     * Stays null on the plain path, and the click handler checks for that.
     */
    private RankItemListener listener;

    /** For subclasses that lay out their own views. */
    public WaGroupRankItemView(Context context) {
        // Leaves every private view null, which is the signal onMeasure and onLayout test.
        super(context);
    }

    public WaGroupRankItemView(Context context, RankItemListener rankListener) {
        super(context);
        this.listener = rankListener;
        setBackgroundColor(Color.WHITE);

        rankView = new TextView(context);
        rankView.setTextSize(16);
        rankView.setTextColor(0xFF808080);
        rankView.setGravity(Gravity.CENTER);
        rankView.getPaint().setFakeBoldText(true);
        addView(rankView);

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView);

        mNameView = new TextView(context);
        mNameView.setTextSize(15);
        mNameView.setTextColor(0xFF333333);
        mNameView.setSingleLine();
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mNameView);

        descView = new TextView(context);
        descView.setTextSize(12);
        descView.setTextColor(0xFFA6A6A6);
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);
        addView(descView);

        mHeatView = new HeatView(context);
        mHeatView.setTextColor(0xFFFF6627);
        addView(mHeatView);

        rankTopBtn = new CheckedTextView(context);
        rankTopBtn.setText("打榜");
        rankTopBtn.setTextSize(13);
        rankTopBtn.setGravity(Gravity.CENTER);
        int padX = ViewUtils.dpToPx(12);
        rankTopBtn.setPadding(padX, ViewUtils.dpToPx(4), padX, ViewUtils.dpToPx(4));
        // Gives the button its outlined, unchecked look before any model is bound.
        showChecked(false);
        rankTopBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once checked, further taps do nothing, so the listener fires at most once per
                // bound model.
                if (rankTopBtn.isChecked()) {
                    return;
                }
                showChecked(true);
                if (listener != null) {
                    // Passes the row itself, so the listener can reach this row's model and
                    // button.
                    listener.onItemClick(WaGroupRankItemView.this);
                }
            }
        });
        addView(rankTopBtn);
    }

    public CheckedTextView getRankTopBtn() {
        return rankTopBtn;
    }

    /**
     * Builds a new background on each call: filled with white text when checked, or a 1dp outline
     * with coloured text when not.
     */
    private void showChecked(boolean checked) {
        rankTopBtn.setChecked(checked);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(ViewUtils.dpToPx(14));
        if (checked) {
            bg.setColor(0xFFFF6627);
            rankTopBtn.setTextColor(Color.WHITE);
        } else {
            bg.setColor(Color.TRANSPARENT);
            bg.setStroke(ViewUtils.dpToPx(1), 0xFFFF6627);
            rankTopBtn.setTextColor(0xFFFF6627);
        }
        rankTopBtn.setBackground(bg);
    }

    @Override
    protected void onModelChanged(GroupRankModel model) {
        rankView.setText(String.valueOf(model.rank));
        // Places 1 to 3 get the highlight colour. All lower places stay gray.
        rankView.setTextColor(model.rank <= 3 ? 0xFFFF6627 : 0xFF808080);
        // A null or empty avatar shows the default drawable directly, without going through the
        // image loader.
        if (TextUtils.isEmpty(model.avatar)) {
            avatarView.setImageResource(R.drawable.default_avatar);
        } else {
            ImageLoadUtil.loadImageWithPlaceholder(avatarView, model.avatar, R.drawable.default_avatar);
        }
        mNameView.setText(model.name);
        descView.setText(model.desc);
        mHeatView.setHeatValue(model.getHeatValue());
        showChecked(false);
        // New text can change the measured widths, so the row measures and lays out again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A null rankView means the plain constructor was used, so the superclass handles
        // measuring.
        if (rankView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The row is always 72dp high, whatever heightMeasureSpec asks for.
        int h = ViewUtils.dpToPx(72);
        int avatar = ViewUtils.dpToPx(48);
        ViewUtils.measureExactly(rankView, ViewUtils.dpToPx(36), h);
        ViewUtils.measureExactly(avatarView, avatar, avatar);
        // A spec of 0 is UNSPECIFIED in both directions, so the button and the heat view take
        // their natural size.
        rankTopBtn.measure(0, 0);
        mHeatView.measure(0, 0);
        // Text width is what is left after the 36dp rank column, the 48dp avatar, a fixed 36dp,
        // and the button. For example, w=360 with a 60 wide button, in dp, leaves
        // 360-36-48-36-60=180. The result is clamped at 0 on narrow rows.
        int textW = Math.max(0, w - ViewUtils.dpToPx(36) - avatar - ViewUtils.dpToPx(36) - rankTopBtn.getMeasuredWidth());
        mNameView.measure(MeasureSpec.makeMeasureSpec(textW, MeasureSpec.AT_MOST), 0);
        descView.measure(MeasureSpec.makeMeasureSpec(textW, MeasureSpec.AT_MOST), 0);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (rankView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int h = getMeasuredHeight();
        ViewUtils.layoutAt(rankView, 0, 0);
        ViewUtils.layoutAt(avatarView, rankView.getRight(), (h - avatarView.getMeasuredHeight()) / 2);
        int x = avatarView.getRight() + ViewUtils.dpToPx(12);
        // Name, description and heat are stacked and centred vertically as one block.
        int textH = mNameView.getMeasuredHeight() + descView.getMeasuredHeight() + mHeatView.getMeasuredHeight();
        int y = (h - textH) / 2;
        ViewUtils.layoutAt(mNameView, x, y);
        y += mNameView.getMeasuredHeight();
        ViewUtils.layoutAt(descView, x, y);
        y += descView.getMeasuredHeight();
        ViewUtils.layoutAt(mHeatView, x, y);
        // The button sits 16dp in from the right edge and is centred vertically.
        ViewUtils.layoutAt(rankTopBtn, getMeasuredWidth() - ViewUtils.dpToPx(16) - rankTopBtn.getMeasuredWidth(),
                (h - rankTopBtn.getMeasuredHeight()) / 2);
    }
}
