/*
 * Collects options for the image selector screen and launches it for a result. getInstance keeps
 * one picker for the whole process, bound to the first Context it was given; Contexts passed on
 * later calls are ignored. The setters return that shared instance for chaining, so options carry
 * over between launches until they are changed. start checks read-storage permission, then sends
 * each option as an Intent extra, using requestType both as an extra and as the request code.
 * Without permission it only shows a toast.
 */
package app.imageselect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mm.whiteboard.selector.MultiImageSelectorActivity;
import com.mm.whiteboard.R;

import java.util.ArrayList;

public class ImagePicker {
    public static ImagePicker instance;
    public Context context;
    public boolean showCamera = true;
    public int maxCount = 9;
    /**
     * 1 is the default multi-select value and setSingleMode sets 0. It is sent as
     * select_count_mode.
     */
    public int selectMode = 1;
    public int requestType;
    public ArrayList<String> selectedPaths;

    public ImagePicker(Context context) {
        this.context = context;
    }

    public static ImagePicker getInstance(Context context) {
        if (instance == null) {
            instance = new ImagePicker(context);
        }
        return instance;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        // Returns the shared instance, not this. The two are the same object only when this picker
        // came from getInstance.
        return instance;
    }

    public final boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public ImagePicker setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
        return instance;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return instance;
    }

    public ImagePicker setSingleMode() {
        this.selectMode = 0;
        return instance;
    }

    public final Intent createIntent(int[] bound) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        // bound and selectedPaths are added only when they are non-null; otherwise those extras
        // are absent rather than null.
        if (bound != null) {
            intent.putExtra("activity_bounds", bound);
        }
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxCount);
        if (selectedPaths != null) {
            intent.putStringArrayListExtra("default_list", selectedPaths);
        }
        intent.putExtra("select_count_mode", selectMode);
        intent.putExtra("request_type", requestType);
        return intent;
    }

    public void start(Fragment fragment, int[] bound, int requestType) {
        if (hasStoragePermission()) {
            // Stored before createIntent reads it, so the request_type extra matches the request
            // code.
            this.requestType = requestType;
            fragment.startActivityForResult(createIntent(bound), requestType);
        } else {
            Toast.makeText(context, R.string.permission_tips, Toast.LENGTH_SHORT).show();
        }
    }
}
