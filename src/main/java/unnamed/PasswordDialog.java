/*
 * Builds a full-screen overlay in code: a white rounded card at the top and a NumberKeyboard
 * pinned to the bottom. The card holds a close button, title, amount and a PasswordListener, and
 * the keyboard feeds its digits into that PasswordListener. The dialog shows while attached to a
 * parent and closes by removing itself. Filling the sixth digit closes it before the stored
 * ResultCallback hears the password.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import cn.fenbedex.corelib.core.ResultCallback;

/**
 * Asks for the 6-digit pay password before a payment: the amount, the password boxes and the
 * number keyboard, over a dimmed screen. Once six digits are in, the dialog closes and the
 * listener gets the password; dismiss() clears the digits and closes it.
 */
public class PasswordDialog extends FrameLayout {

    private final PasswordListener passwordInput;
    private final NumberKeyboard keyboard;
    private ResultCallback<String> passwordListener;

    /**
     * type 0 pays a red packet, in yuan; type 1 a crystal packet, in whole crystals. The type
     * names the payment in the title.
     */
    public PasswordDialog(Context context, double money, int type) {
        super(context);
        // Dimmed backdrop. It is clickable so taps outside the card stop here instead of reaching
        // the views below.
        setBackgroundColor(0x99000000);
        setClickable(true);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(20), dp(16), dp(20), dp(24));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        card.setBackground(bg);

        TextView close = new TextView(context);
        close.setText("×");
        close.setTextSize(22);
        close.setTextColor(0xff999999);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        card.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
        ((LinearLayout.LayoutParams) close.getLayoutParams()).gravity = Gravity.START;

        TextView title = new TextView(context);
        title.setText(type == 0 ? "请输入支付密码" : "请输入密码");
        title.setTextSize(16);
        title.setTextColor(0xff333333);
        card.addView(title);

        TextView amount = new TextView(context);
        // Type 1 shows a rounded whole number, e.g. 12.6 becomes "13 水晶". Any other type shows
        // yuan with two decimals, e.g. 3.5 becomes "¥3.50".
        amount.setText(type == 1 ? Math.round(money) + " 水晶" : String.format(Locale.CHINA, "¥%.2f", money));
        amount.setTextSize(30);
        amount.setTextColor(0xff333333);
        amount.setPadding(0, dp(8), 0, dp(16));
        card.addView(amount);

        passwordInput = new PasswordListener(context);
        // Six boxes in dot mode, so the typed digits are never drawn.
        passwordInput.setLength(6);
        passwordInput.setShowType(PasswordListener.SHOW_DOTS);
        passwordInput.setListener(new PasswordListener.Callback() {
            @Override
            public void onChanged(String input) {
            }

            @Override
            public void onComplete(String input) {
                // The dialog is removed from its parent first, so the listener may open another
                // screen without this one on top. The error argument passed is null.
                close();
                if (passwordListener != null) {
                    passwordListener.onResult(null, input);
                }
            }
        });
        card.addView(passwordInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutParams cardParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        cardParams.leftMargin = dp(32);
        cardParams.rightMargin = dp(32);
        cardParams.topMargin = dp(96);
        addView(card, cardParams);

        keyboard = new NumberKeyboard(context);
        // Ties the keyboard to the boxes, which then receive its keys.
        keyboard.setPasswordView(passwordInput);
        addView(keyboard, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        passwordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard.show();
            }
        });
    }

    private int dp(float value) {
        // Converts dp to pixels with the screen density, rounded; at density 3, dp(20) is 60 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Hears the password once all six digits are in. */
    public void setPasswordListener(ResultCallback<String> listener) {
        this.passwordListener = listener;
    }

    /** Clears the digits and closes the dialog. */
    public void dismiss() {
        passwordInput.clear();
        keyboard.show();
        close();
    }

    /**
     * Does nothing when the dialog is not attached to a ViewGroup, so closing twice has no effect.
     */
    private void close() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
