/*
 * Arms a per-unit timeout in the shared TimeoutManager when an ad request starts, and disarms it
 * when the request succeeds. If the timeout fires first, the task is cancelled by its tag and the
 * AdCallback's onTimeout runs. request and cancel both key tasks by the unit ID.
 */
package ads;

import cn.norrovia.utils.ULTool;

import java.util.Date;

import timer.TimeoutManager;
import timeout.TimeoutResult;
import timeout.TimeoutTask;
import timer.ExpiryListener;

/**
 * 广告请求超时管理 — 管理请求超时定时器，超时后移除任务并回调
 */
public class TimeoutAdRequester {

    /** 超时标签 */
    public static final String TIMEOUT_TAG = "ULAdvTimeOut";
    /** 默认超时时间（毫秒） */
    public static final int DEFAULT_TIMEOUT_MS = 30000;

    /**
     * Zero means the configured value is used. The one-argument constructor leaves it at zero.
     */
    public int timeoutMillis;
    public AdCallback callback;

    public TimeoutAdRequester(AdCallback callback) {
        this.callback = callback;
    }

    public static AdCallback getCallback(TimeoutAdRequester requester) {
        return requester.callback;
    }

    /**
     * 发起带超时的广告请求
     * @param unitId 广告单元 ID
     */
    public void request(String unitId) {
        // 从配置读取超时时间 (i_sdk_adv_request_timeout)，默认 30 秒
        int configTimeout = ULTool.getConfigInt("i_sdk_adv_request_timeout", DEFAULT_TIMEOUT_MS);
        // 构造时指定的超时时间优先
        int actualTimeout = timeoutMillis != 0 ? timeoutMillis : configTimeout;

        // 如果当前已有超时任务，先移除
        TimeoutManager.getInstance().cancel(unitId);

        // 计算过期时间：当前时间 + 超时毫秒数
        Date expiry = new Date(System.currentTimeMillis() + actualTimeout);

        // 注册超时任务
        TimeoutTask task = new TimeoutTask(unitId, expiry, new ExpiryListener() {
            @Override
            public void onExpired(TimeoutResult result) {
                // 超时回调：移除任务并通知调用者
                TimeoutManager.getInstance().cancel(result.getTag());
                callback.onTimeout();
            }
        });
        // Added after any earlier task for this unit has been cancelled. With no override and no
        // config, the expiry is now plus 30000 ms.
        TimeoutManager.timeoutManager.add(task);
    }

    /**
     * 取消超时请求（请求成功时调用）
     * @param unitId 广告单元 ID
     */
    public void cancel(String unitId) {
        if (TimeoutManager.getInstance().get(unitId) != null) {
            TimeoutManager.timeoutManager.remove(unitId);
        }
    }

    public TimeoutAdRequester(int timeoutMillis, AdCallback callback) {
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }
}
