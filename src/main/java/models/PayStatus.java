package models;

/**
 * 支付状态码表
 * 状态码（0:无, 1:成功, -1:失败, -2:已取消）
 */
public class PayStatus {

    /** 无/初始状态 */
    public static final int PAY_NONE = 0;

    /** 支付成功 */
    public static final int PAY_SUCCESS = 1;

    /** 支付失败 */
    public static final int PAY_FAILED = -1;

    /** 用户取消支付 */
    public static final int PAY_CANCELLED = -2;
}
