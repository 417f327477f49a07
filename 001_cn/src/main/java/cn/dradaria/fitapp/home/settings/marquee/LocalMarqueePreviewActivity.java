/*
 * Plays a video from the app's resources in a loop as a full-screen preview, and closes when its
 * container is tapped. initViews reads the resource id from the intent extras and starts playback.
 * When the prepared player reports a video size, the view is resized to the screen's real height
 * while keeping the video's aspect ratio. Playback is paused in onPause and stopped in onDestroy.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.dradaria.accountsdk.common.DensityUtil;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;

/**
 * 本地跑马灯预览
 */

public class LocalMarqueePreviewActivity extends AppBaseActivity {

    private ScalableVideoView videoView;
    private int videoWidth;
    private int videoHeight;
    private float aspectRatio;
    /**
     * Static, so the last real screen height measured is shared by all instances; resizeVideo
     * falls back to it when given 0.
     */
    public static int screenHeight;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * getRealMetrics counts the system bars as well, not only the app window.
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.home_settings_marquee_local_preview);
        // The video is set up only when the intent carries extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            initVideo(bundle);
        }
        findViewById(R.id.video_container).setOnClickListener(v -> finish());
    }

    /**
     * 初始化播放视频
     */
    private void initVideo(Bundle bundle) {
        // getInt returns 0 when the key is missing. The value becomes the last path segment of an
        // android.resource URI under this package.
        int fileName = bundle.getInt("fileName");
        videoView = findViewById(R.id.local_marque_video_view);
        String uriPath = "android.resource://" + getPackageName() + "/" + fileName;
        videoView.setVideoURI(Uri.parse(uriPath));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes the preview loop.
                videoView.start();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The size listener is attached only after preparation, so resizing waits until
                // the player knows the video's dimensions.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                        videoWidth = mediaPlayer.getVideoWidth();
                        videoHeight = mediaPlayer.getVideoHeight();

                        // For example, a 640x360 video gives a ratio of about 1.78.
                        aspectRatio = (float) videoWidth / (float) videoHeight;

                        screenHeight = getScreenHeight();
                        // If the real height comes back as 0, a height of 300 dp is used instead.
                        resizeVideo(screenHeight == 0
                                ? DensityUtil.dpToPx(getApplicationContext(), 300f)
                                : screenHeight);
                    }
                });
            }
        });
        // VideoView accepts start before preparation finishes and begins playing once it is
        // prepared.
        videoView.start();
    }

    private void stopVideo() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    /**
     * Nothing changes until both video dimensions are known. The width is the height times the
     * aspect ratio: a 640x360 video at height 2340 gets width 4160. The size goes to both the
     * surface holder and ScalableVideoView.setVideoSize, which its onMeasure then reads.
     */
    public void resizeVideo(int height) {
        if (height == 0) {
            height = screenHeight;
        }
        if (videoHeight > 0 && videoWidth > 0) {
            // This overwrites the source width with the displayed width, while videoHeight keeps
            // the source height.
            this.videoWidth = (int) (height * aspectRatio);
            videoView.getHolder().setFixedSize(videoWidth, height);
            videoView.setVideoSize(videoWidth, height);
            videoView.requestLayout();
        }
    }

    @Override
    protected void initListeners(Bundle savedInstanceState) {
    }

    @Override
    protected String getPageName() {
        return "LocalMarqueePreviewActivity";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // It pauses only while playing, and nothing in this class restarts playback on resume.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
