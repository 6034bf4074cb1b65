/*
 * Builds the draft list page: the constructor stacks a title bar, an empty hint and a scrolling
 * list, then fills the list with refresh. refresh reads UgcDraftManager's sorted drafts and turns
 * each into a row showing its plain text and time. Every row shares the one editor passed in. A
 * tap marks the draft selected in the manager, clears the editor, loads the draft's data into it
 * and goes back. A long press removes the draft from the manager and rebuilds the list.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.widget.TitleBar;
import unnamed.ViewUtils;

/**
 * The saved drafts, newest first. A tap puts the draft into the editor in place of its content
 * and makes it the draft the editor keeps saving to; a long press deletes it.
 */
public class WaDraftView extends LinearLayout {

    /**
     * The editor a tapped draft is loaded into; rows call clearAreas, setOriginR and
     * loadTextContent on it in that order.
     */
    private final WaEditUGCView editor;
    private final LinearLayout listLayout;
    /**
     * Visible only when the manager returns no drafts; otherwise GONE, so it takes no space above
     * the list.
     */
    private final TextView emptyView;

    public WaDraftView(Context context, WaEditUGCView editor) {
        super(context);
        this.editor = editor;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF1F3F5);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("草稿箱");
        addView(titleBar);

        emptyView = new TextView(context);
        emptyView.setText("还没有草稿哦~");
        emptyView.setTextSize(14);
        emptyView.setTextColor(0xFFA6A6A6);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, ViewUtils.dpToPx(60), 0, 0);
        addView(emptyView);

        ScrollView scrollView = new ScrollView(context);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(VERTICAL);
        scrollView.addView(listLayout);
        // Height 0 with weight 1 gives the scroll view all the height left under the title bar and
        // the hint.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        refresh();
    }

    /**
     * Rebuilds from scratch: all rows are removed before any is added, so calling it again, as
     * after a delete, never doubles rows.
     */
    private void refresh() {
        listLayout.removeAllViews();
        ArrayList<GroupSelection> drafts = UgcDraftManager.getInstance().getSortedDrafts();
        emptyView.setVisibility(drafts.isEmpty() ? VISIBLE : GONE);
        for (GroupSelection draft : drafts) {
            listLayout.addView(createRow(draft));
        }
    }

    private View createRow(final GroupSelection draft) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        int pad = ViewUtils.dpToPx(16);
        row.setPadding(pad, ViewUtils.dpToPx(12), pad, ViewUtils.dpToPx(12));

        TextView text = new TextView(getContext());
        text.setTextSize(15);
        text.setTextColor(0xFF333333);
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setText(MessageParser.toPlainText(draft.data));
        row.addView(text);

        TextView time = new TextView(getContext());
        time.setTextSize(12);
        time.setTextColor(0xFFA6A6A6);
        time.setPadding(0, ViewUtils.dpToPx(4), 0, 0);
        // The pattern stops at minutes, so two drafts saved within the same minute show the same
        // time.
        time.setText(DateFormat.format("yyyy-MM-dd HH:mm", draft.timestamp));
        row.addView(time);

        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UgcDraftManager.getInstance().setSelectedId(draft.id);
                // The editor is cleared before loading, so the draft's content replaces what the
                // editor held instead of adding to it.
                editor.clearAreas();
                editor.setOriginR(draft.data);
                editor.loadTextContent(draft.data);
                // Closes this page once the editor holds the draft.
                AppUiManager.getInstance().handleBack();
            }
        });
        row.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UgcDraftManager.getInstance().deleteDraft(draft.id);
                AppUiManager.getInstance().showStatusToast("草稿已删除");
                // Re-reads the manager, so the deleted row goes away and the empty hint comes back
                // after the last draft is deleted.
                refresh();
                // Returning true consumes the long press, so no click, and so no load, follows the
                // delete.
                return true;
            }
        });

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 1 px gap lets the page's grey background show between the white rows as a divider.
        params.topMargin = 1;
        row.setLayoutParams(params);
        return row;
    }
}
