package com.evralio.uniplugin.bean;

import java.util.List;

/**
 * 附近商家接口的返回：{code, msg, data:{shop_list:{data:[商家]}}}
 */
public class ResponseShop {
    private int code;
    private String msg;
    private Data data;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data {
        private ShopList shop_list;

        public ShopList getShop_list() { return shop_list; }
        public void setShop_list(ShopList shop_list) { this.shop_list = shop_list; }
    }

    public static class ShopList {
        private List<Shop> data;

        public List<Shop> getData() { return data; }
        public void setData(List<Shop> data) { this.data = data; }
    }
}
