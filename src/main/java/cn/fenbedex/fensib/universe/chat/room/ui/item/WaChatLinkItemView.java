/*
 * Renders a chat message that carries a link, choosing between a rich LinkCardView and a plain
 * UnSpotLinkView that shows the original text. getContentView lazily builds LinkContentView, whose
 * constructor creates both children and assigns the outer fields. onModelChanged then toggles
 * which child is visible, and the container measures and lays out only that child. Upload progress
 * drives the plain view's loading state and re-binds once finished, and both children share one
 * long-press menu.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaLinkModel;
import cn.fenbedex.fensib.universe.chat.room.data.LinkDataLoader;

import unnamed.ActionData;
import unnamed.ChatMenuHelper;
import unnamed.ClickGuard;
import unnamed.LinkCardView;
import unnamed.UnSpotLinkView;
import unnamed.ViewUtils;

public class WaChatLinkItemView extends WaChatBaseContentView<LinkDataLoader> {

    private LinkCardView mSpotContentView;
    private UnSpotLinkView mUnSpotView;

    private LinkContentView mContentView;

    public WaChatLinkItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    public LinkContentView getContentView() {
        if (mContentView == null)
            mContentView = new LinkContentView(getContext());
        return mContentView;
    }

    @Override
    protected void onModelChanged(LinkDataLoader model) {
        super.onModelChanged(model);

        hideSelectCheckbox();
        if (model.loaded)
            mContentView.setBackgroundResource(R.drawable.bg_chat_link_item_loaded);
        else
            mContentView.setBackgroundResource(R.drawable.bg_chat_link_item_loading);

        // A null data object keeps the background just set but leaves both children with their
        // previous visibility and content.
        WaLinkModel linkModel = (WaLinkModel) model.data;
        if (linkModel == null) return;

        // Falls back to the plain view with the original text when either the title or the cover
        // image is empty; the card is bound only when both are present.
        if (ClickGuard.isAnyEmpty(new String[]{linkModel.mTitle, linkModel.mCoverImg})) {
            mSpotContentView.setVisibility(GONE);
            mUnSpotView.setVisibility(VISIBLE);
            mUnSpotView.setText(linkModel.mOriginalText);
            return;
        }

        mSpotContentView.setLinkItemModel(linkModel);
        mSpotContentView.setVisibility(VISIBLE);
        mUnSpotView.setVisibility(GONE);
    }

    @Override
    public void onUploadProgress(int progress) {
        super.onUploadProgress(progress);
        // Both -1 and 100 count as finished: the view re-binds the current model, which can switch
        // it to the card, and turns the loading indicator off. Any other value shows loading.
        if (progress == -1 || progress == 100) {
            onModelChanged(mModel);
            mUnSpotView.setIsLoading(false);
        }
        else {
            mUnSpotView.setIsLoading(true);
        }
    }

    class LinkContentView extends FrameLayout implements View.OnLongClickListener {
        public LinkContentView(@NonNull Context context) {
            super(context);

            mSpotContentView = new LinkCardView(context);
            mSpotContentView.setOnLongClickListener(this);
            addView(mSpotContentView);

            mUnSpotView = new UnSpotLinkView(context);
            mUnSpotView.setOnLongClickListener(this);
            addView(mUnSpotView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Only the visible child is measured, with the parent's specs passed through
            // unchanged; the container's height is exactly that child's, with no vertical padding
            // added.
            if (mSpotContentView.getVisibility() == View.VISIBLE) {
                mSpotContentView.measure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(
                        mSpotContentView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
                        mSpotContentView.getMeasuredHeight());
            }
            else {
                mUnSpotView.measure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(
                        mUnSpotView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
                        mUnSpotView.getMeasuredHeight());
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (mSpotContentView.getVisibility() == View.VISIBLE)
                ViewUtils.layoutAt(mSpotContentView, getPaddingLeft(), 0);
            else
                ViewUtils.layoutAt(mUnSpotView, getPaddingLeft(), 0);
        }

        /**
         * Shared by both children, so the menu is the same whichever one is shown. The forward
         * item gets no callback, and the copy action returns the original message text rather than
         * the card's fields.
         */
        @Override
        public boolean onLongClick(View v) {
            ChatMenuHelper helper = new ChatMenuHelper(getContext(), mModel);
            helper.addForwardItem(null);

            helper.addActionItem("复制", new ActionData() {
                @Override
                public String getText() {
                    return ((WaLinkModel) mModel.data).mOriginalText;
                }
            });

            helper.show();
            return true;
        }
    }
}
