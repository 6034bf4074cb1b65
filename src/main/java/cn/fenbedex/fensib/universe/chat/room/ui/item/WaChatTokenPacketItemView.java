/*
 * Renders a chat message for a token packet in one of two layouts and keeps it in step with the
 * server. The constructor gives a TokenPacketController a ListenerHub. The hub's callback
 * refetches the packet without calling updateState, while a tap refetches it and also passes the
 * result to updateState. getCoinPacketDetail writes the fetched model into the message's stored
 * row and the controller, then colours the bubble by the controller's isReady(). onModelChanged
 * sets the bubble orientation from model.loaded. PacketContentView.bindModel then shows
 * PacketTextView for tokenCount 0 or PacketInfoView for tokenCount 1.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;
import cn.fenbedex.fensib.universe.chat.room.data.TokenPacketMessageData;
import cn.fenbedex.fensib.universe.chat.room.ui.ChatBubbleView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import cn.fenbedex.corelib.core.Logger;
import unnamed.TokenPacketController;
import unnamed.ViewUtils;

/**
 * 聊天 红包消息 View
 */
public class WaChatTokenPacketItemView extends WaChatBaseContentView<TokenPacketMessageData> {

    private PacketContentView mContentView;

    /**
     * Holds the packet state for the bound message. Its isReady() decides the orange highlight
     * after each bind and after each accepted fetch.
     */
    private TokenPacketController mStateHandler;

    public WaChatTokenPacketItemView(@NonNull Context context) {
        super(context);

        // The hub callback refetches with showCallback false. The stored row and the highlight are
        // refreshed, but updateState is not called.
        ListenerHub listenerHub = new ListenerHub(getContext());
        listenerHub.addListener(new ValueResultCallback() {
            @Override
            public void onResult(Object o) {
                try {
                    // packet_id is read from the message's raw JSON each time, so it follows
                    // whatever model is bound when the callback runs. A missing or non-integer id
                    // throws JSONException, and nothing is fetched.
                    JSONObject jsdata = new JSONObject(mModel.json);
                    int packetID = jsdata.getInt("packet_id");
                    getCoinPacketDetail(packetID,false);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mStateHandler = new TokenPacketController(listenerHub);

        // A tap refetches with showCallback true, so the fresh model is also passed to
        // mStateHandler.updateState.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsdata = new JSONObject(mModel.json);
                    int packetID = jsdata.getInt("packet_id");
                    getCoinPacketDetail(packetID,true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the packet by id for the current uid and applies it when the asynchronous response
     * arrives. Failures while starting the request are only printed.
     */
    private void getCoinPacketDetail(int id , boolean showCallback){

        try {
            // The model bound at request time is captured. If the view has since been rebound,
            // mModel differs, and the late response is dropped instead of being written into
            // another message.
            final TokenPacketMessageData requestModel = mModel;
            HttpClient.get("https://chatbot.api.example/wallet/token_packet/get?packet_id=" + id+"&uid="+AppConfig.getUid(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    JSONObject data = ClickGuard.parseJsonObject(result);
                    // A response that ClickGuard.parseJsonObject cannot turn into an object ends
                    // here with no change.
                    if (data == null || mModel != requestModel) {
                        return;
                    }
                    WaTokenPacketModel model = JsonReflector.fromJsonObject(WaTokenPacketModel.class, data);
                    // Only a message backed by a stored row is updated here. The model's
                    // toString() text replaces both the row data and mModel.json, data is rebuilt
                    // by getTokenPacket(), and the controller gets the new data. Without a row,
                    // updateState and the highlight below still run.
                    if(mModel.sqlModel != null){
                        mModel.sqlModel.mData = model.toString();
                        mModel.sqlModel.update();
                        mModel.json = model.toString();
                        mModel.data = mModel.getTokenPacket();
                        mModel.sqlModel.mDataModel = mModel.data;
                        mStateHandler.applyModel(mModel.data);
                    }
                    if(showCallback){
                        mStateHandler.updateState(model);
                    }
                    // Runs on every accepted response, so the highlight follows the controller
                    // even after a refresh that skipped updateState.
                    mContentView.setHighlighted(mStateHandler.isReady());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View getContentView() {
        if (mContentView == null) {
            mContentView = new PacketContentView(getContext());
        }
        return mContentView;
    }

    @Override
    public void setModel(TokenPacketMessageData model) {
        super.setModel(model);
        // mModel is assigned here as well, so the click, hub and fetch callbacks read the message
        // just set.
        this.mModel = model;
    }

    @Override
    protected void onModelChanged(TokenPacketMessageData model) {
        super.onModelChanged(model);

        hideSelectCheckbox();
        // The controller gets the data first because bindModel below reads mStateHandler.isReady()
        // for the highlight.
        mStateHandler.applyModel(model.data);
        // The orientation chosen from model.loaded is read later by PacketContentView.onLayout.
        // Only HORIZONTAL moves the bottom strip and status label right by the triangle height.
        if(model.loaded){
            mContentView.setOrientation(LinearLayout.HORIZONTAL);
        }else{
            mContentView.setOrientation(LinearLayout.VERTICAL);
        }
        Logger.log("eee"," itemModel:  " + model.json.toString());
        mContentView.bindModel(model);
    }

    /**
     * Fixed-size bubble. The content view fills the upper part, and a 19dp white strip with
     * rounded bottom corners carries the status label.
     */
    class PacketContentView extends ChatBubbleView {

        private PacketTextView packetView;
        private PacketInfoView coinView;

        private TextView statusText;
        private View arrowView;

        private int bubbleHeight = ViewUtils.dpToPxRounded(76);
        private int bubbleWidth = ViewUtils.dpToPxRounded(213);
        private int arrowOffset = ViewUtils.dpToPxRounded(19);

        public PacketContentView(Context context) {
            super(context);

            packetView = new PacketTextView(context);
            addView(packetView);

            coinView = new PacketInfoView(context);
            addView(coinView);

            GradientDrawable drawable = new GradientDrawable();
            // Corner radii come in x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the two bottom corners are rounded by 5dp.
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, ViewUtils.dpToPxRounded(5), ViewUtils.dpToPxRounded(5), ViewUtils.dpToPxRounded(5), ViewUtils.dpToPxRounded(5)});
            drawable.setColor(Color.WHITE);

            arrowView = new View(context);
            arrowView.setBackground(drawable);
            addView(arrowView);

            statusText = new TextView(context);
            statusText.setTextSize(10);
            statusText.setTextColor(0xff999999);
            statusText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            addView(statusText);

            // Starts unhighlighted; bindModel then sets the colour from the controller.
            setHighlighted(false);
        }

        public void bindModel(TokenPacketMessageData model) {

            // tokenCount 0 shows the packet cover and text, and 1 shows the transfer card. Any
            // other value keeps the visibility and label from the previous binding.
            if(model.tokenCount == 0){
                packetView.bindModel(model);
                packetView.setVisibility(VISIBLE);
                coinView.setVisibility(GONE);
                statusText.setText(getResources().getString(R.string.QIANBAO) + "红包");
            }else if(model.tokenCount == 1){
                packetView.setVisibility(GONE);
                coinView.setVisibility(VISIBLE);
                coinView.bindModel(model);
                statusText.setText("微信转账");
            }

            // The null check skips the highlight if the outer view's controller is not yet
            // assigned.
            if (mStateHandler != null) {
                setHighlighted(mStateHandler.isReady());
            }
        }

        /**
         * Background and border always get the same colour: orange when ready, off-white
         * otherwise.
         */
        public void setHighlighted(boolean highlighted) {
            if (highlighted) {
                setBackgroundColor(getResources().getColor(R.color.bg_orange_ff9a13));
                setBorderColor(getResources().getColor(R.color.bg_orange_ff9a13));
            } else {
                setBackgroundColor(getResources().getColor(R.color.bg_gray_white_fafafa));
                setBorderColor(getResources().getColor(R.color.bg_gray_white_fafafa));
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The size is fixed at 213x76dp whatever the parent offers. Visible content gets the
            // width less 10dp per side (packet) or 12dp per side (transfer). The strip spans the
            // width less the triangle height and is 19dp tall.
            int width = bubbleWidth;
            int height = bubbleHeight;

            if(packetView.getVisibility() == VISIBLE){
                ViewUtils.measureExactly(packetView, bubbleWidth - ViewUtils.dpToPxRounded(10) * 2, 0);
            }
            if(coinView.getVisibility() == VISIBLE){
                ViewUtils.measureExactly(coinView, bubbleWidth - ViewUtils.dpToPxRounded(12) * 2, 0);
            }

            ViewUtils.measureExactly(arrowView, bubbleWidth - getTriangleHeight(), arrowOffset);
            statusText.measure(0, 0);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int paddingH = ViewUtils.dpToPxRounded(10);

            if(packetView.getVisibility() == VISIBLE) {
                // Content is centred in the area above the strip. For example, at density 2 a 40dp
                // (80px) packet view gets top (152 - 38 - 80) / 2 = 17px.
                int packetTop = (bubbleHeight - arrowOffset - packetView.getMeasuredHeight()) / 2;
                ViewUtils.layoutAt(packetView, paddingH, packetTop);
            }

            if(coinView.getVisibility() == VISIBLE) {
                // The transfer card uses the 12dp inset it was measured with.
                paddingH = ViewUtils.dpToPxRounded(12);
                int coinTop = (bubbleHeight - arrowOffset - coinView.getMeasuredHeight()) / 2;
                ViewUtils.layoutAt(coinView, paddingH, coinTop);
            }

            // In HORIZONTAL, the strip and label start getTriangleHeight() pixels from the left;
            // otherwise they start at 0.
            int arrowLeft = 0;
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                arrowLeft += getTriangleHeight();
            }

            ViewUtils.layoutAt(arrowView, arrowLeft, bubbleHeight - arrowOffset);

            int statusX = arrowLeft + ViewUtils.dpToPxRounded(8);
            // The label starts 8dp into the strip and is centred vertically within its 19dp
            // height.
            int statusY = bubbleHeight - arrowOffset + (arrowOffset - statusText.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(statusText, statusX, statusY);
        }
    }

    // 红包信息
    class PacketTextView extends FrameLayout {

        private ImageView iconView;
        private TextView textView;
        private int iconSize = ViewUtils.dpToPxRounded(40);
        private TextView statusView;

        public PacketTextView(@NonNull Context context) {
            super(context);

            iconView = new ImageView(context);
            addView(iconView);

            textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14);
            textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            addView(textView);

            statusView = new TextView(context);
            statusView.setTextColor(Color.WHITE);
            statusView.setTextSize(10);
            statusView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            addView(statusView);
        }

        public void bindModel(TokenPacketMessageData model) {

            String content = model.data.mContent;
            // mContent may be JSON, in which case its "text" field is shown. If parsing or the key
            // lookup fails, the raw string is kept.
            if(ClickGuard.isJson(content)){
                try {
                    JSONObject jsData = new JSONObject(content);
                    content = jsData.getString("text");
                } catch (JSONException e) {
                }
            }
            textView.setText(content);
            textView.requestLayout();

            // tokenValue 0 hides the status line. 1 shows "已领取" (claimed) and 2 shows "已被领完" (all
            // claimed). Other non-zero values show the line with whatever text it last had.
            if(model.tokenValue == 0){
                statusView.setVisibility(GONE);
            }else {
                statusView.setVisibility(VISIBLE);
                if(model.tokenValue == 1){
                    statusView.setText("已领取");
                }else if(model.tokenValue == 2){
                    statusView.setText("已被领完");
                }
            }

            iconView.setImageResource(R.drawable.im_token_packet_cover);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is pinned to the 40dp icon. Text and status may each take at most the width
            // left after the icon and an 8dp gap.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = iconSize;

            ViewUtils.setSquareSize(iconView, iconSize);
            textView.measure(MeasureSpec.makeMeasureSpec(width - iconSize - ViewUtils.dpToPxRounded(8), MeasureSpec.AT_MOST), 0);
            if(statusView.getVisibility() == VISIBLE){
                statusView.measure(MeasureSpec.makeMeasureSpec(width - iconSize - ViewUtils.dpToPxRounded(8), MeasureSpec.AT_MOST), 0);
            }

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(iconView, 0, 0);

            int textX = iconSize + ViewUtils.dpToPxRounded(8);
            // Text and status are stacked as one block centred against the icon. With a 40dp icon,
            // 20dp text and 14dp status, textY = (40 - 20 - 14) / 2 = 3dp and the status line
            // starts at 23dp.
            int textY = (iconSize - textView.getMeasuredHeight() - (statusView.getVisibility() == VISIBLE ? statusView.getMeasuredHeight() : 0)) / 2;

            ViewUtils.layoutAt(textView, textX, textY);
            if(statusView.getVisibility() == VISIBLE){
                int statusY = (textY + textView.getMeasuredHeight());
                ViewUtils.layoutAt(statusView, textX, statusY);
            }
        }
    }

    // 微信转账
    class PacketInfoView extends FrameLayout {

        private ImageView iconView;
        private TextView titleView;
        private TextView subtitleView;

        private int iconSize = ViewUtils.dpToPxRounded(30);

        public PacketInfoView(@NonNull Context context) {
            super(context);
            iconView = new ImageView(context);
            addView(iconView);

            titleView = new TextView(context);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextColor(Color.WHITE);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setTextSize(12);
            titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            addView(titleView);

            subtitleView = new TextView(context);
            subtitleView.setTextColor(Color.WHITE);
            subtitleView.setSingleLine(true);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setTextSize(10);
            subtitleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            addView(subtitleView);
        }

        /**
         * The amount is shown with "￥" in every handled state; only the subtitle and icon change.
         * 0 shows the note, or "转账给对方" when empty, with the pending icon. 1 prefixes "已被领取" to the
         * note, and 2 shows "已收钱". Any other value leaves the previous texts.
         */
        public void bindModel(TokenPacketMessageData model){
            if(model.tokenValue == 0){
                titleView.setText("￥" + model.data.mTotalCoin);
                subtitleView.setText(!TextUtils.isEmpty(model.data.mContent)?model.data.mContent:"转账给对方");
                iconView.setImageResource(R.drawable.wx_pag_packet);
            }else if(model.tokenValue == 1){
                titleView.setText("￥" + model.data.mTotalCoin);
                subtitleView.setText(!TextUtils.isEmpty(model.data.mContent)?"已被领取-"+model.data.mContent:"已被领取");
                iconView.setImageResource(R.drawable.wx_pag_received);
            }else if(model.tokenValue == 2){
                titleView.setText("￥" + model.data.mTotalCoin);
                subtitleView.setText("已收钱");
                iconView.setImageResource(R.drawable.wx_pag_received);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height equals the 30dp icon. Both lines may use at most the width left after the
            // icon and a 6dp gap.
            int height = iconSize;

            ViewUtils.setSquareSize(iconView,iconSize);
            titleView.measure(MeasureSpec.makeMeasureSpec(width - iconSize - ViewUtils.dpToPxRounded(6), MeasureSpec.AT_MOST), 0);
            subtitleView.measure(MeasureSpec.makeMeasureSpec(width - iconSize - ViewUtils.dpToPxRounded(6), MeasureSpec.AT_MOST), 0);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(iconView, 0, 0);

            int infoX = iconSize + ViewUtils.dpToPxRounded(6);
            // The title sits at the top edge of the icon and the subtitle at its bottom, so the
            // two lines span the icon's 30dp height.
            ViewUtils.layoutAt(titleView, infoX, 0);

            int infoY = iconSize - subtitleView.getMeasuredHeight();
            ViewUtils.layoutAt(subtitleView, infoX, infoY);
        }
    }
}
