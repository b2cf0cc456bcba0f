// Stand-in for androidx.appcompat (not served by any registry here): only the members this app calls, on plain android.* classes.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike androidx, this is a platform Toolbar, so setActionBar accepts it.
 */
public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
