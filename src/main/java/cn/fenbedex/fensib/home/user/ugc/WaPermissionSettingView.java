/*
 * Stores one boolean in SharedPreferences. The two rows write true or false to it, and refresh
 * reads it back to colour the chosen row orange and the other dark. The static isSquareVisible
 * reads the same key without a view and defaults to true, so with nothing saved the public row
 * shows as chosen.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.widget.TitleBar;
import unnamed.ViewUtils;

/**
 * Who sees a new post: everyone (it also shows on the square) or only the group's members. The
 * choice is kept for later posts; isSquareVisible reads it.
 */
public class WaPermissionSettingView extends LinearLayout {

    /**
     * The file and key are shared by the static reader and the row clicks.
     */
    private static final String PREFS = "ugc_permission";
    private static final String KEY_SQUARE = "square_visible";

    private final TextView publicRow;
    private final TextView groupRow;

    public static boolean isSquareVisible(Context context) {
        return prefs(context).getBoolean(KEY_SQUARE, true);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public WaPermissionSettingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF1F3F5);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("谁可以看");
        addView(titleBar);

        publicRow = createRow("公开（同步到广场）", true);
        groupRow = createRow("仅圈内成员可见", false);
        refresh();
    }

    private TextView createRow(String text, final boolean squareVisible) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(0xFF333333);
        row.setBackgroundColor(Color.WHITE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = ViewUtils.dpToPx(16);
        row.setPadding(pad, 0, pad, 0);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply updates the in-memory prefs at once, so the refresh right after reads the
                // new value.
                prefs(getContext()).edit().putBoolean(KEY_SQUARE, squareVisible).apply();
                refresh();
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(52));
        // The 1 px gap lets the grey page background show between the white rows.
        params.topMargin = 1;
        // Each row adds itself, so the rows appear under the title bar in the order createRow is
        // called.
        addView(row, params);
        return row;
    }

    private void refresh() {
        boolean square = isSquareVisible(getContext());
        // Exactly one of the two rows is orange at a time, decided by the one stored flag.
        publicRow.setTextColor(square ? 0xFFFF6627 : 0xFF333333);
        groupRow.setTextColor(square ? 0xFF333333 : 0xFFFF6627);
    }
}
