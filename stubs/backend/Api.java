// Stand-in for the app's backend: its state (config, users and sessions, posts and their media
// files, likes, reposts, comments, votes, follows, blocks, reports, conversations, live events,
// collabs, linked social accounts) kept in memory, and the answer to each path the request
// classes call, in the JSON shapes the app's response classes read.
package backend;

import android.os.Looper;

import com.firebase.client.Firebase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.BackendServer.Call;

/**
 * The handler table and the state behind it. Paths are matched segment by segment, "*" matching
 * any one segment; a path not marked open needs the session of X-USERTOKEN and answers status
 * 1005 without a known one. Lists page by a numeric cursor (first page 1, "-1" for all) and name
 * the next page under "next" while there is one.
 */
class Api {

    interface Handler {
        JSONObject handle(Call c) throws Exception;
    }

    /**
     * An error answer: {"status": code, "message": ...}.
     */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final int PAGE = 10;
    private static final String[][] NETWORKS = {
            {"facebook", "fbprofile", "Facebook", "photo,video", "fbpage"},
            {"twitter", "twprofile", "Twitter", "photo,video"},
            {"youtube", "ytchannel", "YouTube", "video"}};
    private static final String[][] PRODUCTS = {{"monthly", "1"}, {"halfyear", "6"}, {"yearly", "12"}};

    private final BackendServer server;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Set<String> open = new HashSet<>();

    private long nextId = 1000;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();
    private final Map<String, JSONObject> media = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<String, List<Message>> rooms = new HashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Activity> activities = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    final List<Object> analytics = new ArrayList<>();
    private final Map<String, String> pages = new HashMap<>();
    private final String avatar;

    Api(BackendServer server) {
        this.server = server;
        // the picture every account has until its owner uploads one (a 1x1 PNG)
        avatar = store("avatar.png", java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")).url;

        User official = newUser("Crave", "Official");
        official.email = "artist@backend.example";
        official.password = "artist";
        official.artist = official.official = official.verified = official.distributor = true;
        for (String page : new String[] {"faq", "rules", "terms", "privacy", "store", "news"}) {
            pages.put(page, store(page + ".html", ("<html><body><h1>Crave " + page + "</h1></body></html>").getBytes()).id);
        }
        // Initial state: two text posts by the official account, so the feeds start with something,
        // after one it brought in from Twitter, with a link to its page there (served here).
        for (String[] seed : new String[][] {{"Studio day with the band.", "twitter"}, {"Welcome to Crave!", "ugc"}, {"New songs are coming soon.", "ugc"}}) {
            Post p = new Post();
            p.id = id();
            p.owner = official.id;
            p.text = seed[0];
            p.network = seed[1];
            p.link = p.network.equals("ugc") ? null : store("tweet.html", ("<html><body>" + p.text + "</body></html>").getBytes()).url;
            p.media = obj("id", id(), "type", "text", "text", p.text, "text_size", "medium");
            posts.put(p.id, p);
        }
        // What the GIF and image pickers offer before anything is published: a few titled media,
        // each a small one-colour file.
        for (String[] seed : new String[][] {{"gif", "Happy dance"}, {"gif", "Thumbs up"}, {"gif", "Applause"},
                {"png", "Sunset"}, {"png", "Mountains"}, {"png", "City lights"}}) {
            String id = id();
            String url = store(seed[1] + "." + seed[0], solid(seed[0])).url;
            media.put(id, obj("id", id, "type", seed[0].equals("gif") ? "gif" : "photo", "title", seed[1], "width", 120, "height", 90,
                    seed[0].equals("gif") ? "gif_url" : "image_url", url));
        }

        // start-up and accounts
        open("config", this::config);
        open("signup/email", this::signup);
        open("validate/email", c -> {
            byEmail(c.get("email", ""), false);
            return obj();
        });
        open("login/email", this::login);
        open("sendpwdresetemail", c -> {
            byEmail(c.get("email", ""), true);
            return obj();
        });
        open("auth/facebook", c -> signIn(c, "facebook", c.get("fbid", c.get("fbun")), c.get("first_name", c.get("fn", "")), c.get("last_name", "")));
        open("auth/instagram", c -> signIn(c, "instagram", c.get("access_token"), "Instagram", "user"));
        on("logout", c -> {
            sessions.remove(c.token);
            return obj();
        });
        on("notify/update_device", c -> {
            c.me.device = c.get("device_token");
            return obj();
        });
        on("user/firechat", c -> obj("response", obj("userid", c.me.id, "fullname", c.me.name(), "token", c.token)));
        open("analytics/notify", c -> {
            JSONArray events = new JSONArray(c.get("analytics_events", "[]"));
            for (int i = 0; i < events.length(); i++) {
                analytics.add(events.get(i));
            }
            return obj();
        });
        on("billing/android/verify_receipt", this::verifyReceipt);

        // people
        on("profile/update_picture", c -> obj("url", c.me.image = upload(c, "img").url, "user", self(c.me, c.token)));
        on("updatecoverphoto", c -> obj("url", c.me.cover = upload(c, "img").url, "user", self(c.me, c.token)));
        on("update/userinfo", this::updateProfile);
        open("profile/*", c -> obj("profile", user(find(c.path[1]), c.me)));
        open("followers/*", c -> {
            User u = find(c.path[1]);
            return page(c, "p", usersWhere(f -> f.following.contains(u.id)), f -> user(f, c.me), "users");
        });
        open("followings/*", c -> page(c, "p", usersOf(find(c.path[1]).following), u -> user(u, c.me), "users"));
        on("follow", this::follow);
        on("unfollow", c -> {
            User u = find(c.get("un", ""));
            c.me.following.remove(u.id);
            return obj("user", user(u, c.me));
        });
        on("blockuser", this::block);
        on("unblockuser", c -> {
            User u = find(c.get("uid", ""));
            c.me.blocked.remove(u.id);
            return obj("user", user(u, c.me));
        });
        on("blocklist", c -> page(c, "p", usersOf(c.me.blocked), u -> user(u, c.me), "users"));
        open("user/search", c -> page(c, "p", usersWhere(u -> contains(u.username + " " + u.name(), c.get("q"))), u -> user(u, c.me), "users"));
        open("user/discover", this::discover);
        on("activity/you", c -> activities(c, a -> a.user.equals(c.me.id) && !a.actor.equals(c.me.id)));
        open("activity/me", c -> {
            User u = find(c.get("un", ""));
            return activities(c, a -> a.actor.equals(u.id));
        });
        on("activity/following", c -> activities(c, a -> c.me.following.contains(a.actor)));

        // feeds and posts
        open("stream/official", c -> feed(c, visible(c.me, p -> users.get(p.owner).official && !p.exclusive)));
        open("stream/exclusive", c -> feed(c, visible(c.me, p -> p.exclusive)));
        open("stream/fan", this::fanStream);
        open("stream/discover", c -> {
            List<Post> list = visible(c.me, p -> true);
            list.sort((a, b) -> score(b) - score(a));
            return feed(c, list);
        });
        open("stream/banners", c -> {
            List<Post> live = visible(c.me, p -> p.type().equals("live") && p.media.optString("status").equals("RUNNING"));
            return live.isEmpty() ? obj() : obj("banner", post(live.get(0), c.me));
        });
        open("profilepage/*", c -> {
            User u = find(c.path[1]);
            return feed(c, visible(c.me, p -> p.owner.equals(u.id) || p.reposts.contains(u.id)));
        });
        open("content/search", c -> feed(c, visible(c.me, p -> contains(p.text + " " + p.media.optString("title") + " "
                + p.media.optString("question") + " " + p.media.optString("text"), c.get("q")))));
        on("content/create", this::createPost);
        on("content/edit", c -> {
            Post p = own(c);
            p.text = c.get("text", p.text);
            p.premium = c.flag("premium");
            p.hidden = !c.flag("publish");
            return contents(p, c.me);
        });
        on("content/private", c -> {
            Post p = own(c);
            p.hidden = c.flag("private");
            return contents(p, c.me);
        });
        on("content/delete", c -> {
            posts.remove(own(c).id);
            return obj();
        });
        on("content/report", c -> {
            reports.add(obj("cid", c.get("cid"), "pcid", c.get("pcid"), "reason", c.get("reason"), "by", c.me.id));
            return obj();
        });
        on("content/like", c -> toggle(c, "like", true));
        on("content/unlike", c -> toggle(c, "like", false));
        on("content/repost", c -> toggle(c, "repost", true));
        on("content/unrepost", c -> toggle(c, "repost", false));
        on("poll/vote", this::vote);
        on("quiz/answer", this::vote);
        open("content/*/likers", c -> page(c, "p", usersOf(post(c.path[1]).likes), u -> user(u, c.me), "users"));
        open("content/*/reposters", c -> {
            User only = c.get("only", null) == null ? null : find(c.get("only"));
            Set<String> ids = new LinkedHashSet<>(post(c.path[1]).reposts);
            if (only != null) {
                ids.retainAll(only.following);
            }
            return page(c, "p", usersOf(ids), u -> user(u, c.me), "users");
        });
        open("content/*/commenters", c -> {
            Set<String> ids = new LinkedHashSet<>();
            for (Message m : room(post(c.path[1]).id)) {
                ids.add(m.user);
            }
            return page(c, "p", usersOf(ids), u -> user(u, c.me), "users");
        });
        open("poll/*/voters", c -> page(c, "p", usersOf(post(c.path[1]).votes.keySet()), u -> user(u, c.me), "users"));
        open("quiz/*/participants", c -> page(c, "p", usersOf(post(c.path[1]).votes.keySet()), u -> user(u, c.me), "users"));
        open("content/*/commentsbyts", c -> page(c, "timestamp", newestFirst(room(c.path[1])), this::message, "messages"));
        open("content/*", c -> obj("contents", new JSONArray().put(post(post(c.path[1]), c.me))));

        // uploads and media
        on("media/get_upload_url", c -> obj("upload_url", server.getUrl() + "/media/upload"));
        on("media/upload", c -> {
            Upload f = upload(c, "file");
            f.type = c.get("file_type");
            return obj("id", f.id);
        });
        on("media/upload_photo", c -> publish(c, "photo"));
        on("media/upload_gif", c -> publish(c, "gif"));
        on("media/upload_video", c -> publish(c, "video"));
        on("media/upload_text", c -> publish(c, "text"));
        on("media/upload_link", c -> publish(c, "link"));
        on("media/upload_poll", c -> publish(c, "poll"));
        on("media/upload_quiz", c -> publish(c, "quiz"));
        on("media/upload_live", c -> publish(c, "live"));
        on("collabs/create_video", c -> publish(c, "video_collab"));
        on("collabs/complete_video", c -> publish(c, "video_collab_completed"));
        on("media/edit_video", c -> {
            JSONObject m = media(c.get("media_id"));
            m.put("title", c.get("media_title", m.optString("title")));
            if (c.get("thumbnail_file_id") != null) {
                thumbnails(m, file(c.get("thumbnail_file_id"), true).url);
            }
            return obj("id", m.getString("id"));
        });
        open("collabs/ranked_collection", c -> {
            List<Post> list = versions(c);
            list.sort((a, b) -> b.likes.size() - a.likes.size());
            return feed(c, list, "cursor");
        });
        open("collabs/timed_collection", c -> feed(c, versions(c), "cursor"));
        open("gif/search", c -> page(c, "p", mediaWhere("gif", c.get("q")), this::gif, "items"));
        open("gif/trending", c -> page(c, "p", mediaWhere("gif", null), this::gif, "items"));
        open("image/search", c -> page(c, "p", mediaWhere("photo", c.get("q")), this::image, "items"));
        // trending's last page names an empty next
        open("image/trending", c -> {
            JSONObject r = page(c, "p", mediaWhere("photo", null), this::image, "items");
            return r.has("next") ? r : r.put("next", "");
        });

        // live and comments
        on("live/get", c -> {
            Post p = own(c);
            return obj("stream_url", p.media.optString("stream_url"), "session_id", p.id, "max_bitrate", 2000000, "min_bitrate", 300000,
                    "width", 720, "height", 1280, "segment_duration", 2, "use_adaptive", true);
        });
        on("live/start", c -> {
            Post p = own(c);
            p.media.put("status", "RUNNING").put("start_time", date(System.currentTimeMillis()));
            p.premium |= c.flag("premium");
            realtime(map("banners/" + p.id, System.currentTimeMillis()));
            return contents(p, c.me);
        });
        on("live/finish", c -> {
            // The recording becomes a video post, kept private until it is edited and published.
            Post p = own(c);
            p.media.put("type", "video").put("video_url", p.media.optString("stream_url")).put("status", "FINISHED");
            p.hidden = true;
            realtime(map("banners/" + p.id, null));
            return obj("content", post(p, c.me));
        });
        on("live-content/init", c -> {
            room(c.get("pcid", ""));
            return obj();
        });
        on("live-content/create", this::comment);
        on("live-content/delete", c -> {
            List<Message> room = room(c.get("pcid", ""));
            Post p = posts.get(c.get("pcid", ""));
            for (Message m : room) {
                if (String.valueOf(m.id).equals(c.get("cid"))) {
                    if (!m.user.equals(c.me.id) && (p == null || !p.owner.equals(c.me.id)) && !c.me.admin && !c.me.moderator) {
                        throw new Failure(1013, "Not allowed");
                    }
                    room.remove(m);
                    Map<String, Object> item = node(m);
                    item.put("mod", "deleted");
                    realtime(map("live/" + c.get("pcid") + "/items/" + m.id, item, "live_content_ids/" + c.get("pcid") + "/comments-c", room.size()));
                    return obj();
                }
            }
            throw new Failure(1015, "No such comment");
        });
        open("live-content/users-changed", c -> {
            Post p = posts.get(c.get("pcid", ""));
            if (p != null && c.flag("joining") && c.flag("new")) {
                p.views++;
                realtime(map("live_content_ids/" + p.id + "/viewers-c", p.views));
            }
            if (c.me != null && c.me.artist) {
                realtime(map("live_content_ids/" + c.get("pcid", "") + "/member_in", c.flag("joining") ? 1 : 0));
            }
            return obj("count", c.number("uc", 0));
        });

        // direct messages
        on("dm/conversation", c -> obj("conversations", new JSONArray().put(conversation(conversation(c), c.me))));
        on("dm/messages", c -> page(c, "next", newestFirst(conversation(c).messages), this::message, "messages"));
        on("dm/send", this::sendMessage);
        on("dm/ack", c -> {
            conversation(c).unread.put(c.me.id, 0);
            realtime(map("unread/" + c.me.id + "/" + conversation(c).id, null));
            return obj();
        });
        on("dm/inbox", c -> {
            List<Conversation> list = new ArrayList<>();
            for (Conversation conv : conversations.values()) {
                if (conv.users.contains(c.me.id) && !conv.left.contains(c.me.id) && !conv.messages.isEmpty()) {
                    list.add(conv);
                }
            }
            list.sort((a, b) -> Long.compare(last(b).time, last(a).time));
            JSONObject page = page(c, "next", list, conv -> conversation(conv, c.me), "conversations");
            return page.put("has_more", page.has("next"));
        });
        on("dm/delete-conversation", c -> {
            conversation(c).left.add(c.me.id);
            return obj();
        });

        // linked social accounts
        on("social/accounts", this::socialAccounts);
        on("social/auth/*", c -> obj("auth_url", server.getUrl() + "/social/connect/" + network(c.path[2])[0] + "?session=" + c.token));
        open("social/connect/*", this::connect);
        open("social/done", c -> obj("account_id", c.get("account_id")));
        on("social/accounts/change", c -> {
            JSONArray targets = new JSONArray(c.get("targets", "[]"));
            for (int i = 0; i < targets.length(); i++) {
                Account a = accounts.get(targets.getJSONObject(i).optString("id"));
                if (a != null && a.owner.equals(c.me.id)) {
                    a.active = targets.getJSONObject(i).optBoolean("active");
                }
            }
            return obj();
        });
        on("social/report", c -> {
            Post p = post(c.get("cid", ""));
            return obj("response", obj("success", p.sent, "failed", p.failed));
        });
    }

    // ---- dispatch ----

    private void on(String pattern, Handler handler) {
        routes.put(pattern, handler);
    }

    private void open(String pattern, Handler handler) {
        routes.put(pattern, handler);
        open.add(pattern);
    }

    JSONObject answer(Call c) throws Exception {
        c.me = c.token == null ? null : users.get(sessions.get(c.token));
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] pattern = route.getKey().split("/");
            boolean match = pattern.length == c.path.length;
            for (int i = 0; match && i < pattern.length; i++) {
                match = pattern[i].equals("*") || pattern[i].equals(c.path[i]);
            }
            if (match) {
                if (c.me == null && !open.contains(route.getKey())) {
                    return obj("status", 1005, "message", "Your session has expired");
                }
                try {
                    return route.getValue().handle(c);
                } catch (Failure f) {
                    return obj("status", f.code, "message", f.getMessage());
                }
            }
        }
        return obj("status", 404, "message", "No such path: " + String.join("/", c.path));
    }

    // ---- accounts ----

    private JSONObject config(Call c) throws JSONException {
        JSONArray feeds = new JSONArray();
        String[] tabs = {"home", "search", "activity", "chat", "store", "custom", "profile"};
        for (int i = 0; i < tabs.length; i++) {
            feeds.put(obj("tab", tabs[i], "name", Character.toUpperCase(tabs[i].charAt(0)) + tabs[i].substring(1), "order", i + 1));
        }
        feeds.getJSONObject(4).put("store_url", page("store"));
        feeds.getJSONObject(5).put("name", "News").put("title", "News").put("link", page("news"))
                .put("resources", obj("tab_normal", "tab_store", "tab_normal_highligted", "tab_store_pressed"));
        JSONObject integrations = new JSONObject();
        for (String[] product : PRODUCTS) {
            integrations.put(product[0], obj("product_id", "crave.membership." + product[0], "months", Integer.parseInt(product[1])));
        }
        return obj("app_name", "Crave", "app_version", "2.5.15", "session_key", "fanroom", "sync_token", "crave-youtube-key",
                "legacy_key", "", "base_url", page("faq"), "share_url", page("rules"), "upload_url", page("terms"), "cdn_url", page("privacy"),
                "website_url", "support@backend.example", "media_url", server.getUrl() + "/live",
                "page_size", 0, "max_items", 100, "poll_interval", 3, "timeout", 8, "debug_mode", false, "enabled", true, "tracking_enabled", true,
                "counts", obj("users", users.size(), "posts", posts.size()), "excluded_ids", new JSONArray(), "integrations", integrations,
                "features", obj("native_ads", false, "direct_messages", true, "view_count", true, "video_thumbnail", true),
                "feeds", feeds, "user", c.me == null ? null : self(c.me, c.token));
    }

    private String page(String name) {
        return files.get(pages.get(name)).url;
    }

    private JSONObject signup(Call c) {
        String email = c.get("email", "").toLowerCase(Locale.US);
        byEmail(email, false);
        User u = newUser(c.get("first_name", ""), c.get("last_name", ""));
        u.email = email;
        u.password = c.get("pwd", "");
        if (c.files.containsKey("img")) {
            u.image = c.files.get("img").url;
        }
        String token = session(u);
        return obj("token", token, "user", self(u, token));
    }

    private JSONObject login(Call c) {
        User u = byEmail(c.get("email", ""), true);
        if (!u.password.equals(c.get("pwd", ""))) {
            throw new Failure(1002, "Wrong email or password");
        }
        String token = session(u);
        return obj("user", self(u, token));
    }

    /**
     * Signs in the user linked to the network's id, making one on the first sign-in.
     */
    private JSONObject signIn(Call c, String network, String id, String first, String last) {
        if (id == null) {
            throw new Failure(1002, "No " + network + " account");
        }
        User u = null;
        for (User each : users.values()) {
            if ((network + ":" + id).equals(each.social)) {
                u = each;
            }
        }
        if (u == null) {
            u = newUser(first, last);
            u.social = network + ":" + id;
        }
        String token = session(u);
        return obj("user", self(u, token));
    }

    /**
     * The user with the email; with mustExist, a Failure when there is none, else a Failure when
     * there is one.
     */
    private User byEmail(String email, boolean mustExist) {
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email)) {
                if (!mustExist) {
                    throw new Failure(1001, "This email is already registered");
                }
                return u;
            }
        }
        if (mustExist) {
            throw new Failure(1003, "No account with this email");
        }
        return null;
    }

    private User newUser(String first, String last) {
        User u = new User();
        u.id = id();
        u.first = first;
        u.last = last;
        u.image = avatar;
        String base = (first + last).toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
        u.username = base.isEmpty() ? "user" + u.id : base;
        for (int n = 2; find(u.username, false) != null; n++) {
            u.username = base + n;
        }
        users.put(u.id, u);
        return u;
    }

    private String session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    private JSONObject updateProfile(Call c) {
        User u = c.me;
        u.first = c.get("first_name", u.first);
        u.last = c.get("last_name", u.last);
        u.email = c.get("email", u.email);
        u.bio = c.get("bio", "");
        u.location = c.get("location", "");
        return obj("user", self(u, c.token));
    }

    /**
     * Google Play receipts can't be verified here (no store to ask), so every receipt is refused and
     * no membership is granted, as a licence server that can't be reached would.
     */
    private JSONObject verifyReceipt(Call c) {
        throw new Failure(1050, "The receipt could not be verified");
    }

    // ---- people ----

    /**
     * The user by id or username; a Failure when there is none.
     */
    private User find(String key) {
        return find(key, true);
    }

    private User find(String key, boolean mustExist) {
        User u = users.get(key);
        for (User each : users.values()) {
            if (u == null && each.username.equalsIgnoreCase(key)) {
                u = each;
            }
        }
        if (u == null && mustExist) {
            throw new Failure(1010, "No such user");
        }
        return u;
    }

    private List<User> usersOf(Collection<String> ids) {
        List<User> list = new ArrayList<>();
        for (String id : ids) {
            list.add(users.get(id));
        }
        return list;
    }

    private List<User> usersWhere(Predicate<User> filter) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (filter.test(u)) {
                list.add(u);
            }
        }
        return list;
    }

    /**
     * Follows the user and suggests the ones that user follows, whom the caller doesn't yet.
     */
    private JSONObject follow(Call c) {
        User u = find(c.get("un", ""));
        if (c.me.following.add(u.id) && !u.id.equals(c.me.id)) {
            log("follow", c.me, u.id, null);
        }
        JSONArray suggestions = new JSONArray();
        for (String id : u.following) {
            if (!id.equals(c.me.id) && !c.me.following.contains(id) && !c.me.blocked.contains(id) && suggestions.length() < 5) {
                suggestions.put(user(users.get(id), c.me));
            }
        }
        return obj("user", self(c.me, c.token), "profile", user(u, c.me), "follow_suggestions", obj("data", suggestions));
    }

    /**
     * Blocks the user and ends the follows both ways; with da=1 a moderator also deletes all the
     * user's comments.
     */
    private JSONObject block(Call c) {
        User u = find(c.get("uid", ""));
        c.me.blocked.add(u.id);
        c.me.following.remove(u.id);
        u.following.remove(c.me.id);
        if (c.flag("da") && (c.me.admin || c.me.moderator)) {
            for (List<Message> room : rooms.values()) {
                room.removeIf(m -> m.user.equals(u.id));
            }
        }
        return obj("user", user(u, c.me));
    }

    /**
     * Other users, most followed first, each with their latest posts.
     */
    private JSONObject discover(Call c) {
        List<User> list = usersWhere(u -> u != c.me && (c.me == null || !c.me.blocked.contains(u.id)));
        list.sort((a, b) -> followers(b) - followers(a));
        return page(c, "p", list, u -> {
            List<Post> latest = visible(c.me, p -> p.owner.equals(u.id));
            JSONArray contents = new JSONArray();
            for (Post p : latest.subList(0, Math.min(3, latest.size()))) {
                contents.put(post(p, c.me));
            }
            return obj("user", user(u, c.me), "contents", contents);
        }, "users");
    }

    private int followers(User u) {
        return usersWhere(f -> f.following.contains(u.id)).size();
    }

    private void log(String type, User actor, String user, String post) {
        Activity a = new Activity();
        a.id = id();
        a.type = type;
        a.actor = actor.id;
        a.user = user;
        a.post = post;
        a.time = System.currentTimeMillis();
        activities.add(a);
    }

    private JSONObject activities(Call c, Predicate<Activity> filter) {
        List<Activity> list = new ArrayList<>();
        for (Activity a : activities) {
            if (filter.test(a)) {
                list.add(a);
            }
        }
        return page(c, "p", newestFirst(list), a -> {
            JSONObject notifier = user(users.get(a.actor), c.me);
            JSONObject affected = user(users.get(a.user), c.me);
            Post p = a.post == null ? null : posts.get(a.post);
            return obj("action_type", a.type, "notifier", notifier, "affected", affected, "content_id", a.post,
                    "timestamp", date(a.time), "content", p == null ? null : post(p, c.me), "content_type", p == null ? null : p.type(),
                    "items", new JSONArray().put(obj("action_type", a.type, "id", a.id, "content_id", a.post,
                            "notifier", notifier, "affected", affected)));
        }, "activities");
    }

    // ---- posts ----

    private Post post(String id) {
        Post p = posts.get(id);
        if (p == null) {
            throw new Failure(1011, "No such post");
        }
        return p;
    }

    /**
     * The post of "cid" when the caller owns it, or moderates; a Failure otherwise.
     */
    private Post own(Call c) {
        Post p = post(c.get("cid", ""));
        if (!p.owner.equals(c.me.id) && !c.me.admin && !c.me.moderator) {
            throw new Failure(1013, "Not allowed");
        }
        return p;
    }

    /**
     * Posts the viewer may see that pass the filter, newest first: private ones only to their
     * owner, none of users the viewer blocked.
     */
    private List<Post> visible(User viewer, Predicate<Post> filter) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            boolean mine = viewer != null && p.owner.equals(viewer.id);
            if ((!p.hidden || mine) && (viewer == null || !viewer.blocked.contains(p.owner)) && filter.test(p)) {
                list.add(p);
            }
        }
        return newestFirst(list);
    }

    private JSONObject feed(Call c, List<Post> list) {
        return feed(c, list, "p");
    }

    private JSONObject feed(Call c, List<Post> list, String cursor) {
        return page(c, cursor, list, p -> post(p, c.me), "contents");
    }

    private JSONObject fanStream(Call c) {
        String type = c.get("stream_type", "all");
        return feed(c, visible(c.me, p -> !users.get(p.owner).official
                && (!type.equals("following") || c.me != null && c.me.following.contains(p.owner))
                && (!type.equals("memberlikes") || byArtist(p.likes))));
    }

    private int score(Post p) {
        return p.likes.size() + p.reposts.size() + room(p.id).size();
    }

    /**
     * The fan versions of the collab "cid", newest first.
     */
    private List<Post> versions(Call c) {
        String id = post(c.get("cid", "")).id;
        return visible(c.me, p -> id.equals(p.parent));
    }

    /**
     * Makes the post of a published media ("media_id"), or of the text alone, and records its
     * distribution (with each video trim) to the caller's linked accounts named in "targets".
     */
    private JSONObject createPost(Call c) throws JSONException {
        Post p = new Post();
        p.id = id();
        p.owner = c.me.id;
        p.text = c.get("text", "");
        p.exclusive = c.flag("exclusive");
        p.premium = c.flag("premium");
        p.media = c.get("media_id") != null ? media(c.get("media_id"))
                : obj("id", id(), "type", "text", "text", p.text, "text_size", "medium");
        p.parent = p.media.optString("collab_id", null);
        JSONArray targets = new JSONArray(c.get("targets", "[]"));
        for (int i = 0; i < targets.length(); i++) {
            Account a = accounts.get(targets.getJSONObject(i).optString("account_id"));
            boolean sent = a != null && a.owner.equals(c.me.id) && a.active && network(a.platform)[3].contains(p.type().replace("gif", "photo"));
            (sent ? p.sent : p.failed).put((a != null ? account(a) : obj("id", targets.getJSONObject(i).optString("account_id"), "connected", false))
                    .put("from_sec", targets.getJSONObject(i).opt("from_sec")).put("to_sec", targets.getJSONObject(i).opt("to_sec")));
        }
        posts.put(p.id, p);
        return contents(p, c.me);
    }

    /**
     * Likes or reposts the post of "cid", or takes that back.
     */
    private JSONObject toggle(Call c, String action, boolean on) {
        Post p = post(c.get("cid", ""));
        Set<String> set = action.equals("like") ? p.likes : p.reposts;
        if (on ? set.add(c.me.id) : set.remove(c.me.id)) {
            if (on && !p.owner.equals(c.me.id)) {
                log(action, c.me, p.owner, p.id);
            }
            realtime(map("live_content_ids/" + p.id + "/" + (action.equals("like") ? "likes-c" : "repost-c"), set.size()));
        }
        return contents(p, c.me);
    }

    /**
     * A poll vote or quiz answer; the first one of each user counts.
     */
    private JSONObject vote(Call c) {
        Post p = post(c.get("cid", ""));
        int option = c.number("option", 0);
        if (option != 1 && option != 2) {
            throw new Failure(1016, "No such option");
        }
        if (p.votes.putIfAbsent(c.me.id, option) == null) {
            int first = Collections.frequency(p.votes.values(), 1);
            realtime(map("live_content_ids/" + p.id + "/voters-c", first + "," + (p.votes.size() - first)));
        }
        return contents(p, c.me);
    }

    private JSONObject contents(Post p, User viewer) {
        return obj("response", obj("contents", new JSONArray().put(post(p, viewer))));
    }

    // ---- media ----

    Upload store(String name, byte[] data) {
        Upload f = new Upload();
        f.id = id();
        f.name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        f.url = server.getUrl() + "/files/" + f.id + "/" + f.name;
        f.data = data;
        files.put(f.id, f);
        return f;
    }

    Upload file(String id) {
        return id == null ? null : files.get(id);
    }

    /**
     * The push token the user of this session last registered; null for none.
     */
    String device(String token) {
        User u = users.get(sessions.get(token));
        return u == null ? null : u.device;
    }

    private Upload file(String id, boolean mustExist) {
        Upload f = file(id);
        if (f == null && mustExist) {
            throw new Failure(1012, "No such file");
        }
        return f;
    }

    private Upload upload(Call c, String field) {
        if (!c.files.containsKey(field)) {
            throw new Failure(1012, "No file sent");
        }
        return c.files.get(field);
    }

    private JSONObject media(String id) {
        JSONObject m = id == null ? null : media.get(id);
        if (m == null) {
            throw new Failure(1012, "No such media");
        }
        return m;
    }

    /**
     * A 120x90 black image in the format.
     */
    private static byte[] solid(String format) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(120, 90, java.awt.image.BufferedImage.TYPE_INT_RGB), format, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void thumbnails(JSONObject m, String url) throws JSONException {
        m.put("thumbnail_url", url).put("thumbnails", obj("small", url, "medium", url, "high", url));
    }

    /**
     * Makes a media of the type from the fields the Publish and collab requests send, and answers
     * its id.
     */
    private JSONObject publish(Call c, String type) throws JSONException {
        String id = id();
        JSONObject m = obj("id", id, "type", type, "width", c.number("width", 0), "height", c.number("height", 0), "title", c.get("media_title"));
        switch (type) {
            case "photo":
                m.put("image_url", file(c.get("file_id"), true).url);
                thumbnails(m, m.getString("image_url"));
                break;
            case "gif":
                m.put("gif_url", file(c.get("file_id"), true).url).put("preview_url", m.getString("gif_url"));
                thumbnails(m, m.getString("gif_url"));
                break;
            case "video":
                m.put("video_url", file(c.get("file_id"), true).url).put("duration", c.number("duration", 0))
                        .put("trim_start", c.get("trim_start")).put("trim_end", c.get("trim_end"));
                thumbnails(m, file(c.get("thumbnail_file_id"), true).url);
                break;
            case "text":
                m.put("text", c.get("text", "")).put("text_size", c.get("font_size", "medium"))
                        .put("background_color", c.get("color")).put("text_color", c.get("text_color"));
                break;
            case "link":
                String link = c.get("link", "");
                m.put("url", link).put("title", link.replaceFirst("^[a-z]+://(www\\.)?", "").replaceFirst("[/?#].*", "")).put("description", link);
                break;
            case "poll":
            case "quiz":
                m.put("question", c.get("question", "")).put("option1", c.get("answer1", "")).put("option2", c.get("answer2", ""))
                        .put("image1", file(c.get("image1"), true).url).put("correct_answer", c.number("correct", 0));
                thumbnails(m, m.getString("image1"));
                if (c.get("image2") != null) {
                    m.put("image2", file(c.get("image2"), true).url);
                }
                break;
            case "live":
                m.put("status", "NOTSTARTED").put("start_time", c.get("starts_at", date(System.currentTimeMillis())))
                        .put("scheduled", c.get("starts_at") != null).put("push_message", c.get("push_message"))
                        .put("stream_url", server.getUrl() + "/live/" + id + ".m3u8");
                if (c.get("media_id") != null) {
                    thumbnails(m, media(c.get("media_id")).getString("image_url"));
                }
                break;
            case "video_collab":
                String[] ids = c.get("media_ids", "").split(","), positions = c.get("media_positions", "").split(","),
                        durations = c.get("media_durations", "").split(",");
                JSONArray segments = new JSONArray();
                for (int i = 0; i < ids.length; i++) {
                    // one duration per slot: a part takes its slot's
                    int slot = i < positions.length ? Integer.parseInt(positions[i].trim()) : i;
                    segments.put(obj("url", media(ids[i]).optString("video_url"), "slot_index", slot,
                            "duration", slot < durations.length ? Double.parseDouble(durations[slot].trim()) : 0));
                }
                m.put("slot_count", c.number("slots_count", ids.length)).put("segments", segments);
                thumbnails(m, file(c.get("thumbnail_file_id"), true).url);
                break;
            default:
                // video_collab_completed: a fan's take on the collab post "media_id"
                JSONObject video = media(c.get("media_ids", "").split(",")[0]);
                m.put("collab_id", collab(c.get("media_id", "")).id).put("name", c.get("media_title", "")).put("completed", true)
                        .put("video_url", video.optString("video_url")).put("duration", video.optInt("duration"));
                thumbnails(m, c.get("thumbnail_file_id") != null ? file(c.get("thumbnail_file_id"), true).url : video.optString("thumbnail_url"));
                break;
        }
        media.put(id, m);
        return obj("id", id, "title", m.optString("title", null));
    }

    /**
     * The collab post by its id or its media's id.
     */
    private Post collab(String id) {
        for (Post p : posts.values()) {
            if (p.media.optString("id").equals(id)) {
                return p;
            }
        }
        return post(id);
    }

    private List<JSONObject> mediaWhere(String type, String query) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : media.values()) {
            if (m.optString("type").equals(type) && contains(m.optString("title"), query)) {
                list.add(m);
            }
        }
        return newestFirst(list);
    }

    private JSONObject image(JSONObject m) {
        return obj("title", m.optString("title"), "image_url", m.optString("image_url"));
    }

    private JSONObject gif(JSONObject m) {
        JSONObject size = obj("url", m.optString("gif_url"), "width", m.optInt("width"), "height", m.optInt("height"));
        return obj("id", Long.parseLong(m.optString("id")), "title", m.optString("title"), "original", size, "preview", size);
    }

    // ---- comments and direct messages ----

    private List<Message> room(String id) {
        return rooms.computeIfAbsent(id, k -> new ArrayList<>());
    }

    private Message newMessage(Call c) {
        Message m = new Message();
        m.id = Long.parseLong(id());
        m.user = c.me.id;
        m.text = c.get("text", "");
        m.time = System.currentTimeMillis();
        String url = c.get("media_url", c.get("media_id"));
        if (url != null) {
            Upload f = file(url);
            m.media = obj("type", c.get("media_type", "photo"), "id", f != null ? Long.parseLong(f.id) : 0,
                    "data", obj("url", f != null ? f.url : url, "thumbnails", obj("small", f != null ? f.url : url), "duration", 0));
        }
        return m;
    }

    /**
     * A comment in the room "pcid" (a post, or the config's chat room).
     */
    private JSONObject comment(Call c) {
        String id = c.get("pcid", "");
        Message m = newMessage(c);
        room(id).add(m);
        Post p = posts.get(id);
        if (p != null && !p.owner.equals(c.me.id)) {
            log("comment", c.me, p.owner, p.id);
        }
        realtime(map("live/" + id + "/items/" + m.id, node(m), "live_content_ids/" + id + "/comments-c", room(id).size()));
        return obj("response", obj("id", m.id));
    }

    /**
     * The message as the realtime tree holds it, keyed by its id: the keys chat2.Message2 and
     * JoinMessage load, flags as 1/0, media data with url and thumbnail.
     */
    private Map<String, Object> node(Message m) {
        User u = users.get(m.user);
        JSONObject data = m.media == null ? null : m.media.optJSONObject("data");
        return map("contentId", String.valueOf(m.id), "time", m.time, "text", m.text, "userId", u.id, "fullname", u.name(),
                "imageUrl", u.image, "isPremium", u.account != null ? 1L : 0L, "isMember", u.account != null ? 1L : 0L,
                "media", data == null ? null : map("type", m.media.optString("type"), "id", m.media.optLong("id"), "data",
                        map("url", data.optString("url"), "thumbnail", data.optJSONObject("thumbnails").optString("small"), "duration", 0)));
    }

    private JSONObject message(Message m) {
        User u = users.get(m.user);
        return obj("contentId", String.valueOf(m.id), "time", m.time, "text", m.text, "userId", u.id, "fullname", u.name(),
                "imageUrl", u.image, "isPremium", u.account != null, "isMember", u.account != null, "media", m.media);
    }

    /**
     * The conversation "convid", else the caller's one with "recipients" (usernames or ids,
     * comma-separated), made when there is none yet.
     */
    private Conversation conversation(Call c) {
        Conversation conv = conversations.get(c.get("convid", ""));
        if (conv == null && c.get("recipients") != null) {
            Set<String> members = new HashSet<>();
            members.add(c.me.id);
            for (String name : c.get("recipients").split(",")) {
                members.add(find(name.trim()).id);
            }
            for (Conversation each : conversations.values()) {
                if (new HashSet<>(each.users).equals(members)) {
                    conv = each;
                }
            }
            if (conv == null) {
                conv = new Conversation();
                conv.id = id();
                conv.users.addAll(members);
                conversations.put(conv.id, conv);
            }
        }
        if (conv == null || !conv.users.contains(c.me.id)) {
            throw new Failure(1014, "No such conversation");
        }
        return conv;
    }

    private JSONObject conversation(Conversation conv, User viewer) {
        JSONArray members = new JSONArray();
        for (String id : conv.users) {
            members.put(user(users.get(id), viewer));
        }
        JSONObject last = null;
        if (!conv.messages.isEmpty()) {
            Message m = last(conv);
            last = obj("user_id", m.user, "text", m.text, "time", date(m.time), "picture", users.get(m.user).image,
                    "media", m.media == null ? null : obj("type", m.media.optString("type")));
        }
        return obj("conversation_id", conv.id, "status", 1, "unread", conv.unread.getOrDefault(viewer.id, 0), "users", members, "last_message", last);
    }

    private static Message last(Conversation conv) {
        return conv.messages.get(conv.messages.size() - 1);
    }

    /**
     * Sends to the conversation; refused with 1220 when a member blocked the sender.
     */
    private JSONObject sendMessage(Call c) {
        Conversation conv = conversation(c);
        for (String id : conv.users) {
            if (users.get(id).blocked.contains(c.me.id)) {
                return obj("status", 1220, "message", "You can't send messages to this user");
            }
        }
        Message m = newMessage(c);
        conv.messages.add(m);
        conv.left.clear();
        Map<String, Object> changes = map("dm_chats/" + conv.id + "/messages/" + m.id, node(m));
        for (String id : conv.users) {
            if (!id.equals(c.me.id)) {
                changes.put("unread/" + id + "/" + conv.id, conv.unread.merge(id, 1, Integer::sum));
            }
        }
        realtime(changes);
        return obj("response", obj("id", m.id, "convid", conv.id));
    }

    // ---- social accounts ----

    private static String[] network(String name) {
        for (String[] network : NETWORKS) {
            if (network[0].equals(name)) {
                return network;
            }
        }
        throw new Failure(1017, "No such network");
    }

    private JSONObject account(Account a) {
        String[] n = network(a.platform);
        return obj("id", a.id, "account_id", a.id, "member_id", a.id, "name", a.name, "image_url", users.get(a.owner).image,
                "type", n[a.parent == null ? 1 : 4], "platform", n[0], "platform_id", n[0], "valid", true, "connected", true, "enabled", a.active,
                "supports_photo", n[3].contains("photo"), "supports_video", n[3].contains("video"),
                "min_duration", 1, "max_duration", n[0].equals("twitter") ? 140 : 1200,
                "mime_types", n[3].contains("photo") ? "image/*,video/*" : "video/*");
    }

    /**
     * The caller's linked accounts and, for each network with none switched on, a row to link one.
     * only_active keeps the switched-on accounts, media_type those that take that media,
     * social_account_id that one account and its pages.
     */
    private JSONObject socialAccounts(Call c) {
        JSONArray list = new JSONArray();
        String only = c.get("social_account_id");
        for (String[] n : NETWORKS) {
            if (c.get("media_type") != null && !n[3].contains(c.get("media_type"))) {
                continue;
            }
            boolean linked = false;
            for (Account a : accounts.values()) {
                if (a.owner.equals(c.me.id) && a.platform.equals(n[0])) {
                    linked |= a.active;
                    if ((!c.flag("only_active") || a.active) && (only == null || only.equals(a.id) || only.equals(a.parent))) {
                        list.put(account(a));
                    }
                }
            }
            if (!linked && only == null) {
                list.put(obj("id", n[0], "name", n[2], "type", n[1], "platform", n[0], "platform_id", n[0], "connected", false, "enabled", false,
                        "supports_photo", n[3].contains("photo"), "supports_video", n[3].contains("video")));
            }
        }
        return obj("accounts", list);
    }

    /**
     * The sign-in page that auth_url names: links an account of the network for the session's
     * user and redirects to the address the app's web view watches for. A network with pages (a
     * fifth entry: their type) also links a page of that account, and the redirect's is_multi=1 has
     * the app ask which of them to use.
     */
    private JSONObject connect(Call c) {
        String[] n = network(c.path[2]);
        User u = users.get(sessions.get(c.get("session", "")));
        if (u == null) {
            return obj("redirect", server.getUrl() + "/social/done?crave_error=session");
        }
        Account a = new Account();
        a.id = id();
        a.owner = u.id;
        a.platform = n[0];
        a.name = u.name() + " (" + n[2] + ")";
        accounts.put(a.id, a);
        if (n.length > 4) {
            Account page = new Account();
            page.id = id();
            page.owner = u.id;
            page.platform = n[0];
            page.parent = a.id;
            page.name = u.name() + " page";
            accounts.put(page.id, page);
        }
        return obj("redirect", server.getUrl() + "/social/done?account_id=" + a.id + "&is_multi=" + (n.length > 4 ? 1 : 0));
    }

    // ---- JSON ----

    private JSONObject user(User u, User viewer) {
        int status = viewer == null ? 0 : viewer == u ? -1 : viewer.following.contains(u.id) ? 1 : 0;
        int count = 0;
        for (Activity a : activities) {
            count += a.actor.equals(u.id) ? 1 : 0;
        }
        return obj("id", u.id, "username", u.username, "full_name", u.name(), "first_name", u.first, "last_name", u.last,
                "bio", u.bio, "location", u.location, "image_url", u.image, "cover_url", u.cover,
                "followers_count", followers(u), "following_count", u.following.size(), "activities_count", count,
                "following_status", status, "verified", u.verified, "blocked", viewer != null && viewer.blocked.contains(u.id),
                "member", u.account != null, "premium", u.account != null, "artist", u.artist, "official", u.official);
    }

    /**
     * The signed-in user's own record: the public one plus the session and account fields.
     */
    private JSONObject self(User u, String token) {
        try {
            return user(u, u).put("token", token).put("email", u.email).put("account", u.account).put("purchase_date", u.purchased)
                    .put("expiry_date", u.expires).put("admin", u.admin).put("moderator", u.moderator).put("distributor", u.distributor);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject post(Post p, User viewer) {
        try {
            User owner = users.get(p.owner);
            JSONObject ownerJson = user(owner, viewer);
            JSONObject m = new JSONObject(p.media.toString());
            if (p.type().equals("poll") || p.type().equals("quiz")) {
                int[] counts = new int[3];
                for (int vote : p.votes.values()) {
                    counts[vote]++;
                }
                m.put("votes", new JSONArray().put(counts[1]).put(counts[2]))
                        .put("user_vote", viewer == null ? 0 : p.votes.getOrDefault(viewer.id, 0));
            } else if (p.type().startsWith("video")) {
                m.put("view_count", p.views);
            }
            if (p.type().equals("video_collab")) {
                m.put("owner", ownerJson).put("count", visible(viewer, v -> p.id.equals(v.parent)).size());
            }
            JSONArray reposters = new JSONArray();
            for (String id : p.reposts) {
                if (viewer != null && (id.equals(viewer.id) || viewer.following.contains(id))) {
                    reposters.put(user(users.get(id), viewer));
                }
            }
            boolean mine = viewer != null && p.owner.equals(viewer.id);
            Set<String> commenters = new HashSet<>();
            for (Message c : room(p.id)) {
                commenters.add(c.user);
            }
            return obj("id", p.id, "entity_type", 1, "type", p.type(), "parent_id", p.parent, "stream_id", p.type().equals("live") ? p.id : null,
                    "share_url", server.getUrl() + "/content/" + p.id, "link_url", p.type().equals("link") ? m.optString("url") : p.link,
                    "owner", ownerJson, "source", obj("network", p.network, "author", ownerJson), "media", m,
                    "metadata", obj("title", m.optString("title", m.optString("question", m.optString("text", p.text))), "subtitle", owner.name()),
                    "repost_info", obj("user", ownerJson, "message", p.text, "timestamp", date(p.time), "source_type", p.network),
                    "repost_users", reposters, "likes_count", p.likes.size(), "comments_count", room(p.id).size(),
                    "reposts_count", p.reposts.size(), "views_count", p.views,
                    "liked", viewer != null && p.likes.contains(viewer.id), "reposted", viewer != null && p.reposts.contains(viewer.id),
                    "premium", p.premium, "exclusive", p.exclusive, "private", p.hidden,
                    "scheduled", m.optBoolean("scheduled") && m.optString("status").equals("NOTSTARTED"),
                    "editable", mine, "can_delete", mine || viewer != null && (viewer.admin || viewer.moderator), "can_publish", mine && p.hidden,
                    "can_repost", !mine, "artist_liked", byArtist(p.likes), "artist_reposted", byArtist(p.reposts),
                    "artist_commented", byArtist(commenters), "artist_vote", byArtist(p.votes.keySet()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean byArtist(Collection<String> ids) {
        for (String id : ids) {
            if (users.get(id).artist) {
                return true;
            }
        }
        return false;
    }

    /**
     * One page of the items: page "cursor" (1 when absent, everything for -1), with the total
     * under "count" and the next page under "next" while there is one.
     */
    private <T> JSONObject page(Call c, String cursor, List<T> items, Function<T, Object> render, String key) {
        int page = c.number(cursor, 1);
        int from = page < 0 ? 0 : (Math.max(page, 1) - 1) * PAGE;
        int to = page < 0 ? items.size() : Math.min(items.size(), from + PAGE);
        JSONArray array = new JSONArray();
        for (int i = from; i < to; i++) {
            array.put(render.apply(items.get(i)));
        }
        return obj(key, array, "count", items.size(), "next", to < items.size() ? String.valueOf(Math.max(page, 1) + 1) : null);
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static boolean contains(String text, String query) {
        return query == null || text.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US));
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(time));
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    /**
     * A map of the key-value pairs; a null value is kept (in {@link #realtime} it removes the node).
     */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Hands changes on to the realtime tree that the app only listens to, as one write of each
     * path under the root FirebaseChatManager uses. The tree stand-in locks itself and calls its
     * listeners on the main looper, so the server's thread may write it; without a main looper
     * (the server run alone) no app listens, and nothing is written.
     */
    private static void realtime(Map<String, Object> changes) {
        if (Looper.getMainLooper() != null) {
            new Firebase("https://chat.example").updateChildren(changes);
        }
    }

    /**
     * An object of the key-value pairs; a null value leaves its key out.
     */
    static JSONObject obj(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    // ---- state ----

    static class User {
        String id, username, email, password, social, account, purchased, expires, device;
        String first = "", last = "", bio = "", location = "", image = "", cover = "";
        boolean artist, official, verified, admin, moderator, distributor;
        final Set<String> following = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();

        String name() {
            return (first + " " + last).trim();
        }
    }

    static class Post {
        String id, owner, parent, text = "", network = "ugc", link;
        JSONObject media;
        long time = System.currentTimeMillis();
        boolean exclusive, premium, hidden;
        int views;
        final Set<String> likes = new LinkedHashSet<>(), reposts = new LinkedHashSet<>();
        final Map<String, Integer> votes = new LinkedHashMap<>();
        final JSONArray sent = new JSONArray(), failed = new JSONArray();

        String type() {
            return media.optString("type");
        }
    }

    static class Upload {
        String id, name, type, url;
        byte[] data;
    }

    static class Message {
        long id, time;
        String user, text;
        JSONObject media;
    }

    static class Conversation {
        String id;
        final List<String> users = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final Map<String, Integer> unread = new HashMap<>();
        final Set<String> left = new HashSet<>();
    }

    static class Account {
        String id, owner, platform, name, parent;
        boolean active = true;
    }

    static class Activity {
        String id, type, actor, user, post;
        long time;
    }
}
