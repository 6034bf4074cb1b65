/*
 * Shows a popup menu of three items over a full-size clickable backdrop. Tapping the backdrop
 * detaches this view through AppUiManager. Tapping an item passes that item's index to the
 * registered listener. Items get indexes 0, 1 and 2 in the order addMenuItems adds them, and the
 * menu column is placed near the top right of the backdrop.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.fenbedex.fensib.AppUiManager;

import cn.fenbedex.fensib.R;
public class AddFriendMenu extends FrameLayout implements View.OnClickListener {

    /**
     * This is the next index to hand out. It is incremented after each item is added, so each
     * index matches the item's position in the column.
     */
    private int itemCount;
    private final int menuWidth = ViewUtils.dpToPx(170);
    private final int menuHeight = ViewUtils.dpToPx(287);
    private LinearLayout menuContainer;
    private OnItemClickListener itemClickListener;

    public AddFriendMenu(@NonNull Context context) {
        super(context);

        // A click on the backdrop closes the whole popup. Clicks on items reach onClick instead,
        // since each item has its own listener.
        this.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                AppUiManager.getInstance().detachView(AddFriendMenu.this);
            }
        });

        menuContainer = new LinearLayout(context);
        menuContainer.setOrientation(LinearLayout.VERTICAL);
        menuContainer.setBackgroundResource(R.drawable.bg_roll_text);
        // The container is the first child; it is the only view onMeasure and onLayout size or
        // place.
        this.addView(menuContainer, 0);

        addMenuItems();
    }

    private void addMenuItems() {
        //群聊
        addMenuItem(R.drawable.icon_chat, "发起群聊", true);
        //添加朋友
        addMenuItem(R.drawable.icon_add_friend, "添加朋友", true);
        //扫一扫
        addMenuItem(R.drawable.icon_scan, "扫一扫", false);
    }

    /**
     * The last item is added with showBottomLine false, so no divider follows it.
     */
    private void addMenuItem(int resId, String title, boolean showBottomLine) {
        MenuItem item = new MenuItem(getContext(), resId, title, showBottomLine);
        item.setIndex(itemCount);
        item.setOnClickListener(this);
        menuContainer.addView(item);

        itemCount++;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //the size is wrap_content
        menuContainer.measure(0, 0);
        // The raw specs are passed straight through, so this view takes the size offered to it.
        // The container was measured with specs of 0 (UNSPECIFIED), which lets it take its natural
        // size.
        this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int menuW = menuContainer.getMeasuredWidth();
        // The column is right-aligned with an 8 inset. For example, a 154-wide container in a
        // 360-wide view starts at 360 - 154 - 8 = 198.
        int left = getMeasuredWidth() - menuW - ViewUtils.dpToPx(8);
        int top = ViewUtils.dpToPx(75);
        ViewUtils.layoutAt(menuContainer, left, top);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored. Item clicks are dropped while no listener is
        // set.
        if (v instanceof MenuItem && itemClickListener != null) {
            itemClickListener.onItemClick(((MenuItem) v).getIndex());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
