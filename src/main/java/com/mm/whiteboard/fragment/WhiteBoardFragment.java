/*
 * Runs a multi-page drawing board: it binds the toolbar and popup panels to a SketchView, keeps
 * one SketchData per page in sketchDataList, and swaps the active entry when the user pages.
 * Opening a PDF renders every page into a bitmap in pdfPages and builds one SketchData per bitmap,
 * while images from the pickers and the question screen are placed as photos. Screen recording
 * goes through the ScreenRecorder singleton. A persistent input surface is shared by the recorder
 * and the SketchView, and a Timer counts elapsed seconds. Pause, resume and stop keep the buttons,
 * the timer and the view in step. onCreateView must call bindViews before initIconSize,
 * setupPopups and initSketchData, because each of these uses the bound views.
 */
package com.mm.whiteboard.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.screenrecord.callback.RecordCallback;
import app.download.ScreenRecorder;
import app.imageselect.ImagePicker;
import app.media.BitmapUtils;
import app.media.DensityUtils;
import app.media.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mm.whiteboard.App;
import com.mm.whiteboard.R;
import com.mm.whiteboard.activity.MaterialActivity;
import com.mm.whiteboard.activity.QuestionActivity;
import com.mm.whiteboard.activity.WebActivity;
import com.mm.whiteboard.adapter.SketchDataListAdapter;
import com.mm.whiteboard.bean.SketchData;
import com.mm.whiteboard.bean.StrokeRecord;
import com.mm.whiteboard.common.BaseFragment;
import com.mm.whiteboard.common.FileType;
import com.mm.whiteboard.view.SketchView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for SketchView draw and scale changes and for every toolbar and menu
 * button, so all clicks arrive in onClick and are told apart by view id.
 */
public class WhiteBoardFragment extends BaseFragment implements SketchView.OnDrawChangedListener, View.OnClickListener, SketchView.OnScaleListener {
    /**
     * The five colours are picked by the colour radio group in onStrokeColorChanged, and black is
     * also its fallback.
     */
    public static final int blackColor = Color.parseColor("#ff000000");
    public static final int redColor = Color.parseColor("#ffff4444");
    public static final int greenColor = Color.parseColor("#ff99cc00");
    public static final int orangeColor = Color.parseColor("#ffffbb33");
    public static final int blueColor = Color.parseColor("#ff33b5e5");
    /**
     * These sizes are static, so they are shared by every instance. watchSketchSize fills them
     * only while both are 0, so a measurement is kept until a configuration change clears them.
     */
    public static int sketchWidth;
    /**
     * adjustForKeyboard compares textY against this height minus the keyboard height.
     */
    public static int sketchHeight;
    /**
     * Measured height of the window's decor view, taken in the same pass as the sketch sizes.
     */
    public static int decorHeight;
    public View controlLayout;
    public ImageView menuButton;
    public ImageView penButton;
    public ImageView lineButton;
    public ImageView eraserButton;
    public ImageView undoButton;
    public ImageView redoButton;
    public ImageView imageButton;
    public ImageView textButton;
    public ImageView clearButton;
    public ImageView moreButton;
    public ImageView recordButton;
    public ImageView stopButton;
    public TextView zoomText;
    public TextView timeText;
    public ImageView saveButton;
    public TextView pageIndicator;
    public Activity activity;
    public PopupWindow strokePopup;
    public PopupWindow sizePopup;
    public PopupWindow textPopup;
    public PopupWindow menuPopup;
    public View strokePanel;
    public View sizePanel;
    public View textPanel;
    public View menuPanel;
    public SeekBar strokeWidthSeekBar;
    public SeekBar alphaSeekBar;
    public SeekBar sizeSeekBar;
    /**
     * Numeric stroke type last chosen from the type radio group. Both onStrokeTypeChanged and the
     * pen click write it before passing it to the SketchView.
     */
    public int strokeType;
    public RadioGroup strokeTypeGroup;
    public RadioGroup colorGroup;
    public ImageView strokePreview;
    public ImageView alphaPreview;
    public ImageView sizePreview;
    public EditText textInput;
    /**
     * Intrinsic width of the eraser icon in pixels. applySketchScale treats it as 100 percent when
     * it sizes the previews and the stroke.
     */
    public int iconSize;
    /**
     * Paths from the last picker result, handed back to the picker through setSelectedPaths on the
     * next pickImages call.
     */
    public ArrayList<String> selectedPaths;
    /**
     * Null whenever no count is running. Both startTimer and removeTimerScheduleTask cancel the
     * old instance before it is dropped.
     */
    public Timer timer;
    /**
     * Set to the typed name plus ".mp4" in onFileNameConfirmed before stopRecording(true).
     * onRecordingFinished renames the saved file to it.
     */
    public String pendingFileName;
    /**
     * These sizes are in dp and become pixels through DensityUtils.dp2px in the popup setup
     * methods.
     */
    public int popupWidth = 300;
    public int strokePopupHeight = 275;
    public int sizePopupHeight = 90;
    /**
     * Root view height minus visible frame height, recomputed on every global layout pass.
     */
    public int keyboardHeight;
    /**
     * The recorder's paused state, captured in onPause before pauseRecording pauses it anyway.
     */
    public boolean pausedByUser;
    /**
     * Kept in one field so watchSketchSizeChanges can remove and add the same listener instance.
     */
    private final ViewTreeObserver.OnPreDrawListener sketchSizeWatcher = this::watchSketchSize;
    /**
     * Offsets of the text record being edited, copied by showTextAt and read by adjustForKeyboard.
     */
    public int textX;
    public int textY;
    /**
     * Index equals the zero-based page number, so currentPage indexes straight into this list.
     */
    public final List<SketchData> sketchDataList = new ArrayList<>();
    /**
     * One rendered bitmap per PDF page, in page order. recyclePdfPages frees them before another
     * PDF is loaded.
     */
    public final List<Bitmap> pdfPages = new ArrayList<>();
    /**
     * Incremented on the Timer thread and read on the UI thread in updateTimeText.
     */
    public int recordSeconds = 0;
    /**
     * currentPage is zero-based. pageCount is the total shown in the indicator, and showNextPage
     * raises it when the user moves past the last page.
     */
    public int currentPage = 0;
    public int pageCount = 1;
    /**
     * Decides whether page changes also swap the PDF bitmap and whether initSketchData builds
     * pages from pdfPages.
     */
    public boolean isPdf = false;
    public SketchView sketchView;

    public static WhiteBoardFragment newInstance() {
        return new WhiteBoardFragment();
    }

    /**
     * Appends to sketchDataList and does not clear it, so openFile clears the list first. In PDF
     * mode each bitmap gets its own SketchData, prepared by the view, and the entry at currentPage
     * is shown. Otherwise one blank page is added and shown. Both paths end in stroke mode with
     * the pen highlighted and the page text refreshed.
     */
    public final void initSketchData() {
        if (isPdf) {
            for (Bitmap pdfBM : pdfPages) {
                SketchData data = new SketchData();
                data.pdfBM = pdfBM;
                sketchView.prepareSketchData(data);
                sketchDataList.add(data);
            }
            // openFile resets currentPage to 0 before calling here, so the first page is shown
            // after a load.
            sketchView.setSketchData(sketchDataList.get(currentPage));
        } else {
            SketchData data = new SketchData();
            sketchDataList.add(data);
            sketchView.setSketchData(data);
        }
        sketchView.setEditMode(SketchView.EDIT_STROKE);
        selectToolButton(penButton);
        updatePageText();
    }

    /**
     * Calling it with no timer does nothing. cancel stops further ticks, purge drops the cancelled
     * task from the queue, and the null lets startTimer build a fresh Timer.
     */
    public void removeTimerScheduleTask() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer.purge();
        timer = null;
    }

    @Override
    public void onDrawChanged() {
        // The selected state marks whether each button has work to do: undo needs at least one
        // stroke record, and redo needs a non-zero redo count.
        undoButton.setSelected(sketchView.getStrokeRecordCount() > 0);
        redoButton.setSelected(sketchView.getRedoCount() > 0);
    }

    /**
     * Must run before setupPopups, because the seek bars' initial setProgress calls reach
     * applySketchScale, which reads iconSize.
     */
    public final void initIconSize() {
        Drawable iconDrawable = getResources().getDrawable(R.drawable.icon_eraser);
        iconSize = iconDrawable.getIntrinsicWidth();
        selectToolButton(penButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for popups, orientation checks and the input method service, which are used
        // outside lifecycle callbacks.
        activity = getActivity();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-registers the pre-draw listener. The statics are cleared first, so the sizes are taken
        // again for the new configuration.
        sketchWidth = 0;
        sketchHeight = 0;
        watchSketchSizeChanges();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when a recording is still open and it was not already paused when the
        // fragment left the screen.
        if (ScreenRecorder.getInstance().isRecording() && !pausedByUser) {
            resumeRecording();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs even when nothing is recording. onResume resumes only if the recorder still reports
        // recording and the user had not paused it before leaving.
        pausedByUser = ScreenRecorder.getInstance().isPaused();
        pauseRecording();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the count and zeroes the seconds so a later recording starts from 00:00.
        resetRecordTimer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_white_board, container, false);
        // A global layout pass also happens when the soft keyboard opens or closes, so
        // adjustForKeyboard recomputes keyboardHeight each time.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustForKeyboard(rootView));
        bindViews(rootView);
        initIconSize();
        setupPopups();
        initSketchData();
        return rootView;
    }

    public final void bindViews(View rootView) {
        GridView pageGridView = rootView.findViewById(R.id.gv_page);
        sketchView = rootView.findViewById(R.id.sketchView);
        controlLayout = rootView.findViewById(R.id.editLayout);
        menuButton = rootView.findViewById(R.id.menu);
        penButton = rootView.findViewById(R.id.pen);
        lineButton = rootView.findViewById(R.id.line);
        eraserButton = rootView.findViewById(R.id.eraser);
        undoButton = rootView.findViewById(R.id.undo);
        redoButton = rootView.findViewById(R.id.redo);
        imageButton = rootView.findViewById(R.id.image);
        textButton = rootView.findViewById(R.id.text);
        clearButton = rootView.findViewById(R.id.clear);
        moreButton = rootView.findViewById(R.id.more);
        recordButton = rootView.findViewById(R.id.record);
        stopButton = rootView.findViewById(R.id.stop);
        ImageView orientationButton = rootView.findViewById(R.id.screen_orientation);
        zoomText = rootView.findViewById(R.id.zoom);
        timeText = rootView.findViewById(R.id.time);
        ImageView nextPageButton = rootView.findViewById(R.id.next);
        ImageView previousButton = rootView.findViewById(R.id.prev);
        saveButton = rootView.findViewById(R.id.save);
        pageIndicator = rootView.findViewById(R.id.pager);
        sketchView.setOnDrawChangedListener(this);
        sketchView.setOnScaleListener(this);
        penButton.setOnClickListener(this);
        lineButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        pageIndicator.setOnClickListener(this);
        // SketchView passes the anchor view and the record whose text is being edited. showTextAt
        // stores the offsets and opens the text popup.
        sketchView.setTextWindowCallback((v, record) -> showTextAt(v, record));
        // The panels are inflated without a parent because each becomes the content of a
        // PopupWindow in setupPopups.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        strokePanel = layoutInflater.inflate(R.layout.stroke_panel, null);
        strokePreview = strokePanel.findViewById(R.id.stroke_preview);
        alphaPreview = strokePanel.findViewById(R.id.alpha_preview);
        strokeWidthSeekBar = strokePanel.findViewById(R.id.stroke_width);
        alphaSeekBar = strokePanel.findViewById(R.id.alpha);
        strokeTypeGroup = strokePanel.findViewById(R.id.stroke_type);
        colorGroup = strokePanel.findViewById(R.id.stroke_color);
        sizePanel = layoutInflater.inflate(R.layout.eraser_size, null);
        sizePreview = sizePanel.findViewById(R.id.stroke_preview);
        sizeSeekBar = sizePanel.findViewById(R.id.stroke_width);
        textPanel = layoutInflater.inflate(R.layout.text_panel, null);
        textInput = textPanel.findViewById(R.id.txt_query);
        menuPanel = layoutInflater.inflate(R.layout.menu_panel, null);
        // Menu entries share onClick with the toolbar and are told apart by view id.
        menuPanel.findViewById(R.id.open_background).setOnClickListener(this);
        menuPanel.findViewById(R.id.open_guide).setOnClickListener(this);
        menuPanel.findViewById(R.id.open_material).setOnClickListener(this);
        menuPanel.findViewById(R.id.open_pic).setOnClickListener(this);
        menuPanel.findViewById(R.id.open_question).setOnClickListener(this);
        // Registered here because sketchView only exists once it has been found above.
        watchSketchSizeChanges();
    }

    /**
     * minute holds seconds / 60 and second holds the remainder. For example, 125 gives "02:05".
     * Values of 100 or more in minute print three digits: 6000 gives "100:00".
     */
    public final String formatTime(int seconds) {
        int minute = seconds / 60;
        // For non-negative input this equals seconds modulo 60.
        int second = seconds - minute * 60;
        String minuteStr = minute + "";
        if (minute < 10) {
            minuteStr = "0" + minuteStr;
        }
        String secondStr = second + "";
        if (second < 10) {
            secondStr = "0" + secondStr;
        }
        return String.format("%s:%s", minuteStr, secondStr);
    }

    @Override
    public void onScaleChanged(float scale) {
        // Landscape and portrait use different string resources. Multiplying by 100 turns the
        // factor into a percentage, so a scale of 1.5 is formatted as 150.
        if (BitmapUtils.isLandscape(activity)) {
            zoomText.setText(getString(R.string.zoom_hor, scale * 100));
        } else {
            zoomText.setText(getString(R.string.zoom_ver, scale * 100));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imgPath;
        // Codes 2 and 3 come from pickImages, 4 from the material screen and 5 from the question
        // screen. Any other code reaches the final branch as the screen-capture consent result.
        if (requestCode == 2) {// 选择图片
            if (resultCode == Activity.RESULT_OK) {
                selectedPaths = data.getStringArrayListExtra("select_result");
                if (selectedPaths == null || selectedPaths.size() == 0) {
                    Toast.makeText(getActivity(), "图片加载失败,请重试!", Toast.LENGTH_LONG).show();
                    return;
                }
                // pickImages sets single mode, so one path is expected. With more than one path,
                // an empty string is passed on.
                imgPath = selectedPaths.size() == 1 ? selectedPaths.get(0) : "";
                sketchView.addPhotoByPath(imgPath);
                sketchView.setEditMode(SketchView.EDIT_PHOTO);
                selectToolButton(imageButton);
            }
        } else if (requestCode == 3) {// 选择背景
            if (resultCode == Activity.RESULT_OK) {
                selectedPaths = data.getStringArrayListExtra("select_result");
                if (selectedPaths == null || selectedPaths.size() == 0) {
                    Toast.makeText(getActivity(), "图片加载失败,请重试!", Toast.LENGTH_LONG).show();
                    return;
                }
                imgPath = selectedPaths.size() == 1 ? selectedPaths.get(0) : "";
                sketchView.setBackgroundByPath(imgPath);
                Log.i("imgPath", imgPath);
            }
        } else if (requestCode == 4) {// 资料
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("select_result");
                openFile(path);
            }
        } else if (requestCode == 5) {// 问题
            if (resultCode == Activity.RESULT_OK) {
                String imagePath = data.getStringExtra("question_result");
                loadQuestionImage(imagePath);
            }
        } else {// 录屏
            if (resultCode == Activity.RESULT_OK) {
                // The recorder takes the consent result before capture starts. A refusal goes
                // through stopRecording(false), which resets the buttons, the timer and the view
                // without saving.
                ScreenRecorder.getInstance().handleActivityResult(requestCode, resultCode, data, false, true);
                startScreenRecording();
            } else {
                // 录屏失败
                stopRecording(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        int checkedId;
        if (viewId == R.id.pen) {
            // A second tap on an active freehand pen opens the stroke panel. Otherwise the stroke
            // type is restored from the checked radio button, so leaving line mode returns to the
            // chosen pen. A checked id not listed here leaves strokeType as it was.
            if (sketchView.getEditMode() == SketchView.EDIT_STROKE && sketchView.getStrokeType() != StrokeRecord.TYPE_LINE) {
                showToolPopup(v, 2);
            } else {
                checkedId = strokeTypeGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.type_brush) {
                    strokeType = 2;
                } else if (checkedId == R.id.type_blackboard_brush) {
                    strokeType = 4;
                } else if (checkedId == R.id.type_ink_pen) {
                    strokeType = 6;
                } else if (checkedId == R.id.type_highlighter) {
                    strokeType = 7;
                } else if (checkedId == R.id.type_text_highlighter) {
                    strokeType = StrokeRecord.TYPE_TEXT_HIGHLIGHTER;
                }
                sketchView.setStrokeType(strokeType);
            }
            sketchView.setEditMode(SketchView.EDIT_STROKE);
            selectToolButton(penButton);
        } else if (viewId == R.id.line) {
            // A second tap while already drawing lines opens the size panel. The first tap only
            // switches the stroke type to line.
            if (sketchView.getEditMode() == SketchView.EDIT_STROKE && sketchView.getStrokeType() == StrokeRecord.TYPE_LINE) {
                showToolPopup(v, 1);
            } else {
                sketchView.setStrokeType(StrokeRecord.TYPE_LINE);
            }
            sketchView.setEditMode(SketchView.EDIT_STROKE);
            selectToolButton(lineButton);
        } else if (viewId == R.id.undo) {
            sketchView.undo();
        } else if (viewId == R.id.redo) {
            sketchView.redo();
        } else if (viewId == R.id.clear) {
            sketchView.clear();
            selectToolButton(penButton);
        } else if (viewId == R.id.eraser) {
            sketchView.setEditMode(SketchView.EDIT_ERASER);
            selectToolButton(eraserButton);
        } else if (viewId == R.id.image) {
            sketchView.setEditMode(SketchView.EDIT_PHOTO);
            selectToolButton(imageButton);
        } else if (viewId == R.id.text) {
            sketchView.setEditMode(SketchView.EDIT_TEXT);
            selectToolButton(textButton);
        } else if (viewId == R.id.more) {
            // In landscape the menu sits 35 dp to the right of the button, raised by its height to
            // line up with it. In portrait it is shown 500 px above the anchor.
            if (BitmapUtils.isLandscape(activity)) {
                menuPopup.showAsDropDown(v, DensityUtils.dp2px(activity, 35f), -v.getHeight());
            } else {
                menuPopup.showAsDropDown(v, 0, -500);
            }
        } else if (viewId == R.id.open_pic) {
            menuPopup.dismiss();
            pickImages(2);
        } else if (viewId == R.id.open_background) {
            menuPopup.dismiss();
            pickImages(3);
        } else if (viewId == R.id.open_guide) {
            menuPopup.dismiss();
            // The guide screen returns nothing. The material and question screens reply through
            // onActivityResult with codes 4 and 5.
            startActivity(new Intent(requireActivity(), WebActivity.class));
        } else if (viewId == R.id.open_material) {
            menuPopup.dismiss();
            startActivityForResult(new Intent(requireActivity(), MaterialActivity.class), 4);
        } else if (viewId == R.id.record) {
            // The record button starts or ends a recording, while the stop button only toggles
            // pause.
            startOrStopRecording();
        } else if (viewId == R.id.stop) {
            togglePauseRecording();
        } else if (viewId == R.id.prev) {
            showPreviousPage();
        } else if (viewId == R.id.next) {
            showNextPage();
        } else if (viewId == R.id.menu) {
            showMainMenu();
        } else if (viewId == R.id.save) {
            sketchView.save();
        } else if (viewId == R.id.pager) {
            showPageList();
        } else if (viewId == R.id.open_question) { // 题库
            menuPopup.dismiss();
            startActivityForResult(new Intent(requireActivity(), QuestionActivity.class), 5);
        }
    }

    /**
     * Type 2 opens the stroke panel and any other value opens the size panel. In landscape the
     * panel sits 35 dp to the right of the anchor and is lifted by the anchor's height, and in
     * portrait it drops straight below.
     */
    public final void showToolPopup(View anchor, int type) {
        if (BitmapUtils.isLandscape(activity)) {
            if (type == 2) {
                strokePopup.showAsDropDown(anchor, DensityUtils.dp2px(activity, 35f), -anchor.getHeight());
            } else {
                sizePopup.showAsDropDown(anchor, DensityUtils.dp2px(activity, 35f), -anchor.getHeight());
            }
        } else {
            if (type == 2) {
                strokePopup.showAsDropDown(anchor, 0, 0);
            } else {
                sizePopup.showAsDropDown(anchor, 0, 0);
            }
        }
    }

    /**
     * keyboardHeight is the root height minus the visible frame: root 1200 with visible 800 gives
     * 400. If sketchHeight is 1100, text below 700 is covered, so at textY 900 the root is shifted
     * up by 400 and the popup is moved to the same offset showTextPopup uses. This depends on
     * sketchHeight having been measured by watchSketchSize.
     */
    private void adjustForKeyboard(View rootView) {

        // r will be populated with the coordinates of your view that area still visible.
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        int visibleHeight = r.bottom - r.top;
        keyboardHeight = rootView.getHeight() - visibleHeight;

        if (textY > sketchHeight - keyboardHeight) {
            rootView.setTop(-keyboardHeight);
            int offsetY = textY - sketchView.getHeight();
            textPopup.update(sketchView, textX, offsetY, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Stores the offsets before the popup opens so later keyboard layouts can reposition it.
     */
    private void showTextAt(View parent, StrokeRecord record) {
        textX = record.textOffX;
        textY = record.textOffY;

        showTextPopup(parent, record);
    }

    /**
     * Called from bindViews and onConfigurationChanged. The listener stays registered after each
     * draw because watchSketchSize returns true.
     */
    public final void watchSketchSizeChanges() {
        // One listener object, so registering again replaces it instead of adding another.
        sketchView.getViewTreeObserver().removeOnPreDrawListener(sketchSizeWatcher);
        sketchView.getViewTreeObserver().addOnPreDrawListener(sketchSizeWatcher);
        Log.i("getSketchSize", sketchHeight + "  " + sketchWidth);
    }

    /**
     * Runs before every draw but measures only while both statics are 0. Returning true lets the
     * draw go ahead.
     */
    private boolean watchSketchSize() {
        if (sketchHeight == 0 && sketchWidth == 0) {
            sketchHeight = sketchView.getMeasuredHeight();
            sketchWidth = sketchView.getMeasuredWidth();
            Log.i("onPreDraw", sketchHeight + "  " + sketchWidth);

            decorHeight = getActivity().getWindow().getDecorView().getMeasuredHeight();
            int decorWidth = getActivity().getWindow().getDecorView().getMeasuredWidth();
            Log.i("onPreDraw", "decor height:" + decorHeight + "   width:" + decorWidth);
            Log.i("onPreDraw", "controlLayout  height:" + controlLayout.getMeasuredHeight() + "   width:" + controlLayout.getMeasuredWidth());
        }
        return true;
    }

    /**
     * showAsDropDown places the popup below the anchor's bottom edge, so subtracting the view
     * height measures textOffY from the top instead. With height 1000 and textOffY 300 the y
     * offset is -700, which puts the popup 300 px below the top.
     */
    public final void showTextPopup(View parent, StrokeRecord record) {
        // 弹窗绘制文字
        textInput.requestFocus();
        textPopup.showAsDropDown(parent, record.textOffX, record.textOffY - sketchView.getHeight());
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling brings up the keyboard when it is hidden, so typing can start at once in the
        // focused input.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // This replaces the listener set in setupTextPopup. From then on, closing the popup writes
        // the typed text into this record.
        textPopup.setOnDismissListener(() -> applyTextRecord(record));
    }

    /**
     * Appends a blank page at the end and shows it, keeping the previous edit mode. showNextPage
     * calls it when currentPage already equals the new last index, so list position and page
     * number stay aligned.
     */
    public final void addPage() {
        // 新建一张草图
        SketchData data = new SketchData();
        sketchDataList.add(data);
        sketchView.updateSketchData(data);
        sketchView.setEditMode(sketchView.getLastEditMode());
        highlightTool(sketchView.getLastEditMode());
        updatePageText();
    }

    /**
     * Edit modes not listed leave the current highlight as it is. Stroke mode always lights the
     * pen button, even when lines are being drawn.
     */
    public final void highlightTool(int editMode) {
        switch (editMode) {
            case SketchView.EDIT_STROKE:
                selectToolButton(penButton);
                break;
            case SketchView.EDIT_PHOTO:
                selectToolButton(imageButton);
                break;
            case SketchView.EDIT_ERASER:
                selectToolButton(eraserButton);
                break;
            case SketchView.EDIT_TEXT:
                selectToolButton(textButton);
                break;
        }
    }

    public final void updatePageText() {
        // Shows a one-based number: currentPage 0 with pageCount 3 formats 1 and 3 into the pages
        // string.
        pageIndicator.setText(getString(R.string.pages, currentPage + 1, pageCount));
    }

    /**
     * Does nothing on the first page. Otherwise it loads the stored page, restores the last edit
     * mode and, for PDFs, sets that page's bitmap.
     */
    public final void showPreviousPage() {
        if (currentPage == 0) {
            return;
        }
        currentPage--;
        SketchData data = sketchDataList.get(currentPage);
        sketchView.updateSketchData(data);
        sketchView.setEditMode(sketchView.getLastEditMode());
        highlightTool(sketchView.getLastEditMode());
        updatePageText();
        if (isPdf && currentPage < pdfPages.size()) {
            sketchView.setPDFBitmap(pdfPages.get(currentPage));
        }
    }

    /**
     * With pageCount 1 and currentPage 0, currentPage becomes 1, which is not below pageCount.
     * pageCount rises to 2, addPage appends the new page, and the early return skips the PDF step
     * because the new page lies past the rendered pages. Within the count, a page missing from the
     * list is created, and an existing one is reloaded.
     */
    public final void showNextPage() {
        currentPage++;
        if (currentPage >= pageCount) {
            pageCount++;
            addPage();
            return;
        } else {
            if (currentPage >= sketchDataList.size()) {
                // 新建一张草图
                addPage();
            } else {
                SketchData data = sketchDataList.get(currentPage);
                sketchView.updateSketchData(data);
                sketchView.setEditMode(sketchView.getLastEditMode());
                highlightTool(sketchView.getLastEditMode());
                updatePageText();
            }
        }
        if (isPdf && currentPage < pdfPages.size()) {
            sketchView.setPDFBitmap(pdfPages.get(currentPage));
        }
    }

    /**
     * Ignores the current page and any index at or past the list size. pageCount is left
     * unchanged.
     */
    public final void goToPage(int page) {
        if (currentPage == page) {
            return;
        }
        if (page >= sketchDataList.size()) {
            return;
        }
        currentPage = page;
        SketchData data = sketchDataList.get(currentPage);
        sketchView.updateSketchData(data);
        sketchView.setEditMode(sketchView.getLastEditMode());
        highlightTool(sketchView.getLastEditMode());
        updatePageText();
        if (isPdf && currentPage < pdfPages.size()) {
            sketchView.setPDFBitmap(pdfPages.get(currentPage));
        }
    }

    /**
     * Clears all five tool backgrounds first, so only the given button stays highlighted.
     */
    public final void selectToolButton(ImageView v) {
        lineButton.setBackground(null);
        penButton.setBackground(null);
        imageButton.setBackground(null);
        textButton.setBackground(null);
        eraserButton.setBackground(null);
        v.setBackgroundResource(R.drawable.selected_bg);
    }

    /**
     * The code comes back as requestCode in onActivityResult, with 2 for a photo and 3 for a
     * background. The first two slots of xy are filled with the sketch's window position by
     * getLocationInWindow, and the width and height are then added so the picker receives the
     * sketch area.
     */
    public final void pickImages(int code) {
        ImagePicker imagePicker = ImagePicker.getInstance(getActivity());

        imagePicker.setShowCamera(true);
        imagePicker.setMaxCount(9);
        imagePicker.setSingleMode();
        imagePicker.setSelectedPaths(selectedPaths);

        Rect rect = new Rect();
        sketchView.getLocalVisibleRect(rect);

        int[] xy = new int[4];
        sketchView.getLocationInWindow(xy);
        xy[2] = sketchView.getWidth();
        xy[3] = sketchView.getHeight();

        imagePicker.start(this, xy, code);
    }

    /**
     * Without an open recording this asks for capture consent. With one, it pauses and shows the
     * save dialog, whose buttons save, resume or discard.
     */
    public final void startOrStopRecording() {
        if (!ScreenRecorder.getInstance().isRecording()) {
            startProjection();
        } else {
            pauseRecording();
            showSaveDialog();
        }
    }

    public final void togglePauseRecording() {
        if (ScreenRecorder.getInstance().isPaused()) {
            resumeRecording();
        } else {
            pauseRecording();
        }
    }

    /**
     * One persistent MediaCodec input surface is shared: the SketchView renders into it and the
     * recorder captures from it. The saved callback runs onRecordingFinished before hiding the
     * loading message. The timer continues from recordSeconds, which stopRecording and onDestroy
     * reset.
     */
    public final void startScreenRecording() {
        Surface surface = MediaCodec.createPersistentInputSurface();
        sketchView.setRecordSurface(surface);
        ScreenRecorder.getInstance().setSurface(surface);
        ScreenRecorder.getInstance().startCapture(new RecordCallback() {
            @Override
            public void onStart() {
                dismissLoading();
                Toast.makeText(requireContext(), "录制失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSaved(final File file, boolean save) {
                onRecordingFinished(file, save);
                dismissLoading();
            }
        });
        recordButton.setImageResource(R.drawable.ic_pause);
        stopButton.setImageResource(R.drawable.ic_resume);
        stopButton.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        startTimer();
    }

    /**
     * Saving with a pending name renames the file; when the rename fails the recording keeps its
     * first name. When saving is declined, the file is deleted.
     */
    public final void onRecordingFinished(File file, boolean save) {
        // The save flag comes from the recorder's onSaved callback.
        if (save) {
            if (!TextUtils.isEmpty(pendingFileName)) {
                File newFile = FileUtils.renameFile(file, pendingFileName);
                if (newFile == null) {
                    Toast.makeText(App.Companion.instance(), "保存失败", Toast.LENGTH_LONG).show();
                } else {
                    // The original is deleted only after renameFile returns a non-null file.
                    file.delete();
                    Toast.makeText(App.Companion.instance(), "录制成功:" + newFile.getName(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(App.Companion.instance(), "录制成功:" + file.getName(), Toast.LENGTH_LONG).show();
            }
        } else {
            file.delete();
        }
    }

    /**
     * Passes this fragment to the recorder. onActivityResult's final branch treats any request
     * code other than 2 to 5 as the capture result.
     */
    public final void startProjection() {
        ScreenRecorder.getInstance().startProjection(this);
    }

    /**
     * When saving, a loading message is shown first, and the onSaved callback in
     * startScreenRecording hides it. The recorder is stopped and then released, the controls
     * return to idle, and the seconds reset so the next recording starts at 00:00.
     */
    public final void stopRecording(boolean hasSave) {
        if (hasSave) {
            showMessageInActivity(requireActivity(), "保存中");
        }
        ScreenRecorder.getInstance().stopRecording(hasSave);
        ScreenRecorder.getInstance().release(getContext());

        recordButton.setImageResource(R.drawable.ic_record);
        stopButton.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);

        resetRecordTimer();
        sketchView.stopRecord();
    }

    /**
     * Also called from onPause and showMainMenu when nothing may be recording. It cancels only the
     * timer task, so recordSeconds is kept and resumeRecording continues the count.
     */
    public final void pauseRecording() {
        ScreenRecorder.getInstance().pauseRecording();
        recordButton.setImageResource(R.drawable.ic_record);
        stopButton.setImageResource(R.drawable.ic_pause_file);
        removeTimerScheduleTask();
        sketchView.pauseRecord();
    }

    /**
     * Mirrors pauseRecording: recorder first, then the icons, the count and the view.
     */
    public final void resumeRecording() {
        ScreenRecorder.getInstance().resumeRecording();
        recordButton.setImageResource(R.drawable.ic_pause);
        stopButton.setImageResource(R.drawable.ic_resume);
        resumeTimer();
        sketchView.resumeRecord();
    }

    /**
     * Builds a new Timer that counts on from the current recordSeconds.
     */
    public void resumeTimer() {
        startTimer();
    }

    public void resetRecordTimer() {
        removeTimerScheduleTask();
        recordSeconds = 0;
    }

    /**
     * Any running timer is cancelled first, so only one counts at a time. The first tick comes
     * after 500 ms and then every 1000 ms. Each tick increments on the Timer thread and posts the
     * text update to the UI thread, because views may only be touched there.
     */
    public void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                recordSeconds++;
                requireActivity().runOnUiThread(this::updateTimeText);
            }

            private void updateTimeText() {
                timeText.setText(formatTime(recordSeconds));
            }
        }, 500, 1000);
    }

    /**
     * The stroke popup setup fires applySketchScale through setProgress, so the previews and
     * iconSize must already exist.
     */
    public final void setupPopups() {
        setupStrokePopup();
        setupSizePopup();
        setupTextPopup();
        setupMenuPopup();
    }

    public final void setupMenuPopup() {
        menuPopup = new PopupWindow(activity);
        menuPopup.setContentView(menuPanel);
        menuPopup.setWidth(DensityUtils.dp2px(getActivity(), popupWidth));
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setFocusable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setAnimationStyle(R.style.popup_window_anim);
    }

    /**
     * Focusable with INPUT_METHOD_NEEDED lets the keyboard open for the popup's text field.
     */
    public final void setupTextPopup() {
        textPopup = new PopupWindow(activity);
        textPopup.setContentView(textPanel);
        textPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        textPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        textPopup.setFocusable(true);
        textPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        textPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        textPopup.setOnDismissListener(() -> commitText());
    }

    public final void setupStrokePopup() {
        strokePopup = new PopupWindow(activity);
        strokePopup.setContentView(strokePanel);
        strokePopup.setWidth(DensityUtils.dp2px(getActivity(), popupWidth));
        strokePopup.setHeight(DensityUtils.dp2px(getActivity(), strokePopupHeight));
        strokePopup.setFocusable(true);
        strokePopup.setBackgroundDrawable(new BitmapDrawable());
        strokePopup.setAnimationStyle(R.style.popup_window_anim);

        // The radio groups need no popup; their changes take effect as soon as a button is
        // checked.
        strokeTypeGroup.setOnCheckedChangeListener((group, checkedId) -> onStrokeTypeChanged(group, checkedId));

        colorGroup.setOnCheckedChangeListener((group, checkedId) -> onStrokeColorChanged(group, checkedId));

        strokeWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applySketchScale(progress, 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // setProgress reports a change when the value differs, which sets the initial stroke size:
        // with iconSize 96, round(0.96 * 3) gives 3 px.
        strokeWidthSeekBar.setProgress(3);

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps 0 to 100 onto 0 to 255 with integer division: 50 gives 12750 / 100 = 127.
                int alpha = progress * 255 / 100;
                sketchView.setStrokeAlpha(alpha);
                alphaPreview.setAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // 100 maps to 255, so strokes start fully opaque.
        alphaSeekBar.setProgress(100);
    }

    public final void setupSizePopup() {
        sizePopup = new PopupWindow(activity);
        sizePopup.setContentView(sizePanel);
        sizePopup.setWidth(DensityUtils.dp2px(getActivity(), popupWidth));
        sizePopup.setHeight(DensityUtils.dp2px(getActivity(), sizePopupHeight));
        sizePopup.setFocusable(true);
        sizePopup.setBackgroundDrawable(new BitmapDrawable());
        sizePopup.setAnimationStyle(R.style.popup_window_anim);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applySketchScale(progress, 1);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The eraser starts at half the icon size, so an iconSize of 96 gives 48 px.
        sizeSeekBar.setProgress(50);
    }

    /**
     * progress is raised to at least 1, so the size never reaches zero. size = round(iconSize /
     * 100 * progress): with iconSize 96 and progress 50 that is 48, and the margin on every side
     * is (96 - 48) / 2 = 24, which centres the preview in the icon's box. The difference is halved
     * in integer arithmetic first, so an odd difference rounds down: 93 / 2 gives 46. Type 2 sizes
     * the stroke preview, type 1 the eraser preview, and the same type goes to setSize.
     */
    public void applySketchScale(int progress, int type) {
        if (progress <= 1) {
            progress = 1;
        }
        int size = Math.round(iconSize / 100f * progress);
        // 保持图标居中显示
        int offset = Math.round((iconSize - size) / 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(offset, offset, offset, offset);
        if (type == 2) {
            strokePreview.setLayoutParams(params);
        } else {
            sizePreview.setLayoutParams(params);
        }
        sketchView.setSize(size, type);
    }

    private void commitText() {
        if (!textInput.getText().toString().equals("")) {
            StrokeRecord record = new StrokeRecord(strokeType);
            record.text = textInput.getText().toString();
        }
    }

    /**
     * Empty input is ignored. Otherwise the text, its size and the field's maximum width are
     * copied into the record before it is added to the view.
     */
    private void applyTextRecord(StrokeRecord record) {
        if (!textInput.getText().toString().equals("")) {
            record.text = textInput.getText().toString();
            record.textPaint.setTextSize(textInput.getTextSize());
            record.textWidth = textInput.getMaxWidth();
            sketchView.addStrokeRecord(record);
        }
    }

    /**
     * The pen icon starts as the brush. An unmatched id keeps strokeType but shows the brush icon,
     * and the dash line uses the line icon on the pen button.
     */
    private void onStrokeTypeChanged(RadioGroup group, int checkedId) {
        int resId = R.drawable.ic_brush;
        if (checkedId == R.id.type_brush) {
            strokeType = 2;
            resId = R.drawable.ic_brush;
        } else if (checkedId == R.id.type_neon_pen) {
            strokeType = 3;
            resId = R.drawable.ic_neon_pen;
        } else if (checkedId == R.id.type_blackboard_brush) {
            strokeType = 4;
            resId = R.drawable.ic_blackboard_brush;
        } else if (checkedId == R.id.type_ink_pen) {
            strokeType = 6;
            resId = R.drawable.ic_ink_pen;
        } else if (checkedId == R.id.type_highlighter) {
            strokeType = 7;
            resId = R.drawable.ic_highlighter_pure;
        } else if (checkedId == R.id.type_text_highlighter) {
            strokeType = StrokeRecord.TYPE_TEXT_HIGHLIGHTER;
            resId = R.drawable.ic_highlighter_text;
        } else if (checkedId == R.id.type_dash_line) {
            strokeType = StrokeRecord.TYPE_DASH_LINE;
            resId = R.drawable.ic_line;
        }
        penButton.setImageResource(resId);
        sketchView.setStrokeType(strokeType);
    }

    /**
     * Any id not listed falls back to black.
     */
    private void onStrokeColorChanged(RadioGroup group, int checkedId) {
        int color = blackColor;
        if (checkedId == R.id.color_black) {
            color = blackColor;
        } else if (checkedId == R.id.color_red) {
            color = redColor;
        } else if (checkedId == R.id.color_green) {
            color = greenColor;
        } else if (checkedId == R.id.color_orange) {
            color = orangeColor;
        } else if (checkedId == R.id.color_blue) {
            color = blueColor;
        }
        sketchView.setStrokeColor(color);
    }

    /**
     * Marks the row in the list adapter first, then switches the board to that page.
     */
    private void onPageItemClick(SketchDataListAdapter adapter, BaseQuickAdapter quickAdapter, View view, int position) {
        adapter.setSelectedPosition(position);

        goToPage(position);
    }

    /**
     * Each bitmap's memory is freed before the list is emptied. openFile clears sketchDataList
     * first, so the SketchData that held these bitmaps are dropped beforehand.
     */
    public final void recyclePdfPages() {
        for (Bitmap bitmap : pdfPages) {
            bitmap.recycle();
        }
        pdfPages.clear();
    }

    /**
     * A PDF replaces all pages: the page state is reset, the old data and bitmaps are dropped,
     * every page is rendered, and one SketchData is built per page. An image is added to the
     * current page as a photo. Any other type only shows a toast.
     */
    public final void openFile(String path) {
        FileType type = FileUtils.getFileType(path);
        if (type == FileType.PDF) {
            isPdf = true;
            resetPages();
            File file = new File(path);
            sketchDataList.clear();
            recyclePdfPages();
            // Both are closed when the block ends, also when opening or rendering fails.
            try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor)) {
                for (int i = 0; i < pdfRenderer.getPageCount(); i++) {
                    PdfRenderer.Page page = pdfRenderer.openPage(i);
                    // The bitmap matches the page size reported by PdfRenderer, which is given in
                    // points.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    page.render(bitmap, new Rect(0, 0, page.getWidth(), page.getHeight()), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pdfPages.add(bitmap);
                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the next openPage.
                    page.close();
                }
                // pageCount now equals pdfPages.size(), so every page up to the count exists in
                // the list once initSketchData has run.
                pageCount = pdfRenderer.getPageCount();
                updatePageText();
                initSketchData();
            } catch (IOException e) {
                e.printStackTrace();
                // The old pages are already gone, so the board goes on with one blank page.
                isPdf = false;
                initSketchData();
                Toast.makeText(requireActivity(), "文件加载失败,请重试!", Toast.LENGTH_SHORT).show();
            }
        } else if (type == FileType.IMAGE) {
            sketchView.addPhotoByPath(path);
            sketchView.setEditMode(SketchView.EDIT_PHOTO);
            selectToolButton(imageButton);
        } else {
            Toast.makeText(requireActivity(), "不支持的文件类型", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Pauses the recording before asking. Confirming releases the recorder and finishes the
     * activity. Cancelling only closes the prompt, and the recording stays paused until the stop
     * button resumes it.
     */
    public void showMainMenu() {
        pauseRecording();
        PopupWindow popup = new PopupWindow(activity);
        View popupView = getLayoutInflater().inflate(R.layout.save_prompt, null, false);
        Button okButton = popupView.findViewById(R.id.ok);
        Button cancelButton = popupView.findViewById(R.id.cancel);

        cancelButton.setOnClickListener((View view) -> popup.dismiss());
        okButton.setOnClickListener((View view) -> exitActivity(popup, view));

        popup.setContentView(popupView);
        popup.setWidth(DensityUtils.dp2px(requireActivity(), 300f));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.popup_window_anim);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(sketchView, Gravity.CENTER, 0, 0);
    }

    /**
     * Thumbnails are refreshed first so the current page's preview is up to date. The adapter is
     * given the live page list with the current page selected and scrolled into view, and tapping
     * a row goes through onPageItemClick.
     */
    public void showPageList() {
        sketchView.updateThumbnail();
        PopupWindow popup = new PopupWindow(activity);
        View popupView = getLayoutInflater().inflate(R.layout.pages_list_dialog, null, false);

        RecyclerView recyclerView = popupView.findViewById(R.id.recyclerview);
        SketchDataListAdapter adapter = new SketchDataListAdapter();
        adapter.setSelectedPosition(currentPage);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter.setNewData(sketchDataList);
        recyclerView.scrollToPosition(currentPage);
        popup.setContentView(popupView);
        popup.setWidth(DensityUtils.dp2px(requireActivity(), 240f));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.popup_window_anim);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(pageIndicator);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> onPageItemClick(adapter, quickAdapter, view, position));
    }


    /**
     * Releases the recorder before finishing the activity.
     */
    private void exitActivity(PopupWindow popup, View view) {
        ScreenRecorder.getInstance().release(getContext());
        popup.dismiss();
        requireActivity().finish();
    }

    /**
     * The recording stays paused while the name dialog is open and stops only once a name is
     * confirmed.
     */
    private void onSaveClick(PopupWindow popup, View view) {
        showNameDialog();
        popup.dismiss();
    }

    private void onResumeClick(PopupWindow popup, View view) {
        resumeRecording();
        popup.dismiss();
    }

    /**
     * With save false, onRecordingFinished deletes the file.
     */
    private void onDiscardClick(PopupWindow popup, View view) {
        stopRecording(false);
        popup.dismiss();
    }

    /**
     * Uses the same pixel width as the save dialog and is centred on the sketch view.
     */
    public void showNameDialog() {
        PopupWindow popup = new PopupWindow(activity);
        View popupView = getLayoutInflater().inflate(R.layout.name_dialog, null, false);
        Button okButton = popupView.findViewById(R.id.confirm);
        EditText nameText = popupView.findViewById(R.id.name_edit);
        okButton.setOnClickListener((View view) -> onFileNameConfirmed(nameText, popup, view));

        popup.setContentView(popupView);
        popup.setWidth(DensityUtils.dp2px(requireActivity(), popupWidth));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.popup_window_anim);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(sketchView, Gravity.CENTER, 0, 0);
    }

    /**
     * Opened by startOrStopRecording after the recording has been paused.
     */
    public final void showSaveDialog() {
        PopupWindow popup = new PopupWindow(activity);
        View popupView = getLayoutInflater().inflate(R.layout.save_dialog, null, false);
        Button okButton = popupView.findViewById(R.id.confirm);
        Button resumeButton = popupView.findViewById(R.id.resume);
        Button cancelButton = popupView.findViewById(R.id.cancel);

        okButton.setOnClickListener((View view) -> onSaveClick(popup, view));
        resumeButton.setOnClickListener((View view) -> onResumeClick(popup, view));
        cancelButton.setOnClickListener((View view) -> onDiscardClick(popup, view));
        popup.setContentView(popupView);
        popup.setWidth(DensityUtils.dp2px(requireActivity(), popupWidth));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.popup_window_anim);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(sketchView, Gravity.CENTER, 0, 0);
    }

    /**
     * A name that already exists as a video keeps the dialog open with a toast. Otherwise ".mp4"
     * is added, the name is stored for onRecordingFinished, and saving begins.
     */
    private void onFileNameConfirmed(EditText editText, PopupWindow popup, View view) {
        String fileName = editText.getText().toString();
        if (FileUtils.hasVideoFile(requireActivity(), fileName)) {
            Toast.makeText(requireActivity(), "文件名已存在", Toast.LENGTH_SHORT).show();
            return;
        }
        pendingFileName = fileName + ".mp4";
        stopRecording(true);
        popup.dismiss();
    }

    /**
     * Goes back to one page with the first page current.
     */
    public final void resetPages() {
        currentPage = 0;
        pageCount = 1;
    }

    /**
     * A null path only shows a toast. Otherwise the image loads asynchronously, tied to this
     * fragment's lifecycle, and the decoded bitmap is added to the board as a photo.
     */
    public final void loadQuestionImage(String path) {
        if (path == null) {
            showToast("图片加载失败");
            return;
        }
        Glide.with(this).asBitmap().load(path).into(new CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                sketchView.addPhotoByBitmap(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }
}
