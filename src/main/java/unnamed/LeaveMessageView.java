/*
 * Full-screen dialog body over a faint dark tint: a LeaveMessageItemView card centred in the view,
 * with a ButtonBarView directly under it. Cancel closes the overlay. Confirm passes the entry and
 * the typed note to the callback, then closes the overlay.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.universe.chat.room.data.ChatEntry;

/**
 * 留言弹窗 View
 */

public class LeaveMessageView extends LinearLayout {

    private LeaveMessageCallback callback;

    private ButtonBarView buttonBar;
    private LeaveMessageItemView messageItem;
    private int horizontalPadding;
    
    public LeaveMessageView(@NonNull Context context, final ChatEntry entry, WaTalkModel model) {
        super(context);
        this.setBackgroundColor(0x1a000000);
        setOrientation(VERTICAL);

        horizontalPadding = ViewUtils.dpToPx(25);
    
        messageItem = new LeaveMessageItemView(getContext());
        messageItem.bind(entry, model);
        addView(messageItem);
    
        buttonBar = new ButtonBarView(context);
        buttonBar.setBtnClickListener(new ButtonClickListener() {   //底部按钮栏
            @Override
            public void onCancelClick() {   // 取消按钮
                // 关闭弹出框
                AppUiManager.getInstance().closeOverlay();
            }

            @Override
            public void onConfirmClick() {
                // 确定按钮
                callback.onSubmit(entry, messageItem.getLeaveMsg());
                
                AppUiManager.getInstance().closeOverlay();
            }
        });
        addView(buttonBar);
    }
    
    public void setCallBackData(LeaveMessageCallback callback){
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int hPadding = horizontalPadding * 2;
        
        int commonWidth = width - hPadding;
    
        // ButtonBarView reports its own 56dp height, not the 50dp passed here.
        ViewUtils.measureExactly(buttonBar, commonWidth, ViewUtils.dpToPx(50));
        // Height 0 is passed because the item view reports its own fixed height and ignores the
        // height spec.
        ViewUtils.measureExactly(messageItem, commonWidth, 0);
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.centerOn(messageItem, this);
        // The bar is placed at the card's bottom, so the card must be laid out first.
        ViewUtils.alignHorizontally(buttonBar, this, messageItem.getBottom());
    }

}
