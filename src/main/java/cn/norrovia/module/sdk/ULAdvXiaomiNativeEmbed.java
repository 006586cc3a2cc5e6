/*
 * Sets up the shared Xiaomi native ad handling for the embed ad type, and also sets the old type
 * "embedded".
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

public class ULAdvXiaomiNativeEmbed extends ULAdvXiaomiNativeBase {

    public ULAdvXiaomiNativeEmbed(String advId) {
        super(advId, ULAdvManager.typeExp.embed.name(), String.format("%s%s%s", ULAdvXiaomiNativeEmbed.class.getSimpleName(), "_", advId));
        setOldAdvType(ULAdvManager.oldTypeExp.embedded.name());
    }
}
