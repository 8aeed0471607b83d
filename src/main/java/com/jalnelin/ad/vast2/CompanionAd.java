/*
 * Carries no fields; Creative.isSimilar only tests whether one is set.
 */
package com.jalnelin.ad.vast2;

public class CompanionAd {
}
