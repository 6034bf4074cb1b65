/*
 * Turns web URLs and #tag# hashtags in a TextView's text into clickable spans. Each setText first
 * linkifies the text with URL spans, then copies it into a builder where each #tag# range is
 * replaced by a CallbackClickSpan reporting the inner tag text to the tag callback. URL clicks go
 * through openLink and handleUrl, which send two kinds of group link to app screens and open other
 * URLs in a WebViewContainer. LinkMovementMethod is installed whenever URLs or tags are found, so
 * the spans receive taps.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import unnamed.ClickGuard;
import unnamed.WebViewContainer;

public class WaAutoLinkTextView extends TextView {

    /**
     * hasLinks is only ever set to true here. lastUrl keeps the last URL found and carries over
     * into setText calls that find none.
     */
    public boolean hasLinks = false;
    public String lastUrl;
    public static final Linkify.MatchFilter NO_MENTION_FILTER = new Linkify.MatchFilter() {
        public final boolean acceptMatch(CharSequence s, int st, int en) {
            if (st == 0) return true;
            return s.charAt(st - 1) != '@';
        }
    };
    private MovementMethod defaultMovementMethod;

    public WaAutoLinkTextView(Context context) {
        super(context);
        // Captured before any link handling, so it can be restored when later text has no URLs.
        defaultMovementMethod = getMovementMethod();
    }

    private ValueResultCallback<String> tagClickCallback;


    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null text becomes empty, so neither the URL pattern nor the hashtag pattern sees null.
        if (text == null) text = "";
        Spannable linkified = linkify(text);
        CharSequence spantext = applyHashtags(text, linkified);
        // The requested BufferType is ignored and the text is always stored as SPANNABLE.
        super.setText(spantext, BufferType.SPANNABLE);
    }

    private Spannable linkify(CharSequence text) {
        Spannable spannableText = Spannable.Factory.getInstance().newSpannable(text);
        ArrayList<UrlMatch> urlMatchs = new ArrayList<UrlMatch>();
        // 优先使用隐藏的AUTOLINK_WEB_URL，取不到时退回WEB_URL
        Pattern pattern = null;
        try {
            // Either exception leaves pattern null, and the WEB_URL fallback below is used.
            pattern = (Pattern) Patterns.class.getField("AUTOLINK_WEB_URL").get(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (pattern == null) {
            pattern = Patterns.WEB_URL;
        }
        collectMatches(urlMatchs, spannableText, pattern, new String[]{"http://", "https://", "rtsp://"},
                NO_MENTION_FILTER, null);

        // The hashtag step may still switch to LinkMovementMethod afterwards but never back, so
        // text with tags and no URLs stays clickable.
        if (urlMatchs.size() > 0) {
            setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            setMovementMethod(defaultMovementMethod);
        }

        for (UrlMatch m : urlMatchs) {
            if (!hasLinks) hasLinks = true;
            lastUrl = m.url;
            AutolinkSpan span = new AutolinkSpan(m.url);
            // The span covers the original matched range, while its URL may carry an added or
            // recased scheme.
            spannableText.setSpan(span, m.start, m.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableText;
    }

    public void setOnTagClickCallback(ValueResultCallback<String> cb) {
        this.tagClickCallback = cb;
    }


    private SpannableStringBuilder applyHashtags(CharSequence text, Spannable linkifiedText) {
        // The pattern is non-greedy, so "#a# and #b#" yields the tags a and b, not one tag
        // spanning " and ".
        final Pattern HASHTAG_PATTERN = Pattern.compile("#(.+?)#");
        Matcher matcher = HASHTAG_PATTERN.matcher(text);
        ArrayList<String> tags = new ArrayList<String>();
        while (matcher.find()) {
            tags.add(matcher.group(1));//group(1)：取两个#之间的部分
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(linkifiedText);
        int lastIndex = 0;
        for (String tag : tags) {

            tag = "#" + tag + "#";
            // Searching from lastIndex maps repeated tags to successive occurrences. Plain-text
            // indices line up with the builder because each replacement has the same length as the
            // text it replaces.
            int index = text.toString().indexOf(tag, lastIndex);
            // The callback data is the tag with its '#' characters removed: "#news#" passes
            // "news".
            SpannableString span = CallbackClickSpan.create(-16758624, tag, tag.replace("#", "").replace("#", ""), new CallbackClickSpan.ValueCallback<String>() {
                @Override
                public void accept(String data) {
                    if (tagClickCallback != null)
                        tagClickCallback.onResult(data);
                }
            });
            // Deleting and reinserting the same characters puts the tag span over exactly that
            // range.
            builder = builder.delete(index, index + span.length());
            builder.insert(index, span);
            lastIndex = index + span.length();
        }
        if (tags.size() > 0) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        return builder;
    }

    public void openLink(String url) {
        // An empty url falls back to lastUrl, the most recent URL linkified by any setText call.
        if (ClickGuard.isEmpty(url)) {
            url = lastUrl;
        }
        handleUrl(url, getContext());
    }

    public static void handleUrl(String url, Context context) {

        WebViewContainer container = new WebViewContainer(context);
        // Card links need 8 characters after "lego=" that parse as a long; a shorter or
        // non-numeric value returns without opening anything.
        if (url.contains("social.example/group/card.")) {
            int legoAt = url.indexOf("lego=");
            if (legoAt < 0 || url.length() < legoAt + "lego=".length() + 8) return;
            String lego = url.substring(url.indexOf("lego=") + "lego=".length(), url.indexOf("lego=") + "lego=".length() + 8);

            long legoId;
            try {
                legoId = Long.parseLong(lego);
            } catch (NumberFormatException e) {
                return;
            }
            AppUiManager.getInstance().showGroupNotification(legoId);
        } else if (url.contains("social.example/group/group.")) {
            int groupAt = url.indexOf("group=");
            if (groupAt < 0 || url.length() < groupAt + "group=".length() + 32) return;
            String group = url.substring(url.indexOf("group=") + "group=".length(), url.indexOf("group=") + "group=".length() + 32);
            FansGroupManager.getInstance().enterGroupByKey(context, group);
        } else {
            // Every other URL is loaded into a new WebViewContainer shown through AppUiManager.
            container.loadUrl(url);
            AppUiManager.getInstance().showView(container);
        }
    }

    class UrlMatch {
        String url;
        int start;
        int end;
    }

    /**
     * Adds each match that passes matchFilter to urlMatchs in text order, as a UrlMatch holding
     * its start, end and scheme-normalised URL.
     */
    private final void collectMatches(
            ArrayList<UrlMatch> urlMatchs,
            Spannable text, Pattern pattern, String[] schemes,
            Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
        Matcher m = pattern.matcher(text);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            if (matchFilter != null && !matchFilter.acceptMatch(text, start, end)) {
                continue;
            }

            final UrlMatch spec = new UrlMatch();

            final String url = applyScheme(m.group(0), schemes, m, transformFilter);

            spec.url = url;
            spec.start = start;
            spec.end = end;

            urlMatchs.add(spec);
        }
    }

    private static final String applyScheme(String url, String[] schemes,
                                            Matcher matcher, Linkify.TransformFilter transformFilter) {
        if (transformFilter != null) {
            url = transformFilter.transformUrl(matcher, url);
        }

        boolean hasPrefix = false;
        for (int i = 0; i < schemes.length; i++) {
            if (url.regionMatches(true, 0, schemes[i],
                    0, schemes[i].length())) {
                hasPrefix = true;

                // Fix capitalization if necessary
                if (!url.regionMatches(false, 0, schemes[i],
                        0, schemes[i].length())) {
                    url = schemes[i] + url.substring(schemes[i].length());
                }

                break;
            }
        }
        if (!hasPrefix && schemes.length > 0) {
            url = schemes[0] + url;
        }

        return url;
    }

    /**
     * Sends URL clicks through openLink instead of URLSpan's default intent-based opening.
     */
    public class AutolinkSpan extends URLSpan {
        public AutolinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View view) {
            openLink(getURL());
        }
    }
}
