/*
 * Shows the current user's saved replies as a scrolling list of rows above an input row. The list
 * is held in responses and read from a per-user preference string that holds a JSON array. Each
 * change, whether an add or a long-press delete, writes the whole array back with save and then
 * rebuilds every row with showResponses. A tap closes the top page and sends that reply's text
 * into the given talk.
 */
package cn.fenbedex.fensib.card_feature.talk.common_response;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.card_feature.talk.private_talk.PrivateTalkView;
import cn.fenbedex.fensib.chat.list.ChatListItemBase;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.TypedPreference;
import unnamed.ViewUtils;

/**
 * The user's saved replies ("常用语") for a lab talk: tapping one sends it in the talk and closes
 * the page, a long press deletes it, and new ones are added at the bottom. They are kept per user.
 */
public class WaCommonResponsePickView extends LinearLayout {

    /**
     * Used when nothing is stored or the stored text cannot be parsed; a stored "[]" yields an
     * empty list, not these.
     */
    private static final String[] DEFAULTS = {"你好呀", "在吗？", "哈哈哈", "晚安"};

    private final ChatListItemBase listConfig;
    private final WaTalkModel talkModel;
    /**
     * Keyed by "common_responses_" plus the uid, so each user keeps a separate list; it holds the
     * JSON array text.
     */
    private final TypedPreference store;
    private final LinearLayout list;
    /**
     * In-memory copy in display order; every edit changes it first and then calls save and
     * showResponses.
     */
    private final ArrayList<String> responses = new ArrayList<>();

    public WaCommonResponsePickView(ChatListItemBase listConfig, WaTalkModel talkModel, Context context) {
        super(context);
        this.listConfig = listConfig;
        this.talkModel = talkModel;
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        store = new TypedPreference(WaApplication.appContext, "common_responses_" + AppConfig.getUid(), 0, "");

        TextView title = new TextView(context);
        title.setText("选择常用语");
        title.setTextSize(18);
        title.setTextColor(0xff212121);
        int padding = ViewUtils.dpToPx(16);
        title.setPadding(padding, padding, padding, padding);
        addView(title);

        ScrollView scroller = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        scroller.addView(list);
        // Height 0 with weight 1 lets the scroller take the space left after the title, which
        // keeps the add row at the bottom.
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout addRow = new LinearLayout(context);
        addRow.setGravity(Gravity.CENTER_VERTICAL);
        addRow.setPadding(padding, ViewUtils.dpToPx(8), padding, ViewUtils.dpToPx(8));
        final EditText input = new EditText(context);
        input.setHint("添加常用语");
        input.setSingleLine();
        addRow.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView add = new TextView(context);
        add.setText("添加");
        add.setTextSize(15);
        add.setTextColor(0xff117bfd);
        add.setPadding(padding, 0, 0, 0);
        addRow.addView(add);
        addView(addRow);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first; blank input or an exact duplicate is ignored, so "  你好呀 " adds
                // nothing while the defaults are listed.
                String text = input.getText().toString().trim();
                if (text.isEmpty() || responses.contains(text)) {
                    return;
                }
                responses.add(text);
                save();
                input.setText("");
                showResponses();
            }
        });

        // load must run before showResponses, since the rows are built from responses.
        load();
        showResponses();
    }

    private void load() {
        // Cleared first so that a second call does not double the list.
        responses.clear();
        String saved = store.getString();
        if (saved == null || saved.isEmpty()) {
            for (String text : DEFAULTS) {
                responses.add(text);
            }
            return;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                responses.add(array.optString(i));
            }
        } catch (JSONException e) {
            for (String text : DEFAULTS) {
                responses.add(text);
            }
        }
    }

    private void save() {
        // Stores the whole list as one JSON array string, e.g. ["你好呀","晚安"], replacing what was
        // there.
        store.set(new JSONArray(responses).toString());
    }

    private void showResponses() {
        // Every call rebuilds all rows from responses, so the row views hold no state of their
        // own.
        list.removeAllViews();
        int padding = ViewUtils.dpToPx(16);
        for (final String text : responses) {
            TextView row = new TextView(getContext());
            row.setText(text);
            row.setTextSize(15);
            row.setTextColor(0xff424242);
            row.setPadding(padding, ViewUtils.dpToPx(12), padding, ViewUtils.dpToPx(12));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker page is closed first, then the text is sent into talkModel.
                    AppUiManager.getInstance().closeTop();
                    PrivateTalkView.sendText(text, talkModel);
                }
            });
            row.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // remove drops the first equal string; returning true marks the long press as
                    // handled, so the tap listener does not also send it.
                    responses.remove(text);
                    save();
                    showResponses();
                    return true;
                }
            });
            list.addView(row);
        }
    }

    /**
     * Only stored and returned; nothing in this class reads it.
     */
    public ChatListItemBase getListConfig() {
        return listConfig;
    }
}
