/*
 * Mirrors the nested response with one bean per level, so the shops are reached as
 * getData().getShop_list().getData().
 */
package com.evralio.uniplugin.bean;

import java.util.List;

/**
 * 附近商家接口的返回：{code, msg, data:{shop_list:{data:[商家]}}}，只读 data
 */
public class ResponseShop {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data {
        /**
         * The underscore matches the JSON key; fastjson binds it through getShop_list and
         * setShop_list. Any level stays null when its key is missing.
         */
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
