/*
 * Joins the editor to a card: showEditor puts a DanmuEditLayout on the full screen, and its send
 * callback builds a single-position DanmuItem for the current user and passes it to
 * DanmuLayout.show for that card. A null card opens nothing.
 */
package cn.fenbedex.fensib.danmu;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;

import java.util.ArrayList;

/**
 * Opens the danmu editor over a post card; a sent danmu is placed on the card where it was
 * dropped, and the editor closes.
 */
public class DanmuHelper {

    public static void showEditor(Context context, final ViewGroup card) {
        if (card == null) {
            return;
        }
        final DanmuEditLayout editor = new DanmuEditLayout(context);
        editor.setOnSendListener(new DanmuEditLayout.OnSendListener() {
            @Override
            public void onSend(String text, float xRatio, float yRatio) {
                DanmuItem item = new DanmuItem();
                item.userId = AppConfig.getUid();
                item.createdAt = System.currentTimeMillis();
                item.text = text;
                DanmuPosition position = new DanmuPosition();
                // The fractions are of the editor's size; DanmuLayout.show multiplies them by the
                // card's width and height.
                position.anchor = "Content";
                position.xRatio = xRatio;
                position.yRatio = yRatio;
                item.positions.add(position);
                ArrayList<DanmuItem> items = new ArrayList<>();
                items.add(item);
                // The keyboard and editor go away before the bubble is placed. show ignores the
                // danmu switch and first removes the bubbles DanmuLayout put on this card before,
                // so afterwards the card shows only the sent one.
                AppUiManager.getInstance().hideKeyboard();
                AppUiManager.getInstance().closeOverlay();
                DanmuLayout.show(card, items);
            }
        });
        AppUiManager.getInstance().showFullScreen(editor);
    }
}
