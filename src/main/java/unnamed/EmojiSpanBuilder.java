/*
 * Wraps each bracketed emoji token in a string with an ImageSpan. Its bitmap comes from
 * EmojiResources for the given emoji type and is scaled to a square a little larger than the
 * view's text size. Tokens without a resource stay as plain text.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiSpanBuilder
{
    public static SpannableString buildEmojiSpannable(int emojiType, Context context, TextView view, String textString)
    {
        SpannableString ss = new SpannableString(textString);

        Resources res = context.getResources();

        // Matches "[", then one or more Han characters (U+4E00 to U+9FA5) or word characters, then
        // "]".
        String regexEmotion = "\\[([\u4e00-\u9fa5\\w])+\\]";       // 正则表达式，用来判断消息内是否有表情
        Pattern p = Pattern.compile(regexEmotion);
        Matcher m = p.matcher(ss);
        while (m.find())
        {
            String mm = m.group();              // 字符串的内容
            int start = m.start();
            int end = start + mm.length();

            // 通过上面匹配得到的字符串来生成图片资源id
            Integer resId = EmojiResources.lookupEmojiRes(emojiType, mm);
            if (resId != null)
            {
                // 通过图片资源id来得到bitmap，用一个ImageSpan来包装
                int height = (int) view.getTextSize() * 13 / 10;
                // The height truncates the text size to int before the integer 13/10 scaling, e.g.
                // 41.5 px gives 41*13/10 = 53 px; reusing it as the width keeps each emoji square.
                int width = height;
                Bitmap pic = BitmapFactory.decodeResource(res, resId);
                // When one resource fails to decode, that token stays as plain text and the
                // remaining tokens are still processed.
                if (pic == null)
                {
                    continue;
                } else
                {
                    Bitmap emoji = Bitmap.createScaledBitmap(pic, width, height, true);
                    ss.setSpan(new ImageSpan(context, emoji), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return ss;
    }

}
