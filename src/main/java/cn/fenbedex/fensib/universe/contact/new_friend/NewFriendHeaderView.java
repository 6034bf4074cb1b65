/*
 * Header for the new-friend page: a 50dp row that opens the search view when tapped, above a 36dp
 * grey section label, for a fixed total height of 86dp.
 */
package cn.fenbedex.fensib.universe.contact.new_friend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;

import unnamed.AccountIdRow;
import unnamed.SearchView;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class NewFriendHeaderView extends FrameLayout {
    private TextView titleView;

    /**
     * Built in a field initializer, which runs after super(context) returns, so getContext()
     * already has the context here.
     */
    private AccountIdRow friendRequestRow = new AccountIdRow(getContext());

    public NewFriendHeaderView(@NonNull Context context) {
        super(context);

        friendRequestRow.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                SearchView searchView = new SearchView(getContext());
                AppUiManager.getInstance().showView(searchView);
            }
        });
        addView(friendRequestRow);

        titleView = new TextView(context);
        titleView.setText("新的朋友");
        titleView.setTextColor(0xff8d8d8d);
        titleView.setTextSize(12);
        titleView.setBackgroundColor(0xffefefef);
        titleView.setPadding(ViewUtils.dpToPx(14), 0,0, 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleView);

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(friendRequestRow, width, ViewUtils.dpToPx(50));
        ViewUtils.measureExactly(titleView, width, ViewUtils.dpToPx(36));
        // Height is fixed at 50 + 36 = 86dp and ignores the parent's height spec.
        setMeasuredDimension(width, ViewUtils.dpToPx(86));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(friendRequestRow, 0, 0);
        // The label is placed at the row's bottom edge, so the row must be laid out first.
        ViewUtils.layoutAt(titleView, 0, friendRequestRow.getBottom());
    }
}
