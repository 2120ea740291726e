/*
 * Singleton front end for screen recording that forwards calls to a bound MediaProjectionService.
 * startProjection must run first. It asks the user for capture permission with request code 10086,
 * records the real display metrics, and binds the service; the connection callback then stores the
 * service and gives it the notification provider. The hosting fragment must pass its activity
 * result to handleActivityResult, which hands the grant and metrics to the service. Until the
 * service connects, the state queries return false and commands are dropped, except startCapture.
 * release unbinds and clears all state so that startProjection can run again.
 */
package app.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Surface;

import androidx.fragment.app.Fragment;

import app.screenrecord.callback.NotificationProvider;
import app.screenrecord.callback.RecordCallback;
import com.mm.whiteboard.service.MediaProjectionService;

public class ScreenRecorder {


    public static class InstanceHolder {
        public static final ScreenRecorder INSTANCE = new ScreenRecorder();

        public static ScreenRecorder getInstance() {
            return INSTANCE;
        }
    }

    public static ScreenRecorder getInstance(){
        return InstanceHolder.getInstance();
    }


    public ScreenRecorder(){

    }

    /**
     * Set only by the connection callback and cleared on disconnect or release. Null means no
     * service is bound.
     */
    public MediaProjectionService service;
    /**
     * Read once, when the service connects. A provider set after binding is stored here but does
     * not reach the service that is already connected.
     */
    public NotificationProvider notificationProvider;
    public ServiceConnection serviceConnection;
    public MediaProjectionManager projectionManager;
    public DisplayMetrics displayMetrics;



    /**
     * A result that arrives before the service connects, belongs to another request code, or
     * reports that the user declined is dropped without any callback.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, boolean isMicEnable, boolean isSystemAudioEnable){
        if (service == null){
            return;
        }
        // request code used when asking for screen capture permission
        if(requestCode != 10086){
            return;
        }
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        service.setupProjection(resultCode, data, displayMetrics, isMicEnable , isSystemAudioEnable);
    }

    public boolean isReady(){
        return service == null ? false : service.isReady();
    }

    public boolean isRecording(){
        return service == null ? false : service.isRecording();
    }

    public void pauseRecording(){
        // Pause and resume both need an active recording; otherwise they do nothing.
        if (service == null || !service.isRecording())
            return;
        service.pauseRecording();
    }

    public void resumeRecording(){
        if (service == null || !service.isRecording())
            return;
        service.resumeRecording();
    }

    public boolean isPaused(){
        return service == null ? false : service.isPaused();
    }

    public void stopRecording(boolean save){
        if (service == null)
            return;
        service.stopRecording(save);
    }

    public void setSurface(Surface surface){
        if(service == null){
            return;
        }
        service.setSurface(surface);
    }

    public void setNotificationProvider(NotificationProvider provider){
        this.notificationProvider = provider;
    }

    /**
     * With no bound service, onStart is called at once, so the caller goes on even though no
     * capture has begun.
     */
    public void startCapture(RecordCallback callback){
        if(service == null){
            callback.onStart();
            return;
        }
        service.startCapture(callback);
    }

    public void startProjection(final Fragment fragment) {
        // A non-null projectionManager means a projection was already started. Repeat calls do
        // nothing until release clears it.
        if (projectionManager != null)
            return;
        projectionManager = (MediaProjectionManager) fragment.requireActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // If the system service is missing, no permission screen is shown, but the metrics are
        // still read and the service is still bound.
        if (projectionManager != null)
            fragment.startActivityForResult(projectionManager.createScreenCaptureIntent(), 10086);

        displayMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display size, including system bars. The service receives
        // these metrics later through handleActivityResult.
        fragment.requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {

                // A binder that is not this service's LocalBinder is ignored, and service stays
                // null.
                if(!(binder instanceof MediaProjectionService.LocalBinder)){
                    return;
                }
                service = ((MediaProjectionService.LocalBinder) binder).getService();
                service.setNotificationProvider(notificationProvider);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                service = null;
            }
        };
        MediaProjectionService.bind(fragment.getContext(), serviceConnection);

    }

    public void setMicEnabled(boolean micEnabled) {
        if (service == null)
            return;
        service.setMicEnabled(micEnabled);
    }

    public void release(Context context) {

        // service is cleared here because unbinding does not trigger onServiceDisconnected, which
        // is the only other place that clears it.
        service = null;
        if (serviceConnection != null) {
            MediaProjectionService.unbind(context, serviceConnection);
            serviceConnection = null;
        }
        displayMetrics = null;
        projectionManager = null;
    }
}
