package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayDeque;

/**
 * The debug overlay laid over every layer of the host: it lists the last debug items that
 * DebugSettings dispatches, newest first. It takes no touches.
 */
public class DebugItemListener extends TextView {

    private static final int MAX_ITEMS = 8;

    private final ArrayDeque<String> lines = new ArrayDeque<>();

    public DebugItemListener(Context context) {
        super(context);
        setTextSize(10);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x66000000);
        setGravity(Gravity.TOP | Gravity.START);
        setClickable(false);
        setFocusable(false);
        setVisibility(GONE);
        DebugSettings.getInstance().setDebugListener(this);
    }

    public void onDebugItem(Object item) {
        if (item == null) {
            return;
        }
        lines.addFirst(String.valueOf(item));
        while (lines.size() > MAX_ITEMS) {
            lines.removeLast();
        }
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
        setText(text);
        setVisibility(VISIBLE);
    }
}
