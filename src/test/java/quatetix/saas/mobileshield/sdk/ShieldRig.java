/*
 * Builds a mobile-shield test setup around one ShieldState with tenant c1 mapped to s1. A
 * BusinessServer and a ManagementServer share that state, and a Context's resources hand out the
 * business server's port and the management server's URL. await and loop let tests wait for
 * listener callbacks by idling the main looper until a result arrives. close shuts both servers,
 * and tests call it after each case.
 */
package quatetix.saas.mobileshield.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import shield.BusinessServer;
import shield.ManagementServer;
import shield.ShieldState;

/** Both mobile-shield servers on loopback ports, and a context whose settings point at them (tenant c1/s1). */
public class ShieldRig {
    public final ShieldState state = new ShieldState();
    public final BusinessServer business;
    public final ManagementServer management;
    public final Context context;

    public ShieldRig() throws IOException {
        state.tenants.put("c1", "s1");
        // Both servers are given port 0; the context reads the port and URL they report rather
        // than fixed values.
        business = new BusinessServer(state, 0);
        business.start();
        management = new ManagementServer(state, 0);
        Application app = RuntimeEnvironment.getApplication();
        // Fixes the ANDROID_ID and reports external storage as mounted, so every run sees the same
        // device values.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Resources base = app.getResources();
        // A Resources over the app's assets that answers business_port and post_url itself, asking
        // the servers at each call; every other id goes to the app's resources.
        final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getInteger(int id) {
                return id == R.integer.business_port ? business.getPort() : super.getInteger(id);
            }

            @Override
            public String getString(int id) {
                return id == R.string.post_url ? management.getUrl() : super.getString(id);
            }
        };
        // Wraps the application so that everything except getResources comes from it.
        context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    public void close() throws IOException {
        business.close();
        management.close();
    }

    /** "ok:" + result or "err:" + code of a call reporting to a BaseListener. */
    public static String await(Consumer<BaseListener> call) {
        // A one-element array, because the anonymous listener cannot assign a local variable; it
        // stays null until either callback fires.
        final String[] out = new String[1];
        call.accept(new BaseListener() {
            @Override
            public void onSuccess(String result) {
                out[0] = "ok:" + result;
            }

            @Override
            public void onError(String error) {
                out[0] = "err:" + error;
            }
        });
        return loop(() -> out[0]);
    }

    /** Runs the main looper until the value is there (30 s at most). */
    public static <T> T loop(Supplier<T> value) {
        // Gives up after 30000 ms and returns whatever the supplier then holds, null if nothing
        // came. Each round idles the main looper so callbacks posted to it run, then sleeps 5 ms.
        long end = System.currentTimeMillis() + 30000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return value.get();
    }
}
