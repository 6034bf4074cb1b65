/*
 * Shows a centred system notification in the chat, built from HTML whose links carry JSON
 * identifying a user, a red packet, a token packet or a web page. onModelChanged parses the HTML,
 * then rebuilds the text keeping only link and image spans, and each link becomes a ModelLinkSpan.
 * LinkMovementMethod routes taps to those spans. A click opens a profile card or a web page, or
 * fetches packet details over HTTP and hands the parsed model to the matching handler. The view
 * measures to the full offered width, and its height is the text's plus the base class's top
 * padding.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaNotificationModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;
import cn.fenbedex.fensib.universe.chat.room.data.NotificationDataLoader;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HtmlImageGetter;
import unnamed.HttpClient;
import unnamed.RedPacketDispatcher;
import unnamed.TokenPacketController;
import unnamed.ViewUtils;

public class WaChatNotificationItemView extends WaChatBaseItemView<NotificationDataLoader> {
    private TextView mNotificationContent;

    public WaChatNotificationItemView(@NonNull Context context) {
        super(context);

        mNotificationContent = new TextView(context);
        mNotificationContent.setGravity(Gravity.CENTER_HORIZONTAL);
        mNotificationContent.setTextColor(0xff999999);

        // Gives 8dp vertical and 16dp horizontal padding around the text.
        int padding = ViewUtils.dpToPx(8);
        mNotificationContent.setPadding(padding * 2, padding, padding * 2, padding);
        // Needed so that touches on ClickableSpans in the text reach their onClick.
        mNotificationContent.setMovementMethod(LinkMovementMethod.getInstance());
        addView(mNotificationContent);
    }

    @Override
    public void setModel(NotificationDataLoader model) {
        super.setModel(model);
    }

    @Override
    protected void onModelChanged(NotificationDataLoader model) {
        super.onModelChanged(model);
        // Image tags are resolved through an HtmlImageGetter bound to this TextView.
        mNotificationContent.setText(Html.fromHtml(((WaNotificationModel) model.data).mHtml,
                new HtmlImageGetter(mNotificationContent, getContext()), null));

        // transform span
        CharSequence charSequence = mNotificationContent.getText();
        // Text without spans skips the rebuild.
        if (charSequence instanceof Spannable) {
            int end = charSequence.length();
            Spannable s = (Spannable) mNotificationContent.getText();

            URLSpan[] urlSpans = s.getSpans(0, end, URLSpan.class);
            ImageSpan[] imageSpans = s.getSpans(0, end, ImageSpan.class);

            // A fresh copy is stripped of every span, and only links and images are put back, so
            // other styling from the HTML, such as bold or colours, is dropped. Offsets still
            // match because the characters are copied unchanged.
            SpannableStringBuilder style = new SpannableStringBuilder(charSequence);
            style.clearSpans();

            // Each link keeps its range but is replaced by a ModelLinkSpan built from its URL, so
            // clicks go through the JSON handling instead of opening the URL.
            for (URLSpan urlSpan : urlSpans) {
                ModelLinkSpan span = new ModelLinkSpan(urlSpan);
                style.setSpan(span, s.getSpanStart(urlSpan), s.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            for (ImageSpan imageSpan : imageSpans) {
                style.setSpan(imageSpan, s.getSpanStart(imageSpan), s.getSpanEnd(imageSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mNotificationContent.setText(style);
        }

        mNotificationContent.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is taken from the spec's size whatever its mode, and the text is forced to
        // that exact width so the centre gravity applies across the whole row.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mNotificationContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.UNSPECIFIED);

        // Height is the text's plus the base class's top padding; onLayout places the text below
        // that padding.
        setMeasuredDimension(width, mNotificationContent.getMeasuredHeight() + mPaddingTop);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        ViewUtils.layoutAt(mNotificationContent, 0, mPaddingTop);
    }

    /**
     * The link target is expected to be a JSON object with string fields type and key; for example
     * {"type":"user","key":"42"} opens the card for user 42.
     */
    private class ModelLinkSpan extends ClickableSpan {

        private String mUrl;
        private String mKey;
        private String mType;

        public ModelLinkSpan(URLSpan urlSpan) {
            mUrl = urlSpan.getURL();

            // If the URL isn't such JSON, type and key stay null, and the link keeps the
            // surrounding text colour and ignores clicks. If only key is missing, type is set and
            // key stays null.
            try {
                JSONObject object = new JSONObject(mUrl);
                mType = object.getString("type");
                mKey = object.getString("key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if ("user".equals(mType)) {
                ds.setColor(0xff5e6085);
            }
            else if ("red_packet".equals(mType)) {
                ds.setColor(0xfff9a342);
            }
            else if ("url".equals(mType)) {
                ds.setColor(0xff576b95);
            }
            else if ("token_packet".equals(mType)) {
                ds.setColor(0xff9452f3);
            }

            // Underlining is turned off for every type; since super isn't called, unmatched types
            // keep the text colour.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            // Keys are parsed as integers for the user and packet types, so a non-numeric key
            // throws and the catch silently drops the click.
            try {
                if ("user".equals(mType)) {
                    ProfileApi.showUserCard(getContext(), Integer.parseInt(mKey));
                }
                else if ("red_packet".equals(mType)) {
                    openRedPacketDetail(Integer.parseInt(mKey));
                }
                else if ("token_packet".equals(mType)) {
                    openCoinPacketDetail(Integer.parseInt(mKey));
                }
                else if ("url".equals(mType)) {
                    AppUiManager.getInstance().openWebPage(mKey, null);
                }
            }
            catch (Exception ignored) { }
        }
    };

    /**
     * Builds a request carrying the packet id and the current uid, and sends it through
     * HttpClient. The callback ignores its error argument and stops when the content doesn't parse
     * to a JSON object.
     */
    private void openRedPacketDetail(final int redPacketId) {
        try {
            String urlStr = "https://service.example/wallet/red_packet/get?packet_id="
                    + redPacketId + "&uid=" + AppConfig.getUid();
            HttpClient.request(urlStr, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String content) {
                    JSONObject jsonObject = ClickGuard.parseJsonObject(content);
                    if (jsonObject == null) return;

                    WaRedPacketModel redPacketModel =
                            JsonReflector.fromJsonObject(WaRedPacketModel.class, jsonObject);
                    // The parsed packet model goes to a new RedPacketDispatcher created on this
                    // view's context for each response.
                    new RedPacketDispatcher(getContext()).handleState(redPacketModel);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as openRedPacketDetail for token packets, ending in
     * TokenPacketController.updateState.
     */
    private void openCoinPacketDetail(final int tokenPacketId) {
        try {
            String urlStr = "https://service.example/wallet/token_packet/get?packet_id="
                    + tokenPacketId + "&uid=" + AppConfig.getUid();

            HttpClient.request(urlStr, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String content) {
                    JSONObject jsonObject = ClickGuard.parseJsonObject(content);
                    if (jsonObject == null) return;

                    WaTokenPacketModel tokenPacketModel =
                            JsonReflector.fromJsonObject(WaTokenPacketModel.class, jsonObject);
                    new TokenPacketController(getContext()).updateState(tokenPacketModel);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
