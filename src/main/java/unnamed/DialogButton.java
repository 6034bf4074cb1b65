/*
 * Styles a centered, single-line, bold text button that ends in an ellipsis when too long. Its
 * visibility follows a didShow flag: true makes it VISIBLE and false makes it GONE, so a hidden
 * button takes no room. Setting a click listener on a hidden button shows it again.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/*
弹出框 底部区域的按钮文字
 */
public class DialogButton extends TextView {

    private boolean didShow;

    public DialogButton (Context context) {
        super(context);

        setGravity(Gravity.CENTER);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);

        setTextSize(17);
        TextPaint paint = getPaint();
        paint.setFakeBoldText(true);

        // The flag starts true, which matches the default VISIBLE state of a new view.
        didShow = true;
    }

    @Override
    public void setOnClickListener (@Nullable OnClickListener listener) {
        super.setOnClickListener(listener);

        if (!didShow){
            setDidShow(true);
        }
    }

    public void setDidShow (boolean didShow) {
        this.didShow = didShow;
        if (this.didShow) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public boolean isDidShow () {
        return this.didShow;
    }
}
