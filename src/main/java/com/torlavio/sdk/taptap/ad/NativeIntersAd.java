/*
 * Loads a native feed ad and draws it as a full-screen interstitial built from a layout resource
 * in the app. doLoad keeps the first ad of the returned batch in tapFeedAd. doShow inflates the
 * layout and fills in the title, description, icon and either the video area or the first image.
 * It also registers the background and the button with the library as click areas. A click reports
 * onClick and then closes, as the close button does. Both paths end in doHide, which destroys the
 * ad, clears tapFeedAd and removes the view, so each show needs a new load first.
 */
package com.torlavio.sdk.taptap.ad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.AdInst;
import com.torlavio.sdk.log.Log;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;

import java.util.ArrayList;
import java.util.List;

public class NativeIntersAd extends AdInst
{
	private static NativeIntersAd instance;
	private DirichletAdNative adNative;
	/**
	 * Holds the ad between load and show; null before a load and after any hide.
	 */
	private DirichletNativeFeedAd tapFeedAd;
	/**
	 * The view added to the activity by the last show, kept so that doHide and the next show can
	 * detach it.
	 */
	private View nativeIntersView;

	public synchronized static NativeIntersAd getInstance()
	{
		if (instance == null) {
			instance = new NativeIntersAd();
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
			// A non-numeric id is logged, and the load goes on with space id 0.
			spaceId = Long.parseLong(adId);
		}
		catch (Exception e)
		{
			Log.d("MARSDK-AD", "NativeIntersAd spaceId:" + spaceId + " Exception:" + e.toString());
		}

		DirichletAdRequest adRequest = new DirichletAdRequest.Builder().withSpaceId(spaceId).build();

		adNative.loadNativeFeedAd(adRequest, new DirichletAdNative.NativeFeedAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.e("MARSDK-AD", "信息流广告加载失败: " + code + ", " + message);
				onLoad(false, code + ", " + message);
			}

			@Override
			public void onNativeFeedAdLoad(List<DirichletNativeFeedAd> ads) {
				Log.d("MARSDK-AD", "信息流广告加载成功，数量: " + ads.size());
				// Other ads in the batch are dropped; an empty batch is a failed load.
				if (!ads.isEmpty()) {
					tapFeedAd = ads.get(0);
					onLoad(true, null);
				} else {
					onLoad(false, "no ad");
				}
			}

		});
	}

	protected void doShow() {
		// A show without a loaded ad returns without calling onShow, so no failure is reported to
		// AdInst.
		if(tapFeedAd == null)
		{
			Log.d("MARSDK-AD", "NativeIntersAd tapFeedAd is null");
			return;
		}

		Activity mActivity = MARSDK.getInstance().getContext();
		// Detaching any earlier view first keeps at most one copy of this screen in the activity.
		if(nativeIntersView != null && nativeIntersView.getParent() != null)
		{
			((ViewGroup)nativeIntersView.getParent()).removeView(nativeIntersView);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// The layout and every id below are looked up by name at run time, so they must exist in
		// the app package; getIdentifier returns 0 for a name it cannot find.
		nativeIntersView = inflater.inflate(mActivity.getResources().getIdentifier("activity_dirichlet_native", "layout", mActivity.getPackageName()), null);
		// The match-parent params make the inflated screen cover the whole content area.
		mActivity.addContentView(nativeIntersView, lp);
		DirichletAdNativeContainer adNativeContainer = nativeIntersView.findViewById(mActivity.getResources().getIdentifier("mar_inters_dirichlet", "id", mActivity.getPackageName()));
		LinearLayout layout = nativeIntersView.findViewById(mActivity.getResources().getIdentifier("mar_inters_layout", "id", mActivity.getPackageName()));
		LinearLayout laybrg = nativeIntersView.findViewById(mActivity.getResources().getIdentifier("mar_inters_laybrg", "id", mActivity.getPackageName()));
		//图片
		ImageView imgview = nativeIntersView.findViewById(mActivity.getResources().getIdentifier("mar_inters_big_img", "id", mActivity.getPackageName()));
		//视频
		FrameLayout videoView = nativeIntersView.findViewById(mActivity.getResources().getIdentifier("mar_inters_big_video", "id", mActivity.getPackageName()));
		//关闭按钮
		ImageView close = nativeIntersView.findViewById(mActivity.getResources().getIdentifier("mar_inters_close", "id", mActivity.getPackageName()));
		//图标
		ImageView icon = nativeIntersView.findViewById(mActivity.getResources().getIdentifier("mar_inters_icon_img", "id", mActivity.getPackageName()));
		//标题
		TextView title = nativeIntersView.findViewById(mActivity.getResources().getIdentifier("mar_inters_title", "id", mActivity.getPackageName()));
		//描述
		TextView desc = nativeIntersView.findViewById(mActivity.getResources().getIdentifier("mar_inters_desc", "id", mActivity.getPackageName()));
		//广告角标
		ImageView adLogo = nativeIntersView.findViewById(mActivity.getResources().getIdentifier("mar_inters_ad_logo", "id", mActivity.getPackageName()));
		//按钮图标
		ImageView clickbtn = nativeIntersView.findViewById(mActivity.getResources().getIdentifier("mar_inters_btn_bg", "id", mActivity.getPackageName()));
		//按钮文字
		TextView clickBtnText = nativeIntersView.findViewById(mActivity.getResources().getIdentifier("mar_inters_click_btn", "id", mActivity.getPackageName()));

		// A null or empty title or description leaves the layout's default text in place.
		if(tapFeedAd.getTitle() != null && !tapFeedAd.getTitle().equals(""))
		{
			title.setText(tapFeedAd.getTitle());
		}
		if(tapFeedAd.getDescription() != null && !tapFeedAd.getDescription().equals(""))
		{
			desc.setText(tapFeedAd.getDescription());
		}

		// With no icon URL, the icon view keeps whatever the layout gives it.
		if(tapFeedAd.getIconUrl() != null && !tapFeedAd.getIconUrl().equals(""))
		{
			Glide.with(mActivity).load(tapFeedAd.getIconUrl()).into(icon);
		}

		// image mode 2 is a video creative
		if(tapFeedAd.getImageMode() == 2)
		{
			videoView.setVisibility(View.VISIBLE);
			imgview.setVisibility(View.GONE);
			// Only the library's own view goes into the video area; without one, the area stays
			// visible but empty.
			if(tapFeedAd.getAdView() != null)
			{
				videoView.addView(tapFeedAd.getAdView());
			}
		}
		else
		{
			videoView.setVisibility(View.GONE);
			imgview.setVisibility(View.VISIBLE);
			// Only the first image in the list is loaded; with an empty list, the image view stays
			// visible but blank.
			if(tapFeedAd.getImageInfoList() != null && tapFeedAd.getImageInfoList().size() > 0)
			{
				Glide.with(mActivity).load(tapFeedAd.getImageInfoList().get(0).imageUrl).into(imgview);
			}
		}

		// The close button runs the same teardown as a close from the ad.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doHide();
			}
		});

		// The background container and the button image are the views handed to the library as
		// click areas.
		List<View> clicklist = new ArrayList<View>();
		clicklist.add(laybrg);
		clicklist.add(clickbtn);
		List<View> list = new ArrayList<>();
		tapFeedAd.registerViewForInteraction(MARSDK.getInstance().getContext(), adNativeContainer, clicklist, list, new DirichletNativeFeedAd.AdInteractionListener() {
			@Override
			public void onAdShow(DirichletNativeFeedAd dirichletNativeFeedAd) {
			}

			@Override
			public void onAdClick(View view, DirichletNativeFeedAd dirichletNativeFeedAd) {
				onClick();
				// A click also closes the ad, so after the first click the ad is destroyed and its
				// view removed.
				doHide();
			}
		});
		// Success is reported as soon as the view is built, since the library's onAdShow above is
		// left empty.
		onShow(true, null);
	}

	protected void doHide() {
		if(tapFeedAd != null)
		{
			tapFeedAd.destroy();
		}
		// Clearing after destroy makes the next doShow return early until a new load succeeds.
		tapFeedAd = null;

		// The parent check keeps a repeated hide from touching a view that is already detached.
		if(nativeIntersView != null && nativeIntersView.getParent() != null)
		{
			((ViewGroup)nativeIntersView.getParent()).removeView(nativeIntersView);
		}

		onHide();
	}
}
