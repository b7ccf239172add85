// Stand-in for the uni-app host's native component base: creates the host view lazily once and
// sends fired events to the page instance under this component's ref.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent<T extends View> {

    private static int sRefCount = 0;

    private final UniSDKInstance mInstance;
    /**
     * Every component here gets its ref from one static counter, and the parent and component data
     * are ignored; the real host takes each ref from the component data.
     */
    private final String mRef = String.valueOf(++sRefCount);
    private T mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, int type, AbsComponentData componentData) {
        mInstance = instance;
    }

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        this(instance, parent, 0, componentData);
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    protected abstract T initComponentHostView(Context context);

    public T getHostView() {
        if (mHost == null) mHost = initComponentHostView(getContext());
        return mHost;
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(mRef, type, params);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
