/*
 * Shows a Xiaomi native ad on the splash screen. requestAd registers an adapter factory on the
 * shared native loader and marks the object loaded, and showSplash then starts a 3000 ms timer and
 * asks that loader for an ad. The timer and the two load callbacks race through cancelTimers, so
 * only the first of timeout, failure or success to cancel the timers goes on to act. On success
 * showNativeAd lays an inflated layout over the page, fills it from the MMFeedAd and starts a
 * five-second countdown that closes the page, while the skip button closes it after 200 ms.
 * requestAd must run before showSplash, because nativeAdv is assigned only in requestAd.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.adv.NativeAdvLoader;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.AppLogger;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ResUtils;
import cn.norrovia.utils.ULTool;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import ads.AdvContext;
import ads.AdvFactory;
import ads.AdvEventListener;
import ads.AdvLogger;
import ads.AdvRequestCallback;
import timer.TimeoutManager;
import timer.ExpiryListener;
import timeout.TimeoutResult;
import timeout.TimeoutTask;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 小米开屏对象
 */
public class ULAdvXiaomiNativeSplash extends ULAdvXiaomiNativeBase {

    /**
     * Opens and closes the load timer race with the SDK load callbacks: whichever side calls
     * cancelTimers first wins, and the other gets false from it and does nothing.
     */
    public static final String TAG = "ULAdvXiaomiNativeSplash";
    /**
     * Created by startRequestTimer and set back to null by cancelTimers, so null means the load
     * race has either not started or is already decided.
     */
    public Timer splashTimer;//闪屏计时器
    public TimerTask splashTimerTask;
    /**
     * Seconds left on the displayed countdown; startCountdown lowers it by one each second and
     * puts it back to 5 once it reaches 0.
     */
    public int countdown = 5;//倒计时时间
    /**
     * Assigned by showNativeAd just before startCountdown is called; each countdown tick writes to
     * it on the main thread.
     */
    public TextView timeText;//倒计时文字
    public ULAdvXiaomiNativeSplash(String pos) {
        super(pos, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s", TAG, "_", pos));
    }

    @Override
    public void requestAd() {
        // A call before initialization, or any call after the first, returns without changing
        // anything.
        if (!initialized || requested) {
            return;
        }
        requested = true;
        // The state is set to loaded although nothing has been fetched yet; the actual load
        // happens in showSplash.
        loadState = LOAD_STATE_LOADED;
        nativeAdv = ULAdvXiaomi.nativeAdvLoader;
        // The factory is registered only once per adv key, so a later object with the same key
        // keeps the existing registration.
        if (nativeAdv.getFactory(getAdvKey()) == null) {
            nativeAdv.registerFactory(getAdvKey(), new AdvFactory() {
                @Override
                public AdvRequestCallback createAdapter(Activity ac, String pId, String aId, AdvEventListener listener) {
                    return new ULAdvXiaomiNativeLoader(ac, pId, aId, listener);
                }
            });
        }
    }

    public NativeAdvLoader nativeAdv;

    @Override
    public void showSplash(JsonObject extra) {
        if (ULSplashActivity.activity == null) {
            AppLogger.error(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            notifyShowFailed("开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        // The timer is started before loadAdv, so a callback that arrives at once still finds
        // timers to cancel and wins the race.
        startRequestTimer(extra);
        AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
            TAG, "showAdv", getAdvId()
        ));
        // Both callbacks act only if they cancel the timers first. After the 3000 ms timeout has
        // fired, a late success or failure is ignored.
        nativeAdv.loadAdv(ULSplashActivity.activity, getAdvKey(), getAdvId(), extra, new NativeAdvLoader.LoadCallback() {
            @Override
            public void onLoadSuccess(JsonObject extra, String pid, String aid, final AdvContext advContext) {
                AppLogger.info(TAG, "onLoadSuccess:" + aid);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                    TAG, "showAdv", "onLoadSuccess", aid
                ));
                // With the splash activity already gone, the callback leaves the timers armed, and
                // the 3000 ms timeout decides the request.
                if (ULSplashActivity.activity != null) {
                    if (cancelTimers()) {//如果定时任务内还有回调则取消定时
                        AppLogger.debug(TAG, "定时任务内有回调，取消定时");
                        setAdvShowing(true);
                        showNativeAd(ULSplashActivity.activity, advContext, extra);
                    }
                }
            }

            @Override
            public void onLoadFailed(JsonObject extra, String pId, String adId, String error) {
                AppLogger.error(TAG, "onLoadFailed:" + error);
                AdvLogger.getInstance().appendLog(AdvLogger.getInstance().formatLines(
                    TAG, "showAdv", "onLoadFailed", getAdvId(), error
                ));
                if (ULSplashActivity.activity != null) {
                    if (cancelTimers()) {//如果定时任务内还有回调则取消定时
                        AppLogger.debug(TAG, "定时任务内有回调，取消定时");
                        notifyLoadFailed(error);
                    }
                }
            }
        });
    }

    @Override
    public void hideAdv() {

    }

    /**
     * 关闭开屏页
     */
    public void finishSplashActivity() {
        ULSplashActivity.finishSplash(true);
    }

    /**
     * 延迟一点关闭开屏页
     */
    public final void dismissSplashDelayed() {
        // The showing flag is cleared at once, while the page itself closes 200 ms later.
        setAdvShowing(false);
        AppLogger.debug(TAG, "onNativeSplashAdDismissedDelay");
        Date date = new Date(System.currentTimeMillis() + 200);
        // TimeoutManager calls onExpired once the date passes, and the Handler post then runs
        // finishSplashActivity on the main thread.
        TimeoutTask task = new TimeoutTask("onNativeSplashAdDismissedDelay", date, new ExpiryListener() {
            @Override
            public void onExpired(TimeoutResult result) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        finishSplashActivity();
                    }
                });
            }
        });
        TimeoutManager.timeoutManager.add(task);
    }

    /**
     * 开始倒计时
     */
    public final void startCountdown() {
        //更新时间
        AppLogger.debug(TAG, "setTimeName");
        Date date = new Date(System.currentTimeMillis() + 1000);
        TimeoutTask task = new TimeoutTask("setTimeName", date, new ExpiryListener() {
            @Override
            public void onExpired(TimeoutResult result) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        countdown -= 1;
                        timeText.setText(countdown + "s");
                        // Each tick schedules the next one: starting from 5 the text reads 4s, 3s,
                        // 2s, 1s and then 0s at one-second steps, so about 5 seconds after
                        // showNativeAd the page closes if ULSplashActivity.canFinish allows it.
                        if (countdown > 0) {
                            startCountdown();
                        } else {
                            // The reset lets a later countdown start again from 5.
                            countdown = 5;
                            //时间到了，开屏页消失
                            if (ULSplashActivity.canFinish()) {
                                finishSplashActivity();
                            }
                        }
                    }
                });
            }
        });
        TimeoutManager.timeoutManager.add(task);
    }

    /**
     * 在开屏页展示原生广告
     *
     * @param activity 开屏activity
     * @param advContext 原生广告载体
     * @param extra    扩展数据
     */
    public final void showNativeAd(final Activity activity, final AdvContext advContext, final JsonObject extra) {
        final JsonObject clickJson = new JsonObject();
        final MMFeedAd ad = (MMFeedAd) advContext.getData();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        String orientation = ULTool.getString(ULTool.getConfigJson(), "screen_orientation", "");
        // Only the exact value landscape selects the landscape layout; a missing key, an empty
        // value or any other value falls back to portrait.
        int resID = ResUtils.getLayoutId(activity, "landscape".equals(orientation) ? "ul_native_splash_layout_landscape" : "ul_native_splash_layout_portrait");
        View view = layoutInflater.inflate(resID, null);
        // addContentView lays the ad over the existing splash content instead of replacing it.
        activity.addContentView(view, layoutParams);//添加布局信息
        //获取倒计时view
        timeText = activity.findViewById(ResUtils.getViewId(activity, "ul_native_time_text"));
        timeText.setText("5s");
        startCountdown();
        //跳过按钮事件
        TextView close = activity.findViewById(ResUtils.getViewId(activity, "ul_native_skip_text"));
        // Skipping closes the page through dismissSplashDelayed, 200 ms after the tap.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击跳过按钮后延迟关闭页面
                AppLogger.debug(TAG, "setTimeName");
                dismissSplashDelayed();
            }
        });
        //显示广告
        RelativeLayout content = ULSplashActivity.activity.findViewById(ResUtils.getViewId(ULSplashActivity.activity, "ul_native_content_layout"));
        content.setVisibility(View.VISIBLE);
        ImageView image = ULSplashActivity.activity.findViewById(ResUtils.getViewId(ULSplashActivity.activity, "ul_native_logo_image"));
        Glide.with(activity).load(getAdImageUrl(ad)).into(image);
        TextView title = activity.findViewById(ResUtils.getViewId(activity, "ul_native_title"));
        title.setText(getAdTitle(ad));
        TextView desc = activity.findViewById(ResUtils.getViewId(activity, "ul_native_desc"));
        desc.setText(getAdDesc(ad));
        // Records on ULSplashActivity that a native ad is now on screen.
        ULSplashActivity.nativeAdShown = true;
        // clickJson is filled before any tap can happen, and the same object goes both to the
        // click notification and to sendAdvResult.
        clickJson.set("title", getAdTitle(ad));
        clickJson.set("desc", getAdDesc(ad));
        clickJson.set("url", getAdImageUrl(ad));
        clickJson.set("targetTitle", "查看广告");
        clickJson.set("adSource", "");
        // A tap anywhere on the inflated view first forwards the click to the SDK through
        // advContext, then reports it to ULAdvManager with code 1 and to the listeners with
        // clickJson.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advContext.performClick();
                ULAdvManager.sendClickResult(extra, 1, "点击成功");
                notifyClicked(clickJson);
            }
        });
        // Success is reported only after the views are filled and the countdown is running.
        ULAdvManager.sendAdvResult(extra, getAdvId(), 1, "加载原生广告数据成功", clickJson);
        notifyLoadSuccess();
    }
    /**
     * 开启定时开屏请求任务
     *
     * @param extra 扩展数据
     */
    public final void startRequestTimer(final JsonObject extra) {
        AppLogger.info(TAG, "startSplashRequestTimer: 启动一个定时");
        splashTimer = new Timer();
        splashTimerTask = new TimerTask() {
            @Override
            public void run() {
                AppLogger.info(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                // If a load callback has already cancelled the timers, this run does nothing.
                if (!cancelTimers()) return;
                ULSplashActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTimeout("request time is too lang");
                    }
                });
            }
        };
        // The first run comes after 3000 ms. The 1 ms period does not lead to further runs,
        // because that first run cancels the Timer through cancelTimers.
        splashTimer.schedule(splashTimerTask, 3000, 1 );
    }

    /**
     * 取消定时任务; false when the other side has already cancelled them
     */
    public final synchronized boolean cancelTimers(){
        // Because the method is synchronized, the null check and the reset happen as one step, so
        // if the timer thread and a load callback call at the same moment, only one of them gets
        // true.
        if (splashTimer == null) return false;
        splashTimer.cancel();
        splashTimerTask.cancel();
        splashTimer = null;
        splashTimerTask = null;
        return true;
    }
}
