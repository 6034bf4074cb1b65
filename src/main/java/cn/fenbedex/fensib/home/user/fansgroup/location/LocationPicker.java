/*
 * A vertical page with a title bar, a hint line and one single-line input. The title bar's action
 * runs confirm, which trims the input and shows a warning toast when nothing is left. Otherwise
 * confirm passes a new LocationInfo to the listener set through setListener. The page does not
 * close itself; the receiver of the result decides what happens next.
 */
package cn.fenbedex.fensib.home.user.fansgroup.location;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.widget.TitleBar;
import unnamed.ViewUtils;

/**
 * Page for entering a group's address. It starts with the current address; "确定" hands the
 * typed address to the listener as a LocationInfo. An empty address is refused with a toast.
 */
public class LocationPicker extends LinearLayout {

    private final EditText addressInput;
    /**
     * Null until setListener is called. A confirm while it is null still checks the input but
     * reports nothing.
     */
    private ValueResultCallback<LocationInfo> listener;

    public LocationPicker(Context context, String address) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF1F3F5);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("圈子地址");
        titleBar.setActionText("确定");
        titleBar.setAction(new ActionCallback() {
            @Override
            public void onAction() {
                confirm();
            }
        });
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView hint = new TextView(context);
        hint.setText("输入圈子所在的地址");
        hint.setTextSize(13);
        hint.setTextColor(0xFF808080);
        int pad = ViewUtils.dpToPx(15);
        hint.setPadding(pad, pad, pad, ViewUtils.dpToPx(8));
        addView(hint);

        addressInput = new EditText(context);
        addressInput.setBackgroundColor(Color.WHITE);
        addressInput.setTextSize(15);
        addressInput.setTextColor(0xFF333333);
        addressInput.setGravity(Gravity.CENTER_VERTICAL);
        addressInput.setPadding(pad, 0, pad, 0);
        addressInput.setSingleLine(true);
        // A null address leaves the field empty. Otherwise the cursor goes to the end of the
        // existing text so typing continues it.
        if (address != null) {
            addressInput.setText(address);
            addressInput.setSelection(address.length());
        }
        addView(addressInput, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(50)));
    }

    public void setListener(ValueResultCallback<LocationInfo> listener) {
        this.listener = listener;
    }

    void confirm() {
        // The input is trimmed first, so an input of only spaces counts as empty and gets the
        // toast.
        String address = addressInput.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            AppUiManager.getInstance().showWarningToast("请输入地址");
            return;
        }
        if (listener != null) {
            // The typed text fills both the name and the address. The area code is 0, the same as
            // for an unknown place.
            listener.onResult(new LocationInfo(0, address, address));
        }
    }
}
