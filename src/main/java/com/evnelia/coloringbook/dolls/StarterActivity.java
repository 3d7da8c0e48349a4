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
    /**
     * Worked value: computeTopMargin(36) gives 36*36 + 36*75 - 16 = 1296 + 2700 - 16 = 3980. Field
     * initializers run before onCreate.
     */
    int topMargin = computeTopMargin(36);
    /**
     * Worked value: computeBottomMargin(94) gives 94*42 - 94*52 + 10 = 3948 - 4888 + 10 = -930,
     * which is negative.
     */
    int bottomMargin = computeBottomMargin(94);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The delayed banner callback reads this field to build the AdView.
        context = this;
        super.onCreate(savedInstanceState);
    }



    int computeTopMargin(int j) {
        final int k = j * 36;
        final int l = j * 75;
        final int i = k + l;
        return i - 16;
    }


    int computeBottomMargin(int j) {
        final int k = j * 42;
        final int l = j * 52;
        final int i = k - l;
        return i + 10;
    }


    /**
     * Builds the banner one second after this call rather than at once. Each call creates its own
     * Timer and a new AdView, and the new AdView replaces the adView field.
     */
    @Override
    public void setAdView(LinearLayout v) {
        this.view = v;

        Timer myTimer = new Timer();
        timer = myTimer;
        TimerTask myTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, but the AdView must be created and
                // attached on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView = new AdView(context);
                        // About one request in ten uses the fixed unit id; the rest use the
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
