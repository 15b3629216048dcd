// Stands in for the app's HTTP backend: http://203.0.113.x[:8080]/moblie/*.do (code 0 = ok) and
// http://203.0.113.x/Api/Index/* (code 8888 = ok), the two web pages MyWebViewActivity opens, and the
// files the app loads by URL (/uploads/..., /download/...). JDK only, state in memory while it runs.
//
// Start: java stubs/server/Backend.java [port]   (or -Dbackend.port=N; default 18080), from the repo root.
// It listens on 127.0.0.1 and answers by path whatever host the request names, so the app reaches it
// with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> (absolute-URI requests).
// Errors: {"code":1,"msg":...}; 14 = session unknown (the app sends the user to login); 29 = no more pages.
// SMS: send_sms_for_register.do prints "SMS to <phone>: code <code>" here instead of sending it.
// XMPP: a new user gets the account "zm"+phone (password: the app password) on Prosody through
//   prosodyctl --config <cfg> register <user> <domain> <password>
// with cfg = -Dprosody.config, else $PROSODY_CONFIG, else stubs/prosody/prosody.cfg.lua, and domain =
// -Dxmpp.domain, else localhost. It runs again on a password change (register overwrites) and at login
// after a failure. A failure is logged and the answer still given.
// savehead_nick_invite.do also writes the nickname and head photo to the user's vCard, as the user on 127.0.0.1:5222.
// The "sign" parameter of /Api/Index/* is not checked (its secret is unknown).
// Seeded recharge cards (cardno / cardpass -> value), each usable once:
//   880001 / 123456 -> 30 days of calls;  880002 / 234567 -> 90 days;  880003 / 345678 -> 50.00 yuan
// Endpoints the app code names nothing for, but that its missing screens and outside parties need:
//   /moblie/addFriend_circles.do (sessionId, content, current_location, image files): publish a circle post
//   /moblie/getFriendCircleById.do (sessionId, fcId): one post, as in the feed
//   /moblie/deleteFriend_circles.do (sessionId, fcId), /moblie/deleteFriend_circles_comment.do (sessionId,
//   commentId): delete my post, or a comment of mine or on my post
//   /moblie/saveUserInfo.do (sessionId, functionName in nickname|sex|signature|area|headphoto, value)
//   /moblie/publishVersion.do (version, versionNum, one file): publish an update package
//   /Api/Index/bindwx (openfireaccount): what the WeChat public account would report after binding
//   /Api/Index/addcard (cardno, cardpass, days, cents): issue a recharge card, as the card seller would
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves every request through one synchronized handler, so the static lists and maps that all
 * endpoints share are read and changed by only one request at a time. A path of the form
 * /moblie/name.do or /Api/Index/name is dispatched by name to moblie or api. The result, or a
 * thrown Fail, is wrapped into a JSON object of code, msg and data, and any other runtime
 * exception becomes a plain-text 500. Other paths get one of the two fixed HTML pages, bytes that
 * an upload stored earlier, or a 404. In moblie, only the registration, password-reset, login,
 * upload and publishVersion cases run without a session; every later case needs a sessionId issued
 * by add_new_user or user_login.
 */
public class Backend {
    static class User {
        int id; String phone, password, account, inviteCode, invitedBy = "", nick = "", head = "", sex = "男",
                signature = "", area = "";
        Double lat, lng; long callUntil, cents; boolean wxBound, xmppOk;
        Map<String, String> settings = new TreeMap<>(Map.of("add_me_need_ask", "0", "hold_me_push_phonebook", "0"));
    }
    static class Rel { int type = 2, notreadMy, notreadHis; }
    static class Post { int id; User author; String content, location, time; LocalDate day; List<String> imgs;
        List<Comment> comments = new ArrayList<>(); }
    static class Comment { int id; User from, to; String text, time; int type; } // type 1 comment, 2 like
    static class Msg { int id; User owner; Post post; Comment c; }
    static class Card { String pass; int days; long cents; User usedBy;
        Card(String pass, int days, long cents) { this.pass = pass; this.days = days; this.cents = cents; } }
    static class Group { int id; String name; User owner; Set<User> members = new LinkedHashSet<>(); }
    static class CallRec { int id; User user; String to, start, end, time; }
    record Sms(String code, long at) {}
    record Upload(String name, byte[] bytes) {}
    record Ok(String msg, Object data) {}
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }
    static class Req {
        Map<String, String> p = new HashMap<>(); Map<String, Upload> files = new LinkedHashMap<>();
        String p(String k) { return p.getOrDefault(k, ""); }
    }

    static final List<User> users = new ArrayList<>();
    static final Map<String, User> sessions = new HashMap<>();
    static final Map<String, Sms> sms = new HashMap<>();
    static final Map<String, Rel> rels = new HashMap<>(); // key "<id>><id>": what the first says of the second
    static final Map<Integer, Post> posts = new TreeMap<>(Comparator.reverseOrder());
    static final List<Msg> msgs = new ArrayList<>();
    static final Map<String, Card> cards = new LinkedHashMap<>();
    static final Map<Integer, Group> groups = new TreeMap<>();
    static final List<CallRec> calls = new ArrayList<>();
    static final List<String> feedback = new ArrayList<>(), withdrawals = new ArrayList<>();
    static final Map<String, Map<String, String>> versions = new HashMap<>(); // key -> versionNum -> path
    static final Map<String, byte[]> files = new HashMap<>();
    static final List<String[]> provinces = new ArrayList<>(); // [name, city, city, ...], region_id = index + 1
    static final Random rnd = new Random();
    static int seq;
    static final String WX = "zhima_service";
    static final String PUBLISH = "/uploads/album/publish.png"; // the app's add.png, served from the tree
    static final String ABOUT = "芝麻：免费聊天、朋友圈与回拨电话。客服邮箱 service@example.com";
    static final String AGREEMENT = "使用本软件即表示您同意：不发布违法信息，不冒用他人身份，妥善保管账号密码。";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 18080);
        files.put(PUBLISH, Files.readAllBytes(Path.of("src/main/res/drawable/add.png")));
        cards.put("880001", new Card("123456", 30, 0));
        cards.put("880002", new Card("234567", 90, 0));
        cards.put("880003", new Card("345678", 0, 5000));
        for (String s : ("北京:北京;天津:天津;上海:上海;重庆:重庆;河北:石家庄,唐山,保定;山西:太原,大同;辽宁:沈阳,大连;"
                + "吉林:长春,吉林;黑龙江:哈尔滨,齐齐哈尔;江苏:南京,苏州,无锡;浙江:杭州,宁波,温州;安徽:合肥,芜湖;"
                + "福建:福州,厦门,泉州;江西:南昌,九江;山东:济南,青岛,烟台;河南:郑州,洛阳;湖北:武汉,宜昌;湖南:长沙,株洲;"
                + "广东:广州,深圳,珠海,佛山,东莞;广西:南宁,桂林;海南:海口,三亚;四川:成都,绵阳;贵州:贵阳,遵义;"
                + "云南:昆明,大理;西藏:拉萨;陕西:西安,咸阳;甘肃:兰州;青海:西宁;宁夏:银川;新疆:乌鲁木齐;"
                + "内蒙古:呼和浩特,包头;香港:香港;澳门:澳门;台湾:台北").split(";"))
            provinces.add(s.replace(':', ',').split(","));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        System.out.println("Backend stand-in on 127.0.0.1:" + port + "; cards: 880001/123456 (30 days), "
                + "880002/234567 (90 days), 880003/345678 (50.00 yuan)");
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            try {
                route(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            }
        }
    }

    static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Req r = parse(ex);
        Matcher m = Pattern.compile("/(moblie|Api/Index)/(\\w+)(\\.do)?").matcher(path);
        if (m.matches() && (m.group(1).equals("moblie") == (m.group(3) != null))) {
            boolean api = m.group(3) == null;
            Map<String, Object> out = new LinkedHashMap<>();
            try {
                Ok ok = api ? api(m.group(2), r) : moblie(m.group(2), r);
                out.put("code", api ? 8888 : 0); out.put("msg", ok.msg()); out.put("data", ok.data());
            } catch (Fail f) {
                out.put("code", f.code); out.put("msg", f.getMessage()); out.put("data", "");
            }
            System.out.println(ex.getRequestMethod() + " " + path + " " + r.p.keySet() + " -> " + out.get("code"));
            send(ex, 200, "application/json;charset=UTF-8", json(out).getBytes(UTF_8));
        } else if (path.equals("/agreement_user.html") || path.equals("/company_info.html")) {
            String title = path.startsWith("/agree") ? "用户协议" : "关于我们";
            send(ex, 200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body><h3>" + title + "</h3><p>" + (path.startsWith("/agree")
                    ? AGREEMENT : ABOUT) + "</p></body></html>").getBytes(UTF_8));
        } else if (files.containsKey(path)) {
            String type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream");
            send(ex, 200, type, files.get(path));
        } else {
            System.out.println(ex.getRequestMethod() + " " + path + " -> 404");
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    static Ok moblie(String name, Req r) {
        switch (name) {
            case "send_sms_for_register": {
                String phone = phone(r);
                boolean known = byPhone(phone) != null, forget = r.p("flag").equals("forget");
                if (!forget && !r.p("flag").equals("reg")) throw fail("参数错误");
                if (forget != known) throw fail(known ? "该手机号已注册" : "该手机号未注册");
                String code = String.format("%06d", rnd.nextInt(1_000_000));
                sms.put(phone, new Sms(code, System.currentTimeMillis()));
                System.out.println("SMS to " + phone + ": code " + code);
                return new Ok("验证码已发送", "");
            }
            case "check_verifycode":
                checkCode(r);
                return new Ok("验证成功", "");
            case "add_new_user": {
                String phone = phone(r);
                checkCode(r);
                if (byPhone(phone) != null) throw fail("该手机号已注册");
                User u = new User();
                u.id = ++seq; u.phone = phone; u.password = password(r.p("password")); u.account = "zm" + phone;
                u.inviteCode = String.valueOf(800000 + u.id);
                users.add(u);
                sms.remove(phone);
                xmppAccount(u);
                return new Ok("注册成功", user(u, session(u)));
            }
            case "forget_ResetPasswd": {
                checkCode(r);
                User u = byPhone(phone(r));
                if (u == null) throw fail("该手机号未注册");
                u.password = password(r.p("password"));
                sms.remove(u.phone);
                xmppAccount(u);
                return new Ok("密码已重置，请登录", "");
            }
            case "user_login": {
                User u = byPhone(r.p("phone"));
                if (u == null || !u.password.equals(r.p("password"))) throw fail("手机号或密码错误");
                if (!u.xmppOk) xmppAccount(u); // an earlier prosodyctl failure: try again
                return new Ok("登录成功", user(u, session(u)));
            }
            case "uploadImage": {
                Upload f = r.files.getOrDefault("imgName", r.files.values().stream().findFirst().orElse(null));
                if (f == null) throw fail("没有上传图片");
                return new Ok("上传成功", store("/uploads/" + word(r.p("functionName"), "img"), f));
            }
            case "publishVersion": {
                Upload f = r.files.values().stream().findFirst().orElseThrow(() -> fail("没有上传文件"));
                if (r.p("version").isEmpty() || r.p("versionNum").isEmpty()) throw fail("参数错误");
                String path = store("/download/" + word(r.p("version"), "app"), f);
                versions.computeIfAbsent(r.p("version"), k -> new HashMap<>()).put(r.p("versionNum"), path);
                return new Ok("已发布", path);
            }
        }
        User me = sessions.get(r.p("sessionId"));
        if (me == null) throw new Fail(14, "登录已过期，请重新登录");
        switch (name) {
            case "savehead_nick_invite": {
                if (r.p("nickname").isBlank()) throw fail("昵称不能为空");
                String code = r.p("invite_code").trim();
                if (!code.isEmpty()) {
                    User inviter = users.stream().filter(u -> u.inviteCode.equals(code) && u != me).findFirst()
                            .orElseThrow(() -> fail("邀请码无效"));
                    me.invitedBy = inviter.account;
                }
                me.nick = r.p("nickname").trim();
                if (!r.p("headphoto").isEmpty()) me.head = r.p("headphoto");
                vcard(me);
                return new Ok("保存成功", "");
            }
            case "saveUserInfo": {
                String v = r.p("value");
                switch (r.p("functionName")) {
                    case "nickname" -> me.nick = v;
                    case "sex" -> me.sex = v;
                    case "signature" -> me.signature = v;
                    case "area" -> me.area = v;
                    case "headphoto" -> me.head = v;
                    default -> throw fail("参数错误");
                }
                return new Ok("保存成功", "");
            }
            case "logout":
                sessions.remove(r.p("sessionId"));
                return new Ok("已退出登录", "");
            case "tochangePasswd": {
                if (!me.password.equals(r.p("oldpass"))) throw fail("原密码错误");
                if (!r.p("newpass").equals(r.p("renewpass"))) throw fail("两次密码不一致");
                me.password = password(r.p("newpass"));
                xmppAccount(me);
                return new Ok("密码修改成功", "");
            }
            case "findUser": {
                String v = r.p("value").trim();
                if (v.isEmpty()) throw fail("请输入搜索内容");
                return new Ok("", users.stream().filter(u -> u != me && (u.phone.equals(v) || u.account.equals(v)
                        || !u.nick.isEmpty() && u.nick.contains(v))).map(u -> detail(me, u)).toList());
            }
            case "getWeuserFriendDetail":
                return new Ok("", detail(me, byAccount(r.p("openfireaccount"))));
            case "setfriend": {
                User u = byAccount(r.p("openfireaccount"));
                if (u == me) throw fail("不能设置自己");
                String v = r.p("value");
                Rel rel = rels.computeIfAbsent(me.id + ">" + u.id, k -> new Rel());
                switch (r.p("functionName") + "=" + v) {
                    case "friend_type=2", "friend_type=3" -> rel.type = Integer.parseInt(v);
                    case "notread_my_cricles=0", "notread_my_cricles=1" -> rel.notreadMy = Integer.parseInt(v);
                    case "notread_his_cricles=0", "notread_his_cricles=1" -> rel.notreadHis = Integer.parseInt(v);
                    default -> throw fail("参数错误");
                }
                return new Ok("设置成功", "");
            }
            case "getfriendByuserId_type": {
                int type = number(r.p("friend_type"));
                return new Ok("", users.stream().filter(u -> rel(me, u) != null && rel(me, u).type == type)
                        .map(u -> detail(me, u)).toList());
            }
            case "getPersonAppSet":
                return new Ok("", me.settings);
            case "savePersonAppSet": {
                if (!me.settings.containsKey(r.p("functionName")) || !r.p("value").matches("[01]")) throw fail("参数错误");
                me.settings.put(r.p("functionName"), r.p("value"));
                return new Ok("设置成功", "");
            }
            case "updateUserLatAndLng": {
                double lat, lng;
                try { lat = Double.parseDouble(r.p("lat")); lng = Double.parseDouble(r.p("lng")); }
                catch (NumberFormatException e) { throw fail("位置无效"); }
                if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw fail("位置无效");
                me.lat = lat; me.lng = lng;
                if (!r.p("near").equals("near")) return new Ok("位置已更新", "");
                return new Ok("", users.stream().filter(u -> u != me && u.lat != null && !blocked(me, u)
                                && km(me, u) <= 100).sorted(Comparator.comparingDouble(u -> km(me, u))).limit(50)
                        .map(u -> { Map<String, Object> d = detail(me, u); double k = km(me, u);
                            d.put("distance", k < 1 ? Math.round(k * 1000) + "米" : String.format("%.1f公里", k));
                            return d; }).toList());
            }
            case "addFriend_circles": {
                if (r.p("content").isBlank() && r.files.isEmpty()) throw fail("内容不能为空");
                if (r.files.size() > 9) throw fail("最多9张图片");
                Post p = new Post();
                p.id = ++seq; p.author = me; p.content = r.p("content"); p.location = r.p("current_location");
                p.time = now(); p.day = LocalDate.now(); p.imgs = new ArrayList<>();
                for (Upload f : r.files.values()) p.imgs.add(store("/uploads/circle", f));
                posts.put(p.id, p);
                return new Ok("发布成功", circle(p));
            }
            case "getFriendCircleByLoginer": {
                int page = Math.max(1, r.p("pageNumber").isEmpty() ? 1 : number(r.p("pageNumber")));
                List<Object> list = posts.values().stream().filter(p -> sees(me, p.author)
                                && (p.author == me || rel(me, p.author) == null || rel(me, p.author).notreadHis == 0))
                        .skip((page - 1) * 10L).limit(10).map(p -> (Object) circle(p)).toList();
                if (page > 1 && list.isEmpty()) throw new Fail(29, "没有更多数据了");
                return new Ok("", list);
            }
            case "getFriendCircleById":
                return new Ok("", circle(post(me, r.p("fcId"))));
            case "getFriendCircleByUserId":
                return new Ok("", album(me, byAccount(r.p("openfireaccount"))));
            case "addFriend_circles_comment": {
                Post p = post(me, r.p("fcId"));
                String text = r.p("comment");
                if (text.isEmpty()) {
                    Optional<Comment> like = p.comments.stream().filter(c -> c.type == 2 && c.from == me).findFirst();
                    if (like.isPresent()) {
                        p.comments.remove(like.get());
                        msgs.removeIf(m -> m.c == like.get());
                        return new Ok("已取消赞", "");
                    }
                }
                Comment c = new Comment();
                c.id = ++seq; c.from = me; c.text = text; c.time = now(); c.type = text.isEmpty() ? 2 : 1;
                c.to = c.type == 1 && !r.p("openfireaccount").isEmpty() ? byAccount(r.p("openfireaccount")) : null;
                p.comments.add(c);
                for (User u : new LinkedHashSet<>(Arrays.asList(p.author, c.to)))
                    if (u != null && u != me) {
                        Msg m = new Msg();
                        m.id = ++seq; m.owner = u; m.post = p; m.c = c;
                        msgs.add(m);
                    }
                return new Ok(c.type == 2 ? "已赞" : "评论成功", comment(c));
            }
            case "deleteFriend_circles": {
                Post p = post(me, r.p("fcId"));
                if (p.author != me) throw fail("只能删除自己的动态");
                posts.remove(p.id);
                msgs.removeIf(m -> m.post == p);
                return new Ok("已删除", "");
            }
            case "deleteFriend_circles_comment": {
                for (Post p : posts.values())
                    for (Comment c : p.comments)
                        if (String.valueOf(c.id).equals(r.p("commentId")) && sees(me, p.author)) {
                            if (c.from != me && p.author != me) throw fail("只能删除自己的评论");
                            p.comments.remove(c);
                            msgs.removeIf(m -> m.c == c);
                            return new Ok("已删除", "");
                        }
                throw fail("评论不存在");
            }
            case "getMessageByUserId":
                return new Ok("", msgs.stream().filter(m -> m.owner == me).sorted((a, b) -> b.id - a.id)
                        .map(m -> map("id", m.id, "content", m.c.text, "type", m.c.type,
                                "imgurl", m.post.imgs.isEmpty() ? "" : m.post.imgs.get(0), "create_time", m.c.time,
                                "orderMainNo", "", "comment_type_Id", m.post.id, "comment_userName", name(m.c.from),
                                "comment_headPhoto", m.c.from.head, "circle_content", m.post.content)).toList());
            case "batchClearMessage":
                msgs.removeIf(m -> m.owner == me);
                return new Ok("已清空", "");
            case "addsuggestion": {
                if (r.p("content").isBlank()) throw fail("内容不能为空");
                feedback.add(now() + " " + me.account + ": " + r.p("content"));
                System.out.println("Feedback from " + me.account + ": " + r.p("content"));
                return new Ok("提交成功，感谢您的反馈", "");
            }
            case "about_us":
                return new Ok("", ABOUT);
            case "getAllProvinces": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < provinces.size(); i++) list.add(map("region_id", i + 1, "region_name", provinces.get(i)[0]));
                return new Ok("", list);
            }
            case "getAllCitiesByProvince": {
                int id = r.p("provinceid").matches("\\d+") ? Integer.parseInt(r.p("provinceid")) : 0;
                if (id < 1 || id > provinces.size()) throw fail("省份不存在");
                String[] pr = provinces.get(id - 1);
                List<Object> list = new ArrayList<>();
                for (int i = 1; i < pr.length; i++) list.add(map("region_id", id * 100 + i, "region_name", pr[i]));
                return new Ok("", list);
            }
            case "updatedVersion": {
                String cur = r.p("versionNum");
                Optional<String> latest = versions.getOrDefault(r.p("version"), Map.of()).keySet().stream()
                        .max(Backend::compareVersions);
                if (latest.isEmpty() || compareVersions(latest.get(), cur) <= 0) throw fail("已经是最新版本");
                return new Ok("发现新版本 " + latest.get(), versions.get(r.p("version")).get(latest.get()));
            }
            case "getGroupByuserId": {
                User who = r.p("openfireaccount").isEmpty() ? me : byAccount(r.p("openfireaccount"));
                return new Ok("", groups.values().stream().filter(g -> g.members.contains(who)).map(g -> map("roomid",
                        g.id, "name", g.name, "img", "", "naturalname", g.name, "description", "", "userId", g.owner.id,
                        "group_nick", name(who), "set_chat_top", 0, "new_msg_tip", 1, "show_group_nick", 0,
                        "save_to_contacts", 0)).toList());
            }
            case "addusertoGroup": {
                User who = byAccount(r.p("openfireaccount"));
                Group g;
                if (!r.p("roomid").isEmpty()) {
                    g = groups.get(number(r.p("roomid")));
                    if (g == null) throw fail("群不存在");
                } else {
                    g = new Group(); g.id = ++seq; g.owner = me; g.members.add(me);
                    g.name = r.p("name").isBlank() ? "群聊" + g.id : r.p("name");
                    groups.put(g.id, g);
                }
                g.members.add(who);
                return new Ok("添加成功", map("roomid", g.id));
            }
            case "markCallRecordTime": {
                if (r.p("to_phone").isEmpty()) throw fail("参数错误");
                CallRec c = calls.stream().filter(x -> x.user == me && String.valueOf(x.id).equals(r.p("crid")))
                        .findFirst().orElseGet(() -> { CallRec n = new CallRec(); n.id = ++seq; n.user = me;
                            n.time = now(); calls.add(n); return n; });
                c.to = r.p("to_phone"); c.start = r.p("starttime"); c.end = r.p("endttime");
                return new Ok("记录成功", map("crid", c.id));
            }
            case "getCallRecords":
                return new Ok("", calls.stream().filter(c -> c.user == me).map(c -> {
                    User to = byPhone(c.to);
                    long secs = 0;
                    try { secs = Math.max(0, (Long.parseLong(c.end) - Long.parseLong(c.start)) / 1000); }
                    catch (NumberFormatException ignored) { }
                    return map("id", c.id, "from_weuser", me.account, "to_weuser", to == null ? "" : to.account,
                            "from_phone", me.phone, "to_phone", c.to, "call_time", String.valueOf(secs), "call_type", 1,
                            "phone_attribution", "", "update_time", c.time, "create_time", c.time);
                }).toList());
        }
        throw fail("未知接口 " + name);
    }

    static Ok api(String name, Req r) {
        if (!Set.of("getuser", "chkwx", "bindwx", "cardpay", "sendredbag", "addcard").contains(name)) throw fail("未知接口 " + name);
        User u = Set.of("cardpay", "addcard").contains(name) ? null : byAccount(r.p("openfireaccount"));
        switch (name) {
            case "getuser":
                return new Ok("", account(u));
            case "chkwx":
                return new Ok("", map("status", u.wxBound ? "1" : "0", "wx", WX));
            case "bindwx":
                u.wxBound = true;
                return new Ok("绑定成功", "");
            case "addcard":
                if (r.p("cardno").isBlank() || cards.containsKey(r.p("cardno").trim())) throw fail("卡号无效或已存在");
                cards.put(r.p("cardno").trim(), new Card(r.p("cardpass").trim(), number(r.p("days")), number(r.p("cents"))));
                return new Ok("已发卡", "");
            case "cardpay": {
                User me = users.stream().filter(x -> String.valueOf(x.id).equals(r.p("uid"))).findFirst()
                        .orElseThrow(() -> fail("用户不存在"));
                Card c = cards.get(r.p("cardno").trim());
                if (c == null || !c.pass.equals(r.p("cardpass").trim())) throw fail("充值卡号或密码错误");
                if (c.usedBy != null) throw fail("该充值卡已被使用");
                c.usedBy = me;
                me.callUntil = Math.max(System.currentTimeMillis(), me.callUntil) + c.days * 86_400_000L;
                me.cents += c.cents;
                return new Ok("充值成功", account(me));
            }
            case "sendredbag": {
                if (!u.wxBound) throw fail("请先关注微信公众号并绑定芝麻号");
                long cents;
                try { cents = new BigDecimal(r.p("money").trim()).movePointRight(2).longValueExact(); }
                catch (ArithmeticException | NumberFormatException e) { throw fail("提现金额无效"); }
                if (cents <= 0) throw fail("提现金额无效");
                if (cents > u.cents) throw fail("余额不足");
                u.cents -= cents;
                withdrawals.add(now() + " " + u.account + " " + yuan(cents));
                System.out.println("Red packet to " + u.account + ": " + yuan(cents) + " yuan");
                return new Ok("提现成功，红包已发送到您的微信", account(u));
            }
        }
        throw fail("未知接口 " + name);
    }

    // ---- entities, as the app's classes read them

    static Map<String, Object> user(User u, String sessionId) {
        return map("id", u.id, "uid", String.valueOf(u.id), "username", u.nick, "uphone", u.phone, "head_photo", u.head,
                "invite_code", u.inviteCode, "coordinateslongitude", u.lng == null ? "" : u.lng.toString(),
                "coordinateslatitude", u.lat == null ? "" : u.lat.toString(), "sex", u.sex, "signature", u.signature,
                "sessionId", sessionId, "openfireaccount", u.account);
    }

    static Map<String, Object> detail(User me, User u) {
        Rel rel = rel(me, u);
        List<String> album = !sees(me, u) ? List.of() : posts.values().stream().filter(p -> p.author == u)
                .flatMap(p -> p.imgs.stream()).limit(3).toList();
        return map("openfireaccount", u.account, "uphone", u.phone, "username", u.nick, "headchar",
                u.nick.isEmpty() ? "#" : u.nick.substring(0, 1).toUpperCase(), "head_photo", u.head,
                "yuan_head_photo", u.head, "sex", u.sex, "signature", u.signature, "userDefinedId", "", "area", u.area,
                "friend_nick", name(u), "notread_his_cricles", rel == null ? 0 : rel.notreadHis,
                "notread_my_cricles", rel == null ? 0 : rel.notreadMy, "friend_type", rel == null ? 0 : rel.type,
                "album1", album.size() > 0 ? album.get(0) : "", "album2", album.size() > 1 ? album.get(1) : "",
                "album3", album.size() > 2 ? album.get(2) : "", "distance", "");
    }

    static Map<String, Object> circle(Post p) {
        List<Object> imgs = new ArrayList<>();
        for (int i = 0; i < p.imgs.size(); i++)
            imgs.add(map("id", p.id * 10 + i, "cricles_id", p.id, "weuser_id", p.author.id, "img_url", p.imgs.get(i),
                    "bigimg_url", p.imgs.get(i), "create_time", p.time, "update_time", p.time));
        long likes = p.comments.stream().filter(c -> c.type == 2).count();
        return map("id", p.id, "friend_nick", name(p.author), "head_photo", p.author.head, "openfireaccount",
                p.author.account, "content", p.content, "article_link", "", "content_type", 0, "commentcount",
                p.comments.size() - likes, "praisecount", likes, "type", 0, "current_location", p.location,
                "create_time", p.time, "imglist", imgs, "commentList", p.comments.stream().map(Backend::comment).toList());
    }

    static Map<String, Object> comment(Comment c) {
        return map("id", c.id, "friend_nick", name(c.from), "head_photo", c.from.head, "openfireaccount",
                c.from.account, "comment", c.text, "create_time", c.time, "reply_friend_nick", c.to == null ? ""
                : name(c.to), "reply_openfireaccount", c.to == null ? "" : c.to.account, "type", c.type);
    }

    // A user's posts by day, newest first. On one's own album the "今天" group always comes first and
    // starts with a cell (id 0) whose one picture is PUBLISH: ActQuan opens the publish screen for that cell.
    static Map<String, Object> album(User me, User owner) {
        Map<LocalDate, List<Object>> days = new LinkedHashMap<>();
        LocalDate today = LocalDate.now();
        if (me == owner) days.put(today, new ArrayList<>(List.of(albumCell(0, "", List.of(PUBLISH)))));
        for (Post p : posts.values())
            if (p.author == owner && sees(me, owner))
                days.computeIfAbsent(p.day, d -> new ArrayList<>()).add(albumCell(p.id, p.content, p.imgs));
        List<Object> list = new ArrayList<>();
        days.forEach((d, cells) -> list.add(map("id", list.size() + 1, "year", String.valueOf(d.getYear()),
                "month", d.getMonthValue() + "月", "day", d.equals(today) ? "今天" : d.equals(today.minusDays(1)) ? "昨天"
                        : String.format("%02d", d.getDayOfMonth()), "current_location", "", "imglist", cells)));
        return map("headPhoto", owner.head, "backgroundImg", "", "signature", owner.signature, "username", name(owner),
                "albumsDate", list);
    }

    static Map<String, Object> albumCell(int id, String content, List<String> imgs) {
        return map("id", id, "content", content, "article_link", "", "content_type", 0, "type", 0,
                "img_s", String.join(",", imgs));
    }

    static Map<String, Object> account(User u) {
        long days = Math.max(0, (u.callUntil - System.currentTimeMillis() + 86_399_999L) / 86_400_000L);
        return map("id", String.valueOf(u.id), "phoneusetime", String.valueOf(days), "uphone", u.phone,
                "amount", yuan(u.cents), "msg", days > 0 ? "通话套餐剩余" + days + "天" : "通话时长不足，请先充值");
    }

    // ---- rules

    static Rel rel(User from, User to) { return rels.get(from.id + ">" + to.id); }

    static boolean blocked(User a, User b) {
        return rel(a, b) != null && rel(a, b).type == 3 || rel(b, a) != null && rel(b, a).type == 3;
    }

    // Friends are the users that either side has named in setfriend.do; the author may hide posts from me.
    static boolean sees(User me, User author) {
        if (me == author) return true;
        Rel mine = rel(me, author), his = rel(author, me);
        return (mine != null || his != null) && !blocked(me, author) && (his == null || his.notreadMy == 0);
    }

    static Post post(User me, String id) {
        Post p = id.matches("\\d+") ? posts.get(Integer.parseInt(id)) : null;
        if (p == null || !sees(me, p.author)) throw fail("动态不存在");
        return p;
    }

    static double km(User a, User b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static void checkCode(Req r) {
        Sms s = sms.get(r.p("phone"));
        if (s == null || !s.code().equals(r.p("phone_code").trim())
                || System.currentTimeMillis() - s.at() > 10 * 60_000) throw fail("验证码错误或已过期");
    }

    static String phone(Req r) {
        if (!r.p("phone").matches("1\\d{10}")) throw fail("手机号不合法");
        return r.p("phone");
    }

    static String password(String p) {
        if (p.isEmpty()) throw fail("密码不能为空");
        return p;
    }

    static String session(User u) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, u);
        return id;
    }

    static User byPhone(String phone) { return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null); }

    static User byAccount(String a) {
        return users.stream().filter(u -> u.account.equals(a)).findFirst().orElseThrow(() -> fail("用户不存在"));
    }

    static String name(User u) { return u.nick.isEmpty() ? u.account : u.nick; }

    static int number(String s) {
        if (!s.trim().matches("-?\\d{1,9}")) throw fail("参数错误");
        return Integer.parseInt(s.trim());
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = part(x, i), q = part(y, i);
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    static long part(String[] v, int i) { return i < v.length && !v[i].isEmpty() ? Long.parseLong(v[i]) : 0; }

    static String yuan(long cents) { return BigDecimal.valueOf(cents, 2).toPlainString(); }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    static String word(String s, String dflt) { return s.matches("\\w+") ? s : dflt; }

    static Fail fail(String msg) { return new Fail(1, msg); }

    static String store(String dir, Upload f) {
        Matcher m = Pattern.compile("\\.\\w{1,5}$").matcher(f.name());
        String path = dir + "/" + (++seq) + (m.find() ? m.group().toLowerCase() : "");
        files.put(path, f.bytes());
        return path;
    }

    static void xmppAccount(User u) {
        String cfg = System.getProperty("prosody.config", Objects.requireNonNullElse(System.getenv("PROSODY_CONFIG"),
                "stubs/prosody/prosody.cfg.lua"));
        List<String> cmd = List.of("prosodyctl", "--config", Path.of(cfg).toAbsolutePath().toString(), "register",
                u.account, System.getProperty("xmpp.domain", "localhost"), u.password);
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), UTF_8).trim();
            u.xmppOk = p.waitFor() == 0;
            System.out.println(u.xmppOk ? "XMPP account " + u.account + " registered"
                    : "prosodyctl register " + u.account + " failed: " + out);
        } catch (IOException | InterruptedException e) {
            System.out.println("prosodyctl register " + u.account + " failed: " + e);
        }
    }

    // The user's vCard on Prosody (127.0.0.1:5222): NICKNAME and PHOTO (the stored head file), set as the user
    // over a plain client stream (SASL PLAIN, bind, iq set vcard-temp), waiting for the iq result. A failure is logged.
    static void vcard(User u) {
        String open = "<?xml version='1.0'?><stream:stream to='" + System.getProperty("xmpp.domain", "localhost")
                + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
        byte[] photo = files.get(u.head);
        try (Socket s = new Socket("127.0.0.1", 5222)) {
            s.setSoTimeout(10_000);
            xmpp(s, open, "</stream:features>");
            xmpp(s, "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + Base64.getEncoder()
                    .encodeToString(("\0" + u.account + "\0" + u.password).getBytes(UTF_8)) + "</auth>", "<success");
            xmpp(s, open, "</stream:features>");
            xmpp(s, "<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></iq>", "</iq>");
            xmpp(s, "<iq type='set' id='vcard'><vCard xmlns='vcard-temp'><NICKNAME>" + u.nick.replace("&", "&amp;")
                    .replace("<", "&lt;") + "</NICKNAME>" + (photo == null ? "" : "<PHOTO><TYPE>"
                    + URLConnection.guessContentTypeFromName(u.head) + "</TYPE><BINVAL>"
                    + Base64.getEncoder().encodeToString(photo) + "</BINVAL></PHOTO>") + "</vCard></iq>", "<iq[^>]*id=.vcard[^>]*>");
            s.getOutputStream().write("</stream:stream>".getBytes(UTF_8));
            System.out.println("vCard of " + u.account + " stored");
        } catch (IOException e) {
            System.out.println("vCard of " + u.account + " not stored: " + e);
        }
    }

    // Sends xml on the stream, then reads until the answer matches want (a regex); a SASL failure or an error throws.
    static void xmpp(Socket s, String xml, String want) throws IOException {
        s.getOutputStream().write(xml.getBytes(UTF_8));
        StringBuilder got = new StringBuilder();
        byte[] b = new byte[8192];
        while (!Pattern.compile(want + "|<failure").matcher(got).find()) {
            int n = s.getInputStream().read(b);
            if (n < 0) throw new IOException("stream closed: " + got);
            got.append(new String(b, 0, n, UTF_8));
        }
        if (got.indexOf("<failure") >= 0 || got.indexOf("type='error'") >= 0) throw new IOException(got.toString());
    }

    // ---- HTTP plumbing

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] b = ex.getRequestBody().readAllBytes();
        String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && m.find()) multipart(b, ("--" + m.group(1)).getBytes(UTF_8), r);
        else form(new String(b, UTF_8), r.p);
        return r;
    }

    static void form(String s, Map<String, String> into) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static void multipart(byte[] b, byte[] delim, Req r) {
        for (int at = indexOf(b, delim, 0), next; at >= 0; at = next) {
            int start = at + delim.length + 2; // past the delimiter and its CRLF ("--" ends the body)
            next = indexOf(b, delim, start);
            int head = indexOf(b, "\r\n\r\n".getBytes(UTF_8), start);
            if (next < 0 || head < 0 || head > next) return;
            String headers = new String(b, start, head - start, UTF_8);
            byte[] body = Arrays.copyOfRange(b, head + 4, next - 2);
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (name == null) continue;
            if (file != null) r.files.put(name, new Upload(file, body));
            else r.p.put(name, new String(body, UTF_8));
        }
    }

    static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(String.valueOf(k)) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        StringBuilder s = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') s.append('\\').append(ch);
            else if (ch < 0x20) s.append(String.format("\\u%04x", (int) ch));
            else s.append(ch);
        }
        return s.append('"').toString();
    }
}
