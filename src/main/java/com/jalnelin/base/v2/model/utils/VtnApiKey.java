/*
 * Empty abstract base type; the page helpers and screen nodes here extend it.
 */
package com.jalnelin.base.v2.model.utils;

public abstract class VtnApiKey {
}
