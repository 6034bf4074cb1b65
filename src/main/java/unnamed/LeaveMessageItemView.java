/*
 * Builds the card of the leave-message dialog. It holds a "send to" label, the recipient's avatar
 * and name, the message text in a grey box, a two-line input for the note, and a bottom rule. bind
 * fills the card, and getLeaveMsg reads the note back. The card always reports a fixed 235dp
 * height, whatever the parent offers.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.universe.chat.room.data.ChatEntry;

import cn.fenbedex.fensib.R;
/**
 * 留言内容：接收人头像+名字+消息内容+留言输入框
 */

public class LeaveMessageItemView extends FrameLayout {
    
    // start - 头像 + 名字
    private ImageView avatar;
    private TextView nameView;
    // end
    
    // start - 标签 + 消息内容 + 留言
    private TextView toLabel;
    private TextView messageView;
    private EditText inputView;
    // end
    
    private View divider;
    
    private int sidePadding;
    private int height;         // 整个View的高度
    private int avatarSize;     // 头像size
    private int innerPadding;
    
    public LeaveMessageItemView(@NonNull Context context) {
        super(context);
        this.setBackgroundResource(R.drawable.shape_3_white);
        height = ViewUtils.dpToPx(235);
        sidePadding = ViewUtils.dpToPx(24);
        avatarSize = ViewUtils.dpToPx(40);
        innerPadding = ViewUtils.dpToPx(9);
    
        toLabel = new TextView(context);
        toLabel.setTextSize(16);
        toLabel.setText("发送给：");
        toLabel.setTextColor(0xFF333333);
        toLabel.getPaint().setFakeBoldText(true);
        toLabel.setGravity(Gravity.LEFT);
        addView(toLabel);
        
        avatar = new ImageView(context);
        addView(avatar);
        
        nameView = new TextView(context);
        nameView.setTextSize(14);
        nameView.setTextColor(0xFF333333);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        addView(nameView);
    
        messageView = new TextView(context);
        messageView.setTextSize(14);
        messageView.setMaxLines(2);
        messageView.setTextColor(0xFF999999);
        messageView.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
        messageView.setBackgroundResource(R.drawable.shape_leave_message_text_hint);
        addView(messageView);
    
        inputView = new EditText(context);      // 输入自定义赠言框
        inputView.setBackground(null);
        inputView.setMaxEms(16);
        inputView.setTextSize(16);
        inputView.setMaxLines(2);
        inputView.setHint("给朋友留言");
        addView(inputView);
        
        divider = new View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        // The rule is inserted at index 0 so it is drawn beneath the other children.
        addView(divider, 0);
    }
    
    public void bind(ChatEntry entry, WaTalkModel model) {
        ImageLoader.with(getContext()).load(model.mAvatar).into(avatar);   // 头像
        nameView.setText(model.mName);      // 名字
        messageView.setText(entry.name);    // 消息内容
    }

    public String getLeaveMsg() {
        // Returns the raw input, which may be empty; nothing is trimmed.
        return inputView.getText().toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
    
        // Child widths leave 25dp on each side, while onLayout starts the children at sidePadding,
        // 24dp.
        int hPadding = ViewUtils.dpToPx(25) * 2;
        
        int commonWidth = width - hPadding;

        ViewUtils.measureExactWidth(toLabel, ViewUtils.dpToPx(115));
        ViewUtils.measureExactly(avatar, avatarSize, avatarSize);
        ViewUtils.measureExactly(messageView, commonWidth, ViewUtils.dpToPx(50));
        ViewUtils.measureExactly(inputView, commonWidth, ViewUtils.dpToPx(50));
        ViewUtils.measureExactly(divider, commonWidth, ViewUtils.dpToPx(1));
        // The name may take up to the width left after the avatar and its 7dp gap. It is exactly
        // as tall as the avatar, so CENTER_VERTICAL lines it up with the avatar's middle.
        nameView.measure(MeasureSpec.makeMeasureSpec(commonWidth - avatar.getMeasuredWidth() - ViewUtils.dpToPx(7), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = sidePadding;
        // Rows stack from 23dp down: the label, a 12dp gap, the 40dp avatar row, a 15dp gap, the
        // 50dp message box, a 10dp gap, then the 50dp input. The rule goes 5dp above the input's
        // bottom, so its top sits at 195dp plus the label height.
        int y = ViewUtils.dpToPx(23);
    
        ViewUtils.layoutAt(toLabel, x, y);      // 标签 "发送给"
        y += toLabel.getMeasuredHeight() + ViewUtils.dpToPx(12);
    
        ViewUtils.layoutAt(avatar, x, y);       // 头像
    
        x += avatar.getMeasuredWidth() + ViewUtils.dpToPx(7);
    
        ViewUtils.layoutAt(nameView, x, y);     // 名字
    
        y += avatar.getMeasuredHeight() + ViewUtils.dpToPx(15);
        x = sidePadding;
    
        ViewUtils.layoutAt(messageView, x, y);  // 消息文字
    
        y += messageView.getMeasuredHeight() + ViewUtils.dpToPx(10);
        x = sidePadding;
        // The input is indented 8dp more than the other rows.
        x += ViewUtils.dpToPx(8);
    
        ViewUtils.layoutAt(inputView, x, y);    // 输入赠言框
    
        y += inputView.getMeasuredHeight() - ViewUtils.dpToPx(5);
    
        ViewUtils.layoutAt(divider, sidePadding, y);    // 下分割线
    }
    
}
