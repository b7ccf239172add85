/*
 * Implements the keep-alive library's KeepLiveService with empty onWorking and onStop hooks,
 * holding a MapModule reference.
 */
package com.evralio.uniplugin;

import com.fanjun.keeplive.config.KeepLiveService;

class MapModuleKeepLiveService implements KeepLiveService  {
    final MapModule mapModule;

    MapModuleKeepLiveService(MapModule mapModule) {
        this.mapModule = mapModule;
    }

    public void onWorking() {
    }

    public void onStop() {
    }
}
