/*
 * Maps a boolean resource name to the integer resource ID used to look it up at runtime.
 */
package com.jalnelin.lib;

public final class R$bool {
    public static final int vtn_child_directed_treatment_app = 2131034123;
}
