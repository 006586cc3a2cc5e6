/*
 * Relays the Xiaomi exit dialog's result to the ULXiaomi held by the ExitTask that opened it: code
 * 10001 becomes an exit-confirm state and any other code an exit-cancel state, each sent with the
 * task's original JSON value.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.AppLogger;

import com.xiaomi.gamecenter.sdk.OnExitListner;

public class ExitCallback implements OnExitListner {
	public final ExitTask task;

	public ExitCallback(ExitTask task) {
		this.task = task;
	}

	// result 为 10001 时表示确认退出，其余视为取消
	@Override
	public void onExit(int result) {
		AppLogger.info("ULXiaomi", "code=" + result);
		if (result == 10001) {
			task.xiaomi.notifyExitResult(ULModuleBaseSdk.exitState.exitConfirm, task.value);
		} else {
			task.xiaomi.notifyExitResult(ULModuleBaseSdk.exitState.exitCancel, task.value);
		}
	}
}
