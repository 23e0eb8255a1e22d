// Stand-in for the Android device (the host program): starts the API server stand-in, points the
// app's setting at it and starts the app from SplashActivity under Robolectric, doing the host's
// part and no more: it starts the activities and services the app asks for, and reads user steps
// from a file (-Dsteps=FILE), printing after each what is on the screen. It asserts nothing.
// Steps, one a line: tap ID|"TEXT" · type ID TEXT · back · wait MS · pick ID INDEX ·
// permission grant|deny · answer ok|cancel (the system prompt started for a result, such as the
// VPN consent) · installer ok|cancel (the package installer or uninstaller the app opened: ok
// installs the package the downloaded file names, or removes the package, with the system's
// package broadcast) · screenshot FILE.png · sms PHONE (the user reads the SMS code the server
// sent to PHONE and types it digit by digit into the focused box) · server NAME VALUE (sets a public
// int or String field of the stand-in server, ApiServer's or its home's (HomeActions), read from the
// app's next request on: e.g. appVersion 1.1, appForced 1, newestAndroid 14, sessionState 1,
// tokenSeconds 20, bindVipDays 0) · device PACKAGE VERSION (the device holds that package at that
// version, installed as the installer step does, with the package broadcast). Lines starting with #
// are skipped.
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import apiserver.ApiServer;
import app.download.ServerConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowVpnBuilder.class)
public class StartApp {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private ShadowActivity.IntentForResult prompt;
    private Activity promptOwner;
    private int toastsSeen;
    private ApiServer server;
    /** The package installer or uninstaller the app opened last, until it is answered. */
    private Intent installer;
    private static final String APK = "application/vnd.android.package-archive";

    @Test
    public void run() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ServerConfig.BASE_URL_PROPERTY, server.baseUrl);
        System.setProperty(ServerConfig.PUBLIC_KEY_PROPERTY, server.publicKey);
        ShadowChoreographer.setPaused(true);
        ComponentName packageInstaller = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(packageInstaller);
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addDataType(APK);
        packages.addIntentFilterForActivity(packageInstaller, apk);
        String steps = System.getProperty("steps", "");
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(app(), "com.briratro.quickplay.SplashActivity");
        open(launch);
        report("start");
        if (!steps.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    step(line);
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                report(line);
            }
        }
        server.stop();
    }

    private static String app() {
        return RuntimeEnvironment.getApplication().getPackageName();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void step(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "tap":
                tap(line.substring(4).trim());
                break;
            // The whole text is set in one call, so a TextWatcher sees a single change and no key
            // events or input method take part, unlike typing on a device, which arrives a
            // character at a time.
            case "type":
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                back();
                break;
            case "wait":
                advance(Long.parseLong(words[1]));
                break;
            case "pick":
                ((Spinner) find(words[1])).setSelection(Integer.parseInt(words[2]));
                break;
            case "permission":
                answerPermission(words[1].equals("grant"));
                break;
            case "answer":
                if (prompt != null) {
                    shadowOf(promptOwner).receiveResult(prompt.intent, words[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                    prompt = null;
                }
                break;
            case "installer":
                if (installer != null && words[1].equals("ok")) {
                    install(installer);
                }
                installer = null;
                break;
            case "screenshot":
                screenshot(words[1]);
                break;
            case "server":
                setServerField(words[1], words.length > 2 ? words[2] : "");
                break;
            case "device":
                installPackage(words[1], words[2]);
                break;
            case "sms":
                for (char digit : server.smsCodes.get(words[1]).toCharArray()) {
                    ((TextView) windows().get(0).findFocus()).append(String.valueOf(digit));
                    advance(100);
                }
                break;
            default:
                System.out.println("! unknown step");
        }
    }

    /** The windows to search, topmost first: showing dialogs, then the activity. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", app());
        for (View root : windows()) {
            View view = root.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + idName);
    }

    private void tap(String target) {
        if (!target.startsWith("\"")) {
            find(target).performClick();
            return;
        }
        String text = target.replace("\"", "");
        for (View root : windows()) {
            TextView view = findText(root, text);
            if (view != null) {
                CharSequence all = view.getText();
                if (all instanceof Spanned) {
                    int at = all.toString().indexOf(text);
                    ClickableSpan[] spans = ((Spanned) all).getSpans(at, at + text.length(), ClickableSpan.class);
                    if (spans.length > 0) {
                        spans[0].onClick(view);
                        return;
                    }
                }
                View clickable = view;
                while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                    clickable = (View) clickable.getParent();
                }
                // performClick runs only the click listener, whereas a finger on a device goes
                // through the touch path, so OnTouchListeners and pressed states see nothing here.
                clickable.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no text " + text);
    }

    private static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A back key press, down and up, to the topmost window. */
    private void back() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                dialogs.get(i).dispatchKeyEvent(down);
                dialogs.get(i).dispatchKeyEvent(up);
                return;
            }
        }
        top().dispatchKeyEvent(down);
        top().dispatchKeyEvent(up);
    }

    private void answerPermission(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, -1);
        }
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The activity's window with each open dialog drawn centred over it. */
    private void screenshot(String file) throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                canvas.save();
                // Every dialog is centred and nothing is dimmed behind it, whatever the window's
                // gravity, offsets and dim amount, which a device would apply.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets the app's clock run: the main looper in steps, with real time for its network threads. */
    private void advance(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            // The main looper's clock moves 50 ms for every 10 ms of real sleep, so network
            // threads get a fifth of the time the app's timers see; wait 120 idles 50, 50 and then
            // 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - done)));
            Thread.sleep(10);
            host();
        }
    }

    /** The host's part after each event: start what the app asked for, close what finished. */
    private void host() {
        Application application = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(application).getNextStartedActivity()) != null) {
            open(next);
        }
        // the started-for-result list is the process's own: the prompt is the foreground activity's
        // (Robolectric lists plain starts there too, with request code -1; permission requests are
        // answered by the permission step)
        ShadowActivity.IntentForResult forResult;
        while (top() != null && (forResult = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            if (forResult.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(forResult.intent.getAction())) {
                prompt = forResult;
                promptOwner = top();
            }
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            // The finishing activity is paused, stopped and destroyed before the one below it
            // restarts and resumes, whereas Android resumes the one below before it stops and
            // destroys the finished one.
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        Intent service;
        while ((service = shadowOf(application).getNextStartedService()) != null) {
            startService(service);
        }
        while ((service = shadowOf(application).getNextStoppedService()) != null) {
            stopService(service.getComponent().getClassName());
        }
        for (ServiceController<? extends Service> controller : new ArrayList<>(services)) {
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                services.remove(controller);
                controller.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        // Intents for other packages start nothing here; they are printed, and only an uninstall
        // or an APK view is kept for the installer step, whereas a device would open the other
        // app.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app())) {
            System.out.println("system: " + intent);
            if (Intent.ACTION_DELETE.equals(intent.getAction()) || APK.equals(intent.getType())) {
                installer = intent;
            }
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            for (ActivityController<? extends Activity> controller : stack) {
                boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && controller == stack.get(stack.size() - 1);
                // A MainActivity already on the stack always takes the intent through onNewIntent
                // and keeps the activities above it, whatever the flags; Android decides this by
                // the manifest's launch mode and the intent's flags.
                if (controller.get().getClass() == type && (singleTop || type.getSimpleName().equals("MainActivity"))) {
                    controller.newIntent(intent);
                    return;
                }
            }
            if (top() != null) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (top() != null) {
                stack.get(stack.size() - 1).stop();
            }
            stack.add(controller);
        } catch (ClassNotFoundException e) {
            System.out.println("system: " + intent);
        }
    }

    /** The package installer's part: the file names its package and version (as the server's do). */
    private void install(Intent intent) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        if (Intent.ACTION_DELETE.equals(intent.getAction())) {
            String name = intent.getData().getSchemeSpecificPart();
            // The package is removed with a bare PACKAGE_REMOVED broadcast that carries none of
            // the extras Android adds, such as EXTRA_UID.
            packages.removePackage(name);
            application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + name)));
            return;
        }
        // The downloaded file is read as a properties file with package and version keys, not
        // parsed as an APK, and the package goes in with no user confirmation.
        File apk = providedFile(intent.getData());
        Properties file = new Properties();
        try (InputStream in = new FileInputStream(apk)) {
            file.load(in);
        }
        // the device's package parser, for the app's getPackageArchiveInfo on the same file
        PackageInfo archive = new PackageInfo();
        archive.packageName = file.getProperty("package");
        packages.setPackageArchiveInfo(apk.getCanonicalPath(), archive);
        installPackage(file.getProperty("package"), file.getProperty("version"));
    }

    /** Installs the package at the version, or replaces it, with the system's package broadcast. */
    private void installPackage(String packageName, String version) {
        Application application = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        if (info.packageName == null || info.packageName.equals(app())) {
            System.out.println("! the host installs no such file (nor the app over itself)");
            return;
        }
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        boolean replacing = packages.getInternalMutablePackageInfo(info.packageName) != null;
        // A replacement sends no PACKAGE_REMOVED first, whereas Android sends one with
        // EXTRA_REPLACING set before PACKAGE_ADDED and PACKAGE_REPLACED.
        packages.installPackage(info);
        Uri data = Uri.parse("package:" + info.packageName);
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, data).putExtra(Intent.EXTRA_REPLACING, replacing));
        if (replacing) {
            application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, data));
        }
    }

    /** Sets a public int or String field of the stand-in server, or else of its home tab's state. */
    private void setServerField(String name, String value) throws Exception {
        for (Object owner : new Object[]{server, server.home}) {
            try {
                java.lang.reflect.Field field = owner.getClass().getField(name);
                if (!java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    synchronized (server) { // the server answers each request holding this lock
                        field.set(owner, field.getType() == int.class ? (Object) Integer.parseInt(value) : value);
                    }
                    return;
                }
            } catch (NoSuchFieldException e) {
                // the other owner's
            }
        }
        throw new IllegalArgumentException("no settable server field " + name);
    }

    /**
     * The file behind the app's FileProvider address, by the provider's own path list (reading it
     * through the content resolver needs file descriptors this JVM won't open).
     */
    private static File providedFile(Uri uri) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PackageManager pm = application.getPackageManager();
        XmlResourceParser paths = pm.resolveContentProvider(uri.getAuthority(), PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");
        String root = uri.getPathSegments().get(0);
        String rest = uri.getPath().substring(root.length() + 2);
        while (paths.next() != XmlResourceParser.END_DOCUMENT) {
            if (paths.getEventType() == XmlResourceParser.START_TAG && root.equals(paths.getAttributeValue(null, "name"))) {
                // Only cache-path, external-cache-path and files-path are mapped; other
                // FileProvider tags, such as external-files-path, get a null base here, so their
                // path resolves against the working directory.
                File base = paths.getName().equals("cache-path") ? application.getCacheDir()
                        : paths.getName().equals("external-cache-path") ? application.getExternalCacheDir()
                        : paths.getName().equals("files-path") ? application.getFilesDir() : null;
                return new File(new File(base, paths.getAttributeValue(null, "path")), rest);
            }
        }
        throw new IllegalArgumentException("no file for " + uri);
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            for (ServiceController<? extends Service> controller : services) {
                if (controller.get().getClass() == type) {
                    // Every start uses start id 1, whereas Android gives each start a new,
                    // increasing id that stopSelf(int) compares with the latest.
                    controller.withIntent(intent).startCommand(0, 1);
                    return;
                }
            }
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            services.add(controller);
        } catch (Exception e) {
            System.out.println("! service " + intent + ": " + e);
        }
    }

    private void stopService(String className) {
        for (ServiceController<? extends Service> controller : new ArrayList<>(services)) {
            if (controller.get().getClass().getName().equals(className)) {
                services.remove(controller);
                controller.destroy();
            }
        }
    }

    private void report(String step) throws InterruptedException {
        advance(200);
        System.out.println("> " + step);
        System.out.println("  activity: " + (top() == null ? "-" : top().getClass().getSimpleName()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        List<Toast> toasts = shadowOf((Application) RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            System.out.println("  toast: " + toastText(toasts.get(i)));
        }
        toastsSeen = toasts.size();
        if (top() != null) {
            System.out.println("  texts: " + texts(top().getWindow().getDecorView()));
        }
    }

    private static String toastText(Toast toast) {
        try {
            java.lang.reflect.Field text = Shadow.extract(toast).getClass().getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(Shadow.extract(toast)));
        } catch (Exception e) {
            return "?";
        }
    }

    private static String texts(View view) {
        List<String> all = new ArrayList<>();
        collect(view, all);
        return String.join(" | ", all);
    }

    private static void collect(View view, List<String> all) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            all.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
