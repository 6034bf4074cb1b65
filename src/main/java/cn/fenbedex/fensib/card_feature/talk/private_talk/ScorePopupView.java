/*
 * Builds, in its constructor, a white card with 12dp rounded corners, its children stacked and
 * centered horizontally. It holds a bold title, the given content text and a fixed-size blue
 * button. The title names the other user only when the talk model and its name are non-null. The
 * stored user id and talk model are used only by the getters.
 */
package cn.fenbedex.fensib.card_feature.talk.private_talk;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;

import unnamed.ViewUtils;

/**
 * The privity card of a private talk: what the privity score says about the two users, and a
 * button back to the talk (clickCallback runs, then the card closes).
 */
public class ScorePopupView extends LinearLayout {

    public ActionCallback clickCallback;
    private final int otherUserId;
    private final WaTalkModel talkModel;

    /**
     * content is shown as given; talkModel may be null, which gives the generic title.
     */
    public ScorePopupView(Context context, int otherUserId, WaTalkModel talkModel, String content) {
        super(context);
        this.otherUserId = otherUserId;
        this.talkModel = talkModel;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = ViewUtils.dpToPx(20);
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xffffffff);
        background.setCornerRadius(ViewUtils.dpToPx(12));
        setBackground(background);

        TextView title = new TextView(context);
        title.setText(talkModel == null || talkModel.mName == null ? "默契值" : "你和" + talkModel.mName + "的默契值");
        title.setTextSize(17);
        title.setTextColor(0xff212121);
        title.getPaint().setFakeBoldText(true);
        addView(title);

        TextView body = new TextView(context);
        body.setText(content);
        body.setTextSize(14);
        body.setTextColor(0xff666666);
        body.setPadding(0, ViewUtils.dpToPx(12), 0, ViewUtils.dpToPx(16));
        addView(body);

        TextView chat = new TextView(context);
        chat.setText("继续聊天");
        chat.setTextSize(15);
        chat.setTextColor(0xffffffff);
        chat.setGravity(Gravity.CENTER);
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setColor(0xff117bfd);
        buttonBg.setCornerRadius(ViewUtils.dpToPx(20));
        chat.setBackground(buttonBg);
        // The button is 200 by 40dp, and its 20dp corner radius is half its height, so both ends
        // are fully round.
        addView(chat, new LayoutParams(ViewUtils.dpToPx(200), ViewUtils.dpToPx(40)));
        chat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog panel closes first, then the optional callback runs.
                AppUiManager.getInstance().closeDialogPanel();
                if (clickCallback != null) {
                    clickCallback.execute();
                }
            }
        });
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    public WaTalkModel getTalkModel() {
        return talkModel;
    }
}
