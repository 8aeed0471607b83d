/*
 * Collects text from Extension elements: AdProcessStart values and CompanionAds Viewability
 * values, appended in document order by ElementParser.parseExtension.
 */
package com.jalnelin.ad.vast2;

import java.util.ArrayList;
import java.util.List;

class Extensions {
    protected List<String> adProcessStarts = new ArrayList<>(), companionViewabilities = new  ArrayList<>();

    public List<String> getAdProcessStarts() {
        return adProcessStarts;
    }

    @Override
    public String toString() {
        return "{" + adProcessStarts + "," + companionViewabilities + "}" ;
    }
}
