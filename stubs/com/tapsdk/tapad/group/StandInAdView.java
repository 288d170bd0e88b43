// Stand-in for the ad SDK: the view every stand-in ad is drawn as - a coloured panel (tag TAG_AD)
// with the text "AD <space id>", which is also its content description, and, when it can be
// closed, a close view "X" (tag TAG_CLOSE). Its show, click and close come from this view: being
// attached to a window is the show, performClick on it the click, performClick on the close view
// the close. Every event is posted to the main looper.
package com.tapsdk.tapad.group;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class StandInAdView extends FrameLayout {

    public static final String TAG_AD = "dirichlet_ad";
    public static final String TAG_CLOSE = "dirichlet_close";

    public interface Events {
        void onShow();

        void onClick();

        void onClose();
    }

    private Events events;
    private boolean shown;

    public StandInAdView(Context context, long spaceId, int color, boolean closable) {
        super(context);
        setTag(TAG_AD);
        setContentDescription("AD " + spaceId);
        setBackgroundColor(color);
        setMinimumHeight(120);
        TextView label = new TextView(context);
        label.setText("AD " + spaceId);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Events e = events;
                if (e != null) {
                    postMain(new Runnable() {
                        @Override
                        public void run() {
                            e.onClick();
                        }
                    });
                }
            }
        });
        if (closable) {
            TextView close = new TextView(context);
            close.setTag(TAG_CLOSE);
            close.setText("X");
            close.setTextColor(Color.WHITE);
            close.setPadding(24, 12, 24, 12);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                final Events e = events;
                if (!shown && e != null) {
                    shown = true;
                    postMain(new Runnable() {
                        @Override
                        public void run() {
                            e.onShow();
                        }
                    });
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public boolean wasShown() {
        return shown;
    }

    /** Takes the ad off the screen and reports the close. */
    public void close() {
        final Events e = events;
        detach();
        events = null;
        if (e != null) {
            postMain(new Runnable() {
                @Override
                public void run() {
                    e.onClose();
                }
            });
        }
    }

    /** Takes the ad off the screen without any event. */
    public void detach() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static void postMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
