/*
 * Empty marker type; the response parser keeps a parsed ad only if it implements this.
 */
package com.jalnelin.ad.vast2;

interface VastAd2 {
}
