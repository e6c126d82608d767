/*
 * Stand-in for the maps module of Google Play services, the host that draws MapFragment's map (it
 * is not on this machine). The maps library loads the module's creator from Play services and
 * keeps it in a cache; install() puts this creator there, so that the real MapFragment,
 * MapsInitializer, GoogleMap and CameraUpdateFactory run as on a device: the fragment hands its
 * map to getMapAsync's callbacks on the main looper, the map keeps the camera position it is moved
 * to, and drag(...) is the user dragging the map. Every other call of the module answers its
 * default (nothing drawn). uninstall() takes it away again: the cache outlives a test.
 */
package stub;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;

public class MapsHost {

    private static CameraPosition camera;
    private static int mapType;

    /** Makes the maps module available to the app, with the camera not yet placed. */
    public static void install() throws Exception {
        camera = null;
        mapType = 0;
        IGoogleMapDelegate map = module(IGoogleMapDelegate.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "moveCamera":
                    camera = (CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return null;
                case "getCameraPosition":
                    return camera;
                case "setMapType":
                    mapType = (Integer) args[0];
                    return null;
                default:
                    // Calls not named above come here, among them animateCamera and getMapType. So
                    // animateCamera leaves the camera where it was, and getMapType answers 0
                    // whatever setMapType stored. The real map moves on animateCamera and reports
                    // the type last set.
                    return null;
            }
        });
        IMapFragmentDelegate fragment = module(IMapFragmentDelegate.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "onCreateView":
                    return ObjectWrapper.wrap(new FrameLayout(RuntimeEnvironment.getApplication()));
                case "getMapAsync":
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            ((zzar) args[0]).zzb(map);
                        } catch (android.os.RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    return null;
                default:
                    return null;
            }
        });
        // Only newCameraPosition yields a camera update here, and it wraps the position itself.
        // The factory's other methods answer null, unlike the real module, where newLatLng, zoomTo
        // and the rest each build a camera move.
        ICameraUpdateFactoryDelegate cameraUpdates = module(ICameraUpdateFactoryDelegate.class, (proxy, method, args) ->
                method.getName().equals("newCameraPosition") ? ObjectWrapper.wrap(args[0]) : null);
        Object bitmaps = module(com.google.android.gms.internal.maps.zzi.class, (proxy, method, args) -> null);
        zzf creator = module(zzf.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "zzd":
                    return 1;
                case "zze":
                    return cameraUpdates;
                case "zzf":
                    return fragment;
                case "zzj":
                    return bitmaps;
                default:
                    return null;
            }
        });
        // The library's cache of the module's creator.
        Field cache = Class.forName("com.google.android.gms.maps.internal.zzca").getDeclaredField("zzc");
        cache.setAccessible(true);
        cache.set(null, creator);
    }

    /** Play services is gone again (as before install()). */
    public static void uninstall() throws Exception {
        Field cache = Class.forName("com.google.android.gms.maps.internal.zzca").getDeclaredField("zzc");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /** Where the map's centre is now, or null before the app has placed the camera. */
    public static CameraPosition camera() {
        return camera;
    }

    public static int mapType() {
        return mapType;
    }

    /** The user drags the map until its centre is at the given point. */
    public static void drag(double latitude, double longitude) {
        camera = new CameraPosition(new LatLng(latitude, longitude), camera.zoom, camera.tilt, camera.bearing);
    }

    /** One interface of the module: calls go to answer; what it leaves null gets the type's default. */
    @SuppressWarnings("unchecked")
    private static <T> T module(Class<T> type, InvocationHandler answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return type.getSimpleName() + " (maps host stand-in)";
                }
            }
            Object reply = answer.invoke(proxy, method, args);
            Class<?> kind = method.getReturnType();
            if (reply != null || !kind.isPrimitive() || kind == void.class) {
                return reply;
            }
            return kind == boolean.class ? (Object) false : kind == float.class ? (Object) 0f
                    : kind == long.class ? (Object) 0L : kind == double.class ? (Object) 0d : (Object) 0;
        });
    }
}
