/*
 * Shakes, shrinks and hides the iceView image, and later brings it back. On creation it samples
 * ten colors from the image along both diagonals. The uninstallButton runs the shake and
 * scale-down, emits particles in those colors once at the image's center, then hides the image.
 * The resetButton clears the particles and scales the image back up, and firstRun ties the
 * one-time burst to each run.
 */
package com.bridera.launcher.Frozen.animator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bridera.launcher.R;

public class AnimatorActivity extends Activity {

    private ImageView iceView;
    private Button uninstallButton;
    private Button resetButton;
    private ParticleView particleView;
    /**
     * The first five samples lie on the top-left to bottom-right diagonal and the rest on the
     * bottom-left to top-right one; they become the particle colors.
     */
    private final int sampleCount = 10;
    private int[] samplePixels = new int[sampleCount];
    /**
     * Set by reset and cleared on the first scale-down frame, so the per-frame update listener
     * emits particles only once per run.
     */
    private boolean firstRun = true;
    private boolean particlesPending = true;
    private boolean animationPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animator_activity_layout);
        // Runs before the next two calls because both read the bound view fields.
        bindViews();
        setupListeners();
        sampleBitmapPixels();
    }

    private void sampleBitmapPixels() {
        Bitmap bmp = captureViewBitmap(iceView);
        // Read after the capture, whose layout call gives the view its measured size. For 100x100
        // the first loop samples (0,0), (25,25), (50,50), (75,75) and (99,99), the last moved in
        // by one to stay inside the bitmap.
        int iceViewWidth = iceView.getWidth();
        int iceViewHeight = iceView.getHeight();
        for (int i = 0; i < sampleCount / 2; i++) {
            if (i == sampleCount / 2 - 1) {
                samplePixels[i] = bmp.getPixel((int)(i * iceViewWidth * 0.25f - 1), (int)(i * iceViewHeight * 0.25f - 1));
            } else {
                samplePixels[i] = bmp.getPixel((int)(i * iceViewWidth * 0.25f), (int)(i * iceViewHeight * 0.25f));
            }
        }
        // Walks from bottom-left upward: for 100x100 it gives (0,99), (25,74), (50,49), (75,24)
        // and finally (99,0).
        for (int i = sampleCount / 2; i < sampleCount; i++) {
            if (i == sampleCount - 1) {
                samplePixels[i] = bmp.getPixel((int)((i - sampleCount / 2) * iceViewWidth * 0.25f - 1), (int)(iceViewHeight - (i - sampleCount / 2) * iceViewHeight * 0.25f));
            } else {
                samplePixels[i] = bmp.getPixel((int)((i - sampleCount / 2) * iceViewWidth * 0.25f), (int)(iceViewHeight - (i - sampleCount / 2) * iceViewHeight * 0.25f) - 1);
            }
        }
    }

    private void bindViews() {
        iceView = (ImageView) findViewById(R.id.ice);
        uninstallButton = (Button) findViewById(R.id.btn_unistall);
        resetButton = (Button) findViewById(R.id.btn_reset);
        particleView = (ParticleView) findViewById(R.id.view_add);
    }

    private void setupListeners() {

        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shake paths move 6 px each way, and repeat count 2 plays each path three
                // times.
                float amplitudeX = 6;
                float amplitudeY = 6;
                ChainableAnimator animatorNodeA =
                        new PropertyAnimatorNode(iceView, "TranslationX",
                                0, amplitudeX, amplitudeX, -amplitudeX, -amplitudeX, 0);
                animatorNodeA.getAnimator().setRepeatCount(2);

                ChainableAnimator animatorNodeB =
                        new PropertyAnimatorNode(iceView, "TranslationY",
                                0, -amplitudeY, amplitudeY, amplitudeY, -amplitudeY, 0);
                animatorNodeB.getAnimator().setRepeatCount(2);
                ChainableAnimator animatorNodeC =
                        new PropertyAnimatorNode(iceView, "ScaleX", 1, 0.6f, 0.2f);
                ChainableAnimator animatorNodeD =
                        new PropertyAnimatorNode(iceView, "ScaleY", 1, 0.6f, 0.2f);
                // Linking C to B makes playSequence start the scale-down only after the vertical
                // shake ends; D plays alongside C.
                animatorNodeC.setNext(animatorNodeB);
                animatorNodeC.getAnimator().addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (firstRun) {
                            // Particles start at the image's current center, using the colors
                            // sampled at creation.
                            particleView.emit(20, samplePixels, iceView.getX() + iceView.getWidth() / 2, iceView.getY() + iceView.getHeight() / 2);
                            firstRun = false;
                        }
                    }
                });
                AnimationPlayer player = AnimationManager.getInstance().createPlayer();
                // The 1000 ms is split four ways, so each animator runs 250 ms per repeat.
                player.playSequence(1000, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The image is hidden at 0.2 scale once the sequence finishes; reset shows
                        // it again.
                        iceView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                }, animatorNodeA, animatorNodeB, animatorNodeC, animatorNodeD);

            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstRun = true;
                particlesPending = true;
                animationPending = true;
                particleView.clear();
                iceView.setVisibility(View.VISIBLE);

                ChainableAnimator animatorNodeC =
                        new PropertyAnimatorNode(iceView, "ScaleX", 0.2f, 0.6f, 1f);
                ChainableAnimator animatorNodeD =
                        new PropertyAnimatorNode(iceView, "ScaleY", 0.2f, 0.6f, 1f);
                AnimationPlayer player = AnimationManager.getInstance().createPlayer();
                // Both scales run together for the full 1000 ms, from 0.2 back to 1.
                player.playTogetherArray(1000, null, animatorNodeC, animatorNodeD);
            }
        });

    }

    private Bitmap captureViewBitmap(View view) {
        // Unspecified specs let the view take its natural size. The layout call at the origin then
        // sets its width and height, so the drawing cache has something to render.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

}
