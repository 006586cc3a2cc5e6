/*
 * Sets up the shared Xiaomi native ad handling for the inter ad type, and also sets the old type
 * "interstitial".
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

public class ULAdvXiaomiNativeInter extends ULAdvXiaomiNativeBase {

    public ULAdvXiaomiNativeInter(String advId) {
        super(advId, ULAdvManager.typeExp.inter.name(), String.format("%s%s%s", ULAdvXiaomiNativeInter.class.getSimpleName(), "_", advId));
        setOldAdvType(ULAdvManager.oldTypeExp.interstitial.name());
    }
}
