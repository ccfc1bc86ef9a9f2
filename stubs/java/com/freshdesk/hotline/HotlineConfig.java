// Stand-in for the Freshdesk Hotline SDK's HotlineConfig: app id, app key and picture messaging, kept.
package com.freshdesk.hotline;

public class HotlineConfig {
    final String appId, appKey;
    boolean pictureMessaging;

    public HotlineConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public HotlineConfig setPictureMessagingEnabled(boolean enabled) {
        pictureMessaging = enabled;
        return this;
    }
}
