/*
 * Builds the account-binding screen from the UserManager profile: a title bar, three SettingRow
 * entries for phone, WeChat and QQ, and a change-password line with a right arrow. onMeasure gives
 * each child a fixed dp size, and onLayout stacks the children top to bottom. onClick opens
 * dialogs through AppUiManager for the phone row and the password line, and both branches depend
 * on whether the profile has a phone. The constructor registers with MainThreadEventBus and
 * onDetachedFromWindow unregisters, so phone refreshes only reach a view that is still attached.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.widget.TitleBar;

import cn.fenbedex.fensib.R;
/**
 * Account binding screen with phone, WeChat and QQ rows plus a change-password entry. It refreshes
 * the phone row when MainThreadEventBus delivers the phone-bound event.
 */
public class AccountView extends ViewGroup implements View.OnClickListener, EventListener {
    private TitleBar titleBar;
    private SettingRow phoneRow;
    private SettingRow wechatRow;
    private SettingRow qqRow;
    private View divider;
    private TextView passwordText;
    private ImageView arrowIcon;
    private int padding;

    public AccountView(Context context) {
        super(context);

        setBackgroundColor(ViewUtils.getThemeColor());

        // Horizontal inset used both as the password text's left padding and as the arrow's right
        // margin in onLayout.
        padding = ViewUtils.dpToPx(16);
        titleBar = new TitleBar(context);
        titleBar.setEnableShadow(true);
        titleBar.setTitle("账号绑定");
        addView(titleBar);

        String phoneText, phoneDescribe;
        @DrawableRes int phoneIcon;

        // With a bound phone, the raw number becomes the row's subtitle and the right-side value
        // stays empty; refreshPhone at the end of the constructor then replaces that subtitle with
        // a masked copy. With no phone, the bind prompt becomes the right-side value.
        if (!TextUtils.isEmpty(UserManager.getInstance().getProfile().getPhone())) {
            phoneText = UserManager.getInstance().getProfile().getPhone();
            phoneDescribe = "";
            phoneIcon = R.mipmap.accountphonebinded;
        } else {
            phoneText = "";
            phoneDescribe = "绑定手机号";
            phoneIcon = R.mipmap.accountphonenotbind;
        }

        phoneRow = new SettingRow(context, phoneIcon, "手机号", phoneText, phoneDescribe);
        phoneRow.setOnClickListener(this);
        addView(phoneRow);

        String weChatText;
        @DrawableRes int WeChatIcon;
        // The WeChat and QQ rows differ only in icon and nickname; the nickname goes in as the
        // subtitle, so SettingRow raises the title when a nickname is present.
        if (!TextUtils.isEmpty(UserManager.getInstance().getProfile().getWechatInfo().nickName)) {
            weChatText = UserManager.getInstance().getProfile().getWechatInfo().nickName;
            WeChatIcon = R.mipmap.accountwechatbinded;
        } else {
            weChatText = "";
            WeChatIcon = R.mipmap.accountwechatnotbind;
        }

        wechatRow = new SettingRow(context, WeChatIcon, "微信", weChatText, "");
        wechatRow.setOnClickListener(this);
        addView(wechatRow);

        String qqText;
        @DrawableRes int qqIcon;
        if (!TextUtils.isEmpty(UserManager.getInstance().getProfile().getQqInfo().nickName)) {
            qqText = UserManager.getInstance().getProfile().getQqInfo().nickName;
            qqIcon = R.mipmap.accountqqbinded;
        } else {
            qqText = "";
            qqIcon = R.mipmap.accountqqnotbind;
        }

        qqRow = new SettingRow(context, qqIcon, "QQ", qqText, "");
        qqRow.setOnClickListener(this);
        addView(qqRow);

        // White strip with the same size and top as passwordText, so it acts as the backdrop of
        // the password line.
        divider = new View(getContext());
        divider.setBackgroundColor(0xffffffff);
        divider.setOnClickListener(this);
        addView(divider);

        passwordText = new TextView(getContext());
        passwordText.setTextColor(0xff424242);
        passwordText.setTextSize(15);
        passwordText.setText("修改密码");
        passwordText.setBackgroundColor(0xffffffff);
        passwordText.setGravity(Gravity.CENTER_VERTICAL);
        passwordText.setOnClickListener(this);
        // With the exact 60dp height set in onMeasure, 20dp of padding above and below leaves a
        // 20dp band for the text.
        passwordText.setPadding(padding, ViewUtils.dpToPx(20), 0, ViewUtils.dpToPx(20));
        addView(passwordText);

        arrowIcon = new ImageView(getContext());
        arrowIcon.setImageResource(R.mipmap.enter_right);
        addView(arrowIcon);

        // Has to run after phoneRow is created, because it writes into that row's subtitle.
        refreshPhone();

        // Pairs with the unregister in onDetachedFromWindow.
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AppUiManager.getInstance().hideKeyboard();
        MainThreadEventBus.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The size from super.onMeasure is replaced at the end: width comes from the screen width
        // rather than the spec, and height is the spec's size whatever its mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSize = UiUtils.dpToPx(getContext(), 60);
        int widthSize = ViewUtils.getScreenWidth();
        // The title bar gets a fixed 67dp height, which is also where the first row starts in
        // onLayout.
        int statusBarHeight = UiUtils.dpToPx(getContext(), 67);
        ViewUtils.measureExactly(titleBar, widthSize, statusBarHeight);

        UiUtils.measureExactly(phoneRow, widthSize, heightSize);
        UiUtils.measureExactly(wechatRow, widthSize, heightSize);
        UiUtils.measureExactly(qqRow, widthSize, heightSize);
        UiUtils.measureExactly(divider, widthSize, heightSize);
        UiUtils.measureExactly(passwordText, widthSize, heightSize);

        // The arrow is sized to a fixed 6x12dp whatever its image size.
        UiUtils.measureExactly(arrowIcon, UiUtils.dpToPx(getContext(), 6), UiUtils.dpToPx(getContext(), 12));
        setMeasuredDimension(widthSize, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int heightSize = UiUtils.dpToPx(getContext(), 60);
        ViewUtils.layoutAt(titleBar, 0, 0);
        int y = titleBar.getMeasuredHeight();


        UiUtils.layoutAt(phoneRow, 0, y);
        y += phoneRow.getMeasuredHeight();
        UiUtils.layoutAt(wechatRow, 0, y);
        y += wechatRow.getMeasuredHeight();
        UiUtils.layoutAt(qqRow, 0, y);
        y += qqRow.getMeasuredHeight();

        // An 8dp gap separates the account rows from the password line; the divider and
        // passwordText share one top, so the text sits on the white strip.
        UiUtils.layoutAt(divider, 0, y + ViewUtils.dpToPx(8));
        UiUtils.layoutAt(passwordText, 0, y + ViewUtils.dpToPx(8));
        // The arrow is right-aligned inside padding and centered on the password line: a 60dp line
        // and a 12dp arrow put its top 8 + (60 - 12) / 2 = 32dp below the last row.
        UiUtils.layoutAt(arrowIcon, getMeasuredWidth() - padding - arrowIcon.getMeasuredWidth(),
                y + ViewUtils.dpToPx(8) + (passwordText.getMeasuredHeight() - arrowIcon.getMeasuredHeight()) / 2);
    }

    @Override
    public void onEvent(Object event) {
        // Only Event instances whose type is the phone-bound constant from BindPhoneDialog lead to
        // a refresh.
        if (!(event instanceof Event)) return;
        if (((Event) event).type == BindPhoneDialog.PHONE_BOUND_EVENT) {
        refreshPhone();
        }
    }

    /**
     * A phone equal to "" shows the bind prompt. Otherwise the first three characters and
     * everything from index 7 on are kept around four asterisks, so "12345678901" becomes
     * "123****8901".
     */
    private void refreshPhone() {
       String phoneNumber = UserManager.getInstance().getProfile().getPhone();
       if ("".equals(phoneNumber)){
        phoneRow.setDescribe("绑定手机号");
       }else{
           String text = "***********";
           // Any exception, for example from a number shorter than seven characters or from a null
           // phone, leaves the all-asterisk fallback text.
           try{
              String begin = phoneNumber.substring(0,3);
              String end = phoneNumber.substring(7,phoneNumber.length());
              text = begin + "****" + end;
           }catch(Exception ignored){

           }
           phoneRow.setDescribe(text);
       }
    }

    @Override
    public void onClick(View view) {
        // Opens the bind dialog only when no phone is bound; with a bound phone it only shows a
        // toast.
        if (view == phoneRow) {
            if (TextUtils.isEmpty(UserManager.getInstance().getProfile().getPhone())) {
                BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(getContext());
                AppUiManager.getInstance().attachView(bindPhoneDialog, new BackPressHandler.CollectionSourceOption());
            } else {
                AppUiManager.getInstance().showStatusToast("已经绑定过手机号");
            }
        } else if (view != divider && view == passwordText) {
            // Changing the password requires a bound phone; without one a toast appears instead of
            // the dialog.
            if (TextUtils.isEmpty(UserManager.getInstance().getProfile().getPhone()))  {
                AppUiManager.getInstance().showStatusToast("未绑定手机号");
            } else {
                ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(getContext());
                AppUiManager.getInstance().attachView(changePasswordDialog,new BackPressHandler.CollectionSourceOption());
            }
        }
    }
}
