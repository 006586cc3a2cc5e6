/*
 * Sends one fixed account step to ULAccountTask.reportAccountStep and takes no input.
 */
package models;

import cn.norrovia.module.sdk.ULAccountTask;

/**
 * 统计上报
 */
public class StatReporter {

    /**
     * 上报统计事件
     */
    public static void report() {
        ULAccountTask.reportAccountStep("S_537", "4", "");
    }
}
