/* Part of the app server's stand-in (see StubServer): everything it knows, in memory. */
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class Store {

    /** A member: a device that activated, and what it registered since. */
    public static class User {
        public final String uid;
        /** The member number that other members' lists and calls use. */
        public final int id;
        public String androidId;
        /** The full profile was submitted (registerAllProfile). */
        public boolean registered;
        /** The one-time key of the last log-in. */
        public String key;
        /** Shown once at the next log-in. */
        public String notice;
        public String mail = "";
        public String password = "";
        public String nickname = "";
        /** 0 male, 1 female. */
        public int sex;
        public String address = "";
        public String countryCd = "JP";
        public String latitude = "0.0";
        public String longitude = "0.0";
        /** yyyy-MM-dd, "" unknown. */
        public String birthday = "";
        public String message = "";
        /** In cm, "" unset. */
        public String height = "";
        /** Indexes into the profile parameter arrays, "" unset. */
        public final String[] params = {"", "", "", ""};
        /** The profile photo's path on this server (Store.keep), "" none. */
        public String picture = "";
        public int points;
        public int openLocation = 1;
        public int lockLocation;
        public String fcmToken = "";
        public String lastLogin = now();
        public final String created = now();
        /** How many of the server's news items this member has been shown. */
        public int newsSeen;
        public final Set<Integer> likes = new LinkedHashSet<>();
        public final Set<Integer> favorites = new LinkedHashSet<>();
        public final Set<Integer> blocks = new LinkedHashSet<>();
        /** The reason (Store.secessionReasons) the member gave when leaving; 0 while a member. */
        public int secessionReason;
        /** Members this one reported (sendWarning, reportUser). */
        public final Set<Integer> reports = new LinkedHashSet<>();
        /** Members this one paid to set free of the contact limit (sendFreeUser). */
        public final Set<Integer> freed = new LinkedHashSet<>();
        /** The profile movie's path on this server (Store.keep), "" none. */
        public String movie = "";

        User(String uid, int id) {
            this.uid = uid;
            this.id = id;
        }
    }

    /** One message of a thread. */
    public static class Message {
        public final long id;
        /** The sender's member id; 0 for the operator's notices. */
        public final int from;
        public final String text;
        public final String date = now();
        /** Paths on this server (Store.keep), "" none. */
        public String image = "";
        public String video = "";
        public boolean read;

        public Message(long id, int from, String text) {
            this.id = id;
            this.from = from;
            this.text = text;
        }

        /** Its text is sold for points: a tap on it opens the point purchase (getMessages column 8). */
        public boolean paid;
    }

    /** A conversation between two members (type 2), or a notice to one member (type 3). */
    public static class Thread {
        public final long id;
        public final int type;
        public final int a;
        public final int b;
        public final List<Message> messages = new ArrayList<>();
        public String title = "";

        public Thread(long id, int type, int a, int b) {
            this.id = id;
            this.type = type;
            this.a = a;
            this.b = b;
        }

        public boolean has(int member) {
            return member == a || member == b;
        }

        public int partnerOf(int member) {
            return member == a ? b : a;
        }
    }

    /** A post on the bulletin board. */
    public static class Post {
        public final int id;
        public final int writer;
        public final int category;
        public final String title;
        public final String body;
        public final String date = now();
        /** Paths on this server (Store.keep), "" none. */
        public String image = "";
        public String video = "";
        /** Comments and replies sent to the writer about this post. */
        public int replies;

        public Post(int id, int writer, int category, String title, String body) {
            this.id = id;
            this.writer = writer;
            this.category = category;
            this.title = title;
            this.body = body;
        }
    }

    /** A point product sold through Play billing. */
    public static class Product {
        public final String productId;
        public final String imagePath;
        public final int points;

        public Product(String productId, String imagePath, int points) {
            this.productId = productId;
            this.imagePath = imagePath;
            this.points = points;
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

    /**
     * The prefectures in the app's order (R.array.prefectures), then abroad: the registration
     * numbers them from 1, the search and board areas from 0.
     */
    public static final List<String> PREFECTURES = List.of("北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県",
            "福島県", "茨城県", "栃木県", "群馬県", "埼玉県", "千葉県", "東京都", "神奈川県", "新潟県", "富山県", "石川県",
            "福井県", "山梨県", "長野県", "岐阜県", "静岡県", "愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県",
            "奈良県", "和歌山県", "鳥取県", "島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県", "高知県",
            "福岡県", "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県", "海外");

    public final Map<String, User> users = new LinkedHashMap<>();
    private final List<Upload> files = new ArrayList<>();
    public final List<Thread> threads = new ArrayList<>();
    public final List<Post> posts = new ArrayList<>();
    public final Map<Integer, String> categories = new LinkedHashMap<>();
    public final List<Product> products = new ArrayList<>();
    /** What an action costs in points, by action code (4 board image, 5 board video, 6 photo, 9 message, 14 limit...). */
    public final Map<Integer, Integer> actionCosts = new HashMap<>();
    /** The operator's news items, newest last. */
    public final List<String> news = new ArrayList<>();
    private long nextId = 1;

    /** Apps older than this get the update dialog. */
    public String requiredVersion = "1.0.0";
    public String updateText = "新しいバージョンがあります。アップデートしてください。";
    /** The version that the last getAndroidHome call reported. */
    public String reportedVersion = "";
    public boolean functionAvailable = true;
    public boolean functionEnabled = true;

    public User newUser(String androidId) {
        User user = new User(UUID.randomUUID().toString().replace("-", "").substring(0, 16), users.size() + 1);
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

    public User byId(int id) {
        for (User user : users.values()) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    /** A new id for a thread, message or post. */
    public long nextId() {
        return nextId++;
    }

    /** Now in the server's time, +09:00, as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(new Date());
    }

    /** Keeps a file and returns the path it is served at. */
    public String keep(Upload upload) {
        files.add(upload);
        return "files/" + (files.size() - 1);
    }

    /** Help entries, {title, text}: seeded by AccountEndpoints. */
    public final List<String[]> help = new ArrayList<>();
    /** The documents by article code (0 terms, 1 privacy policy, 2 trade law), HTML: seeded by AccountEndpoints. */
    public final Map<Integer, String> articles = new LinkedHashMap<>();
    /** Reasons for leaving by id: seeded by AccountEndpoints. */
    public final Map<Integer, String> secessionReasons = new LinkedHashMap<>();
    /** Inquiries received, {member id, text}, oldest first. */
    public final List<String[]> inquiries = new ArrayList<>();
    /** The purchase tokens whose points were credited. */
    public final Set<String> creditedPurchases = new LinkedHashSet<>();

    Upload file(String id) {
        try {
            return files.get(Integer.parseInt(id));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
