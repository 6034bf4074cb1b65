/*
 * A white input row with a small caption, a borderless single-line EditText and a coloured
 * underline. After each edit, afterTextChanged sends the new text length to the GroupNameListener,
 * so the owner can react to length changes. The view's height comes directly from the parent's
 * spec, and onLayout places the children at fixed dp offsets from the top-left corner.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 名字输入框
 */
public class GroupNameInputView extends FrameLayout {
    /**
     * 4dp. onLayout adds it to the left position so the edit text sits slightly right of the
     * caption.
     */
    private int verticalPadding;
    /**
     * 21dp. onLayout uses it as both the starting left and top, and onMeasure subtracts it from
     * both sides to get the children's width.
     */
    private int horizontalPadding;
    private TextView titleView;
    private EditText nameEditText;
    private View dividerView;
    /**
     * Null until setGroupName Listener is called, and afterTextChanged skips the callback while it
     * is null. The constructor's initial text is set before the watcher is added, so that starting
     * length is never reported.
     */
    private GroupNameListener groupNameListener;

    public GroupNameInputView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        horizontalPadding = ViewUtils.dpToPx(21);
        verticalPadding = ViewUtils.dpToPx(4);
        // 小标题
        titleView = new TextView(context);
        titleView.setText("群聊名称");
        titleView.setTextSize(14);
        titleView.setTextColor(Color.parseColor("#959595"));
        addView(titleView);
        // 输入框
        nameEditText = new EditText(context);
        // Removing the background also removes the default underline. dividerView draws a
        // replacement below the text.
        nameEditText.setBackground(null);
        nameEditText.setMaxEms(16);
        nameEditText.setText("群聊具体的名称~~~~");
        nameEditText.setTextColor(Color.parseColor("#3B3B3B"));
        nameEditText.setSingleLine();
        addView(nameEditText);
        // 输入框底线
        dividerView = new View(context);
        dividerView.setBackgroundColor(Color.parseColor("#FEBA07"));
        addView(dividerView);
        // 输入框长度监听
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (groupNameListener != null) {
                    // Reports the length of the whole text, not the change: typing one character
                    // into "abc" reports 4.
                    groupNameListener.onNameLengthChanged(editable.length());
                }
            }
        });
    }

    public void setGroupNameListener(GroupNameListener listener) {
        groupNameListener = listener;
    }

    public void setTitleName(String title) {
        titleView.setText(title);
    }

    public String getGroupName() {
        return nameEditText.getText().toString();
    }

    public void setGroupName(String name) {
        nameEditText.setText(name);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is taken from the spec size, so the parent must supply a definite height for
        // the row to be visible.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int maxTextWidth = width - horizontalPadding * 2;
        // The caption is fixed at 20dp high and spans the inner width (width − 42dp).
        ViewUtils.measureExactly(titleView, maxTextWidth, ViewUtils.dpToPx(20));
        nameEditText.measure(MeasureSpec.makeMeasureSpec(maxTextWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        ViewUtils.measureExactly(dividerView, maxTextWidth, ViewUtils.dpToPx(1));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int curTop = horizontalPadding;
        int curLeft = horizontalPadding;
        ViewUtils.layoutAt(titleView, curLeft, curTop);
        curLeft += verticalPadding;
        // The edit text starts at left 21 + 4 = 25dp and top 21 + 10 = 31dp.
        curTop += ViewUtils.dpToPx(10);
        ViewUtils.layoutAt(nameEditText, curLeft, curTop);
        // The underline goes 5dp above the edit text's measured bottom. Its left edge resets to
        // 16dp, independent of the paddings above.
        curTop += nameEditText.getMeasuredHeight() - ViewUtils.dpToPx(5);
        curLeft = ViewUtils.dpToPx(16);
        ViewUtils.layoutAt(dividerView, curLeft, curTop);
    }
}
