package cn.norrovia.module.sdk;

import com.eclipsesource.json.JsonObject;

import cn.norrovia.base.NorroVia;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

/**
 * Reads a cloud save from its JSON text; a save that names no install belongs to this one.
 */
public class CloudStorageParser {
    public static CloudStorageData parse(String json) {
        JsonObject obj = ULTool.toJsonObject(ULTool.parseJson(json), new JsonObject());
        CloudStorageData data = new CloudStorageData();
        data.openId = ULTool.getString(obj, "openId", "");
        data.version = ULTool.getInt(obj, "version", 0);
        data.content = ULTool.getString(obj, "content", "");
        data.userId = ULTool.getString(obj, "userId", ULUserId.get(NorroVia.getApplication()));
        data.uploadTime = obj.getLong("uploadTime", 0);
        return data;
    }
}
