/*
 * Base type for a payment channel. It holds a product's pay ID, name, channel name, price and an
 * int status, and leaves order creation and payment to subclasses. createOrder reports through
 * OrderCallback with a PayResult, while pay takes a token and a PayCallback.
 */
package models;

/**
 * 支付渠道
 */
public abstract class PaymentChannel {
    /**
     * 商品id
     */
    public String payId;
    /**
     * 商品名称
     */
    public String productName;
    /**
     * 商品渠道
     */
    public String channelName;
    /**
     * 商品价格
     */
    public String price;
    /**
     * 商品渠道状态
     */
    public int status;

    /**
     * Leaves the strings null and status at 0.
     */
    public PaymentChannel() {
    }

    public String getChannelName() {
        return channelName;
    }

    public String getPrice() {
        return price;
    }

    public String getPayId() {
        return payId;
    }

    public String getProductName() {
        return productName;
    }

    public int getStatus() {
        return status;
    }

    public PaymentChannel(String payId, String productName, String channelName, String price, int status) {
        this.payId = payId;
        this.productName = productName;
        this.channelName = channelName;
        this.price = price;
        this.status = status;
    }

    /**
     * 创建订单
     */
    public abstract void createOrder(OrderInfo productInfo, OrderCallback callback);

    /**
     * 调用渠道支付
     */
    public abstract void pay(String token, PayCallback callback);
}
