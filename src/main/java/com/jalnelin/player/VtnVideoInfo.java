/*
 * Public, instantiable video info type that adds nothing beyond VideoInfoBase.
 */
package com.jalnelin.player;

import com.jalnelin.player.controls.VideoInfoBase;

public class VtnVideoInfo extends VideoInfoBase {
  public VtnVideoInfo() {
    super();
  }
}
