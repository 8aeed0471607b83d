package com.jalnelin.theme.app.venus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.stub.backend.VtnBackendStub;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The app's host under Robolectric: starts activities as Android would and follows the ones the app starts.
 * Network answers arrive on Volley's own threads, so the main looper is run in small steps of real and fake time.
 */
public class VtnAppHost {

    /**
     * The activity last started here, which current() gives.
     */
    private Activity mActivity;
    private boolean mProvidersInstalled;

    /** The intent Android's launcher starts the app with. */
    public static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts an activity with the given intent (as the launcher or a link would) and returns it. */
    public Activity start(Intent intent) throws Exception {
        // Permissions and providers must exist before the first activity is created, since its
        // onCreate may use them.
        installProviders();
        // Needs an explicit component; an implicit intent throws NullPointerException here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so the returned activity is
        // already on screen.
        mActivity = Robolectric.buildActivity(cls, intent).setup().get();
        return mActivity;
    }

    /** Grants the permissions and creates the content providers the manifest declares, as Android does at install and start. */
    private void installProviders() throws Exception {
        // Later starts on the same host skip this, so no provider is set up twice.
        if (mProvidersInstalled) {
            return;
        }
        mProvidersInstalled = true;
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // getPackageInfo gives null providers when the manifest declares none.
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
        }
    }

    /** Runs the app until it starts another activity, then starts that one; null if none within the time. */
    public Activity followNext(long timeoutMillis) throws Exception {
        // Each call takes the intent off Robolectric's queue, so a started activity is followed
        // only once.
        Intent next = waitFor(timeoutMillis, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return next == null ? null : start(next);
    }

    /** Runs the main looper until the condition gives a non-null answer or the time runs out. */
    public <T> T waitFor(long timeoutMillis, Callable<T> condition) throws Exception {
        // The deadline is wall-clock time because Volley answers on real threads while the looper
        // runs on fake time.
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            // Each round moves fake time 50 ms and sleeps at least 20 ms real time, so a 10000 ms
            // wait is at most 500 rounds, up to 25 s of fake time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked only after idling, so even one that is already true costs
            // one round.
            T answer = condition.call();
            if (answer != null) {
                return answer;
            }
            // Gives Volley's threads real time to deliver their answers to the looper.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public Activity current() {
        return mActivity;
    }

    /** The texts the screen shows, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts shown under the view, in view order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText()).trim();
            // Blank texts are left out, so empty labels do not count as shown.
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown view whose text is the given one, or null. */
    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The shown view under the given one whose text is the given one, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the whole trimmed text matches; the search is depth first, so the first match in
        // view order wins.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the middle of the view, sent through its window as the touch screen would. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The middle in window coordinates, e.g. a 200×80 view at (0, 100) is tapped at (100,
        // 140).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up comes 50 ms after the down, so the gesture stays a tap and not a long press.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Dispatched from the root so that parents which intercept touches see the tap too.
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Runs the click the up posted, so its handler has run before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the window once, as the display would each frame; scrollers and drawers move on in their computeScroll. */
    public static void drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero size, so a window that has not been laid out is not
        // drawn.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                    Bitmap.Config.ARGB_8888)));
        }
    }

    /** Opens a page as a NavURL link with its route embedded does from the given screen, and returns it. */
    public Activity openLink(Activity from, String url, String intent, String apiUrl) throws Exception {
        return start(VtnRouter.getActivityIntentForRouteNavUrl(from,
                new VtnNodeUrl(new JSONObject().put("type", "NavURL").put("url", url)
                        .put("route", new JSONObject().put("intent", intent).put("api_url", apiUrl))), null));
    }

    /**
     * Keyed by class name, so each service is created once per host and later starts reuse it.
     */
    private final Map<String, Service> mServices = new HashMap<>();

    /** Creates (once) and starts the services the app asked for, as Android does, and binds callers to them. */
    public void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Without a component no service class can be built, so such intents are dropped.
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            Service service = mServices.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                mServices.put(name, service);
                // The binding is registered only on creation, using what onBind gives for the
                // first intent.
                shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
            }
            // Every start passes flags 0 and startId 1.
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Opens a stand-in page as a link's embedded route does (one app start per test class: Segment allows one client per process). */
    public Activity openPage(VtnBackendStub backend, String intent, String page) throws Exception {
        JSONObject route = new JSONObject().put("response", new JSONObject().put("intent", intent)
                .put("api_url", backend.baseUrl() + "/api/page/" + page));
        return start(new VtnRouter(route).getIntentToLoad(RuntimeEnvironment.getApplication()));
    }

    /** Starts the app from a link to the stand-in's page at the given path, as VtnAppRun does, and returns the page it opens. */
    public Activity launch(VtnBackendStub backend, String path) throws Exception {
        // The launcher intent with a view action and the URL acts as a deep link; followNext then
        // picks up the page the launch screen starts.
        start(launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(backend.baseUrl() + path)));
        return followNext(20000);
    }

    /** Runs the app until it starts another activity and gives the intent it started with (not started here); null if none within the time. */
    public Intent nextStarted(long timeoutMillis) throws Exception {
        // Takes the intent off the queue, so a later followNext will not see the same start.
        return waitFor(timeoutMillis, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
