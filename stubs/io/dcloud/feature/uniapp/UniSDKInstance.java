// Stand-in for the uni-app host's page instance: holds the page's Context and hands every event a
// component fires to the listener the host set.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {

    public interface EventListener {
        void onEvent(String ref, String type, Map<String, Object> params);
    }

    private final Context mContext;
    private EventListener mEventListener;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void fireEvent(String ref, String type, Map<String, Object> params) {
        if (mEventListener != null) mEventListener.onEvent(ref, type, params);
    }
}
