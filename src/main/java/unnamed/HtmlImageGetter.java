/*
 * Supplies images for Html-parsed text. Each call returns an empty drawable at once and starts an
 * asynchronous bitmap load into it. When the bitmap arrives, the drawable gets bounds 18dp high at
 * the bitmap's aspect ratio, and the TextView's text is set again so its layout picks up the new
 * size.
 */
package unnamed;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

/**
 * 处理 Html 中的 src 属性，获取图片资源
 */
public class HtmlImageGetter implements Html.ImageGetter {

    private TextView textView;
    private Context context;

    public HtmlImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }
    
    private ScaledBitmapDrawable drawable;
    
    @Override
    public Drawable getDrawable(String source) {

        //先创建个空的drawable
        drawable = new ScaledBitmapDrawable();
        // Captured per call because the field is replaced on the next getDrawable call, so each
        // load fills the drawable that its own call returned.
        final ScaledBitmapDrawable target = drawable;
        
        // With a destroyed context no load is started and null is returned instead of a drawable.
        if (ClickGuard.isContextDestroyed(context))
            return null;
        
        ImageLoader.with(context)
                .asBitmap()
                .load(source)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                        target.bitmap = resource;

                        // 按 18dp 的高度等比缩放
                        float divid = ViewUtils.dpToPx(18) * 1.0f / resource.getHeight();
                        
                        // E.g. 18dp = 54 px at density 3, so a 200×100 bitmap gets a scale of 0.54
                        // and bounds 108×54.
                        target.setBounds(0, 0, Math.round(resource.getWidth() * divid), Math.round(resource.getHeight() * divid));

                        textView.invalidate();

                        // 重新设置文本，让 TextView 按图片的新尺寸重新布局
                        textView.setText(textView.getText());
                    }
                });
        return drawable;
    }

    class ScaledBitmapDrawable extends BitmapDrawable {

        public Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {

            super.draw(canvas);

            // Until the load finishes bitmap is null and only the superclass draw runs; afterwards
            // the bitmap is stretched to fill the bounds.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, getBounds(), getPaint());
            }
        }
    }

}
