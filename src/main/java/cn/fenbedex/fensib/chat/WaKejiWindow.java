/*
 * Shows a bottom panel of suggested replies. If a recent received message is found, its text is
 * posted to a backend, and the returned replies are listed under a preview card of that message;
 * otherwise general topics are fetched. Items from either response are parsed into chat list items
 * and put in the list's adapter, and tapping one hands it to the callback from setCallback. The
 * change-topic button reloads topics, which removes the preview card and clears the requesting
 * flag, so a late suggestions response is then ignored.
 */
package cn.fenbedex.fensib.chat;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.list.WaChatBasicCard;
import cn.fenbedex.fensib.chat.list.WaImageTextCard;
import cn.fenbedex.fensib.chat.list.WaLabChatListView;
import cn.fenbedex.fensib.chat.list.WaTextCard;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.common.base_model.MessageParser;
import cn.fenbedex.fensib.common.base_model.WaChatStateModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.widget.IconTextButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpClient;
import unnamed.ViewUtils;
import unnamed.ClickGuard;

public class WaKejiWindow extends FrameLayout {

    private ContentPanel contentPanel;
    /**
     * True while a suggestions request is pending; loadTopics clears it, and a suggestions reply
     * that arrives afterwards is then discarded.
     */
    private boolean requesting = false;
    /**
     * The received message that replies are suggested for, or null when none was found, which
     * makes the panel load topics instead.
     */
    private ChatListItem defaultItem;
    private ValueResultCallback<ChatListItem> callback;

    public WaKejiWindow(@NonNull Context context, WaRecycleAdapter<ChatListItem, ?> recycleView) {
        super(context);
        // Must run before the panel is built, because ContentPanel reads defaultItem in its
        // constructor to choose the first request and the header card.
        defaultItem = findDefaultItem(recycleView);
        contentPanel = new ContentPanel(context);
        addView(contentPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
    }

    public void setCallback(ValueResultCallback<ChatListItem> callback) {
        this.callback = callback;
    }

    // Looks back over the last three items with a state model for a received message to reply to
    private ChatListItem findDefaultItem(WaRecycleAdapter<ChatListItem, ?> recycleView) {
        int count = 0;
        for (int i = recycleView.size() - 1; i >= 0; i--) {
            ChatListItem item = recycleView.get(i);
            // Items without a state model are skipped and don't count toward the three-item limit.
            if (item.getStateModel() != null) {
                // Qualifies only when it is not right-gravity and not an image, upload request,
                // notification or system row.
                if (!item.getStateModel().isGravityRight() && !"image".equals(item.getType()) && !"request_upload_image".equals(item.getType())
                        && !"notification".equals(item.getType())
                        && !"system".equals(item.getType())) {
                    return item;
                }
                // Example: if the last three items with state models are all right-side or
                // excluded types, the search stops and returns null, even when an older item would
                // qualify.
                count++;
                if (count == 3) {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Fetches topics for the current uid and replaces the list with them. Clearing requesting
     * first makes any pending suggestions reply be ignored.
     */
    public void loadTopics() {
        requesting = false;
        HttpClient.get("https://chatbot.api.backend.example/legobot/user/topic/get?uid=" + AppConfig.getUid() + "&version=002", new HttpClient.HttpCallback() {
            @Override
            public void done(Exception e, String result) {
                // Errors, null bodies and responses ClickGuard rejects all leave the current list
                // as it is.
                if (e != null || result == null) return;

                if (!ClickGuard.isValidResponse(result)) return;

                try {
                    JSONObject jsonObject = ClickGuard.parseObject(result);
                    if (jsonObject == null) return;

                    // The list is cleared only once a parsed object is in hand, so a failed
                    // response keeps the old entries.
                    contentPanel.adapter.clear();
                    JSONArray ja = jsonObject.optJSONArray("list");
                    for (int i = 0; i < ja.length(); i++) {
                        FeedEntryHolder holder = MessageParser.parseItem(ja.getJSONObject(i).optString("R"));

                        ChatListItem item = new ChatListItem(new WaLabChatModel(holder));
                        // A parsed item may lack a state model, so one is created here so that
                        // gravity can be set on it.
                        WaChatStateModel stateModel = (WaChatStateModel) item.stateModel;
                        if (stateModel == null) {
                            stateModel = new WaChatStateModel();
                        }
                        // Right gravity is the side findDefaultItem treats as not received, so
                        // topics are drawn on the user's own side.
                        stateModel.setGravityRight(true);
                        item.stateModel = stateModel;
                        contentPanel.adapter.add(item);
                    }
                } catch (Exception ignore) {
                }
                // Runs for any response that parsed to an object, even if the loop threw partway.
                // It removes the header's preview card and switches the hint to the topic wording.
                contentPanel.listView.clearCardData();

            }
        });
    }

    /**
     * Chat list used inside the panel: a header previews the message being replied to, a 48dp
     * empty footer ends the list, and taps on any card go to the callback.
     */
    class KejiTalkListView extends WaLabChatListView {

        private HeaderPanel mHeader;

        public KejiTalkListView(Context context, ChatListItem item) {
            super(context, null);
            mHeader = new HeaderPanel(context, item);
            setHeaderView(mHeader);
            View footer = new View(getContext());
            footer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPxRounded(48)));
            setFooterView(footer);
        }

        /**
         * Nothing happens on a tap until setCallback has been called.
         */
        private void handleResponseSelected(ChatListItem item) {
            if (callback != null) {
                callback.onResult(item);
            }
        }

        @Override
        protected WaBaseRecycleItem<ChatListItem> getItemView(ViewGroup viewGroup, int type) {
            // Cards come from the base list view; user info is hidden, and each card's tap is
            // routed to handleResponseSelected.
            WaChatBasicCard view = (WaChatBasicCard) super.getItemView(viewGroup, type);
            view.setUserInfoVisible(false);
            view.setOnItemClickListener(new WaRecycleView.OnItemClickListener<ChatListItem>() {
                @Override
                public void onItemClick(ChatListItem arg, View view) {
                    handleResponseSelected(arg);
                }
            });
            return view;
        }

        @Override
        protected <T> T convertToView(Class<T> tClass, Context context) {
            // Every card made here gets dark name text and a light grey rounded bubble. Text cards
            // take the bubble as their left background and image-text cards as their content
            // background; other card classes keep their own.
            WaChatBasicCard view = (WaChatBasicCard) super.convertToView(tClass, context);

            view.setNameTextColor(0xff424242);
            GradientDrawable bubbleBg = new GradientDrawable();
            bubbleBg.setColor(0xfff4f4f4);
            bubbleBg.setCornerRadius(ViewUtils.dpToPxRounded(6));
            if (view instanceof WaTextCard) {
                ((WaTextCard) view).setLeftBg(bubbleBg);
            } else if (view instanceof WaImageTextCard) {
                ((WaImageTextCard) view).setContentBg(bubbleBg);
            }
            return (T) view;
        }

        public WaChatBasicCard convertView(ChatListItem item) {
            // Looks up the view class for the item's type, so the header card gets the same
            // styling as the list cards.
            return (WaChatBasicCard) convertToView(getItemType(item.getType()).viewClass, getContext());
        }

        /**
         * Header showing the target message above a centred hint line; with no message, only the
         * hint is shown.
         */
        class HeaderPanel extends FrameLayout {

            private WaChatBasicCard card;
            private TextView hintView;

            public HeaderPanel(@NonNull Context context, ChatListItem item) {
                super(context);
                if (item != null) {
                    card = convertView(item);
                    item.setExtraData("keji");
                    card.setModel(item);
                    // Setting any listener makes the card clickable, so the card itself takes the
                    // tap and the empty body leaves it without effect.
                    card.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    addView(card);
                }

                hintView = new TextView(context);
                hintView.setTextColor(0xff999999);
                hintView.setTextSize(12);

                addView(hintView);

                updateHint();
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // Height is 24dp, plus the card and the hint, plus 20dp under the hint; at density
                // 1, a 60px card and a 16px hint give 24+60+16+20 = 120px.
                int height = ViewUtils.dpToPxRounded(24);
                if (card != null) {
                    card.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
                    height += card.getMeasuredHeight();
                }
                hintView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                height += hintView.getMeasuredHeight() + ViewUtils.dpToPxRounded(20);

                setMeasuredDimension(width, height);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                if (card != null) {
                    // The card sits 16dp from the top, so the other 8dp of the 24dp reserved falls
                    // between the card and the hint. The hint is centred, 20dp above the bottom
                    // edge.
                    ViewUtils.layoutAt(card, 0, ViewUtils.dpToPxRounded(16));
                }
                ViewUtils.layoutAt(hintView, (getMeasuredWidth() - hintView.getMeasuredWidth()) / 2, getMeasuredHeight() - hintView.getMeasuredHeight() - ViewUtils.dpToPxRounded(20));
            }

            /**
             * A second call finds the card already null and only refreshes the hint.
             */
            public void clearCard() {
                if (card != null) {
                    removeView(card);
                    card = null;
                }
                updateHint();
            }

            /**
             * The hint wording depends only on whether a card is present; requestLayout lets the
             * view resize for the new text.
             */
            private void updateHint() {
                if (card == null) {
                    hintView.setText("- 试试这个话题，点击进入发送预览 -");
                } else {
                    hintView.setText("- 试试下面这些回复，点击进入发送预览 -");
                }
                hintView.requestLayout();
                hintView.postInvalidate();
            }
        }

        public void clearCardData() {
            mHeader.clearCard();
        }
    }

    /**
     * Holds a title, the list, a gradient change-topic button and two fade strips, on a white
     * background rounded only at the top. Its constructor starts the first request.
     */
    class ContentPanel extends FrameLayout {

        public KejiTalkListView listView;
        public WaRecycleAdapter adapter;

        private TextView titleView;
        private TextView changeButton;

        private View topFade;
        private View bottomFade;

        /**
         * Only a starting value: onMeasure overwrites it with the given height before it is read.
         */
        private int height = ViewUtils.dpToPxRounded(480);
        private Paint paint = new Paint();

        public ContentPanel(@NonNull Context context) {
            super(context);

            paint.setColor(0xffe2e3e4);

            GradientDrawable bg = new GradientDrawable();
            float r0 = ViewUtils.dpToPxRounded(20);
            // Radii come in x,y pairs per corner, starting top-left and going clockwise, so only
            // the two top corners are rounded.
            bg.setCornerRadii(new float[]{r0, r0, r0, r0, 0, 0, 0, 0});

            bg.setColor(0xffffffff);
            setBackground(bg);

            titleView = new TextView(context);
            titleView.setTextSize(18);
            titleView.setTextColor(0xff424242);
            titleView.setText("智能回复建议");

            Drawable drawable = getResources().getDrawable(R.drawable.wa_icon_ai_b);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
            titleView.setCompoundDrawablePadding(ViewUtils.dpToPxRounded(4));
            titleView.getPaint().setFakeBoldText(true);

            addView(titleView);

            // The list is built here because its header needs defaultItem. Its own adapter is kept
            // so both request callbacks fill what the list shows.
            listView = new KejiTalkListView(context, defaultItem);
            addView(listView);
            adapter = listView.getAdapter();

            changeButton = new IconTextButton(context);
            changeButton.setTextSize(14);
            changeButton.setTextColor(0xffffffff);
            changeButton.setText("换个话题");
            changeButton.setGravity(Gravity.CENTER_VERTICAL);

            GradientDrawable btnBg = new GradientDrawable();
            btnBg.setColors(new int[]{0xff3cd4ff, 0xff2b8aff});
            btnBg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            btnBg.setCornerRadius(ViewUtils.dpToPxRounded(18));
            changeButton.setBackground(btnBg);

            // Each tap fetches topics again, which also makes a pending suggestions result be
            // dropped.
            changeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTopics();
                }
            });

            drawable = getResources().getDrawable(R.drawable.wa_icon_retry);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            changeButton.setCompoundDrawables(drawable, null, null, null);
            changeButton.setCompoundDrawablePadding(ViewUtils.dpToPxRounded(4));

            addView(changeButton);

            topFade = new View(context);
            GradientDrawable fadeBg = new GradientDrawable();
            // White fading to transparent; topFade is added after the list and placed at its top,
            // so rows fade out beneath the title.
            fadeBg.setColors(new int[]{0xffffffff, 0x00ffffff});
            fadeBg.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            topFade.setBackground(fadeBg);

            addView(topFade);

            bottomFade = new View(context);
            drawable = getResources().getDrawable(R.drawable.wa_bg_keji_change_btn_fade);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            bottomFade.setBackground(drawable);

            addView(bottomFade);

            // The first request depends on whether a reply target was found.
            if (defaultItem == null) {
                loadTopics();
            } else {
                requestSuggestions();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The panel takes the full height it is given. The list gets everything below the
            // title and a 3dp gap, so the button and fades overlap its bottom; for example, 800px
            // minus a 50px title gives 747px at density 1.
            height = MeasureSpec.getSize(heightMeasureSpec);

            titleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            ViewUtils.measureExactly(topFade, width, ViewUtils.dpToPxRounded(16));
            ViewUtils.measureExactly(changeButton, ViewUtils.dpToPxRounded(116), ViewUtils.dpToPxRounded(32));
            ViewUtils.measureExactly(bottomFade, ViewUtils.dpToPxRounded(116), ViewUtils.dpToPxRounded(10));

            int listHeight = height - titleView.getMeasuredHeight() - ViewUtils.dpToPxRounded(3);
            listView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.EXACTLY));

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.alignHorizontally(titleView, this, 0);

            // The list starts 3dp below the title, the same gap subtracted in onMeasure; topFade
            // covers its first 16dp.
            ViewUtils.layoutAt(listView, 0, titleView.getBottom() + ViewUtils.dpToPxRounded(3));
            ViewUtils.layoutAt(topFade, 0, listView.getTop());
            // The button is centred 16dp above the bottom, and bottomFade, at the same 116dp
            // width, sits directly under it.
            ViewUtils.layoutAt(changeButton, (getMeasuredWidth() - changeButton.getMeasuredWidth()) / 2, getMeasuredHeight() - changeButton.getMeasuredHeight() - ViewUtils.dpToPxRounded(16));
            ViewUtils.layoutAt(bottomFade, changeButton.getLeft(), changeButton.getBottom());
        }

        /**
         * Sends the uid and a text taken from the target message: text items give their data,
         * image-text items their title, and audio items their FireworksItem desc. Other types send
         * no text field.
         */
        private void requestSuggestions() {
            requesting = true;
            JSONObject content = new JSONObject();
            try {
                content.put("uid", AppConfig.getUid());
                String text = null;
                if ("text".equals(defaultItem.getType())) {
                    text = defaultItem.getData();
                } else if ("image_text".equals(defaultItem.getType())) {
                    // A stored data model is used when present; otherwise the raw data is parsed
                    // again on each call without being stored.
                    JSONObject data = (JSONObject) defaultItem.getDataModel();
                    if (data == null) {
                        data = new JSONObject(defaultItem.getData());
                    }
                    text = data.optString("title");
                } else if ("audio".equals(defaultItem.getType())) {
                    FireworksItem fireworksItem;
                    if (defaultItem.getDataModel() == null) {
                        JSONObject data = new JSONObject(defaultItem.getData());
                        fireworksItem = new FireworksItem(data);
                        // The parsed audio model is stored on the item, so later requests reuse
                        // it.
                        defaultItem.setDataModel(fireworksItem);
                    } else {
                        fireworksItem = (FireworksItem) defaultItem.getDataModel();
                    }
                    text = fireworksItem.desc;
                }
                if (text != null) {
                    content.put("text", text);
                }
            } catch (JSONException e) {
                // A JSON failure is only logged; the request still goes out with whatever fields
                // were set before it.
                e.printStackTrace();
            }
            HttpClient.post("https://chatbot.api.backend.example/legobot/images/find", content.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String result) {
                    if (e != null || result == null) return;

                    if (!ClickGuard.isValidResponse(result)) return;
                    // If loadTopics ran after this request started, the flag is false and this
                    // result is dropped so the topics stay.
                    if (!requesting) return;
                    requesting = true;
                    JSONObject jsonObject = ClickGuard.parseObject(result);
                    if (jsonObject == null) return;

                    JSONArray ja = jsonObject.optJSONArray("list");
                    // A missing list leaves the current entries; entries that are not objects are
                    // skipped.
                    if (ja == null) return;
                    List<ChatListItem> list = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject entry = ja.optJSONObject(i);
                        if (entry == null) continue;
                        FeedEntryHolder holder = MessageParser.parseItem(entry.optString("R"));

                        ChatListItem item = new ChatListItem(new WaLabChatModel(holder));
                        WaChatStateModel stateModel = (WaChatStateModel) item.stateModel;
                        if (stateModel == null) {
                            stateModel = new WaChatStateModel();
                        }
                        stateModel.setGravityRight(true);
                        item.stateModel = stateModel;

                        list.add(item);
                    }
                    // Items are collected first and then swapped in, so the list changes in one
                    // step and the header card stays.
                    adapter.clear();
                    adapter.addAll(list);

                }
            });
        }
    }
}
