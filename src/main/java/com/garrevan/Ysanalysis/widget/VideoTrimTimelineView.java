/*
 * Draws a strip of video frame thumbnails with a dimming mask outside a selected time range, a
 * border around the range and a draggable handle at each end, and reports range changes to a
 * listener. setVideoUri reads the duration and frames on a background thread, resets the range to
 * the whole video, then posts the thumbnail swap, redraw and first callback to the UI thread.
 * onTouchEvent picks a handle on ACTION_DOWN with detectTouchTarget, and handleDrag turns each
 * ACTION_MOVE pixel delta into milliseconds, clamps the range and notifies the listener. Drawing
 * and hit testing all map times to x offsets inside the padding through getPixelForTime, and until
 * thumbnails exist and the duration is nonzero the strip is not painted and touches are refused.
 */
package com.garrevan.Ysanalysis.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频片段选择时间轴可视化控件
 * 功能：显示视频缩略图条带，提供可拖动的双滑块选择区间
 */
public class VideoTrimTimelineView extends View {
    private static final String TAG = "VideoTrimTimelineView";
    
    // 常量定义
    private static final int THUMBNAIL_COUNT = 10; // 缩略图数量
    /**
     * Besides the drawn width, half of this value plus HANDLE_TOUCH_EXTRA_DP sets the touch hot
     * zone around each handle.
     */
    private static final int HANDLE_WIDTH_DP = 20; // 滑块宽度(dp)
    /**
     * handleDrag clamps both handles so that, after any drag that moves one, end minus start stays
     * at least this many milliseconds.
     */
    private static final long MIN_TRIM_DURATION_MS = 1000; // 最小裁剪时长1秒
    /**
     * Also the measured content height, since onMeasure ignores the height spec.
     */
    private static final int THUMBNAIL_HEIGHT_DP = 60; // 缩略图高度
    private static final int HANDLE_TOUCH_EXTRA_DP = 10; // 滑块触摸区域额外扩充(dp)
    
    // 画笔
    private Paint thumbnailPaint;
    private Paint maskPaint;              // 50%透明遮罩
    private Paint handlePaint;            // 滑块填充
    private Paint handleBorderPaint;      // 滑块边框
    
    // 数据
    private List<Bitmap> thumbnails = new ArrayList<>(); // 缩略图列表
    /**
     * Zero means nothing is loaded yet; onDraw, onTouchEvent and getPixelForTime all check for it.
     */
    private long videoDurationMs = 0;     // 视频总时长
    private long trimStartMs = 0;         // 裁剪开始时间
    private long trimEndMs = 0;           // 裁剪结束时间
    
    // 尺寸参数
    private int handleWidthPx;            // 滑块宽度(像素)
    private int handleTouchExtraPx;       // 滑块触摸区域额外扩充(像素)
    private int thumbnailHeightPx;        // 缩略图高度
    
    // 触摸状态
    private enum TouchState {
        NONE,
        DRAGGING_LEFT,
        DRAGGING_RIGHT
    }
    
    /**
     * Set on ACTION_DOWN and reset on ACTION_UP or ACTION_CANCEL; handleDrag moves only the bound
     * it names.
     */
    private TouchState touchState = TouchState.NONE;
    /**
     * Held relative to the left padding; each ACTION_MOVE applies just the delta since the
     * previous event, so a drag builds up step by step.
     */
    private float lastTouchX = 0;
    
    // 监听器
    private OnTrimPositionChangeListener listener;
    
    public VideoTrimTimelineView(Context context) {
        this(context, null);
    }
    
    public VideoTrimTimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public VideoTrimTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * 初始化
     */
    private void init() {
        // 转换为像素
        float density = getResources().getDisplayMetrics().density;
        // Casting truncates, e.g. at density 2.75 the handle is 55 px, the extra touch margin 27
        // px (27.5) and the strip 165 px.
        handleWidthPx = (int) (HANDLE_WIDTH_DP * density);
        handleTouchExtraPx = (int) (HANDLE_TOUCH_EXTRA_DP * density);
        thumbnailHeightPx = (int) (THUMBNAIL_HEIGHT_DP * density);
        
        // 初始化缩略图画笔
        thumbnailPaint = new Paint();
        thumbnailPaint.setAntiAlias(true);
        
        // 初始化遮罩画笔(50%透明黑色)
        maskPaint = new Paint();
        // Alpha byte 0x80 is 128 of 255, roughly half opacity over the thumbnails.
        maskPaint.setColor(0x80000000); // 50%透明
        maskPaint.setStyle(Paint.Style.FILL);
        
        // 初始化滑块画笔(白色填充)
        handlePaint = new Paint();
        handlePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        handlePaint.setStyle(Paint.Style.FILL);
        
        // 初始化滑块边框画笔(主题色)
        handleBorderPaint = new Paint();
        handleBorderPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        handleBorderPaint.setStyle(Paint.Style.STROKE);
        // The same stroke paint outlines both the selection rectangle and each handle.
        handleBorderPaint.setStrokeWidth(4 * density); // 加粗边框宽度
        handleBorderPaint.setAntiAlias(true); // 抗锯齿
    }
    
    /**
     * 设置视频源，提取缩略图
     * @param videoUri 视频URI
     */
    public void setVideoUri(Uri videoUri) {
        // 在后台线程提取缩略图
        new Thread(() -> {
            // Any failure here, such as an unreadable URI, is logged in the catch, and the posted
            // UI update is skipped.
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(getContext(), videoUri);
                
                // 获取视频时长
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A null or non-numeric duration makes Long.parseLong throw NumberFormatException,
                // which lands in the catch.
                videoDurationMs = Long.parseLong(durationStr);
                
                // 初始化裁剪范围
                trimStartMs = 0;
                trimEndMs = videoDurationMs;
                
                // 提取缩略图
                List<Bitmap> extractedThumbnails = new ArrayList<>();
                for (int i = 0; i < THUMBNAIL_COUNT; i++) {
                    // Sample times are spaced evenly in microseconds from 0 up to nine tenths of
                    // the length, e.g. a 20000 ms video at i = 3 gives 20000 * 1000 * 3 / 10 =
                    // 6,000,000 µs.
                    long timeUs = (videoDurationMs * 1000L * i) / THUMBNAIL_COUNT;
                    // OPTION_CLOSEST_SYNC returns the nearest sync frame, so the shown frame can
                    // sit off the sample time; null frames are skipped, so fewer than ten
                    // thumbnails can result.
                    Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame != null) {
                        // 缩放缩略图
                        int thumbnailWidth = (int) ((float) (thumbnailHeightPx * frame.getWidth()) / frame.getHeight());
                        Bitmap scaled = Bitmap.createScaledBitmap(frame, thumbnailWidth, thumbnailHeightPx, true);
                        extractedThumbnails.add(scaled);
                        // createScaledBitmap can hand back the source itself when no scaling is
                        // needed; recycling it then would destroy the stored thumbnail.
                        if (scaled != frame) {
                            frame.recycle(); // 回收原图
                        }
                    }
                }
                
                retriever.release();
                
                // 在主线程更新UI
                post(() -> {
                    thumbnails.clear();
                    thumbnails.addAll(extractedThumbnails);
                    invalidate(); // 触发重绘
                    
                    // 通知初始位置
                    if (listener != null) {
                        listener.onTrimPositionChanged(trimStartMs, trimEndMs);
                    }
                });
                
                LogUtils.d(TAG, "成功提取 " + extractedThumbnails.size() + " 张缩略图,视频时长: " + videoDurationMs + "ms");
                
            } catch (Exception e) {
                LogUtils.e(TAG, "提取缩略图失败", e);
            }
        }).start();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width takes the spec size as given; height is fixed to the strip plus vertical padding.
        int height = thumbnailHeightPx + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (thumbnails.isEmpty() || videoDurationMs == 0) {
            return; // 数据未准备好
        }
        
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The four steps below run in this order so the mask darkens thumbnails and the handles
        // sit on top of the border.
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        
        // 1. 绘制缩略图条带
        drawThumbnails(canvas, availableWidth, availableHeight);
        
        // 2. 绘制遮罩（未选中区域）
        drawMask(canvas, availableWidth, availableHeight);
        
        // 3. 绘制选中区域边框
        drawSelectionBorder(canvas, availableWidth, availableHeight);
        
        // 4. 绘制滑块
        drawHandles(canvas, availableWidth, availableHeight);
    }
    
    /**
     * 绘制缩略图条带
     */
    private void drawThumbnails(Canvas canvas, int width, int height) {
        // Each slot is one tenth of the width however many bitmaps loaded, and integer division
        // leaves any remainder blank at the right, e.g. 1005 px gives ten 100 px slots.
        int thumbnailWidth = width / THUMBNAIL_COUNT;
        
        for (int i = 0; i < thumbnails.size(); i++) {
            Bitmap thumbnail = thumbnails.get(i);
            float left = getPaddingLeft() + i * thumbnailWidth;
            float top = getPaddingTop();
            
            // 计算缩略图绘制区域（拉伸填满）
            RectF dst = new RectF(left, top, left + thumbnailWidth, top + height);
            // A null source rectangle draws the whole bitmap, stretched to fill the slot
            // regardless of its aspect ratio.
            canvas.drawBitmap(thumbnail, null, dst, thumbnailPaint);
        }
    }
    
    /**
     * 绘制遮罩（未选中区域）
     */
    private void drawMask(Canvas canvas, int width, int height) {
        // Masks are drawn only where the range stops short of an edge; a full-length selection
        // leaves the strip undimmed.
        float startX = getPixelForTime(trimStartMs, width);
        float endX = getPixelForTime(trimEndMs, width);
        
        // 左侧遮罩
        if (startX > 0) {
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), 
                           getPaddingLeft() + startX, getPaddingTop() + height, maskPaint);
        }
        
        // 右侧遮罩
        if (endX < width) {
            canvas.drawRect(getPaddingLeft() + endX, getPaddingTop(), 
                           getPaddingLeft() + width, getPaddingTop() + height, maskPaint);
        }
    }
    
    /**
     * 绘制选中区域边框
     */
    private void drawSelectionBorder(Canvas canvas, int width, int height) {
        float startX = getPixelForTime(trimStartMs, width);
        float endX = getPixelForTime(trimEndMs, width);
        
        RectF borderRect = new RectF(
            getPaddingLeft() + startX,
            getPaddingTop(),
            getPaddingLeft() + endX,
            getPaddingTop() + height
        );
        
        // A stroke paint outlines the rectangle, with the stroke centered on its edges.
        canvas.drawRect(borderRect, handleBorderPaint);
    }
    
    /**
     * 绘制滑块
     */
    private void drawHandles(Canvas canvas, int width, int height) {
        // Handles are centered on the boundary x, so at time 0 or the full length half a handle
        // extends into the padding.
        float startX = getPixelForTime(trimStartMs, width);
        float endX = getPixelForTime(trimEndMs, width);
        
        // 左滑块
        RectF leftHandle = new RectF(
            getPaddingLeft() + startX - handleWidthPx / 2f,
            getPaddingTop(),
            getPaddingLeft() + startX + handleWidthPx / 2f,
            getPaddingTop() + height
        );
        canvas.drawRect(leftHandle, handlePaint);
        canvas.drawRect(leftHandle, handleBorderPaint);
        
        // 右滑块
        RectF rightHandle = new RectF(
            getPaddingLeft() + endX - handleWidthPx / 2f,
            getPaddingTop(),
            getPaddingLeft() + endX + handleWidthPx / 2f,
            getPaddingTop() + height
        );
        canvas.drawRect(rightHandle, handlePaint);
        canvas.drawRect(rightHandle, handleBorderPaint);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 数据未加载时不响应拖动
        if (thumbnails.isEmpty() || videoDurationMs == 0) {
            return false;
        }
        
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Puts the touch in the same content-relative frame that getPixelForTime returns.
        float touchX = event.getX() - getPaddingLeft();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = touchX;
                
                // 判断按下位置落在哪个滑块上
                touchState = detectTouchTarget(touchX, availableWidth);
                
                // Returning true claims the gesture so later MOVE events arrive here; touches away
                // from both handles return false.
                return touchState != TouchState.NONE;
                
            case MotionEvent.ACTION_MOVE:
                if (touchState != TouchState.NONE) {
                    float deltaX = touchX - lastTouchX;
                    lastTouchX = touchX;
                    
                    handleDrag(deltaX, availableWidth);
                    return true;
                }
                // Falls through to super.onTouchEvent when no handle is being dragged.
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the drag target before the event is handed to super.onTouchEvent.
                touchState = TouchState.NONE;
                break;
        }
        
        return super.onTouchEvent(event);
    }
    
    /**
     * 检测触摸目标
     * 触摸点落在滑块热区（半个滑块宽度 + 额外扩充）内即选中该滑块，左滑块优先
     * @param touchX 触摸点
     * @param availableWidth 可用宽度
     * @return 触摸状态
     */
    private TouchState detectTouchTarget(float touchX, int availableWidth) {
        // With density 2 the hot zone is 40 / 2 + 20 = 40 px on each side of a handle, so a touch
        // at x = 130 selects a handle at x = 100.
        float startX = getPixelForTime(trimStartMs, availableWidth);
        float endX = getPixelForTime(trimEndMs, availableWidth);
        
        // 触摸热区大小（滑块宽度的一半 + 额外扩充）
        float touchSize = handleWidthPx / 2f + handleTouchExtraPx;
        
        // 点击到左滑块热区
        if (Math.abs(touchX - startX) <= touchSize) {
            // Left is tested first, so when both hot zones cover the touch on a short range the
            // left handle wins.
            return TouchState.DRAGGING_LEFT;
        }
        // 点击到右滑块热区
        if (Math.abs(touchX - endX) <= touchSize) {
            return TouchState.DRAGGING_RIGHT;
        }
        
        return TouchState.NONE;
    }
    
    /**
     * 处理滑块拖动
     * @param deltaX 拖动距离（像素）
     * @param availableWidth 可用宽度
     */
    private void handleDrag(float deltaX, int availableWidth) {
        // 计算时间变化量（毫秒）
        long deltaTime = (long) ((deltaX / availableWidth) * videoDurationMs);
        
        // deltaTime is a proportional share of the length truncated toward zero, e.g. 3.4 px on
        // 1000 px of a 60000 ms video gives 204 ms.
        if (touchState == TouchState.DRAGGING_LEFT) {
            // 拖动左滑块
            long newStartMs = trimStartMs + deltaTime;
            
            // 约束：不能小于0，不能超过结束时间，保持最小时长
            newStartMs = Math.max(0, newStartMs);
            // Applied after the zero floor, so the end-based limit prevails, e.g. with the end at
            // 5000 ms the start can reach at most 4000 ms.
            newStartMs = Math.min(trimEndMs - MIN_TRIM_DURATION_MS, newStartMs);
            
            // Only a real change redraws and notifies, so dragging against a limit fires no
            // repeated callbacks.
            if (newStartMs != trimStartMs) {
                trimStartMs = newStartMs;
                invalidate();
                
                // 通过listener通知外部
                if (listener != null) {
                    listener.onTrimPositionChanged(trimStartMs, trimEndMs);
                }
            }
            
        } else if (touchState == TouchState.DRAGGING_RIGHT) {
            // 拖动右滑块
            long newEndMs = trimEndMs + deltaTime;
            
            // 约束：不能小于开始时间+最小时长，不能超过总时长
            newEndMs = Math.max(trimStartMs + MIN_TRIM_DURATION_MS, newEndMs);
            // Applied after the minimum-length floor, so the video length caps the end even if
            // start plus one second would exceed it.
            newEndMs = Math.min(videoDurationMs, newEndMs);
            
            if (newEndMs != trimEndMs) {
                trimEndMs = newEndMs;
                invalidate();
                
                // 通过listener通知外部
                if (listener != null) {
                    listener.onTrimPositionChanged(trimStartMs, trimEndMs);
                }
            }
        }
    }
    
    /**
     * 时间转像素坐标
     */
    private float getPixelForTime(long timeMs, int availableWidth) {
        if (videoDurationMs == 0) return 0;
        // The long product is taken before the float cast, e.g. 15000 ms of 60000 ms on 1000 px
        // gives 250 px.
        return (float) (timeMs * availableWidth) / videoDurationMs;
    }
    
    /**
     * 设置滑块位置变化监听器
     */
    public void setOnTrimPositionChangeListener(OnTrimPositionChangeListener listener) {
        // Holds one listener, replacing any earlier one; passing null stops callbacks.
        this.listener = listener;
    }
    
    /**
     * 监听器接口
     */
    public interface OnTrimPositionChangeListener {
        /**
         * 滑块位置变化回调
         * @param trimStartMs 裁剪开始时间
         * @param trimEndMs 裁剪结束时间
         */
        void onTrimPositionChanged(long trimStartMs, long trimEndMs);
    }
    
    /**
     * 获取当前裁剪开始时间
     */
    public long getTrimStartMs() {
        // Starts at 0, is reset on each load and changes only through left-handle drags.
        return trimStartMs;
    }
    
    /**
     * 获取当前裁剪结束时间
     */
    public long getTrimEndMs() {
        // Equals the full length after a load and changes only through right-handle drags.
        return trimEndMs;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 回收缩略图资源
        for (Bitmap bitmap : thumbnails) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        thumbnails.clear();
    }
}
