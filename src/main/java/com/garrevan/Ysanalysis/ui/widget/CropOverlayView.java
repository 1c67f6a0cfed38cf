/*
 * Draws a crop frame over a video area: a dimmed mask outside it, and a white border with a
 * three-by-three guide grid inside. The caller supplies the video's on-screen rectangle through
 * setVideoBounds and a width-to-height ratio through setAspectRatio. Both call updateCropRect,
 * which sizes the largest frame of that ratio that fits the bounds. Dragging moves the frame
 * without resizing it, and constrainCropRect pushes it back inside the bounds. getCropPosition
 * turns the frame into fractions of the video rectangle.
 */
package com.garrevan.Ysanalysis.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropOverlayView extends View {
    private Paint maskPaint;
    private Paint borderPaint;

    /**
     * Both rectangles use this view's coordinates. cropRect stays empty, so nothing is drawn,
     * until non-empty video bounds arrive.
     */
    private RectF cropRect;
    private RectF videoBounds;

    /**
     * Width divided by height; the default of 1 gives a square frame.
     */
    private float aspectRatio = 1f;

    private boolean isDragging = false;
    private float touchX, touchY;

    public CropOverlayView(Context context) {
        super(context);
        init();
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maskPaint = new Paint();
        maskPaint.setColor(0x88000000);  // 半透明黑色
        maskPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);

        cropRect = new RectF();
        videoBounds = new RectF();
    }
    
    public void setVideoBounds(RectF bounds) {
        this.videoBounds.set(bounds);
        updateCropRect();
        invalidate();
    }
    
    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
        updateCropRect();
        invalidate();
    }
    
    public RectF getCropRect() {
        return new RectF(cropRect);
    }
    
    /**
     * Returns {x, y, width, height} as fractions of the video, or the whole video when no bounds
     * are set. For example, bounds 1600 wide starting at 0, with crop left 350 and width 900, give
     * x 0.21875 and width 0.5625.
     */
    public float[] getCropPosition() {
        if (videoBounds.isEmpty()) {
            return new float[]{0, 0, 1, 1};
        }
        float videoWidth = videoBounds.width();
        float videoHeight = videoBounds.height();
        
        float x = (cropRect.left - videoBounds.left) / videoWidth;
        float y = (cropRect.top - videoBounds.top) / videoHeight;
        float width = cropRect.width() / videoWidth;
        float height = cropRect.height() / videoHeight;
        
        return new float[]{x, y, width, height};
    }
    
    /**
     * The frame fills the video along whichever side limits it. For a 1600x900 video (ratio about
     * 1.78), ratio 1 is not larger, giving 900x900; ratio 2 is larger, giving 1600x800. The first
     * frame is centred, with left edge 350 in the square case. Later frames keep their centre and
     * are then pushed back inside.
     */
    private void updateCropRect() {
        if (videoBounds.isEmpty()) {
            return;
        }
        
        float videoWidth = videoBounds.width();
        float videoHeight = videoBounds.height();
        float videoRatio = videoWidth / videoHeight;
        
        float cropWidth, cropHeight;
        
        if (aspectRatio > videoRatio) {
            cropWidth = videoWidth;
            cropHeight = cropWidth / aspectRatio;
        } else {
            cropHeight = videoHeight;
            cropWidth = cropHeight * aspectRatio;
        }
        
        if (cropRect.isEmpty()) {
            // 居中显示
            float left = videoBounds.left + (videoWidth - cropWidth) / 2;
            float top = videoBounds.top + (videoHeight - cropHeight) / 2;
            cropRect.set(left, top, left + cropWidth, top + cropHeight);
        } else {
            // 保持中心位置，调整大小
            float centerX = cropRect.centerX();
            float centerY = cropRect.centerY();
            cropRect.set(
                centerX - cropWidth / 2,
                centerY - cropHeight / 2,
                centerX + cropWidth / 2,
                centerY + cropHeight / 2
            );
            
            // 确保裁剪框在视频范围内
            constrainCropRect();
        }
    }
    
    /**
     * Moves the frame without changing its size until each edge lies inside the video bounds,
     * checking left, right, top and bottom in that order.
     */
    private void constrainCropRect() {
        if (videoBounds.isEmpty()) {
            return;
        }
        
        float width = cropRect.width();
        float height = cropRect.height();
        
        if (cropRect.left < videoBounds.left) {
            cropRect.offsetTo(videoBounds.left, cropRect.top);
        }
        if (cropRect.right > videoBounds.right) {
            cropRect.offsetTo(videoBounds.right - width, cropRect.top);
        }
        if (cropRect.top < videoBounds.top) {
            cropRect.offsetTo(cropRect.left, videoBounds.top);
        }
        if (cropRect.bottom > videoBounds.bottom) {
            cropRect.offsetTo(cropRect.left, videoBounds.bottom - height);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-applies the sizing rule after layout. The frame depends only on videoBounds and
        // aspectRatio, not on the view's size.
        updateCropRect();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (cropRect.isEmpty()) {
            return;
        }
        
        // 绘制遮罩 - 四个矩形区域
        // 上
        canvas.drawRect(0, 0, getWidth(), cropRect.top, maskPaint);
        // 下
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), maskPaint);
        // 左
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        // 右
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, maskPaint);
        
        // The mask is four bands covering the whole view around the frame, so areas outside the
        // video are dimmed too. The border and grid are drawn afterwards so they sit on top.
        canvas.drawRect(cropRect, borderPaint);
        drawGridLines(canvas);
    }
    
    /**
     * Lines at one third and two thirds of the frame's width and height split it into nine equal
     * cells.
     */
    private void drawGridLines(Canvas canvas) {
        Paint gridPaint = new Paint();
        gridPaint.setColor(0x80FFFFFF);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
        
        float width = cropRect.width();
        float height = cropRect.height();
        
        // 绘制3x3网格线
        canvas.drawLine(cropRect.left + width / 3, cropRect.top, 
                       cropRect.left + width / 3, cropRect.bottom, gridPaint);
        canvas.drawLine(cropRect.left + width * 2 / 3, cropRect.top, 
                       cropRect.left + width * 2 / 3, cropRect.bottom, gridPaint);
        canvas.drawLine(cropRect.left, cropRect.top + height / 3, 
                       cropRect.right, cropRect.top + height / 3, gridPaint);
        canvas.drawLine(cropRect.left, cropRect.top + height * 2 / 3, 
                       cropRect.right, cropRect.top + height * 2 / 3, gridPaint);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true only for a press inside the frame claims the gesture, so the
                // following MOVE events arrive here. Presses outside fall through to the default
                // handling.
                if (cropRect.contains(event.getX(), event.getY())) {
                    isDragging = true;
                    touchX = event.getX();
                    touchY = event.getY();
                    return true;
                }
                break;
                
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Movement is measured from the previous event, not the first press, so touchX
                    // and touchY are refreshed after each step. Clamping after every offset stops
                    // the frame from leaving the bounds.
                    float deltaX = event.getX() - touchX;
                    float deltaY = event.getY() - touchY;
                    
                    cropRect.offset(deltaX, deltaY);
                    constrainCropRect();
                    
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();
                    return true;
                }
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        
        return super.onTouchEvent(event);
    }
}
