/*
 * Holds one ad selection strategy: the ad id list, a weight per id, an expression string, the
 * strategy's total weight and the black/white list flag. The overloaded constructors fill a prefix
 * of these fields in that order; any field not passed stays at its Java default, so exp and the
 * arrays are null, weight is 0 and blackList is false (white list).
 */
package ads;

import com.eclipsesource.json.JsonArray;

/**
 * 一个含有策略参数的JavaBean类
 */
public class AdvScheme
{
    //当前策略的配置的广告列表
    public JsonArray tids;

    //当前策略一组对tids中每个id的权重描述
    public JsonArray tidWeights;

    //当前策略的执行的表达式
    public String exp;

    //本策略的总权重
    public int weight;

    //当前策略的执行表达式是黑名单还是白名单，缺省为 false: 白名单
    public boolean blackList;

    /**
     * Leaves every field at its default; callers fill them through the setters.
     */
    public AdvScheme() { }

    public AdvScheme(JsonArray tids)
    {
        this.tids = tids;
    }

    public AdvScheme(JsonArray tids, JsonArray tidWeights)
    {
        this.tids = tids;
        this.tidWeights = tidWeights;
    }

    public AdvScheme(JsonArray tids, JsonArray tidWeights, String exp)
    {
        this.tids = tids;
        this.tidWeights = tidWeights;
        this.exp = exp;
    }

    /**
     * Passing weight without blackList keeps the white-list default.
     */
    public AdvScheme(JsonArray tids, JsonArray tidWeights, String exp, int weight)
    {
        this.tids = tids;
        this.tidWeights = tidWeights;
        this.exp = exp;
        this.weight = weight;
    }

    public AdvScheme(JsonArray tids, JsonArray tidWeights, String exp, int weight, boolean blackList)
    {
        this.tids = tids;
        this.tidWeights = tidWeights;
        this.exp = exp;
        this.weight = weight;
        this.blackList = blackList;
    }

    public String getExp()
    {
        return exp;
    }

    public JsonArray getTidWeights()
    {
        return tidWeights;
    }

    public JsonArray getTids()
    {
        return tids;
    }

    public int getWeight()
    {
        return weight;
    }

    public boolean isBlackList()
    {
        return blackList;
    }

    public void setBlackList(boolean blackList)
    {
        this.blackList = blackList;
    }

    public void setExp(String exp)
    {
        this.exp = exp;
    }

    public void setTidWeights(JsonArray tidWeights)
    {
        this.tidWeights = tidWeights;
    }

    public void setTids(JsonArray tids)
    {
        this.tids = tids;
    }

    public void setWeight(int weight)
    {
        this.weight = weight;
    }

    @Override
    public String toString()
    {
        // Printed under the label ULAdvScheme, with blackList shown as isBlackList.
        return "ULAdvScheme{" +
                "tids=" + tids +
                ", tidWeights=" + tidWeights +
                ", exp='" + exp + '\'' +
                ", weight=" + weight +
                ", isBlackList=" + blackList +
                '}';
    }
}
