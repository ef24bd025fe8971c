/*
 * Shows a preloaded splash ad for the unit id given as the SplashAdUnitId extra. onCreate finishes
 * at once without an id, draws the logo and background from assets, then loadAd looks up the entry
 * held by SplashManager. A ready ad is shown on the main thread, and in every case a 5-second
 * timer later calls the entry's dismiss listener unless cancelTimer stops it first. A static field
 * exposes the live instance until finish clears it.
 */
package app.sdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.anythink.splashad.api.ATSplashAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import t.sdk.api.R;
import app.sdk.ads.tool.ViewUtil;

public class SplashActivity extends Activity {

    private static SplashActivity instance;

    SplashManager.SplashEntry splashEntry;
    Timer dismissTimer;
    private void showAd(FrameLayout container) {
        splashEntry.splashAd.show(this, container);
    }

    public static SplashActivity getInstance() {
        return instance;
    }

    @Override
    public void finish() {
        super.finish();
        instance = null;
    }

    /**
     * The empty body means the back key does not close the splash screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SplashActivity", "onCreate: ");
        ViewUtil.setContentView(this, R.layout.activity_splash);
        Intent intent = getIntent();
        String unitId = intent.getStringExtra("SplashAdUnitId");
        if (unitId == null || unitId.isEmpty()) {
            finish();
            return;
        }
        // Set only after the unit id is checked, so a splash finished for a missing id is never
        // returned by getInstance.
        instance = this;

        ImageView logo = findViewById(R.id.logo);
        AssetManager am = getAssets();//得到AssetManager
        // A missing asset throws IOException, which is only logged, so a missing image does not
        // stop the ad from loading.
        try (InputStream is = am.open("banner.png")) {//根据路径得到inputStream
            if (is != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                logo.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        ImageView bg = findViewById(R.id.splash_bg);
        try (InputStream is = am.open("splash_bg.png")) {//根据路径得到inputStream
            if (is != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                bg.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        loadAd(unitId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ViewUtil.applyWindowFocus(this, hasFocus);
    }

    public void cancelTimer(){
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
    }
    public void loadAd(String unitId) {
        FrameLayout container = findViewById(R.id.splash_ad_container); //The container for splash ad view in your activity.
        splashEntry = SplashManager.getInstance().getEntry(unitId);
        if(splashEntry == null){
            finish();
            return;
        }

        // When the ad is not ready nothing is shown here, and only the timeout below still runs.
        if (splashEntry.splashAd.isAdReady()) {
            Log.i("SplashActivity", "SplashAd is ready to show.");
            // The show is posted on the main looper with a 1 ms delay, so it runs after onCreate
            // has returned.
            new Handler(Looper.getMainLooper()).postDelayed(() -> showAd(container), 1);
        }
        ATSplashAd.checkSplashDefaultConfigList(this, unitId, null);
        startTimeout(splashEntry);
    }

    public void startTimeout(SplashManager.SplashEntry splash){
        TimerTask dismissRunnable = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the UI thread, and passes null for both
                // listener arguments.
                splash.splashListener.onAdDismiss(null, null);
                SplashActivity.this.dismissTimer = null;
            }
        };
        dismissTimer = new Timer();
        dismissTimer.schedule(dismissRunnable, 5000);
    }
}
