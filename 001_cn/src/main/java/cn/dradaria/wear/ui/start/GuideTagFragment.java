/*
 * Shows up to six selectable topic tags on a guide page and reports which ones are checked.
 * onCreateView registers the fragment on the default EventBus, binds the six tag views in layout
 * order, and seeds the animator list with looping star and orbit drifts; the background images are
 * set later from an idle handler. A TopicModel posted under the "guide_page_content" tag reaches
 * showGuidePage, which fills tag i from program i, checks the first two, adds each tag's drift
 * animators and starts all animators together. Every check change posts the comma-joined names of
 * the checked tags under "guide_tag_checked_change".
 */
package cn.dradaria.wear.ui.start;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.data.ProgramBean;
import cn.dradaria.wear.model.ProgramListModel;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.guide.GuideTagView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class GuideTagFragment extends BaseFragment<BasePresenter> {
	/**
	 * Tag views in order tag_view_1 to tag_view_6; index i is paired with topics.get(i) in both
	 * showGuidePage and getSelectedTopics, so this order must match the program order.
	 */
	private List<GuideTagView> tagViews;
	/**
	 * Shared list that initStarAnimations creates and animateTag appends to, so initStarAnimations
	 * must run before showGuidePage or animateTag would add to a null list.
	 */
	private List<Animator> animators;
	private ImageView starView;
	private ImageView orbitView;
	/**
	 * Programs from the last TopicModel shown; while this is null, getSelectedTopics returns an
	 * empty string.
	 */
	private List<ProgramListModel> topics;
	
	/**
	 * Makes the animator endless and linear, one second per leg: with REVERSE mode it goes from
	 * the view's current value to the target and back, e.g. translationY 0 to -6 and back to 0
	 * over two seconds.
	 */
	private Animator configureLoop(ObjectAnimator animator) {
		animator.setDuration(1000);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.setInterpolator(new LinearInterpolator());
		return animator;
	}
	
	private void bindViews(View view) {
		starView = (ImageView) view.findViewById(R.id.iv_star);
		orbitView = (ImageView) view.findViewById(R.id.iv_orbit);
		
		GuideTagView tagView1 = (GuideTagView) view.findViewById(R.id.tag_view_1);
		GuideTagView tagView2 = (GuideTagView) view.findViewById(R.id.tag_view_2);
		GuideTagView tagView3 = (GuideTagView) view.findViewById(R.id.tag_view_3);
		GuideTagView tagView4 = (GuideTagView) view.findViewById(R.id.tag_view_4);
		GuideTagView tagView5 = (GuideTagView) view.findViewById(R.id.tag_view_5);
		GuideTagView tagView6 = (GuideTagView) view.findViewById(R.id.tag_view_6);
		tagViews = new ArrayList<>();
		tagViews.add(tagView1);
		tagViews.add(tagView2);
		tagViews.add(tagView3);
		tagViews.add(tagView4);
		tagViews.add(tagView5);
		tagViews.add(tagView6);
	}
	
	/**
	 * Picks drift offsets by view id; tags 3 and 5 get one animator, the others get an X and a Y
	 * animator each. An unknown id returns before anything is added.
	 */
	private void animateTag(GuideTagView tag) {
		ObjectAnimator animatorX;
		ObjectAnimator animatorY;
		switch (tag.getId()) {
		case R.id.tag_view_1:
			animatorX = ObjectAnimator.ofFloat(tag, "translationX", -6f);
			animatorY = ObjectAnimator.ofFloat(tag, "translationY", -6f);
			animators.add(configureLoop(animatorX));
			break;
		case R.id.tag_view_2:
			animatorX = ObjectAnimator.ofFloat(tag, "translationX", -10f);
			animatorY = ObjectAnimator.ofFloat(tag, "translationY", 5f);
			animators.add(configureLoop(animatorX));
			break;
		case R.id.tag_view_3:
			// this tag only floats horizontally
			animatorY = ObjectAnimator.ofFloat(tag, "translationX", -10f);
			break;
		case R.id.tag_view_4:
			animatorX = ObjectAnimator.ofFloat(tag, "translationX", 4f);
			animatorY = ObjectAnimator.ofFloat(tag, "translationY", -5f);
			animators.add(configureLoop(animatorX));
			break;
		case R.id.tag_view_5:
			animatorY = ObjectAnimator.ofFloat(tag, "translationY", -8f);
			break;
		case R.id.tag_view_6:
			animatorX = ObjectAnimator.ofFloat(tag, "translationX", 10f);
			animatorY = ObjectAnimator.ofFloat(tag, "translationY", -10f);
			animators.add(configureLoop(animatorX));
			break;
		default:
			return;
		}
		// Every listed case falls through to here, which is why each of them assigns animatorY.
		animators.add(configureLoop(animatorY));
	}
	
	/**
	 * Replaces animators with a fresh list, then adds a vertical bob for the star and a small
	 * diagonal drift for the orbit.
	 */
	private void initStarAnimations() {
		animators = new ArrayList<>();
		ObjectAnimator anim = ObjectAnimator.ofFloat(starView, "translationY", -6f);
		animators.add(configureLoop(anim));
		
		ObjectAnimator animX = ObjectAnimator.ofFloat(orbitView, "translationX", 2f);
		ObjectAnimator animY = ObjectAnimator.ofFloat(orbitView, "translationY", 2f);
		animators.add(configureLoop(animX));
		animators.add(configureLoop(animY));
	}

	/**
	 * Runs on the main thread for objects posted under this tag; EventBus picks this or the
	 * AppException handler below by the posted object's type.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "guide_page_content")
	private void getGuidePageContent(TopicModel topicModel) {
		if (null != topicModel) {
			showGuidePage(topicModel);
		} else {
			NeoStoreLog.warn("guide null");
		}

	}

	/**
	 * Failure path for the same tag: it only logs, and no tag is filled.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "guide_page_content")
	private void getGuidePageContentByException(AppException e) {
		if (null != e) {
			NeoStoreLog.verbose("getGuidePageContentByException:" + e.getDescription() + "," + e.getType());
		}
	}
	
	/**
	 * Joins the names of checked tags over at most the first six programs, in order. Example:
	 * programs A, B, C with tags 1 and 3 checked give "A,C"; a comma is added only once the buffer
	 * already holds a name.
	 */
	public String getSelectedTopics() {
		StringBuffer topicSectionName = new StringBuffer();
		int length = 0;
		if (topics != null) {
			if (topics.size() >= 6) {
				length = 6;
			} else {
				length = topics.size();
			}
			for (int i = 0; i < length; i++) {
				ProgramListModel topic = topics.get(i);
				GuideTagView view = tagViews.get(i);
				String name = topic.getProgram().getName();
				if (view.isChecked()) {
					if (!TextUtils.isEmpty(topicSectionName)) {
						topicSectionName.append(",");
					}
					topicSectionName.append(name);
				}
			}
		}
		NeoStoreLog.debugWithTag("GuideTagFragment", "topicSectionName: " + topicSectionName);
		return topicSectionName.toString();
	}
	
	/**
	 * Fills the first min(size, 6) tags: 8 programs fill tags 1 to 6, 3 programs touch only tags 1
	 * to 3. Needs tagViews and animators from onCreateView. If the programs list is null, nothing
	 * is shown and no animator is started.
	 */
	public void showGuidePage(TopicModel topicModel) {
		topics =  topicModel.getPrograms();
		if (null != topics) {
			int length = 0;
			if (topics.size() >= 6) {
				length = 6;
			} else {
				length = topics.size();
			}

			for (int i = 0; i < length; i++) {
				ProgramListModel topic = topics.get(i);
				ProgramBean program = topic.getProgram();
				GuideTagView view = tagViews.get(i);
				view.setVisibility(View.VISIBLE);
				view.setTagText(program.getName());
				// The listener ignores isChecked and rebuilds the whole selection string, so
				// subscribers receive the full current set each time.
				view.setOnCheckedChangeListener(new GuideTagView.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(boolean isChecked) {
						EventBus.getDefault().post(getSelectedTopics(), "guide_tag_checked_change");
					}
				});
				// the first two tags start out selected
				if (i == 0 || i == 1) {
					view.setChecked(true);
				}
				animateTag(view);
			}
			// The star and orbit animators built in onCreateView are started only here, together
			// with the tag drifts.
			AnimatorSet as = new AnimatorSet();
			as.playTogether(animators);
			as.start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_guide_tag, container, false);
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		
		bindViews(view);
		initStarAnimations();
		
		// load the background images once the main thread is idle
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				ImageView ivStarAndOrbit = (ImageView) view.findViewById(R.id.iv_star_and_orbit);
				ivStarAndOrbit.setImageResource(R.drawable.guide_bg_star_and_orbit);
				ImageView ivStar = (ImageView) view.findViewById(R.id.iv_star);
				ivStar.setImageResource(R.drawable.guide_bg_star);
				ImageView ivOrbit = (ImageView) view.findViewById(R.id.iv_orbit);
				ivOrbit.setImageResource(R.drawable.guide_bg_orbit);
				// Returning false removes the handler after its first run, so the images are set
				// once.
				return false;
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
