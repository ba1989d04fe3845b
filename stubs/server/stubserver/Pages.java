// Stand-in for the app's server: the web pages the app shows in its WebViews, built from the
// store. Each item calls the window.android bridge the way the app's IJS* implementations take it.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store.Message;
import stubserver.Store.Named;
import stubserver.Store.User;
import stubserver.Store.Video;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class Pages {

    static final int PLAY = 1, USER = 2, ZAN = 4, ZANLIST = 8, PING = 16, SHARE = 32;
    static final int FEED = PLAY | USER | ZAN | ZANLIST | PING | SHARE;

    /** Updates a like count from the like reply the app hands back. */
    static final String GETGUID = "function getguid(t){try{var o=typeof t=='string'?JSON.parse(t):t;"
            + "var e=document.getElementById('like-'+o.fid);if(e){e.textContent=o.likecount;}"
            + "if(o.data){var n=document.getElementById('note');if(n){n.textContent=o.data;}}}catch(x){}}";
    /** Download state shown next to an item: progress, done, failed. */
    static final String DOWNLOADS = "function st(id,t){var e=document.getElementById('st-'+id);if(e){e.textContent=t;}}"
            + "function progress(id,p){st(id,p+'%');}function downend(id){st(id,'已下载');}"
            + "function downfailed(id){st(id,'下载失败');}";

    private Pages() {
    }

    static void register(Map<String, Handler> r) {
        r.put("webapp/index", Pages::index);
        r.put("webapp/hotlist2", Pages::hotlist);
        r.put("webapp/guangchang2", Pages::square);
        r.put("webapp/themelist", Pages::themelist);
        r.put("webapp/themevideolist2", Pages::themevideolist);
        r.put("webapp/nearbylist3", Pages::nearby);
        r.put("webapp/dynamiclist2", Pages::dynamic);
        r.put("webapp/classvideolist", Pages::classvideolist);
        r.put("webapp/zanlist", Pages::zanlist);
        r.put("webapp/blacklist", Pages::blacklist);
        r.put("webapp/fanslist", Pages::fanslist);
        r.put("webapp/personal3", Pages::personal);
        r.put("webapp/messagelist2", Pages::messagelist);
        r.put("webapp/ad", Pages::ad);
        r.put("music/singerlist", Pages::singerlist);
        r.put("music/musiclist", Pages::musiclist);
        r.put("music/mvlist", Pages::mvlist);
        r.put("/", Pages::share);
    }

    // ---- building blocks ----

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String js(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "")
                .replace("<", "\\x3c") + "'";
    }

    /** window.android.<method>(args): strings quoted, numbers as they are. */
    static String call(String method, Object... args) {
        StringBuilder sb = new StringBuilder("window.android.").append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(args[i] instanceof Number ? args[i].toString() : js(String.valueOf(args[i])));
        }
        return sb.append(')').toString();
    }

    static String button(String label, String js) {
        return "<a href=\"javascript:void(0)\" onclick=\"" + esc(js) + "\">" + esc(label) + "</a>";
    }

    static Reply page(String title, String script, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title><style>body{font-family:sans-serif;margin:0}h1{font-size:18px;padding:8px}"
                + "li{list-style:none;border-bottom:1px solid #ddd;padding:8px}a{margin-right:10px}"
                + "img{width:64px;height:64px;object-fit:cover;vertical-align:middle}</style><script>" + script
                + "</script></head><body><h1>" + esc(title) + "</h1><p id=\"note\"></p>" + body + "</body></html>");
    }

    static String empty(String text) {
        return "<p class=\"empty\">" + esc(text) + "</p>";
    }

    /** The query the app's page URLs carry, for links to further pages. */
    static String base(Req r) {
        return "?product=" + r.p("product") + "&os=2&longitude=" + r.p("longitude") + "&latitude=" + r.p("latitude")
                + "&versions=" + r.p("versions") + "&guid=" + r.p("guid");
    }

    static String videoItem(Video v, User viewer, int actions) {
        User owner = Store.user(v.guid);
        StringBuilder sb = new StringBuilder("<li id=\"v-").append(v.fid).append("\">");
        String thumb = v.thumb != null ? Store.FILES + "thumb/" + v.fid + ".jpg" : Store.FILES + "img/thumb.png";
        sb.append("<img src=\"").append(esc(thumb)).append("\"> ");
        if ((actions & PLAY) != 0) {
            sb.append(button(v.title.isEmpty() ? "视频" + v.fid : v.title, call("PlayVideo", v.fid)));
        } else {
            sb.append(esc(v.title));
        }
        if ((actions & USER) != 0 && owner != null) {
            sb.append(button("@" + owner.nickname, call("UserHome", owner.guid)));
        }
        sb.append("<span>播放 ").append(v.playcount).append("</span> ");
        if (!v.location.isEmpty()) {
            sb.append("<span>").append(esc(v.location)).append("</span> ");
        }
        String likes = "<span id=\"like-" + v.fid + "\">" + v.likers.size() + "</span>";
        if ((actions & ZAN) != 0) {
            boolean liked = viewer != null && v.likers.contains(viewer.guid);
            sb.append("<a href=\"javascript:void(0)\" onclick=\"").append(esc(call("ZanVideo", v.fid))).append("\">")
                    .append(liked ? "已赞 " : "赞 ").append(likes).append("</a>");
        } else {
            sb.append("赞 ").append(likes).append(' ');
        }
        if ((actions & ZANLIST) != 0) {
            sb.append(button("谁赞过", call("ZanList", Store.API + "webapp/zanlist?fid=" + v.fid)));
        }
        if ((actions & PING) != 0) {
            sb.append(button("评论 " + Store.commentCount(v), call("PingList", v.fid)));
        }
        if ((actions & SHARE) != 0) {
            sb.append(button("分享", call("ShareVideo", v.fid)));
        }
        return sb.append("</li>").toString();
    }

    static String videoList(List<Video> vs, User viewer, int actions, String none) {
        if (vs.isEmpty()) {
            return empty(none);
        }
        StringBuilder sb = new StringBuilder("<ul>");
        for (Video v : vs) {
            sb.append(videoItem(v, viewer, actions));
        }
        return sb.append("</ul>").toString();
    }

    static String userList(List<User> us, String none) {
        if (us.isEmpty()) {
            return empty(none);
        }
        StringBuilder sb = new StringBuilder("<ul>");
        for (User u : us) {
            sb.append("<li><img src=\"").append(esc(Store.avatar(u))).append("\"> ")
                    .append(button(u.nickname, call("UserHome", u.guid))).append("<span>")
                    .append(esc(u.summary)).append("</span></li>");
        }
        return sb.append("</ul>").toString();
    }

    // ---- the app's pages ----

    /** A start page linking the lists. */
    static Object index(Req r) {
        String q = base(r);
        StringBuilder sb = new StringBuilder("<ul>");
        String[][] links = {{"hotlist2", "热门"}, {"guangchang2", "广场"}, {"nearbylist3", "附近"}, {"dynamiclist2", "动态"}};
        for (String[] l : links) {
            sb.append("<li><a href=\"").append(esc(Store.API + "webapp/" + l[0] + q)).append("\">").append(l[1]).append("</a></li>");
        }
        sb.append("</ul>");
        return page("首页", "", sb.toString() + videoList(Store.page(Store.allVideos(), 1, 10), null, 0, "暂无视频"));
    }

    static Object hotlist(Req r) {
        User viewer = Store.user(r.p("guid"));
        return page("热门", "", "<p>" + button("搜索视频", call("FindVideo")) + "</p>"
                + videoList(Store.page(Videos.popular(), 1, 30), viewer, PLAY | USER, "暂无视频"));
    }

    static Object square(Req r) {
        User viewer = Store.user(r.p("guid"));
        String q = base(r);
        StringBuilder sb = new StringBuilder("<p>").append(button("搜索视频", call("FindVideo"))).append("</p>");
        sb.append("<h2>话题</h2><p>");
        for (Named t : Store.themes) {
            sb.append(button("#" + t.name + "#", call("ListTheme", t.name, Integer.parseInt(t.id))));
        }
        sb.append(button("更多话题", call("WebUrlEventJump", Store.API + "webapp/themelist" + q))).append("</p>");
        sb.append("<h2>分类</h2><p>");
        for (Named c : Store.categories) {
            sb.append(button(c.name, call("ClassVideoList", Store.API + "webapp/classvideolist" + q + "&classify=" + c.id)));
        }
        sb.append("</p><h2>推荐应用</h2><ul>");
        for (Named app : Store.apps) {
            String url = "http://download.example/app/index.php/openapi/plain/appdown/o/1/p/" + app.id;
            sb.append("<li>").append(button(app.name, call("AppDown", app.extra, url, app.size, app.name)))
                    .append(button("介绍", call("WebUrlJump", Store.API + "webapp/ad?app=" + app.id + "&v=%s"))).append("</li>");
        }
        sb.append("</ul><h2>最新</h2>");
        sb.append(videoList(Store.page(Store.allVideos(), 1, 20), viewer, PLAY, "暂无视频"));
        return page("广场", "", sb.toString());
    }

    /** The topic list: choosing one calls ListTheme(name, id). */
    static Object themelist(Req r) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Named t : Store.themes) {
            int n = themeVideos(t).size();
            sb.append("<li>").append(button("#" + t.name + "#", call("ListTheme", t.name, Integer.parseInt(t.id))))
                    .append("<span>").append(n).append(" 个视频</span></li>");
        }
        return page("话题", "", sb.append("</ul>").toString());
    }

    static List<Video> themeVideos(Named t) {
        List<Video> out = new ArrayList<Video>();
        for (Video v : Store.allVideos()) {
            if (v.title.contains(t.name) || v.description.contains(t.name)) {
                out.add(v);
            }
        }
        return out;
    }

    static Object themevideolist(Req r) {
        Named t = Files.find(Store.themes, r.p("theme"));
        if (t == null) {
            return page("话题", "", empty("话题不存在"));
        }
        User viewer = Store.user(r.p("guid"));
        return page("#" + t.name + "#", "", "<p>" + button("参与话题", call("TakeTheme", t.name, Integer.parseInt(t.id)))
                + "</p>" + videoList(themeVideos(t), viewer, PLAY | USER, "该话题暂无视频"));
    }

    /** Videos with a place, the nearest to the page's coordinates first. */
    static Object nearby(Req r) {
        User viewer = Store.user(r.p("guid"));
        final double lon = parse(r.p("longitude"));
        final double lat = parse(r.p("latitude"));
        List<Video> near = Videos.near(lat, lon);
        StringBuilder sb = new StringBuilder("<ul>");
        for (Video v : Store.page(near, 1, 30)) {
            String item = videoItem(v, viewer, FEED);
            sb.append(item, 0, item.length() - 5).append(String.format("<span>%.1fkm</span></li>", km(lat, lon, v.lat, v.lon)));
        }
        sb.append("</ul>");
        return page("附近", GETGUID, near.isEmpty() ? empty("附近暂无视频") : sb.toString());
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The feed: videos of the people the viewer follows, and the viewer's own. */
    static Object dynamic(Req r) {
        User viewer = Store.user(r.p("guid"));
        String find = "<p>" + button("找朋友", call("FindUser")) + "</p>";
        if (viewer == null) {
            return page("动态", GETGUID, find + empty("登录后查看关注的人的动态"));
        }
        List<Video> feed = new ArrayList<Video>();
        for (Video v : Store.allVideos()) {
            if (v.guid.equals(viewer.guid) || viewer.idols.contains(v.guid)) {
                feed.add(v);
            }
        }
        return page("动态", GETGUID, find + videoList(Store.page(feed, 1, 30), viewer, FEED, "关注的人还没有发布视频"));
    }

    static Object classvideolist(Req r) {
        Named c = Store.category(r.p("classify"));
        User viewer = Store.user(r.p("guid"));
        List<Video> vs = new ArrayList<Video>();
        for (Video v : Store.allVideos()) {
            if (v.classify.equals(c.id)) {
                vs.add(v);
            }
        }
        return page(c.name, GETGUID, videoList(vs, viewer, FEED, "该分类暂无视频"));
    }

    static Object zanlist(Req r) {
        Video v = Store.videos.get(r.p("fid"));
        if (v == null) {
            return page("赞", "", empty("视频不存在"));
        }
        List<User> us = new ArrayList<User>();
        for (String g : v.likers) {
            if (Store.user(g) != null) {
                us.add(0, Store.user(g));
            }
        }
        return page("赞过的人", "", userList(us, "还没有人赞过"));
    }

    /** Users only: this page must never call PlayVideo. */
    static Object blacklist(Req r) {
        User viewer = Store.user(r.p("guid"));
        if (viewer == null) {
            return page("黑名单", "", empty("请先登录"));
        }
        List<User> us = new ArrayList<User>();
        for (String g : viewer.blacklist) {
            if (Store.user(g) != null) {
                us.add(Store.user(g));
            }
        }
        return page("黑名单", "", userList(us, "黑名单为空"));
    }

    static Object fanslist(Req r) {
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return page("粉丝", "", empty("用户不存在"));
        }
        return page(u.nickname + "的粉丝", "", userList(Store.fans(u), "还没有粉丝"));
    }

    /** A user's page; item 0 videos, 1 friends, 2 follows, 3 favourites (hidden when private). */
    static Object personal(Req r) {
        User u = Store.user(r.p("guid"));
        User viewer = Store.user(r.p("myguid"));
        if (u == null) {
            return page("个人主页", "", empty("用户不存在"));
        }
        boolean own = viewer == u && Store.tokenUser(r.p("token")) == u;
        int item = r.i("item", 0);
        StringBuilder sb = new StringBuilder("<div><img src=\"").append(esc(Store.avatar(u))).append("\"> ")
                .append(button(u.nickname, call("DetailsInfo", u.guid))).append("<p>").append(esc(u.summary)).append("</p>")
                .append(button("粉丝 " + Store.fans(u).size(), call("FansListJump", u.guid)));
        if (own) {
            sb.append(button("找朋友", call("FindUser")));
        } else if (Store.chatAllowed(u, viewer)) {
            sb.append(button("私信", call("PrivateInfo", u.guid, u.nickname, Store.avatar(u))));
        }
        sb.append("</div><p>");
        String[] tabs = {"视频", "好友", "关注", "收藏"};
        String q = Store.API + "webapp/personal3?product=" + r.p("product") + "&os=2&guid=" + u.guid + "&myguid="
                + r.p("myguid") + (own ? "&token=" + r.p("token") : "") + "&item=";
        for (int i = 0; i < tabs.length; i++) {
            sb.append("<a href=\"").append(esc(q + i)).append("\">").append(i == item ? "[" + tabs[i] + "]" : tabs[i]).append("</a>");
        }
        sb.append("</p>");
        int feed = PLAY | ZANLIST | PING | SHARE;
        if (item == 1) {
            sb.append(own || !"F".equals(u.conf("friendopen")) ? userList(Store.friends(u), "还没有好友") : empty("对方未公开好友"));
        } else if (item == 2) {
            sb.append(own || !"F".equals(u.conf("idolopen")) ? userList(Store.idols(u), "还没有关注") : empty("对方未公开关注"));
        } else if (item == 3) {
            sb.append(own || !"F".equals(u.conf("favorite")) ? videoList(Store.favoritesOf(u), viewer, feed, "还没有收藏")
                    : empty("对方未公开收藏"));
        } else {
            sb.append(videoList(Store.videosOf(u), viewer, feed, "尚未发布任何视频"));
        }
        return page(u.nickname, "", sb.toString());
    }

    /** The viewer's messages of one kind (a follows, p comments, x likes); they become read. */
    static Object messagelist(Req r) {
        User viewer = Store.user(r.p("guid"));
        String type = r.p("type");
        if (viewer == null) {
            return page("消息", "", empty("请先登录"));
        }
        if (type.length() != 1 || "apx".indexOf(type.charAt(0)) < 0) {
            return page("消息", "", empty("消息类型无效"));
        }
        List<Message> ms = Social.messagesOf(viewer, type.charAt(0));
        if (ms.isEmpty()) {
            return page("消息", "", empty("暂无消息"));
        }
        StringBuilder sb = new StringBuilder("<ul>");
        for (Message m : ms) {
            m.read = true;
            User from = Store.user(m.from);
            Video v = Store.videos.get(m.fid);
            sb.append("<li>");
            if (from != null) {
                sb.append(button(from.nickname, call("UserHome", from.guid)));
            }
            sb.append("<span>").append(esc(m.text)).append("</span> <span>").append(Store.when(m.time)).append("</span>");
            if (v != null) {
                sb.append(button(v.title.isEmpty() ? "查看视频" : v.title, call("PlayVideo", v.fid)));
            }
            sb.append("</li>");
        }
        return page("消息", "", sb.append("</ul>").toString());
    }

    /** The page behind WebUrlJump; v is the app's version. */
    static Object ad(Req r) {
        Named app = Files.find(Store.apps, r.p("app"));
        if (app == null) {
            return page("推荐", "", empty("内容不存在"));
        }
        return page(app.name, "", "<p>" + esc(app.name) + "（" + esc(app.extra) + "）</p><p>已下载 " + app.downcount
                + " 次</p><p>当前版本 " + esc(r.p("v")) + "</p>");
    }

    // ---- music ----

    static Object singerlist(Req r) {
        String q = base(r);
        StringBuilder sb = new StringBuilder("<ul>");
        for (Named s : Store.singers) {
            int n = 0;
            for (Named m : Store.music) {
                if (m.extra.equals(s.id)) {
                    n++;
                }
            }
            sb.append("<li>").append(button(s.name, call("PersonalMusic", Store.API + "music/musiclist" + q + "&singer=" + s.id)))
                    .append("<span>").append(n).append(" 首</span></li>");
        }
        return page("音乐人", "", sb.append("</ul>").toString());
    }

    /** One singer's songs; midstr lists the ids this device already has. */
    static Object musiclist(Req r) {
        Named s = Files.find(Store.singers, r.p("singer"));
        if (s == null) {
            return page("音乐", DOWNLOADS, empty("音乐人不存在"));
        }
        Set<String> have = new HashSet<String>(Arrays.asList(r.p("midstr").split(",")));
        StringBuilder sb = new StringBuilder("<p>").append(button(s.name, call("DetailsInfo", s.extra)))
                .append(button("粉丝", call("FansListJump", s.extra))).append("</p><ul id=\"songs\">");
        for (Named m : Store.music) {
            if (!m.extra.equals(s.id)) {
                continue;
            }
            String url = Store.FILES + "music/" + m.id + ".mp3";
            sb.append("<li>").append(esc(m.name)).append(" <span id=\"st-").append(m.id).append("\">")
                    .append(have.contains(m.id) ? "已下载" : "").append("</span> ");
            if (have.contains(m.id)) {
                sb.append(button("使用", call("SelectedMusic", m.id, m.name)));
            } else {
                sb.append(button("下载", call("DowningMusic", url, m.id, m.size, m.name, s.name)));
            }
            sb.append("<span>下载 ").append(m.downcount).append("</span></li>");
        }
        String script = DOWNLOADS + "function recover(){var n=document.getElementById('note');if(n){n.textContent='';}}"
                + "function closemusic(){var a=document.getElementsByTagName('audio');for(var i=0;i<a.length;i++){a[i].pause();}}";
        return page(s.name, script, sb.append("</ul>").toString());
    }

    /** MV packages; mvidstr lists the ids this device already has. */
    static Object mvlist(Req r) {
        Set<String> have = new HashSet<String>(Arrays.asList(r.p("mvidstr").split(",")));
        StringBuilder sb = new StringBuilder("<ul>");
        for (Named m : Store.mvs) {
            String url = Store.FILES + "mv/" + m.id + ".zip";
            sb.append("<li>").append(esc(m.name)).append(" <span id=\"st-").append(m.id).append("\">")
                    .append(have.contains(m.id) ? "已下载" : "").append("</span> ");
            if (have.contains(m.id)) {
                sb.append(button("使用", call("SelectedMv", url, m.id, Long.toString(m.size), m.name, "")));
            } else {
                sb.append(button("下载", call("DowningMv", m.id, url, Long.toString(m.size), m.name, m.extra)));
            }
            sb.append("</li>");
        }
        return page("MV", DOWNLOADS, sb.append("</ul>").toString());
    }

    /** The share link's page (share.example?i=fid). */
    static Object share(Req r) {
        Video v = Store.videos.get(r.p("i"));
        if (v == null) {
            return Reply.notFound();
        }
        return page(v.title, "", "<video controls src=\"" + esc(Store.playUrl(v)) + "\"></video><p>"
                + esc(v.description) + "</p>");
    }
}
