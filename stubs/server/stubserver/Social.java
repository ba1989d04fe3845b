// Stand-in for the app's server: follows, friends, blacklist, contact matching, comments and
// messages, and the user card.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.Store.Comment;
import stubserver.Store.Message;
import stubserver.Store.User;
import stubserver.Store.Video;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

import static stubserver.Store.b;
import static stubserver.Store.errA;
import static stubserver.Store.obj;
import static stubserver.Store.okA;

final class Social {

    static final int PAGE = 10;

    private Social() {
    }

    static void register(Map<String, Handler> r) {
        r.put("mutual/setidol", Social::setidol);
        r.put("mutual/delidol", Social::delidol);
        r.put("mutual/getidolstatus", Social::getidolstatus);
        r.put("mutual/usercenter2", Social::usercenter2);
        r.put("mutual/getfriend", Social::getfriend);
        r.put("mutual/finduser", Social::finduser);
        r.put("mutual/setblacklist", Social::setblacklist);
        r.put("mutual/addfriends", Social::addfriends);
        r.put("mutual/getmessagecount", Social::getmessagecount);
        r.put("mutual/getmessagelist", Social::getmessagelist);
        r.put("mutual/getcontactlist", Social::getcontactlist);
        r.put("upfile/adddiscuss", Social::adddiscuss);
        r.put("upfile/discusslist", Social::discusslist);
        r.put("upfile/discussauth", Social::discussauth);
        r.put("mutual/nearuser", Social::nearuser);
    }

    // ---- follows ----

    /** Follow; idol is 1 after it, 2 when the target follows back. */
    static Object setidol(Req r) {
        User me = Store.user(r.p("guid"));
        User target = Store.user(r.p("fguid"));
        if (me == null) {
            return b(false, "请先登录");
        }
        if (target == null) {
            return b(false, "用户不存在");
        }
        if (me == target) {
            return b(false, "不能关注自己");
        }
        if (target.blacklist.contains(me.guid)) {
            return b(false, "对方已将你加入黑名单");
        }
        if (me.idols.add(target.guid)) {
            Store.message(target, me, 'a', "", "关注了你");
        }
        Map<String, Object> out = b(true, "关注成功");
        out.put("idol", Store.follows(target, me) ? 2 : 1);
        return out;
    }

    static Object delidol(Req r) {
        User me = Store.user(r.p("guid"));
        if (me == null) {
            return b(false, "请先登录");
        }
        if (!me.idols.remove(r.p("fguid"))) {
            return b(false, "尚未关注");
        }
        return b(true, "已取消关注");
    }

    /** The author's card and whether the viewer follows (status 0 no, 1 yes, 2 each other). */
    static Object getidolstatus(Req r) {
        User me = Store.user(r.p("myguid"));
        User target = Store.user(r.p("guid"));
        if (target == null) {
            return b(false, "用户不存在");
        }
        int status = Store.follows(me, target) ? (Store.follows(target, me) ? 2 : 1) : 0;
        return b(true, obj("avatar", Store.avatar(target), "nickname", target.nickname, "sex", target.sex,
                "status", status));
    }

    static Object usercenter2(Req r) {
        User me = Store.user(r.p("myguid"));
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return b(false, "用户不存在");
        }
        Map<String, Object> user = obj("guid", u.guid, "uid", u.uid, "nickname", u.nickname,
                "avatar", Store.avatar(u), "sex", u.sex, "summary", u.summary, "number", u.number,
                "fanscount", Store.fans(u).size(), "likecount", Integer.toString(Store.likesReceived(u)),
                "favoritecount", Store.favoritesOf(u).size(), "friendcount", Store.friends(u).size(),
                "idolcount", Store.idols(u).size(), "videocount", Store.videosOf(u).size(),
                "vipimg", Store.vipimg(u, false), "vipimg_hd", Store.vipimg(u, true), "audiourl", u.audiourl,
                "score", u.score, "idol", Store.follows(me, u) ? 1 : 0,
                "observer", Store.chatAllowed(u, me) ? 1 : 0);
        return b(true, obj("currentuser", user));
    }

    /** The user's friends (mutual follows), unless the owner keeps the list private. */
    static Object getfriend(Req r) {
        User me = Store.user(r.p("myguid"));
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return b(false, "用户不存在");
        }
        if (me != u && "F".equals(u.conf("friendopen"))) {
            return b(false, "对方未公开好友列表");
        }
        return pageOfUsers(Store.friends(u), me, r.i("page", 1));
    }

    /** Users whose nickname contains the keyword, or whose uid or phone is the keyword. */
    static Object finduser(Req r) {
        User me = Store.user(r.p("guid"));
        String k = r.p("keyword");
        if (k.isEmpty()) {
            return b(false, "请输入关键词");
        }
        List<User> found = new ArrayList<User>();
        for (User u : Store.users.values()) {
            if (u != me && (me == null || !u.blacklist.contains(me.guid))
                    && (u.nickname.contains(k) || u.uid.equals(k) || u.phone.equals(k))) {
                found.add(u);
            }
        }
        return pageOfUsers(found, me, r.i("page", 1));
    }

    /** The other users that have a place, nearest to latitude, longitude first, with their distance. */
    @SuppressWarnings("unchecked")
    static Object nearuser(Req r) {
        final double lat = Pages.parse(r.p("latitude"));
        final double lon = Pages.parse(r.p("longitude"));
        User me = Store.user(r.p("guid"));
        List<User> near = new ArrayList<User>();
        for (User u : Store.users.values()) {
            if (u != me && (u.lon != 0 || u.lat != 0)) {
                near.add(u);
            }
        }
        Collections.sort(near, (x, y) -> Double.compare(Pages.km(lat, lon, x.lat, x.lon), Pages.km(lat, lon, y.lat, y.lon)));
        Map<String, Object> out = pageOfUsers(near, me, r.i("page", 1));
        for (Object row : (List<Object>) out.get("data")) {
            Map<String, Object> m = (Map<String, Object>) row;
            User u = Store.user((String) m.get("guid"));
            m.put("distance", String.format("%.1fkm", Pages.km(lat, lon, u.lat, u.lon)));
        }
        return out;
    }

    static Map<String, Object> pageOfUsers(List<User> all, User viewer, int page) {
        List<Object> list = StubServer.list();
        for (User u : Store.page(all, page, PAGE)) {
            list.add(Store.userJson(u, viewer));
        }
        Map<String, Object> out = b(true, list);
        out.put("page", Math.max(1, page));
        out.put("pagecount", Store.pages(all.size(), PAGE));
        return out;
    }

    /** Puts fguid on guid's blacklist: the blocked user stops following guid. */
    static Object setblacklist(Req r) {
        User me = Store.user(r.p("guid"));
        User other = Store.user(r.p("fguid"));
        if (me == null) {
            return b(false, "请先登录");
        }
        if (other == null || other == me) {
            return b(false, "用户不存在");
        }
        me.blacklist.add(other.guid);
        other.idols.remove(me.guid);
        return b(true, "已加入黑名单");
    }

    /**
     * Matches address-book phones (type 1) or Weibo ids (type 2), one entry per value in request
     * order: idol 0 registered and not followed, 1 already followed, 2 not registered.
     */
    static Object addfriends(Req r) {
        User me = Store.user(r.p("guid"));
        if (me == null) {
            return b(false, "请先登录");
        }
        boolean weibo = r.i("type", 1) == 2;
        List<Object> list = StubServer.list();
        String value = r.p("value");
        for (String item : value.isEmpty() ? new String[0] : value.split(",")) {
            User u = weibo ? byWeibo(item.trim()) : Store.byLogin(phoneOf(item));
            if (u == null || u == me) {
                list.add(obj("guid", "", "idol", 2));
            } else {
                list.add(obj("guid", u.guid, "idol", Store.follows(me, u) ? 1 : 0, "uid", u.uid,
                        "avatar", Store.avatar(u), "nickname", u.nickname));
            }
        }
        return b(true, list);
    }

    static String phoneOf(String item) {
        String digits = item.replaceAll("\\D", "");
        return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
    }

    static User byWeibo(String id) {
        for (User u : Store.users.values()) {
            Store.Binding bd = u.bindings.get(1);
            if (bd != null && !id.isEmpty() && id.equals(bd.weibouid)) {
                return u;
            }
        }
        return null;
    }

    // ---- messages ----

    /** Unread counts by kind: follows, likes, comments. */
    static Object getmessagecount(Req r) {
        User me = Store.user(r.p("guid"));
        if (me == null) {
            return b(false, "用户不存在");
        }
        return b(true, obj("fanscount", unread(me, 'a'), "likecount", unread(me, 'x'),
                "discusscount", unread(me, 'p')));
    }

    static int unread(User me, char type) {
        int n = 0;
        for (Message m : Store.messages) {
            if (m.to.equals(me.guid) && m.type == type && !m.read) {
                n++;
            }
        }
        return n;
    }

    static List<Message> messagesOf(User me, char type) {
        List<Message> out = new ArrayList<Message>();
        for (Message m : Store.messages) {
            if (m.to.equals(me.guid) && m.type == type) {
                out.add(m);
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** guid, type (a follows, p comments, x likes), page; the listed messages become read. */
    static Object getmessagelist(Req r) {
        User me = Store.user(r.p("guid"));
        String type = r.p("type");
        if (me == null) {
            return b(false, "用户不存在");
        }
        if (type.length() != 1 || "apx".indexOf(type.charAt(0)) < 0) {
            return b(false, "消息类型无效");
        }
        List<Object> list = StubServer.list();
        for (Message m : Store.page(messagesOf(me, type.charAt(0)), r.i("page", 1), 20)) {
            m.read = true;
            list.add(messageJson(m, me));
        }
        return b(true, list);
    }

    static Map<String, Object> messageJson(Message m, User me) {
        User from = Store.user(m.from);
        Video v = Store.videos.get(m.fid);
        return obj("id", m.id, "guid", m.from, "avatar", from == null ? "" : Store.avatar(from),
                "nickname", from == null ? "" : from.nickname, "info", m.text, "formattime", Store.when(m.time),
                "time", m.time / 1000, "sex", from == null ? 0 : from.sex, "idol", Store.follows(me, from) ? 1 : 0,
                "vid", m.fid, "videoimage", v != null && v.thumb != null ? Store.FILES + "thumb/" + v.fid + ".jpg" : "",
                "number", from == null ? "" : from.number, "observer", Store.chatAllowed(from, me) ? 1 : 0,
                "distance", "");
    }

    /** The users behind the chat ids in names, in that order; "无数据" when none is known. */
    static Object getcontactlist(Req r) {
        User me = Store.user(r.p("guid"));
        if (me == null) {
            return b(false, "用户不存在");
        }
        List<Object> list = StubServer.list();
        for (String n : r.p("names").split(",")) {
            User u = n.trim().isEmpty() ? null : Store.byNumber(n);
            if (u != null) {
                Map<String, Object> item = Store.userJson(u, me);
                item.put("info", u.summary);
                item.put("formattime", "");
                list.add(item);
            }
        }
        return list.isEmpty() ? b(false, "无数据") : b(true, list);
    }

    // ---- comments ----

    /**
     * Who may comment is the author's "observer" setting: A anyone, G people the author follows,
     * F the author's fans, J nobody but the author; a blacklisted user never.
     */
    static String refusal(User me, Video v) {
        if (me == null) {
            return "请先登录";
        }
        if (v == null) {
            return "视频不存在";
        }
        User owner = Store.user(v.guid);
        if (owner == null || owner == me) {
            return null;
        }
        if (owner.blacklist.contains(me.guid)) {
            return "对方已将你加入黑名单";
        }
        String who = Accounts.conf(owner, "observer");
        if (who.equals("G") && !Store.follows(owner, me)) {
            return "作者只允许其关注的人评论";
        } else if (who.equals("F") && !Store.follows(me, owner)) {
            return "作者只允许粉丝评论";
        } else if (who.equals("J")) {
            return "作者已关闭评论";
        }
        return null;
    }

    static Object discussauth(Req r) {
        String no = refusal(Store.user(r.p("guid")), Store.videos.get(r.p("fid")));
        return no == null ? okA("可以评论") : errA(no);
    }

    static Object adddiscuss(Req r) {
        User me = Store.user(r.p("guid"));
        Video v = Store.videos.get(r.p("fid"));
        String no = refusal(me, v);
        if (no != null) {
            return errA(no);
        }
        String content = r.p("content").replace('\n', ' ');
        if (content.isEmpty()) {
            return errA("评论内容不能为空");
        }
        if (content.length() > 95) {
            return errA("评论不能超过95个字");
        }
        Comment c = new Comment();
        c.id = Integer.toString(Store.nextId++);
        c.fid = v.fid;
        c.guid = me.guid;
        c.content = content;
        for (Comment to : Store.comments) {
            if (to.id.equals(r.p("commentid"))) {
                c.toGuid = to.guid;
            }
        }
        Store.comments.add(c);
        Store.message(Store.user(v.guid), me, 'p', v.fid, content);
        if (!c.toGuid.isEmpty() && !c.toGuid.equals(v.guid)) {
            Store.message(Store.user(c.toGuid), me, 'p', v.fid, content);
        }
        return okA("评论成功");
    }

    /** A video's comments, newest first, ten a page. */
    static Object discusslist(Req r) {
        Video v = Store.videos.get(r.p("fid"));
        if (v == null) {
            return errA("视频不存在");
        }
        List<Comment> all = new ArrayList<Comment>();
        for (Comment c : Store.comments) {
            if (c.fid.equals(v.fid)) {
                all.add(c);
            }
        }
        Collections.reverse(all);
        List<Object> list = StubServer.list();
        for (Comment c : Store.page(all, r.i("page", 1), PAGE)) {
            User u = Store.user(c.guid);
            User to = Store.user(c.toGuid);
            list.add(obj("id", c.id, "guid", c.guid, "nickname", u == null ? "" : u.nickname,
                    "content", c.content, "formattime", Store.when(c.time),
                    "tonickname", to == null ? "" : to.nickname, "avatar", u == null ? "" : Store.avatar(u)));
        }
        return okA(obj("discusslist", list, "pagecount", Store.pages(all.size(), PAGE)));
    }
}
