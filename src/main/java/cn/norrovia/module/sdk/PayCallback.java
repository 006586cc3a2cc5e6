/*
 * Turns the Xiaomi payment result code into a pay state reported through the owning ULXiaomi. Code
 * 0 maps to success, -18004 to cancel, and -18003 or any unlisted code to failure. Code -18006
 * instead sends an in-progress JSON-RPC reply. Every branch removes the order's pay-cache entry,
 * and afterwards the shared slot ULXiaomi.currentPayInfo is released so that the next PayTask can
 * start.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.AppLogger;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;

public class PayCallback implements OnPayProcessListener {
    public final PayTask payTask;
    public final String cpOrderId;

    public PayCallback(PayTask payTask, String cpOrderId) {
        this.payTask = payTask;
        this.cpOrderId = cpOrderId;
    }

    @Override
    public void finishPayProcess(int result) {
        AppLogger.info("ULXiaomi", "code=" + result);
        switch (result) {
            case 0:// 支付成功
                payTask.xiaomi.onPayResult(ULModuleBaseSdk.payState.paySuccess, ULXiaomi.currentPayInfo, "", cpOrderId, payTask.enabled);
                payTask.xiaomi.clearPayCache(NorroViaManager.getActivity(), cpOrderId);
                break;
            case -18003:// 支付失败
                ULTool.showToast(NorroViaManager.getActivity(), "支付失败:code=" + result);
                payTask.xiaomi.onPayResult(ULModuleBaseSdk.payState.payFailed, ULXiaomi.currentPayInfo, "", cpOrderId, payTask.enabled);
                // Both failure branches show a toast, report payFailed and dispatch
                // eventOpenXiaomiPayCallBack; this branch adds "no reason" before the code, while
                // the default branch sends only the code.
                ULEventDispatcher.getInstance().dispatchEvent("eventOpenXiaomiPayCallBack", "no reason:code=" + result);
                payTask.xiaomi.clearPayCache(NorroViaManager.getActivity(), cpOrderId);
                break;
            case -18004:// 取消支付
                payTask.xiaomi.onPayResult(ULModuleBaseSdk.payState.payCancel, ULXiaomi.currentPayInfo, "", cpOrderId, payTask.enabled);
                payTask.xiaomi.clearPayCache(NorroViaManager.getActivity(), cpOrderId);
                break;
            case -18006:// 正在支付中
                // No pay state is reported while payment is still in progress; the game gets code
                // 0 with a waiting message, plus the payId and userData copied from the pending
                // request (both empty if absent).
                String payIdOnProgress = ULTool.getString(ULXiaomi.currentPayInfo, "payId", "");
                String userDataOnProgress = ULTool.getString(ULXiaomi.currentPayInfo, "userData", "");
                JsonObject payResultObjOnProgress = new JsonObject();
                payResultObjOnProgress.add("code", 0);
                payResultObjOnProgress.add("msg", "支付中,请耐心等待");
                payResultObjOnProgress.add("payId", payIdOnProgress);
                payResultObjOnProgress.add("userData", userDataOnProgress);
                NorroViaManager.JsonRpcCall("/c/payResult", payResultObjOnProgress);
                payTask.xiaomi.clearPayCache(NorroViaManager.getActivity(), cpOrderId);
                break;
            default:
                ULTool.showToast(NorroViaManager.getActivity(), "支付失败:code=" + result);
                payTask.xiaomi.onPayResult(ULModuleBaseSdk.payState.payFailed, ULXiaomi.currentPayInfo, "", cpOrderId, payTask.enabled);
                ULEventDispatcher.getInstance().dispatchEvent("eventOpenXiaomiPayCallBack", "code=" + result);
                payTask.xiaomi.clearPayCache(NorroViaManager.getActivity(), cpOrderId);
                break;
        }
        // This runs after every branch, including in-progress, so a later PayTask is no longer
        // refused by its "支付中" guard.
        ULXiaomi.currentPayInfo = null;
    }
}
