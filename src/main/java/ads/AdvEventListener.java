package ads;

import com.eclipsesource.json.JsonObject;

/**
 * Result callbacks for one ad request. Success carries the AdvContext and sdkType, failure an
 * error code.
 */
public interface AdvEventListener
{
    /* 成功 */
    void onSuccess(JsonObject result, AdvContext context, String tid,String sdkType);

    /**
     * 失败
     * @param result 广告异常结果
     * @param tid 广告ID
     * @param tidClsPath 广告锚点类
     * @param errorCode 失败原因类型
     */
    void onFailure(JsonObject result, String tid,String tidClsPath,String errorCode);
}
