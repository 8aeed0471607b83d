package com.jalnelin.theme.app.venus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host under Robolectric: starts activities as Android would and follows the ones the app starts.
 * Network answers arrive on Volley's own threads, so the main looper is run in small steps of real and fake time.
 */
public class VtnAppHost {

    private Activity mActivity;
    private boolean mProvidersInstalled;

    /** The intent Android's launcher starts the app with. */
    public static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts an activity with the given intent (as the launcher or a link would) and returns it. */
    public Activity start(Intent intent) throws Exception {
        installProviders();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        mActivity = Robolectric.buildActivity(cls, intent).setup().get();
        return mActivity;
    }

    /** Grants the permissions and creates the content providers the manifest declares, as Android does at install and start. */
    private void installProviders() throws Exception {
        if (mProvidersInstalled) {
            return;
        }
        mProvidersInstalled = true;
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        android.content.pm.ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
        for (android.content.pm.ProviderInfo info : providers == null ? new android.content.pm.ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider.class), info.authority);
        }
    }

    /** Runs the app until it starts another activity, then starts that one; null if none within the time. */
    public Activity followNext(long timeoutMillis) throws Exception {
        Intent next = waitFor(timeoutMillis, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return next == null ? null : start(next);
    }

    /** Runs the main looper until the condition gives a non-null answer or the time runs out. */
    public <T> T waitFor(long timeoutMillis, java.util.concurrent.Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T answer = condition.call();
            if (answer != null) {
                return answer;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public Activity current() {
        return mActivity;
    }

    /** The texts the screen shows, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText()).trim();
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

    /** Taps a view as a finger does: ACTION_DOWN then ACTION_UP at its centre, then a click. */
    public static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The first view of the activity that shows this text, or null. */
    public static View viewWithText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown() && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
                return view;
            }
        }
        return null;
    }
}
