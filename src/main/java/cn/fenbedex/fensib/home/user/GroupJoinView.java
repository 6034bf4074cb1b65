/*
 * Builds a themed dialog for joining a group, showing an avatar, name, description, a password
 * field only for non-public groups, and a join button. Tapping the button closes the top UI layer
 * through AppUiManager.popTop and then hands the ValueResultCallback either the entered password
 * or an empty string when there is no field. All content is fixed at construction. Theme colors
 * from the GroupInfoModel are applied last and override the grey text colors set earlier.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.ColorUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import unnamed.BaseDialog;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class GroupJoinView extends BaseDialog {

    private TextView descriptionView;
    /**
     * Stays null for public groups; the click handler uses that null to choose between an empty
     * result and the typed text.
     */
    private EditText passwordInput;
    private ExceptionCallback joinedListener;

    /**
     * A non-null partialInfo replaces the group description in the description view; callback
     * receives the join input.
     */
    public GroupJoinView(Context context, GroupInfoModel groupInfoModel, final String partialInfo, final ValueResultCallback<String> callback) {
        super(context);
        setupDialog();

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        BorderedImageView imageView = new BorderedImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPxRounded(96), ViewUtils.dpToPxRounded(96));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(imageView, params);
        ViewUtils.loadImage(imageView, groupInfoModel.avatar, ViewUtils.dpToPxRounded(96), ViewUtils.dpToPxRounded(96),ViewUtils.dpToPxRounded(48));

        TextView nameView = new TextView(getContext());
        nameView.setText(groupInfoModel.name);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setTextSize(18);
        nameView.setTextColor(0xff424242);
        nameView.getPaint().setFakeBoldText(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        params = new LinearLayout.LayoutParams(ViewUtils.dpToPxRounded(232), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = ViewUtils.dpToPxRounded(8);
        root.addView(nameView, params);

        descriptionView = new TextView(getContext());
        descriptionView.setTextColor(0xff424242);
        descriptionView.setTextSize(14);
        descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
        descriptionView.setMaxLines(6);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        params = new LinearLayout.LayoutParams(ViewUtils.dpToPxRounded(232), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = ViewUtils.dpToPxRounded(16);
        root.addView(descriptionView,params);

        // When partialInfo is null, groupInfoModel.description must be non-null because isEmpty is
        // called on it; an empty description and an empty partialInfo both leave the view blank.
        if (partialInfo != null) {
            descriptionView.setText(partialInfo);
        } else if (groupInfoModel.description.isEmpty()) {
            descriptionView.setText("");
        } else {
            descriptionView.setText(groupInfoModel.description);
        }

        // Only non-public groups get the password field, masked by the password input variation,
        // with a hint asking for the group passphrase.
        if(!groupInfoModel.isPublic()){
            passwordInput = new EditText(getContext());
            passwordInput.setHint("请输入圈子暗号");
            passwordInput.setHintTextColor(0xffa6a6a6);
            passwordInput.setGravity(Gravity.CENTER);
            passwordInput.setBackgroundResource(R.drawable.wa_shape_white_input_overlay_5r);
            passwordInput.setTextSize(16);
            passwordInput.setTextColor(0xff424242);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.setFocusable(true);
            passwordInput.setFocusableInTouchMode(true);
            params = new LinearLayout.LayoutParams(ViewUtils.dpToPxRounded(200),ViewUtils.dpToPxRounded(42));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = ViewUtils.dpToPxRounded(16);
            root.addView(passwordInput, params);
        }

        final TextView joinButton = new TextView(getContext());
        joinButton.setText("欢迎加入");
        joinButton.setTextColor(0xffffffff);
        joinButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // The dialog is popped before the callback runs, so the callback sees it already
                // removed.
                AppUiManager.getInstance().popTop();
                if(passwordInput ==null){
                    callback.onResult("");
                }else{
                    callback.onResult(passwordInput.getText().toString());
                }

            }
        });
        joinButton.setBackgroundColor(0x0fffffff);
        joinButton.setTextSize(16);
        joinButton.setGravity(Gravity.CENTER);
        // For non-public groups the label is replaced and the top margin below shrinks from 24 dp
        // to 16 dp, the same gap the password field keeps above itself.
        if(!groupInfoModel.isPublic())
        joinButton.setText("立即加入");
        params = new LinearLayout.LayoutParams(ViewUtils.dpToPxRounded(200),ViewUtils.dpToPxRounded(42));
        params.topMargin = ViewUtils.dpToPxRounded(24);
        if(!groupInfoModel.isPublic()){
            params.topMargin = ViewUtils.dpToPxRounded(16);
        }
        params.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(joinButton,params);

        setContentView(root);
        // Theme colors are applied after setContentView; contentContainer gets the primary color
        // with 12 dp corners.
        ViewUtils.setRoundCorners(contentContainer,groupInfoModel.theme.getPrimaryColor(), ViewUtils.dpToPxRounded(12));

        // These replace the fixed 0xff424242 text colors set above: name text uses a contrast
        // color derived from the primary color, description text an overlay color of it, and the
        // button uses the accent color with 21 dp corners, half its 42 dp height.
        nameView.setTextColor(ColorUtils.contrastTextColor(groupInfoModel.theme.getPrimaryColor()));
        descriptionView.setTextColor(ColorUtils.overlayColor(groupInfoModel.theme.getPrimaryColor()));
        ViewUtils.setRoundCorners(joinButton, groupInfoModel.theme.getAccentColor(), ViewUtils.dpToPxRounded(21));
        joinButton.setTextColor(ColorUtils.contrastTextColor(groupInfoModel.theme.getAccentColor()));
    }

    public void setJoinedCallback(ExceptionCallback callback) {
        joinedListener = callback;
    }

}
