/*
 * Builds a fixed-height row with a top line (hidden at start), an icon, a caption and a bottom
 * line. Each child is sized by hand in onMeasure and placed by hand in onLayout. onMeasure must
 * run first, because onLayout reads the measured icon and row heights to center the caption and to
 * place the bottom line one gap below the icon.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
public class AccountIdRow extends FrameLayout {
    /**
     * Pixel sizes are set once in the constructor. paddingLeft is used twice: once before the icon
     * and once between the icon and the caption.
     */
    private int paddingLeft;
    private int gap;
    private int iconMargin;
    private int textWidth;

    private View topLine;
    private ImageView icon;
    private TextView label;
    private View bottomLine;


    public AccountIdRow(@NonNull Context context) {
        super(context);

        this.setBackgroundColor(0xFFFEFEFE);

        paddingLeft = ViewUtils.dpToPx(22);
        gap = ViewUtils.dpToPx(15);
        iconMargin = ViewUtils.dpToPx(20);
        textWidth = ViewUtils.dpToPx(95);

        topLine = new View(context);
        topLine.setBackgroundColor(0xFFD2D2D2);
        // The top line starts as GONE, but onMeasure still measures it and onLayout still gives it
        // position (0, 0).
        topLine.setVisibility(View.GONE);
        this.addView(topLine);

        icon = new ImageView(context); //手机icon
        icon.setBackgroundResource(R.drawable.icon_login_phone);
        this.addView(icon);

        label = new TextView(context);
        label.setText("ID/手机号");
        label.setTextSize(16);
        label.setTextColor(0xFFDDDDDD);
        label.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(label);

        bottomLine = new View(context);
        bottomLine.setBackgroundColor(0xFFD2D2D2);
        this.addView(bottomLine);
    }

    //测量高度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获取宽度
        int width = MeasureSpec.getSize(widthMeasureSpec);

        //测量topLine的宽和高
        ViewUtils.measureExactly(topLine, width, ViewUtils.dpToPx(0.5f));

        //测量iconRow宽和高
        ViewUtils.measureExactly(icon, iconMargin, iconMargin);

        //测量标记文字
        label.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), 0);

        //测量bottomLine的宽和高
        ViewUtils.measureExactly(bottomLine, width, ViewUtils.dpToPx(0.5f));

        //测量整体高度
        setMeasuredDimension(width, iconMargin + icon.getMeasuredHeight() + gap
                + ViewUtils.dpToPx(1));
    }

    //布局
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The icon sits iconMargin from the top, which is the same space onMeasure counts above it
        // when it adds up the row height.
        int iconLeft = paddingLeft;
        int iconTop = iconMargin;

        //对第一根线布局
        ViewUtils.layoutAt(topLine, 0, 0);
        //对icon布局定位
        ViewUtils.layoutAt(icon, iconLeft, iconTop);

        // The caption starts paddingLeft past the icon's right edge. In dpToPx units this is 22 +
        // 20 + 22 = 64.
        int textLeft = iconLeft + icon.getMeasuredWidth() + paddingLeft;
        ViewUtils.dpToPx(5);
        // The caption is centered using the icon's height, not its own height. In dpToPx units the
        // row is 20 + 20 + 15 + 1 = 56 tall, so the caption top is (56 - 20) / 2 = 18.
        int textTop = (getMeasuredHeight() - icon.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(label, textLeft, textTop);

        // icon.getBottom() is valid only because the icon was laid out just above. The bottom line
        // then starts at 40 + 15 = 55. That uses the extra dpToPx(1) that onMeasure added to the
        // row height.
        int bottomTop = icon.getBottom() + gap;
        ViewUtils.layoutAt(bottomLine, 0, bottomTop);
    }
}
