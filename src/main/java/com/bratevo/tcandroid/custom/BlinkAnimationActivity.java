/*
 * Shows a full-screen view that turns the screen on, waits 300, paints it black and plays the
 * blink_animation resource, then closes 200 after the animation ends or at once on any touch. On
 * destroy it sends code 110 to the core's system settings through sendToRCSetup.
 */
package com.bratevo.tcandroid.custom;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.utils.Logger;

public class BlinkAnimationActivity extends Activity {
    private static final Logger log = new Logger("Blink", Logger.Levels.DEBUG);

    private View blinkView;
    private Animation blinkAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.print("blinkView, onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blink_animation);
        // FLAG_TURN_SCREEN_ON makes the screen turn on when this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        blinkView = findViewById(R.id.id_blink_view);
        blinkView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log.print("blinkView, onTouch");
                // Returning false leaves the event unconsumed; finish only requests closing, so
                // the pending blink callbacks may still run.
                finish();
                return false;
            }
        });

        startBlinkAnimation();
    }

    private void startBlinkAnimation() {
        log.print("blinkView, startBlinkAnimation");
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_animation);

        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                log.print("blinkView, onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                log.print("blinkView, onAnimationEnd");
                // A Handler created with no looper binds to the calling thread's looper, here the
                // one delivering animation callbacks.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                log.print("blinkView, onAnimationRepeat");
            }
        });

        // The background is set only here, just before the animation starts, so during the first
        // 300 the view shows its layout background.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                blinkView.setBackgroundColor(Color.parseColor("#000000"));
                blinkView.startAnimation(blinkAnimation);
            }
        }, 300);

        log.print("blinkView, startBlinkAnimation fin.");
    }

    @Override
    protected void onDestroy() {
        log.print("blinkView, onDestroy");
        // Any exception from the core call is caught and printed so super.onDestroy always runs.
        try {
            log.print("blinkView, notifyTouchEvent");
            TCApp.getInstance().getTCCore().mSystemSettings.sendToRCSetup(110, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
