/*
 * Describes one product for an order: ID, name, price, pay code and currency, all as strings with
 * getters and setters. OrderInfo holds one of these.
 */
package models;

/**
 * 商品信息
 */
public class ProductInfo {
    /**
     * 商品名称
     */
    public String productName;
    /**
     * 商品ID
     */
    public String productId;
    /**
     * 商品价格
     */
    public String price;
    /**
     * 支付方式编码
     */
    public String payCode;

    /**
     * 支付币种
     */
    public String currency;

    /**
     * Leaves all fields null until the setters run.
     */
    public ProductInfo() {
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    /**
     * Takes productId first, though productName is declared first. The order is productId,
     * productName, price, payCode, currency.
     */
    public ProductInfo(String productId, String productName, String price, String payCode, String currency) {
        this.productId = productId;
        this.productName = productName;
        // Price is kept as text, so no number formatting or rounding happens here.
        this.price = price;
        this.payCode = payCode;
        this.currency = currency;
    }
}
