/*
 * Shows a comment header: a single-line title holding the receiver's name span and a colon, with
 * an indented GroupStreamView below that renders the comment's items. setCommentModel runs the
 * superclass first and then passes only the items to HeaderLayout.bindData, which reads the
 * receiver and loader from the comment field. The header's height is the title's measured height
 * plus the list's.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.group.GroupStreamView;
import cn.fenbedex.fensib.group.ListBridge;

import java.util.ArrayList;

public class CommentHeaderView extends CommentItemView{

    HeaderLayout content;

    public CommentHeaderView(@NonNull Context context) {
        super(context);
        content = new HeaderLayout(context);
        setContentView(content);
    }

    @Override
    public void setCommentModel(ChatSession commentModel) {
        super.setCommentModel(commentModel);

        // bindData takes just the item list; the rest of what it shows comes from the comment
        // field.
        content.bindData(commentModel.items);
    }

    class HeaderLayout extends FrameLayout{

        private TextView replyText;

        GroupStreamView replyList;

        public HeaderLayout(@NonNull Context context) {
            super(context);

            // The bridge ignores every event it gets; only its enableDelete flag is set.
            ListBridge listBridge = new ListBridge() {
                @Override public void onEvent(int event, Object data) {
                }
            };
            listBridge.enableDelete = true;

            replyText = new TextView(context);
            replyText.setTextSize(14);
            replyText.setTextColor(0xFF003569);
            replyText.setSingleLine();
            replyText.setClickable(true);
            replyText.setMovementMethod(LinkMovementMethod.getInstance());
            // Single line with end ellipsis, so a long name is cut rather than wrapping and
            // changing the title height.
            replyText.setEllipsize(TextUtils.TruncateAt.END);
            addView(replyText);

            replyList = new GroupStreamView<>(context);
            replyList.setListBridge(listBridge);
            // Taps on the list area go to the same menuListener the comment rows use.
            replyList.setOnClickListener(menuListener);
            // The 32dp left padding indents the replies under the title.
            replyList.setPadding(ViewUtils.dpToPxRounded(32), 0, 0, 0);
            addView(replyList);
        }

        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // A height spec of 0 is UNSPECIFIED, so each child takes its natural height; the width
            // spec is passed through unchanged.
            replyText.measure(widthMeasureSpec, 0);
            replyList.measure(widthMeasureSpec, 0);

            // Example: a 50px title and a 400px list give a 450px header.
            setMeasuredDimension(width, replyText.getMeasuredHeight() + replyList.getMeasuredHeight());
        }

        @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(replyText, 0,0);
            // The list starts right at the title's bottom edge.
            ViewUtils.layoutAt(replyList, 0, replyText.getMeasuredHeight());
        }

        public void bindData(ArrayList<ChatListItem> data){

            // Same fallback as the comment rows: a null receiver becomes a local empty model, and
            // id 0 is filled with the signed-in user's details.
            WaUserInfoModel infoModel = comment.receiver;

            if (infoModel == null){
                infoModel = new WaUserInfoModel();
            }

            if (infoModel.getUserId() == 0){
                infoModel.setUserId(AppConfig.getUid());
                infoModel.setNickName(UserManager.getInstance().getNickname());
                infoModel.setAvatar(UserManager.getInstance().getAvatarPath());
            }


            SpannableStringBuilder builder = new SpannableStringBuilder("");

            int offset = 0;
            offset += appendUserSpan(infoModel, builder, offset);

            // No listener is passed here, where the comment rows pass menuListener for their text.
            appendLinkSpan("：", builder, offset, null);

            replyText.setText(builder);
            // The title height feeds this layout's measured height, so a new layout pass is asked
            // for after the text changes.
            replyText.requestLayout();

            replyList.setRecommendModel(comment.loader);

            replyList.renderCards(data, null);

        }
    }
}
