/*
 * Shows an image comment as a 90dp square thumbnail with an empty tap area filling the rest of the
 * row. bind reads the image source from listener.text through ImageResult, shows a default
 * drawable, and then loads the url with DiskCacheStrategy.DATA, which keeps the fetched source
 * data in the disk cache. Tapping the image opens a preview built from the same listener.text, and
 * onCopy copies that source url.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.ChatSession;
import cn.fenbedex.fensib.common.base_model.ImageResult;

public class ImageCommentView extends CommentRowView {

    private ImageView imageView;
    private View menuTapArea;

    public ImageCommentView(@NonNull Context context) {
        super(context);
        ImageCommentLayout content = new ImageCommentLayout(context);
        setContentView(content);
    }

    @Override
    public void bind(ChatSession session, int position) {
        super.bind(session, position);
        WaUserInfoModel infoModel = session.receiver;

        if (infoModel == null){
            infoModel = new WaUserInfoModel();
        }

        if (infoModel.getUserId() == 0){
            infoModel.setUserId(AppConfig.getUid());
            infoModel.setNickName(UserManager.getInstance().getNickname());
            infoModel.setAvatar(UserManager.getInstance().getAvatarPath());
        }

        ImageResult result = new ImageResult(session.listener.text);
        String url = result.getSrc();

        // The default drawable is set before any load, so a view bound again never keeps the
        // previous comment's image, and it stays as the result when the url is empty.
        imageView.setImageResource(R.drawable.default_image);
        // An empty url skips the load entirely.
        if (!ClickGuard.isEmpty(url)){
            ImageLoader.with(getContext())
                    .load(url)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(imageView);
        }

        // menuTapArea fills the space to the right of the image, so a tap beside the image opens
        // the menu.
        menuTapArea.setOnClickListener(menuListener);
    }

    @Override protected void onCopy() {
        ImageResult result = new ImageResult(comment.listener.text);
        String url = result.getSrc();

        ClickGuard.copyText(getContext(), "图片", url);
    }


    class ImageCommentLayout extends FrameLayout {

        /**
         * The dp value is converted once, when the layout is built.
         */
        private int imageSize = ViewUtils.dpToPx(90);

        public ImageCommentLayout(@NonNull Context context) {
            super(context);

            imageView = new ImageView(context);
            imageView.setOnClickListener(new ViewClickListener(true){
                @Override public void onClicked(View view) {
                    // comment is read at click time, so the preview shows whichever comment is
                    // bound when the tap happens.
                    ImagePreviewManager.getInstance().showImage(new ImageResult(comment.listener.text), 0);
                }
            });
            addView(imageView);

            menuTapArea = new View(context);
            addView(menuTapArea);
        }

        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // The row is always 90dp tall whatever height is offered. Example at 3x density on a
            // 1080px width: the image is 270px and menuTapArea is 810px.
            ViewUtils.measureExactly(imageView, imageSize, imageSize);
            ViewUtils.measureExactly(menuTapArea, width - imageSize, imageSize);

            setMeasuredDimension(width, imageSize);
        }

        @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            // Image at the left edge; the tap area starts where the image ends, at x = imageSize.
            ViewUtils.layoutAt(imageView, 0, 0);
            ViewUtils.layoutAt(menuTapArea, imageSize, 0);
        }
    }
}
