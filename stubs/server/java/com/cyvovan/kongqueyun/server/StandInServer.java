/*
 * STAND-IN for the app's backend (the real service behind http://www.service-host.example cannot be had).
 * A NanoHTTPD server on 127.0.0.1 that answers every request HttpHelper sends
 * (/index.php?controller=X&action=Y, url-encoded or multipart POST) with {"code":"1","data":...},
 * {"code":"0","msg":...} (refused) or {"code":"2","msg":...} (missing/stale token; with no token only a
 * visitor's circle_list and get_msg_num are answered). Its state is loaded from
 * seed.json (times are offsets from load time) and then kept in memory; every answer is computed from it.
 * It also serves the images it hands out (img/..., upload/...) and the HTML pages behind
 * HttpHelper.aboutUrl(), spreadLink() and spreadGroupInfo(). Paging: page is 0-based; "page" in replies is
 * the total number of pages.
 * Run: main() listens on 127.0.0.1:${kongqueyun.port:-8080} with seed ${kongqueyun.seed:-stubs/server/seed.json}.
 */
package com.cyvovan.kongqueyun.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StandInServer extends NanoHTTPD {
    static final long DAY = 86_400_000L;
    static final List<String> PUBLIC = Arrays.asList("user_id", "username", "name", "head_ico", "sex", "worker",
            "work_long", "weichat", "hobby", "style", "constellation", "signature", "qrcode");
    /** The profile keys the app edits (app_user/update_info). */
    static final List<String> EDITABLE = Arrays.asList("name", "sex", "worker", "work_long", "weichat", "hobby", "style",
            "constellation", "signature");

    static class Customer { int id; String stylist, name, mobile, visittime = ""; }
    static class Sale { Customer c; String stylist, service; BigDecimal price, fenyong; LocalDate date; }
    static class Review { Customer c; String stylist, title, content; int star; LocalDate date; }
    static class Post { int id; String user, content; long time; List<String> imgs = new ArrayList<>();
        List<Reply> likes = new ArrayList<>(), comments = new ArrayList<>(); }
    /** A comment, or a like (id 0). */
    static class Reply { int id; String user, content = "", replyUid = ""; long time; }
    static class Opus { int id; String user, img; }
    static class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Refuse(String code, String msg) { super(msg); this.code = code; }
    }

    /** Users as key/value maps: the UserModel keys plus password (MD5), token, device, msg_read (ms). */
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<Customer> customers = new ArrayList<>();
    private final List<Sale> sales = new ArrayList<>(); // newest first
    private final List<Review> reviews = new ArrayList<>(); // newest first
    private final List<Post> posts = new ArrayList<>(); // ascending id = ascending time
    private final List<Opus> works = new ArrayList<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final List<String> opinions = new ArrayList<>();
    private final File imgDir;
    private final Path uploadDir;
    private int seq = 1000;
    private Map<String, String> p; // parameters of the request being handled (handle() is synchronized)

    public StandInServer(int port, File seed) throws IOException {
        super("127.0.0.1", port);
        imgDir = new File(seed.getAbsoluteFile().getParentFile(), "img");
        uploadDir = Files.createTempDirectory("kongqueyun-uploads");
        JsonObject s;
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
            s = JsonParser.parseReader(r).getAsJsonObject();
        }
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now();
        for (JsonElement e : s.getAsJsonArray("users")) {
            Map<String, String> u = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(x -> u.put(x.getKey(), x.getValue().getAsString()));
            u.put("msg_read", "" + (now - (long) (Double.parseDouble(u.remove("msg_read_days_ago")) * DAY)));
            users.put(u.get("user_id"), u);
        }
        for (JsonElement e : s.getAsJsonArray("customers")) {
            JsonObject o = e.getAsJsonObject();
            Customer c = new Customer();
            c.id = o.get("id").getAsInt();
            c.stylist = o.get("stylist").getAsString();
            c.name = o.get("name").getAsString();
            c.mobile = o.get("mobile").getAsString();
            if (o.has("visit_days_ago")) c.visittime = today.minusDays(o.get("visit_days_ago").getAsInt()).toString();
            customers.add(c);
        }
        for (JsonElement e : s.getAsJsonArray("sales")) {
            JsonArray a = e.getAsJsonArray();
            Sale x = new Sale();
            x.stylist = a.get(0).getAsString();
            x.c = customer(a.get(1).getAsInt());
            x.service = a.get(2).getAsString();
            x.price = a.get(3).getAsBigDecimal();
            x.fenyong = a.get(4).getAsBigDecimal();
            x.date = today.minusDays(a.get(5).getAsInt());
            sales.add(x);
        }
        sales.sort((x, y) -> y.date.compareTo(x.date));
        for (JsonElement e : s.getAsJsonArray("comments")) {
            JsonArray a = e.getAsJsonArray();
            Review x = new Review();
            x.stylist = a.get(0).getAsString();
            x.c = customer(a.get(1).getAsInt());
            x.title = a.get(2).getAsString();
            x.content = a.get(3).getAsString();
            x.star = a.get(4).getAsInt();
            x.date = today.minusDays(a.get(5).getAsInt());
            reviews.add(x);
        }
        reviews.sort((x, y) -> y.date.compareTo(x.date));
        List<JsonObject> seedPosts = new ArrayList<>();
        s.getAsJsonArray("posts").forEach(e -> seedPosts.add(e.getAsJsonObject()));
        seedPosts.sort((x, y) -> Double.compare(y.get("days_ago").getAsDouble(), x.get("days_ago").getAsDouble()));
        for (JsonObject o : seedPosts) {
            Post q = new Post();
            q.id = ++seq;
            q.user = o.get("user").getAsString();
            q.content = o.get("content").getAsString();
            q.time = now - (long) (o.get("days_ago").getAsDouble() * DAY);
            o.getAsJsonArray("imgs").forEach(i -> q.imgs.add(i.getAsString()));
            for (JsonElement l : o.getAsJsonArray("likes")) q.likes.add(reply(0, l.getAsJsonObject(), "", now));
            for (JsonElement c : o.getAsJsonArray("comments")) {
                JsonObject co = c.getAsJsonObject();
                q.comments.add(reply(++seq, co, co.has("reply") ? q.comments.get(co.get("reply").getAsInt() - 1).user : "", now));
            }
            posts.add(q);
        }
        for (JsonElement e : s.getAsJsonArray("works")) {
            Opus w = new Opus();
            w.id = ++seq;
            w.user = e.getAsJsonObject().get("user").getAsString();
            w.img = e.getAsJsonObject().get("img").getAsString();
            works.add(w);
        }
    }

    private static Reply reply(int id, JsonObject o, String replyUid, long now) {
        Reply r = new Reply();
        r.id = id;
        r.user = o.get("user").getAsString();
        if (o.has("content")) r.content = o.get("content").getAsString();
        r.replyUid = replyUid;
        r.time = now - (long) (o.get("days_ago").getAsDouble() * DAY);
        return r;
    }

    private Customer customer(int id) {
        return customers.stream().filter(c -> c.id == id).findFirst().orElseThrow(() -> new IllegalArgumentException("customer " + id));
    }

    /** Stops listening and deletes the uploaded files. */
    @Override
    public void stop() {
        super.stop();
        File[] fs = uploadDir.toFile().listFiles();
        if (fs != null) for (File f : fs) f.delete();
        uploadDir.toFile().delete();
    }

    public int getPort() { return getListeningPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getListeningPort(); }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(Integer.getInteger("kongqueyun.port", 8080),
                new File(System.getProperty("kongqueyun.seed", "stubs/server/seed.json")));
        s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Backend stand-in listening on " + s.getBaseUrl() + " (run the app with -Dkongqueyun.host=" + s.getBaseUrl() + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String ct = session.getHeaders().get("content-type"); // NanoHTTPD reads text as ASCII unless told
            if (ct != null && !ct.toLowerCase(Locale.ROOT).contains("charset"))
                session.getHeaders().put("content-type", ct + "; charset=UTF-8");
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) session.parseBody(files);
            String uri = session.getUri();
            if (uri.startsWith("/img/") || uri.startsWith("/upload/")) return file(uri);
            if (!uri.equals("/index.php")) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            Map<String, String> params = new HashMap<>();
            session.getParameters().forEach((k, v) -> params.put(k, v.isEmpty() ? null : v.get(0)));
            for (String k : new ArrayList<>(files.keySet())) // NanoHTTPD saves any part with a Content-Type as a file;
                if (params.get(k) == null) // one without a filename is a text field
                    params.put(k, new String(Files.readAllBytes(Paths.get(files.remove(k))), StandardCharsets.UTF_8));
            JsonObject r = new JsonObject();
            try {
                Object data = handle(params, files);
                if (data instanceof Response) return (Response) data;
                r.addProperty("code", "1");
                r.add("data", (JsonElement) data);
            } catch (Refuse e) {
                r.addProperty("code", e.code);
                r.addProperty("msg", e.getMessage());
            } catch (RuntimeException e) {
                r.addProperty("code", "0");
                r.addProperty("msg", "请求参数错误: " + e);
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", r.toString());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private Response file(String uri) throws IOException {
        String[] part = uri.split("/");
        File f = part.length != 3 || !part[2].matches("[\\w-]+\\.\\w+") ? null
                : new File(part[1].equals("img") ? imgDir : uploadDir.toFile(), part[2]);
        if (f == null || !f.isFile()) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        String n = part[2].toLowerCase(Locale.ROOT);
        String mime = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
        return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(f), f.length());
    }

    /** Saves an uploaded temp file under the upload dir and returns its relative path. */
    private String save(String tmp) throws IOException {
        byte[] b = Files.readAllBytes(Paths.get(tmp));
        if (b.length == 0) throw no("上传的文件为空");
        String ext = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? ".png" : b[0] == 'G' && b[1] == 'I' ? ".gif" : ".jpg";
        String name = "u" + (++seq) + ext;
        Files.write(uploadDir.resolve(name), b);
        return "upload/" + name;
    }

    private static Refuse no(String msg) { return new Refuse("0", msg); }

    private String q(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

    private int n(String k, int def) {
        try { return Integer.parseInt(q(k)); } catch (NumberFormatException e) { return def; }
    }

    // ---------------------------------------------------------------- actions

    private synchronized Object handle(Map<String, String> params, Map<String, String> files) throws IOException {
        p = params;
        String act = q("controller") + "/" + q("action");
        switch (act) {
            case "app_login/index": {
                Map<String, String> u = users.values().stream().filter(x -> x.get("username").equals(q("username")))
                        .findFirst().orElse(null);
                if (u == null || !u.get("password").equalsIgnoreCase(q("password"))) throw no("用户名或密码错误");
                u.put("token", UUID.randomUUID().toString().replace("-", ""));
                return user(u, true);
            }
            case "app_notify/add_device": {
                if (q("device_token").isEmpty()) throw no("device_token 不能为空");
                devices.put(q("device_token"), q("alias"));
                JsonObject d = new JsonObject();
                d.addProperty("device_token", q("device_token"));
                d.addProperty("alias", q("alias"));
                return d;
            }
            case "app_user/about_us": return aboutPage();
            case "app_user/extend": return extendPage();
            case "app_user/circle_share": return sharePage();
        }
        // A visitor (no token) may read the feed and its unread count, as the login screen's group image does.
        boolean visitor = q("token").isEmpty() && (act.equals("app_circle/circle_list") || act.equals("app_circle/get_msg_num"));
        Map<String, String> u = users.get(q("user_id"));
        if (!visitor && (u == null || u.get("token") == null || !u.get("token").equals(q("token"))))
            throw new Refuse("2", "登录已失效，请重新登录");
        String uid = visitor ? "" : u.get("user_id");
        JsonObject d = new JsonObject();
        switch (act) {
            // ---- achievement
            case "app_achievement/index_data": {
                List<Sale> all = salesOf(uid, "4");
                d.addProperty("fenyong_total", money(all.stream().map(x -> x.fenyong)));
                d.addProperty("client_total", "" + all.stream().map(x -> x.c).distinct().count());
                d.addProperty("service_total", "" + all.size());
                return d;
            }
            case "app_achievement/fenyong_census_month": return census(uid);
            case "app_achievement/fenyong_list":
            case "app_achievement/fenyong_list_month": {
                List<Sale> l = salesOf(uid, act.endsWith("month") ? "1" : q("type"));
                d.addProperty("fenyong_total", money(l.stream().map(x -> x.fenyong)));
                d.addProperty("fenyong_count", "" + l.size());
                return paged(d, "fenyong_list", l.stream().map(x -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("sales_code", x.c.mobile);
                    o.addProperty("name", x.service);
                    o.addProperty("price", money(x.price));
                    o.addProperty("fenyong", money(x.fenyong));
                    o.addProperty("date", x.date.toString());
                    return o;
                }).collect(Collectors.toList()), "page_siae");
            }
            case "app_achievement/client_sales_list": {
                Map<Customer, List<Sale>> g = new LinkedHashMap<>();
                salesOf(uid, q("type")).forEach(x -> g.computeIfAbsent(x.c, k -> new ArrayList<>()).add(x));
                d.addProperty("count", "" + g.size());
                return paged(d, "client_list", g.entrySet().stream().map(e -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("user_id", "" + e.getKey().id);
                    o.addProperty("name", e.getKey().name);
                    o.addProperty("sum", money(e.getValue().stream().map(x -> x.price)));
                    o.addProperty("times", "" + e.getValue().size());
                    return o;
                }).collect(Collectors.toList()), "page_siae");
            }
            case "app_achievement/service_list": {
                List<Sale> l = salesOf(uid, q("type"));
                d.addProperty("count", "" + l.size());
                return paged(d, "service_list", l.stream().map(this::serviceRow).collect(Collectors.toList()), "page_siae");
            }
            // ---- customers
            case "app_client/client_list": {
                List<Customer> mine = customersOf(uid);
                d.addProperty("client_total", "" + mine.size());
                d.add("client_list", array(mine.stream().map(StandInServer::customerRow)));
                return d;
            }
            case "app_client/set_clients": {
                JsonArray added = new JsonArray(), in;
                try { in = JsonParser.parseString(q("clients")).getAsJsonArray(); } catch (RuntimeException e) { throw no("clients 应为 JSON 数组"); }
                for (JsonElement e : in) {
                    JsonObject o = e.getAsJsonObject();
                    String mobile = digits(o.has("mobile") ? o.get("mobile").getAsString() : "");
                    String name = o.has("name") ? o.get("name").getAsString().trim() : "";
                    if (mobile.isEmpty() || customersOf(uid).stream().anyMatch(c -> digits(c.mobile).equals(mobile))) continue;
                    Customer c = new Customer();
                    c.id = ++seq;
                    c.stylist = uid;
                    c.name = name.isEmpty() ? mobile : name;
                    c.mobile = mobile;
                    customers.add(c);
                    added.add(customerRow(c));
                }
                d.addProperty("add_num", "" + added.size());
                d.addProperty("client_total", "" + customersOf(uid).size());
                d.add("client_list", added);
                return d;
            }
            case "app_client/update_visit": {
                Customer c = myCustomer(uid);
                c.visittime = LocalDate.now().toString();
                return customerRow(c);
            }
            case "app_client/client_sales_log": {
                Customer c = myCustomer(uid);
                return paged(d, "list", sales.stream().filter(x -> x.c == c && x.stylist.equals(uid)).map(this::serviceRow)
                        .collect(Collectors.toList()), "page_siae");
            }
            case "app_client/client_comment_log": {
                Customer c = myCustomer(uid);
                return paged(d, "list", reviews.stream().filter(x -> x.c == c && x.stylist.equals(uid)).map(x -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("title", x.title);
                    o.addProperty("content", x.content);
                    o.addProperty("star", "" + x.star);
                    o.addProperty("date", x.date.toString());
                    return o;
                }).collect(Collectors.toList()), "page_size");
            }
            // ---- circle
            case "app_circle/circle_list": {
                int cid = n("circle_id", 0), size = n("page_size", 20);
                String slide = q("slide_type");
                if (!slide.equals("up") && !slide.equals("down")) throw no("slide_type 应为 up 或 down");
                List<Post> l = new ArrayList<>(posts);
                Collections.reverse(l);
                d.add("circle_list", array(l.stream().filter(x -> cid <= 0 || (slide.equals("up") ? x.id > cid : x.id < cid))
                        .limit(size > 0 ? size : 20).map(x -> post(x, uid))));
                return d;
            }
            case "app_circle/circle_apply": {
                List<String> keys = files.keySet().stream().filter(k -> k.matches("img\\d+"))
                        .sorted(Comparator.comparingInt(k -> Integer.parseInt(k.substring(3)))).collect(Collectors.toList());
                if (keys.isEmpty() && q("content").isEmpty()) throw no("内容和图片不能都为空");
                Post x = new Post();
                x.id = ++seq;
                x.user = uid;
                x.content = q("content");
                x.time = System.currentTimeMillis();
                for (String k : keys) x.imgs.add(save(files.get(k)));
                posts.add(x);
                return post(x, uid);
            }
            case "app_circle/circle_enjoy_add":
            case "app_circle/circle_enjoy_del": {
                Post x = post();
                Optional<Reply> mine = x.likes.stream().filter(l -> l.user.equals(uid)).findFirst();
                if (act.endsWith("add")) {
                    if (mine.isPresent()) throw no("已经赞过了");
                    Reply l = new Reply();
                    l.user = uid;
                    l.time = System.currentTimeMillis();
                    x.likes.add(l);
                } else {
                    if (!mine.isPresent()) throw no("还没有赞过");
                    x.likes.remove(mine.get());
                }
                return post(x, uid);
            }
            case "app_circle/circle_commend_add": {
                Post x = post();
                if (q("content").isEmpty()) throw no("评论内容不能为空");
                Reply r = new Reply();
                int to = n("commend_id", 0);
                if (to > 0) r.replyUid = x.comments.stream().filter(c -> c.id == to).findFirst()
                        .orElseThrow(() -> no("回复的评论不存在")).user;
                else if (users.containsKey(q("name"))) r.replyUid = q("name"); // HttpHelper sends reply_uid as "name"
                r.id = ++seq;
                r.user = uid;
                r.content = q("content");
                r.time = System.currentTimeMillis();
                x.comments.add(r);
                JsonObject o = reply(r);
                o.addProperty("circle_id", "" + x.id);
                return o;
            }
            case "app_circle/circle_commend_del": {
                int id = n("commend_id", -1);
                for (Post x : posts)
                    for (Reply r : x.comments)
                        if (r.id == id) {
                            if (!r.user.equals(uid)) throw no("只能删除自己的评论");
                            x.comments.remove(r);
                            d.addProperty("commend_id", id);
                            d.addProperty("circle_id", "" + x.id);
                            return d;
                        }
                throw no("评论不存在");
            }
            case "app_circle/circle_del": {
                Post x = post();
                if (!x.user.equals(uid)) throw no("只能删除自己的动态");
                posts.remove(x);
                d.addProperty("circle_id", "" + x.id);
                return d;
            }
            case "app_circle/set_opus": {
                Post x = post();
                if (x.imgs.isEmpty()) throw no("该动态没有图片");
                JsonArray added = new JsonArray();
                for (String img : x.imgs) {
                    if (works.stream().anyMatch(w -> w.user.equals(uid) && w.img.equals(img))) continue;
                    Opus w = new Opus();
                    w.id = ++seq;
                    w.user = uid;
                    w.img = img;
                    works.add(w);
                    added.add(opus(w));
                }
                if (added.size() == 0) throw no("已经在作品集中");
                d.add("opus_list", added);
                return d;
            }
            case "app_circle/circle_detail": return post(post(), uid);
            case "app_circle/get_msg_num": {
                d.addProperty("num", visitor ? 0 : messages(u).size());
                return d;
            }
            case "app_circle/new_msg_list": {
                d.add("msg_list", array(messages(u).stream()));
                u.put("msg_read", "" + System.currentTimeMillis());
                return d;
            }
            // ---- user
            case "app_user/update_info": {
                if (!EDITABLE.contains(q("key"))) throw no("不能修改 " + q("key"));
                if (q("key").equals("name") && q("val").isEmpty()) throw no("姓名不能为空");
                u.put(q("key"), q("val"));
                return user(u, false);
            }
            case "app_user/update_head_ico": {
                if (files.get("head_ico") == null) throw no("没有收到头像文件");
                u.put("head_ico", save(files.get("head_ico")));
                return user(u, false);
            }
            case "app_user/my_circle_list": {
                String who = q("uid").isEmpty() ? uid : q("uid");
                List<Post> l = new ArrayList<>(posts);
                Collections.reverse(l);
                return paged(d, "my_circle_list", l.stream().filter(x -> x.user.equals(who)).map(x -> post(x, uid))
                        .collect(Collectors.toList()), "page_size");
            }
            case "app_user/opus_list": {
                String who = q("uid").isEmpty() ? uid : q("uid");
                List<Opus> l = works.stream().filter(w -> w.user.equals(who)).collect(Collectors.toList());
                Collections.reverse(l);
                d.add("opus_list", array(l.stream().map(StandInServer::opus)));
                return d;
            }
            case "app_user/opus_del": {
                List<Opus> del = new ArrayList<>();
                for (String id : q("opus_list").split(",")) {
                    if (id.trim().isEmpty()) continue;
                    Opus w = works.stream().filter(x -> ("" + x.id).equals(id.trim())).findFirst().orElseThrow(() -> no("作品不存在: " + id));
                    if (!w.user.equals(uid)) throw no("只能删除自己的作品");
                    del.add(w);
                }
                if (del.isEmpty()) throw no("没有选择作品");
                works.removeAll(del);
                d.addProperty("del_num", del.size());
                return d;
            }
            case "app_user/hairstylist_detail": {
                Map<String, String> who = users.get(q("uid").isEmpty() ? uid : q("uid"));
                if (who == null) throw no("发型师不存在");
                d.add("detail", user(who, false));
                return d;
            }
            case "app_user/modify_password": {
                if (!u.get("password").equalsIgnoreCase(q("old_password"))) throw no("原密码错误");
                if (!q("new_password").toLowerCase(Locale.ROOT).matches("[0-9a-f]{32}")) throw no("新密码无效");
                u.put("password", q("new_password").toLowerCase(Locale.ROOT));
                return user(u, true);
            }
            case "app_user/send_opinion": {
                if (q("content").isEmpty()) throw no("意见内容不能为空");
                opinions.add(uid + ": " + q("content"));
                d.addProperty("opinion_id", opinions.size());
                return d;
            }
            case "app_user/bind_device": {
                if (q("device_token").isEmpty()) throw no("device_token 不能为空");
                u.put("device", q("device_token"));
                d.addProperty("device_token", q("device_token"));
                return d;
            }
        }
        throw no("未知接口 " + act);
    }

    // ---------------------------------------------------------------- helpers for actions

    /** The stylist's sales filtered by type: 1 the month (param month "yyyy-MM", "" = this month), 2 yesterday, 3 this week, 4 all. */
    private List<Sale> salesOf(String uid, String type) {
        LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
        Predicate<LocalDate> f;
        switch (type) {
            case "1": YearMonth ym = month(); f = x -> YearMonth.from(x).equals(ym); break;
            case "2": f = today.minusDays(1)::equals; break;
            case "3": f = x -> !x.isBefore(monday) && !x.isAfter(today); break;
            case "4": f = x -> true; break;
            default: throw no("type 应为 1-4");
        }
        return sales.stream().filter(x -> x.stylist.equals(uid) && f.test(x.date)).collect(Collectors.toList());
    }

    private YearMonth month() {
        if (q("month").isEmpty()) return YearMonth.now();
        try { return YearMonth.parse(q("month")); } catch (RuntimeException e) { throw no("month 应为 yyyy-MM"); }
    }

    private JsonObject census(String uid) {
        YearMonth ym = month();
        Map<String, List<Sale>> by = new HashMap<>();
        users.keySet().forEach(id -> by.put(id, sales.stream()
                .filter(x -> x.stylist.equals(id) && YearMonth.from(x.date).equals(ym)).collect(Collectors.toList())));
        List<Sale> mine = by.get(uid);
        BigDecimal total = sum(mine.stream().map(x -> x.fenyong));
        JsonObject d = new JsonObject();
        d.addProperty("month", ym.toString());
        d.addProperty("fenyong", money(total));
        d.addProperty("f_rank", "" + (1 + by.values().stream().filter(l -> sum(l.stream().map(x -> x.fenyong)).compareTo(total) > 0).count()));
        d.addProperty("service", "" + mine.size());
        d.addProperty("s_rank", "" + (1 + by.values().stream().filter(l -> l.size() > mine.size()).count()));
        TreeMap<BigDecimal, List<Sale>> levels = new TreeMap<>();
        mine.forEach(x -> levels.computeIfAbsent(x.price, k -> new ArrayList<>()).add(x));
        JsonArray fl = new JsonArray(), sl = new JsonArray();
        levels.forEach((price, l) -> {
            fl.add(ratio(price, sum(l.stream().map(x -> x.fenyong)), total));
            sl.add(ratio(price, BigDecimal.valueOf(l.size()), BigDecimal.valueOf(mine.size())));
        });
        d.add("fenyong_list", fl);
        d.add("service_list", sl);
        return d;
    }

    private static JsonObject ratio(BigDecimal price, BigDecimal part, BigDecimal whole) {
        JsonObject o = new JsonObject();
        o.addProperty("price", money(price));
        o.addProperty("ratio", whole.signum() == 0 ? "0"
                : part.multiply(BigDecimal.valueOf(100)).divide(whole, 1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        return o;
    }

    private static BigDecimal sum(java.util.stream.Stream<BigDecimal> s) { return s.reduce(BigDecimal.ZERO, BigDecimal::add); }

    private static String money(java.util.stream.Stream<BigDecimal> s) { return money(sum(s)); }

    private static String money(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }

    private static String digits(String s) {
        String d = s.replaceAll("\\D", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    private static String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

    private static JsonArray array(java.util.stream.Stream<JsonObject> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    /** Puts page number "page" (0-based) of rows under key, with "page" = total pages; the page size param is sizeKey. */
    private JsonObject paged(JsonObject d, String key, List<JsonObject> rows, String sizeKey) {
        int size = n(sizeKey, 20) > 0 ? n(sizeKey, 20) : 20, page = Math.max(0, n("page", 0));
        d.add(key, array(rows.stream().skip((long) page * size).limit(size)));
        d.addProperty("page", "" + (rows.size() + size - 1) / size);
        return d;
    }

    private JsonObject serviceRow(Sale x) {
        JsonObject o = new JsonObject();
        o.addProperty("name", x.service);
        o.addProperty("price", money(x.price));
        o.addProperty("date", x.date.toString());
        return o;
    }

    private List<Customer> customersOf(String uid) {
        return customers.stream().filter(c -> c.stylist.equals(uid)).collect(Collectors.toList());
    }

    private Customer myCustomer(String uid) {
        return customersOf(uid).stream().filter(c -> ("" + c.id).equals(q("client_id"))).findFirst().orElseThrow(() -> no("顾客不存在"));
    }

    private static JsonObject customerRow(Customer c) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", "" + c.id);
        o.addProperty("name", c.name);
        o.addProperty("mobile", c.mobile);
        o.addProperty("visittime", c.visittime);
        return o;
    }

    private JsonObject user(Map<String, String> u, boolean own) {
        JsonObject o = new JsonObject();
        PUBLIC.forEach(k -> o.addProperty(k, u.getOrDefault(k, "")));
        if (own) {
            o.addProperty("token", u.get("token"));
            o.addProperty("password", u.get("password"));
        }
        return o;
    }

    private Post post() {
        int id = n("circle_id", -1);
        return posts.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> no("动态不存在"));
    }

    private JsonObject post(Post x, String viewer) {
        Map<String, String> a = users.get(x.user);
        JsonObject o = new JsonObject();
        o.addProperty("circle_id", "" + x.id);
        o.addProperty("user_id", x.user);
        o.addProperty("name", a.get("name"));
        o.addProperty("head_ico", a.get("head_ico"));
        o.addProperty("time", time(x.time));
        o.addProperty("content", x.content);
        o.addProperty("img", x.imgs.isEmpty() ? "" : x.imgs.get(0));
        o.add("img_list", array(x.imgs.stream().map(i -> { JsonObject m = new JsonObject(); m.addProperty("img", i); return m; })));
        o.addProperty("likenums", x.likes.size());
        o.addProperty("replynums", x.comments.size());
        o.addProperty("islike", x.likes.stream().anyMatch(l -> l.user.equals(viewer)));
        o.add("enjoy_list", array(x.likes.stream().map(this::reply)));
        o.add("commend_list", array(x.comments.stream().map(this::reply)));
        return o;
    }

    private JsonObject reply(Reply r) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", r.user);
        o.addProperty("name", users.get(r.user).get("name"));
        o.addProperty("commend_id", r.id);
        o.addProperty("content", r.content);
        o.addProperty("time", time(r.time));
        o.addProperty("reply_uid", r.replyUid);
        o.addProperty("reply_name", r.replyUid.isEmpty() ? "" : users.get(r.replyUid).get("name"));
        return o;
    }

    private static JsonObject opus(Opus w) {
        JsonObject o = new JsonObject();
        o.addProperty("opus_id", w.id);
        o.addProperty("img", w.img);
        return o;
    }

    /** Others' likes (type 0) and comments (type 1) on u's posts since u last read new_msg_list, newest first. */
    private List<JsonObject> messages(Map<String, String> u) {
        String uid = u.get("user_id");
        long since = Long.parseLong(u.get("msg_read"));
        List<JsonObject> l = new ArrayList<>();
        for (Post x : posts) {
            if (!x.user.equals(uid)) continue;
            for (Reply r : x.likes) if (!r.user.equals(uid) && r.time > since) l.add(message(x, r, 0));
            for (Reply r : x.comments) if (!r.user.equals(uid) && r.time > since) l.add(message(x, r, 1));
        }
        l.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        return l;
    }

    private JsonObject message(Post x, Reply r, int type) {
        Map<String, String> a = users.get(r.user);
        JsonObject o = new JsonObject();
        o.addProperty("circle_id", "" + x.id);
        o.addProperty("circle_img", x.imgs.isEmpty() ? "" : x.imgs.get(0));
        o.addProperty("commend_id", "" + r.id);
        o.addProperty("content", r.content);
        o.addProperty("head_ico", a.get("head_ico"));
        o.addProperty("name", a.get("name"));
        o.addProperty("time", time(r.time));
        o.addProperty("type", type);
        o.addProperty("uid", r.user);
        return o;
    }

    // ---------------------------------------------------------------- HTML pages

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Response html(Response.Status st, String title, String body) {
        return newFixedLengthResponse(st, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>");
    }

    private static String img(String src) { return "<img src=\"" + esc(src) + "\" width=\"96\">"; }

    private Response aboutPage() {
        return html(Response.Status.OK, "关于孔雀云", "<h1>孔雀云</h1><p>发型师的工作助手：业绩、顾客、发型圈。</p><p>已有 "
                + users.size() + " 位发型师，" + posts.size() + " 条动态。</p>");
    }

    private Response extendPage() {
        Map<String, String> u = users.get(q("user_id"));
        if (u == null) return html(Response.Status.NOT_FOUND, "未找到", "<p>未找到这位发型师</p>");
        StringBuilder b = new StringBuilder(img(u.get("head_ico")) + "<h1>" + esc(u.get("name")) + "</h1><p>"
                + esc(u.get("worker")) + " · 从业 " + esc(u.get("work_long")) + " 年 · 擅长 " + esc(u.get("style"))
                + "</p><p>" + esc(u.get("signature")) + "</p><p>来这预约我就可以享优惠，快来吧！</p><h2>作品</h2>");
        works.stream().filter(w -> w.user.equals(u.get("user_id"))).forEach(w -> b.append(img(w.img)));
        b.append("<h2>二维码</h2>").append(img(u.get("qrcode")));
        return html(Response.Status.OK, u.get("name") + " 的名片", b.toString());
    }

    private Response sharePage() {
        Post x = posts.stream().filter(y -> ("" + y.id).equals(q("circle_id"))).findFirst().orElse(null);
        if (x == null) return html(Response.Status.NOT_FOUND, "未找到", "<p>这条动态不存在或已删除</p>");
        Map<String, String> a = users.get(x.user), by = users.get(q("user_id"));
        StringBuilder b = new StringBuilder(img(a.get("head_ico")) + "<h1>" + esc(a.get("name")) + "</h1><p>"
                + time(x.time) + "</p><p>" + esc(x.content) + "</p>");
        x.imgs.forEach(i -> b.append(img(i)));
        b.append("<p>").append(x.likes.size()).append(" 人赞 · ").append(x.comments.size()).append(" 条评论</p>");
        if (by != null) b.append("<p>分享自 ").append(esc(by.get("name"))).append("</p>");
        return html(Response.Status.OK, a.get("name") + " 的动态", b.toString());
    }
}
