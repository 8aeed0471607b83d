/*
 * Declares nothing of its own; all behaviour comes from VtnOfflineVideoPlayerActivityV1.
 */
package com.jalnelin.theme.app.venus.model.offline.player;

public class BaseOfflineVideoPlayerActivityImpl extends VtnOfflineVideoPlayerActivityV1 {
}
