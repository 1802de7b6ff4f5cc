/*
 * The backend stand-in's supported-game lists (GameApi's scan paths): the list's version, every
 * supported game, and the package names (channels) that have a backend config.
 */
package com.tormeren.backend;

import com.google.gson.JsonObject;

public class GameRoutes {

    public static void register(final Backend backend) {
        final JsonObject game = backend.seed("game").getAsJsonObject();
        backend.on("GET", "android/v1/game/version", request -> {
            JsonObject version = new JsonObject();
            version.add("gameversion", game.get("version"));
            return version;
        });
        backend.on("GET", "android/v1/game/all", request -> game.get("games"));
        backend.on("GET", "android/v1/game/channels", request -> game.get("channels"));
    }
}
