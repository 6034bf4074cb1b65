/*
 * Shows centred system notices in the chat list. setModel takes the item's JSON, from the cached
 * data model or by parsing the data string, and by "content_type" replaces the card's single
 * child: a PrivityChatCard for score upgrades, or a text bubble for clap and intent-matched
 * notices. Once attached, a clap bubble walks up to the enclosing list, finds the message it
 * refers to, records the other user's clap in that message's JSON and has the adapter redraw it.
 * The card measures its child 32dp narrower than itself, with an 8dp top gap. InvitePanel is a
 * separate fixed-size dialog body for a mutual greeting.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.WaINoProGuard;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;

import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDialog;
import unnamed.SlidePanelLayout;
import unnamed.ViewUtils;
import unnamed.UserManager;

import android.view.View.MeasureSpec;
/**
 * Description: 系统提示卡片
 */

public class WaSystemCard extends WaChatBasicCard implements WaINoProGuard {
    /**
     * Values of "content_type" that setModel matches; any other value leaves the card's current
     * child in place.
     */
    private static final String USER_INTENT_MATCHED = "user_intent_matched";
    private static final String CONTENT_TYPE_GREETING = "privity_score_upgrade";
    private static final String CONTENT_TYPE_FIRST_CLAPS_NOTIFICATION = "privity_first_claps";
    private static final String CONTENT_TYPE_SECOND_CLAPS_NOTIFICATION = "privity_second_claps";
    private FireworksItem mFireworksModel;

    public WaSystemCard(Context context) {
        super(context, "system");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child gets exactly the offered width minus 32dp, which is 16dp per side once
        // centred, and its natural height. The card is that height plus 8dp, or 0 when there is no
        // child.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = 0;
        if (mContent != null) {
            int widthSpec = MeasureSpec.makeMeasureSpec(maxWidth - ViewUtils.dpToPxRounded(32), MeasureSpec.EXACTLY);
            mContent.measure(widthSpec, 0);
            maxHeight += mContent.getMeasuredHeight() + ViewUtils.dpToPxRounded(8);
        }
        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContent != null) {
            // Centres the child horizontally, 8dp below the card's top, matching the gap added in
            // onMeasure.
            int contentLeft = (getMeasuredWidth() - mContent.getMeasuredWidth()) / 2;
            int contentTop = ViewUtils.dpToPxRounded(8);
            ViewUtils.layoutAt(mContent, contentLeft, contentTop);
        }
    }

    @Override
    public void setModel(ChatListItem model) {
        // Sets mModel directly rather than through the base setModel.
        this.mModel = model;
        JSONObject object = (JSONObject) mModel.getDataModel();
        // A cached JSON data model is used as it is; otherwise the data string is parsed. A parse
        // failure returns and keeps the previous child.
        if(object == null) {
            try {
                object = new JSONObject(model.getData());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        String content_type = object.optString("content_type");

        if(CONTENT_TYPE_GREETING.equals(content_type)) {
            // Each matching type clears the old child first, so the card holds at most one.
            removeAllViews();
            mContent = new PrivityChatCard(getContext(), mModel);
            ((PrivityChatCard)mContent).setSystemCard(this);
            ((PrivityChatCard)mContent).setModel(object);
            addView(mContent);
        } else if(CONTENT_TYPE_FIRST_CLAPS_NOTIFICATION.equals(content_type) || CONTENT_TYPE_SECOND_CLAPS_NOTIFICATION.equals(content_type) || USER_INTENT_MATCHED.equals(content_type)) {
            removeAllViews();
            final ClapsView clapsView = new ClapsView(getContext());
            // Final copy so that the posted task can read it.
            final JSONObject clap = object;
            mContent = clapsView;
            addView(mContent);
            // The bubble finds its list only once the list has added this card.
            clapsView.post(new Runnable() {
                @Override
                public void run() {
                    clapsView.addClap(clap);
                }
            });
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
    }

    @Override
    public ViewGroup getContent() {
        // Returns null: this card measures and lays out mContent itself in the overrides above.
        return null;
    }


    class ClapsView extends BubbleView {


        public ClapsView(@NonNull Context context) {
            super(context);

        }

        public void addClap(JSONObject object) {
            // The bubble text is the notice's "R" field; "refer_msg_id" names the chat message
            // whose clap list is updated, and is 0 when absent.
            this.setText(object.optString("R"));
            int messageId = object.optInt("refer_msg_id");
            View parentView = (View) this.getParent();
            // Not attached yet, so there is no list to update.
            if (parentView == null) {
                return;
            }
            // 向上查找所在的列表
            while (!WaRecycleView.class.isAssignableFrom(parentView.getClass())) {
                ViewParent parent = parentView.getParent();
                // The walk stops at the root of the view tree or at the app's top container; if no
                // WaRecycleView is found before either, nothing changes.
                if (parent != null && parent != AppUiManager.getInstance().container) {
                    parentView = (View) parent;
                } else {
                    return ;
                }
            }
            WaRecycleView recycleView = (WaRecycleView) parentView;
            WaRecycleAdapter<ChatListItem, ?> adapter = (WaRecycleAdapter<ChatListItem, ?>) recycleView.getAdapter();

            // Scans every item in the adapter; the casts here assume the list holds ChatListItem
            // entries.
            for (ChatListItem item : adapter) {
                if (item.getModel() != null && item.getModel() instanceof WaLabChatModel) {
                    if (((WaLabChatModel)item.getModel()).mMessageId == messageId) {
                        JSONObject dataModel = (JSONObject) item.getDataModel();
                        try {
                            // Same fallback as setModel: the raw data is parsed when no JSON model
                            // is cached.
                            if (dataModel == null) {
                                dataModel = new JSONObject(item.getData());
                            }
                            JSONObject rObject = new JSONObject(dataModel.optString("R"));
                            JSONArray claps = rObject.optJSONArray("claps");
                            JSONObject firstUser = rObject.optJSONObject("first_user");
                            JSONObject secondUser = rObject.optJSONObject("second_user");
                            WaUserInfoModel mFirst = JsonReflector.fromJsonObject(WaUserInfoModel.class, firstUser);
                            WaUserInfoModel mSecond = JsonReflector.fromJsonObject(WaUserInfoModel.class, secondUser);

                             // Two claps means both users have already clapped, and a single clap
                             // from someone else is left alone. Otherwise, with no claps or only
                             // the current user's, the other participant's id is appended.
                             // Example: claps [7], own uid 7, first_user 7 and second_user 9 give
                             // claps [7, 9].
                             if (claps.length() == 2) { //如果已经是两个人
                                 return;
                             } else if (claps.length() == 1 && claps.getInt(0) != AppConfig.getUid()) { //只有对方，不是自己
                                 return;
                             } else if(mFirst.getUserId() == AppConfig.getUid()) {
                                 claps.put(mSecond.getUserId());
                             } else {
                                 claps.put(mFirst.getUserId());
                             }
                             // Writes the array back into "R" and stores both the JSON model and
                             // its string form on the item, so later reads from either agree, then
                             // refreshes that row.
                             rObject.put("claps",claps);
                             dataModel.put("R",rObject);
                             item.setDataModel(dataModel);
                             item.setData(dataModel.toString());
                             adapter.notifyItemChanged(adapter.indexOf(item));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }

        }
    }

    /**
     * Fixed 284 by 99 dp panel with a 105 by 78 dp background image in its top-left corner and two
     * centred lines of text naming the other user.
     */
    public static class InvitePanel extends FrameLayout {
        private View backgroundView;
        private TextView titleView;
        private TextView subtitleView;


        public InvitePanel(@NonNull Context context, String name) {
            super(context);
            backgroundView = new View(getContext());
            backgroundView.setBackgroundResource(R.mipmap.dynamic_hongbao_bg);
            addView(backgroundView);

            titleView = new TextView(getContext());
            titleView.setTextSize(22);
            titleView.setTextColor(0xFF424242);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleView.setText("打招呼");
            addView(titleView);

            subtitleView = new TextView(getContext());
            subtitleView.setTextColor(0xFF424242);
            subtitleView.setTextSize(15);
            subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            subtitleView.setText("你与「" + name + "」互相打了招呼，各\r\n获得1朵小红花");
            addView(subtitleView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxWidth = ViewUtils.dpToPxRounded(284);
            int maxHeight = ViewUtils.dpToPxRounded(99);
            ViewUtils.measureExactly(backgroundView, ViewUtils.dpToPxRounded(105), ViewUtils.dpToPxRounded(78));
            // measure(0, 0) gives both texts their natural, unconstrained size; the panel's own
            // size does not depend on them.
            titleView.measure(0, 0);
            subtitleView.measure(0, 0);
            setMeasuredDimension(maxWidth, maxHeight);

        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(backgroundView, 0, 0);
            ViewUtils.layoutAt(titleView, (getMeasuredWidth() - titleView.getMeasuredWidth()) / 2, ViewUtils.dpToPxRounded(15));
            // Must come after the title is laid out, because its top is read from
            // titleView.getBottom() and placed 12dp below it.
            ViewUtils.layoutAt(subtitleView, (getMeasuredWidth() - subtitleView.getMeasuredWidth()) / 2, titleView.getBottom() + ViewUtils.dpToPxRounded(12));

        }

        /**
         * Wraps an InvitePanel with the user's nickname in a dialog. The confirm button opens the
         * fans group of the current user, not of the user passed in. The dialog is attached
         * through AppUiManager with no panel listener.
         */
        public static void showInviteDialog(final Context mContext, WaUserInfoModel user) {
            BaseDialog baseDialog = new BaseDialog(mContext);
            baseDialog.setContentView(new InvitePanel(mContext, user.getNickName()));
            baseDialog.setContenViewPaddingTop(ViewUtils.dpToPxRounded(6));
            baseDialog.setConfirmText("去查看");

            baseDialog.setConfirmCallback(new ExceptionCallback() {
                @Override
                public void onCallback(Exception e) {
                    ProfileApi.openFansGroup(mContext, UserManager.getInstance().getUserId());
                }
            });
            AppUiManager.getInstance().attachView((View) baseDialog, (SlidePanelLayout.PanelListener)null);



        }
    }

    /**
     * Rounded, translucent dark pill holding light text; its size is the text's size, so the
     * background wraps the text exactly.
     */
    class BubbleView extends FrameLayout {
        private TextView textView;

        public BubbleView(@NonNull Context context) {
            super(context);
            textView = new TextView(getContext());
            textView.setTextSize(12);
            textView.setTextColor(0xCCFFFFFF);
            textView.setPadding(ViewUtils.dpToPxRounded(9), ViewUtils.dpToPxRounded(6), ViewUtils.dpToPxRounded(9), ViewUtils.dpToPxRounded(6));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(ViewUtils.dpToPxRounded(13));
            drawable.setColor(0x33000000);
            setBackground(drawable);

            textView.setGravity(Gravity.CENTER);
            addView(textView);
        }

        protected void setText(String text) {
            textView.setText(text);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The text is first measured at its natural size; if that is wider than the offered
            // width, it is measured again at exactly that width so it wraps. Example: natural
            // 400px with 300px offered gives a 300px-wide bubble that wraps onto more lines.
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            textView.measure(0, 0);
            if (maxWidth < textView.getMeasuredWidth()) {
                textView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), 0);
            }
            setMeasuredDimension(textView.getMeasuredWidth(), textView.getMeasuredHeight());

        }
    }
}
