/*
 * Sets up the shared Xiaomi native ad handling for the banner ad type, with the sub-tag
 * "ULAdvXiaomiNativeBanner_<advId>".
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

public class ULAdvXiaomiNativeBanner extends ULAdvXiaomiNativeBase {

    public ULAdvXiaomiNativeBanner(String advId) {
        super(advId, ULAdvManager.typeExp.banner.name(), String.format("%s%s%s", ULAdvXiaomiNativeBanner.class.getSimpleName(), "_", advId));
    }
}
