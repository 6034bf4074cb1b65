/*
 * Builds a title bar with the given title and a tappable help text at its right end. The help text
 * does nothing on a tap until setHelpClickListener gives it an action.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A title bar with a help link at its right end ("头衔说明", say). */
public class HelpTitleBar extends TitleBarView {

    private final TextView helpView;

    public HelpTitleBar(@NonNull Context context, String title, String helpText) {
        super(context);
        setTitle(title);
        helpView = new TextView(context);
        helpView.setText(helpText);
        helpView.setTextSize(14);
        helpView.setTextColor(0xff4a90e2);
        helpView.setGravity(Gravity.CENTER);
        // 12dp converted to pixels for the left and right padding; at density 2.0 this is 24
        // pixels on each side.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        helpView.setPadding(padding, 0, padding, 0);
        addRightView(helpView, 0, 0);
    }

    public void setHelpClickListener(View.OnClickListener listener) {
        helpView.setOnClickListener(listener);
    }
}
