/*
 * Holds integer resource identifiers for two boolean resources as constants.
 */
package com.jalnelin.base.v1;

public final class R$bool {
  public static final int vtn_child_directed_treatment_app = 2131034123;
  public static final int vtn_use_custom_font;

  static {
    vtn_use_custom_font = 2131034141;
  }
}
