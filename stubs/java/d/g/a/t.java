package d.g.a;

import android.app.Application;

/**
 * Stand-in for the push and analytics service that MainActivity starts with its app id (a hosted
 * service, not served here). Starting it does nothing.
 */
public class t {

    public static void f(Application application, String appId) {
    }
}
