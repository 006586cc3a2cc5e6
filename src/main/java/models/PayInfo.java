/*
 * Holds one product's payment parameters as strings and converts them to and from JSON. fromJson
 * and toJson use the same six keys, with productName stored under proName, so JSON written by one
 * is read by the other.
 */
package models;

import androidx.annotation.NonNull;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * 支付参数信息实体对象
 */
public class PayInfo {
    public String payId;
    public String productName;
    public String price;
    public String payCode;
    public String currency;
    public String originPrice;

    public PayInfo() {
    }

    /**
     * Fills each field from its key, passing "" as the fallback to ULTool.getString. Price stays a
     * string and is never parsed, so its format is passed through untouched.
     */
    public static PayInfo fromJson(JsonObject json){
        PayInfo info=new PayInfo(0);
        info.payId=ULTool.getString(json,"payId","");
        info.productName=ULTool.getString(json,"proName","");
        info.price=ULTool.getString(json,"price","");
        info.payCode=ULTool.getString(json,"payCode","");
        info.currency=ULTool.getString(json,"currency","");
        info.originPrice=ULTool.getString(json,"originPrice","");
        return info;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getPayCode() {
        return payCode;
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

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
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

    /**
     * Null fields become JSON null, because the string overload of set maps null to the JSON null
     * value.
     */
    public JsonObject toJson(){
        JsonObject json=new JsonObject();
        json.set("payId",payId);
        json.set("proName",productName);
        json.set("price",price);
        json.set("payCode",payCode);
        json.set("currency",currency);
        json.set("originPrice",originPrice);
        return json;
    }

    @NonNull
    @Override
    public String toString() {
        return toJson().toString();
    }

    public PayInfo(String payId, String productName, String price, String payCode, String currency, String originPrice) {
        this.payId = payId;
        this.productName = productName;
        this.price = price;
        this.payCode = payCode;
        this.currency = currency;
        this.originPrice = originPrice;
    }

    /**
     * The int argument is unused. This constructor behaves like the no-argument one and is used by
     * fromJson.
     */
    public PayInfo(int ignored) {
    }
}
