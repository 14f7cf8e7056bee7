/*
 * Draws the ImageView's drawable clipped to a rounded rectangle, with an optional stroked border,
 * instead of the default image drawing. The styled attributes read once in init set the radius,
 * border width, border color and circle mode. updateImageSource turns the current drawable into a
 * bitmap scaled to the area inside padding and border, puts it in a shader on the fill paint, and
 * computes the fill and border rectangles. onDraw then only paints those two round rects. The
 * update field tracks when that cached state is stale: the image setters and setClipImage set it,
 * and onLayout and onDraw rebuild from it.
 */
package com.velvato.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velvato.common.R;

/**
 * 实现圆角，圆形图片
 * @attr radius 圆角的半径
 * @attr border_width 边框的宽度
 * @attr border 边框的填充颜色，为0时无边框
 * @attr circle 是否是圆形（高度取宽度）
 *
 */
public class RoundImageView extends ImageView {
    private Paint paint, borderPaint;
    /**
     * Pixel values. radiusX and radiusY start out equal to the radius attribute and are
     * overwritten in updateImageSource; a border color of 0 means no border is drawn.
     */
    private int radiusX = 0, radiusY = 0, border = 0, borderWidth = 0;
    /**
     * Size stored by the last updateImageSource; onDraw skips drawing while either is 0, so
     * nothing is painted before the first layout with a drawable.
     */
    private int width, height;
    private RectF borderRect, rect;
    private boolean isCircle = false, clipImage = true;
    /**
     * 1 means the shader and rectangles must be rebuilt before the next draw; 0 means they match
     * the current drawable, size and clip setting.
     */
    private int update = 1;

    public RoundImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);

        if (ta.hasValue(R.styleable.RoundImageView_radius)) {
            radiusX = ta.getDimensionPixelSize(R.styleable.RoundImageView_radius, 0);
            radiusY = radiusX;
        }
        // border_width is read before border so the border paint below gets the final stroke
        // width.
        if (ta.hasValue(R.styleable.RoundImageView_border_width)) {
            borderWidth = ta.getDimensionPixelSize(R.styleable.RoundImageView_border_width, 1);
        }
        if (ta.hasValue(R.styleable.RoundImageView_border)) {
            border = ta.getColor(R.styleable.RoundImageView_border, 0);
            // The border paint only exists for a nonzero color, and onDraw checks the same
            // condition before using it.
            if(border != 0) {
                borderPaint = new Paint();
                borderPaint.setAntiAlias(true);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setColor(border);
            }
        }
        if (ta.hasValue(R.styleable.RoundImageView_circle)) {
            isCircle = ta.getBoolean(R.styleable.RoundImageView_circle, false);
        }
        ta.recycle();
    }

    private void updateImageSource() {
        if (getDrawable() == null) {
            return;
        }

        width = getWidth();
        // In circle mode the measured height is ignored and the drawing area is a square of the
        // width.
        if (isCircle) {
            height = width;
        } else {
            height = getHeight();
        }

        if (width == 0 || height == 0) {
            return;
        }

        Drawable drawable = getDrawable();
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables are rasterized at their intrinsic size, falling back to the view
            // size when they report none.
            int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
            int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
            bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
            // The old bounds are restored afterwards so the ImageView's own placement of the
            // drawable is left as it was.
            Rect oldBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, dw, dh);
            drawable.draw(new Canvas(bitmap));
            drawable.setBounds(oldBounds);
        }
        if (bitmap != null) {
            // Scales to the inner area: width 100, no padding and border 2 give 96 by 96. Math.max
            // keeps each side at least 1 when padding and border fill the view.
            Bitmap dest = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, width - getPaddingLeft() - getPaddingRight() - borderWidth * 2),
                    Math.max(1, height - getPaddingTop() - getPaddingBottom() - borderWidth * 2), false);
            BitmapShader shader = new BitmapShader(dest, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
            Matrix shaderMatrix = new Matrix();
            // The shader origin is shifted by padding plus border so the scaled bitmap lines up
            // with rect.
            shaderMatrix.setTranslate(getPaddingLeft() + borderWidth, getPaddingTop() + borderWidth);
            shader.setLocalMatrix(shaderMatrix);
            paint.setShader(shader);
        }

        if(!clipImage){//可以拉伸
            radiusX = 0;
            radiusY = 0;
        }else{//圆形或圆角
            // An unset radius becomes the full width or height, which rounds as far as the
            // rectangle allows. Because the fields are overwritten, the configured value is
            // replaced for all later passes.
            if(radiusX == 0){
                radiusX = width;
            }
            if(radiusY == 0){
                radiusY = height;
            }
        }

        //求边框矩形，矩形宽度需要注意奇偶，所以取(borderWidth + 1) / 2
        int correctness = (borderWidth + 1) / 2;
        // A stroke is centered on its path, so the border rect is inset by half the width, rounded
        // up: width 3 and width 4 both give an inset of 2, which keeps the stroke inside the
        // padding.
        borderRect = new RectF (getPaddingLeft() + correctness,getPaddingTop() + correctness,width - getPaddingRight() - correctness,height - getPaddingBottom() - correctness);
        //求实体矩形
        rect = new RectF (getPaddingLeft() + borderWidth,getPaddingTop() + borderWidth,width - getPaddingRight() - borderWidth,height - getPaddingBottom() - borderWidth);

        update = 0;
    }

    public boolean getClipImage(){
        return clipImage;
    }

    public void setClipImage(boolean clipImage){
        this.clipImage = clipImage;
        update = 1;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update = 1;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        update = 1;
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        update = 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((width == 0 || height == 0) || getDrawable() == null) {
            return;
        }

        if (1 == update) {
            updateImageSource();
        }


        if(border != 0) {
            canvas.drawRoundRect(borderRect, radiusX, radiusY, borderPaint);
        }
        canvas.drawRoundRect(rect, radiusX, radiusY, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = right - left;
        int h = bottom - top;
        //控件大小未变化前只要被标记为update = 1就可以处理
        if (1 == update || width != w || height != h) {//控件大小发生变化必须要更新
            updateImageSource();
        }
    }
}
