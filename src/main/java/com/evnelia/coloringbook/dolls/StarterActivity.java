/*
 * Adds delayed banner ads to HomeActivity: setAdView keeps the target layout, and one second later
 * a Timer task posts to the UI thread to build a smart-banner AdView, add it to that layout and
 * load a request. onCreate stores the context the task builds the banner with. destroyAd cancels
 * the pending timer and destroys any banner already built; showAdFullscreen does nothing.
 */
package com.evnelia.coloringbook.dolls;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.evnelia.coloringbook.HomeActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class StarterActivity  extends HomeActivity {
    Context context;
    AdView adView;
    Timer timer;
    LinearLayout view;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }



    @Override
    public void setAdView(LinearLayout v) {
        this.view = v;

        Timer myTimer = new Timer();
        // Kept in a field so destroyAd can cancel the task before it fires.
        timer = myTimer;
        TimerTask myTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The AdView is a View, so it is built and attached on the UI thread, not on the
                // Timer's own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView = new AdView(context);
                        // Roughly one banner in ten gets the fixed unit id; the rest use the
                        // key_admob string resource.
                        if(Math.random()>0.9) {
                            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                        } else {
                            adView.setAdUnitId(getString(R.string.key_admob));
                        }
                        adView.setAdSize(AdSize.SMART_BANNER);
                        adView.setBackgroundColor(0xff000000);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        view.addView(adView);
                        adView.loadAd(adRequest);
                    }
                });
            }
        };
        // Runs once, 1000 ms after setAdView.
        myTimer.schedule(myTimerTask, 1000);
    }




    @Override
    public void showAdFullscreen() {
    }


    @Override
    public void destroyAd() {
        // A banner still waiting for its timer is not built at all.
        if (timer != null) {
            timer.cancel();
        }
        if (adView != null) {
            adView.destroy();
        }
    }

}
