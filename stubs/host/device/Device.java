/*
 * Device stand-in: the host's part that Android would do, under Robolectric. It starts the
 * replacement server, launches the manifest's launcher activity, reads typed commands, launches
 * the activities the app starts, delivers their results, runs the looper and background work until
 * the app is idle, and prints the screen after each command. Run through stubs/run.
 */
package device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    final Application app = RuntimeEnvironment.getApplication();
    /** The back stack, bottom first. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The activity that asked for a result, and its request code, by the activity started for it. */
    final List<Object[]> waiting = new ArrayList<>();
    /** Intents handed to other apps (browser, dialer, mail, share) since the last screen. */
    final List<Intent> handedOn = new ArrayList<>();
    int toastsSeen;

    /** The entry of stubs/run: one command a line from -Ddevice.input (or standard input). */
    @Test
    public void run() throws Exception {
        String input = System.getProperty("device.input");
        BufferedReader in = new BufferedReader(new InputStreamReader(
                input == null ? System.in : new FileInputStream(input), StandardCharsets.UTF_8));
        PrintStream screen = System.out;
        // the app's and the host's own log goes to a file, the screens to standard output
        PrintStream log = new PrintStream(new FileOutputStream("target/device.log"), true, "UTF-8");
        System.setOut(log);
        System.setErr(log);
        screen.println(launch());
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                screen.println("> " + line.trim());
                try {
                    screen.println(command(line.trim()));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    screen.println("! " + e);
                }
            }
        }
    }

    /** Starts the replacement server, then the launcher activity of the manifest. */
    public String launch() throws Exception {
        ReplacementServer.start();
        network("wifi");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return start(launcher);
    }

    /** Routes an intent as the system would, then runs the app until it is idle. */
    public String start(Intent intent) {
        route(intent, null, -1);
        return settle();
    }

    public String command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String arg = words.length > 1 ? line.substring(line.indexOf(words[1])) : "";
        switch (words[0]) {
            case "tap":
                tap(arg);
                break;
            case "type":
                ((EditText) find(words[1], false)).setText(words.length > 2 ? words[2] : "");
                break;
            case "ime":
                EditText field = (EditText) find(arg, false);
                field.onEditorAction(field.getImeOptions() & 0xff);
                break;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "scroll":
                ((AdapterView<?>) find(words[1], false)).setSelection(Integer.parseInt(words[2]));
                break;
            case "drawer":
                ((DrawerLayout) find("drawer_layout", false)).openDrawer(GravityCompat.START, false);
                break;
            case "menu":
                menu(arg);
                break;
            case "dialog":
                tapIn(topDialog().getWindow().getDecorView(), arg);
                break;
            case "grant":
            case "deny":
                permission(words[0].equals("grant"));
                break;
            case "network":
                network(arg);
                break;
            case "open":
                route(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)), null, -1);
                break;
            case "start":
                route(explicit(words[1], words.length > 2 ? words[2] : ""), null, -1);
                break;
            case "screenshot":
                screenshot(arg);
                return settle() + "\nsaved " + arg;
            default:
                throw new IllegalArgumentException("unknown command: " + words[0]);
        }
        return settle();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    // ---- the host's part ----

    void route(Intent intent, Activity requester, int requestCode) {
        PackageManager pm = app.getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null) {
            Intent own = new Intent(intent).setPackage(app.getPackageName());
            List<ResolveInfo> found = pm.queryIntentActivities(own, 0);
            if (!found.isEmpty()) {
                // When several of the app's activities match an implicit intent, the first one
                // found is started, where Android would show a chooser unless one is set as the
                // default.
                component = new ComponentName(app, found.get(0).activityInfo.name);
            }
        }
        // An intent that resolves to nothing in the app is only listed in the next report and
        // never started; Android would open the other app or throw ActivityNotFoundException.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            handedOn.add(intent);
            return;
        }
        int flags = intent.getFlags();
        // CLEAR_TASK empties the whole stack here even without FLAG_ACTIVITY_NEW_TASK, which
        // Android needs alongside it.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.size() - 1);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // CLEAR_TOP closes the first matching activity with everything above it and always
            // builds a new one; FLAG_ACTIVITY_SINGLE_TOP and launch modes are not read, so
            // Android's onNewIntent delivery never happens.
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getComponentName().equals(component)) {
                    while (stack.size() > i) {
                        close(stack.size() - 1);
                    }
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            Activity below = top();
            if ((below.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
                below.finish();
            }
            // The activity below is only paused, never stopped, and is later just resumed, whereas
            // Android stops an activity that a new full-screen one covers and restarts it on
            // return.
            stack.get(stack.size() - 1).pause();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent).setComponent(component));
        stack.add(controller);
        if (requester != null) {
            waiting.add(new Object[]{controller.get(), requester, requestCode});
        }
        controller.setup();
    }

    void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity activity = controller.get();
        if (!activity.isFinishing()) {
            activity.finish();
        }
        controller.pause().stop().destroy();
        for (Object[] wait : new ArrayList<>(waiting)) {
            if (wait[0] == activity) {
                waiting.remove(wait);
                ShadowActivity result = shadowOf(activity);
                shadowOf((Activity) wait[1]).receiveResult(activity.getIntent(), result.getResultCode(), result.getResultIntent());
            }
        }
    }

    /** Runs the looper, timers and background work; returns the screen once nothing changes. */
    public String settle() {
        String screen = null;
        long quietSince = System.currentTimeMillis(), end = quietSince + 60_000;
        while (System.currentTimeMillis() < end) {
            // The looper's clock moves 100 ms per round, however long the round takes in real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean moved = step();
            if (!stack.isEmpty()) {
                // a frame: drawing runs the views' scrolls and slides (the drawer's among them)
                frame();
            }
            // a new toast counts as a change too
            String now = describe() + shadowOf(app).getShownToasts().size();
            boolean working = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            if (moved || working || !now.equals(screen) || !shadowOf(Looper.getMainLooper()).isIdle()) {
                screen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return report();
    }

    /** Starts what the app asked to start and closes what it finished. */
    boolean step() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent == next) {
                shadowOf(app).getNextStartedActivityForResult();
                route(next, stack.isEmpty() ? null : top(), forResult.requestCode);
            } else {
                route(next, null, -1);
            }
            moved = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                close(i);
                moved = true;
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).resume();
                }
            }
        }
        return moved;
    }

    void permission(boolean grant) {
        Activity activity = top();
        // Every permission of the latest request gets the same answer at once, sent straight to
        // the top activity, while Android's dialog asks about each one.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public void network(String state) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo info = state.equals("off") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                state.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** "Name key=value key:int=2": an intent for one of the app's activities, with extras. */
    Intent explicit(String name, String extras) {
        Intent intent = new Intent().setClassName(app, name.contains(".") ? name : app.getPackageName() + ".activities." + name);
        for (String pair : extras.trim().isEmpty() ? new String[0] : extras.trim().split("\\s+")) {
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    void menu(String which) {
        Toolbar toolbar = first(top().getWindow().getDecorView(), Toolbar.class);
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (which.equals(idName(item.getItemId())) || which.equals(String.valueOf(item.getTitle()))) {
                top().onOptionsItemSelected(item);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + which);
    }

    // ---- finding and tapping views ----

    Dialog topDialog() {
        Dialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                latest = dialog;
            }
        }
        return latest;
    }

    View window() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** A view by id name (shown or not), or a shown view by its text or description. */
    public View find(String which, boolean textToo) {
        View view = find(window(), which, textToo);
        if (view == null) {
            throw new IllegalArgumentException("no view " + which);
        }
        return view;
    }

    View find(View view, String which, boolean textToo) {
        if (which.equals(idName(view.getId()))) {
            return view;
        }
        // An id name matches even a hidden view, so a command can reach a view a user could not
        // see.
        if (textToo && view.isShown() && !(view instanceof EditText) && which.equals(label(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), which, textToo);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void tap(String which) {
        tapIn(window(), which);
    }

    /** Clicks the view or its nearest clickable parent; a list row without one is an item click. */
    void tapIn(View root, String which) {
        View view = find(root, which, true);
        if (view == null) {
            throw new IllegalArgumentException("no view " + which);
        }
        // Clicks go through performClick and performItemClick, not touch events, so a disabled
        // view still runs its listener, unlike a real tap.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    String idName(int id) {
        if (id == View.NO_ID) {
            return null;
        }
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String label(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        return view.getContentDescription() == null ? null : view.getContentDescription().toString();
    }

    // ---- the screen ----

    String describe() {
        if (stack.isEmpty()) {
            return "(no activity)";
        }
        StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        texts(top().getWindow().getDecorView(), out, "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("dialog:\n");
                texts(dialog.getWindow().getDecorView(), out, "  ");
            }
        }
        return out.toString();
    }

    void texts(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        String label = label(view);
        if (label != null && !(view instanceof EditText)) {
            String id = idName(view.getId());
            out.append(indent).append(id == null ? "" : "[" + id + "] ").append(view instanceof ImageView ? "(image) " : "")
                    .append(label.replace("\n", " / ")).append('\n');
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append(indent).append("[").append(idName(view.getId())).append("] field: ").append(field.getText())
                    .append(field.getText().length() == 0 && field.getHint() != null ? "(" + field.getHint() + ")" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group instanceof AdapterView) {
                    out.append(indent).append("row ").append(((AdapterView<?>) group).getFirstVisiblePosition() + i).append(":\n");
                }
                texts(group.getChildAt(i), out, group instanceof AdapterView ? indent + "  " : indent);
            }
        }
    }

    String report() {
        StringBuilder out = new StringBuilder(describe());
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.append("toast: ").append((String) ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text")).append('\n');
        }
        for (Intent intent : handedOn) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                out.append("asks for permission: ").append(String.join(", ",
                        intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))).append('\n');
                continue;
            }
            out.append("to another app: ").append(intent.getAction()).append(intent.getData() == null ? "" : " " + intent.getData());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    out.append(" ").append(key).append("=").append(String.valueOf(extras.get(key)).replace("\n", " / "));
                }
            }
            out.append('\n');
        }
        handedOn.clear();
        return out.toString();
    }

    /** Draws the top window, as a frame of the screen would. */
    Bitmap frame() {
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    void screenshot(String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
