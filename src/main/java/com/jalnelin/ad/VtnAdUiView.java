/*
 * Ad-specific subtype of VtnVideoUiView with no added behavior; each constructor only forwards its
 * arguments to the matching superclass constructor.
 */
package com.jalnelin.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelin.player.VtnVideoUiView;

public class VtnAdUiView extends VtnVideoUiView {

  public VtnAdUiView(Context context) {
    super(context);
  }

  public VtnAdUiView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VtnAdUiView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
