// Stand-in for the app's server: the files it serves (uploaded videos, thumbnails and avatars,
// images, music, MV packages, APKs), music download counts, and the reverse geocoder.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.Store.Named;
import stubserver.Store.Video;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import static stubserver.Store.b;
import static stubserver.Store.obj;

final class Files {

    private Files() {
    }

    static void register(Map<String, Handler> r) {
        r.put("files", Files::file);
        r.put("plain/appdown", Files::appdown);
        r.put("music/musicdowncount", Files::musicdowncount);
        r.put("geocoder/v2", Files::geocoder);
        r.put("user/checkversion", Files::checkversion);
    }

    /** The newest version of the app (StubServer.setAppVersion) and where its APK is served. */
    static Object checkversion(Req r) {
        return obj("code", 0, "data", obj("version", StubServer.appVersion(),
                "downurl", "http://download.example/app/index.php/openapi/plain/appdown/o/1/p/1"));
    }

    /** /files/<kind>/<name> */
    static Object file(Req r) throws IOException {
        String[] seg = r.path.split("/");
        if (seg.length < 4) {
            return Reply.notFound();
        }
        String kind = seg[2];
        String name = seg[3];
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        if (kind.equals("video")) {
            Video v = Store.videos.get(id);
            return v == null ? Reply.notFound() : ranged(r, "video/" + (v.suffix.equals("mp4") ? "mp4" : "octet-stream"), v.data);
        } else if (kind.equals("thumb")) {
            Video v = Store.videos.get(id);
            return v == null || v.thumb == null ? Reply.notFound() : Reply.of("image/jpeg", v.thumb);
        } else if (kind.equals("img")) {
            return Reply.of("image/png", png(id));
        } else if (kind.equals("music")) {
            Named m = find(Store.music, id);
            if (m == null) {
                return Reply.notFound();
            }
            m.downcount++;
            return ranged(r, "audio/mpeg", musicBytes(m));
        } else if (kind.equals("mv")) {
            Named m = find(Store.mvs, id);
            if (m == null) {
                return Reply.notFound();
            }
            m.downcount++;
            return ranged(r, "application/zip", mvBytes(m));
        }
        byte[] data = Store.uploadedFiles.get(kind + "/" + name);
        return data == null ? Reply.notFound() : Reply.of(kind.equals("avatar") ? "image/jpeg" : "application/octet-stream", data);
    }

    /** .../plain/appdown/o/1/p/<n>: the APK of app n, resumable with "Range: bytes=n-". */
    static Object appdown(Req r) {
        String[] seg = r.path.split("/");
        Named app = find(Store.apps, seg[seg.length - 1]);
        if (app == null) {
            return Reply.notFound();
        }
        app.downcount++;
        Reply reply = ranged(r, "application/vnd.android.package-archive", apkBytes(app));
        reply.headers.put("Content-Disposition", "attachment; filename=\"" + app.extra + ".apk\"");
        return reply;
    }

    static Reply ranged(Req r, String type, byte[] data) {
        String range = r.headers.get("range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] p = range.substring(6).split("-");
            int from = Integer.parseInt(p[0]);
            int to = p.length > 1 && !p[1].isEmpty() ? Math.min(Integer.parseInt(p[1]), data.length - 1) : data.length - 1;
            if (from < data.length && from <= to) {
                byte[] part = new byte[to - from + 1];
                System.arraycopy(data, from, part, 0, part.length);
                Reply reply = Reply.of(type, part);
                reply.status = 206;
                reply.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                reply.headers.put("Accept-Ranges", "bytes");
                return reply;
            }
        }
        Reply reply = Reply.of(type, data);
        reply.headers.put("Accept-Ranges", "bytes");
        return reply;
    }

    static Named find(List<Named> list, String id) {
        for (Named n : list) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    /** One entry per id in idstr, in that order: the singer and the downloads so far. */
    static Object musicdowncount(Req r) {
        List<Object> list = StubServer.list();
        String ids = r.p("idstr");
        for (String id : ids.isEmpty() ? new String[0] : ids.split(",")) {
            Named m = find(Store.music, id.trim());
            Named singer = m == null ? null : find(Store.singers, m.extra);
            list.add(obj("id", id.trim(), "sid", singer == null ? "" : singer.name,
                    "downcount", m == null ? "0" : Integer.toString(m.downcount)));
        }
        return b(true, list);
    }

    /** The web geocoder's reply: the name kept for the range the "lat,lng" falls in. */
    static Object geocoder(Req r) {
        String[] ll = r.p("location").split(",");
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(ll[0]);
            lng = Double.parseDouble(ll[1]);
        } catch (RuntimeException e) {
            return obj("status", 2, "message", "参数错误");
        }
        String name = "";
        // Only the boxes kept in Store.places are searched, and the first box that holds the point
        // wins; anywhere else the name is empty. The web geocoder instead answers from its own map
        // data.
        for (Store.Place p : Store.places) {
            if (lat >= p.minLat && lat <= p.maxLat && lng >= p.minLng && lng <= p.maxLng) {
                name = p.name;
                break;
            }
        }
        return obj("status", 0, "result", obj("location", obj("lng", lng, "lat", lat),
                "formatted_address", name, "business", "", "addressComponent", obj("city", name)));
    }

    // ---- generated files ----

    /** Silent MPEG audio: frames of 128 kbit/s at 44.1 kHz, more of them for later tracks. */
    static byte[] musicBytes(Named m) {
        int frames = 40 + 10 * Integer.parseInt(m.id);
        byte[] out = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            out[f * 417] = (byte) 0xFF;
            out[f * 417 + 1] = (byte) 0xFB;
            out[f * 417 + 2] = (byte) 0x90;
            out[f * 417 + 3] = (byte) 0x64;
        }
        return out;
    }

    /** An MV package: a folder named after the MV with its description inside. */
    static byte[] mvBytes(Named m) {
        return zip(m.extra + "/", m.extra + "/mv.txt", "name=" + m.name + "\nid=" + m.id + "\n");
    }

    static byte[] apkBytes(Named app) {
        // The archive is served with the Android package type but holds only app.txt, with no
        // manifest or code, so the device's package installer cannot install it as it would a real
        // APK.
        return zip(null, "app.txt", "package=" + app.extra + "\nname=" + app.name + "\n");
    }

    private static byte[] zip(String dir, String file, String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            if (dir != null) {
                zip.putNextEntry(new ZipEntry(dir));
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry(file));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plain images: the default avatar and thumbnail, and one badge per VIP level. */
    static byte[] png(String name) throws IOException {
        int size = name.endsWith("_hd") ? 96 : 48;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int level = name.startsWith("vip") ? Integer.parseInt(name.replaceAll("\\D", "")) : 0;
        g.setColor(name.startsWith("vip") ? new Color(230, 160 - 20 * level, 40) : new Color(200, 200, 200));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.WHITE);
        for (int i = 0; i < level; i++) {
            g.fillOval(4 + i * (size / 8), size / 2 - 3, size / 10, size / 10);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
