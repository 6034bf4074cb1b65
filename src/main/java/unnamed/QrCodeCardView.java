/*
 * Builds a QR code business card: a gray backdrop with a white card centered in it, holding the
 * user's avatar and name at the top, a QR image below, and a hint line at the bottom. The QR image
 * and the user info are both fetched over HTTP as soon as their views are constructed. The QR
 * request sends a page address built from the card's userId, and the url under result in the reply
 * is loaded as the image. Failures replace the hint or the name text with an error message.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.R;

import org.json.JSONObject;

public class QrCodeCardView extends FluentViewGroup {

    int userId;

    QrCodeContentLayout content;

    public QrCodeCardView(@NonNull Context context, int userId) {
        super(context);

        backgroundColor(0xFFEDEDED);

        this.userId = userId;

        content = new QrCodeContentLayout(getContext());
        addView(content);
    }

    public View getContentView() {
        return content;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The card is 24dp narrower on each side and a fixed 420dp tall; at 3x density on a 1080px
        // width that is 936 by 1260px.
        content.measureExactly(width - ViewUtils.dpToPxRounded(48), ViewUtils.dpToPxRounded(420));

        // The outer view takes the full size it is offered.
        setMeasuredDimension(width, height);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        content.center();
    }

    class QrCodeContentLayout extends FluentViewGroup{

        UserInfoCardLayout userInfoCard;
        FluentImageView qrCodeView;

        FluentTextView hintView;

        public QrCodeContentLayout(@NonNull Context context) {
            super(context);

            backgroundColor(Color.WHITE).identity(4);

            userInfoCard = new UserInfoCardLayout(getContext());
            addView(userInfoCard);

            qrCodeView = new FluentImageView(getContext()).centerCrop().attachTo(this);

            // The hint text appends the app name read from resources.
            hintView = new FluentTextView(getContext()).setLabel("扫一扫上面的二维码，加入" + getContext().getString(R.string.app_name)).fontSize(12).textColor(0xFF999999).centerGravity().attachTo(this);

            // The request starts from the constructor, before the view is attached or measured.
            loadQrCode();
        }

        private void loadQrCode(){

            // If building the request body throws, no request is sent and the hint keeps its
            // normal text.
            try {
                JSONObject object = new JSONObject();

                // userId is appended as a query parameter of the page address that the QR image
                // encodes.
                object.put("url", "http://site.example/page/addfriend.html?uid=" + userId);

                HttpClient.post("https://chatbot.api.sample-app.example/group/qrcode/get/by/url", object.toString(), new HttpClient.HttpCallback(){
                    @Override
                    public void done(Exception e, String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // e is not checked. Parse errors or a missing result object end in the
                            // catch below, which shows a failure message in the hint line.
                            String url = object.optJSONObject("result").optString("url");
                            qrCodeView.loadImage(url);

                        } catch (Exception ex){
                            hintView.setLabel("二维码加载失败，请稍后重试");
                        }
                    }
                });
            } catch (Exception e){}
        }

        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Passing the raw width works because UserInfoCardLayout only reads
            // MeasureSpec.getSize, and a plain pixel width carries no mode bits.
            userInfoCard.measure(width, 0);
            // The QR image is a fixed 300dp square whatever the card width.
            qrCodeView.measureSquare(ViewUtils.dpToPxRounded(300));
            hintView.measureExactly(width, ViewUtils.dpToPxRounded(48));

            setMeasuredDimension(width, height);
        }

        @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            userInfoCard.layoutAt(0,0);

            // The QR image is centered horizontally and starts 20dp above the user card's bottom,
            // so the two overlap; at 3x on a 936px card, x = (936 - 900) / 2 = 18.
            qrCodeView.layoutAt((getMeasuredWidth() - qrCodeView.getMeasuredWidth()) / 2, userInfoCard.getBottom() - ViewUtils.dpToPxRounded(20));
            // The hint is pinned to the card's bottom edge.
            hintView.layoutAt(0, getMeasuredHeight() - hintView.getMeasuredHeight());
        }

        class UserInfoCardLayout extends FluentViewGroup {

            FluentImageView avatarView;
            FluentTextView nameView;

            public UserInfoCardLayout(@NonNull Context context) {
                super(context);

                backgroundColor(Color.WHITE);

                // The light translucent backdrop shows in the avatar slot until an image loads.
                avatarView = new FluentImageView(getContext()).backgroundColorOf(0x1A000000).setRadius(4).attachTo(this);
                nameView = new FluentTextView(getContext()).fontSize(16).textColor(0xFF333333).attachTo(this);

                loadUserInfo();
            }

            private void loadUserInfo(){
                // Fetches the signed-in user taken from AppConfig, with the description included.
                HttpClient.get("https://chatbot.api.sample-app.example/user/app/get/user/by/uid?uid=" + AppConfig.getUid() + "&with_desc=true", new HttpClient.HttpCallback(){

                    @Override public void done(Exception e, String result) {

                        try {
                            JSONObject object = new JSONObject(result);
                            // getJSONObject throws when result is missing. That lands in the
                            // catch, which shows a failure message in place of the name.
                            JSONObject info = object.getJSONObject("result");

                            // optString returns an empty string for a missing key, so a partial
                            // reply still sets both views without throwing.
                            avatarView.loadImage(info.optString("avatar"));
                            nameView.setLabel(info.optString("name"));

                        } catch (Exception ex){
                            nameView.setLabel("用户信息加载失败");
                        }
                    }
                });
            }

            @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

                int width = MeasureSpec.getSize(widthMeasureSpec);
                // Fixed 112dp tall regardless of the offered height.
                int height = ViewUtils.dpToPxRounded(112);

                avatarView.measureSquare(ViewUtils.dpToPxRounded(64));
                // 108dp is the 16dp margin, the 64dp avatar, a 16dp gap and 12dp left at the right
                // edge.
                nameView.measureExactly(width - ViewUtils.dpToPxRounded(108), ViewUtils.dpToPxRounded( 32));

                setMeasuredDimension(width, height);
            }

            @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                avatarView.layoutAt(ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(16));

                // The name starts at x = 96dp and y = 20dp, 4dp below the avatar's top.
                nameView.layoutAt(avatarView.getRight() + ViewUtils.dpToPxRounded(16), avatarView.getTop() + ViewUtils.dpToPxRounded(4));
            }
        }
    }
}
