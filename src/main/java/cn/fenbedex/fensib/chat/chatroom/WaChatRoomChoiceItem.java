/*
 * Draws a selectable chat room tag in a recycler list: a background image, a centred name label
 * and a small delete badge hanging over the top-right corner. Binding a ChatRoomInfo sets the
 * label and routes both taps to one ChoiceListener. Selection lives in mSelected, is flipped on
 * each click and is painted by updateStatus as background image plus text colour. Measuring and
 * layout shift the background by half the badge size so the badge overlaps its corner.
 */
package cn.fenbedex.fensib.chat.chatroom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

public class WaChatRoomChoiceItem extends WaBaseRecycleItem<ChatRoomInfo> {
    /**
     * Sizes in dp, converted to pixels once in the constructor.
     */
    private static final int DEL_BUTTON_SIZE = 14;
    private static final int NAME_HEIGHT = 20;

    private boolean mSelected = false;
    private ImageView mBackgroudView;
    private TextView mName;
    private ImageView mDelBtn;
    private ChoiceListener mListener;
    private int mDelBtnSize;
    private int mNameHeight;

    public WaChatRoomChoiceItem(Context context) {
        super(context);

        mDelBtnSize = UiUtils.dipToPx(context, DEL_BUTTON_SIZE);
        mNameHeight = UiUtils.dipToPx(context, NAME_HEIGHT);

        initView(context);

        // Applied once here so a new item already shows the unselected background and grey text
        // before any model is bound.
        updateStatus();
    }

    private void initView(Context context) {
        mBackgroudView = new ImageView(context);
        addView(mBackgroudView);

        mName = new TextView(context);
        mName.setTextSize(14);
        mName.setGravity(Gravity.CENTER);
        mName.setPadding(0, 0, 0, 0);
        addView(mName);

        mDelBtn = new ImageView(context);
        mDelBtn.setImageResource(R.mipmap.chat_tip_delete);
        mDelBtn.setVisibility(View.GONE);
        addView(mDelBtn);

        setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    protected void onModelChanged(final ChatRoomInfo model) {
        setTag(model);
        mName.setText(model.getName());

        // The delete badge reports the model captured at bind time, while the item tap below reads
        // mModel from the base class.
        mDelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteClicked(model);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClicked(mModel);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = UiUtils.dipToPx(getContext(), 57);


        // The background is shrunk by half the badge size in both directions so the badge can hang
        // over its corner; a 300 px row with a 42 px badge gives a 279 px wide background.
        UiUtils.measureExactly(mBackgroudView, width - mDelBtnSize / 2, height - mDelBtnSize / 2);
        UiUtils.measureExactly(mName, width - mDelBtnSize / 2, mNameHeight);
        UiUtils.measureExactly(mDelBtn, mDelBtnSize, mDelBtnSize);

        setMeasuredDimension(width, UiUtils.dipToPx(getContext(), 57));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int nameLeft = 0;
        // Centres the name inside the background: the background starts half a badge down, and the
        // spare height (background minus label) is split evenly above and below.
        int nameTop = mDelBtnSize / 2 + (mBackgroudView.getMeasuredHeight() - mNameHeight) / 2;
        UiUtils.layoutView(mBackgroudView, 0, mDelBtnSize / 2);
        UiUtils.layoutView(mName, nameLeft, nameTop);

        int delLeft = getMeasuredWidth() - mDelBtnSize;
        UiUtils.layoutView(mDelBtn, delLeft, 0);
    }

    @Override
    public boolean performClick() {
        // Toggled before delegating so a click listener that queries isSelected already sees the
        // new state.
        mSelected = !mSelected;
        updateStatus();
        return super.performClick();
    }

    /**
     * Selection is kept in mSelected and repainted, without being passed on to the View's own
     * selected state.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        updateStatus();
    }
    @Override
    public boolean isSelected() {return mSelected;
    }
    public void showDelBtn() {
        mDelBtn.setVisibility(View.VISIBLE);
    }

    public void hideDelBtn() {
        mDelBtn.setVisibility(View.GONE);
    }

    /**
     * One listener serves both the delete and item callbacks; a later call replaces it, and null
     * silences both.
     */
    public void setOnDelOfficialChatRoomListener(ChoiceListener listener) {
        mListener = listener;
    }

    private void updateStatus() {
        if (mSelected) {
            mBackgroudView.setBackgroundResource(R.mipmap.chat_tip_bg_select);
            mName.setTextColor(0xFFFFFFFF);
        } else {
            mBackgroudView.setBackgroundResource(R.mipmap.chat_tip_bg);
            mName.setTextColor(0xFF999999);
        }
    }

    public interface ChoiceListener {

        void onDeleteClicked(ChatRoomInfo model);

        void onItemClicked(ChatRoomInfo model);

    }
}
