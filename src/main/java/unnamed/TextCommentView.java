/*
 * Shows a text comment row: an optional reply word plus the sender's name span, then the comment
 * text wired to menuListener, in an auto-link view. summaryOf chooses that text, and onCopy copies
 * the result of the same method.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.WaLabChatModel;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.widget.WaAutoLinkTextView;

public class TextCommentView extends CommentRowView {

    public WaAutoLinkTextView textView;

    public TextCommentView(@NonNull Context context) {
        super(context);

        textView = new WaAutoLinkTextView(context);
        textView.setTextSize(14);
        textView.setTextColor(0xFF424242);
        textView.setClickable(true);

        textView.setBackgroundDrawable(DrawableUtils.createStateDrawable(0, 0xFFFFFF));

        setContentView(textView);
    }

    @Override
    public void bind(ChatSession comment, int position){
        super.bind(comment, position);

        // A receiver with id 0 is filled in place with the signed-in user's details; a null one is
        // replaced only by a local model.
        WaUserInfoModel receiver = comment.receiver;

        if (receiver == null){
            receiver = new WaUserInfoModel();
        }

        if (receiver.getUserId() == 0){
            receiver.setUserId(AppConfig.getUid());
            receiver.setNickName(UserManager.getInstance().getNickname());
            receiver.setAvatar(UserManager.getInstance().getAvatarPath());
        }


        String summery = summaryOf(comment);

        SpannableStringBuilder builder = new SpannableStringBuilder("");
        int offset = 0;

        WaUserInfoModel sender = comment.sender;

        // Without a sender, or with a sender whose id is 0, no prefix is added and offset stays 0.
        if (sender != null && sender.getUserId() != 0){
            String replay = "回复";
            builder.append(replay);
            offset += replay.length();
            offset += appendUserSpan(sender, builder, offset);
        }

        // The colon is added only after the reply prefix, giving 回复B：text, or plain text when
        // there is no sender.
        if (sender != null && sender.getUserId() != 0){
            appendLinkSpan("：" + summery, builder, offset, menuListener);
        } else {
            appendLinkSpan(summery, builder, offset, menuListener);
        }

        textView.setText(builder);
        textView.setHighlightColor(0xFFE5E5E5);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    protected void onCopy() {
        String title = "回复";

        // Copies the text bind shows: listener.url when a listener is present, otherwise the
        // joined summaries.
        ClickGuard.copyText(getContext(), title, summaryOf(comment));
    }

    /** The text a comment row shows and copies. */
    public static String summaryOf(ChatSession comment) {
        // Neither a listener nor items gives an empty string; a listener wins even when items are
        // also set.
        String summery = "";

        if (comment.listener != null){
            summery = comment.listener.url;
        } else if (comment.items != null){

            for (int i = 0; i < comment.items.size(); ++i){
                ChatListItem item = comment.items.get(i);
                Object model = item.getModel();

                // Items whose model is not a WaLabChatModel add nothing, not even a newline.
                if (model instanceof WaLabChatModel){

                    String md = ((WaLabChatModel) model).mSummary;

                    if (md != null){
                        summery += md;

                        // The newline depends on the index, not on later summaries: summaries a,
                        // null, b give a\nb, while a, b, null give a\nb\n.
                        if (i < comment.items.size() - 1){
                            summery += "\n";
                        }
                    }

                }
            }

        }

        return summery;
    }
}
