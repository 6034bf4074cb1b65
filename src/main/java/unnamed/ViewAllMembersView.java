/*
 * Full-width, centered grey "view all group members" text, with 25dp of padding above and below
 * it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ViewAllMembersView extends FrameLayout {
    private int padding = ViewUtils.dpToPx(25);
    private TextView viewAllText;
    public ViewAllMembersView(@NonNull Context context) {
        super(context);

        viewAllText = new TextView(context);
        viewAllText.setText("查看全部群成员");
        viewAllText.setTextColor(Color.GRAY);
        viewAllText.setTextSize(16);
        viewAllText.setGravity(Gravity.CENTER);
        viewAllText.setPadding(0,padding,0,padding);
        addView(viewAllText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A height spec of 0 is UNSPECIFIED, so the text takes its natural height; the view is
        // exactly that tall, for example 50dp of padding plus one line of text.
        viewAllText.measure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),0);
        setMeasuredDimension(width,viewAllText.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The text already has the view's width and height, so centering leaves it at the origin.
        ViewUtils.centerOn(viewAllText,this);
    }
}
