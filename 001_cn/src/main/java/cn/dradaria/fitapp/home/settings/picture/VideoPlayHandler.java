/*
 * Plays one SportRecord's video file from external storage in a ResizableVideoView and reports
 * progress and state changes to two listeners. The constructor wires the prepared, completion and
 * error callbacks. startPlayback then opens the local file and queues messages on an internal
 * Handler, whose VIDEO_STATE_UPDATE case polls the view once a second and reschedules itself until
 * the video stops at 100 percent. playFlag, shouldResume, errorCount and currentPosition are
 * shared between the view callbacks and the handler, and they decide whether a prepared or failed
 * video starts, seeks or is reloaded. pause, rewind and completion remove pending
 * VIDEO_STATE_UPDATE messages to stop the polling, and play restarts it.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.view.View;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoPlayHandler {

    private static final int VIDEO_STATE_UPDATE = 0;
    private static final int CACHE_VIDEO_READY = 1;
    private static final int CACHE_VIDEO_UPDATE = 2;
    private static final int CACHE_VIDEO_END = 3;
    private static final int VIDEO_STATE_PAUSE = 5;
    private Context context;
    private ResizableVideoView videoView;
    private SportRecord videoItem;
    private String videoPath;
    private PlaybackCallback playbackCallback;

    private final String logTag = "VideoPlayHandler";

    private ProgressDialog progressDialog = null;
    private boolean ready = false;
    /**
     * Set by the error listener and cleared when a prepared video starts; while it is set, handler
     * messages reload the file and resume.
     */
    private boolean shouldResume = false;
    /**
     * Counts errors since construction and is never reset. Polling stops reloading after five
     * errors, and CACHE_VIDEO_END reloads only while the count is zero or shouldResume is set.
     */
    private int errorCount = 0;
    /**
     * Last playback position in milliseconds, updated by polling. onPrepared seeks here when it is
     * not asked to start, and completion and rewind set it to 0.
     */
    private int currentPosition = 0;
    private int pendingSeek = 0;
    private long cacheTotal = 0;
    private long cachedSize = 0;
    /**
     * Playback progress as a percentage; once it reaches 100 while the video is not playing,
     * polling stops rescheduling.
     */
    double progressPercent = 0.0d;
    private FileOutputStream cacheStream = null;
    private long bytesWritten = 0;
    /**
     * When true, the next onPrepared starts playback; it is cleared after that start, on
     * completion and by rewind.
     */
    private boolean playFlag = false;

    private View anchorView;

    public boolean isPlaying() {
        if (videoView != null) {
            return videoView.isPlaying();
        }
        return false;
    }

    /**
     * True only strictly between the start and the duration, so a video at 0 or at its end does
     * not count as mid-playback.
     */
    public boolean isMidPlayback() {
        if (videoView != null) {
            int current = videoView.getCurrentPosition();
            int total = videoView.getDuration();
            return current > 0 && current < total;
        }
        return false;
    }

    public View getAnchorView() {
        return anchorView;
    }

    private PlayStateListener stateListener;
    private VideoInfoListener infoListener;

    public VideoPlayHandler(Context context, ResizableVideoView videoView,
                            SportRecord videoItem, View anchorView,
                            PlayStateListener playStateListener,
                            VideoInfoListener videoInfoListener) {
        // The handler field is initialized during construction with the no-argument Handler
        // constructor, so this constructor must run on a thread with a Looper, and that thread's
        // queue receives every message.
        this.context = context;
        this.videoView = videoView;
        this.videoItem = videoItem;
        this.anchorView = anchorView;

        this.stateListener = playStateListener;
        this.infoListener = videoInfoListener;

        initPlayer();
    }

    private void initPlayer() {
        // The path joins the EXTERNAL_STORAGE environment variable, the export folder string and
        // the record name; if the variable is unset, getenv returns null and the path begins with
        // "null".
        String videoDir = System.getenv("EXTERNAL_STORAGE") + "/"
                + context.getString(R.string.export_from_watch) + "/";
        String videoLocalPath = videoDir + videoItem.getName();
        LogUtils.debug(logTag, "get Video localPath = " + videoLocalPath);
        videoPath = videoLocalPath;

        // When the view is not yet playing, a set playFlag fits the size and starts playback.
        // Otherwise polling stops and the player seeks to currentPosition with SEEK_CLOSEST, which
        // lands on the frame nearest that time rather than on a nearby sync frame.
        videoView.setOnPreparedListener(mp -> {
            Log.i(logTag, "onPrepared " + !videoView.isPlaying()
                    + "  curPosition = " + currentPosition
                    + "  getPlayFlag() " + getPlayFlag());
            if (videoView.isPlaying() == false) {
                if (getPlayFlag()) {
                    adjustVideoSize();
                    flushUpdates();
                    mp.start();
                    playFlag = false;
                    shouldResume = false;
                    stateListener.onPrepared(anchorView);
                } else {
                    handler.removeMessages(VIDEO_STATE_UPDATE);
                    mp.seekTo(currentPosition, MediaPlayer.SEEK_CLOSEST);
                }
            }
        });

        // Completion resets the position and playFlag, so a later prepare seeks to the start
        // without playing, and it stops polling.
        videoView.setOnCompletionListener(mp -> {
            Log.i(logTag, "onCompletion");
            currentPosition = 0;
            playFlag = false;
            handler.removeMessages(VIDEO_STATE_UPDATE);
            handler.sendEmptyMessage(4);
            stateListener.onCompletion(anchorView);
        });

        // An error pauses the view, marks it for reload and counts the failure. Returning true
        // marks the error as handled, so MediaPlayer does not also call the completion listener
        // for it.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Log.i(logTag, "onError what = " + what + " extra = " + extra);
            shouldResume = true;
            errorCount++;
            videoView.pause();
            flushQueue();
            stateListener.onError(anchorView);
            return true;
        });

        playbackCallback = new PlaybackCallback() {
        };
    }

    private void resetCacheState() {
        // cacheTotal takes the record's getSortTime value.
        cacheTotal = videoItem.getSortTime();
        bytesWritten = 0;
        cachedSize = 0;
    }

    private void closeStream() {
        try {
            if (cacheStream != null) {
                cacheStream.close();
            }
        } catch (IOException e) {
            LogUtils.error(logTag, e.getMessage());
        }
    }

    /**
     * Fits the video inside the anchor view and keeps its aspect ratio. The view's width and
     * height are used as measured in either orientation.
     */
    private void adjustVideoSize() {
        float widthRatio;
        float heightRatio;
        Size displaySize = getViewSize();
        Size videoSize = SystemUtils.getVideoSize(
                Environment.getExternalStorageDirectory()
                        + "/" + context.getString(R.string.export_from_watch)
                        + "/" + videoItem.getName());
        // If no video size can be read, the surface size is left unchanged.
        if (videoSize != null) {
            if (displaySize != null) {
                if (context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    widthRatio = (float) videoSize.getWidth() / (float) displaySize.getWidth();
                    heightRatio = (float) videoSize.getHeight() / (float) displaySize.getHeight();
                } else {
                    widthRatio = (float) videoSize.getWidth() / (float) displaySize.getWidth();
                    heightRatio = (float) videoSize.getHeight() / (float) displaySize.getHeight();
                }
                // Dividing both sides by the larger ratio fits the video inside the view. A
                // 1920x1080 video in a 960x960 view gives ratios 2 and 1.125, a scale of 2 and a
                // 960x540 surface. If the view has not been laid out and reports a size of 0, the
                // ratios become infinite and the computed size is 0x0.
                float scale = Math.max(widthRatio, heightRatio);
                videoView.getHolder().setFixedSize(
                        (int) Math.ceil(videoSize.getWidth() / scale),
                        (int) Math.ceil(videoSize.getHeight() / scale));
                videoView.setVideoSize(
                        (int) Math.ceil(videoSize.getWidth() / scale),
                        (int) Math.ceil(videoSize.getHeight() / scale));
            } else {
                // Without an anchor view, the video's own pixel size is used.
                videoView.getHolder().setFixedSize(videoSize.getWidth(), videoSize.getHeight());
                videoView.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
            }
            videoView.requestLayout();
        }
    }

    private Size getViewSize() {
        if (anchorView != null) {
            return new Size(anchorView.getWidth(), anchorView.getHeight());
        }
        return null;
    }

    private void openCacheStream() {
        // Any earlier stream is closed first. No new stream is opened when the file does not
        // exist; otherwise the file is opened in append mode, so its existing bytes are kept.
        closeStream();
        try {
            LogUtils.info(logTag, "localUrl: " + videoPath);
            File cacheFile = new File(videoPath);
            if (!cacheFile.exists()) {
                return;
            }
            cacheStream = new FileOutputStream(cacheFile, true);
        } catch (Exception e) {
            LogUtils.error(logTag, e.getMessage());
        }
    }

    private void flushQueue() {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void flushUpdates() {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void setPlayFlag(boolean playFlag) {
        this.playFlag = playFlag;
    }

    public boolean getPlayFlag() {
        return playFlag;
    }

    public void startPlayback() {
        // The counters are reset and the file is opened before the first poll and the
        // CACHE_VIDEO_END message, which sets the path and resumes as long as no error has been
        // counted or shouldResume is set.
        flushQueue();
        resetCacheState();
        openCacheStream();
        handler.sendEmptyMessage(VIDEO_STATE_UPDATE);
        handler.sendEmptyMessage(CACHE_VIDEO_END);
    }

    public void release() {
        flushUpdates();
        handler.removeMessages(VIDEO_STATE_UPDATE);
        // The view is stopped only if it is playing, but the polling messages are removed either
        // way.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    public void notifyPaused() {
        // Routed through the handler, so onPaused runs on the handler's thread with
        // currentPosition as polling last recorded it.
        handler.sendEmptyMessage(VIDEO_STATE_PAUSE);
    }

    public void rewind() {
        currentPosition = 0;
        // Clearing playFlag makes the next onPrepared seek to 0 instead of starting.
        playFlag = false;
        handler.removeMessages(VIDEO_STATE_UPDATE);
        videoView.seekTo(0);
    }

    public void pause() {
        videoView.pause();
        handler.removeMessages(VIDEO_STATE_UPDATE);
        flushQueue();
    }

    public void play() {
        videoView.start();
        // Starting the view also restarts the once-a-second polling loop that pause stopped.
        handler.sendEmptyMessage(VIDEO_STATE_UPDATE);
        flushQueue();
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CACHE_VIDEO_READY:
                    // Resets progress, then sets the path and starts playback straight away.
                    progressPercent = 0.0d;
                    Log.i(logTag, "CACHE_VIDEO_READY");
                    flushUpdates();
                    ready = true;
                    videoView.setVideoPath(videoPath);
                    videoView.start();
                    break;
                case CACHE_VIDEO_UPDATE:
                    Log.i(logTag, "CACHE_VIDEO_UPDATE");
                    flushUpdates();
                    // Reloads only when an earlier error has set shouldResume.
                    if (shouldResume) {
                        videoView.setVideoPath(videoPath);
                        videoView.resume();
                    }
                    break;
                case CACHE_VIDEO_END:
                    Log.i(logTag, "CACHE_VIDEO_END");
                    flushUpdates();
                    if (shouldResume || errorCount == 0) {
                        videoView.setVideoPath(videoPath);
                        videoView.resume();
                    }
                    break;
                case VIDEO_STATE_UPDATE:
                    Log.i(logTag, "VIDEO_STATE_UPDATE");
                    // The cached percentage is computed in doubles, so a cacheTotal of 0 produces
                    // NaN or Infinity text rather than an exception.
                    String msgStr = String.format("Cached [%.2f%%]",
                            cachedSize * 100.0 / cacheTotal * 1.0);
                    if (videoView.isPlaying()) {
                        Log.i(logTag, "mVideoView.isPlaying()");
                        currentPosition = videoView.getCurrentPosition();
                        int duration = videoView.getDuration();
                        // A duration of 0 is replaced by 1 so the progress divisions never divide
                        // by zero.
                        if (duration == 0) duration = 1;
                        progressPercent = (double) currentPosition * 100 / (double) duration * 1.0d;
                        // ms holds whole seconds here: a position of 3725000 ms gives 3725,
                        // formatted as 01:02:05.
                        int ms = currentPosition / 1000;
                        int hour = ms / 3600;
                        int minute = (ms / 60) % 60;
                        int sec = ms % 60;
                        final String curPositionStr = String.format("%02d:%02d:%02d",
                                hour, minute, sec);
                        ms = duration / 1000;
                        hour = ms / 3600;
                        minute = (ms / 60) % 60;
                        sec = ms % 60;
                        final String totalDurationStr = String.format("%02d:%02d:%02d",
                                hour, minute, sec);
                        PlaybackProgress playbackProgress = new PlaybackProgress();
                        // Integer division truncates: a position of 1500 in a duration of 4000
                        // reports 37.
                        playbackProgress.setProgress(currentPosition * 100 / duration);
                        playbackProgress.setCurrentTime(curPositionStr);
                        playbackProgress.setTotalTime(totalDurationStr);
                        infoListener.onVideoInfoUpdated(anchorView, playbackProgress);

                    } else {
                        Log.i(logTag, "mVideoView.isPlaying() else "
                                + shouldResume + "  errorCnt = " + errorCount);
                        // 已播放完毕时不再继续轮询
                        if (!(progressPercent < 100d)) {
                            break;
                        }
                        // While the video is not playing, a video that hit an error is reloaded
                        // and resumed on each tick until five errors have been counted.
                        if (shouldResume && errorCount < 5) {
                            videoView.setVideoPath(videoPath);
                            videoView.resume();
                        }
                    }
                    // Reschedules itself one second later; only the break at 100 percent above and
                    // the removeMessages calls end the loop.
                    handler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
                    break;
                case VIDEO_STATE_PAUSE:
                    Log.i(logTag, "VIDEO_STATE_PAUSE");
                    // Reports the position last stored by polling, not a fresh read from the view.
                    stateListener.onPaused(anchorView, currentPosition);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public interface PlaybackCallback {
    }

    public enum VideoAction {
        PLAY, PAUSE, STOP, SHOW_OR_HIDE_VIDEO_INFO
    }

    /**
     * Each callback receives the anchor view that was passed to the constructor.
     */
    public interface PlayStateListener {
        void onPrepared(View anchorView);
        void onCompletion(View anchorView);
        void onPaused(View anchorView, int currentPosition);
        void onError(View anchorView);
    }

    public interface VideoInfoListener {
        void onVideoInfoUpdated(View anchorView, PlaybackProgress videoInfo);
    }

    /**
     * Carries an integer percentage and two HH:MM:SS strings built by the polling case. As an
     * inner class, each instance holds a reference to its handler.
     */
    public class PlaybackProgress {
        private int progress;
        private String currentTime;
        private String totalTime;

        public String getCurrentTime() {
            return currentTime;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setCurrentTime(String currentTime) {
            this.currentTime = currentTime;
        }

        public void setTotalTime(String totalTime) {
            this.totalTime = totalTime;
        }

        public String getTotalTime() {
            return totalTime;
        }

        public int getProgress() {
            return progress;
        }
    }

}
