/*
 * Shows an animated splash screen and opens MainActivity only when two conditions hold: 3 seconds
 * of display time have passed, and the domain refresh has finished or a 6-second fallback has
 * fired. onCreate builds the screen, starts the decorative and progress animations, runs the
 * refresh on a background thread and posts both timers on one main-thread Handler. Each completion
 * path sets its flag and calls maybeLaunchMain, which starts the next activity only once.
 * onDestroy clears the Handler's pending callbacks.
 */
package com.mivenia.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import unnamed.LotteryBaseActivity;

public class SplashActivity extends LotteryBaseActivity {

    private static final int SPLASH_DURATION = 3000;
    /**
     * This caps the wait for the refresh. Because domainReady is set at 6000 ms even if the
     * refresh thread is still running, launch happens no later than about 6 s after onCreate.
     */
    private static final int MAX_DOMAIN_WAIT = 6000;

    /**
     * Every flag update arrives through this main-looper Handler, so the three booleans below are
     * only touched on the UI thread and need no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean splashDone   = false;
    private boolean domainReady  = false;
    /**
     * Makes the launch one-shot. onDomainReady can run twice, once when the refresh finishes and
     * once from the fallback timer.
     */
    private boolean launched     = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemBars.applyEdgeToEdge(this);
        setContentView(R.layout.activity_splash);

        // Pad the root by the window insets
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.splashRoot),
                (v, insets) -> {
                    // Padding the root by the bar insets keeps the content clear of the system
                    // bars drawn over it. Returning CONSUMED stops the insets from being passed on
                    // to child views.
                    Insets bars = insets.getInsets(647);
                    v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                    return WindowInsetsCompat.CONSUMED;
                });

        View content     = findViewById(R.id.splashContent);
        View logoBox     = findViewById(R.id.logoContainer);
        ProgressBar pb   = findViewById(R.id.splashProgress);
        TextView loading = findViewById(R.id.loadingText);
        TextView title   = findViewById(R.id.splashTitle);

        // Set title to BKH
        title.setText("BKH");
        // Apply Hanuman font to title and loading text
        Typeface hanuman = Typeface.createFromAsset(getAssets(), "font/Hanuman-Regular.ttf");
        title.setTypeface(hanuman);
        loading.setTypeface(hanuman);
        // Apply Hanuman to floating chips
        for (int id : new int[]{R.id.float1, R.id.float2, R.id.float3, R.id.float4, R.id.float5}) {
            TextView chip = findViewById(id);
            if (chip != null) chip.setTypeface(hanuman);
        }

        // 1. Entry animation
        content.setAlpha(0f);
        content.setTranslationY(60f);
        content.animate().alpha(1f).translationY(0f)
                .setDuration(800).setInterpolator(new DecelerateInterpolator()).start();

        // 2. Logo breathing
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(logoBox, "scaleX", 1f, 1.06f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(logoBox, "scaleY", 1f, 1.06f, 1f);
        scaleX.setDuration(2000); scaleY.setDuration(2000);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE); scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimatorSet breathe = new AnimatorSet();
        breathe.playTogether(scaleX, scaleY);
        breathe.start();

        // 3. Float cards
        int[] floatIds    = {R.id.float1, R.id.float2, R.id.float3, R.id.float4, R.id.float5};
        float[] offsets   = {0f, 400f, 800f, 200f, 600f};
        for (int i = 0; i < floatIds.length; i++) {
            View card = findViewById(floatIds[i]);
            ObjectAnimator floatAnim = ObjectAnimator.ofFloat(card, "translationY", 0f, -18f, 0f);
            // Each card gets a longer period, from 6000 ms for the first up to 9200 ms for the
            // fifth, plus its own start offset, so the cards drift out of step.
            floatAnim.setDuration(6000 + i * 800L);
            floatAnim.setStartDelay((long) offsets[i]);
            floatAnim.setRepeatCount(ObjectAnimator.INFINITE);
            floatAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            floatAnim.start();
        }
        // 4. Particles
        int[]  pIds      = {R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5, R.id.p6};
        long[] pStart    = {0, 1500, 3000, 800, 2200, 4000};
        long[] pDuration = {9000, 11000, 13000, 10000, 12000, 8000};

        // Posted to run after layout, because animateParticles reads the decor view height, which
        // is 0 before the first layout pass.
        content.post(() -> animateParticles(pIds, pDuration, pStart));

        // 5. Progress bar
        animateProgress(pb, loading);

        // 6. Request domains
        new Thread(this::refreshDomains).start();

        // 7. Timers
        handler.postDelayed(this::onSplashDone, SPLASH_DURATION);
        // The later of the two onDomainReady calls only sets an already-true flag or finds
        // launched already set.
        handler.postDelayed(this::onDomainReady, MAX_DOMAIN_WAIT); // fallback
    }

    /**
     * Runs four 350 ms steps at fixed times, so the bar reaches 100% at about 2550 ms, before the
     * 3000 ms splash time ends. Each step starts from the previous target and ends before the next
     * one begins, so the steps never overlap. For example, the step at 1400 ms counts from 60 to
     * 85, shows "Loading... 72%" partway through, and ends at 1750 ms.
     */
    private void animateProgress(ProgressBar pb, TextView label) {
        // Step 0→30% at 300ms
        // 30→60% at 700ms
        // 60→85% at 1400ms
        // 85→100% at 2200ms
        int[] targets  = {30, 60, 85, 100};
        long[] delays  = {300, 700, 1400, 2200};
        int[]  starts  = {0, 30, 60, 85};

        for (int i = 0; i < targets.length; i++) {
            final int from = starts[i];
            final int to   = targets[i];
            handler.postDelayed(() -> {
                ValueAnimator anim = ValueAnimator.ofInt(from, to);
                anim.setDuration(350);
                anim.addUpdateListener(a -> {
                    int val = (int) a.getAnimatedValue();
                    pb.setProgress(val);
                    label.setText("Loading... " + val + "%");
                });
                anim.start();
            }, delays[i]);
        }
    }

    private void animateParticles(int[] ids, long[] durations, long[] delays) {
        // Read once for all particles. Each particle rises by the screen height plus 60 px, so it
        // passes the top edge before restarting.
        int screenH = getWindow().getDecorView().getHeight();
        for (int i = 0; i < ids.length; i++) {
            final View p = findViewById(ids[i]);

            ObjectAnimator float_anim = ObjectAnimator.ofFloat(p, "translationY", 0f, -(screenH + 60f));
            ObjectAnimator fadeIn     = ObjectAnimator.ofFloat(p, "alpha", 0f, 0.7f);
            ObjectAnimator fadeOut    = ObjectAnimator.ofFloat(p, "alpha", 0.7f, 0f);

            long dur = durations[i];
            fadeIn.setDuration(dur / 6);
            fadeOut.setDuration(dur / 5);
            fadeOut.setStartDelay(dur - dur / 5);

            float_anim.setDuration(dur);
            float_anim.setRepeatCount(ObjectAnimator.INFINITE);
            float_anim.setRepeatMode(ObjectAnimator.RESTART);
            float_anim.setStartDelay(delays[i]);

            // On each repeat reset and re-fade
            float_anim.addListener(new android.animation.AnimatorListenerAdapter() {
                // RESTART snaps the particle back to its starting position, so it is hidden and
                // faded back in over 800 ms rather than reappearing at full opacity.
                @Override public void onAnimationRepeat(android.animation.Animator a) {
                    p.setAlpha(0f);
                    ObjectAnimator.ofFloat(p, "alpha", 0f, 0.7f).setDuration(800).start();
                }
            });

            float_anim.start();
            fadeIn.start();
        }
    }

    // ── Domain fetch ──────────────────────────────────────
    private void refreshDomains() {
        // Runs on the background thread started in onCreate. Completion is posted back to the main
        // Handler so the flags stay on the UI thread.
        DomainManager.refresh(getApplicationContext());
        handler.post(this::onDomainReady);
    }

    // ── Flow control ──────────────────────────────────────
    private void onDomainReady() {
        domainReady = true; maybeLaunchMain();
    }

    private void onSplashDone() {
        splashDone = true;
        maybeLaunchMain();
    }

    private void maybeLaunchMain() {
        // Both flags must be set, and isFinishing skips the launch if the activity is already
        // closing.
        if (launched || !splashDone || !domainReady || isFinishing()) return;
        launched = true;
        ActivityOptions opts = ActivityOptions.makeCustomAnimation(
                this, android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(new Intent(this, MainActivity.class), opts.toBundle());
        finish();
    }

    @Override
    public void onDestroy() {
        // Removes pending timers and progress steps so they cannot act on this activity after it
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
