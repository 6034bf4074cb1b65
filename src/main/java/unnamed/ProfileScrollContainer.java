/*
 * Wraps a ProfilePage in a ScrollView with no vertical scrollbar over a light grey background. The
 * page measures to the total height of its sections, so it can scroll when taller than the space
 * given. The container takes exactly the size its parent offers and fills it with the scroll view;
 * refresh() forwards to the page.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class ProfileScrollContainer extends FrameLayout
{
    private final ProfilePage profileView;
    private ScrollView scrollView;

    public ProfileScrollContainer(@NonNull Context context) {
        super(context);

        setBackgroundColor(0xFFF1F3F5);

        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);

        profileView = new ProfilePage(context);
        scrollView.addView(profileView);

        addView(scrollView);
    }

    public void refresh() {
        profileView.refresh();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);
        ViewUtils.measureExactly(scrollView, w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        ViewUtils.layoutAt(scrollView, 0, 0);
    }
}
