package com.evralio.uniplugin.tool;

/**
 * 请求回调：成功时给出接口返回的 data，失败时给出错误码和信息
 */
public interface ICallback {
    void onSuccess(Object object);

    void onFailure(int code, String msg);
}
