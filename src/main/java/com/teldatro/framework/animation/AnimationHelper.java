/*
 * Builds and starts property animations on a view through a small fluent builder. with (or
 * animate, play, create) fixes the animation type, duration and delay set the timing on the same
 * builder, and playOn (or into, start) builds that type's animators and starts them at once.
 * Distances are measured from the view's geometry at the moment playOn runs, and nothing is kept
 * afterwards, so one builder can be played on several views.
 */
package com.teldatro.framework.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视图动画。使用方法：AnimationHelper.with(AnimationType.SlideInUp).duration(300L).delay(0L).playOn(view)
 */
public class AnimationHelper {

	private final AnimationType type;
	/**
	 * In milliseconds, used when duration is never called.
	 */
	private long duration = 1000L;
	private long delay = 0L;

	private AnimationHelper(AnimationType type) {
		this.type = type;
	}

	public static AnimationHelper with(AnimationType type) {
		return new AnimationHelper(type);
	}

	public static AnimationHelper animate(AnimationType type) {
		return with(type);
	}

	public static AnimationHelper play(AnimationType type) {
		return with(type);
	}

	public static AnimationHelper create(AnimationType type) {
		return with(type);
	}

	public AnimationHelper duration(long duration) {
		this.duration = duration;
		return this;
	}

	public AnimationHelper setDuration(long duration) {
		return duration(duration);
	}

	public AnimationHelper delay(long delay) {
		this.delay = delay;
		return this;
	}

	/**
	 * 在 target 上播放动画。位移按视图当前的位置和大小计算。
	 */
	public void playOn(View target) {
		// The outer set carries duration and delay, so the per-type animators need no timing of
		// their own.
		AnimatorSet set = new AnimatorSet();
		set.play(createAnimator(target));
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.start();
	}

	public void into(View target) {
		playOn(target);
	}

	public void start(View target) {
		playOn(target);
	}

	private Animator createAnimator(View target) {
		// Distance from the view's top to its parent's bottom, e.g. a parent 800 px high and a top
		// of 500 give 300, enough to put the view just below the parent; without a ViewGroup
		// parent the view's own height is used.
		int distanceToParentBottom = target.getParent() instanceof ViewGroup
				? ((ViewGroup) target.getParent()).getHeight() - target.getTop() : target.getHeight();
		switch (type) {
		case SlideInUp: {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(target, "alpha", 0f, 1f),
					ObjectAnimator.ofFloat(target, "translationY", distanceToParentBottom, 0f));
			return set;
		}
		case SlideInDown: {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(target, "alpha", 0f, 1f),
					ObjectAnimator.ofFloat(target, "translationY", -(target.getHeight() + target.getTop()), 0f));
			return set;
		}
		case SlideOutUp: {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(target, "alpha", 1f, 0f),
					ObjectAnimator.ofFloat(target, "translationY", 0f, -target.getBottom()));
			return set;
		}
		case SlideOutDown: {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(target, "alpha", 1f, 0f),
					ObjectAnimator.ofFloat(target, "translationY", 0f, distanceToParentBottom));
			return set;
		}
		case Tada:
		default: {
			AnimatorSet set = new AnimatorSet();
			// The three animators share ten keyframes spread over the duration: a shrink, then an
			// enlarged phase rocking between -3 and 3 degrees, ending at the starting scale and
			// angle.
			set.playTogether(
					ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f),
					ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1f),
					ObjectAnimator.ofFloat(target, "rotation", 0f, -3f, -3f, 3f, -3f, 3f, -3f, 3f, -3f, 0f));
			return set;
		}
		}
	}
}
