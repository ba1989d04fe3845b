// Stand-in for the app's server: accounts (register, codes, login, tokens, bindings, profile,
// settings, points).
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.Binding;
import stubserver.Store.User;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Req;

import static stubserver.Store.a;
import static stubserver.Store.b;
import static stubserver.Store.errA;
import static stubserver.Store.obj;
import static stubserver.Store.okA;

final class Accounts {

    private Accounts() {
    }

    static void register(Map<String, Handler> r) {
        r.put("verify/login", Accounts::login);
        r.put("verify/login2", Accounts::login2);
        r.put("verify/checktoken", Accounts::checktoken);
        r.put("verify/logout", Accounts::logout);
        r.put("user/deldevicetoken", Accounts::deldevicetoken);
        r.put("user/getsendtype", Accounts::getsendtype);
        r.put("user/getsendtype2", Accounts::getsendtype);
        r.put("user/sendcode", Accounts::sendcode);
        r.put("user/yanshoujima", Accounts::yanshoujima);
        r.put("user/register", Accounts::registerUser);
        r.put("user/resetpassword", Accounts::resetpassword);
        r.put("user/firstretrieve", Accounts::firstretrieve);
        r.put("user/selectretrieve", Accounts::selectretrieve);
        r.put("user/yanresetma", Accounts::yanresetma);
        r.put("user/updateuserpassword", Accounts::updateuserpassword);
        r.put("user/bindmobile", Accounts::bindmobile);
        r.put("user/updateuserbangphone", Accounts::updateuserbangphone);
        r.put("user/sendmail", Accounts::sendmail);
        r.put("user/bindmail", Accounts::bindmail);
        r.put("user/updateuserweibo", Accounts::updateuserweibo);
        r.put("user/unbinduserweibo", Accounts::unbinduserweibo);
        r.put("mutual/usermodify", Accounts::usermodify);
        r.put("mutual/getuserconfig", Accounts::getuserconfig);
        r.put("mutual/setuserconfig", Accounts::setuserconfig);
        r.put("mutual/delmedia", Accounts::delmedia);
        r.put("upfile/setscore", Accounts::setscore);
        r.put("upfile/getscorelist", Accounts::getscorelist);
        r.put("upfile/uploadcoord", Accounts::uploadcoord);
        r.put("video/simisharetype", Accounts::simisharetype);
    }

    // ---- login ----

    static Object login(Req r) {
        User u = Store.byLogin(r.p("username"));
        if (u == null) {
            return errA("用户不存在");
        }
        if (u.password.isEmpty() || !u.password.equals(r.p("password"))) {
            return errA("密码错误");
        }
        if (!r.p("machine").isEmpty()) {
            u.machine = r.p("machine");
        }
        return okA(obj("login_token", Store.issueToken(u)));
    }

    /** Third-party login: the account bound to that platform id, made on first use. */
    static Object login2(Req r) {
        int select = r.i("select", 0);
        String id = r.p("weibouid").isEmpty() ? r.p("openid") : r.p("weibouid");
        if (select < 1 || select > 4 || id.isEmpty()) {
            return errA("第三方账号信息不完整");
        }
        User u = boundUser(select, id);
        if (u == null) {
            u = Store.newUser();
            if (!r.p("uname").isEmpty()) {
                u.nickname = r.p("uname");
            }
            u.sex = sex(r.p("sex"));
            u.birthday = r.p("birthday");
            u.avatar = r.p("avatar");
            u.address = r.p("address");
        }
        bind(u, select, r);
        u.machine = r.p("machine");
        return okA(obj("login_token", Store.issueToken(u)));
    }

    static Object checktoken(Req r) {
        User u = Store.tokenUser(r.p("token"));
        if (u == null) {
            return a(4, "登录已过期，请重新登录", null);
        }
        if (!r.p("devicetoken").isEmpty()) {
            u.devicetoken = r.p("devicetoken");
        }
        String lastRead = "0";
        List<Object> weibo = StubServer.list();
        for (Binding bd : u.bindings.values()) {
            weibo.add(obj("product", bd.product, "weibotype", bd.type, "weibotoken", bd.token,
                    "weibouid", bd.weibouid, "openid", bd.openid));
        }
        for (Store.Message m : Store.messages) {
            if (m.to.equals(u.guid) && m.read) {
                lastRead = m.id;
            }
        }
        Map<String, Object> data = obj("guid", u.guid, "uid", u.uid, "uname", u.nickname, "sex", u.sex,
                "birthday", u.birthday, "avatar", Store.avatar(u), "machine_code", u.nickname,
                "citysf", placeNames(u.area), "telphone", u.phone, "ctime", Store.date(u.ctime, "yyyy-MM-dd HH:mm:ss"),
                "citys", u.area, "number", u.number, "summary", u.summary,
                "haspassword", u.password.isEmpty() ? 0 : 1, "email", u.email, "audiourl", u.audiourl,
                "last_read_id", lastRead, "weibolist", weibo);
        Map<String, Object> out = okA(data);
        out.put("login_token", r.p("token"));
        return out;
    }

    /**
     * The place names of area codes such as "6-1-2": 1-based positions of the province, its city
     * and the city's district in the region list the app ships (address_regions), written as the
     * app's address picker writes them. Anything else is answered as it was stored.
     */
    static String placeNames(String area) {
        if (!area.matches("\\d+-\\d+-\\d+")) {
            return area;
        }
        String[] codes = area.split("-");
        List<String> provinces = new ArrayList<>();
        List<String[]> regions = new ArrayList<>();
        try {
            String xml = new String(Files.readAllBytes(new File(System.getProperty("user.dir"),
                    "src/main/res/values/account.xml").toPath()), StandardCharsets.UTF_8);
            Matcher array = Pattern.compile("<string-array name=\"address_regions\">(.*?)</string-array>",
                    Pattern.DOTALL).matcher(xml);
            Matcher item = Pattern.compile("<item>(.*?)</item>").matcher(array.find() ? array.group(1) : "");
            while (item.find()) {
                String[] parts = item.group(1).split("\\|");
                regions.add(parts);
                if (!provinces.contains(parts[0])) {
                    provinces.add(parts[0]);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int province = Integer.parseInt(codes[0]) - 1;
        if (province < 0 || province >= provinces.size()) {
            return area;
        }
        int city = Integer.parseInt(codes[1]);
        for (String[] parts : regions) {
            if (parts[0].equals(provinces.get(province)) && --city == 0) {
                String[] districts = parts[2].split(",");
                int district = Integer.parseInt(codes[2]) - 1;
                if (district < 0 || district >= districts.length) {
                    return area;
                }
                return parts[0].equals(parts[1]) ? parts[1] + " " + districts[district]
                        : parts[0] + " " + parts[1] + " " + districts[district];
            }
        }
        return area;
    }

    static Object logout(Req r) {
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return errA("用户不存在");
        }
        Store.dropTokens(u);
        u.devicetoken = "";
        return okA("已退出");
    }

    static Object deldevicetoken(Req r) {
        String t = r.p("devicetoken");
        int n = 0;
        for (User u : Store.users.values()) {
            if (!t.isEmpty() && t.equals(u.devicetoken)) {
                u.devicetoken = "";
                n++;
            }
        }
        return okA(n);
    }

    // ---- codes and registration ----

    static Object getsendtype(Req r) {
        if (!Store.isPhone(r.p("mob"))) {
            return a(1, "手机号码格式不正确", null);
        }
        return okA(StubServer.clientSms() ? "mob_sms" : "server_sms"); // server_sms: the server sends the code itself
    }

    /** select 1 register, 2 bind to the signed-in account, 3 quick login. */
    static Object sendcode(Req r) {
        String to = r.p("value");
        int select = r.i("select", 0);
        if (!Store.isPhone(to)) {
            return b(false, "手机号码格式不正确");
        }
        if (select == 1 && Store.byLogin(to) != null) {
            return b(false, "该手机号已注册");
        }
        if (select == 2 && Store.byLogin(to) != null) {
            return b(false, "该手机号已被绑定");
        }
        Store.sendCode(to);
        return b(true, "验证码已发送");
    }

    /** Checks an SMS code; the phone's account (made here when new) gets a login token. */
    static Object yanshoujima(Req r) {
        String phone = r.p("login");
        if (!Store.checkCode(phone, r.p("verify"))) {
            return b(false, "验证码错误或已过期");
        }
        User u = Store.byLogin(phone);
        if (u == null) {
            u = Store.newUser();
            u.phone = phone;
        }
        Map<String, Object> out = b(true, "验证成功");
        out.put("token", Store.issueToken(u));
        return out;
    }

    /** Registration after the client SMS SDK checked the code. */
    static Object registerUser(Req r) {
        String phone = r.p("username");
        if (!Store.isPhone(phone)) {
            return errA("手机号码格式不正确");
        }
        if (Store.byLogin(phone) != null) {
            return errA("该手机号已注册");
        }
        if (r.p("password").isEmpty()) {
            return errA("密码不能为空");
        }
        User u = Store.newUser();
        u.phone = phone;
        u.password = r.p("password");
        if (!r.p("nickname").isEmpty()) {
            u.nickname = r.p("nickname");
        }
        return okA("注册成功");
    }

    /** Sets the password of a phone or mail just verified by code; a new phone gets an account. */
    static Object resetpassword(Req r) {
        String value = r.p("value");
        if (r.p("password").isEmpty()) {
            return b(false, "密码不能为空");
        }
        if (!Store.spendVerified(value)) {
            return b(false, "请先验证手机号");
        }
        User u = Store.byLogin(value);
        if (u == null) {
            if (!Store.isPhone(value)) {
                return b(false, "用户不存在");
            }
            u = Store.newUser();
            u.phone = value;
        }
        u.password = r.p("password");
        return b(true, "密码设置成功");
    }

    /** Registration by mail. */
    static Object firstretrieve(Req r) {
        String mail = r.p("value");
        if (!Store.isEmail(mail)) {
            return b(false, "邮箱格式不正确");
        }
        if (Store.byLogin(mail) != null) {
            return b(false, "该邮箱已注册");
        }
        if (r.p("password").isEmpty()) {
            return b(false, "密码不能为空");
        }
        User u = Store.newUser();
        u.email = mail;
        u.password = r.p("password");
        u.machine = r.p("machine");
        if (!r.p("name").isEmpty()) {
            u.nickname = r.p("name");
        }
        return b(true, "注册成功，请登录");
    }

    /** Sends a password-reset code to a registered phone (select 1) or mail (select 2). */
    static Object selectretrieve(Req r) {
        String value = r.p("value");
        if (Store.byLogin(value) == null) {
            return b(false, "用户不存在");
        }
        Store.sendCode(value);
        return b(true, r.i("select", 1) == 2 ? "验证码已发送至邮箱" : "验证码已发送");
    }

    static Object yanresetma(Req r) {
        if (!Store.checkCode(r.p("value"), r.p("verify"))) {
            return b(false, "验证码错误或已过期");
        }
        return b(true, "验证成功");
    }

    static Object updateuserpassword(Req r) {
        User u = Store.byUid(r.p("uid"));
        if (u == null) {
            return b(false, "用户不存在");
        }
        if (r.p("newpassword").isEmpty()) {
            return b(false, "新密码不能为空");
        }
        if (!u.password.isEmpty() && !u.password.equals(r.p("password"))) {
            return b(false, "原密码错误");
        }
        u.password = r.p("newpassword");
        Store.dropTokens(u);
        return b(true, "密码修改成功，请重新登录");
    }

    // ---- bindings ----

    /** A binding sets the password sent with it on an account that has none. */
    private static void takePasswordIfNone(User u, Req r) {
        if (u.password.isEmpty() && !r.p("password").isEmpty()) {
            u.password = r.p("password");
        }
    }

    /** Phone binding after the client SMS SDK checked the code. */
    static Object bindmobile(Req r) {
        User u = Store.user(r.p("guid"));
        String phone = r.p("mobile");
        if (u == null) {
            return errA("用户不存在");
        }
        if (!Store.isPhone(phone)) {
            return errA("手机号码格式不正确");
        }
        User other = Store.byLogin(phone);
        if (other != null && other != u) {
            return errA("该手机号已被绑定");
        }
        u.phone = phone;
        takePasswordIfNone(u, r);
        return okA("绑定成功");
    }

    static Object updateuserbangphone(Req r) {
        User u = Store.byUid(r.p("uid"));
        String phone = r.p("value");
        if (u == null) {
            return b(false, "用户不存在");
        }
        User other = Store.byLogin(phone);
        if (other != null && other != u) {
            return b(false, "该手机号已被绑定");
        }
        if (!Store.checkCode(phone, r.p("verify"))) {
            return b(false, "验证码错误或已过期");
        }
        Store.verified.remove(phone);
        u.phone = phone;
        takePasswordIfNone(u, r);
        return b(true, "绑定成功");
    }

    static Object sendmail(Req r) {
        User u = Store.byUid(r.p("uid"));
        String mail = r.p("email");
        if (u == null) {
            return b(false, "用户不存在");
        }
        if (!Store.isEmail(mail)) {
            return b(false, "邮箱格式不正确");
        }
        User other = Store.byLogin(mail);
        if (other != null && other != u) {
            return b(false, "该邮箱已被绑定");
        }
        Store.sendCode(mail);
        return b(true, "验证码已发送至邮箱");
    }

    static Object bindmail(Req r) {
        User u = Store.byUid(r.p("uid"));
        String mail = r.p("email");
        if (u == null) {
            return b(false, "用户不存在");
        }
        if (!Store.checkCode(mail, r.p("verify"))) {
            return b(false, "验证码错误或已过期");
        }
        Store.verified.remove(mail);
        u.email = mail;
        takePasswordIfNone(u, r);
        return b(true, "绑定成功");
    }

    static Object updateuserweibo(Req r) {
        User u = Store.user(r.p("guid"));
        int select = r.i("select", 0);
        String id = r.p("weibouid").isEmpty() ? r.p("openid") : r.p("weibouid");
        if (u == null) {
            return b(false, "用户不存在");
        }
        if (select < 1 || select > 4 || id.isEmpty()) {
            return b(false, "第三方账号信息不完整");
        }
        User other = boundUser(select, id);
        if (other != null && other != u) {
            return b(false, "该账号已绑定其他用户");
        }
        bind(u, select, r);
        return b(true, "绑定成功");
    }

    static Object unbinduserweibo(Req r) {
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return b(false, "用户不存在");
        }
        if (u.bindings.remove(r.i("select", 0)) == null) {
            return b(false, "未绑定该账号");
        }
        return b(true, "解绑成功");
    }

    private static User boundUser(int select, String id) {
        for (User u : Store.users.values()) {
            Binding bd = u.bindings.get(select);
            if (bd != null && (id.equals(bd.weibouid) || id.equals(bd.openid))) {
                return u;
            }
        }
        return null;
    }

    private static void bind(User u, int select, Req r) {
        Binding bd = new Binding();
        bd.type = select;
        bd.token = r.p("token");
        bd.weibouid = r.p("weibouid");
        bd.openid = r.p("openid");
        bd.expired = r.p("expired");
        bd.extinfo = r.p("extinfo");
        bd.nickname = r.p("nickname").isEmpty() ? r.p("uname") : r.p("nickname");
        if (!r.p("product").isEmpty()) {
            bd.product = r.p("product");
        }
        u.bindings.put(select, bd);
    }

    static int sex(String s) {
        return "1".equals(s) || "f".equalsIgnoreCase(s) || "女".equals(s) ? 1 : 0;
    }

    // ---- profile and settings ----

    static Object usermodify(Req r) {
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return b(false, "用户不存在");
        }
        if (r.params.containsKey("nickname") && r.p("nickname").isEmpty()) {
            return b(false, "昵称不能为空");
        }
        if (r.params.containsKey("nickname")) {
            u.nickname = r.p("nickname");
        }
        if (r.params.containsKey("sex")) {
            u.sex = sex(r.p("sex"));
        }
        if (r.params.containsKey("area")) {
            u.area = r.p("area");
        }
        if (r.params.containsKey("birthday")) {
            u.birthday = r.p("birthday");
        }
        if (r.params.containsKey("summary")) {
            u.summary = r.p("summary");
        }
        return b(true, "修改成功");
    }

    static Object getuserconfig(Req r) {
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return b(false, "用户不存在");
        }
        return b(true, obj("friendopen", conf(u, "friendopen"), "idolopen", conf(u, "idolopen"),
                "observer", conf(u, "observer"), "chat", conf(u, "chat"), "pusher", conf(u, "pusher"),
                "favorite", conf(u, "favorite"), "pushtime", conf(u, "pushtime")));
    }

    static String conf(User u, String key) {
        String v = u.conf(key);
        if (v != null) {
            return v;
        }
        if (key.equals("observer")) {
            return "A";
        } else if (key.equals("chat")) {
            return "F";
        } else if (key.equals("pusher")) {
            return "P,M,S";
        } else if (key.equals("pushtime")) {
            return "22:00,8:00";
        }
        return "T";
    }

    static Object setuserconfig(Req r) {
        User u = Store.user(r.p("guid"));
        String type = r.p("type").toLowerCase();
        String val = r.p("val");
        if (u == null) {
            return b(false, "用户不存在");
        }
        boolean ok;
        if (type.equals("friendopen") || type.equals("idolopen") || type.equals("favorite")) {
            ok = val.equals("T") || val.equals("F");
        } else if (type.equals("observer")) {
            ok = val.matches("[AGFJ]");
        } else if (type.equals("chat")) {
            ok = val.equals("J") || val.equals("F");
        } else if (type.equals("pusher")) {
            ok = val.matches("([A-Z](,[A-Z])*)?");
        } else if (type.equals("pushtime")) {
            ok = val.matches("\\d{1,2}:\\d{2},\\d{1,2}:\\d{2}");
        } else {
            ok = false;
        }
        if (!ok) {
            return b(false, "设置项无效");
        }
        u.config.put(type, val);
        return b(true, "设置成功");
    }

    static Object delmedia(Req r) {
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return b(false, "用户不存在");
        }
        if (u.audiourl.isEmpty()) {
            return b(false, "没有语音介绍");
        }
        u.audiourl = "";
        return b(true, "删除成功");
    }

    // ---- points ----

    /** E login +2 and Z sign-in/share +5 once a day; L like and M comment +1 once per video. */
    static Object setscore(Req r) {
        User u = Store.user(r.p("guid"));
        String action = r.p("action");
        if (u == null) {
            return errA("用户不存在");
        }
        int points;
        String name;
        String key;
        String today = Store.date(System.currentTimeMillis(), "yyyy-MM-dd");
        if (action.equals("E")) {
            points = 2;
            name = "每日登录";
            key = "E|" + today;
        } else if (action.equals("Z")) {
            points = 5;
            name = "签到分享";
            key = "Z|" + today;
        } else if (action.equals("L") || action.equals("M")) {
            if (Store.videos.get(r.p("fid")) == null) {
                return errA("视频不存在");
            }
            points = 1;
            name = action.equals("L") ? "点赞" : "评论";
            key = action + "|" + r.p("fid");
        } else {
            return errA("未知动作");
        }
        if (u.awardedOn.containsKey(key)) {
            return errA("已经领取过积分");
        }
        u.awardedOn.put(key, today);
        u.score += points;
        u.scoreLog.add(0, obj("id", Integer.toString(Store.nextId++), "createtime",
                Store.date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"), "name", name, "score", "+" + points));
        return okA(name + "，积分+" + points);
    }

    /** The user's level and points; lastid pages the history (entries older than that id). */
    static Object getscorelist(Req r) {
        User u = Store.user(r.p("guid"));
        if (u == null) {
            return errA("用户不存在");
        }
        int size = Math.max(1, r.i("pagesize", 10));
        String lastid = r.p("lastid");
        List<Object> list = StubServer.list();
        boolean after = lastid.isEmpty() || lastid.equals("0");
        for (Map<String, Object> e : u.scoreLog) {
            if (after && list.size() < size) {
                list.add(e);
            }
            if (e.get("id").equals(lastid)) {
                after = true;
            }
        }
        return okA(obj("uservip", obj("vipimg", Store.vipimg(u, false), "vipimg_hd", Store.vipimg(u, true),
                "score", Integer.toString(u.score), "nextscore", Integer.toString(Store.nextScore(u.score)),
                "level", Store.level(u.score)), "scorelist", list));
    }

    /** Keeps where the user (and the video just uploaded) is; a named address teaches the geocoder. */
    static Object uploadcoord(Req r) {
        double lon;
        double lat;
        try {
            lon = Double.parseDouble(r.p("longitude"));
            lat = Double.parseDouble(r.p("latitude"));
        } catch (NumberFormatException e) {
            return errA("坐标无效");
        }
        User u = Store.user(r.p("guid"));
        if (u != null) {
            u.lon = lon;
            u.lat = lat;
            u.address = r.p("address");
        }
        Store.Video v = Store.videos.get(r.p("fid"));
        if (v != null && u != null && v.guid.equals(u.guid)) {
            v.lon = lon;
            v.lat = lat;
            v.location = r.p("address");
        }
        if (!r.p("address").isEmpty()) {
            Store.addPlace(lat - 0.01, lat + 0.01, lon - 0.01, lon + 0.01, r.p("address"));
        }
        return okA("ok");
    }

    /** Which share target the app should use for a sign-in (1) or a message (2) share. */
    static Object simisharetype(Req r) {
        int type = r.i("type", 1);
        return b(true, obj("type", type, "sharetype", type == 1 ? "weibo" : "wechat"));
    }
}
