/*
 * Builds a form with a name field, an intro field and a save button, and fills both fields from a
 * fetch of the room. Saving runs as a chain of steps: check the name, then saveName, then
 * saveDesc, then finish. Each step calls the next only after its own server update succeeded, or
 * at once when the value equals the one loaded. oldName and oldDesc are the state the steps share
 * to decide what to send. finish reads the room again, closes the page and gives the fresh info to
 * the callback.
 */
package cn.fenbedex.fensib.chat.group;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.room.chat.ChatManager;

import unnamed.RoomInfoApi;
import unnamed.ViewUtils;

/**
 * Edits a group chat's name and introduction. "保存" stores what changed, reads the room again and
 * hands it to the callback with true; a failed save shows a toast and keeps the page open.
 */
public class GroupInfoEditView extends LinearLayout {

    private final String roomId;
    private final EditText nameInput;
    private final EditText descInput;
    private final PairResultCallback<GroupRoomInfo, Boolean> callback;
    /**
     * The values last loaded from the server, which the save steps compare with. They stay "" when
     * the first fetch gave nothing, so then any non-empty input counts as changed and is sent.
     */
    private String oldName = "";
    private String oldDesc = "";

    public GroupInfoEditView(Context context, String roomId, PairResultCallback<GroupRoomInfo, Boolean> callback) {
        super(context);
        this.roomId = roomId;
        this.callback = callback;
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        int padding = ViewUtils.dpToPx(16);
        setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText("修改聊天室信息");
        title.setTextSize(18);
        title.setTextColor(0xff212121);
        addView(title);

        nameInput = new EditText(context);
        nameInput.setHint("聊天室名称");
        nameInput.setSingleLine();
        addView(nameInput);

        descInput = new EditText(context);
        descInput.setHint("聊天室简介");
        addView(descInput);

        TextView save = new TextView(context);
        save.setText("保存");
        save.setTextSize(16);
        save.setTextColor(0xffffffff);
        save.setBackgroundColor(0xff117bfd);
        save.setGravity(Gravity.CENTER);
        LayoutParams saveParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(44));
        saveParams.topMargin = padding;
        addView(save, saveParams);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        ChatManager.fetchGroupInfo(roomId, new ResultCallback<GroupRoomInfo>() {
            @Override
            public void onResult(Exception e, final GroupRoomInfo info) {
                // A failed fetch leaves both fields empty with their hints showing, and the
                // exception is not reported.
                if (info == null) {
                    return;
                }
                // post runs the field updates on the UI thread, whichever thread the fetch result
                // comes on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        oldName = info.getName();
                        oldDesc = info.getGroup();
                        nameInput.setText(oldName);
                        descInput.setText(oldDesc);
                    }
                });
            }
        });
    }

    private void save() {
        final String name = nameInput.getText().toString().trim();
        final String desc = descInput.getText().toString().trim();
        // Only the name is required. An empty intro is allowed and is sent when it differs from
        // oldDesc.
        if (name.isEmpty()) {
            AppUiManager.getInstance().showWarningToast("名称不能为空");
            return;
        }
        // Name first, then intro. If the name update fails, the intro is not sent and the page
        // stays open. If the name succeeds and the intro fails, the new name is already stored
        // while the page stays open.
        saveName(name, new Runnable() {
            @Override
            public void run() {
                saveDesc(desc, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    private void saveName(String name, final Runnable next) {
        // The comparison uses the trimmed input, so a loaded "Chat" and a typed "Chat " count as
        // unchanged and nothing is sent.
        if (name.equals(oldName)) {
            next.run();
            return;
        }
        RoomInfoApi.updateRoomName(roomId, name, new ValueResultCallback<String>() {
            @Override
            public void onResult(String saved) {
                // A null answer means the update failed. The chain stops here, so next never runs
                // and the user can press save again.
                if (saved == null) {
                    AppUiManager.getInstance().showWarningToast("修改失败，请稍后重试");
                    return;
                }
                next.run();
            }
        });
    }

    private void saveDesc(String desc, final Runnable next) {
        if (desc.equals(oldDesc)) {
            next.run();
            return;
        }
        RoomInfoApi.updateRoomDesc(roomId, desc, new ValueResultCallback<String>() {
            @Override
            public void onResult(String saved) {
                if (saved == null) {
                    AppUiManager.getInstance().showWarningToast("修改失败，请稍后重试");
                    return;
                }
                next.run();
            }
        });
    }

    /**
     * Runs only after both fields were saved or skipped. The keyboard is hidden and the top page
     * closed even when this second fetch fails; in that case the callback is not called.
     */
    private void finish() {
        ChatManager.fetchGroupInfo(roomId, new ResultCallback<GroupRoomInfo>() {
            @Override
            public void onResult(Exception e, final GroupRoomInfo info) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        AppUiManager.getInstance().hideKeyboard();
                        AppUiManager.getInstance().closeTop();
                        if (info != null) {
                            callback.onResult(info, true);
                        }
                    }
                });
            }
        });
    }
}
