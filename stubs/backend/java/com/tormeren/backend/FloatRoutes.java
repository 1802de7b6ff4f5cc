/*
 * The backend stand-in's paths for the float windows: the strategy server's game guide
 * (ApiService's absolute url, reached through the base-url setting), the cloud config of a game
 * (GameConfigApi) and the config files those answers name. Seed: "float" in backend-data.json.
 */
package com.tormeren.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FloatRoutes {

    public static void register(final Backend backend) {
        final JsonObject seed = backend.seed("float").getAsJsonObject();
        final JsonObject strategies = seed.getAsJsonObject("strategy");
        // The strategy server answers {err, action, data}; err 0 is found.
        backend.on("POST", "apiv3_2.php", request -> {
            String pkgname = JsonParser.parseString(request.param("data")).getAsJsonObject().get("pkgname").getAsString();
            JsonObject answer = new JsonObject();
            answer.addProperty("err", strategies.has(pkgname) ? 0 : 1);
            answer.addProperty("action", strategies.has(pkgname) ? request.param("action") : "no strategy for " + pkgname);
            answer.add("data", strategies.get(pkgname));
            return answer.toString().getBytes(StandardCharsets.UTF_8);
        });
        final JsonObject configs = seed.getAsJsonObject("gamecfg");
        backend.on("GET", "android/v1/gamecfg", request -> {
            JsonObject game = configs.getAsJsonObject(request.param("pkgname"));
            if (game == null) {
                throw new Backend.ApiError(404, "no config for " + request.param("pkgname"));
            }
            JsonObject bean = new JsonObject();
            bean.add("update_time", game.get("update_time"));
            bean.addProperty("url", backend.baseUrl() + "float/cfg/" + request.param("pkgname") + ".fdg");
            bean.addProperty("pkgname", request.param("pkgname"));
            return bean;
        });
        for (Map.Entry<String, JsonElement> game : configs.entrySet()) {
            final byte[] file = game.getValue().getAsJsonObject().get("config").toString().getBytes(StandardCharsets.UTF_8);
            backend.on("GET", "float/cfg/" + game.getKey() + ".fdg", request -> file);
        }
        // Legacy line configs that a web page's bridge imports.
        for (Map.Entry<String, JsonElement> legacy : seed.getAsJsonObject("legacy").entrySet()) {
            final byte[] file = legacy.getValue().getAsString().getBytes(StandardCharsets.UTF_8);
            backend.on("GET", "float/legacy/" + legacy.getKey(), request -> file);
        }
    }
}
