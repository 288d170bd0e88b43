/*
 * Shows a splash ad full screen and then moves on. onCreate adds a full-size FrameLayout, reads
 * the game_start extra and asks DirichletAdCtrl to initialise. On success the splash for the
 * configured id is shown in the layout, and init failure, an ad error or the ad closing all lead
 * to startGameActivity. With game_start it just finishes; otherwise it starts
 * com.alrinix.cozykitchen.MainActivity by name and then finishes, and isStart keeps that step to a
 * single run.
 */
package com.torlavio.sdk.taptap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torlavio.sdk.log.Log;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;

public class DirichletSplashActivity extends Activity {

    protected static final String TAG = "MARSDK-TaptapSplashAd";
    private boolean gameStart = false;
    private FrameLayout frameLayout;
    private boolean isStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view can only be created once the activity has its base context
        frameLayout = new FrameLayout(this);
        this.addContentView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        try {
            // Without the extra, gameStart stays false, so startGameActivity opens MainActivity.
            gameStart = getIntent().getBooleanExtra("game_start", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DirichletAdCtrl.Inst().initTapAd(this, new DirichletAdCtrl.DirichletSdkCallBack() {
            @Override
            public void init(boolean isinit) {
                // showAd creates views and startGameActivity starts activities, so the init result
                // is handled on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isinit){
                            showAd();
                        }else{
                            startGameActivity();
                        }
                    }
                });
            }
        });
    }

    private void showAd()
    {
        DirichletAdNative adNative = DirichletAdManager.get().createAdNative(this);

        // An empty or non-numeric splash id makes parseInt throw and leaves spaceId at 0. For
        // example, "" gives a request with space id 0.
        int spaceId = 0;
        try{
            spaceId = Integer.parseInt(DirichletAdCtrl.Inst().getSplashId());
        } catch (Exception e) {
            Log.d(TAG, "SplashActivity spaceId:" + spaceId + " Exception:" + e.toString());
        }

        DirichletAdRequest request = new DirichletAdRequest.Builder()
                .withSpaceId(spaceId)
                .withExpressViewAcceptedSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .build();

        // An error or the ad closing both continue to the game, while showing and clicking only
        // log.
        adNative.showSplashAutoAd(request, frameLayout, new DirichletAdNative.SplashAutoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("DirichletAd", "开屏自动加载失败: " + code + ", " + message);
                startGameActivity();
            }

            @Override
            public void onAdShow() {
                Log.d("DirichletAd", "开屏展示");
            }

            @Override
            public void onAdClick() {
                Log.d("DirichletAd", "开屏点击");
            }

            @Override
            public void onAdClose() {
                Log.d("DirichletAd", "开屏关闭");
                startGameActivity();
            }
        });
    }

    private void startGameActivity() {
        // Both ad close and ad error may arrive here. Calls after the first return at once.
        if(isStart)
            return;

        if(gameStart){
            finish();
            isStart = true;
            return;
        }

        Log.d(TAG, "splash activity to next activity");
        try {
            // MainActivity is looked up by name at run time. If the lookup or start fails, the
            // splash still finishes.
            Class<?> c = Class.forName("com.alrinix.cozykitchen.MainActivity");
            Intent i = new Intent(this, c);
            startActivity(i);
            finish();
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
        // isStart is set even after a failed start, so no retry follows.
        isStart = true;
    }
}
