/*
 * Lays out a chat screen: the header, background and top panel are pinned at the top, the input
 * bar at the bottom, and the message list directly above the bar. Size changes feed a keyboard
 * watcher. When the keyboard shows, the list scrolls and, if a scroll is pending, the bar expands;
 * when the keyboard hides, the bar collapses and the pending state is cleared.
 */
package cn.fenbedex.fensib.card_feature.robot;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import unnamed.KeyboardHeightHelper;
import unnamed.TopBarView;
import unnamed.ViewUtils;

public class RobotChatView extends FrameLayout implements ChatBarInterface {

    private WaRecycleView<RobotMessage> messageList;
    private WaRecycleAdapter adapter;

    private ChatInputBar chatBar;

    private TopBarView header;
    private ImageView backgroundView;

    private View topPanel;

    private KeyboardHeightHelper keyboardWatcher;

    // 被点击的Item
    private RobotMessage        selectedItem;
    private boolean             touching;
    /**
     * While true, a shown keyboard expands the bar and scrolls to the row after selectedItem; a
     * hidden keyboard resets it to false.
     */
    private boolean             pendingScroll;

    // 列表操作桥衔
    RobotListBridge listBridge;

    /**
     * touching is true from a down or move event until an up or cancel; every event is still
     * passed on, so tracking never consumes touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                touching = true;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                touching = false;
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                touching = true;
                break;
            }

        }

        return super.dispatchTouchEvent(ev);
    }

    protected RobotChatView() {
        super(null);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);


        header.measure(widthMeasureSpec, 0);

        // The bar must be measured before the list, since the bar's onMeasure sets the min height
        // that is read when sizing the list.
        chatBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(topPanel, width, height * 7 / 10);
        ViewUtils.measureExactly(backgroundView, width, height/2);
        // A height of 1000 with a bar minHeight of 112 gives the list 888, filling the space above
        // a collapsed bar.
        ViewUtils.measureExactly(messageList, width, height - chatBar.getMinHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The watcher is updated first so that isKeyboardShown reflects the new size.
        keyboardWatcher.onSizeChanged(w, h, oldw, oldh);

        if (keyboardWatcher.isKeyboardShown()) {

            if (pendingScroll) {

                chatBar.setExpanded(true);
                if (selectedItem != null) {
                    messageList.scrollToPosition(adapter.indexOf(selectedItem) + 1);
                }
            } else {
                messageList.scrollToPosition(adapter.size());
            }
        } else {
            chatBar.setExpanded(false);
            chatBar.setInput("");
            selectedItem = null;
            pendingScroll = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(header, 0, 0);
        ViewUtils.layoutAt(backgroundView, 0, 0);
        ViewUtils.layoutAt(topPanel, 0, 0);
        // When expanded, the bar moves up by maxHeight - minHeight while the list keeps its
        // height: with 1000, 112 and 146, the bar starts at 854 and the list at -34, so its top 34
        // px are cut off.
        if (chatBar.isExpanded()) {
            ViewUtils.layoutAt(chatBar, 0, getMeasuredHeight() - chatBar.getMaxHeight());
            ViewUtils.layoutAt(messageList, 0, getMeasuredHeight() - chatBar.getMaxHeight() - messageList.getMeasuredHeight());
        } else {
            ViewUtils.layoutAt(chatBar, 0, getMeasuredHeight() - chatBar.getMinHeight());
            ViewUtils.layoutAt(messageList, 0, getMeasuredHeight() - chatBar.getMinHeight() - messageList.getMeasuredHeight());
        }
    }
}
