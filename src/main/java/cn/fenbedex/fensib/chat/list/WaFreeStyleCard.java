/*
 * Renders a message's HTML markup as styled text inside a white box; onModelChanged converts the
 * text on each bind, and getContent hands that box to the base card.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message with its own markup (simple HTML: bold, colours, links), shown as formatted text.
 */
public class WaFreeStyleCard extends WaChatBasicCard {

    private final FrameLayout box;
    private final TextView textView;

    public WaFreeStyleCard(Context context) {
        super(context, "free_style");
        box = new FrameLayout(context);
        box.setBackgroundColor(0xffffffff);
        textView = new TextView(context);
        textView.setTextSize(15);
        textView.setTextColor(0xff212121);
        textView.setPadding(mPaddingX, mPaddingY, mPaddingX, mPaddingY);
        box.addView(textView);
    }

    @Override
    public ViewGroup getContent() {
        return box;
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        super.onModelChanged(model);
        // FROM_HTML_MODE_COMPACT separates block elements such as paragraphs with single line
        // breaks, not blank lines. The keys go to CardText.field in the order html, text, content.
        textView.setText(Html.fromHtml(CardText.field(model, "html", "text", "content"), Html.FROM_HTML_MODE_COMPACT));
    }
}
