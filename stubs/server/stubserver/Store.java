// Stand-in for the app's server: the in-memory store every reply is computed from.
package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final Object LOCK = new Object();
    static final String API = "http://api.example/openapi/";
    static final String FILES = "http://api.example/files/";
    static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;
    static final long CODE_LIFE_MS = 10L * 60 * 1000;

    static final class Binding {
        int type;
        String token = "";
        String weibouid = "";
        String openid = "";
        String expired = "";
        String extinfo = "";
        String nickname = "";
        String product = "1";
    }

    static final class User {
        String uid;
        String guid;
        String number;
        String phone = "";
        String email = "";
        String password = "";
        String nickname = "";
        int sex;
        String birthday = "";
        String area = "";
        String summary = "";
        String avatar = "";
        String audiourl = "";
        String machine = "";
        String devicetoken = "";
        long ctime = System.currentTimeMillis();
        double lon;
        double lat;
        String address = "";
        final Map<Integer, Binding> bindings = new LinkedHashMap<Integer, Binding>();
        final Map<String, String> config = new LinkedHashMap<String, String>();
        final Set<String> idols = new LinkedHashSet<String>();
        final Set<String> blacklist = new LinkedHashSet<String>();
        final Set<String> favorites = new LinkedHashSet<String>();
        int score;
        final List<Map<String, Object>> scoreLog = new ArrayList<Map<String, Object>>();
        final Map<String, String> awardedOn = new HashMap<String, String>();

        String conf(String key) {
            return config.get(key);
        }
    }

    static final class Video {
        String fid;
        String guid;
        String title = "";
        String description = "";
        String vtime = "0";
        String product = "1";
        String suffix = "mp4";
        byte[] data;
        byte[] thumb;
        long createtime = System.currentTimeMillis() / 1000;
        int playcount;
        int pushOpens;
        final Set<String> likers = new LinkedHashSet<String>();
        String classify = "1";
        double lon;
        double lat;
        String location = "";
    }

    static final class Comment {
        String id;
        String fid;
        String guid;
        String content;
        String toGuid = "";
        long time = System.currentTimeMillis();
    }

    static final class Message {
        String id;
        String to;
        String from;
        char type; // a follow, p comment, x like
        String fid = "";
        String text = "";
        long time = System.currentTimeMillis();
        boolean read;
    }

    static final class Named {
        String id;
        String name;
        String extra = "";
        long size;
        int downcount;

        Named(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Place {
        double minLat, maxLat, minLng, maxLng;
        String name;
    }

    static final Map<String, User> users = new LinkedHashMap<String, User>();
    static final Map<String, String> tokens = new HashMap<String, String>();
    static final Map<String, Long> tokenExpiry = new HashMap<String, Long>();
    static final Map<String, Long> codeExpiry = new HashMap<String, Long>();
    static final Map<String, Long> verified = new HashMap<String, Long>();
    static final Map<String, Video> videos = new LinkedHashMap<String, Video>();
    static final List<Comment> comments = new ArrayList<Comment>();
    static final List<Message> messages = new ArrayList<Message>();
    static final Map<String, Integer> searchWords = new LinkedHashMap<String, Integer>();
    static final List<Named> themes = new ArrayList<Named>();
    static final List<Named> categories = new ArrayList<Named>();
    static final List<Named> singers = new ArrayList<Named>(); // extra = the singer's user guid
    static final List<Named> music = new ArrayList<Named>();   // extra = singer id
    static final List<Named> mvs = new ArrayList<Named>();     // extra = folder name
    static final List<Named> apps = new ArrayList<Named>();    // extra = package name
    static final List<Place> places = new ArrayList<Place>();
    static final Map<String, byte[]> uploadedFiles = new HashMap<String, byte[]>();
    static final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    static int nextUid = 10001;
    static int nextFid = 100001;
    static int nextId = 1;
    private static final SecureRandom random = new SecureRandom();

    private Store() {
    }

    /** The server's own catalogue: what no call of the app creates (topics, categories, music). */
    static void seed() {
        String[] themeNames = {"旅行", "美食", "宠物", "运动", "音乐"};
        for (int i = 0; i < themeNames.length; i++) {
            themes.add(new Named(Integer.toString(i + 1), themeNames[i]));
        }
        String[] categoryNames = {"生活", "旅行", "美食", "宠物", "运动", "音乐"};
        for (int i = 0; i < categoryNames.length; i++) {
            categories.add(new Named(Integer.toString(i + 1), categoryNames[i]));
        }
        String[][] singerSongs = {{"林小雨", "晴天的路", "雨后"}, {"周一鸣", "远方", "夜航"}};
        for (int i = 0; i < singerSongs.length; i++) {
            User u = newUser();
            u.nickname = singerSongs[i][0];
            u.summary = "音乐人";
            Named s = new Named(Integer.toString(i + 1), u.nickname);
            s.extra = u.guid;
            singers.add(s);
            for (int j = 1; j < singerSongs[i].length; j++) {
                Named m = new Named(Integer.toString(music.size() + 1), singerSongs[i][j]);
                m.extra = s.id;
                m.size = Files.musicBytes(m).length;
                music.add(m);
            }
        }
        String[][] mvNames = {{"1", "春日", "spring"}, {"2", "星空", "stars"}};
        for (String[] mv : mvNames) {
            Named m = new Named(mv[0], mv[1]);
            m.extra = mv[2];
            m.size = Files.mvBytes(m).length;
            mvs.add(m);
        }
        String[][] appNames = {{"1", "短视频", "com.example.shortvideo"}, {"2", "视频剪辑", "com.example.videoedit"},
                {"3", "相册秀", "com.example.albumshow"}};
        for (String[] a : appNames) {
            Named app = new Named(a[0], a[1]);
            app.extra = a[2];
            app.size = Files.apkBytes(app).length;
            apps.add(app);
        }
        addPlace(39.4, 41.1, 115.4, 117.5, "北京市");
        addPlace(30.6, 31.9, 120.8, 122.2, "上海市");
        addPlace(22.4, 23.9, 112.9, 114.1, "广东省广州市");
        addPlace(22.4, 22.9, 113.7, 114.7, "广东省深圳市");
    }

    static void addPlace(double minLat, double maxLat, double minLng, double maxLng, String name) {
        Place p = new Place();
        p.minLat = minLat;
        p.maxLat = maxLat;
        p.minLng = minLng;
        p.maxLng = maxLng;
        p.name = name;
        places.add(0, p); // the newest, smallest range is found first
    }

    // ---- ids and lookups ----

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String code6() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static User newUser() {
        User u = new User();
        u.uid = Integer.toString(nextUid++);
        u.guid = hex(16);
        u.number = "u" + u.uid;
        u.nickname = "秀友" + u.uid;
        users.put(u.guid, u);
        return u;
    }

    static User user(String guid) {
        return guid == null ? null : users.get(guid.trim());
    }

    static User byUid(String uid) {
        for (User u : users.values()) {
            if (u.uid.equals(uid.trim())) {
                return u;
            }
        }
        return null;
    }

    static User byLogin(String login) {
        String l = login.trim();
        if (l.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (l.equals(u.phone) || l.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    static User byNumber(String number) {
        for (User u : users.values()) {
            if (u.number.equals(number.trim())) {
                return u;
            }
        }
        return null;
    }

    static String issueToken(User u) {
        String t = hex(16);
        tokens.put(t, u.guid);
        tokenExpiry.put(t, System.currentTimeMillis() + TOKEN_LIFE_MS);
        return t;
    }

    /** The user a login token belongs to, or null when it is unknown or expired. */
    static User tokenUser(String token) {
        String guid = tokens.get(token);
        Long until = tokenExpiry.get(token);
        if (guid == null || until == null || until < System.currentTimeMillis()) {
            return null;
        }
        return users.get(guid);
    }

    static void dropTokens(User u) {
        tokens.values().removeIf(g -> g.equals(u.guid));
    }

    /** Keeps a code as "sent" to a phone number or mail address. */
    static String sendCode(String to) {
        String code = code6();
        StubServer.outbox().put(to, code);
        codeExpiry.put(to, System.currentTimeMillis() + CODE_LIFE_MS);
        return code;
    }

    /** Checks and spends a code; a good code marks the address as verified for a while. */
    static boolean checkCode(String to, String code) {
        String sent = StubServer.outbox().get(to);
        Long until = codeExpiry.get(to);
        if (sent == null || until == null || until < System.currentTimeMillis() || !sent.equals(code.trim())) {
            return false;
        }
        StubServer.outbox().remove(to);
        codeExpiry.remove(to);
        verified.put(to, System.currentTimeMillis() + CODE_LIFE_MS);
        return true;
    }

    static boolean spendVerified(String to) {
        Long until = verified.remove(to);
        return until != null && until >= System.currentTimeMillis();
    }

    static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    static boolean isEmail(String s) {
        return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    // ---- relations ----

    static List<User> fans(User u) {
        List<User> out = new ArrayList<User>();
        for (User x : users.values()) {
            if (x.idols.contains(u.guid)) {
                out.add(x);
            }
        }
        return out;
    }

    static List<User> idols(User u) {
        List<User> out = new ArrayList<User>();
        for (String g : u.idols) {
            if (users.containsKey(g)) {
                out.add(users.get(g));
            }
        }
        return out;
    }

    /** Friends are users who follow each other. */
    static List<User> friends(User u) {
        List<User> out = new ArrayList<User>();
        for (User x : idols(u)) {
            if (x.idols.contains(u.guid)) {
                out.add(x);
            }
        }
        return out;
    }

    static boolean follows(User viewer, User target) {
        return viewer != null && target != null && viewer.idols.contains(target.guid);
    }

    static List<Video> videosOf(User u) {
        List<Video> out = new ArrayList<Video>();
        for (Video v : videos.values()) {
            if (v.guid.equals(u.guid)) {
                out.add(v);
            }
        }
        Collections.reverse(out);
        return out;
    }

    static List<Video> favoritesOf(User u) {
        List<Video> out = new ArrayList<Video>();
        for (String fid : u.favorites) {
            if (videos.containsKey(fid)) {
                out.add(videos.get(fid));
            }
        }
        Collections.reverse(out);
        return out;
    }

    static List<Video> allVideos() {
        List<Video> out = new ArrayList<Video>(videos.values());
        Collections.reverse(out);
        return out;
    }

    static int commentCount(Video v) {
        int n = 0;
        for (Comment c : comments) {
            if (c.fid.equals(v.fid)) {
                n++;
            }
        }
        return n;
    }

    static int likesReceived(User u) {
        int n = 0;
        for (Video v : videosOf(u)) {
            n += v.likers.size();
        }
        return n;
    }

    static void message(User to, User from, char type, String fid, String text) {
        if (to == null || from == null || to == from) {
            return;
        }
        Message m = new Message();
        m.id = Integer.toString(nextId++);
        m.to = to.guid;
        m.from = from.guid;
        m.type = type;
        m.fid = fid == null ? "" : fid;
        m.text = text;
        messages.add(m);
    }

    static Named category(String id) {
        for (Named c : categories) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return categories.isEmpty() ? new Named("1", "") : categories.get(0);
    }

    /** A video falls in the first category named in its title or description. */
    static String classify(String title, String description) {
        for (Named c : categories) {
            if (title.contains(c.name) || description.contains(c.name)) {
                return c.id;
            }
        }
        return categories.isEmpty() ? "1" : categories.get(0).id;
    }

    // ---- levels ----

    static final int[] LEVELS = {0, 50, 200, 500, 1000, 2000, 5000};

    static int level(int score) {
        int l = 0;
        for (int i = 0; i < LEVELS.length; i++) {
            if (score >= LEVELS[i]) {
                l = i;
            }
        }
        return l;
    }

    static int nextScore(int score) {
        for (int t : LEVELS) {
            if (t > score) {
                return t;
            }
        }
        return score;
    }

    // ---- shapes ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> a(int code, String message, Object data) {
        Map<String, Object> m = obj("code", code, "message", message);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> okA(Object data) {
        return a(0, "成功", data);
    }

    static Map<String, Object> errA(String message) {
        return a(1, message, message);
    }

    static Map<String, Object> b(boolean ok, Object data) {
        return obj("result", ok ? 1 : 0, "data", data);
    }

    static String avatar(User u) {
        return u.avatar.isEmpty() ? FILES + "img/avatar.png" : u.avatar;
    }

    static String vipimg(User u, boolean hd) {
        return FILES + "img/vip" + level(u.score) + (hd ? "_hd" : "") + ".png";
    }

    static String shareUrl(Video v) {
        return "http://share.example?i=" + v.fid;
    }

    static String playUrl(Video v) {
        return "http://video.example/files/video/" + v.fid + "." + v.suffix;
    }

    /** The video object the app parses (ParseJsonUtils.ParseToVideoItem), as the viewer sees it. */
    static Map<String, Object> videoJson(Video v, User viewer) {
        User owner = users.get(v.guid);
        Map<String, Object> m = obj("fid", v.fid, "playcount", v.playcount, "title", v.title,
                "description", v.description, "classify", v.classify, "classifyname", category(v.classify).name,
                "createtime", v.createtime, "createtimef", when(v.createtime * 1000),
                "uname", owner == null ? "" : owner.nickname, "avatar", owner == null ? "" : avatar(owner),
                "product", v.product, "vtime", v.vtime, "guid", v.guid,
                "likecount", v.likers.size(), "pingluncount", commentCount(v), "location", v.location,
                "formatcount", count(v.playcount),
                "favorite", viewer != null && viewer.favorites.contains(v.fid) ? 1 : 0,
                "like", viewer != null && v.likers.contains(viewer.guid) ? 1 : 0,
                "idol", follows(viewer, owner) ? 1 : 0, "shareurl", shareUrl(v));
        if (v.thumb != null) {
            m.put("slt1", FILES + "thumb/" + v.fid + ".jpg");
        }
        return m;
    }

    static List<Object> videoList(List<Video> vs, User viewer) {
        List<Object> out = StubServer.list();
        for (Video v : vs) {
            out.add(videoJson(v, viewer));
        }
        return out;
    }

    /** A user as the lists show one: the viewer's follow state in idol (0 no, 1 yes). */
    static Map<String, Object> userJson(User u, User viewer) {
        return obj("guid", u.guid, "uid", u.uid, "avatar", avatar(u), "nickname", u.nickname, "sex", u.sex,
                "summary", u.summary, "number", u.number, "idol", follows(viewer, u) ? 1 : 0,
                "observer", chatAllowed(u, viewer) ? 1 : 0);
    }

    /** chat "J": anyone may start a chat; "F" (the default): only friends. */
    static boolean chatAllowed(User target, User viewer) {
        if (viewer == null || target == viewer) {
            return false;
        }
        if ("J".equals(target.conf("chat"))) {
            return true;
        }
        return follows(viewer, target) && follows(target, viewer);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static int pages(int n, int size) {
        return Math.max(1, (n + size - 1) / size);
    }

    static String date(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    static String when(long ms) {
        long s = (System.currentTimeMillis() - ms) / 1000;
        if (s < 60) {
            return "刚刚";
        } else if (s < 3600) {
            return (s / 60) + "分钟前";
        } else if (s < 86400) {
            return (s / 3600) + "小时前";
        }
        return date(ms, "MM-dd HH:mm");
    }

    static String count(int n) {
        return n >= 10000 ? String.format("%.1f万", n / 10000.0) : Integer.toString(n);
    }
}
