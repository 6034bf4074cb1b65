package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.base_model.WaTodoListModel;
import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;
import unnamed.UserManager;
import unnamed.ViewUtils;

/**
 * A to-do list. In a feed card it lists the items with their check state, and a tap on an item
 * flips it on the server. In the post editor (built with the group) the items are editable lines
 * with "添加一项" below; upload saves the list to the server (new lists are posted, lists
 * already saved are updated) before the post is sent.
 */
public class WaTodoListView extends LinearLayout {

    /** One item of a to-do list. */
    public static class WaTodoListItemModel extends WaJSONModel {
        @JsonKey(key = "id")
        public int id;
        @JsonKey(key = "content")
        public String content;
        /** 1 once the item is done. */
        @JsonKey(key = "status")
        public int status;

        public String getContent() {
            return content;
        }

        /**
         * Any status other than 1, including the default 0, counts as not done.
         */
        public boolean isDone() {
            return status == 1;
        }
    }

    /**
     * The list being shown; upload replaces it with the server's copy.
     */
    public WaTodoListModel todoModel;

    private final boolean editable;
    private final String groupId;
    /**
     * Run after each edit: adding an item and every text change. It is null in display mode.
     */
    private final Runnable changeListener;
    private final LinearLayout itemsLayout;
    /** True once todoModel is known to the server, so upload updates instead of posting. */
    private boolean saved;

    public WaTodoListView(Context context) {
        // Display mode: no group, no change listener and no rows until setModel is called.
        this(context, null, null, false);
    }

    public WaTodoListView(Context context, String groupId, Runnable changeListener) {
        this(context, groupId, changeListener, true);
    }

    private WaTodoListView(Context context, String groupId, Runnable changeListener, boolean editable) {
        super(context);
        this.groupId = groupId;
        this.changeListener = changeListener;
        this.editable = editable;
        setOrientation(VERTICAL);
        int pad = ViewUtils.dpToPx(12);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(0xFFF7F8FA);

        TextView title = new TextView(context);
        title.setText("待办清单");
        title.setTextSize(15);
        title.setTextColor(0xFF333333);
        title.getPaint().setFakeBoldText(true);
        addView(title);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        addView(itemsLayout);

        if (editable) {
            TextView addButton = new TextView(context);
            addButton.setText("+ 添加一项");
            addButton.setTextSize(14);
            addButton.setTextColor(0xFFFF6627);
            addButton.setPadding(0, ViewUtils.dpToPx(8), 0, 0);
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WaTodoListItemModel item = new WaTodoListItemModel();
                    item.content = "";
                    // The item goes into the model list and its row into the layout together, so
                    // rows and items stay in the same order.
                    todoModel.list.add(item);
                    View row = createEditRow(item);
                    itemsLayout.addView(row);
                    // The row itself isn't focusable, so focus passes to its EditText and the new
                    // item is ready for typing.
                    row.requestFocus();
                    notifyChanged();
                }
            });
            addView(addButton);

            WaTodoListModel model = new WaTodoListModel();
            model.groupId = groupId;
            model.list = new ArrayList<>();
            // The starting item has null content; setModel turns it into "".
            model.list.add(new WaTodoListItemModel());
            setModel(model);
            saved = false;
        }
    }

    /**
     * Shows a list; in the editor a list given here is one already saved with its post.
     */
    public void setModel(WaTodoListModel model) {
        this.todoModel = model;
        // A missing list is replaced with an empty one, so the row loop and the add button can
        // rely on it.
        if (model != null && model.list == null) {
            model.list = new ArrayList<>();
        }
        // saved is true only in the editor and only for a model that already has a server id;
        // display views never upload.
        saved = editable && model != null && model.id != 0;
        // The rows are cleared before the null check, so setModel(null) leaves an empty list.
        itemsLayout.removeAllViews();
        if (model == null) {
            return;
        }
        for (WaTodoListItemModel item : model.list) {
            // Null content becomes "", so the edit field is blank and the display row doesn't read
            // "○ null".
            if (item.content == null) {
                item.content = "";
            }
            itemsLayout.addView(editable ? createEditRow(item) : createShowRow(item));
        }
    }

    /**
     * Saves the list on the server and keeps the server's copy; the callback gets null on success.
     */
    public void upload(final ExceptionCallback callback) {
        // With no list there is nothing to send, and the callback gets success at once.
        if (todoModel == null) {
            callback.onResult(null);
            return;
        }
        // A list set through setModel without a group takes the group given to the constructor.
        if (todoModel.groupId == null) {
            todoModel.groupId = groupId;
        }
        ResultCallback<WaTodoListModel> done = new ResultCallback<WaTodoListModel>() {
            @Override
            public void onResult(Exception e, WaTodoListModel result) {
                if (e == null && result != null) {
                    todoModel = result;
                    saved = true;
                    post(new ActionCallback() {
                        @Override
                        public void execute() {
                            if (todoModel == result) {
                                setModel(result);
                                saved = true;
                            }
                        }
                    });
                }
                // Called in every case with the request's exception; null means success.
                callback.onResult(e);
            }
        };
        // The saved flag decides between updating a list the server knows and posting a new one.
        if (saved) {
            TodoListApi.updateTodoList(todoModel, done);
        } else {
            TodoListApi.postTodoList(todoModel, done);
        }
    }

    private View createEditRow(final WaTodoListItemModel item) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        TextView mark = new TextView(getContext());
        mark.setText("○");
        mark.setTextColor(0xFFA6A6A6);
        mark.setTextSize(16);
        row.addView(mark);

        final EditText input = new EditText(getContext());
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setTextSize(15);
        input.setTextColor(0xFF333333);
        input.setHint("输入待办事项");
        input.setText(item.content);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.content = s.toString();
                notifyChanged();
            }
        });
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    private View createShowRow(final WaTodoListItemModel item) {
        final TextView row = new TextView(getContext());
        row.setTextSize(15);
        row.setPadding(0, ViewUtils.dpToPx(6), 0, ViewUtils.dpToPx(6));
        bindShowRow(row, item);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a session the tap only asks the user to log in; the status is not
                // changed.
                if (!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                    return;
                }
                // The status flips before the request, so the row changes at once.
                item.status = item.isDone() ? 0 : 1;
                bindShowRow(row, item);
                TodoListApi.updateTodoItem(item, new ResultCallback<WaTodoListItemModel>() {
                    @Override
                    public void onResult(Exception e, final WaTodoListItemModel result) {
                        // The reply is handled on the UI thread, where the row is repainted.
                        post(new ActionCallback() {
                            @Override
                            public void execute() {
                                // On failure the flip is undone; e.g. 0 tapped to 1 goes back to
                                // 0. On success the row takes the server's status.
                                if (e != null || result == null) {
                                    item.status = item.isDone() ? 0 : 1;
                                    AppUiManager.getInstance().showWarningToast("操作失败，请重试~");
                                } else {
                                    item.status = result.status;
                                }
                                bindShowRow(row, item);
                            }
                        });
                    }
                });
            }
        });
        return row;
    }

    private void bindShowRow(TextView row, WaTodoListItemModel item) {
        boolean done = item.isDone();
        row.setText((done ? "✓ " : "○ ") + item.content);
        row.setTextColor(done ? 0xFFA6A6A6 : 0xFF333333);
        // Only the strike-through bit is set or cleared; the row's other paint flags are kept.
        int flags = row.getPaintFlags();
        row.setPaintFlags(done ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.run();
        }
    }
}
