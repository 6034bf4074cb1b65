/*
 * One contact row in search results, created both by WaMainSearchListView.getItemView and by
 * LinkmanPreviewList.setModels. It shows an avatar on the left, the name to its right, an optional
 * description under the name and a divider at the bottom. onModelChanged copies the model's
 * nickname and avatar into the views, and a tap opens a UserProfileView for the bound model's user
 * id. The row height comes only from the avatar size and padding, with the text centred vertically
 * inside it.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ImageLoadUtil;
import unnamed.UserProfileView;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaMainSearchListLinkmanItemView extends WaBaseRecycleItem<WaUserInfoModel>{

    private ImageView mIcon;
    private TextView mName;
    /**
     * Null until addDesView is called; measure and layout check it to choose between one and two
     * text lines.
     */
    private TextView mDes;
    private View mLine;

    private int mTitlePadding;
    private int mImgSize;
    private int mImgPadding;
    private int mImgLeftPadding;
    private int mDesPadding;
    public WaMainSearchListLinkmanItemView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mImgPadding = ViewUtils.dpToPx(8);
        mImgLeftPadding = ViewUtils.dpToPx(14);
        mTitlePadding = ViewUtils.dpToPx(21);
        mImgSize = ViewUtils.dpToPx(48);
        mDesPadding = ViewUtils.dpToPx(3);

        mIcon = new ImageView(context);
        this.addView(mIcon);

        mName = new TextView(context);
        mName.setTextSize(17f);
        mName.setTextColor(0xFF333333);
        this.addView(mName);

        mLine = new View(context);
        mLine.setBackgroundColor(0xFFEAEAEA);
        this.addView(mLine);
        this.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Taps before any model is bound do nothing.
                if (mModel == null)
                    return;
                UserProfileView userProfileView = new UserProfileView(getContext());
                userProfileView.setUid(mModel.getUserId());
                AppUiManager.getInstance().showView(userProfileView);
            }
        });
    }

    @Override
    protected void onModelChanged(WaUserInfoModel itemModel) {
        setLinkManData(itemModel.mNickName, itemModel.mAvatar);
    }

    public void setLinkManData(String name, String url){
        mName.setText(name);
        ImageLoadUtil.loadImageWithPlaceholder(mIcon, url, mImgSize);
    }

    public void addDesView(String name) {
        mDes = new TextView(getContext());
        mDes.setText("昵称：" + name);
        mDes.setTextColor(0xFF999999);
        mDes.setTextSize(13);
        addView(mDes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(mIcon, mImgSize, mImgSize);

        // Text width is what remains after the left padding, the avatar and the title padding on
        // both sides, e.g. 360 - 14 - 48 - 42 = 256 dp.
        int textWidth = width - mIcon.getMeasuredWidth() - mImgLeftPadding - mTitlePadding * 2;

        mName.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), 0);

        if (mDes != null) {
            mDes.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), 0);
        }

        ViewUtils.measureExactly(mLine, width, ViewUtils.dpToPx(0.5f));

        // Height ignores the text: a 48 dp avatar, 8 dp above and below, plus the divider, so a
        // long name or a description does not grow the row.
        int height = mIcon.getMeasuredHeight() + mImgPadding * 2 + mLine.getMeasuredHeight();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(mIcon, mImgLeftPadding, mImgPadding);

        int nameLeft = mImgLeftPadding + mIcon.getMeasuredWidth() + mTitlePadding;

        int nameTop;
        if (mDes != null) {
            // With a description, name, gap and description are centred as one block; in a 64 px
            // row with a 20 px name, a 16 px description and a 3 px gap, the name starts at (64 -
            // 20 - 16 - 3) / 2 = 12 and the description at 12 + 20 + 3 = 35.
            nameTop = (getMeasuredHeight() - mName.getMeasuredHeight() - mDes.getMeasuredHeight() - mDesPadding) / 2;
        } else {
            nameTop = (getMeasuredHeight() - mName.getMeasuredHeight()) / 2;
        }

        ViewUtils.layoutAt(mName, nameLeft, nameTop);

        if (mDes != null) {
            int desTop = nameTop + mName.getMeasuredHeight() + mDesPadding;
            ViewUtils.layoutAt(mDes, nameLeft, desTop);
        }
        int lineTop = getMeasuredHeight() - mLine.getMeasuredHeight();
        // The divider starts at the text column, so it is indented past the avatar.
        ViewUtils.layoutAt(mLine, nameLeft, lineTop);
    }
}
