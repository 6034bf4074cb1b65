package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

/**
 * The editor's "more tools" panel along its bottom edge: votes, activities, to-do lists, coloured
 * cards, voice, files, video and links. Only one panel shows at a time; a tool closes it and
 * opens that tool in the editor, a touch above it closes it.
 */
public class UgcMoreToolPanel extends FrameLayout {

    private static final String[][] TOOLS = {
            {"投票", "vote_edit"},
            {"活动", "activity_edit"},
            {"待办", "todo"},
            {"彩色卡片", "colored_card"},
            {"语音", "voice"},
            {"文件", "file"},
            {"视频", "video"},
            {"链接", "link"},
    };

    private static UgcMoreToolPanel current;

    private final WaEditUGCView editor;

    public static void show(Context context, WaEditUGCView editor) {
        hide();
        current = new UgcMoreToolPanel(context, editor);
        editor.addView(current, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The editor (an OverlayLayout) measures and places only the children it knows, so the
        // panel sizes itself along the editor's bottom edge.
        current.measure(MeasureSpec.makeMeasureSpec(editor.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(editor.getHeight(), MeasureSpec.AT_MOST));
        current.layout(0, editor.getHeight() - current.getMeasuredHeight(), editor.getWidth(), editor.getHeight());
    }

    public static void hide() {
        if (current != null) {
            ViewUtils.removeFromParent(current);
            current = null;
        }
    }

    /**
     * The shown panel's height, 0 while none is shown.
     */
    public static int getMoreToolHeight() {
        return current == null || current.getParent() == null ? 0 : current.getHeight();
    }

    private UgcMoreToolPanel(Context context, WaEditUGCView editor) {
        super(context);
        this.editor = editor;
        setBackgroundColor(Color.WHITE);
        setClickable(true);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        int pad = ViewUtils.dpToPx(12);
        grid.setPadding(pad, pad, pad, pad);
        int cellWidth = (ViewUtils.getScreenWidth() - pad * 2) / 4;
        for (final String[] tool : TOOLS) {
            TextView item = new TextView(context);
            item.setText(tool[0]);
            item.setTextSize(13);
            item.setTextColor(0xFF424242);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    open(tool[1]);
                }
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = cellWidth;
            lp.height = ViewUtils.dpToPx(64);
            grid.addView(item, lp);
        }
        addView(grid);
    }

    private void open(String tool) {
        if ("todo".equals(tool)) {
            editor.addTodoArea();
        } else {
            editor.setType(tool);
        }
    }
}
