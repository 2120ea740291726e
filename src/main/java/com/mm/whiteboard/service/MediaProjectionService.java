/*
 * Records the screen into an MP4 file through a media projection. A client binds, sets a
 * notification provider, and calls setupProjection with the user's consent result, then
 * setSurface, then startCapture. startCapture configures an H.264 encoder on the given surface, an
 * optional AAC encoder fed by AudioRecord, and a muxer. It then starts a drain thread that owns
 * codec output and the muxer until the file is finished. The pause, resume and stop calls change
 * only volatile flags and counters, which the drain thread reads; when it ends it releases
 * everything and reports the file on the main thread.
 */
package com.mm.whiteboard.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.media.FileUtils;
import app.screenrecord.callback.NotificationProvider;
import app.screenrecord.callback.RecordCallback;

/**
 * Bound service that encodes what is drawn into the shared persistent input surface as H.264 into
 * an MP4 under the movies dir, with microphone or system audio as AAC when enabled. It runs in the
 * foreground from setupProjection until stopRecording.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MediaProjectionService extends Service {

    private static final String TAG = "MediaProjectionService";
    /**
     * Id of the foreground notification.
     */
    private static final int NOTIFICATION_ID = 10086;
    /**
     * Both audio sources record mono 16-bit PCM at this rate in hertz.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * Codec dequeue waits last at most 10 ms, given in microseconds.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * In-process clients use this binder to reach the service object and call its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public MediaProjectionService getService() {
            return MediaProjectionService.this;
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running, so binding alone is enough to
     * start it.
     */
    public static void bind(Context context, ServiceConnection connection) {
        context.bindService(new Intent(context, MediaProjectionService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    private final IBinder binder = new LocalBinder();
    private NotificationProvider notificationProvider;
    private MediaProjection projection;
    /**
     * Set by setupProjection and read by startCapture, so a size change needs a new
     * setupProjection.
     */
    private int width, height;
    private boolean micEnabled, systemAudioEnabled;
    /**
     * Input surface for the video encoder; startCapture hands it over only when it is set, so set
     * it first.
     */
    private Surface surface;
    private RecordCallback callback;
    private File file;
    private MediaCodec videoCodec, audioCodec;
    private AudioRecord audioRecord;
    private MediaMuxer muxer;
    // Used only by the drain thread once it runs.
    private int videoTrack, audioTrack;
    /**
     * Set by the drain thread once every expected track is added; samples that come before that
     * are dropped.
     */
    private boolean muxerStarted;
    /**
     * Last written timestamp per muxer track index; at most two tracks are added, so indexes 0 and
     * 1 are enough.
     */
    private final long[] lastPts = new long[2];
    /**
     * Volatile because caller threads write these flags while the drain thread reads them; save
     * decides whether the caller is told to keep the file.
     */
    private volatile boolean recording, paused, save;
    /**
     * Microseconds on the System.nanoTime clock, the same clock audio timestamps use.
     */
    private volatile long pauseStartUs, pausedUs;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unbinding while recording ends the file unsaved.
        stopRecording(false);
        super.onDestroy();
    }

    /**
     * Without a provider, setupProjection starts no foreground service.
     */
    public void setNotificationProvider(NotificationProvider provider) {
        this.notificationProvider = provider;
    }

    /**
     * The foreground service must run before the projection is taken (API 29+). A projection that
     * cannot be had leaves isReady false.
     */
    public void setupProjection(int resultCode, Intent data, DisplayMetrics metrics, boolean isMicEnable, boolean isSystemAudioEnable) {
        // Encoders want even sizes.
        width = metrics.widthPixels & ~1;
        // Clearing the low bit rounds down to even, e.g. 2341 becomes 2340 and 1080 stays 1080.
        height = metrics.heightPixels & ~1;
        micEnabled = isMicEnable;
        systemAudioEnabled = isSystemAudioEnable;
        // Any runtime failure is only logged, so callers must check isReady afterwards.
        try {
            if (notificationProvider != null) {
                Notification notification = notificationProvider.getNotification();
                // From API 29 startForeground must name the media projection type for the
                // projection to be granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                } else {
                    startForeground(NOTIFICATION_ID, notification);
                }
            }
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // resultCode and data come from the user's screen-capture consent.
            projection = manager.getMediaProjection(resultCode, data);
        } catch (RuntimeException e) {
            Log.e(TAG, "setupProjection", e);
        }
    }

    public boolean isReady() {
        return projection != null;
    }

    /**
     * Takes effect at the next startCapture: a track cannot be added to a running file.
     */
    public void setMicEnabled(boolean micEnabled) {
        this.micEnabled = micEnabled;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * callback.onStart is called only when capture cannot start; the finished file comes to
     * onSaved on the main thread after stopRecording.
     */
    public void startCapture(RecordCallback callback) {
        this.callback = callback;
        // onStart is the failure signal: it fires here when there is no projection or a recording
        // is already running.
        if (projection == null || recording) {
            callback.onStart();
            return;
        }
        File dir = FileUtils.getMoviesDir(this);
        dir.mkdirs();
        // A new timestamped name per recording, so earlier files are not overwritten.
        file = new File(dir, FileUtils.createTimestampName(null) + ".mp4");
        // -1 marks a track not yet added; the drain thread fills these in as each codec reports
        // its format.
        videoTrack = audioTrack = -1;
        muxerStarted = false;
        lastPts[0] = lastPts[1] = 0;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Three bits per pixel per second: 1080 x 2340 gives 7,581,600 bit/s, about 7.6
            // Mbit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 3);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            // One key frame per second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            // A still board gives no new frames; repeat the last one.
            format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 100000);
            videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            if (surface != null) {
                // setInputSurface has to come between configure and start.
                videoCodec.setInputSurface(surface);
            }
            // The muxer opens the output file here and remains unstarted until the drain thread
            // has its tracks.
            muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            videoCodec.start();
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException | RuntimeException e) {
            // A failure frees whatever was built, removes the partial file and reports it through
            // onStart, and no thread is started.
            Log.e(TAG, "startCapture", e);
            releaseAll();
            file.delete();
            callback.onStart();
            return;
        }
        // Audio comes after video is running; if audio fails, the recording goes on with video
        // only.
        setupAudio();
        paused = save = false;
        pausedUs = 0;
        // Set last, after all state is reset, so the new thread's loop condition holds from its
        // first check.
        recording = true;
        new Thread(this::drainLoop, TAG).start();
    }

    /**
     * Frames are dropped while paused; the paused time is taken off the later timestamps.
     */
    public void pauseRecording() {
        if (!recording || paused)
            return;
        // Example: pause at 5,000,000 us and resume at 8,000,000 us adds 3,000,000 to pausedUs, so
        // a sample stamped 9,000,000 is written at 6,000,000.
        pauseStartUs = System.nanoTime() / 1000;
        paused = true;
    }

    public void resumeRecording() {
        if (!recording || !paused)
            return;
        pausedUs += System.nanoTime() / 1000 - pauseStartUs;
        paused = false;
    }

    /**
     * The drain thread finishes the file and posts onSaved(file, save). The foreground and the
     * projection end here.
     */
    public void stopRecording(boolean save) {
        // save is taken only from the call that ends a running recording; clearing recording makes
        // the drain thread leave its loop and finish the file. Foreground and projection stop even
        // when nothing is recording.
        if (recording) {
            this.save = save;
            recording = false;
        }
        stopForeground(true);
        if (projection != null) {
            quietly(projection::stop);
            projection = null;
        }
    }

    /** Audio is optional: when it cannot be set up the file has video only. */
    private void setupAudio() {
        // Audio needs the microphone, or system audio on API 29 and up; when both are on, the
        // microphone is used.
        if (!micEnabled && !(systemAudioEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q))
            return;
        try {
            // The buffer is the platform minimum, and never less than 4096 bytes.
            int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
            audioRecord = micEnabled
                    ? new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
                    : createPlaybackRecord(size);
            // AAC-LC, mono, 64 kbit/s.
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            audioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioCodec.start();
            // Recording starts only once the encoder runs, so the first reads have somewhere to
            // go.
            audioRecord.startRecording();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "no audio", e);
            // Releasing sets audioCodec to null, so the drain thread and the muxer start treat
            // this as a video-only recording.
            releaseAudio();
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private AudioRecord createPlaybackRecord(int size) {
        // Captures playback whose usage is media, game or unknown, through the current projection,
        // which must be set.
        AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
        return new AudioRecord.Builder()
                .setAudioPlaybackCaptureConfig(config)
                .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(SAMPLE_RATE).setChannelMask(AudioFormat.CHANNEL_IN_MONO).build())
                .setBufferSizeInBytes(size)
                .build();
    }

    private void drainLoop() {
        // One BufferInfo serves both codecs; each drain call refills it before use.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // 2048 bytes hold 1024 mono 16-bit samples, about 23 ms at 44100 Hz.
        byte[] pcm = new byte[2048];
        try {
            while (recording) {
                // The audio read paces the loop; without audio the video drain waits instead.
                if (audioCodec != null) {
                    feedAudio(pcm);
                    drain(audioCodec, info, 0);
                }
                drain(videoCodec, info, audioCodec == null ? TIMEOUT_US : 0);
            }
        } catch (RuntimeException e) {
            // After an error the thread idles until stopRecording clears recording, then still
            // tries to finish the file.
            Log.e(TAG, "drain", e);
            while (recording) {
                SystemClock.sleep(20);
            }
        }
        try {
            // Ends the video input; the surface encoder then emits its last frames and an
            // end-of-stream buffer.
            videoCodec.signalEndOfInputStream();
            if (audioCodec != null) {
                // Audio ends with an empty input buffer flagged end of stream; if no buffer frees
                // up within the timeout, none is queued and the bounded loop below ends the wait.
                int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0)
                    audioCodec.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            // Bounded: a codec that never reports its end must not hold the file back.
            boolean videoDone = false, audioDone = audioCodec == null;
            // Each round waits up to 10 ms per codec that has not finished, so 100 rounds cap the
            // wait at about one to two seconds.
            for (int i = 0; i < 100 && !(videoDone && audioDone); i++) {
                videoDone = videoDone || drain(videoCodec, info, TIMEOUT_US);
                audioDone = audioDone || drain(audioCodec, info, TIMEOUT_US);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "finish", e);
        }
        // Release comes before the callback so the file is closed when the caller gets it.
        releaseAll();
        // Copied into locals so the posted task uses this recording's file, flag and callback even
        // if a new startCapture changes the fields.
        final File saved = file;
        final boolean keep = save;
        final RecordCallback cb = callback;
        try {
            // Creates an empty file only when none exists; a written MP4 is left as it is.
            saved.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createNewFile", e);
        }
        // The caller gets the file and the save flag on the main thread and decides whether to
        // keep it.
        new Handler(Looper.getMainLooper()).post(() -> cb.onSaved(saved, keep));
    }

    private void feedAudio(byte[] pcm) {
        // The read blocks until data arrives, and it is this wait that paces the drain loop.
        int n = audioRecord.read(pcm, 0, pcm.length);
        if (n <= 0) {
            // A failing source must not spin the loop.
            SystemClock.sleep(10);
            return;
        }
        // While paused the samples are still read, which keeps the source drained, but are thrown
        // away.
        if (paused)
            return;
        // With no free input buffer within 10 ms the chunk is dropped.
        int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0)
            return;
        ByteBuffer in = audioCodec.getInputBuffer(index);
        in.clear();
        // Bytes past the input buffer's capacity are dropped.
        n = Math.min(n, in.remaining());
        in.put(pcm, 0, n);
        // Timestamps come from System.nanoTime in microseconds, the clock the pause arithmetic
        // also uses.
        audioCodec.queueInputBuffer(index, 0, n, System.nanoTime() / 1000, 0);
    }

    /** Writes what the codec has ready; true once it gave its end of stream. */
    private boolean drain(MediaCodec codec, MediaCodec.BufferInfo info, long timeoutUs) {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, timeoutUs);
            // Returns once nothing is ready within the timeout; a timeout of 0 only polls.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER)
                return false;
            // Each codec reports its format once; the muxer starts only after the video track, and
            // the audio track when audio exists, have been added.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                int track = muxer.addTrack(codec.getOutputFormat());
                if (codec == videoCodec) videoTrack = track; else audioTrack = track;
                if (videoTrack >= 0 && (audioCodec == null || audioTrack >= 0)) {
                    muxer.start();
                    muxerStarted = true;
                }
                continue;
            }
            // Other negative codes carry no data and are skipped.
            if (index < 0)
                continue;
            boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // Samples are written only after the muxer has started, and not while paused, not when
            // empty and not when they are codec config data, which reached the muxer through the
            // output format.
            if (muxerStarted && !paused && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                int track = codec == videoCodec ? videoTrack : audioTrack;
                // Timestamps must not go back within a track.
                info.presentationTimeUs = Math.max(info.presentationTimeUs - pausedUs, lastPts[track] + 1);
                // Example: the last audio sample was at 5,000,001 and a new one comes to 4,999,999
                // after the pause shift, so it is written at 5,000,002.
                lastPts[track] = info.presentationTimeUs;
                muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
            }
            // Every dequeued buffer is given back, written or not, or the codec would run out of
            // output buffers.
            codec.releaseOutputBuffer(index, false);
            if (end)
                return true;
        }
    }

    /**
     * Fields are set to null so later checks treat audio as absent.
     */
    private void releaseAudio() {
        if (audioRecord != null) {
            quietly(audioRecord::stop);
            audioRecord.release();
            audioRecord = null;
        }
        if (audioCodec != null) {
            quietly(audioCodec::stop);
            quietly(audioCodec::release);
            audioCodec = null;
        }
    }

    private void releaseAll() {
        releaseAudio();
        if (videoCodec != null) {
            quietly(videoCodec::stop);
            quietly(videoCodec::release);
            videoCodec = null;
        }
        if (muxer != null) {
            // Only a muxer that has started is stopped; stop on one that never started would
            // throw.
            if (muxerStarted)
                quietly(muxer::stop);
            quietly(muxer::release);
            muxer = null;
        }
    }

    /**
     * Logs and swallows runtime exceptions, so one failing release does not keep the others from
     * running.
     */
    private static void quietly(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            Log.w(TAG, e);
        }
    }
}
