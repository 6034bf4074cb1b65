package cn.fenbedex.fensib.home.user.fansgroup;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Underline span that draws its text with underlining turned off.
 */
class FansGroupHeaderView$FansGroupSettingsLayout$2 extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);

    }

}
