/*
 * Part of the backend stand-in (VtnBackendStub): the search page, its suggestions and its results, computed from
 * the catalogue by matching the query against the titles, descriptions, shows and category names.
 */
package com.jalnelin.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class VtnBackendSearch {

    private static final int MAX_SUGGESTIONS = 5;

    private final VtnBackendStub mStub;

    VtnBackendSearch(VtnBackendStub stub) {
        mStub = stub;
    }

    /** The SEARCH page: the form, with the query it opens with and where it asks for suggestions. */
    JSONObject searchPage(Map<String, String> params) throws Exception {
        JSONObject form = VtnBackendStub.widget("SearchForm", new JSONObject()
                .put("qry", params.getOrDefault("qry", ""))
                .put("searchSuggestionsURL", mStub.dataUrl("/api/search/suggestions")));
        return VtnBackendStub.pageData("Search", new JSONArray().put(form));
    }

    /** The titles of the first videos and movies that match. */
    JSONObject suggestions(Map<String, String> params) throws Exception {
        JSONArray titles = new JSONArray();
        List<JSONObject> found = matches(mStub.mVideos.values(), params);
        found.addAll(matches(mStub.moviesOf(null, false), params));
        for (int i = 0; i < found.size() && i < MAX_SUGGESTIONS; i++) {
            titles.put(found.get(i).optString("name"));
        }
        JSONObject widget = VtnBackendStub.widget("SearchSuggestions", new JSONObject().put("data", titles));
        return VtnBackendStub.success(new JSONObject().put("widgets", new JSONArray().put(widget)));
    }

    /** A row of the videos and one of the movies that match; a MessageWidget when nothing does. */
    JSONObject results(Map<String, String> params) throws Exception {
        List<JSONObject> videos = matches(mStub.mVideos.values(), params);
        List<JSONObject> movies = matches(mStub.moviesOf(null, false), params);
        JSONArray widgets = new JSONArray();
        if (!videos.isEmpty()) {
            widgets.put(mStub.videoListing("Videos", videos, params));
        }
        if (!movies.isEmpty()) {
            widgets.put(mStub.movieListing("Movies", movies));
        }
        if (widgets.length() == 0) {
            widgets.put(VtnBackendStub.widget("MessageWidget", new JSONObject().put("title", "No results")
                    .put("message", "Nothing matches \"" + params.getOrDefault("qry", "") + "\".")));
        }
        return VtnBackendStub.success(VtnBackendStub.pageData("Search", widgets));
    }

    /** The items whose title, description, show or category name holds the query (none for an empty one). */
    private List<JSONObject> matches(Collection<JSONObject> items, Map<String, String> params) {
        String query = params.getOrDefault("qry", "").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            JSONObject category = mStub.mCategories.get(item.optString("category"));
            String text = item.optString("name") + "\n" + item.optString("description") + "\n" + item.optString("show")
                    + "\n" + ((category == null) ? "" : category.optString("name"));
            if (!query.isEmpty() && text.toLowerCase(Locale.ROOT).contains(query)) {
                found.add(item);
            }
        }
        return found;
    }
}
