/*
 * Overlay view that breaks another view into falling colored squares. setBreakView must be called
 * before startBreak. startBreak measures the target and runs a ShatterAnimator over a decoded
 * image while fading the target out. At the end it restores the target, frees the bitmap, runs the
 * callback and hides itself. onDraw paints shards only while an animator is held.
 */
package com.bridera.launcher.Frozen.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;

public class BrokenImageView extends View {

	private View breakView;
	private ShatterAnimator breakAnimator;
	private Bitmap freezeBitmap;

	/**
	 * Reused across breaks and handed to the animator, whose shards keep this same Rect.
	 */
	private Rect bounds = new Rect();

	public BrokenImageView(Context context) {
		super(context);
	}

	public BrokenImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBreakView(View target) {
		breakView = target;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (breakAnimator != null) {
			breakAnimator.drawShards(canvas);
		}
	}

	public void startBreak(final Runnable finishCallback) {
		setVisibility(View.VISIBLE);
		// Bounds come from getLeft and getTop, i.e. the target's position in its parent, and the
		// shards are drawn at those coordinates on this view.
		bounds.left = breakView.getLeft();
		bounds.top = breakView.getTop();
		bounds.right = breakView.getLeft() + breakView.getWidth();
		bounds.bottom = breakView.getTop() + breakView.getHeight();
		// A zero-size target finishes at once: the callback still runs and the overlay hides.
		if (bounds.width() <= 0 || breakView.getHeight() <= 0) {
			if (finishCallback != null) {
				finishCallback.run();
			}
			setVisibility(View.GONE);
			return;
		}
		breakAnimator = new ShatterAnimator(BrokenImageView.this,
				loadFreezeBitmap(), bounds);
		breakAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animator) {
				breakView.animate().alpha(0f).setDuration(150).start();
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				breakView.setAlpha(1.0f);
				breakAnimator = null;
				if (freezeBitmap != null && !freezeBitmap.isRecycled()) {
					freezeBitmap.recycle();
					freezeBitmap = null;
				}
				if (finishCallback != null) {
					finishCallback.run();
				}
				setVisibility(View.GONE);
			}
		});
		breakAnimator.start();
	}

	private Bitmap loadFreezeBitmap() {
		freezeBitmap = BitmapFactory.decodeResource(LauncherApplication.getContext().getResources(),
				R.drawable.img_freeze_148);
		return freezeBitmap;
	}

}
