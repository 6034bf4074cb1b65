/*
 * Recycler row for one friend request, with avatar, name and subtitle on the left. On the right it
 * shows either a green accept button or an added label, chosen from the model's state through
 * changeBtnType. Tapping the row opens the user's card; tapping accept sends the acceptance and,
 * on success, marks the model as added and passes it to the accept listener. mType, set by
 * changeBtnType, decides which right-hand view onMeasure sizes and onLayout places.
 */
package cn.fenbedex.fensib.universe.contact.new_friend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;

import unnamed.ImageLoadUtil;
import unnamed.UiUtils;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaNewFriendItemView extends WaBaseRecycleItem<NewFriendModel> {

    private ImageView mPortraitImgView;
    private TextView mTitleTvView, mSubtitleTvView;
    private TextView mAcceptTvView;
    private TextView mHadAddTvView;
    private View mViewLine;
    private int mMarginValue;
    /**
     * Last value passed to changeBtnType; 0 means the accept button is shown, and any other value
     * is laid out as the added label.
     */
    private int mType;

    private FriendAcceptListener mOnFriendAcceptListener;

    public WaNewFriendItemView(@NonNull Context context) {
        super(context);

        setBackgroundColor(0xffffffff);

        mMarginValue = ViewUtils.dpToPx(20);

        mPortraitImgView = new ImageView(context);
        mPortraitImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPortraitImgView);

        mTitleTvView = new TextView(context);
        mTitleTvView.setTextColor(0xff333333);
        mTitleTvView.setTextSize(17);
        mTitleTvView.setMaxLines(1);
        mTitleTvView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitleTvView);

        mSubtitleTvView = new TextView(context);
        mSubtitleTvView.setTextColor(0xff999999);
        mSubtitleTvView.setTextSize(14f);
        mSubtitleTvView.setMaxLines(1);
        mSubtitleTvView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mSubtitleTvView);

        mAcceptTvView = new TextView(context);
        mAcceptTvView.setTextColor(0xffffffff);
        mAcceptTvView.setTextSize(16f);
        mAcceptTvView.setGravity(Gravity.CENTER);
        mAcceptTvView.setPadding(ViewUtils.dpToPx(14), ViewUtils.dpToPx(5),ViewUtils.dpToPx(14), ViewUtils.dpToPx(5));
        mAcceptTvView.setBackgroundResource(R.drawable.bg_dialog_btn_green);
        mAcceptTvView.setText("接受");
        mAcceptTvView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null reply counts as success; any other string is shown as a warning toast and
                // nothing else changes.
                ProfileApi.acceptFriendRequest(mModel.userId, new ValueResultCallback<String>(){

                    @Override
                    public void onResult(String s) {
                        if (s == null){
                            // On success the state becomes 1 only when a listener is set, and this
                            // view does not switch its own button here; the added label appears
                            // once setModel runs again with the updated model.
                            if (mOnFriendAcceptListener != null){
                                mModel.state = 1;
                                mOnFriendAcceptListener.onFriendAccepted(mModel);
                            }
                        } else{
                            AppUiManager.getInstance().showWarningToast(s);
                        }
                    }
                });
            }
        });
        addView(mAcceptTvView);

        mHadAddTvView = new TextView(context);
        mHadAddTvView.setTextColor(0xff999999);
        mHadAddTvView.setGravity(Gravity.CENTER);
        mHadAddTvView.setText("已添加");
        addView(mHadAddTvView);

        mViewLine = new View(context);
        mViewLine.setBackgroundColor(UiUtils.getNavigationColor());
        addView(mViewLine);

        // Starts in the added state until a model is bound.
        changeBtnType(1);

        setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Taps before a model is bound do nothing.
                if (mModel == null) {
                    return;
                }

                ProfileApi.showUserCard(getContext(), mModel.userId);
            }
        });
    }

    public void setOnFriendAcceptListener(FriendAcceptListener listener){
        mOnFriendAcceptListener = listener;
    }

    /**
     * Left empty; all binding happens in setModel.
     */
    @Override
    protected void onModelChanged(NewFriendModel model) {

    }

    @Override
    public void setModel(NewFriendModel newFriendModel) {
        super.setModel(newFriendModel);
        mTitleTvView.setText(newFriendModel.nickname);
        ImageLoadUtil.loadImageDefault(mPortraitImgView, newFriendModel.avatarUrl);
        mSubtitleTvView.setText(newFriendModel.subtitle);
        // Switches the right-hand view to match the state, so a reused row shows the button for
        // the new model's state of 0 or 1.
        changeBtnType(newFriendModel.state);
    }

    /**
     * Values other than 0 and 1 update mType but leave the visibility of both views as it was.
     */
    public void changeBtnType(int type){
        mType = type;
        if (mType == 0){
            //接受按钮
            mAcceptTvView.setVisibility(VISIBLE);
            mHadAddTvView.setVisibility(GONE);
        }else if (mType == 1){
            //已添加
            mAcceptTvView.setVisibility(GONE);
            mHadAddTvView.setVisibility(VISIBLE);
        }
        // Relayout is needed because the text width depends on which right-hand view gets
        // measured.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(mPortraitImgView, ViewUtils.dpToPx(48), ViewUtils.dpToPx(48));

        int maxTitleWidth;
        if (mType == 0){
            // The right-hand view is 60dp wide and takes its natural height.
            mAcceptTvView.measure(MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(60), MeasureSpec.EXACTLY), 0);
            // Text width: at 360dp wide, 360 - 48 - 60 - 2*20 - 2*14 = 184dp.
            maxTitleWidth = width - mPortraitImgView.getMeasuredWidth() - mAcceptTvView.getMeasuredWidth() - mMarginValue * 2 - ViewUtils.dpToPx(14) * 2;
        }else{
            mHadAddTvView.measure(MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(60), MeasureSpec.EXACTLY), 0);
            maxTitleWidth = width - mPortraitImgView.getMeasuredWidth() - mHadAddTvView.getMeasuredWidth() - mMarginValue * 2 - ViewUtils.dpToPx(14) * 2;
        }
        mTitleTvView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.EXACTLY), 0);
        mSubtitleTvView.measure(MeasureSpec.makeMeasureSpec(maxTitleWidth, MeasureSpec.EXACTLY), 0);
        // The divider starts at 20 + 48 + 20 = 88dp, so a width of W minus 88dp makes it end at
        // the right edge.
        ViewUtils.measureExactly(mViewLine, width - mPortraitImgView.getMeasuredWidth() - mMarginValue * 2, ViewUtils.dpToPx(0.5f));

        // Row height is the larger of the text block plus 16dp above and below, and the 48dp
        // avatar plus 12dp above and below, so it is at least 72dp.
        int height = Math.max(mTitleTvView.getMeasuredHeight() + mSubtitleTvView.getMeasuredHeight() + ViewUtils.dpToPx(16) * 2, mPortraitImgView.getMeasuredHeight() + ViewUtils.dpToPx(12) * 2);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int startX = 0;
        startX += mMarginValue;

        ViewUtils.alignVertically(mPortraitImgView, this, startX);
        startX += mPortraitImgView.getMeasuredWidth() + mMarginValue;

        // Centres the title and subtitle together as one block.
        int startY = (getMeasuredHeight() - mTitleTvView.getMeasuredHeight() - mSubtitleTvView.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(mTitleTvView, startX, startY);

        startY += mTitleTvView.getMeasuredHeight();
        ViewUtils.layoutAt(mSubtitleTvView, startX, startY);

        ViewUtils.layoutAt(mViewLine, startX, getMeasuredHeight() - mViewLine.getMeasuredHeight());


        // The right-hand view is centred vertically, with its right edge 14dp from the row's edge.
        if (mType == 0){
            startX = getMeasuredWidth() - mAcceptTvView.getMeasuredWidth() - ViewUtils.dpToPx(14);
            ViewUtils.alignVertically(mAcceptTvView, this, startX);
        }else{
            startX = getMeasuredWidth() - mHadAddTvView.getMeasuredWidth() - ViewUtils.dpToPx(14);
            ViewUtils.alignVertically(mHadAddTvView, this, startX);
        }
    }
}
