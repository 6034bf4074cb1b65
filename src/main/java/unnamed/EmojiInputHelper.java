/*
 * Turns clicks in an emoticon grid into edits of one EditText for the whole process: the last grid
 * cell acts as a delete key, and any other cell inserts its text at the cursor and re-renders the
 * field with image spans. setEditText must be called before a click is handled. The field is held
 * weakly, so clicks after it has been collected are ignored.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * 表情点击帮助类
 */
public class EmojiInputHelper {

    private WeakReference<EditText> editTextRef;

    private static EmojiInputHelper instance;

    public static EmojiInputHelper getInstance() {

        // Lazily created singleton; the second null check inside the lock stops two threads from
        // both creating an instance.
        if (EmojiInputHelper.instance == null) {
            synchronized (EmojiInputHelper.class) {
                if (EmojiInputHelper.instance == null) {
                    EmojiInputHelper.instance = new EmojiInputHelper();
                }
            }
        }

        return EmojiInputHelper.instance;
    }

    public void setEditText(EditText editText) {
        this.editTextRef = new WeakReference<>(editText);
    }

    public AdapterView.OnItemClickListener getItemClickListener(final int emojiType) {

        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Adapter listAdapter = parent.getAdapter();

                EditText editText = editTextRef.get();
                if (editText == null) {
                    return;
                }

                // Clicks from grids with any other adapter type are ignored.
                if (listAdapter instanceof EmoticonGridAdapter) {

                    EmoticonGridAdapter adapter = (EmoticonGridAdapter) listAdapter;

                    if (position == adapter.getCount() - 1) {

                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        return;
                    }

                    String emoticon = adapter.getItemText(position);

                    int selectionIndex = editText.getSelectionStart();

                    // Text between selection start and end is kept, not replaced; the emoticon is
                    // only inserted.
                    StringBuilder sb = new StringBuilder(editText.getText().toString());

                    sb.insert(selectionIndex, emoticon);

                    editText.setText(EmojiSpanBuilder.buildEmojiSpannable(emojiType, editText.getContext(), editText, sb.toString()));

                    // E.g. "ab" with the cursor at 1 and "[smile]" gives "a[smile]b" with the
                    // cursor at 1+7 = 8.
                    editText.setSelection(selectionIndex + emoticon.length());
                }
            }
        };
    }
}
