/*
 * Shows a swipeable, full-screen pager of the records held in the view model's local-picture list,
 * where each page is either a still image decoded from a local file or a video with play, pause
 * and progress controls. The page adapter builds each page and stores per-page state as view tags
 * (a plain position tag, plus a populated flag, status, user id, sync state, the thumbnail view
 * and, for videos, a VideoPlayHandler), so code elsewhere in the class finds a page with
 * findViewWithTag(position) and reads those keys back. The scroll-state listener uses the static
 * previousPosition to release and reset the video on the page being left. Setup must run in order:
 * onCreateView binds the layout and view model, onViewCreated reads the arguments and builds the
 * pager, and only then creates the Handler used to start playback.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.databinding.PictureDetailBinding;
import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.home.settings.Refreshable;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PictureManagementDetailFragment extends Fragment implements Refreshable {

    private PictureDetailBinding binding;
    private PictureManagementViewModel viewModel;
    private CommonAlertDialog dialog = null;
    private ViewPager viewPager;

    private PictureDetailViewPagerAdapter pagerAdapter;
    /**
     * Set true in onPause and false in onResume; it is static, so one value is shared by every
     * instance of this fragment.
     */
    private static boolean paused;
    private List<Integer> selectedItems;

    /**
     * Stays -1 until readArguments finds arguments or pauseCurrentVideo records the pager's
     * current item.
     */
    private int currentPosition = -1;
    /**
     * Static so the static page-change listener and the fragment share it: it holds the page index
     * taken when a drag starts, and the SETTLING and IDLE branches compare it with the current
     * item to tell whether the page actually changed.
     */
    private static int previousPosition;

    private Handler handler = null;

    /**
     * The adapter must be built before the listener, because the listener's constructor copies
     * fragment.pagerAdapter; the other order would leave the listener's adapter null. An offscreen
     * limit of 1 keeps the neighbours of the current page attached, which is why the page being
     * left can still be found by its tag while it settles.
     */
    private void setupViewPager(int selectedPosition, long selectedLocalPictureId, List<Integer> selectedItems) {
        viewPager = binding.picturePager;
        viewPager.setOffscreenPageLimit(1);

        pagerAdapter = new PictureDetailViewPagerAdapter(getContext(), PictureManagementDetailFragment.this);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new PictureDetailOnPageChangeListener(PictureManagementDetailFragment.this));
        viewPager.setCurrentItem(selectedPosition);
        pagerAdapter.notifyDataSetChanged();
    }
    /**
     * Receives getArguments() from onViewCreated, not a saved state, so with no arguments the
     * pager never gets an adapter. The position defaults to 0 and becomes both the first page
     * shown and currentPosition; "selectedItems" is kept so that refresh can return it to the
     * target fragment.
     */
    private void readArguments(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            int selectedPosition = savedInstanceState.getInt("position", 0);
            currentPosition = selectedPosition;

            long selectedLocalPictureId = savedInstanceState.getLong("id", -1);
            selectedItems = savedInstanceState.getIntegerArrayList("selectedItems");
            setupViewPager(selectedPosition, selectedLocalPictureId, selectedItems);
        }
    }
    public static PictureManagementDetailFragment newInstance() {
        return new PictureManagementDetailFragment();
    }

    /**
     * Static so it holds no implicit fragment reference; the fragment, its adapter and the pager
     * are captured once in the constructor, so the fragment's pagerAdapter and binding must
     * already be set when it is created.
     */
    public static class PictureDetailOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private PictureManagementDetailFragment fragment = null;
        private PictureDetailViewPagerAdapter adapter;
        private ViewPager viewPager;
        private WeakReference<PictureManagementDetailFragment> fragmentRef;

        public PictureDetailOnPageChangeListener(PictureManagementDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            this.fragment = fragmentRef.get();
            if (this.fragment != null) {
                adapter = this.fragment.pagerAdapter;
                viewPager = this.fragment.binding.picturePager;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // NOP
        }

        @Override
        public void onPageSelected(int position) {
            //NOP.
        }

        /**
         * Drives page switches from the scroll state alone. DRAGGING records the starting page;
         * SETTLING, if the page changed, releases the video on the old page and resets that page's
         * view; IDLE, if the page changed and the new page is populated with sync state 1, passes
         * its stored user id and status to the adapter's updateLocalPicture.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtils.info("PictureManagementDetailFragment", "onPageScrollStateChanged " + state + " ~~ " + viewPager.getCurrentItem());
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
					if (previousPosition != viewPager.getCurrentItem()){
						int adjacentPosition = viewPager.getCurrentItem();
						RelativeLayout layout = (RelativeLayout) viewPager.findViewWithTag(adjacentPosition);
						if (layout != null) {
							// Tag -1 is set to true only after a page was filled from a non-null
							// record, so pages without data are skipped before the other tags are
							// read.
							Object flag = layout.getTag(-1);
							if (flag != null && (Boolean) flag) {
								// Tag -2 is stored as a Long in instantiateItem; storing an
								// Integer there would make this unboxing cast throw
								// ClassCastException.
								long status = (long) layout.getTag(-2);
								String userId = (String) layout.getTag(-3);
								int state2 = (int) layout.getTag(-4);
								if (state2 == 1) {
									LogUtils.info("PictureManagementDetailFragment", "update picture at position " + adjacentPosition);
									adapter.updateLocalPicture(userId, status, adjacentPosition);
								}
							}
						}
					}
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                	// For example, a drag starting on page 2 stores 2 here; if the pager then
                	// settles on page 3, SETTLING sees 2 != 3 and releases and resets page 2, and
                	// IDLE later handles page 3.
                	previousPosition=viewPager.getCurrentItem();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
					if (previousPosition != viewPager.getCurrentItem()){
						fragment.pauseCurrentVideo();
						fragment.resetView(previousPosition);
					}
                    break;
                default:
                    break;
            }
        }
    }

	/**
	 * Puts a video page back in its not-started look: play icon shown, progress 0, current time 0,
	 * total time formatted from the record's getLastModified value, player rewound and the
	 * thumbnail restored from loadThumbnail. A page with no VideoPlayHandler (an image, or a page
	 * no longer attached) is left unchanged.
	 */
	private void resetView(int position) {
		LogUtils.info("PictureManagementDetailFragment", " ResetView().position = "+position);
		VideoPlayHandler playHandler = getVideoPlayHandler(position);
		SportRecord item = pagerAdapter.items.get(position);
		if (playHandler != null){
			View view = playHandler.getAnchorView();
			playHandler.setPlayFlag(false);
			view.findViewById(R.id.child_play_icon).setVisibility(View.VISIBLE);
			((ProgressBar) view.findViewById(R.id.progress)).setProgress(0);
			((TextView)view.findViewById(R.id.current_time)).setText(SystemUtils.formatDuration(0));
			((TextView)view.findViewById(R.id.total_time)).setText(SystemUtils.formatDuration((int)item.getLastModified()));
			playHandler.rewind();
			playHandler.getAnchorView().findViewById(R.id.child_thumbnail).setVisibility(View.VISIBLE);
			((ImageView) playHandler.getAnchorView().findViewById(R.id.child_thumbnail)).setImageBitmap(pagerAdapter.loadThumbnail(pagerAdapter.items.get(position)));

		}
	}

	/**
	 * Returns a handler only when a view tagged with this position is still attached to the pager,
	 * its sync-state tag (-4) is 3, and tag -5 holds a VideoPlayHandler; pages destroyed by the
	 * adapter, and image pages, give null.
	 */
	private VideoPlayHandler getVideoPlayHandler(int position) {
		LogUtils.info("PictureManagementDetailFragment", " getVideoPlayHandler().position = "+position);
		RelativeLayout layout = (RelativeLayout) viewPager.findViewWithTag(position);
		if (layout != null){
			int state = (int) layout.getTag(-4);
			if (state == 3) {
				Object object = layout.getTag(-5);
				if (object instanceof VideoPlayHandler) {
					return (VideoPlayHandler) object;
				}
			}
		}
		LogUtils.info("PictureManagementDetailFragment", "getVideoPlayHandler == null ");
		return null;
	}

	/**
	 * Releases the player on previousPosition, the page just left, not the one now shown;
	 * currentPosition is updated to the new current item as a side effect.
	 */
	private void pauseCurrentVideo() {
        currentPosition = viewPager.getCurrentItem();
		VideoPlayHandler playHandler = getVideoPlayHandler(previousPosition);
		if (playHandler != null) {
			playHandler.release();
		}
	}

    /**
     * Unlike pauseCurrentVideo this only pauses: the play flag is cleared and the handler is
     * notified, but the player is not released, so the same page can resume.
     */
    private void pauseVisibleVideo() {
		VideoPlayHandler playHandler = getVideoPlayHandler(viewPager.getCurrentItem());
        if (playHandler != null) {
            playHandler.setPlayFlag(false);
            playHandler.notifyPaused();
        }
    }

    private void setTitle() {
        viewModel.title.set(getString(R.string.picture_detail));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.home_settings_show_picture_detail, container, false);
        binding = PictureDetailBinding.bind(view);
        // The view model is obtained with the activity as owner; the title and the callback
        // registered in onViewCreated go to that instance.
        viewModel = ViewModelFactory.getViewModel(getActivity(), PictureManagementViewModel.class);
        setTitle();
        return view;
    }

    /**
     * Inner (non-static) class, so handler and the outer viewModel are reached through the
     * enclosing fragment. The items list is read from live data once in the constructor, while
     * getCount reads live data on every call, so the count follows the current list but
     * instantiateItem indexes the list captured at construction.
     */
    public class PictureDetailViewPagerAdapter extends PagerAdapter {
        private Context context;
        private PictureManagementDetailFragment fragment = null;
        private PictureManagementViewModel viewModel = null;
        private PictureDetailBinding binding = null;
        private ArrayList<SportRecord> items;
        private ViewPager viewPager;
        private WeakReference<PictureManagementDetailFragment> fragmentRef;

        public PictureDetailViewPagerAdapter(Context context, PictureManagementDetailFragment fragment) {
            this.context = context;
            items = PictureManagementDetailFragment.this.viewModel.getLocalPictureLiveData().getValue();
            fragmentRef = new WeakReference<>(fragment);
            this.fragment = fragmentRef.get();
            if (this.fragment != null) {
                this.viewModel = this.fragment.viewModel;
                this.binding = this.fragment.binding;
                this.viewPager = binding.picturePager;
            }
        }

        /**
         * Removes the page view; the drawable callback is cleared only when the page object itself
         * is an ImageView, and any exception in that step is printed rather than rethrown.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            try {
                if (object instanceof ImageView) {
                    ImageView img = (ImageView) object;
                    Drawable d = img.getDrawable();
                    if (d != null) {
                        d.setCallback(null);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        @Override
        public int getCount() {
            ArrayList<SportRecord> items = PictureManagementDetailFragment.this.viewModel.getLocalPictureLiveData().getValue();
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * A view already tagged with this position in the container is reused; otherwise a fresh
         * page is inflated and filled. For a sync state of 1 on an existing populated page, the
         * stored user id and status are passed to updateLocalPicture. When items is null or the
         * record is null, the inflated page is added with no tags, so later lookups by position
         * find nothing.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View layout;

            if ((container == null) || (container.findViewWithTag(position) == null)) {
                layout = LayoutInflater.from(getActivity()).inflate(R.layout.picture_and_video_detail, container, false);

                if (items != null) {
                    SportRecord item = items.get(position);
                    if (item != null) {
                        Bitmap bitmap = loadThumbnail(item);

                        ImageView thumbnailView = (ImageView) layout.findViewById(R.id.child_thumbnail);
                        thumbnailView.setImageBitmap(bitmap);
                        thumbnailView.setVisibility(View.VISIBLE);
                        final View viewInstance = layout;
                        // The whole page is passed so the action handlers can read the
                        // VideoPlayHandler later from tag -5; a tap on the picture toggles the
                        // control bar.
                        thumbnailView.setOnClickListener((v) -> dispatchAction(viewInstance, VideoPlayHandler.VideoAction.SHOW_OR_HIDE_VIDEO_INFO));
						layout.setTag(-6, thumbnailView);

                        // Sync state 3 marks a video record: only these pages get a video view,
                        // controls and a VideoPlayHandler under tag -5; other pages show just the
                        // decoded image.
                        if (item.getSyncState() == 3) {
                            ResizableVideoView videoView = (ResizableVideoView) layout.findViewById(R.id.video_view);
                            videoView.setVisibility(View.VISIBLE);
                            videoView.setOnClickListener((v) -> dispatchAction(viewInstance, VideoPlayHandler.VideoAction.SHOW_OR_HIDE_VIDEO_INFO));
                            ImageView playIcon = (ImageView) layout.findViewById(R.id.child_play_icon);
                            playIcon.setVisibility(View.VISIBLE);
                            playIcon.setOnClickListener((v) -> dispatchAction(viewInstance, VideoPlayHandler.VideoAction.PLAY));
                            ((ImageView) layout.findViewById(R.id.play_button)).setOnClickListener((v) -> dispatchAction(viewInstance, VideoPlayHandler.VideoAction.PLAY));
                            ((ImageView) layout.findViewById(R.id.pause_button)).setOnClickListener((v) -> dispatchAction(viewInstance, VideoPlayHandler.VideoAction.PAUSE));
                            ((TextView) layout.findViewById(R.id.current_time)).setText(SystemUtils.formatDuration(0));
                            ((TextView) layout.findViewById(R.id.total_time)).setText(SystemUtils.formatDuration((int) item.getLastModified()));
                            VideoPlayHandler handler = new VideoPlayHandler(getContext(),videoView, item, layout, new VideoPlayHandler.PlayStateListener() {
                                @Override
                                public void onCompletion(View view) {
                                    // On completion the current-time label is set to the
                                    // total-time text and progress to 100, so a finished video
                                    // reads as fully played until resetView runs.
                                    String strTotalTime = ((TextView) view.findViewById(R.id.total_time)).getText().toString();
                                    ((TextView) view.findViewById(R.id.current_time)).setText(strTotalTime);
                                    ((ProgressBar) view.findViewById(R.id.progress)).setProgress(100);
                                    view.findViewById(R.id.child_play_icon).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.pause_button).setVisibility(View.GONE);
                                    view.findViewById(R.id.play_button).setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onPrepared(View view) {
                                	// The thumbnail stays over the video view until 50 ms after
                                	// the player reports prepared, and then is hidden.
                                	view.findViewById(R.id.child_thumbnail).postDelayed(new Runnable() {
										@Override
										public void run() {
											view.findViewById(R.id.child_thumbnail).setVisibility(View.GONE);
										}
									},50);
									Log.d("msmith", "msmithonPrepared");
                                }

                                @Override
                                public void onPaused(View view, int curPosition) {
									// The file path is built from the EXTERNAL_STORAGE environment
									// variable, the export folder string and the record name, the
									// same way loadThumbnail builds it, so a file moved elsewhere
									// gives no frame.
									String path = System.getenv("EXTERNAL_STORAGE") + "/" + context.getString(R.string.export_from_watch) + "/";
									String localPath = path + item.getName();
									MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
									mediaMetadataRetriever.setDataSource(localPath);
									LogUtils.info("PictureManagementDetailFragment", "  onPause curPosition " + curPosition);

									// getFrameAtTime takes microseconds, so curPosition is taken
									// as milliseconds: a pause at 1500 asks for the frame at
									// 1,500,000. The frame replaces the thumbnail so the paused
									// page shows where playback stopped.
									long index = curPosition * 1000;
									Bitmap bmFrame = mediaMetadataRetriever.getFrameAtTime(index);
									ImageView thumbnail = (ImageView) view.findViewById(R.id.child_thumbnail);
									thumbnail.setImageBitmap(bmFrame);
									LogUtils.info("PictureManagementDetailFragment", "  onPause bmFrame " + (bmFrame != null ? bmFrame.getByteCount() : 0) + localPath);
									view.findViewById(R.id.child_thumbnail).setVisibility(View.VISIBLE);

									view.findViewById(R.id.child_play_icon).setVisibility(View.VISIBLE);
									view.findViewById(R.id.pause_button).setVisibility(View.GONE);
									view.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
									try {
										mediaMetadataRetriever.release();
									} catch (java.io.IOException ignored) {
									}
                                }

                                @Override
                                public void onError(View view) {

                                }
                            }, new VideoPlayHandler.VideoInfoListener() {
                                @Override
                                public void onVideoInfoUpdated(View view, VideoPlayHandler.PlaybackProgress videoInfo) {
                                    LinearLayout controlView = (LinearLayout) view.findViewById(R.id.control_layout);
                                    if (controlView != null) {
                                        TextView currentTime = (TextView) controlView.findViewById(R.id.current_time);
                                        TextView totalTime = (TextView) controlView.findViewById(R.id.total_time);
                                        ((ProgressBar) controlView.findViewById(R.id.progress)).setProgress(videoInfo.getProgress());
                                        LogUtils.info("PictureManagementDetailFragment","info.getProgress() = "+videoInfo.getProgress());
                                        currentTime.setText(videoInfo.getCurrentTime());
                                        totalTime.setText(videoInfo.getTotalTime());
                                    }
                                }
                            });

                            layout.setTag(-5, handler);
                        }
                        // The plain tag is the position that findViewWithTag looks up; the keyed
                        // tags are read back by the scroll listener, getVideoPlayHandler and the
                        // reuse branch above.
                        layout.setTag(position);
                        // The int status is widened and boxed as a Long because every reader
                        // unboxes this tag with a (long) cast.
                        layout.setTag(-2, Long.valueOf(Integer.valueOf(item.getStatus()).longValue()));
                        layout.setTag(-3, item.getUserId());
                        layout.setTag(-1, true);
                        layout.setTag(-4, item.getSyncState());

                        // The IDLE branch of the scroll listener only runs after a swipe, so the
                        // page that is current when first built is handled here directly.
                        if (viewPager.getCurrentItem() == position) {
                            LogUtils.info("PictureManagementDetailFragment", "update picture at position " + position);
                            if (item.getSyncState() == 1) {
                                updateLocalPicture(item.getUserId(), item.getStatus(), position);
                            }
                        }
                    }
                }
            } else {
                layout = container.findViewWithTag(position);
                Object oldTagObj = layout.getTag(-1);

                if ((oldTagObj != null) && (Boolean) oldTagObj) {
                    long oldStatus = (long) layout.getTag(-2);
                    String oldUserId = (String) layout.getTag(-3);
                    int oldState = (int) layout.getTag(-4);
                    LogUtils.info("PictureManagementDetailFragment", "update picture at position " + position);
                    if (oldState == 1) {
                        updateLocalPicture(oldUserId, oldStatus, position);
                    }
                }
            }
            if (container != null) {
                container.addView(layout);
            }
            return layout;
        }

        /**
         * Maps a control action to its handler; the click listeners set in instantiateItem send
         * PLAY, PAUSE and SHOW_OR_HIDE_VIDEO_INFO.
         */
        private void dispatchAction(View view, VideoPlayHandler.VideoAction action) {
            switch (action) {
                case PLAY:
                    playVideo(view);
                    break;
                case PAUSE:
                    pauseVideo(view);
                    break;
                case STOP:
                    stopVideo(view);
                    break;
                case SHOW_OR_HIDE_VIDEO_INFO:
                    toggleControls(view);
                    break;
                default:
                    break;
            }
        }

        /**
         * A video already started is resumed in place and its thumbnail hidden at once; otherwise
         * start is posted through the fragment's handler and the thumbnail is hidden later by
         * onPrepared. In both cases the play icon and control bar are hidden and the pause button
         * replaces the play button.
         */
        private void playVideo(View view) {
            Object assist = view.getTag(-5);
            VideoPlayHandler playHandler;
            if (assist instanceof VideoPlayHandler) {
                playHandler = (VideoPlayHandler) assist;
                View anchorView = playHandler.getAnchorView();
                playHandler.setPlayFlag(true);
                if (playHandler.isMidPlayback()) {
                    anchorView.findViewById(R.id.child_thumbnail).setVisibility(View.GONE);
                    playHandler.play();
                } else {
                    postPlayback(playHandler);
                }
                anchorView.findViewById(R.id.video_view).setVisibility(View.VISIBLE);
                anchorView.findViewById(R.id.child_play_icon).setVisibility(View.GONE);
                anchorView.findViewById(R.id.control_layout).setVisibility(View.GONE);
                anchorView.findViewById(R.id.play_button).setVisibility(View.GONE);
                anchorView.findViewById(R.id.pause_button).setVisibility(View.VISIBLE);
            }
        }


        /**
         * handler is the fragment's field, created in onViewCreated after the pager is built; this
         * runs only from a click on a page, which happens after that.
         */
        private void postPlayback(VideoPlayHandler playHandler) {
            handler.post(new PlaybackRunnable(playHandler));
        }


        /**
         * Pausing shows the control bar with the play button, so the user can resume from the same
         * bar.
         */
        private void pauseVideo(View view) {
            Object assist = view.getTag(-5);

            if (assist instanceof VideoPlayHandler) {
                VideoPlayHandler playHandler = (VideoPlayHandler) assist;
                playHandler.pause();
                View anchorView = playHandler.getAnchorView();
                anchorView.findViewById(R.id.control_layout).setVisibility(View.VISIBLE);
                anchorView.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
                anchorView.findViewById(R.id.pause_button).setVisibility(View.GONE);
            }
        }

        private void stopVideo(View view) {
            Object assist = view.getTag(-5);

            if (assist instanceof VideoPlayHandler) {
                VideoPlayHandler playHandler = (VideoPlayHandler) assist;
                playHandler.release();
            }
        }

        /**
         * Button visibility is set from isPlaying before the bar itself is toggled, so the bar
         * always opens showing the button that matches the current state. The play button's focus
         * request comes after the pause button's.
         */
        private void toggleControls(View view) {
            Object assist = view.getTag(-5);

            if (assist instanceof VideoPlayHandler) {
                VideoPlayHandler playHandler = (VideoPlayHandler) assist;
                View anchorView = playHandler.getAnchorView();
                LinearLayout controlView = (LinearLayout) anchorView.findViewById(R.id.control_layout);
                boolean isPlaying = playHandler.isPlaying();
                controlView.findViewById(R.id.pause_button).setVisibility(isPlaying ? View.VISIBLE : View.GONE);
                controlView.findViewById(R.id.play_button).setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                controlView.setVisibility(controlView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (controlView.getVisibility() == View.VISIBLE) {
                    controlView.findViewById(R.id.pause_button).requestFocus();
                    controlView.findViewById(R.id.play_button).requestFocus();
                }
            }
        }


        /**
         * Video records (sync state 3) use the bitmap held by the record; any other record is
         * decoded from the local export file. A missing file is printed and gives null, and
         * BitmapFactory also returns null for data it cannot decode; the stream is closed in
         * finally either way.
         */
        public Bitmap loadThumbnail(SportRecord item) {
			Bitmap bm;


			if (item.getSyncState() == 3) {
				bm = item.getThumbnail();
			} else {
				try {
					String path = System.getenv("EXTERNAL_STORAGE") + "/" + context.getString(R.string.export_from_watch) + "/";
					String localPath = path + item.getName();
					LogUtils.debug("PictureManagementDetailFragment","jdoe get Video localPath = "+localPath);
					BufferedInputStream bufferedInputStream = new BufferedInputStream((new FileInputStream(new File(localPath))));
					try {
						bm = BitmapFactory.decodeStream(bufferedInputStream);
					} finally {
						try {
							bufferedInputStream.close();
						} catch (java.io.IOException ignored) {
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					bm = null;
				}
			}


            return bm;
        }

        private void updateLocalPicture(String userId, long status, int position) {
        }

        /**
         * Runs startPlayback on the handler's thread; viewModel and fragment here are the
         * adapter's fields, which are set only when the fragment reference was present when the
         * adapter was built.
         */
        class PlaybackRunnable implements Runnable {
            private VideoPlayHandler player;

            PlaybackRunnable(VideoPlayHandler player) {
                this.player = player;
            }

            @Override
            public void run() {
                if ((viewModel != null) && (fragment != null)) {
                    player.startPlayback();
                }
            }

        }

    }

    /**
     * Order matters: the pager is built from the arguments first, then this fragment is published
     * as the share callback, then the Handler used by postPlayback is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle savedInstance = getArguments();
        readArguments(savedInstance);
        viewModel.getShareCallbackLiveData().setValue(this);
        handler = new Handler();
    }

    /**
     * Returns the selection to the target fragment by calling its onActivityResult directly with
     * request code 291 and result -1, the value of Activity.RESULT_OK; with no target fragment
     * nothing is sent.
     */
    private void sendSelectedItems() {
	    Intent data = new Intent();
        data.putIntegerArrayListExtra("selectedItems", (ArrayList<Integer>)selectedItems);
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(291, -1, data);
        }
    }
    /**
     * pauseCurrentVideo releases the player on previousPosition; if the current page is a
     * different one its player is released too, and when both are the same page it has already
     * been released. The share callback is then cleared.
     */
    @Override
    public void onDestroyView() {
        pauseCurrentVideo();
        if (viewPager.getCurrentItem() != previousPosition) {
            VideoPlayHandler playHandler = getVideoPlayHandler(viewPager.getCurrentItem());
            if (playHandler != null) {
                playHandler.release();
            }
        }
        viewModel.getShareCallbackLiveData().setValue(null);
        super.onDestroyView();
    }

	/**
	 * Leaves this screen by popping the back stack, hands the selection back to the target
	 * fragment and sets the scanning flag to true in the view model.
	 */
	@Override
	public void refresh() {
		FragmentManager manager = getFragmentManager();
		if (manager != null) {
			manager.popBackStack();
		}
		sendSelectedItems();
		viewModel.getScanningLiveData().setValue(true);
	}


	/**
	 * Only pauses the visible video without releasing it; onResume clears the flag but does not
	 * restart playback, so the user must press play again.
	 */
	@Override
    public void onPause() {
        paused = true;
        pauseVisibleVideo();

        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
    }
}
