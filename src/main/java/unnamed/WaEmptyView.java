package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.fensib.common.provider.DataProviders;

/**
 * The picture and text a list shows when it has nothing. Bound to a list and its data source, it
 * shows itself (and hides the list) when a load comes back empty or failed.
 */
public class WaEmptyView extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    public WaEmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        addView(imageView);
        textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(0xff999999);
        textView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = Math.round(12 * getResources().getDisplayMetrics().density);
        addView(textView, params);
        setVisibility(GONE);
    }

    public void setLayoutConfig(EmptyConfig config) {
        if (config == null) {
            return;
        }
        textView.setText(config.text);
        if (config.imageRes != 0) {
            imageView.setImageResource(config.imageRes);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    public void bind(final View listView, DataProviders.DataSource source) {
        source.addListener(new DataProviders.DataListener() {
            @Override
            public void onData(ArrayList data) {
                // The list shows the data itself; only the outcome below matters here.
            }

            @Override
            public void onResult(boolean empty, boolean err) {
                boolean show = empty || err;
                setVisibility(show ? VISIBLE : GONE);
                listView.setVisibility(show ? GONE : VISIBLE);
            }

            @Override
            public void onLoadStart() {
                setVisibility(GONE);
                listView.setVisibility(VISIBLE);
            }
        });
    }
}
