/*
 * Static file helpers. They pick an app cache directory; build names and paths for temp images,
 * videos and PDFs; create missing directories and files; classify files by extension; and read the
 * APP_ID manifest entry. getCacheDirPath chooses its root by Android version and storage state,
 * and creates it with ensureDir before returning it. Timestamped names reuse one static Date and
 * one SimpleDateFormat, both changed on each call, so createTimestampName must be called from only
 * one thread at a time.
 */
package app.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.mm.whiteboard.common.FileType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * Reused for each timestamp instead of creating a new Date; its value is overwritten before
     * each format.
     */
    public final static Date now;

    public static final SimpleDateFormat DATE_FORMAT;

    static {
        now = new Date();
        // The pattern gives date digits, an underscore, then hours, minutes, seconds and
        // milliseconds, so two names match only when made in the same millisecond.
        DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
    }

    public static String getCacheDirPath(Context context) {
        String rootDir;
        // Up to Android P it uses the external cache when storage is mounted, otherwise the
        // internal cache. From Q on it uses the first external media directory, or a fixed path
        // under external storage if none is returned.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (isExternalStorageMounted()) {
                rootDir = context.getExternalCacheDir().getPath();
            } else {
                rootDir = context.getCacheDir().getPath();
            }
        } else {
            File[]files = context.getExternalMediaDirs();
            if(files!=null && files.length>0){
                rootDir = files[0].getPath();
            }else{
                rootDir = Environment.getExternalStorageDirectory().getPath()+"/Android/media/temp";
            }
        }
        ensureDir(rootDir);
        return rootDir;
    }

    public static File createTempJpegFile(Context context) {
        String dirPath = getCacheDirPath(context);
        // Named by the current time in milliseconds. Only the File object is made; nothing is
        // written to disk here.
        return new File(dirPath + "/" + System.currentTimeMillis() + ".jpg");
    }

    public static boolean hasVideoFile(Context context, String fileName) {
        // Looks only in getMoviesDir and appends .mp4, so fileName must be given without an
        // extension.
        File file = new File(getMoviesDir(context), fileName + ".mp4");
        return file.exists();
    }


    public static String getAppId(Context context) throws IllegalArgumentException {
        try {

            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo == null) {
                throw new IllegalArgumentException(" get application info = null, has no meta data! ");
            }
            // A missing APP_ID key returns null.
            return appInfo.metaData.getString("APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(" get application info error! ", e);
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getMoviesDir(Context context) {
        return new File(context.getExternalCacheDir(), Environment.DIRECTORY_MOVIES);
    }

    public static File getPdfDir(Context context) {
        return new File(context.getExternalCacheDir(), "PDF");
    }


    public static File getPdfFile(Context context, String fileName) {
        return new File(getPdfDir(context), fileName);
    }

    public static File renameFile(File src, String name) {

        File dest = new File(src.getParent(), name);
        boolean result = src.renameTo(dest);
        // Returns null when renameTo reports failure. The renamed file stays in src's directory.
        return result ? dest : null;
    }

    public static String getFileExtension(String fullName) {
        // A name with no dot, or with a trailing dot, gives an empty string. "a.tar.gz" gives
        // "gz".
        int index = fullName.lastIndexOf(".");
        if (index < 0) {
            return "";
        }
        return fullName.substring(index + 1);
    }

    public static FileType getFileType(String path) {
        File file = new File(path);
        String name = file.getName().toLowerCase();
        // Matching is done on the lowercased name, so "PHOTO.JPG" counts as an image.
        if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith("jpeg")) {
            return FileType.IMAGE;
        }
        if (name.endsWith(".pdf")) {
            return FileType.PDF;
        }
        if (name.endsWith(".mp4")) {
            return FileType.VIDEO;
        }
        return FileType.UN_KNOW;
    }

    public static FileType getFileTypeByExtension(String extension) {
        extension = extension.toLowerCase();
        // Expects the extension without its dot, in the form getFileExtension returns.
        switch (extension) {
            case "jpg":
            case "png":
            case "jpeg":
                return FileType.IMAGE;
            case "pdf":
                return FileType.PDF;
            case "mp4":
                return FileType.VIDEO;
            default:
                return FileType.UN_KNOW;
        }
    }

    /**
     * 创建文件夹
     */
    public static String ensureDir(String directoryPath) {
        try {
            File file = new File(directoryPath);
            // Recurses up to the first ancestor that exists, then creates each level on the way
            // back. A null parent, as for a bare name, throws inside the try; the error is only
            // printed and directoryPath is returned unchanged.
            if (file.getParentFile().exists()) {
                file.mkdir();
                return file.getAbsolutePath();
            } else {
                ensureDir(file.getParentFile().getAbsolutePath());
                file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directoryPath;
    }

    /**
     * 创建文件，父目录不存在时先创建父目录
     */
    public static String ensureFile(File file) {
        try {
            if (file.getParentFile().exists()) {
                // createNewFile does nothing when the file already exists, and the path is still
                // returned. Any exception makes the result an empty string.
                file.createNewFile();
                return file.getAbsolutePath();
            } else {
                ensureDir(file.getParentFile().getAbsolutePath());
                file.createNewFile();
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * create name by timestamp
     */
    public static String createTimestampName(String keyword){

        // Sets the shared Date to the current time before formatting.
        now.setTime(System.currentTimeMillis());
        String timestamp = DATE_FORMAT.format(now);
        // A null or empty keyword gives only the timestamp; otherwise the result is keyword, an
        // underscore, then the timestamp.
        if(!TextUtils.isEmpty(keyword)){
            return keyword + "_" + timestamp;
        }
        return timestamp;
    }
}
