/*
 * Receives "location_in_background" broadcasts, parses their "result" extra as JSON and forwards
 * it to MapModule's trackCallback with invokeAndKeepAlive, but only when that callback is set.
 */
package com.evralio.uniplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

class MapModuleBackgroundReceiver extends BroadcastReceiver {
    final MapModule mapModule;

    MapModuleBackgroundReceiver(MapModule mapModule) {
        this.mapModule = mapModule;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("location_in_background")) {
            JSONObject result = JSONObject.parseObject(intent.getStringExtra("result"));
            if (this.mapModule.trackCallback != null) {
                this.mapModule.trackCallback.invokeAndKeepAlive(result);
            }

        }
    }
}
