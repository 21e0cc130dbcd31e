/*
 * Traffic summary for one shop or a group of shops: a name, the shop count, visitors in and sales,
 * plus four ratios kept as text. Nothing here computes a ratio from the counts; each field holds
 * what the server sent.
 */
package com.dallalix.teldatro.model;

/**
 * 客流汇总
 */
public class FlowData {

    private String name; // 门店名
    /**
     * Together with name, lets a screen tell a single shop from a total across several.
     */
    private int shopCount; // 门店数
    private int countIn; // 进店人数
    /**
     * A double, so summed amounts can carry binary rounding, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double sales; // 销售额
    /**
     * The rates are strings, shown as sent; arithmetic on them needs parsing first.
     */
    private String inRate; // 进店率
    private String kedanjia; // 客单价
    private String tidai; // 提袋率
    private String zhuanhua; // 转化率

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShopCount() {
        return shopCount;
    }

    public void setShopCount(int shopCount) {
        this.shopCount = shopCount;
    }

    public int getCountIn() {
        return countIn;
    }

    public void setCountIn(int countIn) {
        this.countIn = countIn;
    }

    public double getSales() {
        return sales;
    }

    public void setSales(double sales) {
        this.sales = sales;
    }

    public String getInRate() {
        return inRate;
    }

    public void setInRate(String inRate) {
        this.inRate = inRate;
    }

    public String getKedanjia() {
        return kedanjia;
    }

    public void setKedanjia(String kedanjia) {
        this.kedanjia = kedanjia;
    }

    public String getTidai() {
        return tidai;
    }

    public void setTidai(String tidai) {
        this.tidai = tidai;
    }

    public String getZhuanhua() {
        return zhuanhua;
    }

    public void setZhuanhua(String zhuanhua) {
        this.zhuanhua = zhuanhua;
    }
}
