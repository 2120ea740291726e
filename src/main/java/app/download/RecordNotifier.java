/*
 * Registers two notification channels and builds the notification shown while recording. The
 * lazily created singleton calls createChannels in its constructor, so both channels exist before
 * any builder from createBuilder or createDefaultBuilder is posted. Below Android O the channel
 * step is skipped because that API lacks channels. Every member gets its context from
 * App.Companion.instance().
 */
package app.download;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mm.whiteboard.App;
import com.mm.whiteboard.R;

public class RecordNotifier {

    public RecordNotifier(){
        createChannels();
    }

    /**
     * The JVM initializes INSTANCE only when InstanceHolder is first used, so the notifier is
     * created once, on first access, without locking.
     */
    public static class InstanceHolder{

        public static final RecordNotifier INSTANCE = new RecordNotifier();
        public static RecordNotifier getInstance(){
            return INSTANCE;
        }
    }

    public static RecordNotifier getInstance(){
        return InstanceHolder.getInstance();
    }

    public NotificationCompat.Builder createBuilder(String channelId){

        Context context = App.Companion.instance();
        // The large icon is decoded from the drawable again on each call, so each builder gets its
        // own new bitmap.
        return new NotificationCompat.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText( "正在进行录制")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
    }

    /**
     * Both channels use IMPORTANCE_MIN. They differ only in the launcher badge, which is on for
     * "system", the channel that createDefaultBuilder uses.
     */
    public final void createChannels(){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            return;
        }
        createChannel("other", "其他消息", NotificationManager.IMPORTANCE_MIN, false);
        createChannel( "system", "系统通知",NotificationManager.IMPORTANCE_MIN, true);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final void createChannel(String channelId, String channelName, int importance, boolean showBadge){
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setShowBadge(showBadge);
        NotificationManager manager = (NotificationManager) App.Companion.instance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, and then no channel is created and nothing is
        // reported.
        if(manager != null){
            manager.createNotificationChannel(channel);
        }
    }

    public NotificationCompat.Builder createDefaultBuilder(){

        return createBuilder("system");
    }
}
