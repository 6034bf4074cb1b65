/*
 * Lays out one 60dp settings row at fixed dp positions: a left icon, a title with an optional
 * smaller subtitle beneath it, a right-aligned value and an arrow that starts hidden. Only the
 * row's width comes from the parent spec. Every child gets a fixed size and offset, so longer text
 * does not enlarge the row. setDescribe replaces the subtitle after construction.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ui.UiUtils;

import cn.fenbedex.fensib.R;
public class SettingRow extends ViewGroup {
    private ImageView icon;
    private TextView title;
    private TextView subtitle;
    private TextView value;
    private ImageView arrow;

    /**
     * Setting the subtitle also decides, on the next layout pass, whether the title sits high or
     * centered.
     */
    public void setDescribe(String text) {
        subtitle.setText(text);
    }

    public SettingRow(Context context, @DrawableRes int baseIcon, String titleText, String subtitleText, final String valueText) {
        super(context);

        this.setBackgroundColor(0xffffffff);

        icon = new ImageView(getContext());
        icon.setImageResource(baseIcon);
        addView(icon);


        title = new TextView(getContext());
        title.setTextColor(0xff424242);
        title.setTextSize(15);
        title.setText(titleText);
        addView(title);

        subtitle = new TextView(getContext());
        subtitle.setTextColor(ViewUtils.getColorCompat(R.color.wa_text_subtitle));
        subtitle.setTextSize(11);
        subtitle.setText(subtitleText);
        addView(subtitle);

        value = new TextView(getContext());
        value.setTextSize(14);
        value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        value.setTextColor(0xffa9a9a9);
        value.setText(valueText);
        addView(value);

        arrow = new ImageView(getContext());
        arrow.setImageResource(R.mipmap.enter_right);
        // Starts GONE, but onMeasure and onLayout still size and place it.
        arrow.setVisibility(View.GONE);
        addView(arrow);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = UiUtils.dpToPx(getContext(), 60);
        // The 36dp icon at y 12dp leaves 12dp above and below it in the 60dp row.
        UiUtils.measureExactly(icon, UiUtils.dpToPx(getContext(), 36), UiUtils.dpToPx(getContext(), 36));
        UiUtils.measureExactly(title, UiUtils.dpToPx(getContext(), 150), UiUtils.dpToPx(getContext(), 21));
        UiUtils.measureExactly(subtitle, UiUtils.dpToPx(getContext(), 150), UiUtils.dpToPx(getContext(), 16));
        UiUtils.measureExactly(value, UiUtils.dpToPx(getContext(), 100), heightSize);
        UiUtils.measureExactly(arrow, UiUtils.dpToPx(getContext(), 6), UiUtils.dpToPx(getContext(), 12));
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        UiUtils.layoutAt(icon, UiUtils.dpToPx(getContext(), 16), UiUtils.dpToPx(getContext(), 12));
        // With a subtitle, the 21dp title goes to y 12dp and the subtitle to y 32dp beneath it.
        // Without one, the title drops to y 20dp, close to centered since (60 - 21) / 2 = 19.5dp.
        if (subtitle.length() != 0){
            UiUtils.layoutAt(title, UiUtils.dpToPx(getContext(), 60), UiUtils.dpToPx(getContext(), 12));
        }else{
            UiUtils.layoutAt(title, UiUtils.dpToPx(getContext(), 60), UiUtils.dpToPx(getContext(), 20));
        }
        UiUtils.layoutAt(subtitle, UiUtils.dpToPx(getContext(), 60), UiUtils.dpToPx(getContext(), 32));
        // The value spans x 222dp to 322dp at full row height, and its gravity pins the text to
        // that right edge. The 12dp arrow at y 24dp is centered, since 24 + 12 + 24 = 60.
        UiUtils.layoutAt(value, UiUtils.dpToPx(getContext(), 222), UiUtils.dpToPx(getContext(), 0));
        UiUtils.layoutAt(arrow, UiUtils.dpToPx(getContext(), 336), UiUtils.dpToPx(getContext(), 24));
    }
}
