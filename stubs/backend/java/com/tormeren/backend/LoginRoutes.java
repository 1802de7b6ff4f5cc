/*
 * Stand-in for the app's sign-in server (part of the backend stand-in): users in memory, seeded
 * from the "login" key of backend-data.json; password login, third-party login and phone binding,
 * register and password reset. A captcha image is drawn for each uuid the app asks for, and the
 * SMS code step checks it; the code "sent" by SMS lands in an inbox that the register, reset and
 * bind steps then check. Status codes: 1 no such user, 2 wrong password, 20001 bad phone number,
 * 20002 wrong captcha, 20004 wrong SMS code, 20005 phone taken, 20006 bad password,
 * 20007 no such account.
 */
package com.tormeren.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class LoginRoutes {

    /** A stored user; openid is the third-party account bound to it. */
    static class User {
        String uid;
        String phone;
        String password;
        String username;
        String avatar;
        String openid;
    }

    /** The account the app receives (FZUserAccount's fields). */
    static class Account {
        String uid;
        String username;
        String avatar;
        String sign;
        String token;
    }

    /** The instance serving the last backend started, for a test that reads the screen or the phone. */
    public static LoginRoutes current;

    private final List<User> users = new ArrayList<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsInbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String lastCaptcha;
    private String lastUuid;
    private int nextUid = 10000;
    private final Map<String, JsonObject> sessions;

    public static void register(Backend backend) {
        LoginRoutes routes = new LoginRoutes(backend.seed("login"), backend.sessions);
        backend.on("GET", "validate/captcha", routes::captcha);
        backend.on("POST", "login/login", routes::login);
        backend.on("POST", "login/third_login", routes::thirdLogin);
        backend.on("POST", "login/sms_code", routes::smsCode);
        backend.on("POST", "login/bind_phone", routes::bindPhone);
        backend.on("POST", "login/register", routes::register);
        backend.on("POST", "login/reset_password", routes::resetPassword);
        current = routes;
    }

    LoginRoutes(JsonElement seed, Map<String, JsonObject> sessions) {
        this.sessions = sessions;
        if (seed == null) {
            return;
        }
        for (JsonElement e : seed.getAsJsonObject().getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User user = new User();
            user.uid = o.get("uid").getAsString();
            user.phone = o.get("phone").getAsString();
            user.password = o.get("password").getAsString();
            user.username = o.get("username").getAsString();
            user.avatar = o.get("avatar").getAsString();
            users.add(user);
            nextUid = Math.max(nextUid, Integer.parseInt(user.uid) + 1);
        }
    }

    /** The text of the captcha image last served while unspent, as the user reads it off the screen. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** The last SMS code sent to a phone, as the user reads it off the phone. */
    public synchronized String smsCode(String phone) {
        return smsInbox.get(phone);
    }

    private synchronized Object captcha(Backend.Request r) throws Backend.ApiError {
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(r.param("uuid"), code);
        lastCaptcha = code;
        lastUuid = r.param("uuid");
        return drawCaptcha(code);
    }

    private synchronized Object login(Backend.Request r) throws Backend.ApiError {
        User user = null;
        for (User u : users) {
            if (r.param("account").equals(u.phone) || r.param("account").equals(u.username)) {
                user = u;
            }
        }
        if (user == null) {
            throw new Backend.ApiError(1, "用户不存在");
        }
        if (user.password == null || !user.password.equals(r.param("password"))) {
            throw new Backend.ApiError(2, "密码错误");
        }
        return account(user);
    }

    private synchronized Object thirdLogin(Backend.Request r) throws Backend.ApiError {
        JsonObject info = JsonParser.parseString(r.param("user_info")).getAsJsonObject();
        String openid = info.get("userID").getAsString();
        if (openid.isEmpty()) {
            throw new Backend.ApiError(20008, "第三方账号无效");
        }
        for (User u : users) {
            if (openid.equals(u.openid)) {
                return account(u);
            }
        }
        // no account bound yet: uid "0" asks the app to bind a phone
        Account account = new Account();
        account.uid = "0";
        account.username = info.get("nickname").getAsString();
        account.avatar = info.get("avatar").getAsString();
        return account;
    }

    private synchronized Object smsCode(Backend.Request r) throws Backend.ApiError {
        String phone = checkPhone(r);
        String expected = captchas.remove(String.valueOf(r.param("uuid")));
        if (String.valueOf(r.param("uuid")).equals(lastUuid)) {
            lastCaptcha = null;
        }
        if (expected == null || !expected.equalsIgnoreCase(r.param("captcha"))) {
            throw new Backend.ApiError(20002, "图形验证码错误");
        }
        smsInbox.put(phone, String.format("%06d", random.nextInt(1000000)));
        return null;
    }

    private synchronized Object bindPhone(Backend.Request r) throws Backend.ApiError {
        String phone = checkPhone(r);
        checkSmsCode(phone, r);
        JsonObject info = JsonParser.parseString(r.param("user_info")).getAsJsonObject();
        User user = byPhone(phone);
        if (user == null) {
            user = newUser(phone, null);
            user.username = info.get("nickname").getAsString();
            user.avatar = info.get("avatar").getAsString();
        }
        user.openid = info.get("userID").getAsString();
        return account(user);
    }

    private synchronized Object register(Backend.Request r) throws Backend.ApiError {
        String phone = checkPhone(r);
        if (byPhone(phone) != null) {
            throw new Backend.ApiError(20005, "该手机号已注册");
        }
        checkSmsCode(phone, r);
        return account(newUser(phone, checkPassword(r)));
    }

    private synchronized Object resetPassword(Backend.Request r) throws Backend.ApiError {
        String phone = checkPhone(r);
        User user = byPhone(phone);
        if (user == null) {
            throw new Backend.ApiError(20007, "账号不存在");
        }
        checkSmsCode(phone, r);
        user.password = checkPassword(r);
        return null;
    }

    private String checkPhone(Backend.Request r) throws Backend.ApiError {
        String phone = r.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Backend.ApiError(20001, "手机号无效");
        }
        return phone;
    }

    private void checkSmsCode(String phone, Backend.Request r) throws Backend.ApiError {
        String code = smsInbox.get(phone);
        if (code == null || !code.equals(r.param("code"))) {
            throw new Backend.ApiError(20004, "验证码错误");
        }
        smsInbox.remove(phone);
    }

    private String checkPassword(Backend.Request r) throws Backend.ApiError {
        String password = r.param("password");
        if (password == null || password.length() < 8 || password.length() > 16) {
            throw new Backend.ApiError(20006, "密码需为8-16位");
        }
        return password;
    }

    private User byPhone(String phone) {
        for (User u : users) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private User newUser(String phone, String password) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.phone = phone;
        user.password = password;
        user.username = "用户" + phone.substring(7);
        user.avatar = "";
        users.add(user);
        return user;
    }

    private Account account(User user) {
        Account account = new Account();
        account.uid = user.uid;
        account.username = user.username;
        account.avatar = user.avatar;
        account.sign = Long.toHexString(random.nextLong());
        account.token = account.sign;
        JsonObject session = new JsonObject();
        session.addProperty("id", user.uid);
        session.addProperty("username", user.username);
        session.addProperty("avatar", user.avatar);
        sessions.put(account.token, session);
        return account;
    }

    /** Draws the digits in a 3x5 pixel font, each pixel 4x4, dark on light. */
    private static byte[] drawCaptcha(String code) {
        String[] font = {"75557", "26227", "71747", "71717", "55711", "74717", "74757", "71111", "75757", "75717"};
        BufferedImage image = new BufferedImage(code.length() * 16 + 4, 28, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xEEEEEE);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String glyph = font[code.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                int bits = glyph.charAt(row) - '0';
                for (int col = 0; col < 3; col++) {
                    if ((bits >> (2 - col) & 1) != 0) {
                        for (int dx = 0; dx < 4; dx++) {
                            for (int dy = 0; dy < 4; dy++) {
                                image.setRGB(4 + i * 16 + col * 4 + dx, 4 + row * 4 + dy, 0x333333);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
