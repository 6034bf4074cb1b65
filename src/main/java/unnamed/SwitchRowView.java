/*
 * Lays out a fixed-height settings row with an optional icon and a title on the left and a switch
 * on the right. The switch is inflated from a layout, and its checked changes go to whatever
 * listener is currently set on the row, so callers can set or replace that listener at any time.
 * onMeasure gives each child fixed dp sizes and onLayout places them in one pass.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ui.UiUtils;

import cn.fenbedex.fensib.R;
public class SwitchRowView extends ViewGroup {

    private ImageView icon;
    private TextView titleView;
    private Switch switchView;

    private int padding;
    private int iconSize;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public SwitchRowView(Context context, int iconRes, String title) {
        super(context);

        setBackgroundColor(Color.WHITE);

        iconSize = UiUtils.dpToPx(getContext(), 32);
        padding = UiUtils.dpToPx(getContext(), 12);

        if (iconRes != 0) {
            icon = new ImageView(getContext());
            icon.setBackgroundResource(R.drawable.i_icon_btn_bg);
            icon.setImageResource(iconRes);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            addView(icon);
        }

        titleView = new TextView(getContext());
        titleView.setTextSize(16);

        titleView.setTextColor(getResources().getColor(R.color.wa_text_948D86));
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(titleView);

        // The layout's root view must itself be a Switch, or the cast fails.
        View switchLayout = LayoutInflater.from(context).inflate(R.layout.wa_switch_view, null);
        switchView = (Switch) switchLayout;
        // One inner listener stays attached and reads checkedListener on each change, so with no
        // listener set the event is dropped.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        addView(switchView);
    }

    public Switch getSwitch() {
        return switchView;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    /**
     * Goes through the Switch, so a change of state also reaches the forwarded listener.
     */
    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = UiUtils.dpToPx(getContext(), 50);
        if (icon != null) {
            UiUtils.measureExactly(icon, iconSize, iconSize);
        }
        // The switch picks its own width but is forced to 31 dp tall.
        int sMeasureW = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int sMeasureH = MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(31), MeasureSpec.EXACTLY);
        switchView.measure(sMeasureW, sMeasureH);
        UiUtils.measureExactly(titleView, UiUtils.dpToPx(getContext(), 240), height);

        // The row takes the full spec width and is always 50 dp tall whatever the height spec
        // says.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = padding;

        if (icon != null) {
            int offsetY = (getMeasuredHeight() - icon.getMeasuredHeight()) / 2;
            UiUtils.layoutAt(icon, left, offsetY);
            left += icon.getMeasuredWidth();
        }

        // The title starts 4 dp after the icon, or 4 dp after the left padding when there is no
        // icon.
        left += UiUtils.dpToPx(getContext(), 4);
        UiUtils.layoutAt(titleView, left, 0);

        // The switch sits against the right edge with the same 12 dp padding and is centered
        // vertically: at 3x density a 150 px switch in a 1080 x 150 row gets left 1080 - 150 - 36
        // = 894.
        int widthRight = getMeasuredWidth() - switchView.getMeasuredWidth() - padding;
        int offsetY = (getMeasuredHeight() - switchView.getMeasuredHeight()) / 2;
        UiUtils.layoutAt(switchView, widthRight, offsetY);

    }
}
