/*
 * Stand-in for the platform's geocoding service, the host behind android.location.Geocoder (a
 * Robolectric shadow, AppRunner's host: robolectric.properties names it). Robolectric's
 * own ShadowGeocoder answers only what a test gave that one Geocoder object, and the app makes a
 * new one for each lookup. This service knows a few places and answers, in the Geocoder's
 * language, the one nearest to the point asked (within about 5 km), else nothing; while offline it
 * fails as the service does without a network.
 */
package stub;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderHost {

    /** The service can't be reached. */
    public static boolean offline;

    private static final Object[][] PLACES = {
            {35.689658, 139.691642, "JP", "日本", "東京都", "新宿区"},
            {35.809600, 139.096700, "JP", "日本", "東京都", "奥多摩町"},
            {35.443700, 139.638000, "JP", "日本", "神奈川県", "横浜市"},
            // The sea (相模湾): a place with no country, prefecture or city.
            {35.150000, 139.350000, null, null, null, null},
    };

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // The point is not range-checked here, unlike the platform's Geocoder, which throws
        // IllegalArgumentException for a latitude outside -90..90 or a longitude outside
        // -180..180.
        if (offline) {
            throw new IOException("grpc failed");
        }
        List<Address> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            double lat = (Double) place[0], lng = (Double) place[1];
            if (found.size() < maxResults && Math.abs(lat - latitude) < 0.05 && Math.abs(lng - longitude) < 0.05) {
                // Every address is built with Locale.JAPAN, whatever locale the Geocoder was made
                // with, while the platform's Geocoder answers in its own locale.
                Address address = new Address(Locale.JAPAN);
                address.setLatitude(lat);
                address.setLongitude(lng);
                address.setCountryCode((String) place[2]);
                address.setCountryName((String) place[3]);
                address.setAdminArea((String) place[4]);
                address.setLocality((String) place[5]);
                found.add(address);
            }
        }
        return found;
    }

    /** The service is back (offline outlives a test). */
    public static void reset() {
        offline = false;
    }
}
