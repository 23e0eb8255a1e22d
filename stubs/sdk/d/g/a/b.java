// Stand-in for a library whose real name is unknown (shortened in the sources): MainActivity makes
// one per screen and hands it its tab-change listener after each tab switch; it keeps the latest.
package d.g.a;

import android.app.Activity;

public final class b {
    public final Activity activity;
    public Object listener;

    public b(Activity activity) {
        this.activity = activity;
    }

    public void a(Object listener) {
        this.listener = listener;
    }
}
