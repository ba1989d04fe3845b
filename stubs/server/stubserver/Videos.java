// Stand-in for the app's server: videos (info, play URL, lists, search, counts, likes,
// favourites, topics, status, deletion).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.Store.User;
import stubserver.Store.Video;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

import static stubserver.Store.b;
import static stubserver.Store.errA;
import static stubserver.Store.obj;
import static stubserver.Store.okA;

final class Videos {

    private Videos() {
    }

    static void register(Map<String, Handler> r) {
        r.put("upfile/getinfo", Videos::getinfo);
        r.put("upfile/getplayurl", Videos::getplayurl);
        r.put("mutual/getvideo", Videos::getvideo);
        r.put("upfile/getvideolist", Videos::getvideolist);
        r.put("upfile/relationlist", Videos::relationlist);
        r.put("upfile/findvideo", Videos::findvideo);
        r.put("video/getfindwords", Videos::getfindwords);
        r.put("video/ismsg", Videos::ismsg);
        r.put("upfile/setplaycount", Videos::setplaycount);
        r.put("video/videotheme", Videos::videotheme);
        r.put("push/statistics", Videos::statistics);
        r.put("upfile/getlocalstatus", Videos::getlocalstatus);
        r.put("upfile/likevideo", Videos::likevideo);
        r.put("upfile/favoritevideo", Videos::favoritevideo);
        r.put("upfile/delfavorite", Videos::delfavorite);
        r.put("mutual/delfvideo", Videos::delfvideo);
        r.put("user/myvideodel", Videos::myvideodel);
        r.put("mutual/delvideo", Videos::delvideo);
        r.put("video/nearvideolist", Videos::nearvideolist);
    }

    static Object nearvideolist(Req r) {
        List<Video> near = near(Pages.parse(r.p("latitude")), Pages.parse(r.p("longitude")));
        int size = Math.max(1, r.i("pagesize", 10));
        return okA(obj("page", Math.max(1, r.i("page", 1)), "pagecount", Store.pages(near.size(), size),
                "videolist", Store.videoList(Store.page(near, r.i("page", 1), size), Store.user(r.p("guid")))));
    }

    /** The videos that have a place, nearest to lat, lon first. */
    static List<Video> near(final double lat, final double lon) {
        List<Video> near = new ArrayList<Video>();
        for (Video v : Store.allVideos()) {
            if (v.lon != 0 || v.lat != 0) {
                near.add(v);
            }
        }
        Collections.sort(near, new Comparator<Video>() {
            public int compare(Video x, Video y) {
                return Double.compare(Pages.km(lat, lon, x.lat, x.lon), Pages.km(lat, lon, y.lat, y.lon));
            }
        });
        return near;
    }

    static Object getinfo(Req r) {
        Video v = Store.videos.get(r.p("fid"));
        if (v == null) {
            return errA("视频不存在");
        }
        return okA(Store.videoJson(v, Store.user(r.p("guid"))));
    }

    /**
     * A key ending in "iqiyi" makes the app play the URL in its own player; a video that a test
     * hosts elsewhere answers with the key and URL of that platform.
     */
    static Object getplayurl(Req r) {
        Video v = Store.videos.get(r.p("fileid"));
        if (v == null) {
            return errA("视频不存在");
        }
        String elsewhere = StubServer.hosted().get(v.fid);
        if (elsewhere != null) {
            String[] keyAndUrl = elsewhere.split("\n", 2);
            return okA(obj(keyAndUrl[0], keyAndUrl[1]));
        }
        return okA(obj("iqiyi", Store.playUrl(v)));
    }

    /** A user's published videos, newest first. */
    static Object getvideo(Req r) {
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return b(false, "用户不存在");
        }
        int size = Math.max(1, r.i("pagesize", 10));
        List<Video> all = Store.videosOf(u);
        return b(true, obj("videocount", all.size(), "pagecount", Store.pages(all.size(), size),
                "videolist", Store.videoList(Store.page(all, r.i("page", 1), size), Store.user(r.p("myguid")))));
    }

    static Object getvideolist(Req r) {
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return b(false, "用户不存在");
        }
        int size = Math.max(1, r.i("pagesize", 10));
        List<Video> all = Store.videosOf(u);
        Map<String, Object> out = b(true, "");
        out.put("counts", all.size());
        out.put("countpages", Store.pages(all.size(), size));
        out.put("videolist", Store.videoList(Store.page(all, r.i("page", 1), size), Store.user(r.p("myguid"))));
        return out;
    }

    /** Related videos: the same author or category; pagecount is the page size the app compares. */
    static Object relationlist(Req r) {
        Video src = Store.videos.get(r.p("fid"));
        if (src == null) {
            return errA("视频不存在");
        }
        List<Video> related = new ArrayList<Video>();
        for (Video v : Store.allVideos()) {
            if (v != src && (v.guid.equals(src.guid) || v.classify.equals(src.classify))) {
                related.add(v);
            }
        }
        int page = Math.max(1, r.i("page", 1));
        return okA(obj("videolist", Store.videoList(Store.page(related, page, 10), null), "page", page,
                "pagecount", 10));
    }

    /** Search by the words of the keyword in titles: an exact title first, then the rest by hits. */
    static Object findvideo(Req r) {
        final String keyword = r.p("keyword");
        if (keyword.isEmpty()) {
            return errA("请输入关键词");
        }
        Integer n = Store.searchWords.get(keyword);
        Store.searchWords.put(keyword, n == null ? 1 : n + 1);
        final String[] words = keyword.split("\\s+");
        User viewer = Store.user(r.p("guid"));
        Video exact = null;
        List<Video> hits = new ArrayList<Video>();
        for (Video v : Store.allVideos()) {
            if (exact == null && v.title.equals(keyword)) {
                exact = v;
            } else if (hits(v, words) > 0) {
                hits.add(v);
            }
        }
        Collections.sort(hits, new Comparator<Video>() {
            public int compare(Video x, Video y) {
                return hits(y, words) - hits(x, words);
            }
        });
        int page = Math.max(1, r.i("page", 1));
        Map<String, Object> data = obj("page", page, "pagecount", Store.pages(hits.size(), 10));
        if (exact != null) {
            data.put("videoone", Store.videoJson(exact, viewer));
            data.put("videolist", Store.videoList(Store.page(hits, page, 10), viewer));
        } else {
            if (hits.isEmpty()) {
                hits = popular();
                data.put("pagecount", Store.pages(hits.size(), 10));
            }
            data.put("recvideolist", Store.videoList(Store.page(hits, page, 10), viewer));
        }
        return okA(data);
    }

    static int hits(Video v, String[] words) {
        int n = 0;
        for (String w : words) {
            if (!w.isEmpty() && v.title.contains(w)) {
                n++;
            }
        }
        return n;
    }

    /** Videos by plays and likes, the most watched first. */
    static List<Video> popular() {
        List<Video> all = Store.allVideos();
        Collections.sort(all, new Comparator<Video>() {
            public int compare(Video x, Video y) {
                return (y.playcount + y.likers.size()) - (x.playcount + x.likers.size());
            }
        });
        return all;
    }

    /** The most searched words. */
    static Object getfindwords(Req r) {
        List<Map.Entry<String, Integer>> words = new ArrayList<Map.Entry<String, Integer>>(Store.searchWords.entrySet());
        Collections.sort(words, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> x, Map.Entry<String, Integer> y) {
                return y.getValue() - x.getValue();
            }
        });
        List<Object> list = StubServer.list();
        for (Map.Entry<String, Integer> e : words.subList(0, Math.min(10, words.size()))) {
            list.add(obj("word", e.getKey(), "count", Integer.toString(e.getValue())));
        }
        Map<String, Object> out = b(true, "");
        out.put("keywordlist", list);
        return out;
    }

    /** Categories, each flagged when it has a video newer than firstid. */
    static Object ismsg(Req r) {
        int first = r.i("firstid", 0);
        List<Object> list = StubServer.list();
        for (Store.Named c : Store.categories) {
            int updated = 0;
            for (Video v : Store.videos.values()) {
                if (v.classify.equals(c.id) && Integer.parseInt(v.fid) > first) {
                    updated = 1;
                }
            }
            list.add(obj("id", c.id, "name", c.name, "ismsg", updated));
        }
        return b(true, list);
    }

    static Object setplaycount(Req r) {
        Video v = Store.videos.get(r.p("fid"));
        if (v == null) {
            return errA("视频不存在");
        }
        v.playcount++;
        return okA(obj("playcount", v.playcount));
    }

    static Object videotheme(Req r) {
        List<Object> list = StubServer.list();
        for (Store.Named t : Store.themes) {
            list.add(obj("id", t.id, "name", t.name));
        }
        return b(true, list);
    }

    /** Counts push opens (p) and views (v). */
    static Object statistics(Req r) {
        Video v = Store.videos.get(r.p("fid"));
        if (v == null) {
            return errA("视频不存在");
        }
        if (r.p("type").equals("p")) {
            v.pushOpens++;
        } else if (r.p("type").equals("v")) {
            v.playcount++;
        }
        return okA(obj("push", v.pushOpens, "playcount", v.playcount));
    }

    /**
     * One entry per fid, in request order: 0 ready (with the share URL), 1 still uploading,
     * -1 unknown or deleted.
     */
    static Object getlocalstatus(Req r) {
        List<Object> list = StubServer.list();
        for (String fid : r.p("fileid").split(",")) {
            String id = fid.trim();
            if (id.endsWith(".rd")) {
                id = id.substring(0, id.indexOf('.'));
            }
            Video v = Store.videos.get(id);
            if (v != null) {
                list.add(obj("status", 0, "shareurl", Store.shareUrl(v), "message", "已发布"));
            } else if (Upload.sessionOf(id) != null) {
                list.add(obj("status", 1, "shareurl", "", "message", "上传中"));
            } else {
                list.add(obj("status", -1, "shareurl", "", "message", "视频不存在"));
            }
        }
        return okA(list);
    }

    /** Toggles the viewer's like; the whole reply text is handed to the page's getguid(). */
    static Object likevideo(Req r) {
        Video v = Store.videos.get(r.p("fid"));
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return errA("请先登录");
        }
        if (v == null) {
            return errA("视频不存在");
        }
        boolean liked;
        if (v.likers.remove(u.guid)) {
            liked = false;
        } else {
            v.likers.add(u.guid);
            liked = true;
            Store.message(Store.user(v.guid), u, 'x', v.fid, "赞了你的视频");
        }
        Map<String, Object> out = okA(liked ? "点赞成功" : "已取消赞");
        out.put("fid", v.fid);
        out.put("like", liked ? 1 : 0);
        out.put("likecount", v.likers.size());
        return out;
    }

    static Object favoritevideo(Req r) {
        Video v = Store.videos.get(r.p("fid"));
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return errA("请先登录");
        }
        if (v == null) {
            return errA("视频不存在");
        }
        boolean added = u.favorites.add(v.fid);
        return Store.a(0, added ? "收藏成功" : "已收藏", Store.favoritesOf(u).size());
    }

    /** Envelope A: code 0 and the favourites left in videocounts. */
    static Object delfavorite(Req r) {
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return errA("用户不存在");
        }
        u.favorites.remove(r.p("fid"));
        Map<String, Object> out = okA("已取消收藏");
        out.put("videocounts", Store.favoritesOf(u).size());
        return out;
    }

    /** Envelope B: result 1 and the favourites left in videocount. */
    static Object delfvideo(Req r) {
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return b(false, "用户不存在");
        }
        u.favorites.remove(r.p("fid"));
        Map<String, Object> out = b(true, "已取消收藏");
        out.put("videocount", Store.favoritesOf(u).size());
        return out;
    }

    static Object myvideodel(Req r) {
        Map<String, Object> out = deleteOwn(r);
        if (out.containsKey("videocount")) {
            out.put("videocounts", out.remove("videocount"));
        }
        return out;
    }

    static Object delvideo(Req r) {
        return deleteOwn(r);
    }

    /** Deletes the user's own video with its comments, likes, favourites and messages. */
    private static Map<String, Object> deleteOwn(Req r) {
        User u = Store.user(r.p("guid"));
        Video v = Store.videos.get(r.p("fid"));
        if (u == null) {
            return b(false, "用户不存在");
        }
        if (v == null) {
            return b(false, "视频不存在");
        }
        if (!v.guid.equals(u.guid)) {
            return b(false, "无权删除该视频");
        }
        Store.videos.remove(v.fid);
        for (User x : Store.users.values()) {
            x.favorites.remove(v.fid);
        }
        for (int i = Store.comments.size() - 1; i >= 0; i--) {
            if (Store.comments.get(i).fid.equals(v.fid)) {
                Store.comments.remove(i);
            }
        }
        for (int i = Store.messages.size() - 1; i >= 0; i--) {
            if (Store.messages.get(i).fid.equals(v.fid)) {
                Store.messages.remove(i);
            }
        }
        Map<String, Object> out = b(true, "删除成功");
        out.put("videocount", Store.videosOf(u).size());
        return out;
    }
}
