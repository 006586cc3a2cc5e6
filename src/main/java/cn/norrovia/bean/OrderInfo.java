/*
 * Holds one order's quantity, order number, product ID, pass-through cpOrderId and extension
 * string as public fields with getters and setters.
 */
package cn.norrovia.bean;

/**
 * All string fields start as empty strings and quantity as 0, so a no-argument instance returns no
 * nulls until a setter or the constructor passes one.
 */
public class OrderInfo {

    /**
     * 数量
     */
    public int quantity = 0;
    /**
     * 订单号
     */
    public String orderId = "";
    /**
     * 商品Id
     */
    public String productId = "";
    /**
     * 透传参数
     */
    public String cpOrderId = "";
    /**
     * 扩展参数
     */
    public String extra = "";

    public OrderInfo() {
    }

    /**
     * Argument order is productId then orderId, the reverse of the field declaration order, so
     * callers must pass them in this order.
     */
    public OrderInfo(String productId, String orderId, int quantity, String cpOrderId, String extra) {
        this.productId = productId;
        this.orderId = orderId;
        this.quantity = quantity;
        this.cpOrderId = cpOrderId;
        this.extra = extra;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExtra() {
        return extra;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
