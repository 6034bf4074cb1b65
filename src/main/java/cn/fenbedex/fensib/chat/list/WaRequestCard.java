/*
 * Renders an outgoing request message as a chat bubble. setModel reads the item's data, either as
 * JSON with a "text" field or as plain text, and passes the text to an inner layout that draws it
 * over a request background. The inner layout sizes itself to the text, up to the offered width
 * and at least 44dp tall, and centres the text vertically. When mShowAvatar is set, the avatar
 * view is shown and the current user's avatar is loaded as a circle, retrying each second until
 * the URL is known. release clears that image.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.WaINoProGuard;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.widget.WaAutoLinkTextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.CircleCropTransformation;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoadUtil;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.UserManager;
import unnamed.ViewUtils;

/**
 * Description: 输出聊天请求卡片
 */

public class WaRequestCard extends WaChatBasicCard implements View.OnLongClickListener, WaINoProGuard {
    /**
     * Bubble returned by getContent, so the base card places it; it is built once in the
     * constructor and reused for every model bound later.
     */
    protected ContentLayout mItem;


    /**
     * Controls whether setModel shows mAvatar and loads the user's avatar; false unless changed.
     */
    private boolean mShowAvatar = false;

    public WaRequestCard(Context context) {
        super(context, "request");
        mItem = new ContentLayout(context);
    }

    @Override
    public ViewGroup getContent() {
        return mItem;
    }

    @Override
    public void setModel(ChatListItem chatListItem) {
        super.setModel(chatListItem);
        // mIsSameModel is set by the base setModel; when the same item is bound again, the text
        // and avatar are left as they are.
        if (mIsSameModel) {
            return;
        }
        String text = chatListItem.getData();
        // Data is either a JSON object carrying "text" or the plain text itself. If parsing fails
        // or "text" is missing, the bubble text is cleared.
        if (ClickGuard.isJson(text)) {
            JSONObject tself = null;
            try {
                tself = new JSONObject(text);
                mItem.setText(tself.getString("text"));
            } catch (JSONException e) {
                mItem.setText("");
            }
        } else {
            mItem.setText(text);
        }
        if (mShowAvatar) {
            mAvatar.setVisibility(VISIBLE);
            loadAvatar();
        }
    }

    private void loadAvatar() {
        // The URL is read at call time, so a later retry picks up a URL that was set after the
        // first attempt.
        String avatarUrl = UserManager.getInstance().getAvatarUrl();
        if (avatarUrl.isEmpty()) {
            // 头像地址尚未就绪，稍后重试
            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                @Override
                public void execute() {
                    loadAvatar();
                }
            }, 1000);
            return;
        }

        // Checked after the wait for the URL, since the retries run later and the loader needs a
        // usable context.
        if (ClickGuard.isContextInvalid(getContext())) {
            return;
        }
        // Circle crop at mAvatarSize, cached on disk with DiskCacheStrategy.ALL, and loaded into
        // the avatar's inner image view.
        ImageLoader.from(getContext()).load(avatarUrl).apply(new ImageRequestOptions().cacheStrategy(DiskCacheStrategy.ALL).transform(
                new CircleCropTransformation(WaApplication.appContext, mAvatarSize))
        ).into(mAvatar.imageView);
    }

    @Override
    public void release() {
        // Clears the avatar image that loadAvatar loaded, when the card is released.
        ImageLoadUtil.clearImage(mAvatar);
    }

    public void copy() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the shown text with leading and trailing whitespace trimmed, then shows a success
        // toast.
        clipboardManager.setText(mItem.textView.getText().toString().trim());
        AppUiManager.getInstance().showSuccessToast("复制成功");
    }

    public String getText() {
        return mItem.getText();
    }

    @Override
    public boolean onLongClick(View v) {
      // Returns false, so the long press is not consumed here.
      return false;
    }

    class ContentLayout extends FrameLayout {
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.wa_chat_request_bg);
        View backgroundView;
        WaAutoLinkTextView textView;

        public ContentLayout(Context context) {
            super(context);

            backgroundView = new View(context);
            backgroundView.setBackgroundDrawable(backgroundDrawable);
            addView(backgroundView);

            textView = new WaAutoLinkTextView(context);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(getSize(R.dimen.wa_item_card_comment_text_size));
            textView.setTextColor(0xFFFFFFFF);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setIncludeFontPadding(false);
            textView.setPadding(mPaddingX, mPaddingY, mPaddingX, mPaddingY);
            addView(textView);
        }

        /**
         * Width follows the text: the text is measured with at most the offered width, and the
         * bubble takes that width. Height is the text height but at least 44dp, and the background
         * is forced to the same size. For example, a 30px single line on a 2x screen gives max(30,
         * 88) = 88px.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            textView.measure(widthSpec, -2);

            int contentWidth = textView.getMeasuredWidth();
            int contentHeight = Math.max(textView.getMeasuredHeight(), UiUtils.dpToPx(getContext(), 44));
            ViewUtils.measureExactly(backgroundView, contentWidth, contentHeight);
            setMeasuredDimension(contentWidth, contentHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Centres the text vertically; with the 88px example and 30px text, top = (88 - 30) /
            // 2 = 29px. The background starts at the top-left corner.
            int textTop = (getMeasuredHeight() - textView.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(textView, 0, textTop);
            ViewUtils.layoutAt(backgroundView, 0, 0);
        }

        public void setText(String text) {
            textView.setText(text);
            // Requests layout so the bubble re-measures to fit the new text.
            textView.requestLayout();
        }

        public String getText() {
            return (String) textView.getText();
        }
    }

}
