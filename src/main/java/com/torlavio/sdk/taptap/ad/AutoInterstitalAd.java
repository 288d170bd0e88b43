/*
 * Shows an interstitial that the ad library loads and displays in one call. Loading only stores
 * the space id and reports success at once, so the first real request happens in doShow. Ad events
 * go to the AdInst callbacks, and closing the ad runs doHide.
 */
package com.torlavio.sdk.taptap.ad;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.AdInst;
import com.torlavio.sdk.log.Log;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;

public class AutoInterstitalAd extends AdInst
{
	private static AutoInterstitalAd instance;
	private String adId;

	private DirichletAdNative adNative;

	public synchronized static AutoInterstitalAd getInstance()
	{
		if (instance == null) {
			instance = new AutoInterstitalAd();
		}

		return instance;
	}

	protected void doInit()
	{
		adNative = DirichletAdManager.get().createAdNative(MARSDK.getInstance().getContext());
	}

	protected void doLoad(String adId) {
		this.adId = adId;
		onLoad(true, "");
	}

	protected void doShow() {
		long spaceId = 0;
		try
		{
			// A non-numeric id leaves spaceId at 0, and the request is still sent with it.
			spaceId = Long.parseLong(adId);
		}
		catch (Exception e)
		{
			Log.d("MARSDK-AD", "InterstitalAd spaceId:" + spaceId + " Exception:" + e.toString());
		}

		DirichletAdRequest adRequest = new DirichletAdRequest.Builder().withSpaceId(spaceId).build();

		adNative.showInterstitialAutoAd(adRequest, MARSDK.getInstance().getContext(), new DirichletAdNative.InterstitialAutoAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.e("MARSDK-AD", "插屏自动加载失败: " + code + ", " + message);
				// Errors from both the load and the display arrive here and are reported as a
				// failed show.
				onShow(false,code + "==" + message);
			}

			@Override
			public void onAdShow() {
				Log.d("MARSDK-AD", "插屏展示");
				onShow(true,null);
			}

			@Override
			public void onAdClick() {
				Log.d("MARSDK-AD", "插屏点击");
				onClick();
			}

			@Override
			public void onAdClose() {
				Log.d("MARSDK-AD", "插屏关闭");
				doHide();
			}
		});
	}

	protected void doHide() {
		// With adNative cleared, doShow needs a new doInit before it can run again.
		adNative = null;
		onHide();
	}
}
