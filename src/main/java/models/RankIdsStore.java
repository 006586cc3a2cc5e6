package models;

import com.eclipsesource.json.JsonObject;

import cn.norrovia.base.ParamConfig;
import cn.norrovia.utils.ULTool;

/**
 * The rank id map of online games (game rank id -> server rank id), taken from the COP.
 */
public class RankIdsStore {
    public static JsonObject getRankIdsMap() {
        return ULTool.getJsonObject(ParamConfig.getEffectiveConfig(), "o_sdk_rank_list_ids_map", null);
    }
}
