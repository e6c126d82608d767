/* Part of the app server's stand-in (see StubServer): everything it knows, in memory. */
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    /** A member: a device that activated, and what it registered since. */
    public static class User {
        public final String uid;
        public String androidId;
        /** The full profile was submitted (registerAllProfile). */
        public boolean registered;
        /** The one-time key of the last log-in. */
        public String key;
        /** Shown once at the next log-in. */
        public String notice;

        User(String uid) {
            this.uid = uid;
        }
    }

    /** A file that a request carried (picture or movie part), served back at /files/<id>. */
    public static class Upload {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        public Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    private final List<Upload> files = new ArrayList<>();

    /** Apps older than this get the update dialog. */
    public String requiredVersion = "1.0.0";
    public String updateText = "新しいバージョンがあります。アップデートしてください。";
    /** The version that the last getAndroidHome call reported. */
    public String reportedVersion = "";
    public boolean functionAvailable = true;
    public boolean functionEnabled = true;

    public User newUser(String androidId) {
        User user = new User(UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        user.androidId = androidId;
        users.put(user.uid, user);
        return user;
    }

    public User byAndroidId(String androidId) {
        for (User user : users.values()) {
            if (androidId != null && androidId.equals(user.androidId)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose last log-in gave this one-time key, or null. */
    public User byKey(String key) {
        for (User user : users.values()) {
            if (key != null && key.equals(user.key)) {
                return user;
            }
        }
        return null;
    }

    /** Keeps a file and returns the path it is served at. */
    public String keep(Upload upload) {
        files.add(upload);
        return "files/" + (files.size() - 1);
    }

    Upload file(String id) {
        try {
            return files.get(Integer.parseInt(id));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
