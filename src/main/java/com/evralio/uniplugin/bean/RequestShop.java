/*
 * Holds the two request fields; the no-arg constructor leaves both null, and the other sets only
 * token.
 */
package com.evralio.uniplugin.bean;

/**
 * 附近商家查询参数：fastjson 把它转成请求参数（q 为空时不带）
 */
public class RequestShop {
    public String token;
    public String q;

    public RequestShop() {
    }

    public RequestShop(String token) {
        this.token = token;
    }
}
