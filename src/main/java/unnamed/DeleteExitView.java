/*
 * "Delete and exit" action row: bold red centered text on white, with a thin top divider and a
 * transparent bottom line. Measuring and layout both place everything below a 6dp gap, so the two
 * passes must keep the same gap arithmetic.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

//设置离开群聊删除群聊页面
public class DeleteExitView extends FrameLayout {
    private int paddingHorizontal = ViewUtils.dpToPx(16);
    private int gap = ViewUtils.dpToPx(6);
    private View topDivider;
    private View bottomDivider;
    private TextView deleteText;

    public DeleteExitView(@NonNull Context context) {
        super(context);

        deleteText = new TextView(context);
        deleteText.setText("删除并退出");
        deleteText.setBackgroundColor(Color.WHITE);
        deleteText.getPaint().setFakeBoldText(true);
        deleteText.setTextColor(0xFFFF4444);
        deleteText.setTextSize(16);
        // paddingHorizontal is used here as vertical padding, giving 16dp above and below the
        // text.
        deleteText.setPadding(0, paddingHorizontal, 0, paddingHorizontal);
        deleteText.setGravity(Gravity.CENTER);
        addView(deleteText);

        topDivider = new View(context);
        topDivider.setBackgroundColor(0x1A000000);
        addView(topDivider);

        bottomDivider = new View(context);
        bottomDivider.setBackgroundColor(0x00000000);
        addView(bottomDivider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int top = 0;
        top += gap;

        ViewUtils.measureExactly(topDivider,width,ViewUtils.dpToPx(1));
        ViewUtils.measureExactly(bottomDivider,width,ViewUtils.dpToPx(1));
        // A height spec of 0 is UNSPECIFIED, so the text takes its natural height including its
        // padding.
        deleteText.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),0);
        // Height is the 6dp gap above plus another 6dp plus the text; for example, a 50dp tall
        // text gives 62dp.
        setMeasuredDimension(width,top + gap + deleteText.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top  = 0;
        top += gap;
        ViewUtils.layoutAt(topDivider,0,top);
        // The text is measured at the full width, so this x offset works out to 0.
        ViewUtils.layoutAt(deleteText,(getMeasuredWidth() - deleteText.getMeasuredWidth())/2,top);
        // The bottom line covers the last 1dp of the text rather than sitting in the gap below it.
        ViewUtils.layoutAt(bottomDivider,0,deleteText.getBottom() - bottomDivider.getMeasuredHeight());
    }
}
