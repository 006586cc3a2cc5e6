/*
 * A Runnable posted to the main looper by ULXiaomi.exitGame; when it runs, it opens the Xiaomi
 * exit flow on the current activity and passes itself to an ExitCallback that receives the reply.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.NorroViaManager;

import com.eclipsesource.json.JsonValue;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class ExitTask implements Runnable {
    public final ULXiaomi xiaomi;
    public final JsonValue value;

    public ExitTask(ULXiaomi xiaomi, JsonValue value) {
        this.xiaomi = xiaomi;
        this.value = value;
    }

    @Override
    public void run() {
        MiCommplatform.getInstance().miAppExit(NorroViaManager.getActivity(), new ExitCallback(this));
    }
}
