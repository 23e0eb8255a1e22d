// Stand-in for a library whose real name is unknown (shortened in the sources): the fragment base
// hands it the application and the activity it attaches to; it keeps them.
package f.a.k;

import android.app.Activity;
import android.app.Application;

public final class t {
    public static Application application;
    public static Activity activity;

    public static void a(Application app, Activity act) {
        application = app;
        activity = act;
    }
}
