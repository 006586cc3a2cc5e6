/*
 * Holds the outcome of one payment, linking the SDK order, the channel order, the pay ID, the
 * price and the product name, and serializes it to JSON. OrderCallback passes it to its success,
 * cancel and error handlers.
 */
package models;

import androidx.annotation.NonNull;

import com.eclipsesource.json.JsonObject;

/**
 * 支付结果实体数据类
 */
public class PayResult {

    /**
     * SDK 支付 ID
     */
    public String payId;

    /**
     * 商品名称
     */
    public String productName;

    /**
     * SDK 订单 ID
     */
    public String sdkOrderId;

    /**
     * 渠道订单 ID
     */
    public String channelOrderId;

    /**
     * 支付价格
     */
    public String price;

    /**
     * Leaves every field null until it is set.
     */
    public PayResult() {

    }

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public String getPayId() {
        return payId;
    }

    public String getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setChannelOrderId(String channelOrderId) {
        this.channelOrderId = channelOrderId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    /**
     * productName is written under proName, matching the key PayInfo uses. The other keys match
     * the field names, and null fields become JSON null.
     */
    public JsonObject toJson(){
        JsonObject json= new JsonObject();
        json.set("sdkOrderId",sdkOrderId);
        json.set("channelOrderId",channelOrderId);
        json.set("payId",payId);
        json.set("price",price);
        json.set("proName",productName);
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * The parameter order is sdkOrderId, channelOrderId, payId, price, productName, which differs
     * from the field declaration order, so check positions when calling.
     */
    public PayResult(String sdkOrderId, String channelOrderId, String payId, String price, String productName) {
        this.sdkOrderId = sdkOrderId;
        this.channelOrderId = channelOrderId;
        this.payId = payId;
        this.price = price;
        this.productName = productName;
    }
}
