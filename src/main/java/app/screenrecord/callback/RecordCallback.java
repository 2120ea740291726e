/*
 * Recording listener. ScreenRecorder calls onStart directly when no service is bound.
 */
package app.screenrecord.callback;

import java.io.File;

public abstract class RecordCallback {

    public abstract void onStart();
    public abstract void onSaved(File savedFile, boolean save);
}
