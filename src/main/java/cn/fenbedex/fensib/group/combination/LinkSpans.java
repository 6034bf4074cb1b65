/*
 * Clickable text spans that replace the default link styling with a fixed colour and no underline.
 * CallbackSpan hands a tap to its stored listener. The two profile spans both open the user card
 * for their user id and differ only in colour.
 */
package cn.fenbedex.fensib.group.combination;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.fenbedex.fensib.home.user.profile.ProfileApi;

import unnamed.ViewClickListener;

public class LinkSpans {

    public static class CallbackSpan extends ClickableSpan{

        public ViewClickListener callback;

        public CallbackSpan(ViewClickListener callback) {
            this.callback = callback;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling super drops ClickableSpan's default link colour and
            // underline.
            ds.setColor(0xFF424242);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // A null callback makes the span do nothing when tapped.
            if (callback!=null){
                callback.onViewClick(widget);
            }
        }
    }

    public static class OrangeProfileSpan extends ClickableSpan{

        private int userId;

        public OrangeProfileSpan(int userId) {
            this.userId = userId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFFFF7A00);
            ds.setUnderlineText(false);

        }

        @Override
        public void onClick(View widget) {
            ProfileApi.showUserCard(widget.getContext(), userId);
        }
    }

    public static class TealProfileSpan extends ClickableSpan{

        private int userId;

        public TealProfileSpan(int userId) {
            this.userId = userId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFF003569);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            ProfileApi.showUserCard(widget.getContext(), userId);
        }
    }

}
