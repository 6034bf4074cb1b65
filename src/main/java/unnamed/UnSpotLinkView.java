package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A link message shown as its plain text, while its preview is being fetched or when the link has
 * none: the text in link colour, dimmed while loading.
 */
public class UnSpotLinkView extends TextView {

    private boolean loading;

    public UnSpotLinkView(Context context) {
        super(context);
        setTextSize(15);
        setTextColor(0xff2b8cff);
        setGravity(Gravity.CENTER_VERTICAL);
        setMaxLines(4);
        setEllipsize(TextUtils.TruncateAt.END);
        int padding = Math.round(10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0xffffffff);
    }

    /** The bubble offers an exact size; the text takes what it needs within the offered width. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public void setIsLoading(boolean loading) {
        this.loading = loading;
        setAlpha(loading ? 0.5f : 1f);
    }

    public boolean isLoading() {
        return loading;
    }
}
