// Stand-in for the ad SDK: one feed ad, made from its request - title "AD <space id>", a description
// naming the media given to init, and creative urls under the stand-in's own scheme "standin://"
// (there is no image server: an image loader finds nothing and the layout keeps its placeholders).
// It is an image ad (image mode 3). After registerViewForInteraction, a click on any registered
// view is the click and the container being on screen the show; destroy stops both.
package com.tapsdk.tapad.group.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.tapsdk.tapad.group.StandInAdView;
import com.tapsdk.tapad.group.ads.entities.ImageInfo;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;

import java.util.ArrayList;
import java.util.List;

public class DirichletNativeFeedAd {

    public interface AdInteractionListener {
        void onAdShow(DirichletNativeFeedAd ad);

        void onAdClick(View view, DirichletNativeFeedAd ad);
    }

    private final Context context;
    private final long spaceId;
    private final String mediaName;
    private final List<View> registered = new ArrayList<>();
    private AdInteractionListener listener;
    private View adView;

    public DirichletNativeFeedAd(Context context, long spaceId, String mediaName) {
        this.context = context;
        this.spaceId = spaceId;
        this.mediaName = mediaName;
    }

    public String getTitle() {
        return "AD " + spaceId;
    }

    public String getDescription() {
        return "An ad shown in " + mediaName;
    }

    public String getIconUrl() {
        return "standin://dirichlet/" + spaceId + "/icon.png";
    }

    public int getImageMode() {
        return 3;
    }

    public List<ImageInfo> getImageInfoList() {
        List<ImageInfo> list = new ArrayList<>();
        list.add(new ImageInfo("standin://dirichlet/" + spaceId + "/image.png"));
        return list;
    }

    /** The creative as a view, for video mode. */
    public View getAdView() {
        if (adView == null) {
            adView = new StandInAdView(context, spaceId, Color.rgb(60, 60, 60), false);
        }
        return adView;
    }

    public void registerViewForInteraction(Context context, final DirichletAdNativeContainer container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        this.listener = listener;
        List<View> views = new ArrayList<>(clickViews);
        views.addAll(creativeViews);
        for (View view : views) {
            if (view == null) {
                continue;
            }
            registered.add(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final AdInteractionListener l = DirichletNativeFeedAd.this.listener;
                    if (l != null) {
                        StandInAdView.postMain(new Runnable() {
                            @Override
                            public void run() {
                                l.onAdClick(v, DirichletNativeFeedAd.this);
                            }
                        });
                    }
                }
            });
        }
        if (container.isAttachedToWindow()) {
            reportShow();
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    container.removeOnAttachStateChangeListener(this);
                    reportShow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void reportShow() {
        final AdInteractionListener l = listener;
        if (l != null) {
            StandInAdView.postMain(new Runnable() {
                @Override
                public void run() {
                    l.onAdShow(DirichletNativeFeedAd.this);
                }
            });
        }
    }

    public void destroy() {
        listener = null;
        for (View view : registered) {
            view.setOnClickListener(null);
        }
        registered.clear();
    }
}
