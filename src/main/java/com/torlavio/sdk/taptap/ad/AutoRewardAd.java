/*
 * Shows a rewarded video through the library's combined load-and-show call and reports whether the
 * reward was earned. doLoad only stores the space id. doShow builds a request carrying the SDK
 * user id and a fixed reward of 100 units, then hands the listener to the library. The reward
 * outcome goes through videoCallback both to MARSDK and to the AdInst result callback, and a load
 * or show error counts as no reward.
 */
package com.torlavio.sdk.taptap.ad;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.AdInst;
import com.torlavio.sdk.log.Log;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;

public class AutoRewardAd extends AdInst
{
	private DirichletAdNative adNative;
	private static AutoRewardAd instance;
	private String adId;

	public synchronized static AutoRewardAd getInstance()
	{
		if (instance == null) {
			instance = new AutoRewardAd();
		}

		return instance;
	}

	protected void doInit() {
		adNative = DirichletAdManager.get().createAdNative(MARSDK.getInstance().getContext());
	}

	protected void doLoad(String adId) {
		this.adId = adId;
		onLoad(true, null);
	}

	protected void doShow() {
		long spaceId = 0;
		try
		{
			// A non-numeric id leaves spaceId at 0, and the request still goes out.
			spaceId = Long.parseLong(adId);
		}
		catch (Exception e)
		{
			Log.d("MARSDK-AD", "RewardAd spaceId:" + spaceId + " Exception:" + e.toString());
		}

		DirichletAdRequest adRequest = new DirichletAdRequest.Builder()
				.withSpaceId(spaceId)
				.withUserId(MARSDK.getInstance().getSDKUserID())
				.withRewardName("金币")
				.withRewardAmount(100)
				.build();

		adNative.showRewardVideoAutoAd(adRequest, MARSDK.getInstance().getContext(), new DirichletAdNative.RewardVideoAutoAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.e("MARSDK-AD", "激励视频加载/展示失败: " + code + ", " + message);
				onShow(false, code + "==" + message);
				// An error also settles the reward as not granted, so each error still yields a
				// result of 0.
				videoCallback(false);
			}

			@Override
			public void onAdShow() {
				Log.d("MARSDK-AD", "激励视频展示");
				onShow(true,null);
			}

			@Override
			public void onAdClose() {
				Log.d("MARSDK-AD", "激励视频关闭");
				// Closing only reports the hide; the reward outcome comes from onRewardVerify, not
				// from the close.
				onHide();
			}

			@Override
			public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
				if (rewardVerify) {
					Log.d("MARSDK-AD", "获得奖励: " + rewardAmount + " " + rewardName);
				}
				// Runs whether or not the reward was verified, so a failed verification reaches
				// both receivers as false.
				videoCallback(rewardVerify);
			}

			@Override
			public void onAdClick() {
				Log.d("MARSDK-AD", "激励视频点击");
				onClick();
			}
		});
	}

	private void videoCallback(boolean isReward) {
		// Result code 100 carries "1" for a granted reward and "0" otherwise; the AdInst callback
		// then gets the same outcome as a boolean.
		MARSDK.getInstance().onResult(100, isReward ? "1" : "0");
		onResult(isReward);
	}
}
