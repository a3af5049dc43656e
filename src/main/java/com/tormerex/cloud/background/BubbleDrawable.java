/*
 * Draws a speech-bubble shape: a rectangle, with rounded corners when the radius allows, plus a
 * triangular arrow on one of twelve edge positions. The path is always built as if the arrow sat
 * on the top edge, and draw then rotates the canvas by 0, 90, 180 or -90 degrees around the
 * content centre to move it to the chosen side. On each draw the bounds go to updateBounds, which
 * first calls updateArrowOffset to set rotation, arrowBounds and arrowOffset, then one of the two
 * path builders. Padding from setPadding holds room for the stroke and arrow, and getPadding and
 * getOutline both use it.
 */
package com.tormerex.cloud.background;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;

public class BubbleDrawable extends Drawable {

    public enum ArrowPosition {
        LEFT_TOP(11), LEFT_CENTER(12), LEFT_BOTTOM(13),
        TOP_LEFT(21), TOP_CENTER(22), TOP_RIGHT(23),
        RIGHT_TOP(31), RIGHT_CENTER(32), RIGHT_BOTTOM(33),
        BOTTOM_LEFT(41), BOTTOM_CENTER(42), BOTTOM_RIGHT(43);

        int code;

        ArrowPosition(int code) {
            this.code = code;
        }

        /**
         * Lets updateBounds decide whether the arrow height is taken from the body's height (top
         * or bottom arrow) or from its width (side arrow).
         */
        public boolean isTopOrBottom() {
            switch (this) {
                case TOP_LEFT:
                case TOP_CENTER:
                case TOP_RIGHT:
                case BOTTOM_LEFT:
                case BOTTOM_CENTER:
                case BOTTOM_RIGHT:
                    return true;
                default:
                    return false;
            }
        }

    }

    /**
     * Stored in left, top, right, bottom order, the order getPadding and getOutline read it in.
     */
    private int[] padding = new int[4];
    private ArrowPosition position;
    private float arrowWidth;
    private float arrowHeight;
    /**
     * Caller's raw arrow offset, read differently per position; arrowOffset holds the clamped
     * distance actually used along the path's top edge.
     */
    private float arrowPosition;
    private float radius;
    private Path path = new Path();
    private RectF contentRect = new RectF();
    private RectF boundsRect = new RectF();
    private RectF arrowBounds;
    private int strokeWidth;
    private int strokeColor;
    private int fillColor;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float arrowOffset;
    /**
     * Canvas rotation in degrees that turns the top-arrow path toward the chosen side.
     */
    private float rotation;
    /**
     * Drawable alpha, 0 to 255, multiplied into each colour's own alpha in draw.
     */
    private int alpha = 255;

    public BubbleDrawable(float arrowWidth, float arrowHeight, float arrowPosition, float radius, int strokeWidth, int strokeColor, int fillColor, ArrowPosition position) {
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        this.arrowPosition = arrowPosition;
        this.position = position;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        // Must run after position and strokeWidth are assigned, because setPadding reads both.
        setPadding(0, 0, 0, 0);
    }

    /**
     * @param radius 角的半径
     * @param offset 角偏移值对齐
     */
    private void updateArrowOffset(float radius, float offset) {
        // max is the furthest start for the arrow that still leaves the corner radius and the
        // stroke clear at the far end, e.g. width 200, arrowWidth 20, radius 10, offset 2 gives
        // 168.
        float max = 0;
        arrowOffset = arrowPosition;

        if (position == ArrowPosition.LEFT_TOP || position == ArrowPosition.LEFT_CENTER || position == ArrowPosition.LEFT_BOTTOM) {
            rotation = -90;
            // For side arrows the path is built in a box with width and height swapped around the
            // same centre, so a ±90 rotation makes it cover contentRect.
            arrowBounds = new RectF(contentRect.centerX() - contentRect.height() / 2f, contentRect.centerY() - contentRect.width() / 2f
                    , contentRect.centerX() + contentRect.height() / 2f, contentRect.centerY() + contentRect.width() / 2f);
            max = contentRect.height() - arrowWidth - radius - offset;
            if (position == ArrowPosition.LEFT_TOP) {
                if (arrowPosition <= radius) {
                    arrowOffset = max;
                    return;
                } else {
                    // Rotating by -90 carries the left end of the top edge to the bottom of the
                    // left side, so the offset is measured back from the far end: height -
                    // arrowWidth - arrowPosition.
                    arrowOffset = Math.max(contentRect.height() - arrowWidth - arrowPosition, radius);
                }
            } else if (position == ArrowPosition.LEFT_CENTER) {
                if (arrowPosition >= 0) {
                    // A zero arrowPosition centres the arrow: height/2 - arrowWidth/2; positive
                    // values move it upward on screen.
                    arrowOffset = Math.max(contentRect.height() / 2f - arrowWidth / 2f - arrowPosition, radius);
                } else {
                    arrowOffset = Math.min(contentRect.height() / 2f - arrowWidth / 2f - arrowPosition, max);
                }
            } else if (position == ArrowPosition.LEFT_BOTTOM) {
                if (arrowPosition >= -radius) {
                    arrowOffset = radius;
                } else {
                    arrowOffset = Math.min(-arrowPosition, max);
                }
            }
        } else if (position == ArrowPosition.TOP_LEFT || position == ArrowPosition.TOP_CENTER || position == ArrowPosition.TOP_RIGHT) {
            rotation = 0;
            arrowBounds = new RectF(contentRect);
            max = contentRect.width() - arrowWidth - radius - offset;
            if (position == ArrowPosition.TOP_LEFT) {
                if (arrowPosition <= radius) {
                    // An arrowPosition inside the corner radius is pushed out to the radius, e.g.
                    // 5 with radius 10 gives 10; 180 on a 200-wide box is clamped to max.
                    arrowOffset = radius;
                } else {
                    arrowOffset = Math.min(arrowPosition, max);
                }
            } else if (position == ArrowPosition.TOP_CENTER) {
                if (arrowPosition > 0) {
                    // Centre start plus the shift, e.g. width 200, arrowWidth 20, arrowPosition 0
                    // gives 90, leaving the arrow centred.
                    arrowOffset = Math.min(contentRect.width() / 2f - arrowWidth / 2f + arrowPosition, max);
                } else {
                    arrowOffset = Math.max(contentRect.width() / 2f - arrowWidth / 2f + arrowPosition, radius);
                }
            } else if (position == ArrowPosition.TOP_RIGHT) {
                if (arrowPosition >= -radius) {
                    arrowOffset = max;
                    return;
                } else {
                    arrowOffset = Math.max(contentRect.width() - arrowWidth + arrowPosition, radius);
                }
            }
        } else if (position == ArrowPosition.RIGHT_TOP || position == ArrowPosition.RIGHT_CENTER || position == ArrowPosition.RIGHT_BOTTOM) {
            // A +90 rotation carries the left end of the top edge to the top of the right side, so
            // here arrowPosition is used directly.
            rotation = 90;
            arrowBounds = new RectF(contentRect.centerX() - contentRect.height() / 2f, contentRect.centerY() - contentRect.width() / 2f
                    , contentRect.centerX() + contentRect.height() / 2f, contentRect.centerY() + contentRect.width() / 2f);
            max = contentRect.height() - arrowWidth - radius - offset;
            if (position == ArrowPosition.RIGHT_TOP) {
                if (arrowPosition >= radius) {
                    arrowOffset = Math.min(arrowPosition, max);
                    return;
                } else {
                    arrowOffset = radius;
                }
            } else if (position == ArrowPosition.RIGHT_CENTER) {
                if (arrowPosition >= 0) {
                    arrowOffset = Math.min(contentRect.height() / 2f - arrowWidth / 2f + arrowPosition, max);
                } else {
                    arrowOffset = Math.max(contentRect.height() / 2f - arrowWidth / 2f + arrowPosition, radius);
                }
            } else if (position == ArrowPosition.RIGHT_BOTTOM) {
                if (arrowPosition >= -radius) {
                    arrowOffset = max;
                    return;
                } else {
                    arrowOffset = Math.max(contentRect.height() - arrowWidth + arrowPosition, radius);
                }
            }
        } else if (position == ArrowPosition.BOTTOM_LEFT || position == ArrowPosition.BOTTOM_CENTER || position == ArrowPosition.BOTTOM_RIGHT) {
            // A 180 rotation reverses left and right, so bottom offsets are mirrored like the
            // left-side ones.
            rotation = 180;
            arrowBounds = new RectF(contentRect);
            max = contentRect.width() - arrowWidth - radius - offset;
            if (position == ArrowPosition.BOTTOM_LEFT) {
                if (arrowPosition <= radius) {
                    arrowOffset = max;
                    return;
                } else {
                    arrowOffset = Math.max(contentRect.width() - arrowWidth - arrowPosition, radius);
                }
            } else if (position == ArrowPosition.BOTTOM_CENTER) {
                if (arrowPosition > 0) {
                    arrowOffset = Math.max(contentRect.width() / 2f - arrowWidth / 2f - arrowPosition, radius);
                } else {
                    arrowOffset = Math.min(contentRect.width() / 2f - arrowWidth / 2f - arrowPosition, max);
                }
            } else if (position == ArrowPosition.BOTTOM_RIGHT) {
                if (arrowPosition >= -radius) {
                    arrowOffset = radius;
                } else {
                    arrowOffset = Math.min(-arrowPosition, max);
                }
            }
        }
    }

    private void buildBubblePath(RectF rect, Path path, float strokeWidth, float arrowPosition) {
        path.reset();
        // Every coordinate is inset by half the stroke so the stroke stays inside rect; the body's
        // top edge starts arrowHeight below rect.top, leaving room for the arrow tip.
        path.moveTo(rect.left + strokeWidth / 2f, rect.top + strokeWidth / 2f + arrowHeight);
        path.lineTo(rect.left + strokeWidth / 2f + arrowPosition, rect.top + strokeWidth / 2f + arrowHeight);
        // Apex of the arrow, at rect.top, halfway across the arrow's base.
        path.lineTo(rect.left + strokeWidth / 2f + arrowPosition + arrowWidth / 2f, rect.top + strokeWidth / 2f);
        path.lineTo(rect.left + strokeWidth / 2f + arrowPosition + arrowWidth, rect.top + strokeWidth / 2f + arrowHeight);
        // After the arrow the outline runs clockwise: top-right, bottom-right, bottom-left, then
        // close returns to the start.
        path.lineTo(rect.right - strokeWidth / 2f, rect.top + strokeWidth / 2f + arrowHeight);
        path.lineTo(rect.right - strokeWidth / 2f, rect.bottom - strokeWidth / 2f);
        path.lineTo(rect.left + strokeWidth / 2f, rect.bottom - strokeWidth / 2f);
        path.close();
    }

    private void buildRoundedBubblePath(RectF rect, Path path, float strokeWidth, float arrowPosition, float radius) {
        path.reset();
        // Arc ovals are squares with side 2 × radius, so each quarter arc spans one corner.
        float mRadius = radius * 2;
        // Starts no further right than the diameter, so the top-left arc's closing line meets the
        // arrow base.
        float startX = rect.left + Math.min(arrowPosition, mRadius);
        path.moveTo(startX + strokeWidth / 2f, rect.top + strokeWidth / 2f + arrowHeight);
        path.lineTo(rect.left + strokeWidth / 2f + arrowPosition, rect.top + strokeWidth / 2f + arrowHeight);
        path.lineTo(rect.left + strokeWidth / 2f + arrowPosition + arrowWidth / 2f, rect.top + strokeWidth / 2f);
        path.lineTo(rect.left + strokeWidth / 2f + arrowPosition + arrowWidth, rect.top + strokeWidth / 2f + arrowHeight);
        path.lineTo(rect.right - strokeWidth / 2f - radius, rect.top + strokeWidth / 2f + arrowHeight);
        // Each arcTo sweeps 90 degrees clockwise, starting at 270 (top-right), then 0
        // (bottom-right), 90 (bottom-left) and 180 (top-left); arcTo adds a line to each arc's
        // start point.
        path.arcTo(new RectF(rect.right - strokeWidth / 2f - mRadius, rect.top + strokeWidth / 2f + arrowHeight, rect.right - strokeWidth / 2f, rect.top + strokeWidth / 2f + arrowHeight + mRadius), 270, 90);
        path.lineTo(rect.right - strokeWidth / 2f, rect.bottom - strokeWidth / 2f - radius);
        path.arcTo(new RectF(rect.right - strokeWidth / 2f - mRadius, rect.bottom - strokeWidth / 2f - mRadius, rect.right - strokeWidth / 2f, rect.bottom - strokeWidth / 2f), 0, 90);
        path.lineTo(rect.left + strokeWidth / 2f + radius, rect.bottom - strokeWidth / 2f);
        path.arcTo(new RectF(rect.left + strokeWidth / 2f, rect.bottom - strokeWidth / 2f - mRadius, rect.left + strokeWidth / 2f + mRadius, rect.bottom - strokeWidth / 2f), 90, 90);
        path.lineTo(rect.left + strokeWidth / 2f, rect.top + strokeWidth / 2f + arrowHeight + radius);
        path.arcTo(new RectF(rect.left + strokeWidth / 2f, rect.top + strokeWidth / 2f + arrowHeight, rect.left + strokeWidth / 2f + mRadius, rect.top + strokeWidth / 2f + arrowHeight + mRadius), 180, 90);
        path.close();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // Each side reserves the stroke width; the arrow side also reserves the arrow height. For
        // example stroke 2, arrowHeight 10, TOP_CENTER and setPadding(4,4,4,4) gives {6,16,6,6}.
        padding[0] = left + strokeWidth;
        padding[1] = top + strokeWidth;
        padding[2] = right + strokeWidth;
        padding[3] = bottom + strokeWidth;

        switch (position) {
            case LEFT_TOP:
            case LEFT_CENTER:
            case LEFT_BOTTOM:
                // The compound assignment casts the float sum back to int, dropping any fraction
                // of arrowHeight.
                padding[0] += arrowHeight;
                break;
            case RIGHT_TOP:
            case RIGHT_CENTER:
            case RIGHT_BOTTOM:
                padding[2] += arrowHeight;
                break;
            case TOP_LEFT:
            case TOP_CENTER:
            case TOP_RIGHT:
                padding[1] += arrowHeight;
                break;
            case BOTTOM_LEFT:
            case BOTTOM_CENTER:
            case BOTTOM_RIGHT:
                padding[3] += arrowHeight;
                break;
        }
    }

    public void updateBounds(RectF bounds) {
        // The path is rebuilt only when bounds are non-empty and differ from the last ones.
        if (bounds != null && !bounds.isEmpty() && !bounds.equals(contentRect)) {
            contentRect.set(bounds);
            float sqrWidth, sqrHeight;
            // sqrWidth and sqrHeight are the body size without arrow and stroke, so the radius can
            // be capped at half the shorter side.
            if (position.isTopOrBottom()) {
                sqrWidth = contentRect.width() - strokeWidth * 2;
                sqrHeight = contentRect.height() - arrowHeight;
            } else {
                sqrWidth = contentRect.width() - arrowHeight - strokeWidth * 2;
                sqrHeight = contentRect.height();
            }
            sqrHeight = sqrHeight - strokeWidth * 2;
            // Example: 200x100 bounds, top arrow, stroke 2, arrowHeight 10, radius 50 gives 196 by
            // 86 and r = min(50, 43) = 43.
            float r = Math.min(radius, Math.min(sqrWidth, sqrHeight) / 2f);
            updateArrowOffset(r, strokeWidth);
            // Rounded corners need a positive radius no smaller than the stroke; otherwise the
            // square-cornered path is built.
            if (r > 0 && (strokeWidth <= 0 || strokeWidth <= r)) {
                buildRoundedBubblePath(arrowBounds, path, strokeWidth, arrowOffset, r);
            } else {
                buildBubblePath(arrowBounds, path, strokeWidth, arrowOffset);
            }
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect rect = getBounds();
        // Bounds are recomputed on every draw, but updateBounds skips the rebuild while they are
        // unchanged.
        boundsRect.set(rect.left, rect.top, rect.right, rect.bottom);
        updateBounds(boundsRect);
        canvas.save();
        // save and restore keep this rotation from reaching later drawing on the same canvas.
        canvas.rotate(rotation, contentRect.centerX(), contentRect.centerY());
        paint.setStrokeWidth(strokeWidth);

        // FILL_AND_STROKE with the stroke width makes the fill reach the outer edge of the stroke,
        // so no gap shows under a border.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(fillColor);
        // setColor also replaces the paint's alpha, so the combined alpha is set after it, e.g.
        // fill alpha 128 and drawable alpha 128 give 64.
        paint.setAlpha(Color.alpha(fillColor) * alpha / 255);
        canvas.drawPath(path, paint);
        // Stroke border
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setAlpha(Color.alpha(strokeColor) * alpha / 255);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Colours may carry alpha and parts of the bounds are left undrawn, so the drawable is
        // reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void getOutline(@NonNull Outline outline) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The outline is the bounds shrunk by the padding, so the arrow and stroke are left
            // out of it.
            Rect rect = new Rect(getBounds());
            rect.left += padding[0];
            rect.top += padding[1];
            rect.right -= padding[2];
            rect.bottom -= padding[3];

            // Uses the configured radius, not the capped one updateBounds computes for the path.
            outline.setRoundRect(rect, radius);
            outline.setAlpha(getAlpha() / 255f);
        }
    }

    @Override
    public boolean isStateful() {
        return false;
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
        // Returning true tells callers the drawable supplies its own padding.
        return true;
    }
}
