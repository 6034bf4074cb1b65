/*
 * Shows an image comment with a single-line title made of the receiver's name and a colon,
 * followed by a 90dp square image and a tap area. setCommentModel builds the title, resets the
 * image to a default drawable, and loads the image source from listener.text unless the url is
 * empty or the context is destroyed. recycle clears the image view through ImageLoadUtil. Tapping
 * the image previews it, the tap area opens the menu, and onCopy copies the image url.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.ImageResult;

public class UserImageCommentView extends CommentItemView {

    private TextView titleView;

    private ImageView avatarView;
    private View dividerView;

    public UserImageCommentView(@NonNull Context context) {
        super(context);

        UserImageCommentLayout content = new UserImageCommentLayout (context);
        setContentView(content);
    }

    @Override
    public void setCommentModel(ChatSession commentModel) {
        super.setCommentModel(commentModel);

        // Same fallback as the other rows: a null receiver becomes a local empty model, and id 0
        // is filled with the signed-in user's details.
        WaUserInfoModel infoModel = commentModel.receiver;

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

        // No listener is passed, so only the name span is set up with a click here.
        appendLinkSpan("：", builder, offset, null);

        titleView.setText(builder);
        titleView.requestLayout();


        ImageResult result = new ImageResult(commentModel.listener.text);
        String url = result.getSrc();

        // The default drawable is set first, so a view bound again never keeps the previous image,
        // and it stays when no load happens.
        avatarView.setImageResource(R.drawable.default_image);
        if (!ClickGuard.isEmpty(url)){
            // When the context is destroyed, the method returns here, before the load and before
            // the tap area's listener below is set.
            if (ClickGuard.isContextDestroyed(getContext())){
                return;
            }
            ImageLoader.with(getContext())
                    .load(url)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(avatarView);
        }

        // The view named dividerView is the tap area beside the image that opens the menu.
        dividerView.setOnClickListener(menuListener);
    }


    @Override protected void onCopy() {
        ImageResult result = new ImageResult(comment.listener.text);
        String url = result.getSrc();

        ClickGuard.copyText(getContext(), "图片", url);
    }

    public void recycle() {
        ImageLoadUtil.clearImage(avatarView);
    }


    class UserImageCommentLayout extends FrameLayout {

        private int imageSize = ViewUtils.dpToPx(90);

        public UserImageCommentLayout(@NonNull Context context) {
            super(context);

            titleView = new TextView(context);
            titleView.setTextSize(14);
            titleView.setTextColor(0xFF003569);
            titleView.setSingleLine();
            titleView.setClickable(true);
            titleView.setMovementMethod(LinkMovementMethod.getInstance());
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            addView(titleView);

            avatarView = new ImageView(context);
            avatarView.setOnClickListener(new ViewClickListener(true){
                @Override public void onClicked(View view) {
                    ImagePreviewManager.getInstance().showImage(new ImageResult(comment.listener.text), 0);
                }
            });
            addView(avatarView);

            dividerView = new View(context);
            addView(dividerView);
        }

        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            ViewUtils.measureExactly(avatarView, imageSize, imageSize);

            // AT_MOST keeps the title from taking the image's 90dp; the height spec of 0 is
            // UNSPECIFIED.
            titleView.measure(MeasureSpec.makeMeasureSpec(width - imageSize, MeasureSpec.AT_MOST), 0);

            // The tap area takes whatever width remains: at 3x on 1080px with a 300px title it is
            // 1080 - 300 - 270 = 510px wide.
            ViewUtils.measureExactly(dividerView, width - titleView.getMeasuredWidth() - imageSize, imageSize);

            // The row is always 90dp tall, whatever height is offered.
            setMeasuredDimension(width, imageSize);
        }

        @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            ViewUtils.layoutAt(titleView, 0, 0);

            // Left to right: the title, then the image right after its measured width, then the
            // tap area.
            left = titleView.getMeasuredWidth();
            ViewUtils.layoutAt(avatarView, left, 0);

            left += imageSize;
            ViewUtils.layoutAt(dividerView, left,0);
        }
    }
}
