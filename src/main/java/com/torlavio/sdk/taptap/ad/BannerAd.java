/*
 * Loads a banner ahead of time and shows it in a full-width bar at the bottom or top of the
 * activity. doInit builds the bar once and creates the ad native. doLoad fetches a banner and
 * keeps it in tapBannerAd, and doShow then attaches it to the bar. doHide empties the bar and
 * destroys the banner, so after a hide each show needs another load. Load results, clicks and
 * closes go to the AdInst callbacks.
 */
package com.torlavio.sdk.taptap.ad;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.AdInst;
import com.torlavio.sdk.log.Log;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;

public class BannerAd extends AdInst
{
	private static BannerAd instance;
	private FrameLayout parentLayout;
	private DirichletAdNative adNative;
	/**
	 * Set only by a successful load and cleared by doHide; doShow depends on it being non-null.
	 */
	private DirichletBannerAd tapBannerAd;

	public synchronized static BannerAd getInstance()
	{
		if (instance == null) {
			instance = new BannerAd();
		}

		return instance;
	}

	protected void doInit()
	{
		// The bar is created once; repeated doInit calls keep the first position and only replace
		// adNative.
		if(parentLayout == null)
		{
			parentLayout = new FrameLayout(MARSDK.getInstance().getContext());
			FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			frameparams.gravity = showPos == 0 ? Gravity.BOTTOM: Gravity.TOP;
			MARSDK.getInstance().getContext().addContentView(parentLayout, frameparams);
		}

		adNative = DirichletAdManager.get().createAdNative(MARSDK.getInstance().getContext());
	}

	protected void doLoad(String adId) {
		long spaceId = 0;
		try
		{
			// A non-numeric id leaves spaceId at 0, and the load request is still sent with it.
			spaceId = Long.parseLong(adId);
		}
		catch (Exception e)
		{
			Log.d("MARSDK-AD", "BannerAd spaceId:" + spaceId + " Exception:" + e.toString());
		}

		DirichletAdRequest adRequest = new DirichletAdRequest.Builder().withSpaceId(spaceId).build();
		adNative.loadBannerAd(adRequest, new DirichletAdNative.BannerAdListener() {
			@Override
			public void onBannerAdLoad(DirichletBannerAd dirichletBannerAd) {
				Log.d("MARSDK-AD", "Banner 广告加载成功");
				tapBannerAd = dirichletBannerAd;
				onLoad(true, null);
			}

			@Override
			public void onError(int code, String message) {
				Log.e("MARSDK-AD", "Banner 广告加载失败: " + code + ", " + message);
				onLoad(false, code + "==" + message);
			}
		});
	}

	protected void doShow() {
		// A show with no loaded banner reports failure at once instead of waiting for a listener.
		if(tapBannerAd == null)
		{
			Log.d("MARSDK-AD", "BannerAd tapBannerAd is null");
			onShow(false,null);
			return;
		}

		tapBannerAd.setBannerInteractionListener(new DirichletBannerAd.BannerInteractionListener() {
			@Override
			public void onAdShow() {
			}

			@Override
			public void onAdClose() {
				Log.d("MARSDK-AD", "BannerAd onAdClosel");
				doHide();
			}

			@Override
			public void onAdClick() {
				Log.d("MARSDK-AD", "BannerAd onAdClick");
				onClick();
			}
		});

		parentLayout.addView(tapBannerAd.getBannerView());
		onShow(true,null);
		Log.d("MARSDK-AD", "BannerAd onShow");

	}

	protected void doHide() {
        if (parentLayout != null) {
            parentLayout.removeAllViews();
        }
        if(tapBannerAd != null)
        {
            tapBannerAd.destroy();
        }
		// Clearing the field after destroy makes the next doShow fail at once until a new load
		// completes.
		tapBannerAd = null;

		onHide();
	}
}
