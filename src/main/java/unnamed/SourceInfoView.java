package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Where a link comes from: the site's icon and name in one small grey row. */
public class SourceInfoView extends LinearLayout {

    private final ImageView iconView;
    private final TextView nameView;

    public SourceInfoView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = Math.round(14 * getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(iconView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextSize(12);
        nameView.setTextColor(0xff999999);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = size / 2;
        addView(nameView, params);
    }

    /** Hides the row when there is no name; the icon shows only when it has a URL. */
    public void setSource(String iconUrl, String name) {
        nameView.setText(name);
        if (ClickGuard.isEmpty(iconUrl)) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            ImageLoadUtil.loadImageDefault(iconView, iconUrl);
        }
        setVisibility(ClickGuard.isEmpty(name) ? GONE : VISIBLE);
    }
}
