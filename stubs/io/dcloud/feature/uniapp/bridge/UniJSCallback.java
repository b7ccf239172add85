// Stand-in for the uni-app host's JavaScript callback: invoke answers once, invokeAndKeepAlive
// keeps the callback usable for later answers.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
