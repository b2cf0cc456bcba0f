// Stand-in for androidx.appcompat (not served by any registry here): only the members this app calls, on plain android.* classes.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

/**
 * A plain Activity here, so unlike androidx no Theme.AppCompat is required.
 */
public class AppCompatActivity extends Activity {
    /** The theme is a platform NoActionBar theme, so the toolbar becomes the platform action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
