/*
 * Stand-in for Google Play services' part in Firebase Cloud Messaging (not on this machine): the
 * registration token that Play services hands Firebase. token(...) does what Firebase does when
 * the token arrives: it keeps it in its token store, from where FirebaseMessaging.getToken()
 * answers it, and tells the app's messaging service (onNewToken). Firebase's store outlives a
 * test under Robolectric (it is static): reset() empties it. Messages themselves are handed to
 * the service by the test, built with RemoteMessage.Builder, as Firebase would.
 */
package stub;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FcmHost {

    /** The registration token for this app arrives from Play services. */
    public static void token(String token, Class<? extends FirebaseMessagingService> service) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String appVersion = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        // The default app's subtype is "", and the token is for its sender.
        call("saveToken", new Class<?>[]{String.class, String.class, String.class, String.class},
                "", FirebaseApp.getInstance().getOptions().getGcmSenderId(), token, appVersion);
        Robolectric.setupService(service).onNewToken(token);
    }

    /** Firebase forgets its tokens. */
    public static void reset() throws Exception {
        call("deleteAll", new Class<?>[0]);
    }

    /** Calls the token store that FirebaseMessaging keeps (made with its instance). */
    private static void call(String name, Class<?>[] types, Object... args) throws Exception {
        FirebaseMessaging.getInstance();
        Field storeField = FirebaseMessaging.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(null);
        Method method = store.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(store, args);
    }
}
