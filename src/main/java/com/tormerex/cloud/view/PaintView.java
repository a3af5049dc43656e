package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tormerex.cloud.bean.PathNode;

import java.util.List;

/**
 * A signature pad: the finger draws on a white bitmap with the pen (or erases with the eraser),
 * and every touch point is reported to a listener in screen pixels, which convertCoordinate
 * turns into density-independent ones. An attached PathNode that already holds points is drawn
 * again when the pad gets its size.
 */
public class PaintView extends View {

    public static int penColor = Color.BLACK;
    public static int penWidth = 4;
    public static int eraserWidth = 20;

    public interface PathListener {
        void onPathPoint(float x, float y, int touchEvent, boolean isPaint);
    }

    private Bitmap mBitmap;
    private Canvas bitmapCanvas;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private boolean isPaint = true;
    private PathNode pathNode;
    private PathListener pathListener;
    private float lastX, lastY;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void attachPathNode(boolean isPaint, PathNode pathNode) {
        this.isPaint = isPaint;
        this.pathNode = pathNode;
    }

    public void setOnPathListener(PathListener listener) {
        this.pathListener = listener;
    }

    /** A screen coordinate in density-independent units, as the points are stored. */
    public float convertCoordinate(float value) {
        return value / getResources().getDisplayMetrics().density;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(mBitmap);
            clear();
            replay();
        }
    }

    private void applyPaint(boolean pen, int width) {
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(width * density);
        paint.setXfermode(pen ? null : new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setColor(pen ? penColor : Color.WHITE);
    }

    private void replay() {
        if (pathNode == null || pathNode.getPathList() == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        List<PathNode.Node> nodes = pathNode.getPathList();
        for (PathNode.Node node : nodes) {
            applyPaint(node.IsPaint, node.IsPaint ? node.PenWidth : node.EraserWidth);
            if (node.IsPaint) {
                paint.setColor(node.PenColor);
            }
            stroke(node.TouchEvent, node.x * density, node.y * density);
        }
        path.reset();
    }

    private void stroke(int action, float x, float y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                return;
        }
        lastX = x;
        lastY = y;
        if (bitmapCanvas != null) {
            bitmapCanvas.drawPath(path, paint);
        }
        if (action == MotionEvent.ACTION_UP) {
            path.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return true;
        }
        float x = event.getX(), y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            applyPaint(isPaint, isPaint ? penWidth : eraserWidth);
        }
        stroke(action, x, y);
        if (pathListener != null) {
            pathListener.onPathPoint(x, y, action, isPaint);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, bitmapPaint);
        }
    }

    /** Paints the pad white. */
    public void clear() {
        if (bitmapCanvas != null) {
            bitmapCanvas.drawColor(Color.WHITE);
        }
        invalidate();
    }

    /** Drops the stroke in progress. */
    public void reset() {
        path.reset();
        invalidate();
    }

    /** Ends the stroke in progress, as a lifted finger would. */
    public void pause() {
        path.reset();
    }
}
