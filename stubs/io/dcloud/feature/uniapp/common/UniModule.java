// Stand-in for the uni-app host's module base class: the host assigns mUniSDKInstance after
// constructing the module.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
