/*
 * Keeps a table of colour themes and a bottom panel of swatches, one per theme. pickTheme reads
 * the last used id from SharedPreferences and hands that theme on as JSON with id, bg_color and
 * text_color; a stored id that is not in the table gives the first theme. getInstance creates a
 * panel from the application context when none is cached, and the attach and detach hooks keep the
 * static pointing at the panel on screen. showFor sets the target board and shows the panel. A
 * swatch tap restyles that board and stores its id, and hide drops the target, so taps after it
 * change nothing.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ValueResultCallback;
import unnamed.ViewUtils;

/**
 * Colour themes for a text board: the panel at the bottom of the editor that restyles the board
 * it was opened for, and the last theme used, which a new board starts with.
 */
public class WaEditBoardBgThemeChooser extends LinearLayout {

    /** id, background colour, text colour. */
    private static final String[][] THEMES = {
            {"1", "#FF6627", "#FFFFFF"},
            {"2", "#2D3142", "#FFFFFF"},
            {"3", "#1B4965", "#FFFFFF"},
            {"4", "#3A0CA3", "#FFFFFF"},
            {"5", "#2B9348", "#FFFFFF"},
            {"6", "#FFC857", "#333333"},
            {"7", "#F1F3F5", "#333333"},
            {"8", "#F72585", "#FFFFFF"},
    };
    /**
     * The prefs file and key are shared by pickTheme, which reads the id, and saveLastThemeId,
     * which writes it.
     */
    private static final String PREFS = "ugc_board_theme";
    private static final String KEY_LAST = "last_theme_id";

    /**
     * The panel getInstance returns; the attach and detach hooks below also set and clear it.
     */
    private static WaEditBoardBgThemeChooser instance;

    /**
     * The board that swatch taps restyle; null before showFor and after hide.
     */
    private WaEditUGCView.WaEditBoardArea target;

    public static WaEditBoardBgThemeChooser getInstance(Context context) {
        if (instance == null) {
            // Built on the application context, so the cached panel does not hold the caller's
            // context.
            instance = new WaEditBoardBgThemeChooser(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Hands the last used theme (the first one before any was used) to the callback.
     */
    public static void pickTheme(Context context, ValueResultCallback<JSONObject> callback) {
        // With nothing stored, the default is the first theme's id parsed from the table, which is
        // 1.
        int lastId = prefs(context).getInt(KEY_LAST, Integer.parseInt(THEMES[0][0]));
        String[] theme = THEMES[0];
        // The loop runs over the whole table. If nothing matches, say a stored 9, theme stays
        // THEMES[0].
        for (String[] t : THEMES) {
            if (Integer.parseInt(t[0]) == lastId) {
                theme = t;
            }
        }
        callback.onResult(toJson(theme));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The id goes out as an int and the colours as the table's hex strings, e.g. id 6 gives
     * bg_color "#FFC857" and text_color "#333333".
     */
    private static JSONObject toJson(String[] theme) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", Integer.parseInt(theme[0]));
            json.put("bg_color", theme[1]);
            json.put("text_color", theme[2]);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public WaEditBoardBgThemeChooser(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int pad = ViewUtils.dpToPx(16);
        header.setPadding(pad, 0, pad, 0);
        TextView title = new TextView(context);
        title.setText("选择背景");
        title.setTextSize(15);
        title.setTextColor(0xFF333333);
        // Weight 1 lets the title take the free width, which pushes "完成" to the right edge.
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView done = new TextView(context);
        done.setText("完成");
        done.setTextSize(15);
        done.setTextColor(0xFFFF6627);
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        header.addView(done);
        // The header is a fixed 48dp tall; the swatch row below wraps its content.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48)));

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setPadding(pad, pad, pad, pad);
        // Each swatch is a 64dp square with a 12dp gap on its right; the horizontal scroll view
        // holds any that don't fit.
        int size = ViewUtils.dpToPx(64);
        for (final String[] theme : THEMES) {
            TextView swatch = new TextView(context);
            swatch.setText("Aa");
            swatch.setGravity(Gravity.CENTER);
            // Each swatch previews its theme: "Aa" in the theme's text colour over its background
            // colour.
            swatch.setTextColor(Color.parseColor(theme[2]));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor(theme[1]));
            bg.setCornerRadius(ViewUtils.dpToPx(8));
            // A 1 px grey outline keeps the pale theme "#F1F3F5" visible on the white panel.
            bg.setStroke(1, 0xFFE0E0E0);
            swatch.setBackground(bg);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    apply(theme);
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = ViewUtils.dpToPx(12);
            row.addView(swatch, lp);
        }
        scroll.addView(row);
        addView(scroll);
    }

    public void showFor(WaEditUGCView.WaEditBoardArea board) {
        this.target = board;
        setVisibility(VISIBLE);
        // Draws the panel above its siblings in the same parent, so it isn't hidden behind the
        // editor's other views.
        bringToFront();
    }

    public void hide() {
        setVisibility(GONE);
        target = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Whichever panel is attached becomes the cached one, including one built with the public
        // constructor.
        instance = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared only when this panel is still the cached one, so detaching an older panel does
        // not drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    public void saveLastThemeId(int id) {
        prefs(getContext()).edit().putInt(KEY_LAST, id).apply();
    }

    private void apply(String[] theme) {
        // Taps with no target, before showFor or after hide, do nothing and store nothing.
        if (target == null) {
            return;
        }
        int id = Integer.parseInt(theme[0]);
        // setTheme takes the text colour first and then the background, so the table's order is
        // swapped here; the third argument is null.
        target.setTheme(theme[2], theme[1], null, id);
        // The stored id is what pickTheme hands out next, so a new board starts with this theme.
        saveLastThemeId(id);
    }
}
