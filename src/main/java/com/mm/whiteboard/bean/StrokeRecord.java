package com.mm.whiteboard.bean;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * One thing drawn on a page. Types 1-8 are pen strokes: 1 line, 2 brush, 3 neon pen, 4 blackboard
 * brush, 5 dash line, 6 ink pen, 7 highlighter, 8 text highlighter. TYPE_TEXT and TYPE_PHOTO are
 * a text and a picture. All coordinates are board coordinates.
 */
public class StrokeRecord {
    public static final int TYPE_LINE = 1;
    public static final int TYPE_DASH_LINE = 5;
    public static final int TYPE_TEXT_HIGHLIGHTER = 8;
    public static final int TYPE_TEXT = 9;
    public static final int TYPE_PHOTO = 10;

    public int type;
    /** Stroke path and paint (types 1-8). */
    public Path path;
    public Paint paint;
    /** The stroke's points, for the eraser. */
    public final List<PointF> points = new ArrayList<>();
    /** Bounds of a picture or text. */
    public RectF rect;
    public Bitmap bitmap;
    public String text;
    /** Tap position in view pixels, where the fragment opens the text box. */
    public int textOffX;
    public int textOffY;
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /** Wrap width in pixels; 0 or less means no limit. */
    public int textWidth;
    public StaticLayout textLayout;

    public StrokeRecord(int strokeType) {
        type = strokeType;
    }

    /**
     * Whether a circle of radius r at (x, y) touches this record.
     */
    public boolean hit(float x, float y, float r) {
        if (rect != null) {
            return x > rect.left - r && x < rect.right + r && y > rect.top - r && y < rect.bottom + r;
        }
        float d = r + (paint == null ? 0 : paint.getStrokeWidth() / 2);
        for (int i = 0; i < points.size(); i++) {
            PointF a = points.get(i);
            PointF b = points.get(Math.min(i + 1, points.size() - 1));
            float dx = b.x - a.x, dy = b.y - a.y, len = dx * dx + dy * dy;
            float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len));
            if (Math.hypot(x - a.x - t * dx, y - a.y - t * dy) <= d) {
                return true;
            }
        }
        return false;
    }
}
