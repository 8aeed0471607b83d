/*
 * Part of the stand-in for the app's own backend (see VtnBackendStub): grid pages of a category's movies and shows,
 * the tickets (rental bookings) of a signed-in user, and the links from rows to them, all from catalogue.json.
 */
package com.jalnelin.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class VtnBackendGrids {

    private final VtnBackendStub mStub;

    VtnBackendGrids(VtnBackendStub stub) {
        mStub = stub;
    }

    /** A category's movies as a grid. */
    JSONObject moviesPage(String categoryId) throws Exception {
        JSONArray cards = mStub.movieListing("", mStub.moviesOf(categoryId, false)).optJSONObject("data").optJSONArray("cards");
        return grid(mStub.mCategories.get(categoryId).optString("name") + " movies", "MovieGridListing", cards);
    }

    /** A category's shows as a grid. */
    JSONObject showsPage(String categoryId) throws Exception {
        return grid(mStub.mCategories.get(categoryId).optString("name") + " shows", "ShowGridListing", showCards(categoryId));
    }

    /** The catalogue's bookings, which every signed-in user holds; a guest has none. */
    JSONObject ticketsPage(Map<String, String> params) throws Exception {
        JSONArray cards = new JSONArray();
        JSONArray tickets = mStub.mCatalogue.optJSONArray("tickets");
        for (int i = 0; tickets != null && i < tickets.length() && !"0".equals(VtnBackendStub.userId(params)); i++) {
            JSONObject ticket = tickets.optJSONObject(i);
            JSONObject movie = mStub.movie(ticket.optString("movie"));
            JSONObject data = mStub.movieCardData(movie)
                    .put("video_duration", movie.optString("duration_formatted"))
                    .put("booking_id", ticket.optString("booking_id"))
                    .put("video_expiration_date", ticket.optString("valid_till"))
                    .put("video_poster", new JSONObject().put("3x4", new JSONObject().put("640", mStub.image(movie, "_p"))));
            cards.put(VtnBackendStub.card("TicketCard", data, new JSONObject()));
        }
        JSONObject page = grid("My tickets", "TicketVerticalListing", cards);
        page.optJSONArray("widgets").optJSONObject(0).optJSONObject("data").put("no_data", new JSONObject().put("data",
                new JSONObject().put("title", "No tickets").put("message", "Rent a movie to get its ticket.")));
        return page;
    }

    JSONArray showCards(String categoryId) throws Exception {
        JSONArray cards = new JSONArray();
        for (String show : mStub.showsOf(categoryId)) {
            JSONObject first = mStub.episodesOf(VtnBackendStub.slug(show)).get(0);
            cards.put(VtnBackendStub.card("ShowCard", new JSONObject()
                    .put("show_name", show)
                    .put("show_thumbnail", new JSONObject().put("16x9", new JSONObject()
                            .put("320", mStub.image(first, "")).put("150", mStub.image(first, "_s"))))
                    .put("show_url", mStub.navUrl("/show/" + VtnBackendStub.slug(show), false)), new JSONObject()));
        }
        return cards;
    }

    /** A movie row ending in a load-more card that leads to the category's movie grid. */
    JSONObject withLoadMoreMovies(JSONObject row, String categoryId) throws Exception {
        String poster = mStub.url("/img/category" + categoryId + "_p.png");
        row.optJSONObject("data").optJSONArray("cards").put(VtnBackendStub.card("LoadMoreMovieCard", new JSONObject()
                .put("url", mStub.navUrl("/movies/" + categoryId, true))
                .put("thumbnails", new JSONObject().put("3x4", new JSONObject().put("640", poster).put("150", poster))),
                new JSONObject().put("imageRatio", "3x4")));
        return row;
    }

    /** A widget whose title leads to the page at path. */
    JSONObject withTitleLink(JSONObject widget, String path) throws Exception {
        widget.optJSONObject("data").put("actions", new JSONObject().put("primary",
                new JSONObject().put("label", "All").put("url", mStub.navUrl(path, false))));
        widget.optJSONObject("meta").put("isWidgetTitleClickableYN", true);
        return widget;
    }

    private static JSONObject grid(String title, String type, JSONArray cards) throws Exception {
        return VtnBackendStub.pageData(title, new JSONArray().put(VtnBackendStub.widget(type,
                new JSONObject().put("title", title).put("cards", cards))));
    }
}
