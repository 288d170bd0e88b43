package com.torlavio.sdk.taptap.ad;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.AdInst;
import com.torlavio.sdk.log.Log;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

public class RewardAd extends AdInst
{
	private static RewardAd instance;
	private DirichletAdNative adNative;
	private DirichletRewardVideoAd rewardVideoAd;

	public synchronized static RewardAd getInstance()
	{
		if (instance == null) {
			instance = new RewardAd();
		}

		return instance;
	}

	protected void doInit() {
		adNative = DirichletAdManager.get().createAdNative(MARSDK.getInstance().getContext());
	}

	/**
	 * Fetches the reward video and keeps it in rewardVideoAd until it is shown and closed.
	 */
	protected void doLoad(String adId) {
		long spaceId = 0;
		try
		{
			// A non-numeric id leaves spaceId at 0, which is still sent.
			spaceId = Long.parseLong(adId);
		}
		catch (Exception e)
		{
			Log.d("MARSDK-AD", "RewardAd spaceId:" + spaceId + " Exception:" + e.toString());
		}

		// Reward name and amount are fixed here, as in AutoRewardAd.
		DirichletAdRequest adRequest = new DirichletAdRequest.Builder()
				.withSpaceId(spaceId)
				.withUserId(MARSDK.getInstance().getSDKUserID())
				.withRewardName("金币")
				.withRewardAmount(100)
				.build();

		adNative.loadRewardVideoAd(adRequest, new DirichletAdNative.RewardVideoAdListener() {
			@Override
			public void onRewardVideoAdLoad(DirichletRewardVideoAd dirichletRewardVideoAd) {
				Log.d("MARSDK-AD", "激励视频加载成功");
				rewardVideoAd = dirichletRewardVideoAd;
				onLoad(true, null);
			}

			@Override
			public void onError(int code, String message) {
				Log.e("MARSDK-AD", "激励视频加载失败: " + code + ", " + message);
				onLoad(false, code + "==" + message);
			}
		});
	}

	protected void doShow() {
		// Without a loaded video the game still hears that there is no reward.
		if(rewardVideoAd == null)
		{
			Log.d("MARSDK-AD", "RewardAd rewardVideoAd is null");
			onShow(false,null);
			videoCallback(false);
			return;
		}

		rewardVideoAd.setRewardAdInteractionListener(new DirichletRewardVideoAd.RewardAdInteractionListener() {
			@Override
			public void onError(int code, String message) {
				Log.e("MARSDK-AD", "激励视频展示失败: " + code + ", " + message);
				// A failed show is also a no-reward result, so the game gets an answer.
				onShow(false, code + "==" + message);
				videoCallback(false);
			}

			@Override
			public void onAdShow() {
				Log.d("MARSDK-AD", "激励视频展示");
				onShow(true,null);
			}

			@Override
			public void onAdClick() {
				Log.d("MARSDK-AD", "激励视频点击");
				onClick();
			}

			@Override
			public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
				if (rewardVerify) {
					Log.d("MARSDK-AD", "获得奖励: " + rewardAmount + " " + rewardName);
				}
				videoCallback(rewardVerify);
			}

			@Override
			public void onAdClose() {
				Log.d("MARSDK-AD", "激励视频关闭");
				doHide();
			}
		});
		rewardVideoAd.show(MARSDK.getInstance().getContext());
	}

	/**
	 * Destroys and clears the video, so each loaded video is shown once and the next show needs a
	 * fresh load.
	 */
	protected void doHide() {
		if(rewardVideoAd != null)
		{
			rewardVideoAd.destroy();
		}
		rewardVideoAd = null;

		onHide();
	}

	/**
	 * Sends code 100 with "1" for a reward and "0" for none to MARSDK, then passes the same flag
	 * to onResult.
	 */
	private void videoCallback(boolean isReward) {
		MARSDK.getInstance().onResult(100, isReward ? "1" : "0");
		onResult(isReward);
	}
}
