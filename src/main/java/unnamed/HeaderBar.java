/*
 * Builds the home screen's top bar and switches it to match the current pager page. HeaderBar
 * wraps a single HeaderContent, which owns the title, three icon buttons and a bottom divider, and
 * setPageIndex decides which buttons show and what the title says. The buttons open views through
 * AppUiManager. Search opens a search panel. The friend button toggles an overlay menu whose items
 * start group creation, open the add-friend page or launch a scanner after a permission check. The
 * add button opens an image editor. HeaderContent sets its height to the toolbar height and places
 * the buttons from the right edge.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.home.user.ugc.WaEditUGCView;
import cn.fenbedex.fensib.universe.main.searchlistings.SearchPanelView;

import com.yzq.zxinglibrary.android.CaptureActivity;

public class HeaderBar extends BarLayout {
    private HeaderContent content;
    private PopupWindow moreMenuWindow;

    public HeaderBar(@NonNull Context context, String title) {
        super(context);
        setBackgroundColor(0xffffffff);
        content = new HeaderContent(context, title);
        setContent(content);
    }

    /**
     * MainLayout calls this on every pager scroll callback with the left-hand page index. While
     * dragging from page 3 to page 4, the bar keeps the page-3 layout until page 4 settles. Index
     * 4 shows only the add button, and every other index shows search and more and hides add.
     */
    public void setPageIndex(int index) {
        if(index == 4) {
            content.searchButton.setVisibility(GONE);
            content.moreButton.setVisibility(GONE);
            content.addButton.setVisibility(VISIBLE);
        } else {
            content.searchButton.setVisibility(VISIBLE);
            content.moreButton.setVisibility(VISIBLE);
            content.addButton.setVisibility(GONE);
        }

        // Index 0 takes its title from a string resource, indexes 1 to 4 blank it, and any other
        // index leaves the previous title in place.
        if(index == 0) {
            content.setTitle(getContext().getString(R.string.wa_menu_group_title));
        } else if (index == 1) {
            content.setTitle("");
        } else if (index == 2) {
            content.setTitle("");
        } else if (index == 3) {
            content.setTitle("");
        } else if (index == 4) {
            content.setTitle("");
        }
    }

    /**
     * This is an inner class, so it can write HeaderBar's moreMenuWindow. The three buttons are
     * public because setPageIndex toggles their visibility directly.
     */
    class HeaderContent extends FrameLayout {
        private Activity activity;

        private TextView titleView;
        private View divider;
        public IconButton searchButton;
        public IconButton moreButton;
        /**
         * In the shown code this is only ever set to false, so dispatchTouchEvent hands every
         * event that reaches its end on to the children.
         */
        private boolean touchConsumed = false;
        /**
         * Raw screen point recorded at ACTION_DOWN, shifted 90dp left and 20dp down from the
         * finger. It stays null until the first down inside the bar.
         */
        private Point touchAnchor;

        public IconButton addButton;

        private int iconButtonSize;
        private int iconButtonHeight;
        private int titlePadding;
        private int barHeight;

        public HeaderContent(@NonNull Context context, String title) {
            super(context);

            setBackgroundColor(0xffffffff);
            // The context must be an Activity because the scanner is started with
            // startActivityForResult. Any other Context throws ClassCastException here.
            activity = (Activity) context;

            iconButtonSize = ViewUtils.dpToPx(48);
            iconButtonHeight = ViewUtils.dpToPx(48);
            // The bar height is the toolbar height alone (43dp from UiUtils) and does not include
            // the status bar.
            barHeight = UiUtils.getToolbarHeight();
            titlePadding = ViewUtils.dpToPx(14);

            titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(20);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setTextColor(0xff333333);
            addView(titleView);

            searchButton = new IconButton(context);
            searchButton.setImageResource(R.drawable.ic_search);
            searchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchPanelView searchView = new SearchPanelView(getContext());
                    AppUiManager.getInstance().showView(searchView);
                }
            });
            searchButton.setIconSize(18);
            addView(searchButton);

            // Declared final so the click listeners below can capture it. The same menu instance
            // is reused every time it opens.
            final AddFriendMenu addFriendMenu = new AddFriendMenu(getContext());
            moreMenuWindow = new PopupWindow(addFriendMenu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            moreMenuWindow.setFocusable(true);
            moreMenuWindow.setTouchable(true);
            moreMenuWindow.setOutsideTouchable(true);
            addFriendMenu.setOnItemClickListener(new AddFriendMenu.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The menu is detached before acting, so it is already gone when the chosen
                    // page or activity appears.
                    AppUiManager.getInstance().detachView(addFriendMenu);

                    // Positions 0 to 2 map to group creation, the add-friend page and the scanner.
                    // Any other position only closes the menu.
                    switch (position) {
                        case 0:
                            AppUiManager.getInstance().handleBack();
                            ChatManager.getInstance().createGroup(getContext());
                            break;
                        case 1:
                            AddFriendPage addPage = new AddFriendPage(getContext());
                            AppUiManager.getInstance().showView(addPage);
                            break;
                        case 2:
                            // Only onGranted is overridden, so the scanner launches only after the
                            // permission is granted. The result goes back to the activity's
                            // onActivityResult with request code 101, not to this view.
                            PermissionManager.getInstance().requestPermission(8, new PermissionManager.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    Intent scanIntent = new Intent(context, CaptureActivity.class);
                                    activity.startActivityForResult(scanIntent, 101);
                                }
                            });
                            break;
                    }
                }
            });

            moreButton = new IconButton(context);
            moreButton.setImageResource(R.drawable.ic_add_friend);
            moreButton.setIconSize(18);
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works as a toggle: a second tap while the menu is shown detaches it instead
                    // of showing another copy.
                    if (AppUiManager.getInstance().isViewShown(addFriendMenu)) {
                        AppUiManager.getInstance().detachView(addFriendMenu);
                    } else {
                        AppUiManager.getInstance().showOverlayView(addFriendMenu);
                    }
                }
            });
            addView(moreButton);

            addButton = new IconButton(getContext());
            addButton.setImageResource(R.drawable.ic_add);
            addButton.setIconSize(20);
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two guards run in turn: rapid repeat taps are dropped first, then
                    // ClickGuard.isBlocked can stop the action for this context.
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    if (ClickGuard.isBlocked(getContext())) {
                        return;
                    }
                    // The editor is opened with a null group. setType is applied after
                    // showViewWithListener, so the view is already shown when its type is set to
                    // image.
                    WaEditUGCView editUGCView = new WaEditUGCView(getContext(), (GroupInfoModel) null);

                    AppUiManager.getInstance().showViewWithListener(editUGCView, editUGCView.getUGCViewCallback());
                    WaEditUGCView ugcView = editUGCView;
                    ugcView.setType("image");
                }
            });
            addView(addButton);

            divider = new View(getContext());
            divider.setBackgroundColor(0xffe2e2e2);
            addView(divider);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only events inside the bar's bounds update the anchor. Events outside go straight to
            // the touchConsumed check.
            if (ViewUtils.isTouchInside(event, this)) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchConsumed = false;
                    touchAnchor = new Point((int) event.getRawX() - ViewUtils.dpToPxRounded(90),
                            (int) event.getRawY() + ViewUtils.dpToPxRounded(20));
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    if (touchAnchor == null) {
                        // A MOVE that arrives before any DOWN inside the bar returns false and
                        // never reaches the children.
                        return false;
                    }
                    float deltaX = Math.abs(event.getRawX() - ViewUtils.dpToPxRounded(80) - touchAnchor.x);
                    float deltaY = Math.abs(event.getRawY() + ViewUtils.dpToPxRounded(80) + touchAnchor.y);

                    // the drag distance is checked, but the touch is not intercepted here
                    if (deltaX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {

                    } else if (deltaY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {

                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {

                } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {

                }
            }

            if (touchConsumed) {
                return true;
            } else {
                return super.dispatchTouchEvent(event);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Passing 0 gives UNSPECIFIED specs, so the title takes its natural text width and
            // height.
            titleView.measure(0, 0);

            ViewUtils.measureExactly(searchButton, iconButtonSize, iconButtonHeight);
            ViewUtils.measureExactly(moreButton, iconButtonSize, iconButtonHeight);
            ViewUtils.measureExactly(addButton, iconButtonSize, iconButtonHeight);
            ViewUtils.measureExactly(divider, width, 1);
            // The height spec is ignored and the bar always reports barHeight.
            setMeasuredDimension(width, barHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int titleOffsetX = titlePadding;
            ViewUtils.alignVertically(titleView, this, titleOffsetX);

            // Buttons are placed leftward from the right edge. Example, assuming dpToPx scales by
            // 3: width 1080 gives 144 px buttons, so more and add sit at 1080 - 144 - 15 = 921,
            // and search sits at 936 - (144 + 24) = 768.
            int xOffset = getMeasuredWidth() - moreButton.getMeasuredWidth();
            ViewUtils.alignVertically(moreButton, this, xOffset - ViewUtils.dpToPx(5));
            // The add button shares the more button's slot. After setPageIndex has run, only one
            // of the two is visible.
            ViewUtils.alignVertically(addButton, this, xOffset - ViewUtils.dpToPxRounded(5));
            xOffset -= searchButton.getMeasuredWidth() + ViewUtils.dpToPx(8);
            ViewUtils.alignVertically(searchButton, this, xOffset);

            // The 1 px divider sits on the last pixel row of the bar.
            ViewUtils.layoutAt(divider, 0, getMeasuredHeight() - 1);
        }
    }
}
