/*
 * Supplies the Notification that ScreenRecorder passes to the recording service when it connects.
 */
package app.screenrecord.callback;

import android.app.Notification;

public interface NotificationProvider {
    Notification getNotification();
}
