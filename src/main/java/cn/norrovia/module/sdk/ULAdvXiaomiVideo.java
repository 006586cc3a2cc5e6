/*
 * Plays a Xiaomi rewarded video that is loaded only when a show is requested. initAdv builds the
 * MMAdRewardVideo, its config and two listeners, marks the object loaded at once, and creates a
 * one-second timer that shows a waiting toast. showAdv resets the close flag, restarts the timer
 * under a new key and calls load. rewardVideoListener cancels that timer and then either reports
 * failure or attaches interactionListener and plays the video straight away. interactionListener
 * forwards click, show, reward, completion, close and error events to the base-class notifiers.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.AppLogger;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import ads.AdCallback;
import ads.AdvLogger;
import ads.TimeoutAdRequester;

public class ULAdvXiaomiVideo extends ULAdvObjectBase {
    private MMAdConfig adConfig;
    private MMAdRewardVideo rewardVideo;
    private MMAdRewardVideo.RewardVideoAdListener rewardVideoListener;
    private MMRewardVideoAd.RewardVideoAdInteractionListener interactionListener;
    /**
     * Keyed timer. Each show requests it under tag_loadCount, and the load callbacks cancel that
     * same key.
     */
    private TimeoutAdRequester loadingTimer;
    /**
     * Counts shows and forms the timer key. It starts at 0 and goes up once per showAdv.
     */
    private int loadCount;
    /**
     * Makes notifyClosed fire at most once per show. showAdv resets it.
     */
    private boolean closeHandled = false;

    private static final String tag = ULAdvXiaomiVideo.class.getSimpleName();

    public ULAdvXiaomiVideo(String advId) {
        super(advId, ULAdvManager.typeExp.video.name(), String.format("%s%s%s", tag, "_", advId));
        setConfigName("ULXiaomiAdv");
    }

    @Override
    public void hideAdv() {
    }

    @Override
    public String getModuleName() {
        return "ULAdvXiaomi";
    }

    @Override
    public void initAdv() {
        final Activity activity = NorroViaManager.getActivity();
        if(activity==null || !advEnabled || initialized){
            return;
        }
        initialized = true;

        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                tag,"initAdv",getAdvId()
        ));

        // Bound to the activity current at init time.
        rewardVideo = new MMAdRewardVideo(activity, getAdvId());
        rewardVideo.onCreate();
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        // The activity that hosts video playback is fixed at init.
        adConfig.setRewardVideoActivity(activity);
        // Reward name and count sent to the SDK with each load.
        adConfig.rewardName = "钻石";
        adConfig.rewardCount = 1;
        adConfig.userId = "test1234";

        rewardVideoListener = new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                final String errorText = error.toString();
                AppLogger.error(tag, "onRewardVideoAdLoadError:"+errorText);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onRewardVideoAdLoadError",getAdvId(),errorText
                ));
                // Cancels the pending toast so it does not appear after the load has already
                // failed.
                loadingTimer.cancel(tag+"_"+loadCount);

                notifyLoadFailed(errorText);
                // A failed load is reported as a failed show too, because loading only happens as
                // part of a show request.
                notifyShowFailed(errorText);
            }

            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                AppLogger.info(tag, "onRewardVideoAdLoaded");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onRewardVideoAdLoaded",getAdvId()
                ));
                loadingTimer.cancel(tag+"_"+loadCount);

                notifyLoadSuccess();
                // The listener is attached before showAd so that playback events reach the
                // notifiers.
                mmRewardVideoAd.setInteractionListener(interactionListener);
                // Plays on the activity that is current now, which may differ from the one
                // captured in initAdv.
                mmRewardVideoAd.showAd(NorroViaManager.getActivity());
            }
        };
        interactionListener = new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                AppLogger.info(tag, "onAdClicked");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onAdClicked",getAdvId()
                ));
                notifyClicked(null);
            }

            @Override
            public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                AppLogger.info(tag, "onAdClosed");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onAdClosed",getAdvId()
                ));
                // Repeated close callbacks within one show are dropped after the first.
                if(!closeHandled){
                    closeHandled = true;
                    notifyClosed(null);
                }
            }

            @Override
            public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError error) {
                final String errorText = error.toString();
                AppLogger.error(tag, "onAdError:"+error.toString());
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onAdError",getAdvId(),errorText
                ));
                // Stored for the base class to use as the last error text.
                errorMessage = errorText;
                notifyShowFailed(errorText);
            }

            @Override
            public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                AppLogger.info(tag, "onAdReward");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onAdReward",getAdvId()
                ));
                notifyRewarded();
            }

            @Override
            public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                AppLogger.info(tag, "onAdShown");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onAdShown",getAdvId()
                ));
                notifyShown(null);
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                AppLogger.info(tag, "onAdVideoComplete");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onAdVideoComplete",getAdvId()
                ));
                notifyVideoComplete();
            }

            // Only logged. No notifier is called for a skip.
            @Override
            public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                AppLogger.info(tag, "onAdVideoSkipped");
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                        tag,"initAdv","onAdVideoSkipped",getAdvId()
                ));
            }
        };

        // Marked loaded even though nothing has been fetched: fetching happens inside showAdv, so
        // the object counts as ready from init onward.
        setLoadState(LOAD_STATE_LOADED);

        // shows a "loading" toast when a load takes longer than a second
        loadingTimer = new TimeoutAdRequester(1000, new AdCallback() {
            @Override
            public void onTimeout() {
                ULTool.showToast(NorroViaManager.getActivity(),"广告加载中，请稍候");
            }
        });
    }

    /**
     * No-op. Loading happens in showAdv.
     */
    @Override
    public void loadAdv() {

    }

    @Override
    public void updateAdvConfig(JsonValue value) {

    }

    @Override
    public void showAdv(JsonObject params) {
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                tag,"showAdv",getAdvId()
        ));
        notifyShowRequested();
        closeHandled = false;
        // When offline the user gets a toast, but the load below still runs and its error path
        // reports the failure.
        if(!ULTool.isNetworkConnected(NorroVia.getApplication())){
            ULTool.showToast(NorroViaManager.getActivity(),"网络无连接，请检查网络设置");
        }

        // Each show gets a distinct timer key, e.g. ULAdvXiaomiVideo_3 on the third show. The load
        // callbacks cancel the newest key, so an earlier show's timer is cancelled here.
        loadingTimer.cancel(tag+"_"+loadCount);
        // For example, with loadCount at 2 this cancels ULAdvXiaomiVideo_2, raises the count to 3
        // and requests ULAdvXiaomiVideo_3.
        loadCount++;
        loadingTimer.request(tag+"_"+loadCount);

        // The result arrives in rewardVideoListener, which shows the video on success.
        rewardVideo.load(adConfig, rewardVideoListener);
    }
}
