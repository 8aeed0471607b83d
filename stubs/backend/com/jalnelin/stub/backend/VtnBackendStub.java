/*
 * Stand-in for the app's own backend, which can't be had here: a small local HTTP server
 * that answers the calls the app makes, computed from catalogue.json and in-memory state.
 *
 * Every call is a POST (GET works too) with form params in the body and/or the query, and every
 * answer is JSON in the {"response":{...}} envelope, with absolute URLs built from baseUrl().
 * Run alone: java -cp <classes>:<org.json>:stubs/backend com.jalnelin.stub.backend.VtnBackendStub [port]
 * Set -Dvtn.stub.verbose=true to log each request, -Dvtn.stub.catalogue=<file> to load another catalogue.
 */
package com.jalnelin.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class VtnBackendStub {

    private static final boolean VERBOSE = Boolean.getBoolean("vtn.stub.verbose");
    private static final int GRID_PAGE_SIZE = 2;
    private static final int[] PALETTE = { 0x3F51B5, 0x009688, 0xE91E63, 0xFF9800, 0x795548, 0x607D8B, 0x8BC34A };

    /** Answers one API call: returns the content of "response", or null for a 404. */
    interface Api {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    /** Builds the "data" of one page; id is null for pages without one. */
    interface PageBuilder {
        JSONObject build(String id, Map<String, String> params) throws Exception;
    }

    static final class Page {
        final String mIntent;
        final Predicate<String> mIdCheck; // null: the page takes no id
        final PageBuilder mBuilder;

        Page(String intent, Predicate<String> idCheck, PageBuilder builder) {
            mIntent = intent;
            mIdCheck = idCheck;
            mBuilder = builder;
        }

        boolean accepts(String id) {
            return (mIdCheck == null) ? (id == null) : (id != null && mIdCheck.test(id));
        }
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;

    final Map<Long, JSONObject> mVideos = new LinkedHashMap<>();
    final Map<String, JSONObject> mCategories = new LinkedHashMap<>();
    final JSONObject mCatalogue; // also plans and countries, for the jobs that need them

    private final Map<String, Api> mApis = new HashMap<>();
    private final Map<String, Page> mPages = new LinkedHashMap<>();
    private final VtnBackendGrids mGrids = new VtnBackendGrids(this);

    private final VtnBackendProfile mProfile;
    private final Map<String, Integer> mGuestIds = new HashMap<>();
    private final Map<String, Set<Long>> mWatchlists = new HashMap<>();
    private Map<String, String> mLastBeacon = new LinkedHashMap<>();
    private final VtnBackendSearch mSearch = new VtnBackendSearch(this);
    private VtnBackendAuth mAuth;
    private final VtnBackendPlayer mPlayer = new VtnBackendPlayer(this);
    private final VtnBackendPayment mPayments = new VtnBackendPayment(this);
    final VtnBackendLive mLive;
    private final VtnBackendDownloads mDownloads = new VtnBackendDownloads(this, mApis, mPages);
    private VtnBackendPages mOtherPages;

    private VtnBackendStub(int port) throws IOException {
        mCatalogue = loadCatalogue();
        JSONArray categories = mCatalogue.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            mCategories.put(category.optString("id"), category);
        }
        JSONArray videos = mCatalogue.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject video = videos.optJSONObject(i);
            mVideos.put(video.optLong("id"), video);
        }
        mProfile = new VtnBackendProfile(this, mCatalogue);
        mLive = new VtnBackendLive(this);

        mServer = bind(port);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "VtnBackendStub");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        addApis();
        addPages();
        mAuth = new VtnBackendAuth(this, mCatalogue, mApis, mPages);
        mOtherPages = new VtnBackendPages(this, mApis, mPages);
    }

    /** Binds the port; while another run of the app holds it (tests of other processes), waits up to a minute. */
    private static HttpServer bind(int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException e) {
                if (attempt >= 300) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public static VtnBackendStub start(int port) throws IOException {
        VtnBackendStub stub = new VtnBackendStub(port);
        stub.mServer.start();
        return stub;
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Plans and payments, whose answers a test may set. */
    public VtnBackendPayment payments() {
        return mPayments;
    }

    /** The params of the last beacon call, as a tracking server would have stored them. */
    public synchronized Map<String, String> lastBeacon() {
        return new LinkedHashMap<>(mLastBeacon);
    }

    /** The last OTP this backend sent, as an SMS gateway would have delivered it. */
    public String lastOtp() {
        return mAuth.lastOtp();
    }

    /** A user's record, as the auth calls keep it. */
    JSONObject user(String userId) {
        return mAuth.user(userId);
    }

    /** A user's download history, as video id to "status percentage". */
    public Map<String, String> downloadHistoryOf(String userId) {
        return mDownloads.historyOf(userId);
    }

    /** A new code as a TV shows it, for the user to enter on the connect page. */
    public String issueTvCode() {
        return mOtherPages.issueTvCode();
    }

    /** The categories chosen on the launch screen, in order. */
    public List<String> launchChoices() {
        return mOtherPages.launchChoices();
    }

    /** Starts or ends the ad break of the video with the given key (see VtnBackendAdBreaks). */
    public void adBreak(String key, boolean on) throws Exception {
        mPlayer.mAdBreaks.adBreak(key, on);
    }

    /** The player's tracking pings received, as "event video_key" in order. */
    public List<String> playerPings() {
        return mPlayer.pings();
    }

    Collection<JSONObject> videos() {
        return mVideos.values();
    }

    public static void main(String[] args) throws IOException {
        VtnBackendStub stub = start((args.length > 0) ? Integer.parseInt(args[0]) : 8089);
        System.out.println(stub.baseUrl());
    }

    // ------------------------------------------------------------------ calls

    private void addApis() {
        mApis.put("/api/config", this::appConfig);
        mApis.put("/api/base", this::baseConfig);
        mApis.put("/api/route", this::route);
        mApis.put("/api/beacon", this::beacon);
        mApis.put("/api/footer", params -> widgetResponse(footerMenu()));
        mApis.put("/api/sidebar", params -> widgetResponse(navBar(params)));
        mApis.put("/api/watchlist", params -> success(new JSONObject().put("watchlist_videos",
                new JSONArray(watchlist(params)))));
        mApis.put("/api/watchlist/add", params -> updateWatchlist(params, true));
        mApis.put("/api/watchlist/row", params -> success(new JSONObject().put("widgets", new JSONArray().put(watchlistRow(params)))));
        mApis.put("/api/watchlist/delete", params -> updateWatchlist(params, false));
        mApis.put("/api/search", params -> mSearch.results(params));
        mApis.put("/api/search/suggestions", params -> mSearch.suggestions(params));
        mApis.put("/api/grid", params -> mCategories.containsKey(params.getOrDefault("category_id", ""))
                ? videoGrid(params.get("category_id"), params) : error("Category not found"));
        mApis.put("/api/profile/password", mProfile::changePassword);
        mApis.put("/api/profile/settings", mProfile::updateSettings);
        mApis.put("/api/pay/stripe", mPayments::stripePay);
        mApis.put("/api/pay/paytm/token", mPayments::paytmToken);
        mApis.put("/api/pay/paytm/status", mPayments::paytmStatus);
        mApis.put("/api/pay/checkout/token", mPayments::checkoutToken);
        mApis.put("/api/pay/checkout/status", mPayments::checkoutStatus);
        mApis.put("/api/pay/coupon", mPayments::applyCoupon);
        mApis.put("/api/pay/ooredoo/send", mPayments::sendOtp);
        mApis.put("/api/pay/ooredoo/confirm", mPayments::confirmOtp);
        mApis.put("/api/pay/du", mPayments::duPay);
        mApis.put("/api/pay/du/status", mPayments::duStatus);
        mApis.put("/api/comment/add", mLive::addComment);
    }

    /** Pages: a NavURL B/<name>[/<id>] routes to intent + B/api/page/<name>[/<id>]. */
    private void addPages() {
        Predicate<String> isVideo = id -> video(id) != null;
        Predicate<String> isCategory = mCategories::containsKey;
        mPages.put("home", new Page("HOME", null, (id, params) -> homePage(params)));
        mPages.put("video", new Page("VIDEO_PAGE", isVideo, (id, params) -> videoPage(video(id), params)));
        mPages.put("watch", new Page("INLINE_VIDEO_PLAYER_V1", isVideo, (id, params) -> videoPage(video(id), params)));
        mPages.put("category", new Page("GRID_LIST_PAGE", isCategory, (id, params) -> categoryPage(id, params)));
        mPages.put("browse", new Page("BROWSE_PAGE", null, (id, params) -> browsePage(params)));
        mPages.put("epg", new Page("GRID_LIST_PAGE", null, (id, params) -> epgPage()));
        mPages.put("search", new Page("SEARCH", null, (id, params) -> mSearch.searchPage(params)));
        mPages.put("profile", new Page("PROFILE", null, (id, params) -> mProfile.page(params)));
        mPages.put("plans", new Page("PLAN_LIST", null, (id, params) -> mPayments.plansPage(params)));
        mPages.put("payment", new Page("PAYMENT_PAGE", null, (id, params) -> mPayments.paymentPage(params)));
        mPages.put("payment-v2", new Page("PAYMENT_PAGE_V2", null, (id, params) -> mPayments.paymentPageV2(params)));
        mPages.put("payment-done", new Page("PAYMENT_CONFIRM_PAGE", null, (id, params) -> mPayments.confirmPage(params)));
        mPages.put("collection", new Page("COMPOSITE_PAGE", isCategory, (id, params) -> collectionPage(id, params)));
        mPages.put("rentals", new Page("RENT_PAGE", null, (id, params) -> rentalsPage()));
        mPages.put("movie", new Page("MOVIE_PAGE", id -> movie(id) != null, (id, params) -> moviePage(movie(id), params)));
        mPages.put("show", new Page("SHOW_PAGE", id -> !episodesOf(id).isEmpty(),
                (id, params) -> showPage(id, params)));
        mPages.put("movies", new Page("MOVIE_LIST", isCategory, (id, params) -> mGrids.moviesPage(id)));
        mPages.put("shows", new Page("SHOW_LIST", isCategory, (id, params) -> mGrids.showsPage(id)));
        mPages.put("tickets", new Page("GRID_LIST_PAGE", null, (id, params) -> mGrids.ticketsPage(params)));
        mPages.put("live", new Page("LIVE_PAGE", id -> mLive.channel(id) != null, mLive::page));
        mPages.put("home-live", new Page("HOME_LIVE_PAGE", id -> mLive.channel(id) != null, mLive::page));
    }

    private synchronized JSONObject appConfig(Map<String, String> params) throws Exception {
        String did = params.getOrDefault("did", "");
        Integer guestId = mGuestIds.get(did);
        if (guestId == null) {
            guestId = mGuestIds.size() + 1;
            mGuestIds.put(did, guestId);
        }
        return new JSONObject()
                .put("base_apis", url("/api/base"))
                .put("routing_api", url("/api/route"))
                .put("home_page", url("/home"))
                .put("guest_id", guestId.intValue())
                .put("expiry_in_seconds", 300);
    }

    private JSONObject baseConfig(Map<String, String> params) throws Exception {
        return new JSONObject()
                .put("search_page", url("/api/search"))
                .put("footer_menu", url("/api/footer"))
                .put("side_bar", url("/api/sidebar"))
                .put("notification_track_url", url("/api/beacon"))
                .put("user_watchlist_video_list", url("/api/watchlist"))
                .put("download_videos_limit", mCatalogue.optInt("download_videos_limit", 5))
                .put("firebase_subscribe_topics", new JSONArray())
                .put("page_invalidation", 600)
                .put("is_page_invalidation_enabled", false)
                .put("expiry_in_seconds", 900);
    }

    private JSONObject route(Map<String, String> params) throws Exception {
        String[] target = parseNavUrl(params.get("url"));
        if (target != null && "profile".equals(target[0]) && "0".equals(userId(params))) {
            target = new String[] { "login", null }; // the profile is for a signed-in user: a guest is sent to log in
        }
        Page page = (target == null) ? null : mPages.get(target[0]);
        if (page == null || !page.accepts(target[1])) {
            return error("Page not found");
        }
        return routeNode(target[0], target[1]);
    }

    private synchronized JSONObject beacon(Map<String, String> params) throws Exception {
        mLastBeacon = new LinkedHashMap<>(params);
        return new JSONObject().put("type", "Success");
    }

    private JSONObject page(String path, Map<String, String> params) throws Exception {
        String[] target = parseNavUrl(path.substring("/api/page".length()));
        Page page = (target == null) ? null : mPages.get(target[0]);
        return (page == null || !page.accepts(target[1])) ? null : success(page.mBuilder.build(target[1], params));
    }

    private synchronized JSONObject updateWatchlist(Map<String, String> params, boolean add) throws Exception {
        JSONObject video = (video(params.get("video_id")) != null) ? video(params.get("video_id")) : movie(params.get("video_id"));
        if (video == null) {
            return error("Video not found");
        }
        Set<Long> ids = mWatchlists.computeIfAbsent(userId(params), k -> new LinkedHashSet<>());
        if (add) {
            ids.add(video.optLong("id"));
        } else {
            ids.remove(video.optLong("id"));
        }
        return success(new JSONObject().put("message", add ? "Added to watchlist" : "Removed from watchlist"));
    }

    // ------------------------------------------------------------------ pages

    private JSONObject homePage(Map<String, String> params) throws Exception {
        JSONArray carouselCards = new JSONArray();
        for (JSONObject video : mVideos.values()) {
            if (video.optBoolean("featured")) {
                carouselCards.put(card("CarouselVideoCard", new JSONObject()
                        .put("video_id", video.optLong("id"))
                        .put("video_key", video.optString("key"))
                        .put("video_name", video.optString("name"))
                        .put("video_thumbnails", thumbnails(video))
                        .put("video_url", navUrl(videoPath(video), false)),
                        new JSONObject().put("isLiveYN", false).put("imageRatio", "16x9")));
            }
        }
        JSONArray widgets = new JSONArray();
        widgets.put(widget("VideoCarousel", new JSONObject().put("cards", carouselCards)));
        if (!"0".equals(userId(params))) {
            widgets.put(watchlistRow(params));
        }
        for (JSONObject category : mCategories.values()) {
            widgets.put(videoListing(category.optString("name"), videosOf(category.optString("id"), -1), params));
        }
        return pageData("Home", widgets);
    }

    /** The signed-in user's watchlist as a row, which the app refreshes from refresh_watchlist_url. */
    private JSONObject watchlistRow(Map<String, String> params) throws Exception {
        List<JSONObject> videos = new ArrayList<>();
        for (long id : watchlist(params)) {
            if (mVideos.containsKey(id)) { // the row holds videos; movies stay in the list of ids
                videos.add(mVideos.get(id));
            }
        }
        JSONObject row = videoListing("My Watchlist", videos, params);
        JSONArray cards = row.optJSONObject("data").optJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            cards.optJSONObject(i).optJSONObject("meta").put("canRemoveWatchlistCardYN", true);
        }
        row.optJSONObject("data").put("refresh_watchlist_url", dataUrl("/api/watchlist/row"));
        return row.put("meta", new JSONObject().put("isWatchlistWidgetYN", true));
    }

    private JSONObject videoPage(JSONObject video, Map<String, String> params) throws Exception {
        long id = video.optLong("id");
        boolean inWatchlist = watchlist(params).contains(id);
        boolean canPlay = canPlay(video, params);
        JSONObject data = videoCardData(video)
                .put("social_share", new JSONObject().put("general", new JSONObject()
                        .put("message", "Watch " + video.optString("name")).put("link", url(videoPath(video)))));
        JSONObject meta = new JSONObject()
                .put("isPremiumYN", video.optBoolean("premium"))
                .put("canVideoAutoPlayYN", canPlay && "true".equals(params.get("req_video_autoplay"))) // opened by the player's up-next
                .put("canShowWatchListButtonYN", true)
                .put("canShowShareButtonYN", true)
                .put("isInWatchlistYN", inWatchlist)
                .put("showVideoDescriptionYN", true);
        putPlayRight(canPlay, params, data, meta);
        mDownloads.addTo(data, meta, video);
        JSONObject details = new JSONObject().put("video", new JSONObject().put("data", data).put("meta", meta));
        JSONObject next = upNext(videosOf(video.optString("category"), -1), video);
        if (next != null) {
            details.put("up_next", upNextNode(next, videoPath(next)));
        }
        JSONArray widgets = new JSONArray();
        widgets.put(widget("VideoDetails", details).put("layout", video.optInt("layout", 1))
                .put("meta", new JSONObject().put("canShowCommentBoxYN", false)));
        String categoryId = video.optString("category");
        List<JSONObject> others = videosOf(categoryId, id);
        if (!others.isEmpty()) {
            JSONObject category = mCategories.get(categoryId);
            String title = "More in " + ((category == null) ? "this category" : category.optString("name"));
            widgets.put(videoListing(title, others, params));
        }
        return pageData(video.optString("name"), widgets);
    }

    /**
     * Whether the user may play a title: a free one always, a premium one with an active subscription, one of the
     * user's record (recurring, or not yet expired) or a plan paid here.
     */
    private boolean canPlay(JSONObject title, Map<String, String> params) {
        if (!title.optBoolean("premium") || !mPayments.purchasesOf(userId(params)).isEmpty()) {
            return true;
        }
        JSONObject user = user(userId(params));
        JSONArray subscriptions = user == null ? null : user.optJSONArray("subscriptions");
        for (int i = 0; subscriptions != null && i < subscriptions.length(); i++) {
            JSONObject subscription = subscriptions.optJSONObject(i);
            if (subscription.optBoolean("recurring") || !LocalDate.parse(subscription.optString("expiry")).isBefore(LocalDate.now())) {
                return true;
            }
        }
        return false;
    }

    /** A title's play right in its details, and instead of play the login button for a guest, the subscribe button for a user. */
    private void putPlayRight(boolean canPlay, Map<String, String> params, JSONObject data, JSONObject meta) throws Exception {
        boolean guest = "0".equals(userId(params));
        data.put("canShowLoginButton", new JSONObject().put("label", "Login to watch").put("url", navUrl("/login", false)))
                .put("canShowSubscriptionButton", new JSONObject().put("label", "Subscribe to watch").put("url", navUrl("/plans", false)));
        meta.put("canPlayVideoYN", canPlay).put("canShowLoginButtonYN", !canPlay && guest).put("canShowSubscriptionButtonYN", !canPlay && !guest);
    }

    /** The page a link to a video opens: a layout-2 video's details sit under its inline player (INLINE_VIDEO_PLAYER_V1). */
    private static String videoPath(JSONObject video) {
        return (video.optInt("layout", 1) == 2 ? "/watch/" : "/video/") + video.optLong("id");
    }

    /** A category as a composite page: its movies, its shows, and its videos as hybrid rows and a poster. */
    private JSONObject collectionPage(String categoryId, Map<String, String> params) throws Exception {
        JSONObject category = mCategories.get(categoryId);
        List<JSONObject> videos = videosOf(categoryId, -1);
        JSONArray heroCards = new JSONArray();
        for (JSONObject video : videos) {
            heroCards.put(hybridCard(video.optString("name"), video.optString("description"), thumbnails(video),
                    navUrl(videoPath(video), true), "16x9"));
        }
        JSONArray widgets = new JSONArray();
        widgets.put(widget("HybridCarousel", new JSONObject().put("cards", heroCards))
                .put("meta", new JSONObject().put("card_ratio", "16x9")));
        List<JSONObject> movies = moviesOf(categoryId, false);
        if (!movies.isEmpty()) {
            widgets.put(mGrids.withLoadMoreMovies(movieListing("Movies", movies), categoryId));
        }
        JSONArray showCards = mGrids.showCards(categoryId);
        if (showCards.length() > 0) {
            widgets.put(mGrids.withTitleLink(widget("ShowHorizontalListing", new JSONObject().put("title", "Shows")
                    .put("cards", showCards)), "/shows/" + categoryId));
        }
        JSONArray videoCards = new JSONArray();
        JSONArray movieCards = new JSONArray();
        for (JSONObject video : videos) {
            videoCards.put(hybridCard(video.optString("name"), video.optString("description"), thumbnails(video),
                    navUrl(videoPath(video), true), "16x9"));
        }
        for (JSONObject movie : movies) {
            movieCards.put(hybridCard(movie.optString("name"), movie.optString("description"), thumbnails(movie),
                    navUrl("/movie/" + movie.optLong("id"), false), "3x4"));
        }
        JSONObject all = new JSONObject().put("label", "All").put("url", navUrl("/category/" + categoryId, false));
        widgets.put(hybridListing("Watch now", 1, "16x9", videoCards)
                .put("meta", new JSONObject().put("card_ratio", "16x9").put("imageRatio", "16x9")
                        .put("isWidgetTitleClickableYN", true)));
        widgets.optJSONObject(widgets.length() - 1).optJSONObject("data")
                .put("actions", new JSONObject().put("primary", all));
        if (movieCards.length() > 0) {
            widgets.put(hybridListing("Posters", 2, "3x4", movieCards));
        }
        if (!videos.isEmpty()) {
            JSONObject poster = videos.get(videos.size() - 1);
            widgets.put(hybridListing("Spotlight", 1, "16x9", new JSONArray().put(hybridCard(poster.optString("name"),
                    poster.optString("description"), thumbnails(poster),
                    navUrl(videoPath(poster), true), "16x9"))).put("type", "HybridPosterWidget"));
        }
        return pageData("Best of " + category.optString("name"), widgets);
    }

    /** The premium movies, which a guest rents. */
    private JSONObject rentalsPage() throws Exception {
        JSONArray widgets = new JSONArray();
        widgets.put(movieListing("For rent", moviesOf(null, true)));
        return pageData("Rentals", widgets);
    }

    private JSONObject moviePage(JSONObject movie, Map<String, String> params) throws Exception {
        JSONObject details = new JSONObject().put("video", new JSONObject().put("data", movieCardData(movie)
                        .put("addToWatchlistButton", new JSONObject().put("url", dataUrl("/api/watchlist/add")))
                        .put("deleteFromWatchlistButton", new JSONObject().put("url", dataUrl("/api/watchlist/delete"))))
                .put("meta", new JSONObject().put("isPremiumYN", movie.optBoolean("premium"))
                        .put("isInWatchlistYN", watchlist(params).contains(movie.optLong("id"))).put("canShowWatchListButtonYN", true)
                        .put("canShowMetaYN", true)));
        putPlayRight(canPlay(movie, params), params, details.optJSONObject("video").optJSONObject("data"),
                details.optJSONObject("video").optJSONObject("meta"));
        if (movie.has("trailer")) { // a trailer plays for everyone
            details.optJSONObject("video").optJSONObject("data").put("trailer", new JSONObject().put("primary", new JSONObject()
                    .put("video_key", movie.optString("trailer")).put("video_name", movie.optString("name") + " (trailer)")));
            details.optJSONObject("video").optJSONObject("meta").put("trailer", new JSONObject().put("primary",
                    new JSONObject().put("canShow", true)));
        }
        JSONObject next = upNext(moviesOf(movie.optString("category"), false), movie);
        if (next != null) {
            details.put("up_next", upNextNode(next, "/movie/" + next.optLong("id")));
        }
        JSONArray widgets = new JSONArray();
        widgets.put(widget("MovieDetails", details).put("layout", movie.optInt("layout", 1)));
        return pageData(movie.optString("name"), widgets);
    }

    private JSONObject showPage(String showId, Map<String, String> params) throws Exception {
        List<JSONObject> episodes = episodesOf(showId);
        JSONArray widgets = new JSONArray();
        widgets.put(videoListing(episodes.get(0).optString("show"), episodes, params).put("type", "VideoGridListing"));
        return pageData(episodes.get(0).optString("show"), widgets);
    }

    private JSONObject collectionsDropDown() throws Exception {
        JSONArray links = new JSONArray();
        for (JSONObject category : mCategories.values()) {
            links.put(link("Best of " + category.optString("name"), "browse", "/collection/" + category.optString("id")));
        }
        links.put(link("Rentals", "premium", "/rentals"));
        return card("DropDown", new JSONObject().put("title", "Collections").put("links", links), new JSONObject());
    }

    /** A link the app handles itself by action_intent.name (an empty path gives a link that goes nowhere). */
    private JSONObject actionLink(String title, String icon, String path, String action) throws Exception {
        JSONObject link = link(title, icon, path);
        link.optJSONObject("data").put("action_intent", new JSONObject().put("name", action));
        if (path.isEmpty()) {
            link.optJSONObject("data").put("link", new JSONObject().put("type", "NavURL").put("url", ""));
        }
        return link;
    }

    JSONObject movieListing(String title, List<JSONObject> movies) throws Exception {
        JSONArray cards = new JSONArray();
        for (JSONObject movie : movies) {
            cards.put(card("MovieCard", movieCardData(movie), new JSONObject()
                    .put("isPremiumYN", movie.optBoolean("premium")).put("imageRatio", "3x4")));
        }
        return widget("MovieHorizontalListing", new JSONObject().put("title", title).put("cards", cards));
    }

    JSONObject movieCardData(JSONObject movie) throws Exception {
        JSONObject category = mCategories.get(movie.optString("category"));
        return new JSONObject()
                .put("video_id", movie.optLong("id"))
                .put("video_key", movie.optString("key"))
                .put("video_name", movie.optString("name"))
                .put("video_description", movie.optString("description"))
                .put("video_duration_formatted", movie.optString("duration_formatted"))
                .put("video_genre", (category == null) ? "" : category.optString("name"))
                .put("video_language", movie.optString("language"))
                .put("video_publish_year", movie.optString("year"))
                .put("video_rating", movie.optString("rating"))
                .put("video_thumbnails", thumbnails(movie))
                .put("video_url", navUrl("/movie/" + movie.optLong("id"), true));
    }

    private JSONObject hybridListing(String title, int layout, String ratio, JSONArray cards) throws Exception {
        return widget("HybridHorizontalListing", new JSONObject().put("title", title).put("cards", cards))
                .put("layout", layout)
                .put("meta", new JSONObject().put("card_ratio", ratio).put("imageRatio", ratio));
    }

    private static JSONObject hybridCard(String title, String description, JSONObject thumbnails, JSONObject url,
            String ratio) throws Exception {
        JSONObject canShow = new JSONObject().put("canShow", true).put("maxLine", 2);
        return card("HybridCard", new JSONObject()
                .put("title", title)
                .put("description", description)
                .put("thumbnails", thumbnails)
                .put("actions", new JSONObject().put("primary", url)), new JSONObject()
                .put("card_ratio", ratio).put("imageRatio", ratio)
                .put("title", canShow).put("description", canShow));
    }

    JSONObject messagePage(String title, String message) throws Exception {
        JSONArray widgets = new JSONArray();
        widgets.put(widget("MessageWidget", new JSONObject().put("title", title).put("message", message)));
        return pageData(title, widgets);
    }

    /** A category's grid page: tabs for every category and the video filter; a tab's fetch gets the first videos. */
    private JSONObject categoryPage(String id, Map<String, String> params) throws Exception {
        JSONArray tabs = new JSONArray();
        for (JSONObject category : mCategories.values()) {
            JSONObject tab = link(category.optString("name"), "browse", "/category/" + category.optString("id"));
            tab.optJSONObject("data").put("category_id", category.optString("id"))
                    .put("link", dataUrl("/api/page/category/" + category.optString("id")));
            tab.optJSONObject("meta").put("isLinkActive", id.equals(category.optString("id")));
            tabs.put(new JSONObject().put("link", tab));
        }
        JSONObject grid = videoGrid(id, params);
        if (!params.containsKey("category_id")) { // the page itself: its active tab's fetch brings the cards
            grid.optJSONObject("data").put("cards", new JSONArray()).put("tabs", tabs)
                    .put("filter_widget", videoFilter(id)).remove("next_url");
        }
        return pageData(mCategories.get(id).optString("name"), new JSONArray().put(grid));
    }

    /** The VideoGridListing of a category, filtered and sorted by the params, from offset for one page. */
    private JSONObject videoGrid(String categoryId, Map<String, String> params) throws Exception {
        List<String> access = Arrays.asList(params.getOrDefault("access", "").split(","));
        List<String> length = Arrays.asList(params.getOrDefault("length", "").split(","));
        List<JSONObject> videos = videosOf(categoryId, -1);
        videos.removeIf(video -> !access.contains("") && !access.contains(video.optBoolean("premium") ? "premium" : "free"));
        videos.removeIf(video -> !length.contains("") && !length.contains(seconds(video) < 600 ? "short" : "long"));
        String sortBy = params.getOrDefault("sort_by", "");
        if ("name".equals(sortBy)) {
            videos.sort(Comparator.comparing(video -> video.optString("name")));
        } else if ("duration".equals(sortBy)) {
            videos.sort(Comparator.comparingInt(VtnBackendStub::seconds));
        }
        int offset = Math.max(0, intParam(params, "offset", 0));
        int size = Math.max(1, intParam(params, "size", GRID_PAGE_SIZE));
        List<JSONObject> page = videos.subList(Math.min(offset, videos.size()), Math.min(offset + size, videos.size()));
        JSONObject data = videoListing(mCategories.get(categoryId).optString("name"), page, params).optJSONObject("data")
                .put("no_data", new JSONObject().put("data", new JSONObject()
                        .put("title", "No videos").put("message", "No video matches these filters.")));
        if (offset + size < videos.size()) {
            data.put("next_url", dataUrl("/api/grid?category_id=" + categoryId + "&offset=" + (offset + size)
                    + "&size=" + size + "&sort_by=" + sortBy + "&access=" + String.join(",", access)
                    + "&length=" + String.join(",", length)));
        }
        return widget("VideoGridListing", data).put("meta", new JSONObject().put("imageRatio", "16x9"));
    }

    private JSONObject videoFilter(String categoryId) throws Exception {
        JSONObject sortBy = filterGroup("sort_by", "Sort by", false, "Catalogue order", "", "Name", "name",
                "Duration", "duration");
        sortBy.optJSONArray("options").optJSONObject(0).put("active", true);
        JSONArray filters = new JSONArray()
                .put(filterGroup("access", "Access", true, "Free", "free", "Premium", "premium"))
                .put(filterGroup("length", "Length", true, "Under 10 min", "short", "10 min or more", "long"));
        return widget("VideoFilter", new JSONObject()
                .put("actionURL", dataUrl("/api/grid?category_id=" + categoryId))
                .put("sort_by", sortBy)
                .put("filters", filters));
    }

    /** A filter group; options are given as name, value pairs. */
    static JSONObject filterGroup(String name, String text, boolean multiSelect, String... options)
            throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i + 1 < options.length; i += 2) {
            list.put(new JSONObject().put("name", options[i]).put("value", options[i + 1]).put("active", false));
        }
        return new JSONObject().put("name", name).put("text", text).put("multi_select", multiSelect)
                .put("options", list);
    }

    /** A row per category with its first videos and a load-more card that leads to the category's grid. */
    private JSONObject browsePage(Map<String, String> params) throws Exception {
        JSONArray widgets = new JSONArray();
        for (JSONObject category : mCategories.values()) {
            String id = category.optString("id");
            List<JSONObject> videos = videosOf(id, -1);
            JSONObject row = videoListing(category.optString("name"),
                    videos.subList(0, Math.min(GRID_PAGE_SIZE, videos.size())), params);
            row.optJSONObject("data").optJSONArray("cards").put(card("LoadMoreVideoCard", new JSONObject()
                    .put("title", "See all")
                    .put("url", navUrl("/category/" + id, true))
                    .put("thumbnails", new JSONObject().put("16x9", new JSONObject()
                            .put("640", url("/img/category" + id + ".png")).put("150", url("/img/category" + id + ".png")))),
                    new JSONObject().put("imageRatio", "16x9")));
            widgets.put(row);
        }
        return pageData("Browse", widgets);
    }

    /** The TV guide: per channel, its programmes from the current slot on, looping its videos from midnight. */
    private JSONObject epgPage() throws Exception {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        JSONArray channels = mCatalogue.optJSONArray("channels");
        JSONArray rows = new JSONArray();
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject channel = channels.optJSONObject(i);
            JSONArray ids = channel.optJSONArray("videos");
            int slot = Math.max(1, channel.optInt("slot_minutes", 30));
            JSONArray cards = new JSONArray();
            JSONObject playing = null;
            for (int n = 0; ids != null && ids.length() > 0 && n < 4; n++) {
                int index = minute / slot + n;
                JSONObject video = mVideos.get(ids.optLong(index % ids.length()));
                playing = (n == 0) ? video : playing;
                cards.put(card("ChannelEpgCard", new JSONObject()
                        .put("epg_name", video.optString("name"))
                        .put("start", clock(index * slot))
                        .put("end", clock((index + 1) * slot)),
                        new JSONObject().put("isActiveYN", n == 0).put("isUpNextYN", n == 1)));
            }
            if (cards.length() == 0) {
                cards.put(card("NoEpgCard", new JSONObject(), new JSONObject()));
            }
            JSONObject data = new JSONObject()
                    .put("title", channel.optString("name"))
                    .put("epg_thumbnail", new JSONObject().put("1x1", new JSONObject()
                            .put("640", url("/img/channel" + channel.optLong("id") + ".png"))))
                    .put("cards", cards);
            if (playing != null) {
                data.put("action_buttons", new JSONObject().put("primary", new JSONObject()
                        .put("label", "Watch").put("url", navUrl(videoPath(playing), true))));
            }
            rows.put(widget("ChannelEpgHorizontalListing", data));
        }
        JSONObject guide = widget("CompositeEpgVerticalListing", new JSONObject().put("title", "TV Guide")
                .put("widgets", rows));
        return pageData("TV Guide", new JSONArray().put(guide));
    }

    /** hh:mm of a minute of the day, wrapping at midnight. */
    static String clock(int minuteOfDay) {
        return String.format("%02d:%02d", (minuteOfDay / 60) % 24, minuteOfDay % 60);
    }

    /** The length of a video in seconds, from its duration_formatted (m:ss). */
    private static int seconds(JSONObject video) {
        String[] parts = video.optString("duration_formatted", "0:00").split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[parts.length - 1].trim());
    }

    private static int intParam(Map<String, String> params, String name, int fallback) {
        try {
            return Integer.parseInt(params.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private JSONObject footerMenu() throws Exception {
        JSONArray links = new JSONArray();
        links.put(link("Home", "home", "/home"));
        links.put(link("Search", "search", "/search"));
        if (!mCategories.isEmpty()) {
            links.put(link("Browse", "browse", "/browse"));
        }
        links.put(link("TV Guide", "epg", "/epg"));
        links.put(link("Profile", "profile", "/profile"));
        return new JSONObject().put("type", "FooterMenu").put("data", new JSONObject().put("links", links));
    }

    private JSONObject navBar(Map<String, String> params) throws Exception {
        JSONArray links = new JSONArray();
        links.put(link("Home", "home", "/home"));
        links.put(actionLink("Downloads", "download", "", "DOWNLOAD_HISTORY"));
        if (!"0".equals(userId(params))) {
            links.put(actionLink("Logout", "login", "/home", "LOGOUT"));
            links.put(link("My tickets", "premium", "/tickets"));
        }
        for (JSONObject category : mCategories.values()) {
            JSONObject link = link(category.optString("name"), "browse", "/category/" + category.optString("id"));
            link.optJSONObject("data").put("category_id", category.optString("id"));
            links.put(link);
        }
        links.put(collectionsDropDown());
        links.put(link("Plans", "premium", "/plans"));
        links.put(link("Login", "login", "/login"));
        String userId = userId(params);
        JSONObject user = new JSONObject()
                .put("user_id", userId)
                .put("user_name", user(userId) == null ? "Guest" : user(userId).optString("user_name"));
        JSONObject logo = new JSONObject().put("logo", new JSONObject().put("16x9",
                new JSONObject().put("640", url("/img/logo.png"))));
        return new JSONObject().put("type", "NavBar").put("data", new JSONObject()
                .put("links", links)
                .put("callout_section", new JSONArray().put(link("Get premium", "premium", "/plans").put("layout", 2)))
                .put("user_details", new JSONObject().put("data", user))
                .put("app_logo", new JSONObject().put("data", logo)));
    }

    // ------------------------------------------------------------------ JSON pieces

    JSONObject videoListing(String title, List<JSONObject> videos, Map<String, String> params)
            throws Exception {
        Set<Long> watchlist = watchlist(params);
        JSONArray cards = new JSONArray();
        for (JSONObject video : videos) {
            cards.put(card("VideoCard", videoCardData(video), new JSONObject()
                    .put("isPremiumYN", video.optBoolean("premium"))
                    .put("isInWatchlistYN", watchlist.contains(video.optLong("id")))
                    .put("canShowWatchListButtonYN", true)
                    .put("imageRatio", "16x9")));
        }
        return widget("VideoHorizontalListing", new JSONObject().put("title", title).put("cards", cards));
    }

    private JSONObject videoCardData(JSONObject video) throws Exception {
        long id = video.optLong("id");
        JSONObject category = mCategories.get(video.optString("category"));
        JSONObject data = new JSONObject()
                .put("video_id", id)
                .put("video_key", video.optString("key"))
                .put("video_name", video.optString("name"))
                .put("video_description", video.optString("description"))
                .put("video_duration_formatted", video.optString("duration_formatted"))
                .put("video_genre", (category == null) ? "" : category.optString("name"))
                .put("video_thumbnails", thumbnails(video))
                .put("video_url", navUrl(videoPath(video), true))
                .put("addToWatchlistButton", new JSONObject().put("url", dataUrl("/api/watchlist/add")))
                .put("deleteFromWatchlistButton", new JSONObject().put("url", dataUrl("/api/watchlist/delete")));
        if (video.has("show")) {
            data.put("video_show_name", video.optString("show"));
        }
        return data;
    }

    private JSONObject thumbnails(JSONObject video) throws Exception {
        return new JSONObject()
                .put("16x9", new JSONObject().put("640", image(video, "")).put("150", image(video, "_s")))
                .put("3x4", new JSONObject().put("640", image(video, "_p")).put("150", image(video, "_p")));
    }

    String image(JSONObject video, String variant) {
        return url("/img/" + video.optLong("id") + variant + ".png");
    }

    JSONObject link(String title, String icon, String path) throws Exception {
        return card("Link", new JSONObject()
                .put("title", title)
                .put("icon", new JSONObject().put("name", icon))
                .put("link", navUrl(path, false)),
                new JSONObject().put("isLinkActive", false));
    }

    static JSONObject card(String type, JSONObject data, JSONObject meta) throws Exception {
        return new JSONObject().put("type", type).put("layout", 1).put("data", data).put("meta", meta);
    }

    static JSONObject widget(String type, JSONObject data) throws Exception {
        return new JSONObject().put("type", type).put("layout", 1).put("data", data).put("meta", new JSONObject());
    }

    static JSONObject pageData(String title, JSONArray widgets) throws Exception {
        return new JSONObject().put("title", title).put("next_url", "").put("widgets", widgets);
    }

    /** A NavURL node for B+path; with route, the app goes straight to the page without the routing call. */
    JSONObject navUrl(String path, boolean withRoute) throws Exception {
        JSONObject node = new JSONObject().put("type", "NavURL").put("url", url(path));
        String[] target = parseNavUrl(url(path));
        if (withRoute && target != null) {
            node.put("route", routeNode(target[0], target[1]));
        }
        return node;
    }

    JSONObject dataUrl(String path) throws Exception {
        return new JSONObject().put("type", "DataURL").put("url", url(path));
    }

    private JSONObject routeNode(String name, String id) throws Exception {
        return new JSONObject()
                .put("intent", mPages.get(name).mIntent)
                .put("api_url", url("/api/page/" + name + ((id == null) ? "" : "/" + id)));
    }

    static JSONObject success(JSONObject data) throws Exception {
        return new JSONObject().put("type", "Success").put("data", data);
    }

    static JSONObject error(String message) throws Exception {
        return new JSONObject().put("type", "Error").put("data", new JSONObject().put("message", message));
    }

    private static JSONObject widgetResponse(JSONObject widget) throws Exception {
        return success(new JSONObject().put("widget", widget));
    }

    // ------------------------------------------------------------------ catalogue and state

    String url(String path) {
        return mBaseUrl + path;
    }

    /** {name, id-or-null} of a NavURL such as B/video/101 (the host is not checked), or null. */
    private static String[] parseNavUrl(String navUrl) {
        String path;
        try {
            path = (navUrl == null) ? null : new URI(navUrl.trim()).getPath();
        } catch (Exception e) {
            path = null;
        }
        if (path == null) {
            return null;
        }
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        if (parts[0].isEmpty() || parts.length > 2) {
            return null;
        }
        return new String[] { parts[0], (parts.length > 1) ? parts[1] : null };
    }

    JSONObject video(String id) {
        try {
            return (id == null) ? null : mVideos.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Videos of a category in catalogue order, leaving out the one with id except. */
    private List<JSONObject> videosOf(String categoryId, long except) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject video : mVideos.values()) {
            if (categoryId.equals(video.optString("category")) && video.optLong("id") != except) {
                list.add(video);
            }
        }
        return list;
    }

    /** The item after this one in its list (its category's), wrapping round; null when it is alone. */
    private static JSONObject upNext(List<JSONObject> list, JSONObject item) {
        int index = list.indexOf(item);
        return (list.size() < 2) ? null : list.get((index + 1) % list.size());
    }

    /** The up_next node of a detail page, leading to the video or movie next at B+page+id. */
    private JSONObject upNextNode(JSONObject next, String path) throws Exception {
        return new JSONObject().put("data", new JSONObject()
                .put("title", next.optString("name"))
                .put("url", navUrl(path, true))
                .put("thumbnails", new JSONObject().put("16x9", new JSONObject().put("1024", image(next, "_l")))));
    }

    JSONObject movie(String id) {
        for (JSONObject movie : moviesOf(null, false)) {
            if (String.valueOf(movie.optLong("id")).equals((id == null) ? null : id.trim())) {
                return movie;
            }
        }
        return null;
    }

    /** Movies of a category (all with null), in catalogue order; only the premium ones with premiumOnly. */
    List<JSONObject> moviesOf(String categoryId, boolean premiumOnly) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray movies = mCatalogue.optJSONArray("movies");
        for (int i = 0; movies != null && i < movies.length(); i++) {
            JSONObject movie = movies.optJSONObject(i);
            if ((categoryId == null || categoryId.equals(movie.optString("category")))
                    && (!premiumOnly || movie.optBoolean("premium"))) {
                list.add(movie);
            }
        }
        return list;
    }

    /** The names of the shows whose episodes are in a category, in catalogue order. */
    List<String> showsOf(String categoryId) {
        Set<String> shows = new LinkedHashSet<>();
        for (JSONObject video : videosOf(categoryId, -1)) {
            if (video.has("show")) {
                shows.add(video.optString("show"));
            }
        }
        return new ArrayList<>(shows);
    }

    /** The videos of the show whose slug is showId. */
    List<JSONObject> episodesOf(String showId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject video : mVideos.values()) {
            if (video.has("show") && slug(video.optString("show")).equals(showId)) {
                list.add(video);
            }
        }
        return list;
    }

    static String slug(String name) {
        return name.toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    static String userId(Map<String, String> params) {
        String userId = params.get("user_id");
        return (userId == null || userId.isEmpty()) ? "0" : userId;
    }

    /** The video ids in a user's watchlist, as this backend keeps them. */
    public synchronized Set<Long> watchlistOf(String userId) {
        Set<Long> ids = mWatchlists.get(userId);
        return (ids == null) ? new LinkedHashSet<>() : new LinkedHashSet<>(ids);
    }

    private synchronized Set<Long> watchlist(Map<String, String> params) {
        Set<Long> ids = mWatchlists.get(userId(params));
        return (ids == null) ? new LinkedHashSet<>() : new LinkedHashSet<>(ids);
    }

    private static JSONObject loadCatalogue() throws IOException {
        String setting = System.getProperty("vtn.stub.catalogue");
        InputStream in = setting == null ? VtnBackendStub.class.getResourceAsStream("/catalogue.json") : null;
        if (in == null) {
            File file = new File(setting == null ? "stubs/backend/catalogue.json" : setting);
            in = new FileInputStream(file);
        }
        try (InputStream stream = in) {
            return new JSONObject(readAll(stream));
        } catch (Exception e) {
            throw new IOException("Bad catalogue.json: " + e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if (path.startsWith("/socket.io/")) {
                mPlayer.mAdBreaks.socket(exchange, params, readAll(exchange.getRequestBody()));
                return;
            }
            parseForm(readAll(exchange.getRequestBody()), params);
            if (VERBOSE) {
                System.out.println("[VtnBackendStub] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + (params.containsKey("url") ? " url=" + params.get("url") : ""));
            }
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(path.substring(5, path.length() - 4)));
                return;
            }
            if (mPlayer.handle(exchange, path, params) || mDownloads.handle(exchange, path) || mOtherPages.handle(exchange, path, params)) {
                return;
            }
            Api api = mApis.get(path);
            JSONObject response = (api != null) ? api.answer(params)
                    : path.startsWith("/api/page/") ? page(path, params) : null;
            int status = (response == null) ? 404 : 200;
            response = (response == null) ? error("Not found") : response;
            byte[] body = new JSONObject().put("response", response).toString().getBytes(StandardCharsets.UTF_8);
            send(exchange, status, "application/json; charset=utf-8", body);
        } catch (Exception e) {
            e.printStackTrace();
            String body = "{\"response\":{\"type\":\"Error\",\"data\":{\"message\":\"Server error\"}}}";
            send(exchange, 500, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = (eq < 0) ? pair : pair.substring(0, eq);
            String value = (eq < 0) ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A solid-colour PNG, 64x36 (16x9), or 30x40 (3x4) for names ending in _p; the colour follows the id. */
    private static byte[] png(String name) throws IOException {
        boolean portrait = name.endsWith("_p");
        String base = (name.indexOf('_') < 0) ? name : name.substring(0, name.indexOf('_'));
        int rgb = PALETTE[Math.floorMod(base.hashCode(), PALETTE.length)];
        BufferedImage image = new BufferedImage(portrait ? 30 : 64, portrait ? 40 : 36, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
