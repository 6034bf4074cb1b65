/*
 * Lays out a black page from top to bottom: a title bar, the bean count passed to the constructor,
 * and a centred message that no prizes are available. The balance is fixed when the page is built
 * and never updated.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The prize center on its dark page: the user's bean balance and the prizes to redeem with it. */
public class PrizeCenterPageView extends LinearLayout {

    public PrizeCenterPageView(Context context, int beans) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        // Clickable so the page consumes touches instead of passing them to views behind it.
        setClickable(true);

        CenteredTitleBar titleBar = new CenteredTitleBar(context);
        titleBar.setTitle("奖品中心");
        titleBar.setBackgroundColor(Color.BLACK);
        titleBar.setArrowColor(true);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView balance = new TextView(context);
        balance.setText("我的豆子：" + beans);
        balance.setTextSize(18);
        balance.setTextColor(0xfffde0af);
        balance.setGravity(Gravity.CENTER);
        int padding = ViewUtils.dpToPx(24);
        balance.setPadding(padding, padding, padding, padding);
        addView(balance, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView empty = new TextView(context);
        empty.setText("暂时没有可以兑换的奖品");
        empty.setTextSize(14);
        empty.setTextColor(0xff999999);
        empty.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 lets the message fill the rest of the page, so its centred text
        // sits in the space below the balance.
        addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }
}
