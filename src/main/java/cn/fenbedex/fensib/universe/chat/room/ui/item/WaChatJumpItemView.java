/*
 * Renders a chat message as a tappable link card: a 42dp cover on the left, a single-line title
 * and description beside it, then a thin divider and a full-width source line underneath, all in a
 * content view fixed at 220dp wide. getContentView lazily builds the inner JumpContentView. Its
 * constructor creates every child view and assigns the outer fields, so onModelChanged can bind
 * data only after that has happened. Binding swaps the background by load state and fills in the
 * text and cover image. A tap, or the forward item in the long-press menu, passes the bound
 * model's jump type and value to AppUiManager.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaJumpModel;
import cn.fenbedex.fensib.universe.chat.room.data.JumpDataLoader;

import unnamed.ActionData;
import unnamed.ChatMenuHelper;
import unnamed.CircleCropTransformation;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ViewUtils;

public class WaChatJumpItemView extends WaChatBaseContentView<JumpDataLoader> {

    private ImageView mImageView;
    private JumpContentView mContentView;
    private TextView mTitleView;
    private TextView mDescView;
    private TextView mSourceView;
    private View mLineView;

    /**
     * Pixel sizes converted from dp in the JumpContentView constructor; they stay zero until that
     * constructor runs.
     */
    private int mImageSize;
    private int mPadding;
    private int mWidth;

    public WaChatJumpItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    public JumpContentView getContentView() {
        if (mContentView == null)
            mContentView = new JumpContentView(getContext());
        return mContentView;
    }

    @Override
    protected void onModelChanged(JumpDataLoader model) {
        super.onModelChanged(model);

        hideSelectCheckbox();
        // The loaded flag only picks the background drawable; the text and image are bound the
        // same way in both states.
        if (model.loaded)
            mContentView.setBackgroundResource(R.drawable.bg_chat_link_item_loaded);
        else
            mContentView.setBackgroundResource(R.drawable.bg_chat_link_item_loading);

        // The loader's data must be a non-null WaJumpModel here, since its fields are read
        // straight away.
        WaJumpModel jumpModel = (WaJumpModel) model.data;
        mTitleView.setText(jumpModel.mTitle);
        mDescView.setText(jumpModel.mDesc);
        mSourceView.setText(jumpModel.mSource);

        // The cover shows a placeholder while it loads and goes through CircleCropTransformation,
        // built with mImageSize and a 4dp argument.
        ImageLoader.with(getContext()).load(jumpModel.mCoverImage)
                .apply(new ImageRequestOptions().placeholder(R.drawable.chat_jump_cover_placeholder)
                        .transform(new CircleCropTransformation(getContext(), mImageSize, ViewUtils.dpToPx(4))))
                .into(mImageView);
    }

    /**
     * A non-static inner class, so it can assign the outer item's child fields and read its
     * mModel; it measures and lays out its children itself instead of using FrameLayout's
     * stacking.
     */
    class JumpContentView extends FrameLayout {
        public JumpContentView(@NonNull Context context) {
            super(context);

            mImageSize = ViewUtils.dpToPx(42);
            mPadding = ViewUtils.dpToPx(12);
            mWidth = ViewUtils.dpToPx(220);

            mImageView = new ImageView(context);
            addView(mImageView);

            mTitleView = new TextView(context);
            mTitleView.setTextSize(14);
            mTitleView.setSingleLine();
            mTitleView.setTextColor(0xff333333);
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            addView(mTitleView);

            mDescView = new TextView(context);
            mDescView.setTextColor(0xff999999);
            mDescView.setTextSize(9);
            mDescView.setSingleLine();
            mDescView.setEllipsize(TextUtils.TruncateAt.END);
            addView(mDescView);

            mLineView = new View(context);
            mLineView.setBackgroundColor(0xffe8eaec);
            addView(mLineView);

            mSourceView = new TextView(context);
            mSourceView.setTextColor(0xff999999);
            mSourceView.setTextSize(9);
            mSourceView.setSingleLine();
            mSourceView.setEllipsize(TextUtils.TruncateAt.END);
            // The horizontal padding matches the card's 12dp inset and the vertical padding is
            // half of it, 6dp; together with the text, this sets the source row's height.
            mSourceView.setPadding(mPadding, mPadding / 2, mPadding, mPadding / 2);
            addView(mSourceView);

            // Reads mModel at click time, so the jump follows whatever model is bound when the tap
            // happens.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUiManager.getInstance().handleJump(getContext(),
                            ((WaJumpModel) mModel.data).mJumpType,
                            ((WaJumpModel) mModel.data).mJumpValue);
                }
            });

            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ChatMenuHelper helper = new ChatMenuHelper(getContext(), mModel);
                    // The forward item's result callback performs the same jump as a plain tap and
                    // ignores the result value.
                    helper.addForwardItem(new ValueResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            AppUiManager.getInstance().handleJump(getContext(),
                                    ((WaJumpModel) mModel.data).mJumpType,
                                    ((WaJumpModel) mModel.data).mJumpValue);
                        }
                    });

                    // The extra action supplies the model's mUrl as its text, read when the menu
                    // asks for it.
                    helper.addActionItem("复制链接", new ActionData() {
                        @Override
                        public String getText() {
                            return ((WaJumpModel) mModel.data).mUrl;
                        }
                    });

                    helper.show();
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewUtils.setSquareSize(mImageView, mImageSize);
            // Height starts from the image plus 12dp above and below, 42 + 24 = 66dp. The title
            // and description add nothing because onLayout centres them within the image's height.
            int height = mImageView.getMeasuredHeight() + 2 * mPadding;

            // Text sits right of the image, with a 12dp gap at the left edge, between image and
            // text, and at the right: 220 - 3 * 12 - 42 = 142dp.
            int textWidth = mWidth - 3 * mPadding - mImageSize;

            mTitleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.UNSPECIFIED);
            mDescView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.UNSPECIFIED);

            ViewUtils.measureExactly(mLineView, mWidth, ViewUtils.dpToPx(0.5f));

            height += mLineView.getMeasuredHeight();
            // The source row spans the whole 220dp; its own padding provides the insets.
            mSourceView.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.UNSPECIFIED);

            height += mSourceView.getMeasuredHeight();

            // Width adds the view's own horizontal padding to the fixed 220dp, while height
            // ignores vertical padding and the incoming measure specs.
            setMeasuredDimension(mWidth + getPaddingLeft() + getPaddingRight(), height);

        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = mPadding + getPaddingLeft();
            int y = mPadding;

            ViewUtils.layoutAt(mImageView, x, y);

            x += mImageView.getMeasuredWidth() + mPadding;

            // Centres the title-plus-description block on the image. With a 42dp image and lines
            // totalling 30dp, the title starts 12 + (42 - 30) / 2 = 18dp down.
            y += (mImageSize - mTitleView.getMeasuredHeight() - mDescView.getMeasuredHeight()) / 2;

            ViewUtils.layoutAt(mTitleView, x, y);
            y += mTitleView.getMeasuredHeight();

            ViewUtils.layoutAt(mDescView, x, y);

            // The divider and source row start at the left padding edge rather than inset by
            // mPadding, so they run the full card width, beginning 12dp below the image's bottom.
            x = getPaddingLeft();
            y = mImageView.getBottom() + mPadding;
            ViewUtils.layoutAt(mLineView, x, y);

            y += mLineView.getMeasuredHeight();
            ViewUtils.layoutAt(mSourceView, x, y);
        }
    }

}
