package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.ViewUtils;

/**
 * The bubble above the editor's tool bar offering to import a copied link; the editor removes it
 * once tapped.
 */
public class UgcAddMenuView extends TextView {

    public UgcAddMenuView(Context context) {
        super(context);
        setText("导入链接");
        setTextSize(13);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padX = ViewUtils.dpToPx(12);
        int padY = ViewUtils.dpToPx(6);
        setPadding(padX, padY, padX, padY);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC333333);
        bg.setCornerRadius(ViewUtils.dpToPx(14));
        setBackground(bg);
    }
}
