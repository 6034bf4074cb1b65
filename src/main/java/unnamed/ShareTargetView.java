/*
 * Lays out a share panel as one column: a title label, a header for the target conversation, a
 * send button and a message field, separated by fixed spacing. bindTarget fills the header and
 * button text, the button reports through ShareTargetListener.onConfirm, and getInputText reads
 * the typed message.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.common.room.chat.WaTalkModel;

import cn.fenbedex.fensib.R;
public class ShareTargetView extends FrameLayout {

    /**
     * Both sizes are converted from dp when the view is constructed, so they follow the screen
     * density at that time.
     */
    private int margin = ViewUtils.dpToPx(24);
    private int spacing = ViewUtils.dpToPx(16);

    private TextView titleView;
    private TalkHeaderView talkHeaderView;
    private TextView sendButton;

    private EditText inputEdit;

    private ShareTargetListener dialogListener;

    public ShareTargetView(@NonNull Context context) {
        super(context);

        titleView = new TextView(context);
        titleView.setText("发送给:");
        titleView.setTextSize(17);
        titleView.setTextColor(0xff333333);
        addView(titleView);


        talkHeaderView = new TalkHeaderView(context);
        addView(talkHeaderView);


        sendButton = new TextView(context);
        sendButton.setTextColor(0xff979797);
        sendButton.setTextSize(14);
        int padding = ViewUtils.dpToPx(8);
        sendButton.setPadding(padding, padding, padding, padding);
        sendButton.setBackgroundColor(0xfff7f7f7);
        sendButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Clicks before setDialogInterface, or after it is given null, do nothing.
                if (dialogListener != null) dialogListener.onConfirm();
            }
        });
        addView(sendButton);


        // Inflated without a parent, so addView gives it the container's default layout params;
        // its width is forced to the column width in onMeasure anyway.
        inputEdit = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.measure_edit, null);
        inputEdit.setHint("给朋友留言");
        addView(inputEdit);
    }

    public void bindTarget(WaTalkModel talkModel, String btnText) {
        talkHeaderView.setTalkModel(talkModel);
        sendButton.setText(btnText);
        // Changing the label can change the button's size, so a new layout pass is requested.
        sendButton.requestLayout();
    }

    public void setDialogInterface(ShareTargetListener dialogInterface) {
        this.dialogListener = dialogInterface;
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the given size less a margin on each side; with a 1080-pixel spec and a
        // 72-pixel margin that is 936. Height sums each child's measured height plus one spacing
        // between neighbours, with none after the input field.
        int width = MeasureSpec.getSize(widthMeasureSpec) - (margin * 2);
        int height = 0;
        ViewUtils.measureExactWidth(titleView, width);
        height += titleView.getMeasuredHeight() + spacing;
        ViewUtils.measureExactWidth(talkHeaderView, width);
        height += talkHeaderView.getMeasuredHeight() + spacing;
        ViewUtils.measureExactWidth(sendButton, width);
        height += sendButton.getMeasuredHeight() + spacing;
        ViewUtils.measureExactWidth(inputEdit, width);
        height += inputEdit.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = 0;
        ViewUtils.layoutAt(titleView, 0, y);
        y += titleView.getMeasuredHeight() + spacing;
        ViewUtils.layoutAt(talkHeaderView, 0, y);
        y += talkHeaderView.getMeasuredHeight() + spacing;
        ViewUtils.layoutAt(sendButton, 0, y);
        y += sendButton.getMeasuredHeight() + spacing;
        ViewUtils.layoutAt(inputEdit, 0, y);
    }
}
