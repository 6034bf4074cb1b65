/*
 * Static helpers for shared bar heights, theme colors and a styled label view.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;

public class UiUtils {
    public static int getTopBarHeight() {
        // Adds the status bar height to the 43dp toolbar. ContentContainer uses the result as its
        // top inset.
        return ViewUtils.getStatusBarHeight() + getToolbarHeight();
    }

    public static int getToolbarHeight() {
        return ViewUtils.dpToPx(43);
    }

    public static int getPrimaryTextColor() {
        // Colors are read through the application context, so these helpers work without a view's
        // context.
        return WaApplication.appContext.getResources().getColor(R.color.wa_text_primary);
    }

    public static int getNavigationColor() {
        return WaApplication.appContext.getResources().getColor(R.color.wa_chat_title_bg);
    }

    public static int getPageBackgroundColor() {
        return WaApplication.appContext.getResources().getColor(R.color.wa_home_page_bg);
    }

    /**
     * Builds a centered, single-line label on the card label background, with 12dp of padding on
     * the sides and 6dp above and below.
     */
    public static TextView createLabelView(Context context) {
        TextView label = new TextView(context);
        label.setBackgroundResource(R.drawable.sb_card_label_bg);
        label.setTextSize(14);
        label.setTextColor(0xffffffff);
        label.setSingleLine();
        label.setGravity(Gravity.CENTER);
        int hPadding = ViewUtils.dpToPx(12);
        int vPadding = ViewUtils.dpToPx(6);
        label.setPadding(hPadding, vPadding, hPadding, vPadding);
        return label;
    }

    public static int getSubtitleColor() {
        return WaApplication.appContext.getResources().getColor(R.color.wa_text_secondary);
    }
}
