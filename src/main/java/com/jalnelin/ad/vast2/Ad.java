/*
 * Holds the fields shared by parsed VAST ads, filled in by the parsers through direct field
 * access. The lists start empty rather than null, and extensions stays null until one is parsed.
 */
package com.jalnelin.ad.vast2;

import java.util.ArrayList;
import java.util.List;

class Ad {
    protected String adSystem;
    protected List<String> errors = new ArrayList<>(), impressions = new ArrayList<>();
    protected List<Creative> creatives = new ArrayList<>();
    protected Extensions extensions;

    public List<Creative> getCreatives() {
        return creatives;
    }

    public List<String> getErrors() {
        return errors;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    public List<String> getImpressions() {
        return impressions;
    }

}
