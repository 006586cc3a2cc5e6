package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * STAND-IN part of the Xiaomi ad mediation SDK stand-in: the plain placeholder every ad shows.
 * A grey box with the ad's label (tapping it is a click) and a "关闭" button (its close
 * control). {@link #last} is the placeholder shown last, so that a test can tap it.
 */
public final class PlaceholderAd {
    public static final String TAG_AD = "stand-in-ad";
    public static final String TAG_CLOSE = "stand-in-ad-close";
    public static volatile View last;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceholderAd() {
    }

    /** Runs an SDK callback on the main thread, after the caller returns (as the SDK does). */
    public static void post(Runnable callback) {
        MAIN.post(callback);
    }

    /** The load answer: one ad for a placement id, an error for none. */
    public static MMAdError checkPlacement(String placementId) {
        return placementId == null || placementId.isEmpty() ? new MMAdError(-100, "placement id is empty") : null;
    }

    /** Puts the placeholder into parent (or over the whole activity when parent is null). */
    public static View show(Activity activity, ViewGroup parent, String label, final Runnable onClick, final Runnable onClose) {
        if (parent == null) {
            parent = activity.findViewById(android.R.id.content);
        }
        final FrameLayout box = new FrameLayout(activity);
        box.setTag(TAG_AD);
        box.setBackgroundColor(Color.LTGRAY);
        TextView text = new TextView(activity);
        text.setText(label);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        box.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setTag(TAG_CLOSE);
        close.setText("关闭");
        box.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        box.setOnClickListener(v -> onClick.run());
        close.setOnClickListener(v -> {
            remove(box);
            onClose.run();
        });
        parent.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        last = box;
        return box;
    }

    public static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
