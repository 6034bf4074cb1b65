/*
 * EditText that inserts tags as prefix + text + prefix followed by a space, records each inserted
 * TagObject, and colors every occurrence of a tag's text after each edit. It treats a tag as one
 * unit. A caret that lands inside a tag is moved past it. A deletion that leaves the caret inside
 * or at the end of a tag selects and background-highlights the whole tag, so the next deletion
 * removes it. Deleting a selection equal to a tag's text drops that tag from the list, and
 * getObjects returns the tags with their prefixes stripped.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.fensib.R;
/**
 * 自动加#字符，优化了删除处理
 */
public class TagEditText extends AppCompatEditText {

    /**
     * Default colors, used when the styled attributes do not provide them: the tag text color and
     * the background color used when a whole tag is selected for deletion.
     */
    private static final int defaultTextColor = Color.parseColor("#0048a0");
    private static final int defaultHighlightColor = Color.parseColor("#EFEFEF");

    /**
     * Text length after the last fully handled edit. A smaller new length is how afterTextChanged
     * detects a deletion. The early-return paths leave it unchanged.
     */
    private int lastLength = 0;
    private int textColor = defaultTextColor;
    private int highlightColor = defaultHighlightColor;
    /**
     * Each entry's text is stored already wrapped in its prefix, because setObject rewrites it
     * before adding. Searches in the text look for that wrapped form.
     */
    private List<TagObject> tagObjects = new ArrayList<>();


    public TagEditText(Context context) {
        this(context, null);
    }

    public TagEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.design.R.attr.editTextStyle);
    }

    public TagEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, cn.fenbedex.fensib.R.styleable.TEditText);
        // Styleable index 0 supplies the highlight color and index 1 the text color, each falling
        // back to its default.
        highlightColor = ta.getColor(0, defaultHighlightColor);
        textColor = ta.getColor(1, defaultTextColor);
        ta.recycle();
        installWatcher();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if (tagObjects == null || tagObjects.size() == 0) {
            return;
        }

        int start = 0;
        for (int i = 0; i < tagObjects.size(); i++) {
            /* 全部文案 */
            String mention = tagObjects.get(i).getText();
            int length = getText().toString().length();
            while (true) {
                start = getText().toString().indexOf(mention, start);
                int end = start + mention.length();
                if (start != -1) {
                    // A caret strictly after a tag's start and at or before its end is moved past
                    // the tag. With text "#ab# x" and tag "#ab#", selStart 2 moves to 5, after the
                    // space. With text "#ab#", end + 1 = 5 exceeds length 4, so it moves to 4. The
                    // setSelection call re-enters this method with a caret outside the range, so
                    // it does not loop.
                    if (selStart > start && selStart <= end) {
                        if (end + 1 > length) {
                            setSelection(end);
                        } else {
                            setSelection(end + 1);
                        }
                        break;
                    }
                    start = end;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 监听文本输入变化
     */
    private void installWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Editable layout = getText();
                int newLength = editable.toString().length();

                if (newLength < lastLength) {
                    int start = getSelectionStart();
                    int end = getSelectionEnd();
                    // A non-empty selection after a deletion is compared with each stored tag, and
                    // a tag whose wrapped text equals it is removed from the list.
                    if (start != end) {
                        /* 选择状态 */
                        /* 删除对应的 mention */
                        String text = getText().toString().substring(start, end);
                        for (int i = 0; i < tagObjects.size(); i++) {
                            TagObject mentionObject = tagObjects.get(i);
                            if (text.equals(mentionObject.getText())) {
                                tagObjects.remove(mentionObject);
                            }
                        }
                        // Returns before lastLength is updated and before the colors are
                        // reapplied.
                        return;
                    } else {
                        /* 输入状态 */
                        if (tagObjects != null && tagObjects.size() > 0) {
                            int lastPosition = 0;
                            for (int i = 0; i < tagObjects.size(); i++) {
                                String mention = tagObjects.get(i).getText();
                                int position = getText().toString().indexOf(mention, lastPosition);
                                lastPosition = position;
                                if (position != -1) {
                                    // Example: with "#ab# x" and the caret at 5, backspace removes
                                    // the space. That leaves "#ab#x" with the caret at 4, which
                                    // falls inside (0, 4], so the whole tag is selected and
                                    // highlighted. A caret at 0 is excluded.
                                    if (start != 0 && start > position && start <= position + mention.length()) {
                                        setSelection(position, position + mention.length());
                                        layout.setSpan(new BackgroundColorSpan(highlightColor), position, position + mention.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                        // Returning here also skips updating lastLength, so the
                                        // next deletion is still compared with the older, larger
                                        // length.
                                        return;
                                    } else {
                                        lastPosition = position + mention.length();
                                    }
                                }
                            }
                        }
                    }
                }

                // Reached for insertions and for deletions that touch no tag. The new length is
                // recorded, and tag coloring is reapplied to the current text.
                lastLength = newLength;
                highlightTags(layout.toString());
            }
        });
    }

    /**
     * 高亮文本
     */
    private void highlightTags(String text) {
        if (tagObjects.size() == 0) {
            return;
        }
        // An empty field forgets every tag, so text typed afterwards is not treated as a tag.
        if (TextUtils.isEmpty(text)) {
            tagObjects.clear();
            return;
        }

        Editable layout = getText();
        int length = layout.length();

        int lastPosition = 0;
        for (int i = 0; i < tagObjects.size(); i++) {
            String mention = tagObjects.get(i).getText();
            while (lastPosition <= length()) {
                int position = text.indexOf(mention, lastPosition);
                lastPosition = position;
                if (position != -1) {
                    // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted right at the end of a colored
                    // tag take the tag color, while text inserted at its start does not.
                    layout.setSpan(new ForegroundColorSpan(textColor), position, position + mention.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    lastPosition = position + mention.length();
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 设置话题
     */
    public void setObject(TagObject tagObject) {
        if (tagObject == null) {
            return;
        }
        String prefix = tagObject.getPrefix();
        String text = tagObject.getText();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(prefix)) {
            return;
        }

        // Mutates the caller's object. For example, prefix "#" and text "abc" become "#abc#",
        // which is inserted as "#abc# " at the caret.
        text = prefix + text + prefix;
        tagObject.setText(text);
        tagObjects.add(tagObject);

        int selectionStart = getSelectionStart();
        Editable editable = getText();
        // The tag is added to the list before this check. With no caret (selectionStart -1) it is
        // recorded but not inserted into the text.
        if (selectionStart >= 0) {
            editable.insert(selectionStart, text + " ");
            setSelection(getSelectionStart());
        }
    }

    /**
     * 获取文本列表
     */
    public List<TagObject> getObjects() {
        List<TagObject> objects = new ArrayList<>();
        if (tagObjects != null && tagObjects.size() > 0) {
            for (int i = 0; i < tagObjects.size(); i++) {
                TagObject tagObject = tagObjects.get(i);
                // Strips every occurrence of the prefix from the stored object itself and returns
                // the same instances. For example, "#abc#" becomes "abc", and "#a#b#" becomes
                // "ab". Afterwards the stored text no longer carries its prefixes.
                tagObject.setText(tagObject.getText().replace(tagObject.getPrefix(), ""));
                objects.add(tagObject);
            }
        }
        return objects;
    }

}
