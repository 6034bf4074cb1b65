/*
 * Shows a blurred copy of a bitmap: the source is shrunk to a tenth of its size, blurred with
 * RenderScript's intrinsic blur, and drawn back at ten times scale through the image matrix. The
 * offsets shift the enlarged image in view pixels, and the displayed bitmap is recycled when the
 * view leaves the window.
 */
package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

public class BlurImageView extends ImageView {
    private int offsetX=0;
    private int offsetY=0;
    private final float scale=0.1f;
    public BlurImageView(Context context) {
        super(context);
    }
    public void setOffsetX(int value) {
        offsetX=value;
        updateMatrix();
    }
    public void setOffsetY(int value) {
        offsetY=value;
        updateMatrix();
    }
    public void updateMatrix() {
        Matrix matrix=new Matrix();
        // Scaling by 1/scale undoes the downscale, and the translation is applied after it, so
        // offsets are in on-screen pixels, not small-bitmap pixels.
        matrix.postScale(1/scale,1/scale);
        matrix.postTranslate(-offsetX,-offsetY);
        setImageMatrix(matrix);
    }

    public void setSourceBitmap(Bitmap snapshot) {
        showBitmap(snapshot,0,0);
    }
    public void showBitmap(Bitmap snapshot,int sX,int sY) {

        Bitmap bitmap;
        // Sizes are truncated: a 1080x1920 snapshot becomes 108x192, and a side under 10px would
        // give 0 and make createBitmap throw.
        bitmap = Bitmap.createBitmap((int)(snapshot.getWidth()*scale), (int)(snapshot
                .getHeight()*scale), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);
        canvas.drawBitmap(snapshot, matrix, new Paint());
        Bitmap blurred = blurBitmap(bitmap,2.5f,getContext());
        // the downscaled intermediate is no longer needed
        if (bitmap != snapshot) {
            bitmap.recycle();
        }
        setImageBitmap(blurred);
        setScaleType(ScaleType.MATRIX);
        setOffsetX(sX);
        setOffsetY(sY);
    }


    public static Bitmap blurBitmap(Bitmap srcBitmap, float radius, Context
            context) {
        Bitmap bmp=Bitmap.createBitmap(srcBitmap.getWidth(),srcBitmap.getHeight(),Bitmap
                .Config.ARGB_8888);
        // A fresh RenderScript context is made per call and destroyed before returning; the
        // intrinsic blur accepts radii above 0 up to 25.
        RenderScript rs = RenderScript.create(context);
        final Allocation input = Allocation.createFromBitmap(rs, srcBitmap);
        final Allocation output = Allocation.createFromBitmap(rs,bmp);
        ScriptIntrinsicBlur blur= ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setRadius(radius);
        blur.setInput(input);
        blur.forEach(output);
        output.copyTo(bmp);
        rs.destroy();
        return bmp;
    }

    @Override
    protected void onDetachedFromWindow() {

        // After detach the view shows nothing until showBitmap is called again, since its bitmap
        // is recycled and the drawable cleared.
        if(getDrawable() instanceof BitmapDrawable&&((BitmapDrawable)getDrawable()).getBitmap()!=null){
            ((BitmapDrawable)getDrawable()).getBitmap().recycle();
            setImageDrawable(null);
        }
        super.onDetachedFromWindow();

    }
}
