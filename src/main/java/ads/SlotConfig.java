/*
 * Plain holder for one operator-configured ad slot: its strategy name, the third-party placement
 * id, source name and SDK version, plus JSON arrays of ad detail entries and of weights. Fields
 * are public, and the setters and the full constructor store values as given, without any checks.
 */
package ads;

import com.eclipsesource.json.JsonArray;

public class SlotConfig
{
    //运营配置的策略名称；即key
    public String name;
    //第三方平台广告ID，如 123456789
    public String placementId;
    //第三方渠道名字
    public String sourceName;
    //SDK版本
    public String sdkVersion;
    //配置的广告细节列表
    public JsonArray tidList;
    //广告配置的权重列表
    public JsonArray weightList;

    public JsonArray getWeightList() {
        return weightList;
    }

    public JsonArray getTidList() {
        return tidList;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getName() {
        return name;
    }

    /**
     * Leaves every field null; fill them with the setters.
     */
    public SlotConfig() {
    }

    public void setWeightList(JsonArray weightList) {
        this.weightList = weightList;
    }

    public void setTidList(JsonArray tidList) {
        this.tidList = tidList;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Arguments are taken in field order; the arrays are stored by reference, not copied.
     */
    public SlotConfig(String name, String placementId, String sourceName, String sdkVersion, JsonArray tidList, JsonArray weightList) {
        this.name = name;
        this.placementId = placementId;
        this.sourceName = sourceName;
        this.sdkVersion = sdkVersion;
        this.tidList = tidList;
        this.weightList = weightList;
    }
}
