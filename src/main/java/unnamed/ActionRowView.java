/*
 * Builds a fixed-height settings row by hand: an optional icon and a title on the left, a right
 * arrow at the right edge, and optionally an add-on view left of the arrow plus a content view
 * inset from the left. The constructor creates the children, and onMeasure gives each one fixed dp
 * sizes. onLayout places them from the right edge leftward, so the add-on's spot depends on
 * whether the arrow is visible. One specific title string switches the title to a larger, bold,
 * danger-colored style that is pinned to the right edge.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ui.UiUtils;

import cn.fenbedex.fensib.R;
public class ActionRowView extends ViewGroup {

    private ImageView icon;
    private TextView titleView;
    private TextView dangerTextView;
    private ImageView arrowView;

    private View content;
    private View addOn;

    private int padding;
    private int height;
    private int iconSize, iconPadding;

    /**
     * Form with no icon; an iconRes of 0 skips creating the icon view.
     */
    public ActionRowView(Context context, String title) {
        this(context, 0, title);
    }

    public ActionRowView(Context context, int iconRes, String title) {
        super(context);

        setBackgroundColor(Color.WHITE);

        // Sizes are converted from dp once; iconPadding is used as the arrow's square size, not as
        // spacing.
        iconSize = UiUtils.dpToPx(getContext(), 18);
        padding = UiUtils.dpToPx(getContext(), 16);
        height = UiUtils.dpToPx(getContext(), 50);
        iconPadding = UiUtils.dpToPx(getContext(), 18);

        if (iconRes != 0) {
            icon = new ImageView(getContext());
            icon.setBackgroundResource(R.drawable.i_icon_btn_bg);
            icon.setImageResource(iconRes);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(icon);
        }

        titleView = new TextView(getContext());
        titleView.setText(title);

        // Only this exact title gets the danger style and is also kept in dangerTextView, which
        // makes onLayout move it to the right edge; setName later changes the text but not this
        // style.
        if (title.equals("删除并退出")) {
            dangerTextView = titleView;
            titleView.setTextSize(18);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setTextColor(getResources().getColor(R.color.wa_status_danger));
            titleView.setGravity(Gravity.LEFT);
        } else {
            titleView.setTextSize(16);
            titleView.setTextColor(getResources().getColor(R.color.wa_text_948D86));
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        addView(titleView);

        arrowView = new ImageView(getContext());
        arrowView.setImageResource(R.drawable.i_arrow_right);
        addView(arrowView);
    }

    public void setName(String name) {
        titleView.setText(name);
    }


    public void setArrowVisible(boolean visible) {
        if (visible) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
    }

    /**
     * Keeps at most one add-on: any previous one is taken out of the row before the new one is
     * added.
     */
    public void setAddOn(View addOn) {
        removeAddOn();
        this.addOn = addOn;
        addView(this.addOn);
    }

    public View getAddOn() {
        return addOn;
    }

    /**
     * Does nothing when no add-on is set.
     */
    public void removeAddOn() {
        if (addOn == null) {
            return;
        }
        removeView(addOn);
        addOn = null;
    }

    public void setContent(View content) {
        this.content = content;
        addView(this.content);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (icon != null) {
            UiUtils.measureExactly(icon, iconSize, iconSize);
        }
        // The title gets a fixed 240 dp width and the full row height, so its vertical gravity
        // centers the text in the row.
        UiUtils.measureExactly(titleView, UiUtils.dpToPx(getContext(), 240), height);
        UiUtils.measureExactly(arrowView, iconPadding, iconPadding);

        // The add-on must already have layout params. WRAP_CONTENT passes a spec of 0, which is
        // UNSPECIFIED with size 0, so the add-on picks its own size. MATCH_PARENT takes the row's
        // full width or the incoming height, and any other value is used as an exact pixel size.
        if (addOn != null) {
            LayoutParams params = addOn.getLayoutParams();
            int childWidthSpec, childHeightSpec;
            if (params.width == LayoutParams.WRAP_CONTENT) {
                childWidthSpec = 0;
            } else if (params.width == LayoutParams.MATCH_PARENT) {
                int size = MeasureSpec.getSize(widthMeasureSpec);
                childWidthSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
            }

            if (params.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = 0;
            } else if (params.height == LayoutParams.MATCH_PARENT) {
                int size = MeasureSpec.getSize(heightMeasureSpec);
                childHeightSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            }
            addOn.measure(childWidthSpec, childHeightSpec);
        }

        // Content is as wide as the row minus its 96 dp left inset and another 48 dp; a 1080 px
        // row at 3x density gives 1080 - 288 - 144 = 648 px.
        int contentWidth = width - ViewUtils.dpToPxRounded(48 + 48) - ViewUtils.dpToPxRounded(48);
        if (content != null) {
            ViewUtils.measureExactly(content, contentWidth, height);
        }

        // The row ignores the height spec and is always 50 dp tall.
        setMeasuredDimension(width, this.height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = padding;

        if (icon != null) {
            int offsetY = (getMeasuredHeight() - icon.getMeasuredHeight()) / 2;
            UiUtils.layoutAt(icon, left, offsetY);
            // The title starts 12 dp after the icon, or at the left padding when there is no icon.
            left += icon.getMeasuredWidth() + UiUtils.dpToPx(getContext(), 12);
        }
        UiUtils.layoutAt(titleView, left, 0);

        // widthRight walks leftward from the right edge, and each view placed moves it further
        // left.
        int widthRight = getMeasuredWidth();

        // A GONE arrow gives up its slot, leaving only a 4 dp margin. At 3x density in a 1080 px
        // row, the 54 px arrow goes at 1080 - (54 + 48) = 978, and a 100 px add-on then sits at
        // 978 - 30 - 100 = 848.
        if (arrowView.getVisibility() == View.VISIBLE) {
            widthRight = widthRight - (arrowView.getMeasuredWidth() + padding);
            int offsetY = (getMeasuredHeight() - arrowView.getMeasuredHeight()) / 2;
            UiUtils.layoutAt(arrowView, widthRight, offsetY);
        } else {
            widthRight = widthRight - UiUtils.dpToPx(getContext(), 4);
        }

        if (addOn != null) {
            widthRight -= UiUtils.dpToPx(getContext(), 10) + addOn.getMeasuredWidth();
            int offsetY = (getMeasuredHeight() - addOn.getMeasuredHeight()) / 2;
            UiUtils.layoutAt(addOn, widthRight, offsetY);
        }

        // dangerTextView is the same object as titleView, so the danger title is laid out a second
        // time, flush with the right edge and a quarter of the row height down.
        if (dangerTextView != null) {
            int dangerLeft = getMeasuredWidth() - dangerTextView.getMeasuredWidth();
            int dangerTop = getMeasuredHeight() / 4;
            UiUtils.layoutAt(dangerTextView, dangerLeft, dangerTop);
        }

        if (content != null) {
            // Content starts 96 dp from the left, matching the inset taken off its width in
            // onMeasure.
            ViewUtils.layoutAt(content, ViewUtils.dpToPxRounded(48 + 48), 0);
        }
    }
}
