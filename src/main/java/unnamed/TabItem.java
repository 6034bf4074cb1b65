/*
 * A single bottom-bar tab that draws an icon above a label, plus an optional unread badge, from a
 * TabItemInfo. When ClickGuard.isEmpty(info.title) holds, the icon uses selectedIconSize and sits
 * at the top; otherwise it uses normalIconSize and is moved down by iconOffsetY. BottomTabBar
 * calls setSelect to mark the current tab, which swaps the icon resource, the label colour and the
 * label text.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.UnreadBadgeView;

import cn.fenbedex.fensib.R;
public class TabItem extends FrameLayout {
    protected ImageView icon;
    protected TextView label;
    private UnreadBadgeView badge;

    protected TabItemInfo info;
    protected int normalIconSize;
    protected int selectedIconSize;
    protected int iconOffsetY;
    private int labelBottomMargin;

    private boolean selected;

    protected boolean isLoginRequired() {
        return ClickGuard.isEmpty(info.title);
    }
    public int getIndex() {
        return info.index;
    }

    public float getWidthWeight() {
        return info.widthWeight;
    }

    protected TabItem() {
        super(null);
    }

    public ImageView getIcon() {
        return icon;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (isLoginRequired()) {
            ViewUtils.measure(icon, selectedIconSize, selectedIconSize);
        } else {
            ViewUtils.measure(icon, normalIconSize, normalIconSize);
        }
        label.measure(0, 0);

        if (badge != null) {
            badge.measure(0, 0);
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The icon is centred horizontally; the badge's centre is put on the icon's right edge,
        // level with the icon's top.
        int x = (getMeasuredWidth() - icon.getMeasuredWidth()) / 2;
        int y = 0;
        if (!isLoginRequired()) {
            y = iconOffsetY;
        }
        ViewUtils.layout(icon, x, y);

        if (badge != null) {
            ViewUtils.layout(badge, icon.getRight() - badge.getMeasuredWidth() / 2, y);
        }
        
        x = (getMeasuredWidth() - label.getMeasuredWidth()) / 2;
        // The label is anchored to the bottom, labelBottomMargin above the tab's lower edge.
        y = getMeasuredHeight() - labelBottomMargin - label.getMeasuredHeight();
        ViewUtils.layout(label, x, y);
    }

    public void setSelect(boolean select) {
        selected = select;

        if (select) {
            icon.setImageResource(info.selectedIconRes);
            label.setTextColor(ViewUtils.getColor(R.color.amber_hard));
            // A selected tab titled 首页 shows 刷新 instead; deselecting puts info.title back.
            if (info.title.equals("首页")) {
                label.setText("刷新");
            }
        } else {
            icon.setImageResource(info.iconRes);
            label.setTextColor(0xffcccccc);
            label.setText(info.title);
        }
    }

    private void setNotificationNum(final int num) {
        AppUiManager.getInstance().postTask(new ActionCallback() {
            @Override
            public void onAction() {
                // Runs as a task posted through AppUiManager; a logged-out user always sees a
                // count of 0, whatever num is.
                if (!AppConfig.isLoggedIn()) {
                    badge.setNum(0);
                } else {
                    badge.setNum(num);
                }
            }
        });
    }
}
