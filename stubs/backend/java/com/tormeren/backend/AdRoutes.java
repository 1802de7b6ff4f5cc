/*
 * The backend stand-in's splash ad (AdApi): "android/v1/ad?pic_type=" answers the stored ad for
 * the screen shape the app asks for ("2:1" or "16:9"), with its image url on this server, and
 * serves that image.
 */
package com.tormeren.backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class AdRoutes {

    public static void register(final Backend backend) {
        final JsonObject ad = backend.seed("ad").getAsJsonObject();
        final String image = ad.get("image").getAsString();
        final byte[] png = solidPng(64, 32, 0xFF1E6FD9);
        backend.on("GET", image, request -> png);
        backend.on("GET", "android/v1/ad", request -> {
            String picType = request.param("pic_type");
            if (!"2:1".equals(picType) && !"16:9".equals(picType)) {
                throw new Backend.ApiError(400, "pic_type must be 2:1 or 16:9");
            }
            JsonObject answer = ad.deepCopy();
            answer.addProperty("image", backend.baseUrl() + image);
            return answer;
        });
    }

    /** A one-colour ARGB picture as a PNG file. */
    static byte[] solidPng(int width, int height, int argb) {
        byte[] row = new byte[1 + width * 4];
        for (int x = 0; x < width; x++) {
            row[1 + x * 4] = (byte) (argb >> 16);
            row[2 + x * 4] = (byte) (argb >> 8);
            row[3 + x * 4] = (byte) argb;
            row[4 + x * 4] = (byte) (argb >>> 24);
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(row, 0, row.length);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[raw.size() + 64];
        int length = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 6, 0, 0, 0};
        putInt(header, 0, width);
        putInt(header, 4, height);
        chunk(out, "IHDR", header, header.length);
        chunk(out, "IDAT", buf, length);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int length) {
        byte[] head = new byte[8];
        putInt(head, 0, length);
        System.arraycopy(type.getBytes(), 0, head, 4, 4);
        out.write(head, 0, 8);
        out.write(data, 0, length);
        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(data, 0, length);
        byte[] tail = new byte[4];
        putInt(tail, 0, (int) crc.getValue());
        out.write(tail, 0, 4);
    }

    private static void putInt(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }
}
