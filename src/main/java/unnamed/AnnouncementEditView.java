/*
 * Edit box for a group announcement on a white background. A borderless EditText with 16dp side
 * padding and 14dp top and bottom padding fills the view from its top left corner. After every
 * text change it reports the new length to the GroupNameListener, which a host uses to enable or
 * disable a done button. setAnnouncement also triggers that report, because setText fires the
 * watcher.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;

public class AnnouncementEditView extends FrameLayout {
    private EditText editText;
    private int paddingHorizontal;
    private int paddingVertical;

    private GroupNameListener groupNameListener;

    public AnnouncementEditView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        paddingHorizontal = ViewUtils.dpToPx(16);
        paddingVertical = ViewUtils.dpToPx(14);
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        editText.setHint("请编辑群公告");
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus is requested at construction so the field is active as soon as the screen is
        // shown.
        editText.requestFocus();/* 聚焦 */
        editText.setTextColor(0xFF3B3B3B);
        addView(editText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (groupNameListener != null) {
                    groupNameListener.onTextLengthChanged(s.length());
                }
            }
        });
    }
    /**
     * content must not be null, since its length is read to place the cursor; the text change here
     * also notifies any listener already registered.
     */
    public void setAnnouncement(String content) {
        editText.setText(content);
        editText.setSelection(content.length());//设置到最后面的位置
    }

    public String getAnnouncement() {
        return editText.getText().toString();
    }

    public void setGroupNameListener (GroupNameListener groupNameListener) {
        this.groupNameListener = groupNameListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        editText.measure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.AT_MOST),MeasureSpec.makeMeasureSpec(height,MeasureSpec.AT_MOST));
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(editText,0,0);
    }
}
