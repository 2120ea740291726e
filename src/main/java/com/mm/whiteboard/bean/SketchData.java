package com.mm.whiteboard.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 白板的一页: its records (strokes, pictures, texts) in drawing order, the undone ones, and the
 * page's pictures. scale, transX and transY are the page's zoom: a board point p is shown at
 * p * scale + trans.
 */
public class SketchData {
    public final List<StrokeRecord> records = new ArrayList<>();
    public final List<StrokeRecord> redoRecords = new ArrayList<>();
    /** Rendered PDF page, drawn under the strokes; null for a plain page. */
    public Bitmap pdfBM;
    /** Small copy of the page for the page list. */
    public Bitmap thumbnailBM;
    public Bitmap background;
    public float scale = 1f;
    public float transX;
    public float transY;
}
