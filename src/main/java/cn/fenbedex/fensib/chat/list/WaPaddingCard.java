/*
 * Occupies blank vertical space in the list. onModelChanged reads a height in dp from the message
 * JSON, and onMeasure reports that height at the full offered width.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

import unnamed.ViewUtils;

/**
 * Empty room in the list, as high as its data says (dp, 16 by default).
 */
public class WaPaddingCard extends WaChatBasicCard {

    private int heightPx = ViewUtils.dpToPx(16);

    public WaPaddingCard(Context context) {
        super(context, "padding");
        setUserInfoVisible(false);
    }

    @Override
    public ViewGroup getContent() {
        return null;
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        JSONObject json = CardText.json(model);
        // Falls back to 16dp both when there is no JSON and when "height" is absent. requestLayout
        // is needed because the measured height changes.
        heightPx = ViewUtils.dpToPx(json == null ? 16 : json.optInt("height", 16));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), heightPx);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
