/*
 * Draws one user row of chat search results, with a round avatar on the left and a nickname above
 * a signature to its right, in a fixed 76dp row. onModelChanged fills the row straight from the
 * model when the model carries a nickname. Otherwise it waits for UserManager to load the user and
 * posts the fill as a task through AppUiManager. Both paths end in setData, which puts a default
 * avatar and a placeholder signature in place of empty values.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ChatUser;
import unnamed.ClickGuard;
import unnamed.CircleCropTransformation;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.UserManager;
import unnamed.ViewUtils;

public class WaChatSearchResultUserItem extends WaBaseRecycleItem<ChatSearchUserModel> {

    /**
     * Sizes are converted from dp to pixels once per instance; mTextViewX at 68dp leaves the 12dp
     * icon inset, the 44dp icon and a 12dp gap before the text.
     */
    private int mHeight = ViewUtils.dpToPx(76);
    private int mIconSize = ViewUtils.dpToPx(44);
    private int mIconX = ViewUtils.dpToPx(12);
    private int mOffSetY = ViewUtils.dpToPx(16);
    private int mTextViewX = ViewUtils.dpToPx(68);
    private int mNameHeight = ViewUtils.dpToPx(22);
    private int mDescHeight = ViewUtils.dpToPx(17);
    private int mTextWidth = ViewUtils.dpToPx(180);

    private ImageView mIconView;
    private TextView mNickNameText;
    private TextView mDescText;


    public WaChatSearchResultUserItem(@NonNull Context context) {
        super(context);

        setBackgroundColor(0xFFFFFFFF);


        mIconView = new ImageView(context);
        addView(mIconView);

        mNickNameText = new TextView(context);
        mNickNameText.setTextSize(16.0f);
        mNickNameText.setLines(1);
        mNickNameText.setTextColor(0xFF424242);
        addView(mNickNameText);

        mDescText = new TextView(context);
        mDescText.setTextSize(12.0f);
        mDescText.setLines(1);
        mDescText.setTextColor(0xFFA6A6A6);
        addView(mDescText);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the parent's width is used; the height is always mHeight whatever the spec asks,
        // and every child is measured to fixed sizes.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(mIconView, mIconSize, mIconSize);

        ViewUtils.measureExactly(mNickNameText, mTextWidth, mNameHeight);
        ViewUtils.measureExactly(mDescText, mTextWidth, mDescHeight);

        setMeasuredDimension(width, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mIconView, mIconX, mOffSetY);
        ViewUtils.layoutAt(mNickNameText, mTextViewX, mOffSetY);
        // The signature's top is 76 - 16 - 17 = 43dp, so it ends 16dp above the bottom, mirroring
        // the name's 16dp top offset.
        ViewUtils.layoutAt(mDescText, mTextViewX, mHeight - mOffSetY - mDescHeight);
    }

    @Override
    protected void onModelChanged(ChatSearchUserModel model) {

        // A non-empty nickname means the search result is shown as is, with no user lookup.
        if (model.getNickName() != null && model.getNickName().length() != 0) {
            setData( model.getAvatar(), model.getNickName(), model.getSignature());
        } else {
            // No nickname in the search result: load the user and fill in on the UI thread
            UserManager.listenUserBot(getContext(), model.getUserId(), this, new UserManager.Callback() {
                @Override
                public void onUserLoaded(final ChatUser user) {

                    AppUiManager.getInstance().postTask(new ActionCallback() {
                        @Override
                        public void execute() {
                            setData( user.getAvatarUrl(), user.getNickname(), user.getDescription());
                        }
                    });

                }
            });
        }
    }


    private void setData(String iconUrl, String nickName, String desc) {

        // An empty avatar url is swapped for a fixed default image; the url must not be null,
        // since equals is called on it.
        if (iconUrl.equals("")) {
            iconUrl = "http://image.example/avatar/avatardefault_avatar.png";
        }

        // When ClickGuard reports the context guarded, no image is loaded and neither text is set,
        // so the row keeps whatever it showed before.
        if (ClickGuard.isGuarded(getContext())) {
            return;
        }
        // The avatar is cached on disk and cropped to a circle of mIconSize pixels before it is
        // shown.
        ImageLoader.with(getContext())
                .load(iconUrl)
                .apply(
                        new ImageRequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new CircleCropTransformation(WaApplication.appContext, mIconSize)))
                .into(mIconView);

        mNickNameText.setText(nickName);

        // An empty signature is replaced by a fixed placeholder text; like the url, desc must not
        // be null.
        if (desc.length() == 0) {
            desc = "本宝宝还没想好个性的签名";
        }
        mDescText.setText(desc);

    }

}
