/*
 * Stand-in for the community paths of the app's server (CommunityApi), part of the backend
 * stand-in: game categories, tags, articles (guides type 0, shared configs type 1, posts type 2),
 * comments with their replies, and likes, all in memory and seeded from the "community" key of
 * backend-data.json. Lists are cut into pages (page from 1); a user likes or dislikes a thing once
 * (the other vote is taken back); only a comment's writer deletes it. Users are the seed's, found
 * by their token. A shared config points at the cloud config MainRoutes holds under its id.
 * "{base}/" in the data stands for this server's address.
 */
package com.tormeren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommunityRoutes {

    private final Backend backend;
    private final JsonObject seed;
    private final JsonArray articles;
    private final JsonArray comments;
    /** "a<article id>|<user id>" or "c<comment id>|<user id>" to "like" or "dislike", oldest first. */
    private final Map<String, String> votes = new LinkedHashMap<>();
    private int nextArticleId;
    private int nextCommentId;

    public static void register(Backend b) {
        CommunityRoutes r = new CommunityRoutes(b);
        b.on("GET", "community/game_categories", q -> r.out(r.categories()));
        b.on("GET", "community/articles", q -> r.out(r.articlePage(q, r.feed())));
        b.on("GET", "community/article_list", q -> r.out(r.articlePage(q, r.articleList(q))));
        b.on("GET", "community/tags", q -> r.out(r.tags(q)));
        b.on("GET", "community/guides", q -> r.out(r.guides(q)));
        b.on("GET", "community/recommend_strategies", q -> r.out(list(page(q, r.seed.getAsJsonArray("recommend")))));
        b.on("GET", "community/banners", q -> r.out(r.seed.getAsJsonArray("banners")));
        b.on("GET", "community/my_comments", q -> r.out(r.myComments(q)));
        b.on("GET", "community/my_likes", q -> r.out(r.myLikes(q)));
        b.on("GET", "community/message_detail", q -> r.out(r.messageDetail(q)));
        b.on("GET", "community/article_detail", q -> r.out(r.articleDetail(q)));
        b.on("GET", "community/comments", q -> r.out(r.comments(q)));
        b.on("GET", "community/comment_replies", q -> r.out(r.replies(q)));
        b.on("POST", "community/add_comment", q -> r.out(r.addComment(q)));
        b.on("POST", "community/reply_comment", q -> r.out(r.addComment(q)));
        b.on("POST", "community/delete_comment", q -> r.deleteComment(q));
        b.on("POST", "community/like_comment", q -> r.vote(q, "c", true));
        b.on("POST", "community/dislike_comment", q -> r.vote(q, "c", false));
        b.on("POST", "community/like_message", q -> r.vote(q, "a", true));
        b.on("POST", "community/dislike_message", q -> r.vote(q, "a", false));
        b.on("POST", "community/add_article_brief", q -> r.addPost(q));
        b.on("POST", "community/send_config", q -> r.out(r.sendConfig(q)));
        b.on("GET", "community/config_file", q -> r.configFile(q));
    }

    CommunityRoutes(Backend backend) {
        this.backend = backend;
        seed = backend.seed("community").getAsJsonObject();
        articles = seed.getAsJsonArray("articles");
        comments = seed.getAsJsonArray("comments");
        for (JsonElement e : articles) {
            nextArticleId = Math.max(nextArticleId, e.getAsJsonObject().get("id").getAsInt());
        }
        for (JsonElement e : comments) {
            nextCommentId = Math.max(nextCommentId, e.getAsJsonObject().get("id").getAsInt());
        }
    }

    /** The answer as the app reads it, with "{base}/" turned into this server's address. */
    private Object out(JsonElement data) {
        return JsonParser.parseString(data.toString().replace("{base}/", backend.baseUrl()));
    }

    // ---- lists

    private JsonObject categories() {
        JsonObject o = new JsonObject();
        o.add("strategyList", seed.getAsJsonArray("categories"));
        return o;
    }

    /** Top articles first, then the newest. */
    private synchronized List<JsonObject> feed() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : articles) {
            list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> a.has("top") != b.has("top") ? (a.has("top") ? -1 : 1)
                : b.get("id").getAsInt() - a.get("id").getAsInt());
        return list;
    }

    /** One strategy's articles: type 1 the configs, any other type the rest; tag 0 all tags. */
    private List<JsonObject> articleList(Backend.Request q) {
        int type = q.intParam("type", 0);
        int strategy = q.intParam("strategy_id", 0);
        int tag = q.intParam("tag_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : feed()) {
            boolean config = a.get("type").getAsInt() == 1;
            if (a.get("strategy_id").getAsInt() == strategy && config == (type == 1)
                    && (tag == 0 || a.get("tag_id").getAsInt() == tag)) {
                list.add(a);
            }
        }
        return list;
    }

    private JsonObject articlePage(Backend.Request q, List<JsonObject> list) {
        JsonArray page = new JsonArray();
        for (JsonElement e : page(q, toArray(list))) {
            page.add(articleItem(e.getAsJsonObject()));
        }
        return list(page);
    }

    /** An article as a list row (ArticleBean). */
    private synchronized JsonObject articleItem(JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject author = user(a.get("uid").getAsString());
        o.addProperty("author", author.get("username").getAsString());
        o.addProperty("avatar", author.get("avatar").getAsString());
        o.addProperty("author_id", a.get("uid").getAsString());
        o.addProperty("comments", commentsOf(a.get("id").getAsInt()).size());
        o.remove("content");
        o.remove("config");
        return o;
    }

    private synchronized JsonArray tags(Backend.Request q) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("strategy_id").getAsInt() == q.intParam("strategy_id", 0)
                    && t.get("game_id").getAsInt() == q.intParam("game_id", 0)) {
                list.add(t);
            }
        }
        return list;
    }

    /** The guides (type 0) of a strategy, with its banner. */
    private JsonObject guides(Backend.Request q) {
        String strategy = q.param("strategy_id");
        JsonArray list = new JsonArray();
        for (JsonObject a : feed()) {
            if (a.get("type").getAsInt() == 0 && (strategy == null || strategy.isEmpty()
                    || strategy.equals(a.get("strategy_id").getAsString()))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", a.get("id").getAsString());
                item.addProperty("title", a.get("title").getAsString());
                item.addProperty("image", cover(a));
                item.addProperty("updatetime_text", a.get("updatetime_text").getAsString());
                list.add(item);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("v_image", "");
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(strategy)) {
                info.add("v_image", e.getAsJsonObject().get("v_image"));
            }
        }
        JsonObject o = list(page(q, list));
        o.add("strategy_info", info);
        return o;
    }

    /** The user's comments, newest first, each with its article. */
    private synchronized JsonObject myComments(Backend.Request q) throws Backend.ApiError {
        String uid = userByToken(q).get("id").getAsString();
        JsonArray list = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i).getAsJsonObject();
            if (uid.equals(c.get("from_userid").getAsString())) {
                list.add(mine(article(c.get("info_id").getAsInt()), c.get("content").getAsString(), c.get("tm_text").getAsString()));
            }
        }
        return list(page(q, list));
    }

    /** The articles the user likes, the last liked first. */
    private synchronized JsonObject myLikes(Backend.Request q) throws Backend.ApiError {
        String uid = userByToken(q).get("id").getAsString();
        List<String> keys = new ArrayList<>(votes.keySet());
        JsonArray list = new JsonArray();
        for (int i = keys.size() - 1; i >= 0; i--) {
            String key = keys.get(i);
            if (key.startsWith("a") && key.endsWith("|" + uid) && votes.get(key).equals("like")) {
                JsonObject a = article(Integer.parseInt(key.substring(1, key.indexOf('|'))));
                if (a != null) {
                    list.add(mine(a, a.get("description").getAsString(), a.get("updatetime_text").getAsString()));
                }
            }
        }
        return list(page(q, list));
    }

    private static JsonObject mine(JsonObject article, String content, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("info_id", article.get("id").getAsString());
        o.addProperty("article_type", article.get("type").getAsString());
        o.addProperty("title", article.get("title").getAsString());
        o.addProperty("content", content);
        o.addProperty("tm_text", time);
        return o;
    }

    // ---- articles

    /** A post or guide as the detail screen reads it; each call counts a view. */
    private synchronized JsonObject messageDetail(Backend.Request q) throws Backend.ApiError {
        JsonObject a = existingArticle(q.intParam("id", 0));
        a.addProperty("views", a.get("views").getAsInt() + 1);
        String uid = optionalUid(q);
        JsonObject o = new JsonObject();
        JsonObject author = user(a.get("uid").getAsString());
        for (String key : new String[]{"id", "uid", "title", "video_file", "likes", "dislikes", "updatetime_text", "views"}) {
            o.addProperty(key, a.has(key) ? a.get(key).getAsString() : "");
        }
        o.addProperty("author_id", a.get("uid").getAsString());
        o.addProperty("author", author.get("username").getAsString());
        o.addProperty("avatar", author.get("avatar").getAsString());
        o.addProperty("image", a.has("video_img") ? a.get("video_img").getAsString() : "");
        o.add("content", a.has("content") ? a.get("content") : new JsonArray());
        String vote = votes.get("a" + a.get("id").getAsInt() + "|" + uid);
        o.addProperty("is_like", "like".equals(vote) ? "1" : "0");
        o.addProperty("is_dislike", "dislike".equals(vote) ? "1" : "0");
        return o;
    }

    /** A config article as the config screen reads it. */
    private synchronized JsonObject articleDetail(Backend.Request q) throws Backend.ApiError {
        JsonObject a = existingArticle(q.intParam("id", 0));
        JsonObject o = new JsonObject();
        for (String key : new String[]{"image", "video_file", "video_img", "cfg_info", "description", "content_cfg", "likes"}) {
            if (a.has(key)) {
                o.add(key, a.get(key));
            }
        }
        o.addProperty("liked", "like".equals(votes.get("a" + a.get("id").getAsInt() + "|" + optionalUid(q))));
        return o;
    }

    /** A post: its text, then its pictures, each as a body block. */
    private synchronized Object addPost(Backend.Request q) throws Backend.ApiError {
        JsonObject author = user(q.param("user_id"));
        String title = q.param("title");
        if (author.get("id").getAsString().isEmpty() || title == null || title.trim().isEmpty()) {
            throw new Backend.ApiError(1, "标题不能为空");
        }
        JsonObject a = newArticle(2, author, title, q.param("content"), 0);
        JsonArray content = new JsonArray();
        JsonObject text = new JsonObject();
        text.addProperty("text", q.param("content"));
        content.add(text);
        JsonArray images = new JsonArray();
        for (JsonElement e : JsonParser.parseString(q.param("images")).getAsJsonArray()) {
            JsonObject picture = e.getAsJsonObject();
            if (picture.has("url")) {
                images.add(picture);
                JsonObject block = new JsonObject();
                block.add("image", picture.get("url"));
                content.add(block);
            }
        }
        a.add("image", images);
        a.add("content", content);
        return null;
    }

    /** A shared config: key points, introduction, media and the config it points at. */
    private synchronized JsonObject sendConfig(Backend.Request q) throws Backend.ApiError {
        JsonObject author = user(q.param("user_id"));
        if (author.get("id").getAsString().isEmpty()) {
            throw new Backend.ApiError(401, "请先登录");
        }
        int strategy = q.intParam("strategy_id", 0);
        JsonObject a = newArticle(1, author, q.param("title"), q.param("key_points"), strategy);
        a.addProperty("content_cfg", q.param("intro"));
        a.add("image", JsonParser.parseString(q.param("images")));
        if (q.param("video_url") != null && !q.param("video_url").isEmpty()) {
            a.addProperty("video_file", q.param("video_url"));
            a.addProperty("video_img", q.param("video_img"));
        }
        int version = Integer.parseInt(q.param("pad_type"));
        JsonObject cfg = new JsonObject();
        cfg.addProperty("version", version);
        cfg.addProperty("gamepad", version == 2 ? "键鼠" : version == 3 ? "V1" : "手柄");
        cfg.addProperty("model_name", q.param("brand"));
        cfg.addProperty("downnum", 0);
        cfg.addProperty("game_name", q.param("game_name"));
        cfg.addProperty("title", q.param("title"));
        cfg.addProperty("config_id", q.param("config_id"));
        cfg.addProperty("url", "{base}/community/config_file?id=" + a.get("id").getAsInt());
        cfg.addProperty("pkgname", "");
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsInt() == strategy) {
                cfg.add("pkgname", e.getAsJsonObject().get("pkgname"));
            }
        }
        // the shared config is one the sync screen put in the cloud (MainRoutes' "configs")
        JsonElement main = backend.seed("main");
        if (main != null && main.getAsJsonObject().has("configs")) {
            for (JsonElement e : main.getAsJsonObject().getAsJsonArray("configs")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(q.param("config_id"))) {
                    cfg.add("url", e.getAsJsonObject().get("url"));
                    cfg.add("pkgname", e.getAsJsonObject().get("packageName"));
                }
            }
        }
        a.add("cfg_info", cfg);
        return articleItem(a);
    }

    /** The config file of a config article; each download is counted. */
    private synchronized Object configFile(Backend.Request q) throws Backend.ApiError {
        JsonObject a = existingArticle(q.intParam("id", 0));
        if (!a.has("config")) {
            throw new Backend.ApiError(404, "配置文件不存在");
        }
        JsonObject cfg = a.getAsJsonObject("cfg_info");
        cfg.addProperty("downnum", cfg.get("downnum").getAsInt() + 1);
        return a.get("config").toString().getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject newArticle(int type, JsonObject author, String title, String description, int strategy) {
        JsonObject a = new JsonObject();
        a.addProperty("id", ++nextArticleId);
        a.addProperty("type", type);
        a.addProperty("title", title);
        a.addProperty("uid", author.get("id").getAsString());
        a.addProperty("strategy_id", strategy);
        a.addProperty("tag_id", 0);
        a.addProperty("updatetime_text", now());
        a.addProperty("description", description);
        a.addProperty("views", 0);
        a.addProperty("likes", 0);
        a.addProperty("dislikes", 0);
        articles.add(a);
        return a;
    }

    // ---- comments

    /** An article's floors, newest floor last, each with its first two replies. */
    private synchronized JsonObject comments(Backend.Request q) {
        String uid = optionalUid(q);
        JsonArray floors = new JsonArray();
        for (JsonObject c : commentsOf(q.intParam("article_id", 0))) {
            if (c.get("floor_id").getAsInt() == 0) {
                floors.add(floor(c, uid));
            }
        }
        JsonObject o = list(page(q, floors));
        o.addProperty("total", floors.size());
        return o;
    }

    /** One floor and a page of its replies. */
    private synchronized JsonObject replies(Backend.Request q) throws Backend.ApiError {
        JsonObject host = existingComment(q.intParam("id", 0));
        String uid = optionalUid(q);
        JsonObject floorHost = new JsonObject();
        floorHost.addProperty("id", host.get("id").getAsString());
        floorHost.addProperty("from_userid", host.get("from_userid").getAsString());
        floorHost.addProperty("is_zan", "like".equals(votes.get("c" + host.get("id").getAsInt() + "|" + uid)) ? "1" : "0");
        floorHost.addProperty("is_dislike", "dislike".equals(votes.get("c" + host.get("id").getAsInt() + "|" + uid)) ? "1" : "0");
        JsonArray list = new JsonArray();
        for (JsonObject reply : repliesOf(host)) {
            list.add(comment(reply, uid));
        }
        JsonObject o = list(page(q, list));
        o.add("floorHost", floorHost);
        return o;
    }

    /** A new floor, or with a floor id a reply on that floor to the reply item's writer. */
    private synchronized JsonObject addComment(Backend.Request q) throws Backend.ApiError {
        JsonObject user = userByToken(q);
        String content = q.param("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Backend.ApiError(1, "内容不能为空");
        }
        JsonObject a = existingArticle(q.intParam("info_id", 0));
        JsonObject c = new JsonObject();
        c.addProperty("id", ++nextCommentId);
        c.addProperty("info_id", a.get("id").getAsInt());
        c.addProperty("floor_id", 0);
        c.addProperty("from_userid", user.get("id").getAsString());
        c.addProperty("content", content);
        c.addProperty("tm_text", now());
        String floorId = q.param("floor_id");
        if (floorId != null && !floorId.isEmpty()) {
            JsonObject floor = existingComment(Integer.parseInt(floorId));
            c.addProperty("floor_id", floor.get("id").getAsInt());
            String replyId = q.param("reply_item_id");
            if (replyId != null && !replyId.isEmpty() && !replyId.equals(floorId)) {
                c.addProperty("to_userid", existingComment(Integer.parseInt(replyId)).get("from_userid").getAsString());
            }
        }
        comments.add(c);
        return c.get("floor_id").getAsInt() == 0 ? floor(c, user.get("id").getAsString()) : comment(c, user.get("id").getAsString());
    }

    /** Only the writer deletes a comment; a floor goes with its replies. */
    private synchronized Object deleteComment(Backend.Request q) throws Backend.ApiError {
        JsonObject c = existingComment(q.intParam("id", 0));
        if (!c.get("from_userid").getAsString().equals(userByToken(q).get("id").getAsString())) {
            throw new Backend.ApiError(403, "只能删除自己的评论");
        }
        for (JsonObject reply : repliesOf(c)) {
            comments.remove(reply);
        }
        comments.remove(c);
        return null;
    }

    private JsonObject floor(JsonObject c, String uid) {
        JsonObject o = comment(c, uid);
        List<JsonObject> replies = repliesOf(c);
        o.addProperty("floor", floorNumber(c));
        o.addProperty("replay_num", replies.size());
        JsonArray child = new JsonArray();
        for (int i = 0; i < replies.size() && i < 2; i++) {
            child.add(comment(replies.get(i), uid));
        }
        o.add("child", child);
        return o;
    }

    /** A comment as a row: writer, text, counts and the user's own votes. */
    private JsonObject comment(JsonObject c, String uid) {
        int id = c.get("id").getAsInt();
        JsonObject from = user(c.get("from_userid").getAsString());
        JsonObject who = new JsonObject();
        who.add("avatar", from.get("avatar"));
        who.add("username", from.get("username"));
        if (c.has("to_userid")) {
            who.add("to_username", user(c.get("to_userid").getAsString()).get("username"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.add("user", who);
        o.add("from_userid", c.get("from_userid"));
        o.add("content", c.get("content"));
        o.add("tm_text", c.get("tm_text"));
        int zan = 0;
        int dislike = 0;
        for (Map.Entry<String, String> v : votes.entrySet()) {
            if (v.getKey().startsWith("c" + id + "|")) {
                if (v.getValue().equals("like")) {
                    zan++;
                } else {
                    dislike++;
                }
            }
        }
        o.addProperty("zan", zan);
        o.addProperty("dislike", dislike);
        o.addProperty("is_zan", "like".equals(votes.get("c" + id + "|" + uid)) ? "1" : "0");
        o.addProperty("is_dislike", "dislike".equals(votes.get("c" + id + "|" + uid)) ? "1" : "0");
        return o;
    }

    private int floorNumber(JsonObject floor) {
        int n = 0;
        for (JsonObject c : commentsOf(floor.get("info_id").getAsInt())) {
            if (c.get("floor_id").getAsInt() == 0) {
                n++;
            }
            if (c == floor) {
                break;
            }
        }
        return n;
    }

    private List<JsonObject> commentsOf(int articleId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : comments) {
            if (e.getAsJsonObject().get("info_id").getAsInt() == articleId) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private List<JsonObject> repliesOf(JsonObject floor) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : comments) {
            if (e.getAsJsonObject().get("floor_id").getAsInt() == floor.get("id").getAsInt()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    // ---- votes

    /**
     * A like or dislike of an article ("a") or a comment ("c"): refused when the user already
     * cast the same vote; a vote the other way is taken back.
     */
    private synchronized Object vote(Backend.Request q, String kind, boolean like) throws Backend.ApiError {
        int id = q.intParam("id", 0);
        JsonObject target = kind.equals("a") ? existingArticle(id) : existingComment(id);
        String key = kind + id + "|" + userByToken(q).get("id").getAsString();
        String want = like ? "like" : "dislike";
        String before = votes.remove(key);
        if (want.equals(before)) {
            votes.put(key, before);
            throw new Backend.ApiError(2, like ? "已经赞过了" : "已经踩过了");
        }
        votes.put(key, want);
        if (kind.equals("a")) {
            if (before != null) {
                count(target, like ? "dislikes" : "likes", -1);
            }
            count(target, like ? "likes" : "dislikes", 1);
        }
        return null;
    }

    private static void count(JsonObject o, String key, int delta) {
        o.addProperty(key, o.get(key).getAsInt() + delta);
    }

    // ---- helpers

    private JsonObject article(int id) {
        for (JsonElement e : articles) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject existingArticle(int id) throws Backend.ApiError {
        JsonObject a = article(id);
        if (a == null) {
            throw new Backend.ApiError(404, "文章不存在");
        }
        return a;
    }

    private JsonObject existingComment(int id) throws Backend.ApiError {
        for (JsonElement e : comments) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new Backend.ApiError(404, "评论不存在");
    }

    /** A seeded user by id; an unknown id gets a blank user. */
    private JsonObject user(String id) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        JsonObject blank = new JsonObject();
        blank.addProperty("id", "");
        blank.addProperty("username", "");
        blank.addProperty("avatar", "");
        return blank;
    }

    private JsonObject userByToken(Backend.Request q) throws Backend.ApiError {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("token").getAsString().equals(q.param("token"))) {
                return e.getAsJsonObject();
            }
        }
        if (backend.sessions.containsKey(q.param("token"))) {
            return backend.sessions.get(q.param("token"));
        }
        throw new Backend.ApiError(401, "请先登录");
    }

    private String optionalUid(Backend.Request q) {
        try {
            return userByToken(q).get("id").getAsString();
        } catch (Backend.ApiError e) {
            return "";
        }
    }

    private static String cover(JsonObject a) {
        if (a.has("image") && a.getAsJsonArray("image").size() > 0) {
            return a.getAsJsonArray("image").get(0).getAsJsonObject().get("url").getAsString();
        }
        return a.has("video_img") ? a.get("video_img").getAsString() : "";
    }

    private static JsonArray page(Backend.Request q, JsonArray all) {
        int size = q.intParam("size", 10);
        int from = (q.intParam("page", 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static JsonObject list(JsonArray page) {
        JsonObject o = new JsonObject();
        o.add("list", page);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
