/*
 * Builds a dimmed overlay that fills its parent and holds a centred white card. The card has a
 * title that depends on whether the group was just created, a hint, an optional row of round
 * colour swatches and a close button. The caller constructs the guide, may set the colour
 * listener, then calls show. show decides whether the swatch row is visible and hands the view to
 * the app's overlay manager. close detaches it through the same manager. Picking a colour does not
 * close the guide, so the user can try several pairs before tapping the button.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import unnamed.ViewUtils;

/**
 * Guide a new group holder sees over the group page: a card that welcomes them as holder and,
 * when asked to, offers theme colour pairs. Picking a pair hands (background, highlight) to the
 * colour listener. It sits in the overlay's popup layer; back or "知道了" closes it.
 */
public class WaFansGroupGuideSettingView extends FrameLayout {

    /** Background and highlight colour pairs offered by the guide. */
    private static final int[][] THEME_COLORS = {
            {0xFF2D3142, 0xFFFFC857},
            {0xFF1B4965, 0xFF62B6CB},
            {0xFF3A0CA3, 0xFFF72585},
            {0xFF2B9348, 0xFFEEEF20},
            {0xFF9D0208, 0xFFFFBA08},
            {0xFF14213D, 0xFFFCA311},
    };

    private final GroupInfoModel groupModel;
    private final LinearLayout card;
    /**
     * Kept as a field so show can hide or reveal the swatches after construction. GONE also
     * removes the space the row would take in the card.
     */
    private final LinearLayout colorRow;
    /**
     * Receives (background, highlight) from a swatch tap. It is null until set, and while it is
     * null swatch taps do nothing.
     */
    private PairResultCallback<Integer, Integer> colorChangeListener;

    public WaFansGroupGuideSettingView(Context context, GroupInfoModel groupModel, boolean fromCreate) {
        super(context);
        this.groupModel = groupModel;
        // The view itself is the dim backdrop. Being clickable, it takes taps on the area around
        // the card so they don't reach the page beneath, and those taps do not close the guide.
        setBackgroundColor(0x99000000);
        setClickable(true);

        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = ViewUtils.dpToPx(20);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(ViewUtils.dpToPx(12));
        card.setBackground(bg);

        TextView title = new TextView(context);
        title.setTextSize(18);
        title.setTextColor(0xFF333333);
        title.setGravity(Gravity.CENTER);
        // A missing model or missing name leaves an empty name between the brackets instead of the
        // text "null".
        String name = groupModel != null && groupModel.name != null ? groupModel.name : "";
        // fromCreate picks between the "created" title and the "you are now the holder" title.
        title.setText(fromCreate ? "「" + name + "」创建成功" : "你已成为「" + name + "」的圈主");
        card.addView(title);

        TextView hint = new TextView(context);
        hint.setTextSize(14);
        hint.setTextColor(0xFF808080);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(0, ViewUtils.dpToPx(10), 0, ViewUtils.dpToPx(10));
        hint.setText("换个头像、封面和主题色，让圈子更有特色吧");
        card.addView(hint);

        colorRow = new LinearLayout(context);
        colorRow.setOrientation(LinearLayout.HORIZONTAL);
        colorRow.setGravity(Gravity.CENTER);
        int size = ViewUtils.dpToPx(32);
        int margin = ViewUtils.dpToPx(5);
        // Adds one swatch per pair, in table order. Each is filled with the background colour and
        // ringed by a 3dp stroke of the highlight colour, so it previews both halves of the pair.
        for (final int[] pair : THEME_COLORS) {
            View swatch = new View(context);
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(pair[0]);
            d.setStroke(ViewUtils.dpToPx(3), pair[1]);
            swatch.setBackground(d);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so setting it after construction still
                    // takes effect. The guide stays open after a pick.
                    if (colorChangeListener != null) {
                        colorChangeListener.onResult(pair[0], pair[1]);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            colorRow.addView(swatch, lp);
        }
        card.addView(colorRow);

        TextView done = new TextView(context);
        done.setText("知道了");
        done.setTextSize(15);
        done.setTextColor(Color.WHITE);
        done.setGravity(Gravity.CENTER);
        GradientDrawable doneBg = new GradientDrawable();
        doneBg.setColor(0xFFFF6627);
        doneBg.setCornerRadius(ViewUtils.dpToPx(20));
        done.setBackground(doneBg);
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // A fixed 160x40dp pill, 16dp below the swatch row, or below the hint when the row is
        // hidden.
        LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(160), ViewUtils.dpToPx(40));
        doneParams.topMargin = ViewUtils.dpToPx(16);
        card.addView(done, doneParams);

        // The card spans the width less 30dp on each side and is centred vertically. Its height
        // follows its content.
        LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        cardParams.leftMargin = cardParams.rightMargin = ViewUtils.dpToPx(30);
        addView(card, cardParams);
    }

    public void setOnColorChangeListener(PairResultCallback<Integer, Integer> listener) {
        this.colorChangeListener = listener;
    }

    /**
     * Adds the guide to the overlay's popup layer; the colour pairs show only with showColor.
     */
    public void show(boolean showColor) {
        // Visibility is set on every call, so the same guide can be shown again with or without
        // the colours.
        colorRow.setVisibility(showColor ? VISIBLE : GONE);
        AppUiManager.getInstance().showOverlayView(this);
    }

    public void close() {
        AppUiManager.getInstance().detachView(this);
    }
}
