/*
 * Loads an interstitial ahead of time and shows it on the activity when asked. doLoad keeps the
 * loaded ad in intersAd. doShow attaches a listener and displays the ad, and reports success only
 * when the library says the ad appeared. Closing runs doHide, which destroys the ad and clears
 * intersAd, so each show needs a fresh load. Logging uses the Android Log class with the same tag
 * as the other ad types.
 */
package com.torlavio.sdk.taptap.ad;

import android.util.Log;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.AdInst;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;

public class InterstitalAd extends AdInst
{
	private static InterstitalAd instance;
	private DirichletAdNative adNative;
	private DirichletInterstitialAd intersAd;

	public synchronized static InterstitalAd getInstance()
	{
		if (instance == null) {
			instance = new InterstitalAd();
		}

		return instance;
	}

	protected void doInit()
	{
		adNative = DirichletAdManager.get().createAdNative(MARSDK.getInstance().getContext());
	}

	protected void doLoad(String adId) {
		long spaceId = 0;
		try
		{
			// A non-numeric id falls back to space id 0, and the load still runs.
			spaceId = Long.parseLong(adId);
		}
		catch (Exception e)
		{
			Log.d("MARSDK-AD", "InterstitalAd spaceId:" + spaceId + " Exception:" + e.toString());
		}

		DirichletAdRequest adRequest = new DirichletAdRequest.Builder().withSpaceId(spaceId).build();

		adNative.loadInterstitialAd(adRequest, new DirichletAdNative.InterstitialAdListener() {
			@Override
			public void onInterstitialAdLoad(DirichletInterstitialAd dirichletInterstitialAd) {
				Log.d("MARSDK-AD", "插屏广告加载成功");
				intersAd = dirichletInterstitialAd;
				onLoad(true, null);
			}

			@Override
			public void onError(int code, String message) {
				Log.e("MARSDK-AD", "插屏广告加载失败: " + code + ", " + message);
				onLoad(false, code + "==" + message);
			}
		});
	}

	protected void doShow() {
		// A show before a successful load, or after a hide, reports failure at once.
		if(intersAd == null)
		{
			Log.d("MARSDK-AD", "InterstitalAd interstitialAd is null");
			onShow(false,null);
			return;
		}

		// The listener is attached before show is called, so the show, close and click events of
		// this display reach it.
		intersAd.setInteractionListener(new DirichletInterstitialAd.InterstitialAdInteractionListener() {
			@Override
			public void onAdShow() {
				Log.d("MARSDK-AD", "InterstitalAd onShow");
				onShow(true,null);
			}

			@Override
			public void onAdClose() {
				Log.d("MARSDK-AD", "InterstitalAd onAdClosel");
				doHide();
			}

			@Override
			public void onAdClick() {
				onClick();
			}
		});
		intersAd.show(MARSDK.getInstance().getContext());
	}

	protected void doHide() {
		if(intersAd != null)
		{
			intersAd.destroy();
		}
		// Clearing after destroy means the next doShow fails fast until doLoad succeeds again.
		intersAd = null;

		onHide();
	}
}
