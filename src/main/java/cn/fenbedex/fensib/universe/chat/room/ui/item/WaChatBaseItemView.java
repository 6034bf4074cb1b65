/*
 * Supplies the shared base for chat rows: a centred time header shown only when the model's
 * changed flag is set, a bridge for item actions, and no-op send-state callbacks for subclasses to
 * override. Measuring and layout both record in mPaddingTop the height taken by the header, which
 * is 40dp when shown and 0 when hidden. Subclasses position their own children starting from
 * mPaddingTop.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.universe.chat.room.data.DataHolder;
import cn.fenbedex.fensib.universe.chat.room.ui.ChatListBridge;

import java.util.Date;

import unnamed.DateFormatter;
import unnamed.ViewUtils;
import unnamed.MessageSendListener;

public class WaChatBaseItemView<M extends DataHolder> extends WaBaseRecycleItem<M> implements MessageSendListener {


  /**
   * Recomputed in both onMeasure and onLayout, so subclasses must call super first to read the
   * current value.
   */
  protected int mPaddingTop;
  private int mTimeViewHeight = ViewUtils.dpToPxRounded(40);

  protected TextView mTimeView;

  public WaChatBaseItemView(@NonNull Context context) {
    super(context);

    mTimeView = new TextView(context);
    mTimeView.setTextColor(0xFFB2B2B2);
    mTimeView.setTextSize(14);
    mTimeView.setGravity(Gravity.CENTER);
    addView(mTimeView);
  }

  /**
   * Until setChatListBridge is called, item actions go to this empty bridge and are dropped.
   */
  protected ChatListBridge mChatListBridge = new ChatListBridge() {
    @Override public void onItemAction(int action, Object extra) {

    }
  };

  public void setChatListBridge(@NonNull ChatListBridge bridge) {
    this.mChatListBridge = bridge;
  }

  @Override protected void onModelChanged(M model) {

    mTimeView.setText(DateFormatter.format(new Date(model.createTime), true));

    if (mModel.changed) {
      mTimeView.setVisibility(VISIBLE);
    } else {
      mTimeView.setVisibility(GONE);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // This method sets no measured dimension of its own. Subclasses call super and then
    // setMeasuredDimension themselves.
    int width = MeasureSpec.getSize(widthMeasureSpec);
	if (mTimeView.getVisibility() == VISIBLE) {
	  ViewUtils.measureExactly(mTimeView, width, mTimeViewHeight);
	  mPaddingTop = mTimeView.getMeasuredHeight();
	} else {
	  mPaddingTop = 0;
	}
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (mTimeView.getVisibility() == VISIBLE) {
      ViewUtils.layoutAt(mTimeView, 0, 0);
      mPaddingTop = mTimeView.getMeasuredHeight();
    } else {
      mPaddingTop = 0;
    }
  }

  @Override
  public void onMessageWaitForSending(){

  }
  /**
   * 开始发送消息
   */
  @Override
  public void onMessageSending() {

  }

  @Override
  public void onMessageSendErr(String msg) {

  }

  /**
   * 消息已发送成功
   */
  @Override
  public void onMessageSendSuccess(long messageId, long sequence) {

  }

  /**
   * 上传进度
   */
  @Override
  public void onUploadProgress(int progress) {

  }
}
