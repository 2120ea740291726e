/*
 * A drawing view that keeps pen strokes, lines, pictures and text as StrokeRecords on a SketchData
 * page, all in board coordinates that the page's scale and translation map to the view. Touches
 * flow from onTouchEvent into touchDown, touchMove and touchUp, which build, move or erase
 * records; once a second finger arrives, the scale detector takes the gesture and zoom pans and
 * scales the page. Every visible change ends in refresh, which invalidates the view and, while a
 * record surface is set and not paused, also draws a frame into it; changed adds a call to the
 * draw listener. drawPage renders a page for the screen, the saved PNG and thumbnails alike. Undo
 * and redo move records between the page's records and redoRecords, and adding a record, finishing
 * a stroke or erasing clears redoRecords.
 */
package com.mm.whiteboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import app.media.FileUtils;

import com.mm.whiteboard.bean.SketchData;
import com.mm.whiteboard.bean.StrokeRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 白板画布. Edit modes: 1 pen, 2 image (drag a picture), 3 eraser, 4 text. Everything is kept in
 * board coordinates; the page's zoom maps them to the view (see SketchData).
 */
public class SketchView extends View {
    /**
     * Values for setEditMode; touchDown, touchMove and touchUp branch on them.
     */
    public static final int EDIT_STROKE = 1;
    public static final int EDIT_PHOTO = 2;
    public static final int EDIT_ERASER = 3;
    public static final int EDIT_TEXT = 4;
    /**
     * Thumbnail width in pixels; the height keeps the board's ratio, e.g. a 1080x1920 board gives
     * 240x427.
     */
    private static final int THUMBNAIL_WIDTH = 240;

    /**
     * Called from changed, after records are added or removed or a page is set.
     */
    public interface OnDrawChangedListener {
        void onDrawChanged();
    }

    /**
     * Gets the new zoom from zoom and from setSketchData.
     */
    public interface OnScaleListener {
        void onScaleChanged(float scale);
    }

    /**
     * touchUp hands it a new text record placed at the tap and colored with the current color and
     * alpha; the record is not on the page until it is passed to addStrokeRecord.
     */
    public interface TextWindowCallback {
        void onText(View anchor, StrokeRecord record);
    }

    /**
     * Shared by backgrounds, PDF pages and pictures; bitmap filtering smooths them when they are
     * scaled.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private SketchData data = new SketchData();
    private OnDrawChangedListener drawChangedListener;
    private OnScaleListener scaleListener;
    private TextWindowCallback textWindowCallback;
    /**
     * lastEditMode never holds EDIT_PHOTO; see setEditMode.
     */
    private int editMode = EDIT_STROKE;
    private int lastEditMode = EDIT_STROKE;
    /**
     * Passed to StrokeRecord and createPaint; a type that createPaint's switch does not list, such
     * as this default 2, gets the plain round pen.
     */
    private int strokeType = 2;
    private int strokeColor = Color.BLACK;
    private int strokeAlpha = 255;
    /**
     * In view pixels; createPaint divides it by the zoom, so a new stroke looks this wide at the
     * zoom in use when it is drawn.
     */
    private float strokeWidth = 4;
    /**
     * Eraser diameter in view pixels.
     */
    private float eraserSize = 40;
    /**
     * Stroke being drawn; it is already in data.records so it shows while drawing, and it is null
     * between strokes.
     */
    private StrokeRecord current;
    /**
     * Picture being dragged in image mode, or null.
     */
    private StrokeRecord moving;
    /**
     * downX, downY, lastX and lastY are board coordinates; focusX and focusY are the view position
     * of the last scale focus.
     */
    private float downX, downY, lastX, lastY, focusX, focusY;
    /** Set when a second finger comes down; the gesture then only zooms until the next press. */
    private boolean multiTouch;
    /**
     * Where drawRecordFrame mirrors the board; null when not recording.
     */
    private Surface recordSurface;
    private boolean recordPaused;

    public SketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Storing the starting focus lets the first zoom step keep the board point under
                // it in place.
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // A double tap and drag must draw, not zoom.
        scaleDetector.setQuickScaleEnabled(false);
    }

    public void setOnDrawChangedListener(OnDrawChangedListener listener) {
        drawChangedListener = listener;
    }

    public void setOnScaleListener(OnScaleListener listener) {
        scaleListener = listener;
    }

    public void setTextWindowCallback(TextWindowCallback callback) {
        textWindowCallback = callback;
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * The image mode only moves the page's pictures, so it is not kept as the last edit mode: a
     * page switch returns to the last pen, eraser or text mode.
     */
    public void setEditMode(int mode) {
        editMode = mode;
        if (mode != EDIT_PHOTO) {
            lastEditMode = mode;
        }
    }

    public int getLastEditMode() {
        return lastEditMode;
    }

    public int getStrokeType() {
        return strokeType;
    }

    public void setStrokeType(int type) {
        strokeType = type;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeAlpha(int alpha) {
        strokeAlpha = alpha;
    }

    /**
     * Type 2 sets the stroke width, any other type the eraser size, both in view pixels.
     */
    public void setSize(int size, int type) {
        // Sizes below 1 become 1, e.g. setSize(0, 2) gives a stroke width of 1.
        if (type == 2) {
            strokeWidth = Math.max(1, size);
        } else {
            eraserSize = Math.max(1, size);
        }
    }

    public int getStrokeRecordCount() {
        return data.records.size();
    }

    public int getRedoCount() {
        return data.redoRecords.size();
    }

    /**
     * The newest record, picture or text included, moves to redo: records A, B, C after two undos
     * are A with redo C, B, and one redo gives A, B.
     */
    public void undo() {
        if (!data.records.isEmpty()) {
            data.redoRecords.add(data.records.remove(data.records.size() - 1));
            changed();
        }
    }

    public void redo() {
        if (!data.redoRecords.isEmpty()) {
            data.records.add(data.redoRecords.remove(data.redoRecords.size() - 1));
            changed();
        }
    }

    /**
     * Removes every record of the page and goes back to the pen, as the fragment highlights it.
     * The background and the PDF page stay.
     */
    public void clear() {
        // current and moving are dropped because they point at records of the cleared list.
        data.records.clear();
        data.redoRecords.clear();
        current = null;
        moving = null;
        setEditMode(EDIT_STROKE);
        changed();
    }

    /**
     * Readies a page that is not shown yet, e.g. a PDF page, by drawing its thumbnail.
     */
    public void prepareSketchData(SketchData sketchData) {
        // Only the thumbnail is drawn, at the view's current board size; the shown page and the
        // listeners are untouched.
        sketchData.thumbnailBM = createThumbnail(sketchData);
    }

    public void setSketchData(SketchData sketchData) {
        // current and moving belong to the old page; the scale listener gets the new page's own
        // zoom.
        data = sketchData;
        current = null;
        moving = null;
        if (scaleListener != null) {
            scaleListener.onScaleChanged(data.scale);
        }
        changed();
    }

    /**
     * Page switch: the page left keeps an up-to-date thumbnail for the page list.
     */
    public void updateSketchData(SketchData sketchData) {
        // The thumbnail must be drawn before data is replaced, or it would show the new page.
        updateThumbnail();
        setSketchData(sketchData);
    }

    public void updateThumbnail() {
        data.thumbnailBM = createThumbnail(data);
    }

    public void setPDFBitmap(Bitmap bitmap) {
        // refresh, not changed: the PDF page and background are not records, so the draw listener
        // is not called.
        data.pdfBM = bitmap;
        refresh();
    }

    public void setBackgroundByPath(String path) {
        // On failure decode shows its own message and the old background stays.
        Bitmap bitmap = decode(path);
        if (bitmap != null) {
            data.background = bitmap;
            refresh();
        }
    }

    public void addPhotoByPath(String path) {
        Bitmap bitmap = decode(path);
        if (bitmap != null) {
            addPhotoByBitmap(bitmap);
        }
    }

    /**
     * The picture is put in the middle of the visible board, shrunk to at most half of it.
     */
    public void addPhotoByBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // max turns bitmap pixels into board units: half the visible width and height, and never
        // more than 1/s, so no picture shows larger than its pixels; e.g. scale 1, a 1080x1920
        // board and a 4000x3000 picture give min(0.135, 0.32, 1) = 0.135, so 540x405.
        float s = data.scale;
        float max = Math.min(Math.min(boardWidth() / 2f / s / bitmap.getWidth(), boardHeight() / 2f / s / bitmap.getHeight()), 1 / s);
        float w = bitmap.getWidth() * max, h = bitmap.getHeight() * max;
        // The view's center in board coordinates, so the picture lands where the user looks even
        // when zoomed or panned.
        float cx = toBoardX(boardWidth() / 2f), cy = toBoardY(boardHeight() / 2f);
        StrokeRecord record = new StrokeRecord(StrokeRecord.TYPE_PHOTO);
        record.bitmap = bitmap;
        record.rect = new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        addStrokeRecord(record);
    }

    /**
     * Adds a finished record. A text is laid out with its textPaint, wrapped at textWidth.
     */
    public void addStrokeRecord(StrokeRecord record) {
        if (record.text != null) {
            // One-line width, rounded up and capped by textWidth when that is positive, so 300.2
            // becomes 301, or 200 with textWidth 200; at least 1 goes to StaticLayout.
            int width = (int) Math.ceil(Layout.getDesiredWidth(record.text, record.textPaint));
            if (record.textWidth > 0) {
                width = Math.min(width, record.textWidth);
            }
            record.textLayout = new StaticLayout(record.text, record.textPaint, Math.max(1, width), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            // Without a rect, textOffX and textOffY are taken as view coordinates and turned into
            // the board position.
            if (record.rect == null) {
                record.rect = new RectF(toBoardX(record.textOffX), toBoardY(record.textOffY), 0, 0);
            }
            // The rect takes the layout's size; drawPage draws the layout from the rect's
            // top-left.
            record.rect.right = record.rect.left + record.textLayout.getWidth();
            record.rect.bottom = record.rect.top + record.textLayout.getHeight();
        }
        data.records.add(record);
        // A new record makes the undone ones unreachable, so redo is emptied.
        data.redoRecords.clear();
        changed();
    }

    /**
     * Writes the page, unzoomed, as a PNG into the materials folder, where the materials screen
     * lists it.
     */
    public void save() {
        // Board-sized and drawn with drawPage, not drawBoard, so the PNG is the whole page at
        // scale 1, whatever the view's zoom or pan.
        Bitmap bitmap = Bitmap.createBitmap(boardWidth(), boardHeight(), Bitmap.Config.ARGB_8888);
        drawPage(new Canvas(bitmap), data);
        File dir = FileUtils.getPdfDir(getContext());
        File file = new File(dir, FileUtils.createTimestampName("sketch") + ".png");
        // The folder must exist before the stream opens, or FileOutputStream fails.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(getContext(), "已保存到:" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("SketchView", "save", e);
            Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
        }
        // The bitmap is freed once compress has written it to the file.
        bitmap.recycle();
    }

    /**
     * From now on each change is also drawn into surface, until pauseRecord or stopRecord.
     */
    public void setRecordSurface(Surface surface) {
        // A frame is drawn at once so the surface holds the current board before any change.
        recordSurface = surface;
        recordPaused = false;
        drawRecordFrame();
    }

    public void pauseRecord() {
        recordPaused = true;
    }

    public void resumeRecord() {
        // Changes made while paused show in the recording at once.
        recordPaused = false;
        drawRecordFrame();
    }

    public void stopRecord() {
        // No further frames are drawn; the surface itself is not released here.
        recordSurface = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBoard(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so it tracks all pointers even when the rest of
        // this method ignores the event.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Only a new first press ends the multi-touch state.
        if (action == MotionEvent.ACTION_DOWN) {
            multiTouch = false;
        }
        if (event.getPointerCount() > 1 && !multiTouch) {
            multiTouch = true;
            // The stroke begun by the first finger was the start of a zoom.
            if (current != null) {
                data.records.remove(current);
                current = null;
                refresh();
            }
            // A dragged picture stays where it was dragged to.
            moving = null;
        }
        // After zooming, lifting one finger does not start drawing with the other; the gesture is
        // ignored until the next press.
        if (multiTouch) {
            return true;
        }
        float x = toBoardX(event.getX()), y = toBoardY(event.getY());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // One MOVE can batch several samples; feeding each keeps curves smooth and erasing
                // without gaps.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    touchMove(toBoardX(event.getHistoricalX(i)), toBoardY(event.getHistoricalY(i)));
                }
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL still ends the stroke, but only UP asks for text.
                touchUp(x, y, event, action == MotionEvent.ACTION_UP);
                break;
        }
        return true;
    }

    private void touchDown(float x, float y) {
        downX = lastX = x;
        downY = lastY = y;
        if (editMode == EDIT_STROKE) {
            current = new StrokeRecord(strokeType);
            current.paint = createPaint(strokeType);
            current.path = new Path();
            current.path.moveTo(x, y);
            current.points.add(new PointF(x, y));
            // Added now so it draws live; redo is cleared only when the stroke ends in touchUp.
            data.records.add(current);
        } else if (editMode == EDIT_ERASER) {
            // lastX equals x here, so erase checks just this one point.
            erase(x, y);
        } else if (editMode == EDIT_PHOTO) {
            List<StrokeRecord> records = data.records;
            // Newest first finds the topmost picture, since drawPage draws later records over
            // earlier ones; the loop stops at the first hit.
            for (int i = records.size() - 1; i >= 0 && moving == null; i--) {
                StrokeRecord record = records.get(i);
                if (record.type == StrokeRecord.TYPE_PHOTO && record.rect.contains(x, y)) {
                    moving = record;
                }
            }
        }
    }

    private void touchMove(float x, float y) {
        if (editMode == EDIT_STROKE && current != null) {
            int type = current.type;
            if (type == StrokeRecord.TYPE_LINE || type == StrokeRecord.TYPE_DASH_LINE) {
                // Straight from the press to the finger.
                current.path.rewind();
                current.path.moveTo(downX, downY);
                current.path.lineTo(x, y);
                // For lines, points holds only the press and the latest end: the old end is
                // removed before the new one is added below.
                if (current.points.size() > 1) {
                    current.points.remove(1);
                }
            } else {
                if (type == StrokeRecord.TYPE_TEXT_HIGHLIGHTER) {
                    // Marks a line of text, so it stays level.
                    y = downY;
                }
                // The last point is the control and the midpoint the end, which smooths the curve;
                // the path trails the finger by half a segment until touchUp closes it.
                current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            }
            current.points.add(new PointF(x, y));
        } else if (editMode == EDIT_ERASER) {
            erase(x, y);
        } else if (editMode == EDIT_PHOTO && moving != null) {
            // Offset in board units, so the picture follows the finger at any zoom.
            moving.rect.offset(x - lastX, y - lastY);
        } else {
            // Nothing to update, e.g. text mode or a press that hit no picture, so neither lastX
            // nor lastY move and nothing redraws.
            return;
        }
        lastX = x;
        lastY = y;
        refresh();
    }

    private void touchUp(float x, float y, MotionEvent event, boolean up) {
        // The stroke, the eraser and a dragged picture all reach the point where the finger lifts.
        touchMove(x, y);
        if (current != null) {
            // quadTo stops half way, so end at the finger; a tap leaves a dot.
            current.path.lineTo(lastX == downX && lastY == downY ? lastX + 0.5f : lastX, lastY);
            current = null;
            data.redoRecords.clear();
            changed();
        } else if (editMode == EDIT_PHOTO) {
            moving = null;
        } else if (editMode == EDIT_TEXT && up && textWindowCallback != null) {
            StrokeRecord record = new StrokeRecord(StrokeRecord.TYPE_TEXT);
            // textOffX and textOffY keep the tap's view position, rect its board position.
            record.textOffX = (int) event.getX();
            record.textOffY = (int) event.getY();
            record.rect = new RectF(x, y, x, y);
            record.textPaint.setColor(strokeColor);
            record.textPaint.setAlpha(strokeAlpha);
            textWindowCallback.onText(this, record);
        }
    }

    /**
     * Removes every record the eraser touches on its way from the last point to (x, y).
     */
    private void erase(float x, float y) {
        // Radius in board units: eraserSize 40 at scale 2 gives 10.
        float r = eraserSize / 2 / data.scale;
        float dx = x - lastX, dy = y - lastY;
        // Samples half a radius apart so a fast swipe leaves no gaps: 50 units with r 10 gives 50
        // / 5 + 1 = 11 steps; the floor of 1 keeps tiny erasers from needing huge step counts.
        int steps = (int) (Math.hypot(dx, dy) / Math.max(1, r / 2)) + 1;
        boolean removed = false;
        // s starts at 1 because lastX, lastY was checked by the previous call.
        for (int s = 1; s <= steps; s++) {
            float px = lastX + dx * s / steps, py = lastY + dy * s / steps;
            // Walking backwards keeps removals from skipping the next record.
            for (int i = data.records.size() - 1; i >= 0; i--) {
                if (data.records.get(i).hit(px, py, r)) {
                    data.records.remove(i);
                    removed = true;
                }
            }
        }
        if (removed) {
            data.redoRecords.clear();
            changed();
        }
    }

    /**
     * Scales by factor about the focus. The board point under the last focus moves to the new
     * focus, so two fingers also pan.
     */
    private void zoom(float factor, float fx, float fy) {
        // Clamped to 0.5 to 5, so 4.8 times 1.1 gives 5.
        float scale = Math.max(0.5f, Math.min(5f, data.scale * factor));
        // The board point is found with the old scale and translation, before they change.
        float bx = toBoardX(focusX), by = toBoardY(focusY);
        data.scale = scale;
        // Puts that board point under the new focus: board x 100 at scale 2 with focus 300 gives
        // transX 100.
        data.transX = fx - bx * scale;
        data.transY = fy - by * scale;
        focusX = fx;
        focusY = fy;
        if (scaleListener != null) {
            scaleListener.onScaleChanged(scale);
        }
        refresh();
    }

    /**
     * Pen looks per stroke type, from the current color, alpha and width.
     */
    private Paint createPaint(int type) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(strokeColor);
        float width = strokeWidth;
        int alpha = strokeAlpha;
        switch (type) {
            case 3: // 荧光笔: glow around the line
                // SOLID keeps the line opaque inside and blurs only outside, with a radius of
                // width plus 6.
                paint.setMaskFilter(new BlurMaskFilter(width + 6, BlurMaskFilter.Blur.SOLID));
                break;
            case 4: // 黑板笔: wide, rough chalk
                width *= 2;
                // Alpha 255 becomes 191.
                alpha = alpha * 3 / 4;
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setPathEffect(new DiscretePathEffect(4, width / 3));
                break;
            case StrokeRecord.TYPE_DASH_LINE: // 虚线
                paint.setStrokeCap(Paint.Cap.BUTT);
                // Dash and gap grow with width: width 4 gives 22 on and 16 off.
                paint.setPathEffect(new DashPathEffect(new float[]{width * 3 + 10, width * 2 + 8}, 0));
                break;
            case 6: // 钢笔: thin, square ends
                width *= 0.6f;
                paint.setStrokeCap(Paint.Cap.SQUARE);
                paint.setStrokeJoin(Paint.Join.MITER);
                break;
            case 7: // 记号笔
                width *= 3;
                // Alpha 255 becomes 102.
                alpha = alpha * 2 / 5;
                paint.setStrokeCap(Paint.Cap.SQUARE);
                break;
            case StrokeRecord.TYPE_TEXT_HIGHLIGHTER: // 文本荧光笔
                width *= 5;
                // Alpha 255 becomes 63.
                alpha = alpha / 4;
                paint.setStrokeCap(Paint.Cap.BUTT);
                break;
        }
        paint.setAlpha(alpha);
        // Width 4 at scale 2 becomes 2 board units; it stays fixed in board units after later
        // zooms.
        paint.setStrokeWidth(Math.max(1, width / data.scale));
        return paint;
    }

    /**
     * changed is for record changes; refresh alone only redraws.
     */
    private void changed() {
        refresh();
        if (drawChangedListener != null) {
            drawChangedListener.onDrawChanged();
        }
    }

    private void refresh() {
        invalidate();
        drawRecordFrame();
    }

    private void drawRecordFrame() {
        Surface surface = recordSurface;
        if (surface == null || recordPaused) {
            return;
        }
        try {
            // Any failure is logged and skipped so drawing on screen goes on.
            Canvas canvas = surface.lockHardwareCanvas();
            try {
                // Stretches the view size onto the surface, then drawBoard adds the zoom, so the
                // frame shows what the screen shows.
                canvas.scale(canvas.getWidth() / (float) boardWidth(), canvas.getHeight() / (float) boardHeight());
                drawBoard(canvas);
            } finally {
                // Posting in finally keeps every lock paired with an unlock even if drawing
                // throws.
                surface.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            Log.w("SketchView", "record frame", e);
        }
    }

    /** The page as shown, with its zoom. */
    private void drawBoard(Canvas canvas) {
        canvas.save();
        canvas.translate(data.transX, data.transY);
        canvas.scale(data.scale, data.scale);
        drawPage(canvas, data);
        canvas.restore();
    }

    /** The page in board coordinates: white, background (cropped to fill), PDF page (fitted), records. */
    private void drawPage(Canvas canvas, SketchData page) {
        int w = boardWidth(), h = boardHeight();
        canvas.drawColor(Color.WHITE);
        if (page.background != null) {
            canvas.save();
            // A cropped background overflows the board, so it is clipped to it.
            canvas.clipRect(0, 0, w, h);
            canvas.drawBitmap(page.background, null, fit(page.background, w, h, true), bitmapPaint);
            canvas.restore();
        }
        if (page.pdfBM != null && !page.pdfBM.isRecycled()) {
            // Fitted whole inside the board, with blank bars where the ratios differ.
            canvas.drawBitmap(page.pdfBM, null, fit(page.pdfBM, w, h, false), bitmapPaint);
        }
        // List order is drawing order, so later records are on top.
        for (StrokeRecord record : page.records) {
            if (record.type == StrokeRecord.TYPE_PHOTO) {
                canvas.drawBitmap(record.bitmap, null, record.rect, bitmapPaint);
            } else if (record.textLayout != null) {
                canvas.save();
                canvas.translate(record.rect.left, record.rect.top);
                record.textLayout.draw(canvas);
                canvas.restore();
            } else if (record.path != null) {
                canvas.drawPath(record.path, record.paint);
            }
        }
    }

    private static RectF fit(Bitmap bitmap, int w, int h, boolean crop) {
        float sx = w / (float) bitmap.getWidth(), sy = h / (float) bitmap.getHeight();
        // A 1000x500 bitmap on a 1080x1920 board: cropping uses 3.84, giving 3840x1920 at left
        // -1380; fitting uses 1.08, giving 1080x540 at top 690.
        float s = crop ? Math.max(sx, sy) : Math.min(sx, sy);
        float bw = bitmap.getWidth() * s, bh = bitmap.getHeight() * s;
        return new RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
    }

    private Bitmap createThumbnail(SketchData page) {
        // Uses drawPage, so the thumbnail shows the whole page without the view's zoom.
        float s = THUMBNAIL_WIDTH / (float) boardWidth();
        // The floor of 1 keeps the bitmap height from rounding to 0.
        Bitmap bitmap = Bitmap.createBitmap(THUMBNAIL_WIDTH, Math.max(1, Math.round(boardHeight() * s)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(s, s);
        drawPage(canvas, page);
        return bitmap;
    }

    /**
     * Decodes a picture no larger than about twice the board; null (with a message) if it can't.
     */
    private Bitmap decode(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the picture's size into outWidth and outHeight.
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        options.inSampleSize = 1;
        int max = 2 * Math.max(boardWidth(), boardHeight());
        // Doubles until both sides fit: with max 3840, 8000x6000 needs 4, giving 2000x1500.
        while (options.outWidth / options.inSampleSize > max || options.outHeight / options.inSampleSize > max) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // outWidth is not positive when the first pass could not read the file, so the second
        // decode is skipped.
        Bitmap bitmap = options.outWidth > 0 ? decodeFile(path, options) : null;
        if (bitmap == null) {
            Toast.makeText(getContext(), "图片加载失败", Toast.LENGTH_SHORT).show();
        }
        return bitmap;
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        // A file that can't be opened gives null, the same as data decodeStream can't read.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** Width of the board; the screen's before the first layout. */
    private int boardWidth() {
        // getWidth is 0 before layout, so the screen width stands in.
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int boardHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Undoes drawBoard's translate and then scale.
     */
    private float toBoardX(float viewX) {
        return (viewX - data.transX) / data.scale;
    }

    private float toBoardY(float viewY) {
        return (viewY - data.transY) / data.scale;
    }
}
