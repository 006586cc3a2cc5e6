package models;

import cn.norrovia.module.sdk.ULAccountTask;

import com.eclipsesource.json.JsonObject;

/**
 * 统计上报
 */
public class StatReporter {

    /**
     * 上报统计事件
     */
    public static void report() {
        JsonObject jsonObject = new JsonObject();
        // Event values are fixed, so every call sends the same report.
        ULAccountTask.reportAccountStep("S_537", "4", "");
    }
}
