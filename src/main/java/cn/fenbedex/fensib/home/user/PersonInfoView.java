/*
 * Profile screen for the signed-in user that reads avatar, nickname and career from UserManager
 * and opens an editor for each row. refresh fills all three rows from the session at construction
 * and whenever the info listener fires. The nickname listener updates only that row, and the
 * career row is also set directly from the picker's result. Both listeners are registered once in
 * the constructor and removed in onDetachedFromWindow.
 */
package cn.fenbedex.fensib.home.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaPictureSelectActivity;
import cn.fenbedex.fensib.widget.TitleBar;
import unnamed.ActionRowView;
import unnamed.ClickGuard;
import unnamed.ImageLoadUtil;
import unnamed.Callbacks;
import unnamed.UserManager;
import unnamed.ViewUtils;

/**
 * "个人资料": the signed-in user's avatar, nickname and career. The avatar row opens the picture
 * picker in avatar mode, the nickname row the nickname editor and the career row the career
 * list; the rows follow the session's changes.
 */
public class PersonInfoView extends LinearLayout {

    private final ImageView avatarView;
    private final TextView nicknameView;
    private final TextView careerView;
    /**
     * Kept as fields so the very same objects can be handed to the remove calls on detach.
     */
    private final Callbacks.MessageCallback nicknameListener;
    private final Callbacks.ValueCallback infoListener;

    public PersonInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF1F3F5);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("个人资料");
        addView(titleBar);

        int avatarSize = ViewUtils.dpToPx(36);
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setLayoutParams(new LayoutParams(avatarSize, avatarSize));
        ActionRowView avatarRow = new ActionRowView(context, "头像");
        avatarRow.setAddOn(avatarView);
        avatarRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap that follows another too closely, so a double tap doesn't open two
                // pickers.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(getContext(), WaPictureSelectActivity.class);
                // The extras ask the picker for avatar mode with cropping.
                intent.putExtra("type", WaPictureSelectActivity.TYPE_AVATAR);
                intent.putExtra("crop", true);
                // Starting an activity from a context that isn't an Activity needs a new task, so
                // the flag is added only in that case.
                if (!(getContext() instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getContext().startActivity(intent);
            }
        });
        addRow(avatarRow, ViewUtils.dpToPx(10));

        nicknameView = valueText(context);
        ActionRowView nicknameRow = new ActionRowView(context, "昵称");
        nicknameRow.setAddOn(nicknameView);
        nicknameRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // No result comes back here; the row changes only when the session's nickname
                // listener reports a new name.
                AppUiManager.getInstance().showView(new NicknameEditView(getContext()));
            }
        });
        addRow(nicknameRow, 1);

        careerView = valueText(context);
        ActionRowView careerRow = new ActionRowView(context, "职业");
        careerRow.setAddOn(careerView);
        careerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                AppUiManager.getInstance().showView(new WaOccupationPickView(getContext(), new ValueResultCallback<String>() {
                    @Override
                    public void onResult(String career) {
                        // Shows the picked career at once, without waiting for the session's info
                        // listener.
                        careerView.setText(career);
                        careerView.requestLayout();
                    }
                }));
            }
        });
        addRow(careerRow, 1);

        // Fills the rows before the listeners exist, so values already in the session show without
        // any callback.
        refresh();

        nicknameListener = new Callbacks.MessageCallback() {
            @Override
            public void onMessage(final String value) {
                // Posting queues the update on the view's UI thread, whichever thread the session
                // calls back on.
                post(new ActionCallback() {
                    @Override
                    public void execute() {
                        nicknameView.setText(value);
                        nicknameView.requestLayout();
                    }
                });
            }
        };
        UserManager.getInstance().addNicknameListener(nicknameListener);
        infoListener = new Callbacks.ValueCallback() {
            @Override
            public void onValue(String value) {
                post(new ActionCallback() {
                    @Override
                    public void execute() {
                        // Any info change reloads all three rows; the value passed to the callback
                        // is not used.
                        refresh();
                    }
                });
            }
        };
        UserManager.getInstance().addInfoListener(infoListener);
    }

    /** The view leaves the window only when its panel closes, so the session lets go of it here. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserManager.getInstance().removeNicknameListener(nicknameListener);
        UserManager.getInstance().removeInfoListener(infoListener);
    }

    private TextView valueText(Context context) {
        TextView text = new TextView(context);
        text.setTextSize(15);
        text.setTextColor(0xFF808080);
        text.setSingleLine();
        return text;
    }

    /**
     * Each row is 56 dp tall. topMargin is in pixels: the avatar row gets 10 dp converted, the
     * others a raw 1 px gap that lets the background colour show as a divider.
     */
    private void addRow(View row, int topMargin) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(56));
        params.topMargin = topMargin;
        addView(row, params);
    }

    private void refresh() {
        String avatar = UserManager.getInstance().getAvatarUrl();
        // An empty or null avatar address shows the default picture without a load; otherwise the
        // default serves as placeholder until the image arrives.
        if (TextUtils.isEmpty(avatar)) {
            avatarView.setImageResource(R.drawable.default_avatar);
        } else {
            ImageLoadUtil.loadImageWithPlaceholder(avatarView, avatar, R.drawable.default_avatar);
        }
        nicknameView.setText(UserManager.getInstance().getNickname());
        GroupMember career = UserManager.getInstance().getProfile().getCareer();
        // A missing career object or a null career text shows an empty row.
        careerView.setText(career == null || career.getCareer() == null ? "" : career.getCareer());
        requestLayout();
    }
}
