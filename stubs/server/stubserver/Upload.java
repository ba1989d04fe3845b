// Stand-in for the app's server: uploads (the video pipeline on upload.example, the avatar, the voice clip and
// the feedback log). A video exists only once all its bytes have arrived.
package stubserver;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import stubserver.Store.User;
import stubserver.Store.Video;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

import static stubserver.Store.b;
import static stubserver.Store.errA;
import static stubserver.Store.obj;
import static stubserver.Store.okA;

final class Upload {

    static final int RANGE = 128 * 1024;
    static final String BASE = "https://upload.example/openapi/upfile/";

    static final class Session {
        String fileid;
        String fid;
        String guid;
        String suffix;
        String product;
        String vtime;
        String title = "";
        String description = "";
        byte[] data;
        BitSet received;
        byte[] thumb;
    }

    private static final Map<String, Session> sessions = new HashMap<String, Session>();
    private static final Map<String, Long> accessTokens = new HashMap<String, Long>();

    private Upload() {
    }

    static void register(Map<String, Handler> r) {
        r.put("oauth2/authorize", Upload::authorize);
        r.put("upfile/openupload", Upload::openupload);
        r.put("upfile/setinfo", Upload::setinfo);
        r.put("upfile/uploadpics", Upload::uploadpics);
        r.put("upfile/uploadslice", Upload::uploadslice);
        r.put("upfile/uploadfinish", Upload::uploadfinish);
        r.put("user/getavataruploadpath", Upload::getavataruploadpath);
        r.put("user/avatarupload", Upload::avatarupload);
        r.put("mutual/uploadmedia", Upload::uploadmedia);
        r.put("user/feedback", Upload::feedback);
    }

    static Session sessionOf(String fid) {
        return sessions.get(fid + ".rd");
    }

    static Object authorize(Req r) {
        if (r.p("client_id").isEmpty() || r.p("client_secret").isEmpty() || r.p("client_token").isEmpty()) {
            return errA("客户端信息不完整");
        }
        String token = Store.hex(16);
        accessTokens.put(token, System.currentTimeMillis() + 7200 * 1000L);
        return okA(obj("access_token", token, "refresh_token", Store.hex(16), "expires_in", 7200));
    }

    /** The file id ends in ".rd": the app then takes the text before the dot as the video's fid. */
    static Object openupload(Req r) {
        Long until = accessTokens.get(r.p("access_token"));
        if (until == null || until < System.currentTimeMillis()) {
            return errA("access_token无效");
        }
        if (Store.user(r.p("guid")) == null) {
            return errA("用户不存在");
        }
        int size;
        try {
            size = Integer.parseInt(r.p("filesize"));
        } catch (NumberFormatException e) {
            size = -1;
        }
        if (size <= 0) {
            return errA("文件大小无效");
        }
        Session s = new Session();
        s.fid = Integer.toString(Store.nextFid++);
        s.fileid = s.fid + ".rd";
        s.guid = r.p("guid");
        s.suffix = r.p("filesuffix").isEmpty() ? "mp4" : r.p("filesuffix").replace(".", "");
        s.product = r.p("product").isEmpty() ? "1" : r.p("product");
        s.vtime = r.p("vtime").isEmpty() ? "0" : r.p("vtime");
        s.data = new byte[size];
        s.received = new BitSet(size);
        sessions.put(s.fileid, s);
        return okA(obj("fileid", s.fileid, "range", Integer.toString(RANGE),
                "upload_pics_url", BASE + "uploadpics", "upload_files_url", BASE + "uploadslice"));
    }

    static Object setinfo(Req r) {
        Session s = sessions.get(r.p("fileid"));
        if (s == null) {
            return errA("文件不存在");
        }
        s.title = r.p("title");
        s.description = r.p("description");
        Video v = Store.videos.get(s.fid);
        if (v != null) {
            v.title = s.title;
            v.description = s.description;
        }
        return okA(obj("fileid", s.fileid));
    }

    /** Multipart: the thumbnail in "upfile" and the fileid. */
    static Object uploadpics(Req r) {
        Session s = sessions.get(r.p("fileid"));
        if (s == null) {
            return errA("文件不存在");
        }
        byte[] pic = r.files.get("upfile");
        if (pic == null || pic.length == 0) {
            return errA("缩略图为空");
        }
        s.thumb = pic;
        Video v = Store.videos.get(s.fid);
        if (v != null) {
            v.thumb = pic;
        }
        return okA(obj("fileid", s.fileid));
    }

    /**
     * One slice: fileid, start and length as fields, the bytes as the first file part of a
     * multipart body, or (with the fields in the query) as the whole request body.
     * data.percent reaches 100 only when every byte of the file has arrived.
     */
    static Object uploadslice(Req r) {
        Session s = sessions.get(r.p("fileid"));
        if (s == null) {
            return errA("文件不存在");
        }
        byte[] bytes = r.files.isEmpty() ? r.body : r.files.values().iterator().next();
        int start = r.i("start", -1);
        int length = r.params.containsKey("length") ? r.i("length", -1) : bytes.length;
        if (start < 0 || length < 0 || length > bytes.length || start + length > s.data.length) {
            return errA("分片无效");
        }
        System.arraycopy(bytes, 0, s.data, start, length);
        s.received.set(start, start + length);
        int have = s.received.cardinality();
        int percent = have == s.data.length ? 100 : Math.min(99, (int) (have * 100L / s.data.length));
        return okA(obj("fileid", s.fileid, "percent", Integer.toString(percent), "received", have));
    }

    static Object uploadfinish(Req r) {
        Session s = sessions.get(r.p("fileid"));
        if (s == null) {
            return errA("文件不存在");
        }
        Video v = Store.videos.get(s.fid);
        if (v == null) {
            if (s.received.cardinality() != s.data.length) {
                return errA("文件未上传完整");
            }
            v = new Video();
            v.fid = s.fid;
            v.guid = s.guid;
            v.title = s.title;
            v.description = s.description;
            v.vtime = s.vtime;
            v.product = s.product;
            v.suffix = s.suffix;
            v.data = s.data;
            v.thumb = s.thumb;
            v.classify = Store.classify(s.title, s.description);
            User u = Store.user(s.guid);
            if (u != null && (u.lon != 0 || u.lat != 0)) {
                v.lon = u.lon;
                v.lat = u.lat;
                v.location = u.address;
            }
            Store.videos.put(v.fid, v);
            sessions.remove(s.fileid);
        }
        return okA(obj("fileid", s.fileid, "fid", v.fid));
    }

    static Object getavataruploadpath(Req r) {
        if (Store.user(r.p("guid")) == null) {
            return b(false, "用户不存在");
        }
        return b(true, Store.API + "user/avatarupload");
    }

    /** Multipart: the image in "upfile" and the guid; the kept file's URL comes back in useravatar. */
    static Object avatarupload(Req r) {
        User u = Store.user(r.p("guid"));
        byte[] img = r.files.get("upfile");
        if (u == null) {
            return b(false, "用户不存在");
        }
        if (img == null || img.length == 0) {
            return b(false, "图片为空");
        }
        String name = "avatar/" + u.guid + "-" + (Store.nextId++) + ".jpg";
        Store.uploadedFiles.put(name, img);
        u.avatar = Store.FILES + name;
        Map<String, Object> out = b(true, "头像已更新");
        out.put("useravatar", u.avatar);
        return out;
    }

    /** Multipart: the voice clip (type 1) in "upfile" and the guid; its URL comes back in data and in audiourl. */
    static Object uploadmedia(Req r) {
        User u = Store.user(r.p("guid"));
        byte[] clip = r.files.get("upfile");
        if (u == null) {
            return b(false, "用户不存在");
        }
        if (!"1".equals(r.p("type")) || clip == null || clip.length == 0) {
            return b(false, "语音为空");
        }
        String name = "audio/" + u.guid + "-" + (Store.nextId++) + ".mp3";
        Store.uploadedFiles.put(name, clip);
        u.audiourl = Store.FILES + name;
        return b(true, u.audiourl);
    }

    /** Multipart: the log file in "photo" and the device fields. */
    static Object feedback(Req r) {
        byte[] log = r.files.get("photo");
        if (log == null) {
            return b(false, "没有收到日志文件");
        }
        String name = "feedback/" + (Store.nextId++) + ".log";
        Store.uploadedFiles.put(name, log);
        StubServer.feedbackList().add(new String(log, java.nio.charset.StandardCharsets.UTF_8));
        Store.feedback.add(obj("guid", r.p("guid"), "mobilebrand", r.p("mobilebrand"),
                "mobilenumber", r.p("mobilenumber"), "product", r.p("product"), "version", r.p("version"),
                "file", name, "time", System.currentTimeMillis()));
        return b(true, "感谢您的反馈");
    }
}
