/*
 * Bundles the state of one ad request: the slot's JSON data, a request serial number, the chosen
 * scheme, a map from ad ids to a use flag, the current ad id and template item name, and lists of
 * template ids and weights. It only stores and returns the references it is given, so the maps and
 * lists handed out by the getters are the same objects, and changes to them show in every holder.
 */
package ads;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 包含广告位相关信息的JavaBean
 */
public class AdvInfo {

    /**
     * 广告位数据Json对象
     */
    public JsonObject data;

    /**
     * 此次广告请求的序列号
     */
    public long requestSerialNum;

    /**
     * Scheme this request was drawn from; see AdvScheme for its ids, weights and expression.
     */
    public AdvScheme scheme;

    /**
     * Maps an ad id to a Boolean use state; the map object is shared, not copied.
     */
    public HashMap<String, Boolean> tidUseStateMap;

    public String tid;

    public String advTemplateItemName;

    public ArrayList<String> validTemplateIdList;

    public ArrayList<Integer> validTemplateWeightList;

    /**
     * The currAdvItemName argument is stored as advTemplateItemName; no argument is checked, so
     * any of them may be null.
     */
    public AdvInfo(JsonObject data, long requestSerialNum, AdvScheme scheme, HashMap<String, Boolean> tidUseStateMap, String tid, String currAdvItemName, ArrayList<String> validTemplateIdList, ArrayList<Integer> validTemplateWeightList) {
        this.data = data;
        this.requestSerialNum = requestSerialNum;
        this.scheme = scheme;
        this.tidUseStateMap = tidUseStateMap;
        this.tid = tid;
        this.advTemplateItemName = currAdvItemName;
        this.validTemplateIdList = validTemplateIdList;
        this.validTemplateWeightList = validTemplateWeightList;
    }

    public String getAdvTemplateItemName() {
        return advTemplateItemName;
    }

    public JsonObject getData() {
        return data;
    }

    public long getRequestSerialNum() {
        return requestSerialNum;
    }

    public AdvScheme getScheme() {
        return scheme;
    }

    public String getTid() {
        return tid;
    }

    public HashMap<String, Boolean> getTidUseStateMap() {
        return tidUseStateMap;
    }

    public ArrayList<String> getValidTemplateIdList() {
        return validTemplateIdList;
    }

    public ArrayList<Integer> getValidTemplateWeightList() {
        return validTemplateWeightList;
    }

    public void setAdvTemplateItemName(String advTemplateItemName) {
        this.advTemplateItemName = advTemplateItemName;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public void setRequestSerialNum(long requestSerialNum) {
        this.requestSerialNum = requestSerialNum;
    }

    public void setScheme(AdvScheme scheme) {
        this.scheme = scheme;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTidUseStateMap(HashMap<String, Boolean> tidUseStateMap) {
        this.tidUseStateMap = tidUseStateMap;
    }

    public void setValidTemplateIdList(ArrayList<String> validTemplateIdList) {
        this.validTemplateIdList = validTemplateIdList;
    }

    public void setValidTemplateWeightList(ArrayList<Integer> validTemplateWeightList) {
        this.validTemplateWeightList = validTemplateWeightList;
    }

    @Override
    public String toString() {
        // The label printed is ULAdvInfo, so log searches must use that name rather than the class
        // name.
        return "ULAdvInfo{" +
                "data=" + data +
                ", requestSerialNum=" + requestSerialNum +
                ", scheme=" + scheme +
                ", tidUseStateMap=" + tidUseStateMap +
                ", tid='" + tid + '\'' +
                ", advTemplateItemName='" + advTemplateItemName + '\'' +
                ", validTemplateIdList=" + validTemplateIdList +
                ", validTemplateWeightList=" + validTemplateWeightList +
                '}';
    }
}
