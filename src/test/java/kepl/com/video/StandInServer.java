package kepl.com.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import kepl.com.video.server.KeplServer;

/**
 * Test rule: a freshly seeded stand-in server (stubs/server) on the port of R.string.main_url for
 * each test, and the helpers the screen tests share.
 */
public class StandInServer extends ExternalResource {

    public KeplServer server;

    @Override
    protected void before() throws Throwable {
        String url = RuntimeEnvironment.getApplication().getString(R.string.main_url);
        server = KeplServer.start(Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1")));
    }

    @Override
    protected void after() {
        // Frees the port so the next test's before() can bind it again.
        server.stop();
    }

    /** Runs the main looper until the condition holds (Retrofit posts its callbacks there), for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Idling comes before the check, so callbacks already queued count in the first round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is kept set for the caller, and the method returns without
                // failing.
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("condition not met within 10 s");
    }

    /** Stores a seeded user's session as a successful login does. */
    public KEPLApplicationController signIn(String userid) {
        // An id missing from the seed gives null here, and the next line then throws a
        // NullPointerException.
        KeplServer.User user = server.user(userid);
        KEPLApplicationController kac = (KEPLApplicationController) RuntimeEnvironment.getApplication();
        kac.setuserid(user.id);
        kac.setuser_token(user.token);
        kac.setfullname(user.fullname());
        kac.setusername(user.mobile);
        kac.setprofile(user.profile);
        kac.setcountry(server.countryName(user));
        kac.setloginstatus(true);
        return kac;
    }
}
