/*
 * Ad-specific subtype of VtnVideoInfoView with no added behavior; each of its three constructors
 * only forwards its arguments to the matching superclass constructor.
 */
package com.jalnelin.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelin.player.VtnVideoInfoView;

public class VtnAdInfoView extends VtnVideoInfoView {

  public VtnAdInfoView(Context context) {
    super(context);
  }

  public VtnAdInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VtnAdInfoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
