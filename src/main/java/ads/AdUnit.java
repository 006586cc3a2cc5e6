/*
 * Holds one ad unit's settings as public mutable fields with matching getters and setters. Nothing
 * validates them, so any string may be null and weight may be any int, including zero or negative.
 */
package ads;

/**
 * 广告单元 — 封装广告配置数据
 */
public class AdUnit {

    /** 广告单元唯一标识 */
    public String unitId;
    /** 广告单元名称 */
    public String name;
    /** 广告类型 */
    public String type;
    /** 广告 URL */
    public String url;
    /** 权重 */
    public int weight;
    /** 广告标签 */
    public String label;

    /**
     * Arguments map to fields in declaration order, and the strings are stored as given.
     */
    public AdUnit(String unitId, String name, String type, String url, int weight, String label) {
        this.unitId = unitId;
        this.name = name;
        this.type = type;
        this.url = url;
        this.weight = weight;
        this.label = label;
    }

    public String getUrl() { return url; }
    public int getWeight() { return weight; }
    public String getLabel() { return label; }
    public String getName() { return name; }
    public String getType() { return type; }
    public String getUnitId() { return unitId; }

    public void setUrl(String url) { this.url = url; }
    public void setWeight(int weight) { this.weight = weight; }
    public void setLabel(String label) { this.label = label; }
    public void setName(String name) { this.name = name; }
    public void setType(String type) { this.type = type; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
}
