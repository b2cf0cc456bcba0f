// Stand-in for androidx.core (not served by any registry here): only the members this app calls, on plain android.* classes.
package androidx.core.view;

import android.view.Gravity;

public final class GravityCompat {
    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
