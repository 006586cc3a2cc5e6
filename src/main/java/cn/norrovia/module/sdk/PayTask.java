/*
 * A Runnable posted to the main looper by ULXiaomi.doPay that starts one Xiaomi purchase. It first
 * claims the shared slot ULXiaomi.currentPayInfo with the request's pay data. If no user id is
 * known yet, it defers to the login flow. Otherwise it caches the order and launches the purchase
 * with a PayCallback, which later releases the slot.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.AppLogger;
import cn.norrovia.utils.ULTool;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class PayTask implements Runnable {
    public final ULXiaomi xiaomi;
    public final ULModuleBaseSdk.PayRequest payInfo;
    public final boolean enabled;

    public PayTask(ULXiaomi xiaomi, ULModuleBaseSdk.PayRequest payInfo, boolean enabled) {
        this.xiaomi = xiaomi;
        this.payInfo = payInfo;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // 已有支付进行中时不再发起
        if(ULXiaomi.currentPayInfo != null) {
            ULTool.showToast(NorroViaManager.getActivity(), "支付中");
            return;
        }

        // The slot is filled before the login branch as well, so the login callback can later
        // re-issue this same request or fail it.
        ULXiaomi.currentPayInfo = ULTool.toJsonObject(payInfo.getPayData(), null);
        if(ULXiaomi.EMPTY_STRING.equals(ULXiaomi.userId)) {
            // 登录流程
            ULXiaomi.loginPending = true;
            xiaomi.startLogin();
        } else {
            // 支付流程
            String payCode = payInfo.getPayCode();
            AppLogger.info("ULXiaomi", "payCode:" + payCode);
            String cpOrderId = payInfo.getOrderId();

            MiBuyInfo object = new MiBuyInfo();
            object.setCpOrderId(cpOrderId);
            object.setCount(1);
            object.setProductCode(payCode);
            // The order is cached under its cpOrderId before the purchase starts, so
            // queryUnfinishedOrders can reconcile it if no callback arrives; PayCallback removes
            // the entry on every result.
            xiaomi.savePayCache(NorroViaManager.getActivity(), cpOrderId, ULXiaomi.currentPayInfo.toString());
            MiCommplatform.getInstance().miUniPay(NorroViaManager.getActivity(), object, new PayCallback(this, cpOrderId));
        }
    }
}
