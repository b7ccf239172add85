/*
 * On a response whose code is 1, replaces the owner's city list with data.list and recenters the
 * map through reloadCityList; any other code changes nothing.
 */
package com.evralio.uniplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CityRunnable implements Runnable {
    final MapComponent owner;
    final JSONObject object;

    CityRunnable(MapComponent owner, JSONObject object) {
        this.owner = owner;
        this.object = object;
    }

    public void run() {
        if (object.getInteger("code") != 1) {
            return;
        }
        JSONArray array = (JSONArray) object.getJSONObject("data").get("list");
        if (array == null) {
            array = new JSONArray();
        }
        // An absent or empty list becomes one entry named after the owner's current location, so
        // the city picker still has one city to offer.
        if (array.size() == 0) {
            JSONObject item = new JSONObject();
            item.put("name", owner.getLocationName());
            array.add(item);
        }
        owner.setCityList(array);
        owner.reloadCityList();
    }

}
