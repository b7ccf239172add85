/*
 * Drives one test page through JSON steps. step() acts on the first key it recognises, then drains
 * the main looper and calls android(), so whatever a step started is launched and printed before
 * the next step runs. Modules and components are built by reflection from names in the plugin
 * package and cached by name, so their state carries across steps. JS methods are matched by name
 * and get JSON arguments cast to their parameter types. Activities form a stack whose top,
 * front(), is where views, maps and taps are looked up. Create a host, run the steps, then call
 * close() to stop the server.
 */
package com.evralio.uniplugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.evralio.uniplugin.MarkerOverlay;
import com.evralio.uniplugin.cluster.Cluster;
import com.evralio.uniplugin.cluster.ClusterItem;
import com.evralio.uniplugin.event.MyEventManager;
import com.evralio.uniplugin.point.Point;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

/**
 * Plays the uni-app host for the plugin under Robolectric: it lays out a page, creates modules and
 * components, calls their JS methods and props, and prints every callback, fired event, posted
 * message, toast and started intent as one JSON line. It also does Android's part that Robolectric
 * leaves out: started services of the plugin are created and started, stopped ones destroyed, and
 * the plugin's own started activities are launched.
 */
public class UniHost {
    /**
     * Package that step names resolve in: a module or component named N becomes
     * com.evralio.uniplugin.N, and view id names are looked up as resources of this package.
     */
    private static final String PKG = "com.evralio.uniplugin";
    /**
     * Every printed line in print order, kept so tests can inspect them through linesOf.
     */
    public final List<JSONObject> lines = new ArrayList<>();
    public final BackendServer server;
    public final Activity page;
    public final UniSDKInstance instance;
    private final Application app = RuntimeEnvironment.getApplication();
    private final FrameLayout pageRoot;
    /**
     * Keyed by the step's name, so a later step naming the same module or component reuses the
     * instance and whatever state it holds.
     */
    private final Map<String, UniModule> modules = new HashMap<>();
    private final Map<String, UniComponent<?>> components = new HashMap<>();
    /**
     * Activity stack. Index 0 is the page built in the constructor and the last entry is front().
     * android() appends launched activities and drops finished ones, but never index 0.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Running services by class name; a second start of a running one only delivers another
     * command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * How many of the app's shown toasts are already printed, so each toast prints exactly once.
     */
    private int toastsSeen;
    /**
     * Counts location steps; each one pushes its fix's elapsed time a further minute ahead.
     */
    private int fixes;

    public UniHost(String dataFile) {
        // A device's runtime sets http.agent; the plugin's request code reads it.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        server = BackendServer.start(dataFile);
        // Publishes the server's address as a system property before any module or component
        // exists.
        System.setProperty("uniplugin.baseUrl", server.baseUrl());
        // utilcodex's provider does this at each app start; tests start a new app in the same JVM.
        com.blankj.utilcode.util.Utils.init(app);
        // setup() takes the activity through create, start and resume, so the page is live before
        // components are added to it.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activities.add(controller);
        page = controller.get();
        pageRoot = new FrameLayout(page);
        page.setContentView(pageRoot);
        instance = new UniSDKInstance(page);
        // Events that components fire through the shared instance print as event lines with their
        // type and params.
        instance.setEventListener((ref, type, params) -> print("event", type, "data", params));
        // Messages posted through MyEventManager print as post lines carrying their source and
        // data.
        MyEventManager.getMyEventManager().addListener("host", e -> print("post", e.getSource(), "data", e.getData()));
        // Clears the static latest-toast text that android() falls back on for toasts without a
        // message view.
        ShadowToast.reset();
    }

    public void close() {
        server.stop();
    }

    /**
     * Runs the steps in order; an exception in any step ends the run and propagates, and Example
     * still closes the host in its finally block.
     */
    public void run(JSONArray steps) throws Exception {
        for (int i = 0; i < steps.size(); i++) {
            step(steps.getJSONObject(i));
        }
    }

    /**
     * Only the first matching key in the chain below acts, so a step holding both "grant" and
     * "module" only grants. A step with no known key does nothing except idle the looper at the
     * end.
     */
    public void step(JSONObject s) throws Exception {
        if (s.containsKey("grant")) {
            shadowOf(app).grantPermissions(s.getJSONArray("grant").toArray(new String[0]));
        } else if (s.containsKey("install")) {
            for (Object name : s.getJSONArray("install")) {
                shadowOf(app.getPackageManager()).addPackage((String) name);
            }
        } else if (s.containsKey("location")) {
            JSONObject p = s.getJSONObject("location");
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(p.getDoubleValue("lat"));
            l.setLongitude(p.getDoubleValue("lng"));
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            // Fixes closer than a listener's interval are dropped, so each one is a minute later.
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + ++fixes * 60_000_000_000L);
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(l);
        } else if (s.containsKey("module")) {
            UniModule m = modules.get(s.getString("module"));
            if (m == null) {
                // The first use needs a public no-arg constructor. The module is bound to the
                // shared instance before its first call.
                m = (UniModule) Class.forName(PKG + "." + s.getString("module")).getConstructor().newInstance();
                m.mUniSDKInstance = instance;
                modules.put(s.getString("module"), m);
            }
            // "call" is required here; "args" may be absent, and then every non-callback parameter
            // gets null.
            call(m, s.getString("call"), s.getJSONArray("args"));
        } else if (s.containsKey("component")) {
            UniComponent<?> c = component(s.getString("component"));
            JSONObject props = s.getJSONObject("props");
            if (props != null) {
                // Each prop key is applied through every public method annotated with a
                // UniComponentProp of that name. The JSON value is cast to the method's first
                // parameter type, so "3" reaches an int setter as 3. Keys that no setter claims
                // are ignored.
                for (String key : props.keySet()) {
                    for (Method method : c.getClass().getMethods()) {
                        UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
                        if (prop != null && prop.name().equals(key)) {
                            method.invoke(c, (Object) TypeUtils.cast(props.get(key), method.getGenericParameterTypes()[0], ParserConfig.getGlobalInstance()));
                        }
                    }
                }
            }
            // For components "call" is optional, so a step may only set props; the props are
            // always applied before the call.
            if (s.containsKey("call")) {
                call(c, s.getString("call"), s.getJSONArray("args"));
            }
        } else if (s.containsKey("start")) {
            Class<?> activity;
            // The name is tried in the plugin package first, then as a fully qualified class name.
            try {
                activity = Class.forName(PKG + "." + s.getString("start"));
            } catch (ClassNotFoundException e) {
                activity = Class.forName(s.getString("start"));
            }
            Intent intent = new Intent(app, activity);
            JSONObject extras = s.getJSONObject("extras");
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Every extra is put as a String whatever its JSON type, so a number 5 arrives
                    // as "5".
                    intent.putExtra(key, extras.getString(key));
                }
            }
            // Only the request is made here. android(), run after this step, builds and launches
            // the activity when it belongs to the app's package.
            front().startActivity(intent);
        } else if (s.containsKey("tap")) {
            find(s.getString("tap")).performClick();
        } else if (s.containsKey("tapText")) {
            // Searches the front window for a visible TextView with exactly this text. It then
            // climbs to the nearest clickable ancestor, so naming a label clicks its row. If no
            // ancestor is clickable, the top view reached gets the click.
            View v = findText(front().getWindow().getDecorView(), s.getString("tapText"));
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            v.performClick();
        } else if (s.containsKey("tapMarker")) {
            // The index counts into the map's screen-marker list, the same order the markers step
            // prints.
            touchMarker(s.getIntValue("tapMarker"), 0, 0);
        } else if (s.containsKey("drag")) {
            JSONObject d = s.getJSONObject("drag");
            touchMarker(d.getIntValue("marker"), d.getIntValue("dx"), d.getIntValue("dy"));
        } else if (s.containsKey("type")) {
            JSONObject t = s.getJSONObject("type");
            for (String key : t.keySet()) {
                View v = find(key);
                // A SeekBar takes the value as int progress; any other view must be a TextView and
                // takes it as text.
                if (v instanceof SeekBar) {
                    ((SeekBar) v).setProgress(t.getIntValue(key));
                } else {
                    ((TextView) v).setText(t.getString(key));
                }
            }
        } else if (s.containsKey("overlay")) {
            overlay(s.getJSONArray("overlay"));
        } else if (s.containsKey("back")) {
            front().onBackPressed();
        } else if (s.containsKey("wait")) {
            // Real time and the main looper advance together in 20 ms slices, and android() runs
            // after each slice. Work posted with a delay can therefore start services, activities
            // or toasts during the wait; a wait of 100 gives about five slices.
            long end = System.currentTimeMillis() + s.getLongValue("wait");
            while (System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                android();
            }
        } else if (s.containsKey("read")) {
            // JSONObject(true) keeps insertion order, so the read line lists the ids in the step's
            // order.
            JSONObject read = new JSONObject(true);
            for (Object id : s.getJSONArray("read")) {
                read.put((String) id, textOf(find((String) id)));
            }
            print("read", read);
        } else if (s.containsKey("markers")) {
            JSONArray list = new JSONArray();
            for (Marker marker : map().getMapScreenMarkers()) {
                JSONObject o = new JSONObject(true);
                o.put("lat", marker.getPosition().latitude);
                o.put("lng", marker.getPosition().longitude);
                // Cluster markers also report how many items they hold, and the item type when
                // they hold exactly one.
                if (marker.getObject() instanceof Cluster) {
                    List<ClusterItem> items = ((Cluster) marker.getObject()).getClusterItems();
                    o.put("count", items.size());
                    if (items.size() == 1) {
                        o.put("type", items.get(0).getType());
                    }
                }
                list.add(o);
            }
            print("markers", list);
        } else if (s.containsKey("shot")) {
            View v = front().getWindow().getDecorView();
            // Needs a laid-out window: createBitmap rejects a zero width or height.
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream(s.getString("shot"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            print("shot", s.getString("shot"));
        }
        // After every step the main looper runs its pending work and android() reports what that
        // started, so a step's effects are printed before the next step begins.
        shadowOf(Looper.getMainLooper()).idle();
        android();
    }

    /** Creates the component once and shows its host view on the page, as the host does. */
    public UniComponent<?> component(String name) throws Exception {
        UniComponent<?> c = components.get(name);
        if (c == null) {
            // Components need a public constructor taking (UniSDKInstance, AbsVContainer,
            // AbsComponentData); each one gets fresh container and data objects.
            c = (UniComponent<?>) Class.forName(PKG + "." + name)
                    .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                    .newInstance(instance, new AbsVContainer(), new AbsComponentData());
            // Added full size, so later components sit above earlier ones in the page's
            // FrameLayout.
            pageRoot.addView(c.getHostView(), new FrameLayout.LayoutParams(-1, -1));
            c.onActivityResume();
            components.put(name, c);
        }
        return c;
    }

    /**
     * A caller of the MarkerOverlay library: puts the points on the front window's map (laying one,
     * centred on the first point, when it has none) and prints each tapped point.
     */
    private void overlay(JSONArray points) throws Exception {
        // A map already on the front window is reused and its camera is left as it is.
        if (findMap(front().getWindow().getDecorView()) == null) {
            // Beneath the window's content, so that components laid later stay on top.
            ((ViewGroup) front().findViewById(android.R.id.content)).addView(new MapView(front()), 0, new FrameLayout.LayoutParams(-1, -1));
            JSONObject first = points.getJSONObject(0);
            // A new map is centred on the first point at zoom 14, so points needs at least one
            // entry.
            map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(first.getDoubleValue("lat"), first.getDoubleValue("lng")), 14));
        }
        MarkerOverlay overlay = new MarkerOverlay(map(), front());
        GradientDrawable green = new GradientDrawable();
        green.setColor(Color.rgb(0, 150, 80));
        green.setSize(30, 30);
        // Type 1 points get a 30 px green dot; the renderer returns null for every other type.
        overlay.setPointRender(type -> type == 1 ? green : null);
        overlay.setPointClickListener((marker, point) -> {
            JSONObject o = new JSONObject(true);
            o.put("lat", point.getLatLng().latitude);
            o.put("lng", point.getLatLng().longitude);
            o.put("type", point.getType());
            print("point", o);
        });
        // Holds the last point added. Once its marker exists, the earlier ones exist too; the poll
        // below gives up after 100 tries of 20 ms, about 2 s, with or without a marker.
        Point last = null;
        for (Object o : points) {
            JSONObject p = (JSONObject) o;
            last = new Point(new LatLng(p.getDoubleValue("lat"), p.getDoubleValue("lng")), p.getIntValue("type"));
            overlay.addPoint(last);
        }
        // The overlay adds its markers on its own thread, in order.
        for (int i = 0; i < 100 && last.getMarker() == null; i++) {
            Thread.sleep(20);
        }
    }

    private void call(Object target, String name, JSONArray args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getAnnotation(UniJSMethod.class) == null) {
                continue;
            }
            Type[] types = method.getGenericParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == UniJSCallback.class) {
                    values[i] = callback(name);
                } else {
                    // Parameters past the end of args, or all of them when args is absent, are
                    // cast from null.
                    values[i] = TypeUtils.cast(args == null || next >= args.size() ? null : args.get(next), types[i], ParserConfig.getGlobalInstance());
                    next++;
                }
            }
            Object value = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                print("return", name, "value", value);
            }
            return;
        }
        throw new IllegalArgumentException("no @UniJSMethod " + name);
    }

    /**
     * keepAlive in the printed line tells a one-shot invoke from invokeAndKeepAlive.
     */
    private UniJSCallback callback(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                print("callback", name, "keepAlive", false, "data", data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                print("callback", name, "keepAlive", true, "data", data);
            }
        };
    }

    /** Android's part: started activities and services, stopped services, toasts. */
    private void android() {
        // Every started activity prints as an intent line, including ones aimed outside the app;
        // only those in the app's own package are launched.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            print("intent", intent.getAction(), "data", intent.getDataString(),
                    "component", intent.getComponent() == null ? null : intent.getComponent().getClassName());
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                activities.add(Robolectric.buildActivity(classOf(intent), intent).setup());
            }
        }
        // Stops first: a stop and a restart in one step (trackLocation) must leave the service running.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            print("service", intent.getComponent().getClassName(), "action", "stop");
            ServiceController<? extends Service> sc = services.remove(intent.getComponent().getClassName());
            if (sc != null) {
                sc.destroy();
            }
        }
        // A start for a service that is already running reuses its controller; only a new one is
        // created first. Every command is delivered with flags 0 and start id 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            print("service", intent.getComponent().getClassName(), "action", "start");
            ServiceController<? extends Service> sc = services.get(intent.getComponent().getClassName());
            if (sc == null) {
                sc = Robolectric.buildService(classOf(intent), intent).create();
                services.put(intent.getComponent().getClassName(), sc);
            }
            sc.withIntent(intent).startCommand(0, 1);
        }
        // Walks from the top down to index 1, so the page is never torn down. Finishing activities
        // are paused, stopped and destroyed, then printed with their result code.
        for (int i = activities.size() - 1; i > 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                Activity a = activities.remove(i).pause().stop().destroy().get();
                print("finished", a.getClass().getSimpleName(), "resultCode", shadowOf(a).getResultCode());
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            View v = toasts.get(toastsSeen).getView();
            TextView message = v == null ? null : v.findViewById(android.R.id.message);
            // Prefers the text of the toast view's message; a toast without one falls back to the
            // latest toast's text.
            print("toast", message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity front() {
        return activities.get(activities.size() - 1).get();
    }

    /**
     * The name is resolved as an id resource of the plugin package and searched only in the front
     * window. A missing view throws instead of returning null.
     */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", PKG);
        View v = front().getWindow().getDecorView().findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return v;
    }

    /**
     * Invisible subtrees are skipped. Children are searched last to first, so the topmost match in
     * drawing order wins.
     */
    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A CompoundButton reads as its text plus " [on]" or " [off]", and a TextView as its text. A
     * group joins its children's non-empty texts with single spaces, so children "A", "" and "B"
     * give "A B". Any other view gives "".
     */
    public static String textOf(View v) {
        if (v instanceof CompoundButton) {
            return ((CompoundButton) v).getText() + (((CompoundButton) v).isChecked() ? " [on]" : " [off]");
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = textOf(((ViewGroup) v).getChildAt(i));
                sb.append(sb.length() > 0 && t.length() > 0 ? " " : "").append(t);
            }
        }
        return sb.toString();
    }

    /** The front window's topmost map view. */
    public View mapView() {
        View v = findMap(front().getWindow().getDecorView());
        if (v == null) {
            throw new IllegalStateException("no map on the front window");
        }
        return v;
    }

    /**
     * Children are searched last to first, so the map drawn on top wins.
     */
    private static View findMap(View v) {
        if (v instanceof TextureMapView || v instanceof MapView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = findMap(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public AMap map() {
        View v = mapView();
        return v instanceof TextureMapView ? ((TextureMapView) v).getMap() : ((MapView) v).getMap();
    }

    /** Touches the n-th marker on its icon and, when dx or dy is given, drags it that far. */
    private void touchMarker(int n, int dx, int dy) {
        View v = mapView();
        Marker marker = map().getMapScreenMarkers().get(n);
        android.graphics.Point p = map().getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getOptions().getIcon().getBitmap();
        float x = p.x + (0.5f - marker.getOptions().getAnchorU()) * icon.getWidth();
        float y = p.y + (0.5f - marker.getOptions().getAnchorV()) * icon.getHeight();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Prints one JSON line of key/value pairs and keeps it for tests. */
    public void print(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1] instanceof String || pairs[i + 1] == null ? pairs[i + 1] : JSON.toJSON(pairs[i + 1]));
        }
        lines.add(o);
        System.out.println(JSON.toJSONString(o, SerializerFeature.WriteMapNullValue));
    }

    /** The lines printed so far whose first key is kind (e.g. "callback", "event", "toast"). */
    public List<JSONObject> linesOf(String kind) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : lines) {
            if (o.containsKey(kind)) {
                found.add(o);
            }
        }
        return found;
    }
}
