/*
 * Stand-in for the fused location provider of Google Play services (not on this machine), a
 * Robolectric shadow of LocationServices (AppRunner's host: robolectric.properties names it). The
 * client that getFusedLocationProviderClient hands the app answers from the device's location as
 * Robolectric's LocationManager holds it: getLastLocation is the newest fix a provider holds, or
 * null when none holds one; requestLocationUpdates passes each later fix (a test's
 * ShadowLocationManager.simulateLocation) to the callback on the looper given, until
 * removeLocationUpdates. The app calls no other member of the client: those are refused.
 */
package stub;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class LocationHost {

    /** The update requests that stand, by the app's callback (the provider keeps them, not the client). */
    private static final Map<LocationCallback, LocationListener> requests = new HashMap<>();

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return client(activity);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return client(context);
    }

    private static FusedLocationProviderClient client(Context context) {
        LocationManager manager = context.getSystemService(LocationManager.class);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    String call = method.getName() + (args == null ? 0 : args.length);
                    switch (call) {
                        case "getLastLocation0":
                            Location newest = null;
                            for (String provider : manager.getAllProviders()) {
                                Location fix = manager.getLastKnownLocation(provider);
                                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                                    newest = fix;
                                }
                            }
                            return Tasks.forResult(newest);
                        case "requestLocationUpdates3":
                            // Only the form whose second argument is a LocationCallback is served;
                            // the fused client's other three-argument forms fall through to the
                            // refusal below.
                            if (args[1] instanceof LocationCallback) {
                                LocationCallback callback = (LocationCallback) args[1];
                                LocationListener listener = fix -> callback.onLocationResult(LocationResult.create(List.of(fix)));
                                requests.put(callback, listener);
                                // The LocationRequest in args[0] is ignored here, so its interval
                                // and priority play no part, unlike in the fused provider, which
                                // keeps to them.
                                manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, listener, (Looper) args[2]);
                                return Tasks.forResult(null);
                            }
                            break;
                        case "removeLocationUpdates1":
                            if (args[0] instanceof LocationCallback) {
                                LocationListener listener = requests.remove(args[0]);
                                if (listener != null) {
                                    manager.removeUpdates(listener);
                                }
                                return Tasks.forResult(null);
                            }
                            break;
                        case "equals1":
                            return proxy == args[0];
                        case "hashCode0":
                            return System.identityHashCode(proxy);
                        case "toString0":
                            return "FusedLocationProviderClient (location host stand-in)";
                        default:
                    }
                    throw new UnsupportedOperationException(method + " is not made by the app");
                });
    }
}
