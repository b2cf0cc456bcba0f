// Stand-in for androidx.appcompat (not served by any registry here): only the members this app calls, on plain android.* classes.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.View;
import android.widget.Toolbar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/** Puts a navigation button on the toolbar that opens and closes the drawer. */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawer;
    private final Toolbar toolbar;
    private final int openDescRes;
    private final int closeDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawer = drawerLayout;
        this.toolbar = toolbar;
        this.openDescRes = openDrawerContentDescRes;
        this.closeDescRes = closeDrawerContentDescRes;
    }

    public void syncState() {
        if (toolbar == null) {
            return;
        }
        // This stub uses a platform menu icon, while the library draws its own animated
        // hamburger-to-arrow drawable.
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        updateDescription();
    }

    private void updateDescription() {
        if (toolbar != null) {
            toolbar.setNavigationContentDescription(
                    drawer.isDrawerOpen(GravityCompat.START) ? closeDescRes : openDescRes);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        updateDescription();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        updateDescription();
    }
}
