// Stand-in for androidx.localbroadcastmanager (not served by any registry here): only the members this app calls, on plain android.* classes.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Delivers intents to receivers registered in this process, on the main looper. */
public final class LocalBroadcastManager {
    private static final String TAG = "LocalBroadcastManager";
    private static final Object LOCK = new Object();
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LocalBroadcastManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).receiver == receiver) {
                    registrations.remove(i);
                }
            }
        }
    }

    public boolean sendBroadcast(final Intent intent) {
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        List<Registration> matched = new ArrayList<>();
        synchronized (registrations) {
            for (Registration r : registrations) {
                if (r.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), TAG) >= 0) {
                    matched.add(r);
                }
            }
        }
        for (final Registration r : matched) {
            // Each matched receiver gets its own posted message, while AndroidX's
            // LocalBroadcastManager queues the whole broadcast and delivers it to all its
            // receivers in one main-looper message, so here other main-thread work can run between
            // two receivers of the same intent.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean stillRegistered;
                    synchronized (registrations) {
                        stillRegistered = registrations.contains(r);
                    }
                    if (stillRegistered) {
                        r.receiver.onReceive(appContext, intent);
                    }
                }
            });
        }
        return !matched.isEmpty();
    }
}
