/*
 * Shows a full-screen splash image with a three-second zoom-in animation, then opens MainActivity
 * and closes itself. A Timer runs a task on its own background thread after Delay milliseconds,
 * and that task starts the next activity and finishes this one.
 */
package com.velnotro.laundryBox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Timer;
import java.util.TimerTask;

public class SplashLaundry extends Activity {

    /**
     * Delay in milliseconds: 3000 gives a three-second splash.
     */
    long Delay = 3000;
    Timer RunSplash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because the window features are fixed once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_laundry);

        // The 3000 ms animation matches Delay, so the zoom ends just as the switch to MainActivity
        // happens.
        YoYo.with(Techniques.ZoomInUp)
                .duration(3000)
                .repeat(0)
                .playOn(findViewById(R.id.imageView));

        RunSplash = new Timer();

        // Task to do when the timer ends
        TimerTask ShowSplash = new TimerTask() {

            @Override
            public void run() {

                Intent mainIntent = new Intent(SplashLaundry.this, MainActivity.class);
                startActivity(mainIntent);

                // Close the splash activity
                finish();
            }
        };

        // Start the timer
        RunSplash.schedule(ShowSplash, Delay);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending task if the splash is destroyed before the delay ends, so
        // MainActivity is not started from an activity that is already gone.
        RunSplash.cancel();
        super.onDestroy();
    }
}
