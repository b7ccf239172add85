/*
 * Applies a track-data response to its MapComponent. Code 1 stores data in the cache for the
 * owner's current tab and redraws the view; any other code is sent to the page as onRequestResult
 * with the raw JSON.
 */
package com.evralio.uniplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

class TripRunnable implements Runnable {

    final MapComponent owner;
    final String json;
    final JSONObject object;

    TripRunnable(MapComponent owner, JSONObject object, String json) {
        this.owner = owner;
        this.object = object;
        this.json = json;
    }

    public void run() {
        if (object.getInteger("code") != 1) {
            // The raw response text is parsed again into a Map and sent as the detail.
            Map obj = JSONObject.parseObject(json, Map.class);
            Map<String, Object> param = new HashMap<>();
            param.put("detail", obj);
            owner.fireEvent("onRequestResult", param);
            return;
        }

        // The tab is read when run executes. Type 1 fills allData directly, and any other type
        // goes through setTripData.
        if (owner.getTrackType() == 1) {
            owner.allData = object.getJSONObject("data");
        } else {
            owner.setTripData(object.getJSONObject("data"));
        }
        owner.reloadTrackData();
    }
}
