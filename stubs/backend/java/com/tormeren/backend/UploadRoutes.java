/*
 * The backend stand-in's side of the UpYun SDK stand-in (stubs/java/com/upyun): a form upload
 * POSTs the file's bytes to "upyun" with bucket, save-key and content-md5 in the query. The
 * bytes are kept in memory and served back at "upyun/<bucket>/<save-key>", which the answer
 * names as the url (whole, as the app prepends no host: DataConstant.UPYUN_COMMUNITY_URI is empty),
 * as UpYun's form API answers: code, message, url,
 * time and, for pictures, image-width, image-height and image-type.
 */
package com.tormeren.backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class UploadRoutes {

    public static void register(final Backend backend) {
        backend.on("POST", "upyun", request -> {
            String bucket = request.param("bucket");
            String saveKey = request.param("save-key");
            JsonObject answer = new JsonObject();
            if (bucket == null || bucket.isEmpty() || saveKey == null || saveKey.isEmpty()) {
                return answer(answer, 400, "bucket and save-key are required");
            }
            final byte[] bytes = request.body;
            String md5 = request.param("content-md5");
            if (md5 != null && !md5.equalsIgnoreCase(md5(bytes))) {
                return answer(answer, 400, "content-md5 does not match the body");
            }
            String url = "upyun/" + bucket + "/" + saveKey.replaceFirst("^/+", "");
            backend.on("GET", url, get -> bytes);
            answer.addProperty("url", backend.baseUrl() + url);
            answer.addProperty("time", System.currentTimeMillis() / 1000);
            addImageInfo(answer, bytes);
            return answer(answer, 200, "ok");
        });
    }

    private static byte[] answer(JsonObject answer, int code, String message) {
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void addImageInfo(JsonObject answer, byte[] bytes) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return;
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            answer.addProperty("image-width", reader.getWidth(0));
            answer.addProperty("image-height", reader.getHeight(0));
            answer.addProperty("image-type", reader.getFormatName().toUpperCase());
            reader.dispose();
        } catch (IOException notAnImage) {
            // other files carry no picture fields
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
