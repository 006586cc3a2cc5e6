package com.xiaomi.gamecenter.sdk.pay;

/** STAND-IN for the Xiaomi game-center SDK: order status query result (TRADE_SUCCESS, WAIT_BUYER_PAY, ...). */
public interface QueryOrderCallback {
    void onError(int code);

    void queryResult(String status);
}
