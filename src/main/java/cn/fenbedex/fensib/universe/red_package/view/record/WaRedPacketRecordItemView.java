/*
 * Draws one row of the red packet record list: a title, an optional 拼 badge, a date, an amount, an
 * optional claim-state line and a bottom divider. The row's type (see mType) decides how
 * onModelChanged casts its data and what each text shows. It also decides which children onMeasure
 * and onLayout handle. The type comes from setType or, when a RecordTypeProvider is set, is read
 * again from it at every bind, overriding setType.
 */
package cn.fenbedex.fensib.universe.red_package.view.record;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaRedPacketModel;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaTokenPacketModel;

import unnamed.DateFormatter;
import unnamed.MoneyUtils;
import unnamed.ViewUtils;

public class WaRedPacketRecordItemView extends WaBaseRecycleItem<Object> {
    private TextView mTitleView;
    private TextView mPinView;
    private TextView mTimeView;
    private TextView mMoneyView;
    private TextView mStateView;
    private View mViewLine;

    /**
     * 类型 0收到的红包 1发出的红包 2收到的token红包 3发出的token红包
     */
    private int mType;
    /**
     * The packet kind, read from the model at bind. PRIVATE and GROUP_COMMON count as normal, and
     * GROUP_RANDOM as the lucky kind that gets the badge in the received types.
     */
    private String mPacketType;
    private RecordTypeProvider mRedPackageRecordCallBack;

    /**
     * The 14dp inset used on both sides of the row.
     */
    private int mHorizontalMargin;

    public WaRedPacketRecordItemView(@NonNull Context context) {
        super(context);

        setBackgroundColor(0xffffffff);
        mHorizontalMargin = ViewUtils.dpToPx(14);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(15);
        mTitleView.setTextColor(0xff424242);
        mTitleView.setMaxLines(1);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitleView);


        mPinView = new TextView(context);
        mPinView.setTextColor(Color.WHITE);
        mPinView.setGravity(Gravity.CENTER);
        mPinView.setText("拼");
        mPinView.setTextSize(11);
        mPinView.setPadding(ViewUtils.dpToPx(1), 0, ViewUtils.dpToPx(1), 0);
        mPinView.setBackgroundResource(R.drawable.red_package_pin_bg);
        // Hidden by default; only types 0 and 2 ever show it.
        mPinView.setVisibility(View.GONE);
        addView(mPinView);

        mTimeView = new TextView(context);
        mTimeView.setTextSize(14);
        mTimeView.setTextColor(0xffacacac);
        addView(mTimeView);

        mMoneyView = new TextView(context);
        mMoneyView.setTextSize(16);
        mMoneyView.setTextColor(0xff353535);
        mMoneyView.setGravity(Gravity.RIGHT);
        addView(mMoneyView);

        mStateView = new TextView(context);
        mStateView.setTextSize(14);
        mStateView.setTextColor(0xffacacac);
        mStateView.setGravity(Gravity.RIGHT);
        addView(mStateView);

        mViewLine = new View(context);
        mViewLine.setBackgroundColor(0xfff4f4f4);
        addView(mViewLine);

    }

    public void setType(int type) {
        mType = type;

        // Only toggles the state line; the texts and the badge follow at the next onModelChanged.
        if (type == 0 || type == 2) {
            mStateView.setVisibility(View.GONE);

        } else if (type == 1 || type == 3) {
            mStateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onModelChanged(Object data) {
        WaRedPacketModel redPacketModel = null;
        WaTokenPacketModel tokenPacketModel = null;

        if (mRedPackageRecordCallBack != null) {
            // Overrides any value from setType, so the row's type follows the provider's at each
            // bind.
            mType = mRedPackageRecordCallBack.getRecordType();
        }

        // Types 0 and 1 expect a WaRedPacketModel, and types 2 and 3 a WaTokenPacketModel; any
        // other object makes the cast throw ClassCastException. With a type outside 0–3 neither
        // model is read, and the row keeps its earlier texts.
        if (mType == 0 || mType == 1) {
            redPacketModel = (WaRedPacketModel) data;
            mTimeView.setText(DateFormatter.formatDate(redPacketModel.mCreatedAt));
            mPacketType = redPacketModel.mType;

        } else if (mType == 2 || mType == 3) {
            tokenPacketModel = (WaTokenPacketModel) data;
            mTimeView.setText(DateFormatter.formatDate(tokenPacketModel.mCreatedAt));
            mPacketType = tokenPacketModel.mType;
        }


        if (mType == 0) {
            mStateView.setVisibility(View.GONE);
            // A packet kind other than these three leaves the badge as it was before this bind.
            if ("PRIVATE".equals(mPacketType) || "GROUP_COMMON".equals(mPacketType)) {
                mPinView.setVisibility(View.GONE);

            } else if ("GROUP_RANDOM".equals(mPacketType)) {
                mPinView.setVisibility(View.VISIBLE);
            }
            mTitleView.setText(redPacketModel.mSender.getNickName());
            mTitleView.requestLayout();
            mMoneyView.setText(MoneyUtils.round(redPacketModel.mReceiveMoney) + "元");

        } else if (mType == 1) {
            mPinView.setVisibility(View.GONE);
            mStateView.setVisibility(View.VISIBLE);
            if ("PRIVATE".equals(mPacketType) || "GROUP_COMMON".equals(mPacketType)) {
                mTitleView.setText("普通红包");

            } else if ("GROUP_RANDOM".equals(mPacketType)) {
                mTitleView.setText("拼手气红包");
            }

            mTitleView.requestLayout();

            // Sent rows show the packet's full total, while received rows show only the share
            // claimed.
            mMoneyView.setText(redPacketModel.mTotalMoney + "元");

            String state = redPacketModel.mState;
            int totalUser = redPacketModel.mTotalUser;
            // The claimed count is total minus remaining: totalUser 5 with mRemainUser 2 shows
            // 3/5个, prefixed 已领完 when DONE or 已过期 when EXPIRED. Any other state keeps the state
            // text from before this call.
            int receiveCount = totalUser - redPacketModel.mRemainUser;

            if ("ACTIVE".equals(state) || "INIT".equals(state)) {
                mStateView.setText(receiveCount + "/" + totalUser + "个");

            } else if ("DONE".equals(state)) {
                mStateView.setText("已领完 " + receiveCount + "/" + totalUser + "个");

            } else if ("EXPIRED".equals(state)) {
                mStateView.setText("已过期 " + receiveCount + "/" + totalUser + "个");

            }

        } else if (mType == 2) {
            mStateView.setVisibility(View.GONE);
            if ("PRIVATE".equals(mPacketType) || "GROUP_COMMON".equals(mPacketType)) {
                mPinView.setVisibility(View.GONE);

            } else if ("GROUP_RANDOM".equals(mPacketType)) {
                mPinView.setVisibility(View.VISIBLE);
            }
            mTitleView.setText(tokenPacketModel.mSender.getNickName());
            mTitleView.requestLayout();
            // Token amounts are shown as counts with 个, without rounding.
            mMoneyView.setText(tokenPacketModel.mReceiveCoin + "个");

        } else if (mType == 3) {
            mPinView.setVisibility(View.GONE);
            mStateView.setVisibility(View.VISIBLE);
            if ("PRIVATE".equals(mPacketType) || "GROUP_COMMON".equals(mPacketType)) {
                mTitleView.setText("普通" + getResources().getString(R.string.quantum_currency) + "红包");

            } else if ("GROUP_RANDOM".equals(mPacketType)) {
                mTitleView.setText("拼手气" + getResources().getString(R.string.quantum_currency) + "红包");
            }

            mTitleView.requestLayout();

            mMoneyView.setText(tokenPacketModel.mTotalCoin + "个");

            String state = tokenPacketModel.mState;
            int totalUser = tokenPacketModel.mTotalUser;
            int receiveCount = totalUser - tokenPacketModel.mRemainUser;

            if ("ACTIVE".equals(state) || "INIT".equals(state)) {
                mStateView.setText(receiveCount + "/" + totalUser + "个");

            } else if ("DONE".equals(state)) {
                mStateView.setText("已领完 " + receiveCount + "/" + totalUser + "个");

            } else if ("EXPIRED".equals(state)) {
                mStateView.setText("已过期 " + receiveCount + "/" + totalUser + "个");

            }
        }
    }

    public void setRedPackageRecordCallBack(RecordTypeProvider redPackageRecordCallBack) {
        this.mRedPackageRecordCallBack = redPackageRecordCallBack;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST lets the title shrink to its text so the badge can sit right after it; the other
        // columns take exactly half the width less the margin.
        mTitleView.measure(MeasureSpec.makeMeasureSpec((width / 2 - mHorizontalMargin), MeasureSpec.AT_MOST), 0);

        mTimeView.measure(MeasureSpec.makeMeasureSpec((width / 2 - mHorizontalMargin), MeasureSpec.EXACTLY), 0);

        if (mType == 0 || mType == 2) {
            ViewUtils.measureExactly(mPinView, ViewUtils.dpToPx(14), ViewUtils.dpToPx(14));
        }

        mMoneyView.measure(MeasureSpec.makeMeasureSpec((width / 2 - mHorizontalMargin), MeasureSpec.EXACTLY), 0);

        if (mType == 1 || mType == 3) {
            mStateView.measure(MeasureSpec.makeMeasureSpec((width / 2 - mHorizontalMargin), MeasureSpec.EXACTLY), 0);
        }

        ViewUtils.measureExactly(mViewLine, width - ViewUtils.dpToPx(14), ViewUtils.dpToPx(1));

        // The height is the title, time and divider plus 14dp and 5dp. The money and state lines
        // on the right are not added, so the right column relies on the left column's height.
        setMeasuredDimension(width, mTitleView.getMeasuredHeight() + mTimeView.getMeasuredHeight() + mViewLine.getMeasuredHeight()
                + ViewUtils.dpToPx(14) + ViewUtils.dpToPx(5));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mTitleView, 0 + mHorizontalMargin, 0 + ViewUtils.dpToPx(10));

        ViewUtils.layoutAt(mTimeView, 0 + mHorizontalMargin, 0 + ViewUtils.dpToPx(10) + mTitleView.getMeasuredHeight() + ViewUtils.dpToPx(5));

        if (mType == 0 || mType == 2) {
            // The badge sits 3dp after the title's measured width and 13dp from the top.
            ViewUtils.layoutAt(mPinView, 0 + mHorizontalMargin + mTitleView.getMeasuredWidth() + ViewUtils.dpToPx(3), ViewUtils.dpToPx(13));
        }

        ViewUtils.layoutAt(mMoneyView, getMeasuredWidth() - mMoneyView.getMeasuredWidth() - mHorizontalMargin, ViewUtils.dpToPx(10));

        if (mType == 1 || mType == 3) {
            // The state line starts 5dp under the money line, which begins 10dp from the top.
            ViewUtils.layoutAt(mStateView, getMeasuredWidth() - mStateView.getMeasuredWidth() - mHorizontalMargin, mMoneyView.getMeasuredHeight() + ViewUtils.dpToPx(10) + ViewUtils.dpToPx(5));
        }

        // The divider starts 14dp in and, being 14dp narrower than the row, runs to the right edge
        // along the very bottom.
        ViewUtils.layoutAt(mViewLine, ViewUtils.dpToPx(14), getMeasuredHeight() - mViewLine.getMeasuredHeight());
    }
}
