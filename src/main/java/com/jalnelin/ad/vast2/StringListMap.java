/*
 * Maps each string key to a list of values, keeping duplicates and insertion order. Subclasses
 * fill it through addValue and callers read it through getValues.
 */
package com.jalnelin.ad.vast2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StringListMap
{
    protected HashMap<String, List<String>> valuesByKey;

    public StringListMap()
    {
        valuesByKey = new HashMap<>();
    }

    /**
     * Returns a new empty list for an unknown key without storing it, so adding to that list
     * leaves the map unchanged.
     */
    public List<String> getValues(String key)
    {
        List<String> value = valuesByKey.get(key);
        if (value == null)
        {
            value = new ArrayList<>();
        }
        return value;
    }

    protected synchronized void addValue(String key, String value)
    {
        List<String> values = valuesByKey.get(key);
        if (values == null)
        {
            values = new ArrayList<String>();
        }
        values.add(value);
        valuesByKey.put(key, values);
    }

    @Override
    public String toString()
    {
        return String.valueOf(valuesByKey);
    }
}
