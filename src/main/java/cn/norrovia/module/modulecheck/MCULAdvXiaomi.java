/*
 * Describes the Xiaomi ad module for module checking: fixed values for module name, label,
 * platform name and callback event name, plus the list of ad types it supports.
 */
package cn.norrovia.module.modulecheck;

import java.util.HashMap;

public class MCULAdvXiaomi extends MCULAdvBase {
    /**
     * 模块名称
     */
    @Override
    public String moduleName() {
        return "ULAdvXiaomi";
    }

    /**
     * 广告标签
     */
    @Override
    public String advLabel() {
        return "小米广告:";
    }

    /**
     * 平台名称
     */
    @Override
    public String platformName() {
        return "Xiaomi";
    }

    /**
     * 日志标签
     */
    @Override
    public String logTag() {
        // Uses the runtime class name, so a subclass would report its own name.
        return getClass().getSimpleName();
    }

    /**
     * 广告回调事件名称
     */
    @Override
    public String callbackEventName() {
        return "eventShowXiaomiAdvCallBack";
    }

    /**
     * 释放
     */
    @Override
    public void release() {}

    @Override
    public void initAdTypes() {
       // The key array fixes the display order of the Chinese labels; the map turns each label
       // into its internal ad type, for example "横幅" to "Banner". Both must list the same labels,
       // since a HashMap lookup for a label with no entry returns null.
       String []adsKey = new String[] {"默认","插屏","全屏视频","视频","横幅","原生模板(自定义)","原生模板(插屏)","原生模板(横幅)","原生插屏","原生横幅","原生嵌入"};
       HashMap<String,String>mAdsMap = new HashMap<String,String>();
       mAdsMap.put("默认","default");
       mAdsMap.put("插屏","Inter");
       mAdsMap.put("全屏视频","InterVideo");
       mAdsMap.put("视频","Video");
       mAdsMap.put("横幅","Banner");
       mAdsMap.put("原生模板(自定义)","Template");
       mAdsMap.put("原生模板(插屏)","TemplateInter");
       mAdsMap.put("原生模板(横幅)","TemplateBanner");
       mAdsMap.put("原生插屏","NativeInter");
       mAdsMap.put("原生横幅","NativeBanner");
       mAdsMap.put("原生嵌入","NativeEmbed");

       setAdTypeKeys(adsKey);
       setAdTypeMap(mAdsMap);

    }
}
