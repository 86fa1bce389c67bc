// Stand-in for the Freshchat SDK (not served here): the app's id and key and chat options.
package com.freshchat.consumer.sdk;

public class FreshchatConfig {

    final String appId;
    final String appKey;
    boolean cameraCaptureEnabled;
    boolean gallerySelectionEnabled;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public FreshchatConfig setCameraCaptureEnabled(boolean enabled) {
        cameraCaptureEnabled = enabled;
        return this;
    }

    public FreshchatConfig setGallerySelectionEnabled(boolean enabled) {
        gallerySelectionEnabled = enabled;
        return this;
    }
}
