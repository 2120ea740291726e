/*
 * Lets the user pick pictures from the device, shown as a grid with a folder filter, and returns
 * their file paths. onCreate reads the options from the intent, may resize the window to given
 * bounds, then loads every MediaStore picture into parallel folder-name and folder-content lists.
 * The grid shows whichever list is current, with an optional camera cell first. Taps either return
 * one picture at once or toggle it in the selection. The selection is returned by the done button,
 * or together with a new photo once the camera app returns.
 */
package com.mm.whiteboard.selector;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mm.whiteboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.media.FileUtils;

/**
 * Picture picker started by ImagePicker. Lists MediaStore pictures newest first, narrowed by folder,
 * with an optional camera cell. Returns RESULT_OK with "select_result" (ArrayList of file paths).
 */
public class MultiImageSelectorActivity extends AppCompatActivity {
    /**
     * Request code for the camera app; onActivityResult ignores any other code.
     */
    private static final int REQUEST_CAMERA = 100;
    /**
     * loadImages reads only the DATA column out of these four.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID};

    /**
     * When true, the grid gets a camera cell at position 0 and every picture moves one position
     * down.
     */
    private boolean showCamera;
    private int maxCount;
    // 0 = return the tapped picture at once, 1 = tick up to maxCount and confirm with the done button.
    private int mode;
    /**
     * Paths ticked in mode 1, in tick order; it starts from default_list, and its size is kept at
     * or below maxCount.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    // Folder names and their pictures; index 0 is every picture.
    private final List<String> folderNames = new ArrayList<>();
    private final List<List<String>> folderImages = new ArrayList<>();
    /**
     * Points at one of the lists in folderImages, not at a copy; the grid reads it, and a folder
     * tap reassigns it.
     */
    private List<String> shown = new ArrayList<>();
    /**
     * Set when the camera app is opened, so onActivityResult can return the photo or delete the
     * empty file.
     */
    private File cameraFile;

    private TextView category;
    private Button commit;
    private ListView folderList;
    private final GridAdapter gridAdapter = new GridAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra("show_camera", true);
        // With no extra given, up to 9 pictures can be chosen in mode 1.
        maxCount = intent.getIntExtra("max_select_count", 9);
        mode = intent.getIntExtra("select_count_mode", 1);
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_list");
        // Preselected paths apply only in mode 1, since mode 0 returns a single tapped picture.
        if (mode == 1 && defaults != null) {
            selected.addAll(defaults);
        }
        // Width starts as the screen width and becomes the bounds width when the window is
        // narrowed; it sets the grid's column count.
        int width = getResources().getDisplayMetrics().widthPixels;
        // Bounds are {x, y, width, height} of the board in the caller's window.
        int[] bounds = intent.getIntArrayExtra("activity_bounds");
        // Only a four-value array moves and sizes the window; anything else leaves the default
        // window.
        if (bounds != null && bounds.length == 4) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.x = bounds[0];
            lp.y = bounds[1];
            lp.width = bounds[2];
            lp.height = bounds[3];
            getWindow().setAttributes(lp);
            width = bounds[2];
        }
        setContentView(R.layout.fragment_multi_image);

        category = findViewById(R.id.category);
        commit = findViewById(R.id.commit);
        folderList = findViewById(R.id.folder_list);
        RecyclerView grid = findViewById(R.id.grid);
        // Each column gets about 120 dp, with at least three columns. Example: 1080 px at density
        // 3 gives cells of 360 px, so 3 columns; 2560 px at density 2 gives cells of 240 px, so 10
        // columns; 720 px at density 3 gives 2, raised to 3.
        int cell = (int) (120 * getResources().getDisplayMetrics().density);
        grid.setLayoutManager(new GridLayoutManager(this, Math.max(3, width / cell)));
        grid.setAdapter(gridAdapter);

        category.setOnClickListener(v -> folderList.setVisibility(
                folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        commit.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        commit.setOnClickListener(v -> finishWith(selected));
        // Sets the label and the enabled state before any tap, so preselected defaults show in the
        // count.
        updateCommit();

        // Runs on the main thread during onCreate; it must come before the folder adapter, which
        // reads the lists it fills.
        loadImages();
        folderList.setAdapter(new FolderAdapter());
        folderList.setOnItemClickListener((parent, view, position, id) -> {
            // The same position indexes both parallel lists; position 0 brings back every picture.
            shown = folderImages.get(position);
            category.setText(folderNames.get(position));
            folderList.setVisibility(View.GONE);
            gridAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Reads every picture from MediaStore, newest first, and groups them by parent directory.
     */
    private void loadImages() {
        // All lists keep the cursor's order, newest first; the LinkedHashMap keeps folders in the
        // order of their newest picture.
        List<String> all = new ArrayList<>();
        Map<String, List<String>> byDir = new LinkedHashMap<>();
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor skips the loop, leaving only the all-pictures entry, and it is empty.
            while (c != null && c.moveToNext()) {
                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // Rows without a file path are skipped, so they appear in no folder.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                all.add(path);
                String dir = new File(path).getParent();
                List<String> list = byDir.get(dir);
                if (list == null) {
                    list = new ArrayList<>();
                    byDir.put(dir, list);
                }
                list.add(path);
            }
        }
        folderNames.add("全部图片");
        folderImages.add(all);
        for (Map.Entry<String, List<String>> e : byDir.entrySet()) {
            // Only the last path segment is shown, so two directories with the same name get the
            // same label; a path with no parent is listed as "/".
            folderNames.add(e.getKey() == null ? "/" : new File(e.getKey()).getName());
            folderImages.add(e.getValue());
        }
        shown = all;
    }

    /**
     * With two of nine chosen the label reads 完成(2/9); the button stays disabled while nothing is
     * chosen.
     */
    private void updateCommit() {
        commit.setText("完成(" + selected.size() + "/" + maxCount + ")");
        commit.setEnabled(!selected.isEmpty());
    }

    /**
     * In mode 0 a tap returns that picture at once. In mode 1 it toggles the picture, except that
     * at the limit a new pick is refused with a toast and nothing changes.
     */
    private void onImageClick(String path, int position) {
        if (mode == 0) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            finishWith(one);
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        // Rebinds only the tapped cell, which refreshes its check box from selected.
        gridAdapter.notifyItemChanged(position);
        updateCommit();
    }

    private void openCamera() {
        // A photo would add one more picture, so at the limit the camera is refused just as a grid
        // tap is.
        if (mode == 1 && selected.size() >= maxCount) {
            Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        cameraFile = FileUtils.createTempJpegFile(this);
        // The file is shared through the FileProvider whose authority is the package name plus
        // ".fileprovider", and write permission is granted so the camera app can store the shot
        // there.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, or arriving with no photo pending, are left alone.
        if (requestCode != REQUEST_CAMERA || cameraFile == null) {
            return;
        }
        // On success mode 1 returns the chosen pictures plus the photo, and mode 0 returns the
        // photo alone; on any other result the empty file is deleted.
        if (resultCode == RESULT_OK) {
            ArrayList<String> result = new ArrayList<>();
            if (mode == 1) {
                result.addAll(selected);
            }
            result.add(cameraFile.getAbsolutePath());
            finishWith(result);
        } else {
            cameraFile.delete();
            cameraFile = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open folder list before it leaves the screen.
        if (folderList.getVisibility() == View.VISIBLE) {
            folderList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void finishWith(ArrayList<String> paths) {
        // Both the done button and single-picture mode end here with RESULT_OK.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        finish();
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The camera cell shifts every picture: with the camera on, grid position p shows shown[p
         * - 1], so position 1 is shown[0].
         */
        private int offset() {
            return showCamera ? 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the camera cell and 1 is a picture; onCreateViewHolder picks the
            // layout by this type.
            return position < offset() ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return shown.size() + offset();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    viewType == 0 ? R.layout.list_item_camera : R.layout.list_item_image, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                holder.itemView.setOnClickListener(v -> openCamera());
                return;
            }
            String path = shown.get(position - offset());
            Glide.with(holder.itemView).load(new File(path)).into((ImageView) holder.itemView.findViewById(R.id.image));
            CheckBox check = holder.itemView.findViewById(R.id.check);
            check.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
            check.setChecked(selected.contains(path));
            // The position is read when the tap happens, not captured at bind time, so it stays
            // right if the cell has moved since.
            holder.itemView.setOnClickListener(v -> onImageClick(path, holder.getAdapterPosition()));
        }
    }

    /**
     * Rows of the folder list, one per entry in folderNames; a row's item is that folder's picture
     * list.
     */
    private class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folderNames.size();
        }

        @Override
        public Object getItem(int position) {
            return folderImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, and inflates a new row only when it
            // does not.
            View v = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_folder, parent, false);
            List<String> images = folderImages.get(position);
            ((TextView) v.findViewById(R.id.name)).setText(folderNames.get(position));
            ((TextView) v.findViewById(R.id.count)).setText(images.size() + "张");
            ImageView cover = v.findViewById(R.id.cover);
            // The cover is the folder's first, and so newest, picture; an empty folder loads null.
            Glide.with(cover).load(images.isEmpty() ? null : new File(images.get(0))).into(cover);
            return v;
        }
    }
}
