/*
 * Carries what a payment channel reports about a purchase: product details, price and currency,
 * the channel transaction ID, the pass-through cpOrderId, the channel's raw purchase object and an
 * optional remark. Three constructors fill these fields; the two deprecated ones omit remark, and
 * the shortest also omits productType, leaving those fields null. No constructor sets verified, so
 * it stays false unless assigned directly. toString leaves out verified and remark.
 */
package cn.norrovia.bean;

/**
 * 支付渠道上报信息
 */
public class PaymentThirdReportInfo {
    /**
     * 商品ID
     */
    public String productId;
    /**
     * 商品名称
     */
    public String productName;
    /**
     * 商品类型
     */
    public String productType;
    /**
     * 商品数量
     */
    public int quantity;
    /**
     * 商品价格
     */
    public double price;
    /**
     * 商品价格货币
     */
    public String currency;
    /**
     * 渠道订单号
     */
    public String transactionId;
    /**
     * 透传参数
     */
    public String cpOrderId;

    /**
     * 渠道充值成功对象
     */
    public Object purchase;

    /**
     * 是否成功完成订单核实
     */
    public boolean verified;

    /**
     * 备注
     */
    public String remark;

    /**
     * 支付渠道上报数据
     * @param remark 充值备注
     */
    public PaymentThirdReportInfo(String productId, String productName, String productType, int quantity, double price, String currency, String transactionId, String cpOrderId, String remark, Object purchase) {
        // The only constructor that sets remark; productType is also set here.
        this.productId = productId;
        this.productName = productName;
        this.productType = productType;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.transactionId = transactionId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchase = purchase;
    }

    @Override
    public String toString() {
        return "ULPaymentThirdReportInfo{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productType='" + productType + '\'' +
                ", quantity=" + quantity +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", purchase=" + purchase +
                '}';
    }

    /**
     * 支付渠道上报数据
     */
    @Deprecated
    public PaymentThirdReportInfo(String productId, String productName,String productType, int quantity, double price, String currency, String transactionId, String cpOrderId, Object purchase) {
        // Deprecated form without remark, which stays null.
        this.productId = productId;
        this.productName = productName;
        this.productType = productType;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.transactionId = transactionId;
        this.cpOrderId = cpOrderId;
        this.purchase = purchase;
    }

    /**
     * 支付渠道上报数据
     */
    @Deprecated
    public PaymentThirdReportInfo(String productId, String productName, int quantity, double price, String currency, String transactionId, String cpOrderId, Object purchase) {
        // Deprecated form without productType or remark, which both stay null.
        this.productId = productId;
        this.productName = productName;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.transactionId = transactionId;
        this.cpOrderId = cpOrderId;
        this.purchase = purchase;
    }
}
