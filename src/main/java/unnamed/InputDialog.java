/*
 * Builds a single-line text input dialog: an optional centered title above an inflated EditText
 * filled with the given text, all inside a padded vertical layout used as the dialog content. Half
 * a second after the dialog attaches, the field takes focus and the soft keyboard opens. getText
 * returns whatever the field holds at the moment it is called.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;

public class InputDialog extends BaseDialog {
    private EditText editText;

    public InputDialog(Context context, String text, String title) {
        super(context);

        // Uses 16 dp of outer padding. It is halved further down, so the field gets 8 dp on each
        // side.
        int padding = ViewUtils.dpToPx(16);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(padding, padding, padding, padding);
        setContentView(ll);

        // An empty title skips the header, so the field sits right under the top padding.
        if (!ClickGuard.isEmpty(title)) {
            TextView tv = new TextView(context);
            tv.setTextSize(20);
            tv.setTextColor(0xff424242);
            tv.setText(title);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // Leaves a 16 dp gap between the title and the field.
            params.bottomMargin = ViewUtils.dpToPx(16);
            ll.addView(tv, params);
        }
        // The root of the inflated layout must be an EditText, or this cast throws.
        editText = (EditText) LayoutInflater.from(context).inflate(R.layout.view_input_text, null);
        padding /= 2;
        editText.setPadding(padding, padding, padding, padding);
        editText.setBackgroundColor(0xfff1f3f5);
        editText.setText(text);
        editText.setSingleLine();
        // Puts the cursor after the prefilled text; for example, "abc" places it at index 3. This
        // step is skipped for empty text.
        if (!ClickGuard.isEmpty(text)) {
            editText.setSelection(text.length());
        }
        editText.setTextColor(0xff424242);
        editText.setTextSize(15);
        ll.addView(editText);
    }

    public String getText() {
        return this.editText.getText().toString();
    }

    public void setInputType(int type) {
        this.editText.setInputType(type);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Focus and the keyboard request run 500 ms after each attachment, through the app's
        // delayed task poster, not at once.
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                editText.requestFocus();
                ClickGuard.showKeyboard(editText);
            }
        }, 500);
    }

    public void setHint(String text) {
        editText.setHint(text);
    }

}
