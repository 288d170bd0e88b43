/*
 * Shows a self-loading banner in a full-width bar pinned to the bottom or top of the activity.
 * doInit must run first: it builds the bar once and creates the ad native that doShow uses.
 * Loading only records the space id and reports success at once. The real fetch and display happen
 * inside showBannerAutoAd when doShow runs. The listener passes show, error and click events to
 * the AdInst callbacks, and a close from the ad runs doHide, which empties the bar.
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

public class AutoBannerAd extends AdInst
{
	private static AutoBannerAd instance;
	private FrameLayout parentLayout;
	private String adId;

	private DirichletAdNative adNative;

	public synchronized static AutoBannerAd getInstance()
	{
		if (instance == null) {
			instance = new AutoBannerAd();
		}

		return instance;
	}

	protected void doInit()
	{
		// The bar is built only on the first doInit, so later calls reuse it and keep the position
		// chosen then.
		if(parentLayout == null)
		{
			parentLayout = new FrameLayout(MARSDK.getInstance().getContext());
			// The bar spans the screen and is as tall as the banner.
			FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// showPos 0 pins the bar to the bottom; any other value pins it to the top.
			frameparams.gravity = showPos == 0 ? Gravity.BOTTOM: Gravity.TOP;
			MARSDK.getInstance().getContext().addContentView(parentLayout, frameparams);
		}

		adNative = DirichletAdManager.get().createAdNative(MARSDK.getInstance().getContext());
	}

	protected void doLoad(String adId) {
		this.adId = adId;
		// No request is made here, so a bad space id surfaces only later, through onError in
		// doShow.
		onLoad(true, "");
	}

	protected void doShow() {
		int spaceId = 0;
		try
		{
			// The id is parsed as an int, so an id that is not numeric or is beyond the int range
			// lands in the catch, and the request goes out with space id 0.
			spaceId = Integer.parseInt(adId);
		}
		catch (Exception e)
		{
			Log.d("MARSDK-AD", "BannerAd spaceId:" + spaceId + " Exception:" + e.toString());
		}

		DirichletAdRequest adRequest = new DirichletAdRequest.Builder().withSpaceId(spaceId).withSlideInternal(30).build();

		adNative.showBannerAutoAd(adRequest, parentLayout, new DirichletAdNative.BannerAutoAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.e("MARSDK-AD", "Banner 自动加载失败: " + code + ", " + message);
				onShow(false,code + "==" + message);
			}

			@Override
			public void onAdShow() {
				Log.d("MARSDK-AD", "Banner 展示");
				onShow(true,null);
			}

			@Override
			public void onAdClick() {
				Log.d("MARSDK-AD", "Banner 点击");
				onClick();
			}

			@Override
			public void onAdClose() {
				Log.d("MARSDK-AD", "Banner 关闭");
				doHide();
			}
		});
	}

	protected void doHide() {
        // Only the bar's children are removed; the bar stays attached for the next show.
        if (parentLayout != null) {
            parentLayout.removeAllViews();
        }

		onHide();
	}
}
