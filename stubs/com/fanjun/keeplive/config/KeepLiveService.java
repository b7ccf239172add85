// Stand-in for the KeepLive library's service callback interface.
package com.fanjun.keeplive.config;

public interface KeepLiveService {
    void onWorking();

    void onStop();
}
