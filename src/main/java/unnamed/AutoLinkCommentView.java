/*
 * Renders a comment as one line of linked text in an auto-link view: the receiver's name, then, if
 * a sender is set, the reply word and the sender's name, then a full-width colon and the
 * listener's url text. A receiver that is null or has id 0 falls back to the signed-in user's id,
 * nickname and avatar. The text part carries menuListener, and onCopy copies the same listener
 * url, so the row and the clipboard match.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.widget.WaAutoLinkTextView;

public class AutoLinkCommentView extends CommentItemView {

    private WaAutoLinkTextView autoLinkView;

    public AutoLinkCommentView(@NonNull Context context) {
        super(context);

        autoLinkView = new WaAutoLinkTextView(context);
        autoLinkView.setTextSize(14);
        autoLinkView.setTextColor(0xFF424242);
        autoLinkView.setClickable(true);

        autoLinkView.setBackgroundDrawable(DrawableUtils.createStateDrawable(0, 0xFFFFFF));

        setContentView(autoLinkView);
    }

    @Override
    public void setCommentModel(ChatSession commentModel) {
        super.setCommentModel(commentModel);

        // A null receiver is replaced only by a local model that is never written back, while a
        // receiver with id 0 is filled in place and so changes the model the session holds.
        WaUserInfoModel userInfoModel = commentModel.receiver;

        if (userInfoModel == null){
            userInfoModel = new WaUserInfoModel();
        }

        if (userInfoModel.getUserId() == 0){
            userInfoModel.setUserId(AppConfig.getUid());
            userInfoModel.setNickName(UserManager.getInstance().getNickname());
            userInfoModel.setAvatar(UserManager.getInstance().getAvatarPath());
        }

        String summery = commentModel.listener.url;

        SpannableStringBuilder builder = new SpannableStringBuilder("");
        // offset is the start position handed to each following span, so it must grow by exactly
        // what each step appended to builder.
        int offset = 0;

        offset += appendUserSpan(userInfoModel, builder, offset);

        WaUserInfoModel sender = commentModel.sender;

        // With a sender the text reads like A回复B：text; without one, or with a sender whose id is
        // 0, it reads A：text.
        if (sender != null && sender.getUserId() != 0){
            String replay = "回复";
            builder.append(replay);
            offset += replay.length();
            offset += appendUserSpan(sender, builder, offset);
        }

        appendLinkSpan("：" + summery, builder, offset, menuListener);

        autoLinkView.setText(builder);
        autoLinkView.setHighlightColor(0xFFE5E5E5);
        // LinkMovementMethod is what lets the clickable spans receive taps inside the text view.
        autoLinkView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override protected void onCopy() {
        ClickGuard.copyText(getContext(), "回复", comment.listener.url);
    }
}
