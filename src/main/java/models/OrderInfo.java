/*
 * Carries one order's ID, channel, product, pay ID and extra JSON as public mutable fields. It is
 * the input that PaymentChannel.createOrder receives.
 */
package models;

import com.eclipsesource.json.JsonObject;

/**
 * 订单信息模型
 */
public class OrderInfo {
    public String orderId;
    public String channel;
    public ProductInfo product;
    public String payId;
    public JsonObject extraData;

    /**
     * Leaves every field null until the setters fill them.
     */
    public OrderInfo() {
    }

    public JsonObject getExtraData() {
        return extraData;
    }

    public String getPayId() {
        return payId;
    }

    public String getChannel() {
        return channel;
    }

    public String getOrderId() {
        return orderId;
    }

    public ProductInfo getProduct() {
        return product;
    }

    public void setExtraData(JsonObject extraData) {
        this.extraData = extraData;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProduct(ProductInfo product) {
        this.product = product;
    }

    /**
     * Stores the product and extraData references as given, so later changes to those objects show
     * through this order.
     */
    public OrderInfo(String orderId, String channel, ProductInfo product, String payId, JsonObject extraData) {
        this.orderId = orderId;
        this.channel = channel;
        this.product = product;
        this.payId = payId;
        this.extraData = extraData;
    }
}
