/*
 * Shows four link items in one row, each opening its own page address through ViewClickHelper when
 * tapped. menuItems keeps the items in the order they were added, and both measuring and layout
 * walk that list, so the add order is the left-to-right order. Each item gets a quarter of the
 * width and the full given height, with a 48dp icon centred near its top and a 16dp label under
 * it.
 */
package unnamed;

import cn.fenbedex.fensib.R;
import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

import cn.fenbedex.fensib.ViewClickHelper;
public class WalletMenuView extends FluentViewGroup {

    private ArrayList<MenuItem> menuItems = new ArrayList<>();

    public WalletMenuView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        LinkMenuItem withdrawMenu = new LinkMenuItem(getContext(), R.drawable.ic_wallet_menu_withdraw, "提现", "http://portal.example/page/withdraw.html");
        addView(withdrawMenu);
        menuItems.add(withdrawMenu);

        LinkMenuItem rechargeMenu = new LinkMenuItem(getContext(), R.drawable.ic_wallet_menu_earn, "赚币", "http://portal.example/page/acquire.html");
        addView(rechargeMenu);
        menuItems.add(rechargeMenu);

        LinkMenuItem teamMenu = new LinkMenuItem(getContext(), R.drawable.ic_wallet_menu_team, "战队", "http://portal.example/page/battleteam.html");
        addView(teamMenu);
        menuItems.add(teamMenu);

        LinkMenuItem orderMenu = new LinkMenuItem(getContext(), R.drawable.ic_wallet_menu_order, "订单", "http://store.example/store/allorder.html?sid=YOUR_STORE_SID");
        addView(orderMenu);
        menuItems.add(orderMenu);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Integer division drops any remainder; e.g. 1082px gives four 270px items and leaves 2px
        // empty at the right edge.
        int itemWidth = width / 4;
        for (MenuItem item : menuItems) {
            item.measureExactly(itemWidth, height);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (MenuItem item : menuItems) {
            // Each item starts where the previous item's measured width ends.
            item.layoutAt(x, 0);
            x += item.getMeasuredWidth();
        }
    }

    class MenuItem extends FluentViewGroup {
        private FluentImageView iconView;
        private FluentTextView labelView;

        public MenuItem(Context context, int icon, String title) {
            super(context);
            iconView = new FluentImageView(getContext()).setFallbackImage(icon).attachTo(this);
            labelView = new FluentTextView(getContext()).fontSize(12).textColor(0xFF333333).centerGravity().setLabel(title).attachTo(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // With the 96dp height that ProfilePage gives, the 16dp top offset, 48dp icon and 16dp
            // label use 80dp, leaving 16dp below.
            iconView.measureSquare(ViewUtils.dpToPxRounded(48));
            labelView.measureExactly(width, ViewUtils.dpToPxRounded(16));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            iconView.layoutAt((getMeasuredWidth() - iconView.getMeasuredWidth()) / 2, ViewUtils.dpToPxRounded(16));
            // The label spans the full item width and starts right at the icon's bottom.
            labelView.layoutAt(0, iconView.getBottom());
        }
    }

    class LinkMenuItem extends MenuItem {
        public LinkMenuItem(Context context, int icon, String title, String url) {
            super(context, icon, title);
            ViewClickHelper.getInstance().bindClick(this, url);
        }
    }
}
