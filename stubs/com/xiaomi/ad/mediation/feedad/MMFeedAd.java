package com.xiaomi.ad.mediation.feedad;

import android.util.Log;
import android.view.View;

import com.xiaomi.ad.mediation.MMAdImage;

import java.util.Collections;
import java.util.List;

/** STAND-IN for a loaded native (feed) ad: its texts and image; a click on its registered view reaches it. */
public class MMFeedAd {
    public interface FeedAdInteractionListener {
        void onAdClicked(MMFeedAd ad);
    }

    private final String title;
    private final String description;
    private final MMAdImage image;

    MMFeedAd(String title, String description, String imageUrl) {
        this.title = title;
        this.description = description;
        this.image = new MMAdImage(imageUrl);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<MMAdImage> getImageList() {
        return Collections.singletonList(image);
    }

    public MMAdImage getIcon() {
        return image;
    }

    /** A click on the view is the ad's click. */
    public void registerView(View clickView, final FeedAdInteractionListener listener) {
        clickView.setOnClickListener(v -> {
            Log.i("MMFeedAd", "click " + title);
            listener.onAdClicked(this);
        });
    }
}
