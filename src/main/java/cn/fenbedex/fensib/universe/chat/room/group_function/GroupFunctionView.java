/*
 * Builds the function panel of a group chat: an optional stock board web view above a row of four
 * equal-width buttons that open the member list, the notice page, the group apps page and the
 * group space. addFunctionButton both adds each button and counts it in buttonCount, by which
 * onMeasure divides the width. loadStockBoard asks the server whether the room shows a stock board
 * and creates, reloads, shows or hides the web view to match; it runs from the constructor and
 * again through refresh when the group apps page closes. onMeasure and onLayout stack the board
 * over the button row, with a white background behind both and a 1dp divider at the bottom.
 */
package cn.fenbedex.fensib.universe.chat.room.group_function;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.ViewClickHelper;
import cn.fenbedex.fensib.universe.main.group.view.GroupMembersView;
import cn.fenbedex.fensib.framework.webview.WebContainerView;

import org.json.JSONObject;

import unnamed.BackPressHandler;
import unnamed.HttpClient;
import unnamed.SpacingLayout;
import unnamed.ViewUtils;
import unnamed.ViewClickListener;
import unnamed.RoomGroupView;

public class GroupFunctionView extends FrameLayout {

    /**
     * Added before the buttons so it draws beneath them; it is sized to cover the buttons and the
     * stock board.
     */
    private View buttonBackground;
    private View divider;
    private WaTalkModel model;

    /**
     * Number of buttons added through addFunctionButton; onMeasure splits the width evenly by it.
     */
    private int buttonCount;

    /**
     * Created on the first response that asks for a board, then kept and reused.
     */
    private WebContainerView stockBoardView;

    public GroupFunctionView(@NonNull Context context, final WaTalkModel model) {
        super(context);

        setBackgroundColor(Color.WHITE);

        this.model = model;

        buttonBackground = new View(context);
        buttonBackground.setBackgroundColor(Color.WHITE);
        addView(buttonBackground);

        divider = new View(context);
        divider.setBackgroundResource(R.drawable.bg_group_function_divider);
        addView(divider);

        addFunctionButton(R.drawable.ic_group_function_members,"群成员").setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                GroupMembersView watch = new GroupMembersView(GroupFunctionView.this.getContext(), model.mRoomId);
                AppUiManager.getInstance().showView(watch);
            }
        });
        GroupFunctionButton announceBtn = addFunctionButton(R.drawable.ic_group_function_notice,"群公告");
        // The notice button gets its click from ViewClickHelper with a page address built from the
        // room id and host, rather than from a listener here.
        ViewClickHelper.getInstance().bindClick(announceBtn, "http://chatapp.example/page/notice/noticelist.html?room_id=" + model.mRoomId + "&host=" + model.mHost);

        addFunctionButton(R.drawable.ic_group_function_apps, "群应用").setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                GroupAppsView appsView = new GroupAppsView(context, model.mRoomId);
                // Closing the apps page calls refresh, which asks the server again whether to show
                // the stock board.
                AppUiManager.getInstance().showViewWithListener(appsView, new BackPressHandler.CloseListener() {
                    @Override
                    public void onClosed() {
                        refresh();
                    }
                });
            }
        });

        addFunctionButton(R.drawable.ic_group_function_space, "群空间").setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                RoomGroupView roomGroupView = new RoomGroupView(getContext(), model);
                AppUiManager.getInstance().showView(roomGroupView);
            }
        });


        // 股票信息
        loadStockBoard();
    }

    /**
     * Re-queries the stock board setting; also invoked when the apps page closes.
     */
    public void refresh(){
        loadStockBoard();
    }

    private void loadStockBoard() {

        fetchStockBoard(model.mRoomId, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(Exception e, JSONObject jsonObject) {
                try {
                    // A null result object makes this call throw, and the catch below leaves the
                    // board as it was; a missing flag reads as false and hides it.
                    boolean show = jsonObject.optBoolean("show_stock_board");
                    if (show) {
                        // The view is built once and afterwards only reloaded, so repeated
                        // refreshes don't stack web views.
                        if (stockBoardView == null) {
                            stockBoardView = new WebContainerView(getContext());
                        }
                        stockBoardView.hideShareButton();
                        stockBoardView.loadUrl("https://www.chatapp.example/page/stock/stockboard.html?room=" + model.mRoomId);
                        stockBoardView.setVisibility(VISIBLE);
                        // Added only when it has no parent yet, so a reloaded board keeps its
                        // place; being added last, it is the topmost child.
                        if (stockBoardView.getParent() == null) {
                            addView(stockBoardView);
                        }
                    } else {
                        // Hidden rather than removed, so onMeasure and onLayout skip it by
                        // checking its visibility.
                        if (stockBoardView != null) {
                            stockBoardView.setVisibility(GONE);
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // For example a 1080px wide panel with the four buttons gives each one 270px.
        int buttonWidth = width / buttonCount;
        int buttonHeight = 0;

        for (int i = 0; i < getChildCount();i ++)
        {
            View child = getChildAt(i);
            if(child instanceof GroupFunctionButton)
            {
                // A height spec of 0 lets each button choose its own height; buttonHeight ends as
                // the height of the last button measured.
                child.measure(MeasureSpec.makeMeasureSpec(buttonWidth,MeasureSpec.EXACTLY),0);
                buttonHeight = child.getMeasuredHeight();
            }
        }

        if (stockBoardView != null && stockBoardView.getVisibility() == View.VISIBLE) {
            // The board is a fixed 52dp strip whose height is added to the button height, so the
            // background spans both.
            ViewUtils.measureExactly(stockBoardView, width, ViewUtils.dpToPxRounded(52));
            buttonHeight += stockBoardView.getMeasuredHeight();
        }

        ViewUtils.measureExactly(buttonBackground,width,buttonHeight);
        ViewUtils.measureExactly(divider,width, ViewUtils.dpToPx(1));

        // Total height is board, button row and 1dp divider; with no visible board it is just the
        // buttons plus the divider.
        setMeasuredDimension(width,buttonHeight + divider.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int xPosition = 0;
        int yPosition = 0;

        // The board takes the top, and the buttons start below it at yPosition.
        if (stockBoardView != null && stockBoardView.getVisibility() == View.VISIBLE) {
            ViewUtils.layoutAt(stockBoardView, 0, 0);
            yPosition += stockBoardView.getMeasuredHeight();
        }

        for (int i = 0; i < getChildCount();i ++)
        {
            View child = getChildAt(i);
            if(child instanceof GroupFunctionButton)
            {
                // Buttons go left to right in the order they were added, each at the previous
                // one's right edge.
                ViewUtils.layoutAt(child,xPosition,yPosition);
                xPosition += child.getMeasuredWidth();
            }
        }
        // The background starts at the top and, with the height from onMeasure, covers the board
        // and the button row.
        ViewUtils.layoutAt(buttonBackground,0,0);
        ViewUtils.layoutAt(divider,0,getMeasuredHeight() - divider.getMeasuredHeight());
    }

    /**
     * Has to be used for every button so buttonCount matches the GroupFunctionButton children that
     * onMeasure lays out.
     */
    private GroupFunctionButton addFunctionButton(int iconRes,String text)
    {
        buttonCount ++;
        GroupFunctionButton button = new GroupFunctionButton(getContext());
        button.setIconAndLabel(iconRes,text);
        addView(button);
        return button;
    }


    /**
     * Requests the room's stock board setting and passes the response's result object to callback;
     * if the body can't be parsed, the exception is swallowed and callback is never called.
     */
    private void fetchStockBoard(String room, final ResultCallback<JSONObject> callback) {

        String url = "https://chatbot.api.chatapp.example/arena/room/stock/get?room=" + room;
        HttpClient.request(url, new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                try {
                    JSONObject item = new JSONObject(result);
                    // optJSONObject returns null when result is missing or not an object, which
                    // the catch in loadStockBoard absorbs.
                    callback.onResult(null, item.optJSONObject("result"));
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * One button of the panel: a 21dp icon over a small centered label, sized to the width the
     * parent gives it.
     */
    class GroupFunctionButton extends FrameLayout{

        private ImageView icon;
        private TextView label;

        private int iconSize;
        private int iconMargin;

        private SpacingLayout layoutRecord;

        public GroupFunctionButton(@NonNull Context context) {
            super(context);

            iconSize = ViewUtils.dpToPx(21);
            iconMargin = ViewUtils.dpToPx(6);

            icon = new ImageView(context);
            addView(icon);

            label = new TextView(context);
            label.setTextColor(0xff333333);
            label.setTextSize(10.0f);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(label);

            // Vertical spacing: 6dp above the icon, 3dp between icon and label, 6dp below the
            // label.
            layoutRecord = new SpacingLayout();
            layoutRecord.setTopMargin(icon,iconMargin);
            layoutRecord.setTopMargin(label,ViewUtils.dpToPx(3));
            layoutRecord.setBottomMargin(label,iconMargin);

        }

        public void setIconAndLabel(int res,String text)
        {
            icon.setImageResource(res);
            label.setText(text);
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewUtils.setSquareSize(icon,iconSize);
            // The label may be narrower than the button but never wider; its height is left to the
            // text.
            label.measure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.AT_MOST),0);
            // Height is the icon block plus the label block, e.g. 6+21 for the icon and 3+6
            // margins around the label, 36dp plus the label's text height.
            setMeasuredDimension(width,layoutRecord.getTotalHeight(icon) + layoutRecord.getTotalHeight(label));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Both children are centered horizontally; the label's top follows the icon block plus
            // its own 3dp margin.
            int maxTop = layoutRecord.getTopMargin(icon);
            ViewUtils.alignHorizontally(icon,this,maxTop);

            maxTop = layoutRecord.getTotalHeight(icon) + layoutRecord.getTopMargin(label);
            ViewUtils.alignHorizontally(label,this,maxTop);
        }

    }
}
