/*
 * Stand-in for the Freshchat SDK, which no registry serves: only the members this app calls.
 */
package com.freshchat.consumer.sdk;

public class FreshchatConfig {
    final String mAppId;
    private final String mAppKey;
    private String mDomain;

    public FreshchatConfig(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }
}
