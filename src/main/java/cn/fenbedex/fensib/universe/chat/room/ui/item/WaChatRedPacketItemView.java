/*
 * Draws a chat row for a red packet or transfer message and keeps its colour in step with the
 * server's view of that packet. A tap, or a callback from the listener hub, reads packet_id from
 * the bound model's JSON and fetches the packet detail over HTTP. The response is written back
 * into the model and its stored row, and the highlight is re-derived from RedPacketDispatcher.
 * RedPacketContainerView is the bubble: its bindModel shows either the text block or the info
 * block according to the model's total, above a fixed footer strip that holds the hint text. Both
 * inner views place a square icon at the left with text beside it.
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
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;
import cn.fenbedex.fensib.universe.chat.room.data.RedPacketDataLoader;
import cn.fenbedex.fensib.universe.chat.room.ui.ChatBubbleView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.RedPacketDispatcher;
import unnamed.ViewUtils;

public class WaChatRedPacketItemView extends WaChatBaseContentView<RedPacketDataLoader> {

    /**
     * Created lazily by getContentView; setModel and the fetch callback dereference it, so
     * getContentView must have run before either is reached.
     */
    private RedPacketContainerView mContentView;
    /**
     * Built in the constructor around the listener hub; its isHandlerDone result alone decides
     * whether the bubble uses the bright or the dark colour.
     */
    private RedPacketDispatcher mStateHandler;

    public WaChatRedPacketItemView(@NonNull Context context) {
        super(context);
        ListenerHub listenerHub = new ListenerHub(getContext());
        // The hub callback refetches with updateState false, so the stored model and colour
        // refresh without the response being passed to handleState.
        listenerHub.addListener(new ValueResultCallback() {
            @Override
            public void onResult(Object o) {
                try {
                    // If the model JSON is unparsable or has no packet_id, the JSONException is
                    // only logged and no request is sent.
                    JSONObject jsonObject = new JSONObject(mModel.json);
                    int packetId = jsonObject.getInt("packet_id");
                    getRedPacketDetail(packetId, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mStateHandler = new RedPacketDispatcher(listenerHub);
        // A tap fetches with updateState true, which is the only path that hands the fresh packet
        // to handleState.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject(mModel.json);
                    int packetId = jsonObject.getInt("packet_id");
                    getRedPacketDetail(packetId, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The request carries the packet id and the current uid; the callback drops a null parse
     * result, persists the new packet when the model has a stored row, and always finishes by
     * recolouring the bubble.
     */
    private void getRedPacketDetail(int packetId, final boolean updateState) {
        try {
            String url = "https://chatbot.api.service.example/wallet/red_packet/get?packet_id=" + packetId + "&uid=" + AppConfig.getUid();
            // Capturing the model bound at request time lets the callback discard a response that
            // arrives after this row has been rebound to another message.
            final RedPacketDataLoader requestModel = mModel;
            HttpClient.request(url, new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String response) {
                    // The exception argument is not inspected; only a null parse result stops the
                    // callback.
                    JSONObject json = ClickGuard.parseJson(response);
                    if (json == null || mModel != requestModel) {
                        return;
                    }
                    WaRedPacketModel redPacketModel = JsonReflector.fromJsonObject(WaRedPacketModel.class, json);
                    // Without a stored row the model's json and data are left unchanged, and only
                    // the dispatcher state and the colour are touched.
                    if (mModel.sqlModel != null) {
                        mModel.sqlModel.mData = redPacketModel.toString();
                        mModel.sqlModel.update();
                        mModel.json = redPacketModel.toString();
                        // json is replaced before loadRedPacketModel is called, and the dispatcher
                        // is then re-initialised from the reloaded data, not from the raw response
                        // object.
                        mModel.data = mModel.loadRedPacketModel();
                        mModel.sqlModel.mDataModel = mModel.data;
                        mStateHandler.initHandler((WaRedPacketModel) mModel.data);
                    }
                    if (updateState) {
                        mStateHandler.handleState(redPacketModel);
                    }
                    // This runs on both paths, so a refetch without a state change can still flip
                    // the colour.
                    mContentView.setHighlighted(mStateHandler.isHandlerDone());

                }
            });
        } catch (Exception e) {
            // Failures while building or sending the request are logged and swallowed; the bubble
            // keeps its current look.
            e.printStackTrace();
        }
    }

    @Override
    protected View getContentView() {
        if (mContentView == null) {
            mContentView = new RedPacketContainerView(getContext());
        }
        return mContentView;
    }

    @Override
    public void setModel(RedPacketDataLoader dataHolder) {
        super.setModel(dataHolder);
        // Casts data to WaRedPacketModel, so any other type throws ClassCastException;
        // re-initialising on every bind stops a recycled row from keeping the previous packet's
        // state.
        mStateHandler.initHandler((WaRedPacketModel) dataHolder.data);
        mContentView.setHighlighted(mStateHandler.isHandlerDone());

    }

    @Override
    protected void onModelChanged(RedPacketDataLoader dataHolder) {
        super.onModelChanged(dataHolder);
        hideSelectCheckbox();
        final RedPacketDataLoader packetModel = dataHolder;

        // Orientation 0 (loaded) makes the container's onLayout shift the footer right by the
        // triangle height; orientation 1 leaves it at x = 0.
        if (packetModel.loaded) {
            mContentView.setOrientation(0);
        } else {
            mContentView.setOrientation(1);
        }
        mContentView.bindModel(packetModel);

    }

    class RedPacketContainerView extends ChatBubbleView {
        private RedPacketTextView textBlock;
        private RedPacketInfoView infoBlock;
        private View arrowView;
        private TextView hintText;

        /**
         * Fixed geometry: 213dp wide, 75dp tall, with the bottom 18dp as a footer, leaving 57dp
         * above it for the text or info block.
         */
        private int minHeight = ViewUtils.dpToPxRounded(75);
        private int width = ViewUtils.dpToPxRounded(213);
        private int bottomOffset = ViewUtils.dpToPxRounded(18);

        public RedPacketContainerView(Context context) {
            super(context);
            textBlock = new RedPacketTextView(context);
            addView(textBlock);

            infoBlock = new RedPacketInfoView(context);
            addView(infoBlock);

            GradientDrawable drawable = new GradientDrawable();
            // GradientDrawable takes x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left, so only the footer's two bottom corners are rounded by
            // 5dp.
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, ViewUtils.dpToPxRounded(5), ViewUtils.dpToPxRounded(5), ViewUtils.dpToPxRounded(5), ViewUtils.dpToPxRounded(5)});
            drawable.setColor(Color.WHITE);

            arrowView = new View(context);
            arrowView.setBackground(drawable);
            addView(arrowView);

            hintText = new TextView(context);
            hintText.setTextSize(10);
            hintText.setTextColor(0xFF999999);
            hintText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(hintText);
            // Starts in the dark colour until setModel or a fetch reports the dispatcher as done.
            setHighlighted(false);
        }

        /**
         * Background and border always get the same colour, so the bubble outline never contrasts
         * with its fill.
         */
        public void setHighlighted(boolean highlighted) {
            if (highlighted) {
                setBackgroundColor(getResources().getColor(R.color.color_chat_red_packet));
                setBorderColor(getResources().getColor(R.color.color_chat_red_packet));
            } else {
                setBackgroundColor(getResources().getColor(R.color.color_chat_red_packet_dark));
                setBorderColor(getResources().getColor(R.color.color_chat_red_packet_dark));
            }
        }

        public void bindModel(RedPacketDataLoader dataLoader) {
            // total 0 shows the text block and total 1 shows the info block with the transfer
            // label; any other value leaves visibility and hint as an earlier bind set them.
            if (dataLoader.total == 0) {
                textBlock.bindModel(dataLoader);
                textBlock.setVisibility(View.VISIBLE);
                infoBlock.setVisibility(View.GONE);
                hintText.setText(getResources().getString(R.string.wa_chat_red_packet) + "红包");

            } else if (dataLoader.total == 1) {
                textBlock.setVisibility(View.GONE);
                infoBlock.setVisibility(View.VISIBLE);
                infoBlock.bindModel(dataLoader);
                hintText.setText("微信转账");
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The parent's specs are ignored, so the bubble is always 213dp by 75dp whatever it
            // contains.
            int measureWidth = width;
            int measureHeight = minHeight;

            if (textBlock.getVisibility() == View.VISIBLE) {
                // Each visible block gets the bubble width minus its own side inset: 213 − 2×10 =
                // 193dp for the text block and 213 − 2×12 = 189dp for the info block.
                ViewUtils.measureExactly(textBlock, width - ViewUtils.dpToPxRounded(10) * 2, 0);
            }
            if (infoBlock.getVisibility() == View.VISIBLE) {
                ViewUtils.measureExactly(infoBlock, width - ViewUtils.dpToPxRounded(12) * 2, 0);
            }
            ViewUtils.measureExactly(arrowView, width - getTriangleHeight(), bottomOffset);
            // Zero specs are UNSPECIFIED in both directions, so the hint takes its natural size.
            hintText.measure(0, 0);
            setMeasuredDimension(measureWidth, measureHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int orientationRightOffset = 0;
            if (getOrientation() == 0) {
                // Only the footer moves with orientation; the block offsets computed below never
                // include the triangle height.
                orientationRightOffset = getTriangleHeight();
            }
            int textBlockLeft = ViewUtils.dpToPxRounded(10);
            int infoBlockLeft = ViewUtils.dpToPxRounded(12);
            // Blocks are centred vertically in the space above the footer; at density 1 a 36px
            // text block gets (75 − 18 − 36) / 2 = 10px.
            int textBlockTop = ((minHeight - bottomOffset) - textBlock.getMeasuredHeight()) / 2;
            int infoBlockTop = ((minHeight - bottomOffset) - infoBlock.getMeasuredHeight()) / 2;
            if (textBlock.getVisibility() == View.VISIBLE) {
                ViewUtils.layoutAt(textBlock, textBlockLeft, textBlockTop);
            }
            if (infoBlock.getVisibility() == View.VISIBLE) {
                ViewUtils.layoutAt(infoBlock, infoBlockLeft, infoBlockTop);
            }
            ViewUtils.layoutAt(arrowView, orientationRightOffset, minHeight - bottomOffset);
            // The hint starts 8dp past the footer's left edge and is centred within the 18dp
            // strip.
            ViewUtils.layoutAt(hintText, orientationRightOffset + ViewUtils.dpToPxRounded(8),
                    minHeight - bottomOffset + (bottomOffset - hintText.getMeasuredHeight()) / 2);
        }
    }


    /**
     * Lays out a row 30dp high: a 30dp square icon at the left, with the amount at the top and the
     * message at the bottom of the space to its right.
     */
    class RedPacketInfoView extends FrameLayout {
        private TextView messageText;
        private TextView amountText;
        private ImageView icon;

        private int rowHeight = ViewUtils.dpToPxRounded(30);

        public RedPacketInfoView(@NonNull Context context) {
            super(context);

            icon = new ImageView(context);
            addView(icon);

            amountText = new TextView(context);
            amountText.setSingleLine(true);
            amountText.setEllipsize(TextUtils.TruncateAt.END);
            amountText.setTextColor(Color.WHITE);
            amountText.getPaint().setFakeBoldText(true);
            amountText.setTextSize(12);
            amountText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(amountText);

            messageText = new TextView(context);
            messageText.setTextColor(Color.WHITE);
            messageText.setSingleLine(true);
            messageText.setEllipsize(TextUtils.TruncateAt.END);
            messageText.setTextSize(10);
            messageText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(messageText);
        }

        public void bindModel(RedPacketDataLoader dataLoader) {

            // remaining 0 shows the closed icon with the content or a default line, 1 shows the
            // open icon with a claimed prefix before any content, and 2 shows the open icon with a
            // received line; other values leave earlier texts and icon in place.
            if (dataLoader.remaining == 0) {
                amountText.setText("￥" + ((WaRedPacketModel) dataLoader.data).mTotalMoney);
                messageText.setText(!TextUtils.isEmpty(((WaRedPacketModel) dataLoader.data).mContent) ? ((WaRedPacketModel) dataLoader.data).mContent : "转账给对方");
                icon.setImageResource(R.drawable.ic_red_packet_close);
            } else if (dataLoader.remaining == 1) {
                amountText.setText("￥" + ((WaRedPacketModel) dataLoader.data).mTotalMoney);
                messageText.setText(!TextUtils.isEmpty(((WaRedPacketModel) dataLoader.data).mContent) ? "已被领取-" + ((WaRedPacketModel) dataLoader.data).mContent : "已被领取");
                icon.setImageResource(R.drawable.ic_red_packet_open);

            } else if (dataLoader.remaining == 2) {
                amountText.setText("￥" + ((WaRedPacketModel) dataLoader.data).mTotalMoney);
                messageText.setText("已收钱");
                icon.setImageResource(R.drawable.ic_red_packet_open);

            }

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width comes from the parent spec's size and height is fixed at rowHeight; the texts
            // get width − 30dp − 6dp, which is 153dp inside the container's 189dp.
            int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measureHeight = rowHeight;
            ViewUtils.setSquareSize(icon, rowHeight);

            amountText.measure(
                    MeasureSpec.makeMeasureSpec(measureWidth - rowHeight - ViewUtils.dpToPxRounded(6), MeasureSpec.AT_MOST),
                    0
            );

            messageText.measure(MeasureSpec.makeMeasureSpec(measureWidth - rowHeight - ViewUtils.dpToPxRounded(6), MeasureSpec.AT_MOST), 0);

            setMeasuredDimension(measureWidth, measureHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int offsetLeft = 0;
            ViewUtils.layoutAt(icon, offsetLeft, 0);
            offsetLeft += rowHeight + ViewUtils.dpToPxRounded(6);

            ViewUtils.layoutAt(amountText, offsetLeft, 0);
            // The message is bottom-aligned in the row, so the two texts sit at opposite edges
            // rather than being centred as a pair.
            ViewUtils.layoutAt(messageText, offsetLeft, rowHeight - messageText.getMeasuredHeight());

        }
    }

    /**
     * Lays out a 36dp square icon with a title and an optional status line stacked beside it.
     */
    class RedPacketTextView extends FrameLayout {

        private TextView titleText;
        private TextView statusText;
        private ImageView icon;
        private int height = ViewUtils.dpToPxRounded(36);

        public RedPacketTextView(@NonNull Context context) {
            super(context);

            icon = new ImageView(context);
            addView(icon);

            titleText = new TextView(context);
            titleText.setSingleLine(true);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setTextColor(Color.WHITE);
            titleText.setTextSize(14);
            titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(titleText);

            statusText = new TextView(context);
            statusText.setTextColor(Color.WHITE);
            statusText.setTextSize(10);
            statusText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            addView(statusText);

        }

        public void bindModel(RedPacketDataLoader dataLoader) {
            String text = ((WaRedPacketModel) dataLoader.data).mContent;
            // mContent may hold JSON with a "text" field; when it is not JSON or has no "text" key
            // the exception is swallowed and the raw content is shown.
            if (ClickGuard.isNotEmpty(text)) {
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    text = jsonObject.getString("text");
                } catch (JSONException ignored) {
                }
            }
            titleText.setText(text);
            titleText.requestLayout();
            // remaining 0 hides the status line; other values show it, but only 1 and 2 set its
            // text, so any other value keeps whatever text it had.
            if (dataLoader.remaining == 0) {
                statusText.setVisibility(GONE);

            } else {
                statusText.setVisibility(VISIBLE);
                if (dataLoader.remaining == 1) {
                    statusText.setText("已领取");
                } else if (dataLoader.remaining == 2) {
                    statusText.setText("已被领完");
                }
            }

            icon.setImageResource(R.drawable.ic_red_packet);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measureHeight = height;
            ViewUtils.setSquareSize(icon, height);

            // The title is limited to width − 36dp − 8dp, which is 149dp inside the container's
            // 193dp.
            titleText.measure(
                    MeasureSpec.makeMeasureSpec(measureWidth - height - ViewUtils.dpToPxRounded(8), MeasureSpec.AT_MOST),
                    0
            );

            if (statusText.getVisibility() == VISIBLE) {
                statusText.measure(MeasureSpec.makeMeasureSpec(measureWidth - height - ViewUtils.dpToPxRounded(8), MeasureSpec.AT_MOST), 0);
            }

            setMeasuredDimension(measureWidth, measureHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            int offsetLeft = 0;
            ViewUtils.layoutAt(icon, offsetLeft, 0);
            offsetLeft += height + ViewUtils.dpToPxRounded(8);
            // Title and status are centred as one stack: with a 36px height, a 20px title and a
            // 14px status, offset = (36 − 20 − 14) / 2 = 1, and the status then starts at 21.
            int offset = (height - titleText.getMeasuredHeight() - (statusText.getVisibility() == VISIBLE ? statusText.getMeasuredHeight() : 0)) / 2;
            ViewUtils.layoutAt(titleText, offsetLeft, offset);
            if (statusText.getVisibility() == VISIBLE) {
                offset += titleText.getMeasuredHeight();
                ViewUtils.layoutAt(statusText, offsetLeft, offset);
            }
        }
    }

}
