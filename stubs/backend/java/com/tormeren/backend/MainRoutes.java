/*
 * The backend stand-in's paths for the main module (GameApi, except the game list versions that
 * GameRoutes serves): categories and their games, the recommend and strategy pages, banners,
 * search, the account (unread count, nickname, avatar), the app update and the shared key
 * configs. Seeded from the "main" key of backend-data.json; lists are cut into pages, and what the
 * app sends (nicknames, avatars, shared configs) is stored and answered back.
 */
package com.tormeren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MainRoutes {

    public static void register(Backend backend) {
        JsonObject seed = backend.seed("main").getAsJsonObject();
        JsonArray games = seed.getAsJsonArray("games");
        JsonArray configs = seed.getAsJsonArray("configs");
        Map<String, JsonObject> users = new HashMap<>();
        int[] nextConfigId = {1000};

        backend.on("GET", "android/v1/game/categories", r -> seed.get("categories"));
        backend.on("GET", "android/v1/game/cat_games", r -> {
            JsonArray inCat = new JsonArray();
            for (JsonElement game : games) {
                if (inCategory(game, r.param("cat_id"))) {
                    inCat.add(game);
                }
            }
            return page(inCat, r.intParam("page", 1), r.intParam("size", 15));
        });
        backend.on("GET", "android/v1/home/banner_news_notice", r -> seed.get("home_banner"));
        backend.on("GET", "android/v1/home/reco_games", r -> {
            // A page of categories, each with its games.
            JsonArray cats = new JsonArray();
            for (JsonElement cat : seed.getAsJsonArray("categories")) {
                String id = cat.getAsJsonObject().get("id").getAsString();
                JsonArray inCat = new JsonArray();
                for (JsonElement game : games) {
                    if (inCategory(game, id)) {
                        inCat.add(game);
                    }
                }
                JsonObject entity = new JsonObject();
                entity.addProperty("catId", id);
                entity.addProperty("catName", cat.getAsJsonObject().get("title").getAsString());
                entity.add("games", inCat);
                cats.add(entity);
            }
            JsonObject page = page(cats, r.intParam("page", 1), r.intParam("size", 3));
            page.add("datalist", page.remove("list"));
            return page;
        });
        backend.on("GET", "android/v1/strategy/recommend", r -> page(seed.getAsJsonArray("strategies"), r.intParam("page", 1), r.intParam("size", 5)));
        backend.on("GET", "android/v1/strategy/banners", r -> seed.get("strategy_banners"));
        backend.on("GET", "android/v1/game/detail", r -> {
            for (JsonElement game : games) {
                if (game.getAsJsonObject().get("id").getAsString().equals(r.param("id"))) {
                    return game;
                }
            }
            throw new Backend.ApiError(404, "no such game");
        });
        backend.on("GET", "android/v1/game/search", r -> {
            String keyword = r.param("keyword") == null ? "" : r.param("keyword").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement game : games) {
                if (game.getAsJsonObject().get("title").getAsString().toLowerCase().contains(keyword)) {
                    found.add(game);
                }
            }
            return page(found, r.intParam("page", 1), r.intParam("size", 15));
        });
        backend.on("GET", "android/v1/game/search_reco", r -> seed.get("search_reco"));
        backend.on("GET", "android/v1/community/game_cat", r -> {
            JsonElement cat = seed.getAsJsonObject("community_game_cats").get(r.param("package_name"));
            if (cat == null) {
                throw new Backend.ApiError(1, "no community for this game");
            }
            return cat;
        });
        backend.on("GET", "android/v1/user/unread_message", r -> {
            JsonObject unread = new JsonObject();
            JsonElement count = seed.getAsJsonObject("unread").get(r.param("uid"));
            unread.addProperty("total", count == null ? 0 : count.getAsInt());
            return unread;
        });
        backend.on("GET", "android/v1/app/update", r -> {
            JsonObject update = seed.getAsJsonObject("update").deepCopy();
            update.addProperty("apk_url", backend.filesUrl() + "main/apk/update.apk");
            return update;
        });
        // an empty file: Aria 3.8.16 checks a one-thread download's length before it flushes the
        // last buffer, so a file with content races that check
        backend.on("GET", "main/apk/update.apk", r -> new byte[0]);
        backend.on("POST", "android/v1/app/start_data", r -> {
            if (r.param("deviceID") == null || r.param("deviceID").isEmpty()) {
                throw new Backend.ApiError(1, "deviceID is required");
            }
            return null;
        });
        backend.on("POST", "android/v1/user/check_nickname", r -> {
            String nickname = r.param("nickname");
            for (JsonObject user : users.values()) {
                if (nickname.equals(user.get("username").getAsString())) {
                    throw new Backend.ApiError(2, "nickname taken");
                }
            }
            for (JsonElement taken : seed.getAsJsonArray("taken_nicknames")) {
                if (nickname.equals(taken.getAsString())) {
                    throw new Backend.ApiError(2, "nickname taken");
                }
            }
            return null;
        });
        backend.on("POST", "android/v1/user/update_username", r -> {
            JsonObject user = user(users, r.param("uid"));
            user.addProperty("username", r.param("username"));
            return user;
        });
        backend.on("POST", "android/v1/user/update_avatar", r -> {
            JsonObject user = user(users, r.param("uid"));
            user.addProperty("avatar", r.param("avatar"));
            return user;
        });
        backend.on("GET", "android/v1/config/cloud", r -> {
            JsonArray forGame = new JsonArray();
            for (JsonElement config : configs) {
                if (config.getAsJsonObject().get("packageName").getAsString().equals(r.param("package_name"))) {
                    forGame.add(config);
                }
            }
            return forGame;
        });
        backend.on("POST", "android/v1/config/delete", r -> {
            String ids = JsonParser.parseString(r.param("ids")).toString();
            for (int i = configs.size() - 1; i >= 0; i--) {
                JsonObject config = configs.get(i).getAsJsonObject();
                if (ids.contains(quote(config.get("id").getAsString()))) {
                    if (!config.get("sign").getAsString().equals(r.param("sign"))) {
                        throw new Backend.ApiError(3, "not your config");
                    }
                    configs.remove(i);
                }
            }
            return "ok";
        });
        backend.on("POST", "android/v1/config/report", r -> {
            JsonParser.parseString(r.param("configs")).getAsJsonArray();
            return null;
        });
        backend.on("POST", "android/v1/config/share", r -> {
            int fid = Integer.parseInt(r.param("fid"));
            JsonObject config = null;
            for (JsonElement old : configs) {
                if (old.getAsJsonObject().get("id").getAsInt() == fid && old.getAsJsonObject().get("sign").getAsString().equals(r.param("sign"))) {
                    config = old.getAsJsonObject();
                }
            }
            if (config == null) {
                config = new JsonObject();
                config.addProperty("id", nextConfigId[0]++);
                configs.add(config);
            }
            config.addProperty("packageName", r.param("package_name"));
            config.addProperty("sign", r.param("sign"));
            config.addProperty("title", r.param("title"));
            config.addProperty("url", r.param("url"));
            config.addProperty("version", Integer.parseInt(r.param("version")));
            JsonObject result = new JsonObject();
            result.addProperty("id", config.get("id").getAsString());
            return result;
        });
    }

    private static JsonObject user(Map<String, JsonObject> users, String uid) throws Backend.ApiError {
        if (uid == null || uid.isEmpty()) {
            throw new Backend.ApiError(1, "uid is required");
        }
        return users.computeIfAbsent(uid, id -> {
            JsonObject user = new JsonObject();
            user.addProperty("uid", id);
            user.addProperty("username", "");
            return user;
        });
    }

    private static boolean inCategory(JsonElement game, String catId) {
        for (JsonElement cat : game.getAsJsonObject().getAsJsonArray("category")) {
            if (cat.getAsString().equals(catId)) {
                return true;
            }
        }
        return false;
    }

    private static String quote(String s) {
        return "\"" + s + "\"";
    }

    /** One page of the list: page is 1-based; the last page may be short. */
    static JsonObject page(JsonArray all, int page, int size) {
        JsonObject result = new JsonObject();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(all.get(i));
        }
        result.addProperty("total", all.size());
        result.addProperty("cur_page", page);
        result.addProperty("total_page", Math.max(1, (all.size() + size - 1) / size));
        result.add("list", list);
        return result;
    }
}
