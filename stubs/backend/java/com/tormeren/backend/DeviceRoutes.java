/*
 * The backend stand-in's device paths (DeviceApi): one model's firmware list, newest first, each
 * firmware's file as a DFU package (a zip with manifest.json, the image and its init packet), and
 * the device notes ("getDeviceTips") for the phone's maker.
 */
package com.tormeren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DeviceRoutes {

    public static void register(final Backend backend) {
        final JsonObject device = backend.seed("device").getAsJsonObject();
        final JsonArray firmwares = device.getAsJsonArray("firmwares");
        for (JsonElement element : firmwares) {
            final String version = element.getAsJsonObject().get("version").getAsString();
            backend.on("GET", element.getAsJsonObject().get("url").getAsString(), request -> dfuPackage(version));
        }
        backend.on("GET", "android/v1/firmwares", request -> {
            String type = request.param("type");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement element : firmwares) {
                JsonObject firmware = element.getAsJsonObject();
                if (firmware.get("type").getAsString().equalsIgnoreCase(type)) {
                    JsonObject answer = firmware.deepCopy();
                    answer.addProperty("url", backend.baseUrl() + firmware.get("url").getAsString());
                    list.add(answer);
                }
            }
            list.sort((a, b) -> compareVersions(b.get("version").getAsString(), a.get("version").getAsString()));
            return list;
        });
        backend.on("POST", "api/android", request -> {
            if (!"getDeviceTips".equals(request.param("action"))) {
                throw new Backend.ApiError(400, "unknown action: " + request.param("action"));
            }
            String maker = request.param("manufacture");
            JsonArray tips = new JsonArray();
            for (JsonElement element : device.getAsJsonArray("tips")) {
                String tipMaker = element.getAsJsonObject().get("manufacture").getAsString();
                if (tipMaker.isEmpty() || tipMaker.equalsIgnoreCase(maker)) {
                    tips.add(element);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("tips_1", tips);
            return answer;
        });
    }

    /** "V1.10" is newer than "V1.9": the numeric parts are compared in turn. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** A DFU package: the application image (its bytes carry the version) and its init packet. */
    static byte[] dfuPackage(String version) throws Backend.ApiError {
        byte[] image = new byte[200];
        byte[] tag = ("firmware " + version).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < image.length; i++) {
            image[i] = tag[i % tag.length];
        }
        byte[] init = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 1, 0, (byte) 0xFE, (byte) 0xFF};
        String manifest = "{\"manifest\":{\"application\":{\"bin_file\":\"application.bin\",\"dat_file\":\"application.dat\"}}}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            put(zip, "manifest.json", manifest.getBytes(StandardCharsets.UTF_8));
            put(zip, "application.bin", image);
            put(zip, "application.dat", init);
        } catch (IOException e) {
            throw new Backend.ApiError(500, e.getMessage());
        }
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }
}
