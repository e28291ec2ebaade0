// Host stand-in for the phone's activity manager under Robolectric: starts the launcher activity named in
// the manifest, brings up each activity the app starts, closes those it finishes and hands results back.
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Screens {
    /** An activity on the back stack, with who started it and for which request code. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
    }

    /** An intent for an activity outside the app (dialer, Bluetooth prompt, settings), as the app sent it. */
    public static class External {
        public final Intent intent;
        public final Activity caller;
        public final int requestCode;

        External(Intent intent, Activity caller, int requestCode) {
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> mStack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
    private int mStartId;
    public final List<External> external = new ArrayList<>();

    /** Starts the app as the launcher does: the MAIN/LAUNCHER activity of the manifest, in a new task. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(main, null, -1);
    }

    /** The activity on top, or null. */
    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    private Activity start(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) close(mStack.get(mStack.size() - 1), false);
        }
        if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).controller.pause();
        Entry entry = new Entry();
        entry.controller = Robolectric.buildActivity(cls, intent);
        entry.caller = caller;
        entry.requestCode = requestCode;
        mStack.add(entry);
        entry.controller.setup();
        if (mStack.size() > 1) {
            Entry below = mStack.get(mStack.size() - 2);
            if (!below.controller.get().isFinishing()) below.controller.stop();
        }
        return entry.controller.get();
    }

    private void close(Entry entry, boolean deliver) {
        boolean wasTop = mStack.get(mStack.size() - 1) == entry;
        mStack.remove(entry);
        Activity activity = entry.controller.get();
        try {
            entry.controller.pause().stop().destroy();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        Activity under = top();
        if (deliver && entry.caller != null && entry.requestCode >= 0 && !entry.caller.isDestroyed()) {
            shadowOf(entry.caller).callOnActivityResult(entry.requestCode,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (wasTop && under != null && !under.isFinishing()) {
            mStack.get(mStack.size() - 1).controller.restart().resume().visible();
        }
    }

    /** Starts what the app asked to start and closes what it finished; true if anything changed. */
    public boolean follow() {
        boolean changed = followServices();
        ShadowActivity.IntentForResult next;
        while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            Activity caller = top();
            if (intent.getComponent() == null) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                if (info != null && info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    intent = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                external.add(new External(next.intent, caller, next.requestCode));
            } else {
                start(intent, caller, next.requestCode);
            }
            changed = true;
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (i < mStack.size() && mStack.get(i).controller.get().isFinishing()) {
                close(mStack.get(i), true);
                changed = true;
            }
        }
        return changed;
    }

    /** Runs the services the app started (onStartCommand again for a running one) and ends those that stopped themselves. */
    private boolean followServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = mServices.get(intent.getComponent().getClassName());
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException ex) {
                    throw new IllegalStateException(ex);
                }
                mServices.put(intent.getComponent().getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, ++mStartId);
            changed = true;
        }
        for (String name : new ArrayList<>(mServices.keySet())) {
            if (shadowOf(mServices.get(name).get()).isStoppedBySelf()) {
                mServices.remove(name).destroy();
                changed = true;
            }
        }
        return changed;
    }

    /** Lets time pass on the main looper (fake clock) and for the app's background threads (real time). */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds; fails after 20 s of real time. */
    public void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; on screen: " + describe(top()));
            }
            run(20);
        }
    }

    /** Runs the app until an activity of this class is on top, and returns it. */
    public <T extends Activity> T waitFor(final Class<T> cls) {
        until(cls.getSimpleName(), () -> cls.isInstance(top()));
        return cls.cast(top());
    }

    /** The phone is turned: the top activity is made again from the state it saved, and returned. */
    public Activity turn() {
        ActivityController<? extends Activity> controller = mStack.get(mStack.size() - 1).controller;
        controller.recreate();
        run(100);
        return controller.get();
    }

    /** Presses the back key on the top activity. */
    public void back() {
        top().onBackPressed();
        run(100);
    }

    /** Closes every activity and service, as when the process ends. */
    public void closeAll() {
        while (!mStack.isEmpty()) close(mStack.get(mStack.size() - 1), false);
        for (ServiceController<? extends Service> service : mServices.values()) service.destroy();
        mServices.clear();
    }

    /** The visible texts of a screen and of the dialog shown over it, one line. */
    public static String describe(Activity activity) {
        if (activity == null) return "(no screen)";
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            texts.add("| dialog:");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return activity.getClass().getSimpleName() + ": " + String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
