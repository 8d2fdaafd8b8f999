/*
 * Part of the stand-in shop server (see ShopServer): account and settings: app/account/*, app/profile/getInfo, updateInfo, addFeedback, app/config/helpCenter, shareApp, the APK download and the small web pages.
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {

    private final ShopServer s;
    /**
     * mobile -> the last SMS code "sent" to it. Nothing is sent: a test reads it with {@link #smsCode}, a try on the
     * server's console.
     */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** mobile -> password of the accounts registered here */
    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    /** feedback received, oldest first: account, content, mobile */
    public final List<JsonObject> feedbacks = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Random random = new Random();
    private ServerSocket apkServer;

    AccountApi(final ShopServer s) {
        this.s = s;
        // The real sign-in provider (the Xiaomi account service) cannot be had, so the stand-in cannot check the
        // access token with it: it accepts any non-empty token (the sign-in stand-in hands over what a try or test
        // gave it) and maps it to an account of its own. The token comes as the "token" header.
        s.route("app/account/oauthLogin", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                String accessToken = r.headers.containsKey("token") ? r.headers.get("token") : "";
                if (accessToken.isEmpty()) {
                    return ShopServer.obj("resultCode", "2", "message", "授权无效, 请重新登录");
                }
                State.User u = s.state.userByAccount("mi_" + accessToken);
                String token = s.state.openSession(u);
                JsonObject cookie = ShopServer.obj("name", "App-Token", "value", token, "maxAge", -1, "path", "/");
                JsonArray cookies = new JsonArray();
                cookies.add(cookie);
                JsonObject info = ShopServer.obj("token", token, "userId", String.valueOf(u.id));
                info.add("appCookieList", cookies);
                JsonObject result = ShopServer.obj("resultCode", "0", "message", "");
                result.add("loginInfo", info);
                return result;
            }
        });
        s.route("app/account/sendSmsCode", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                String mobile = r.param("mobile", "");
                if (!mobile.matches("1\\d{10}")) {
                    throw new ShopServer.ApiError("2", "手机号格式不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                System.out.println("SMS stand-in, nothing sent: the code for " + mobile + " is " + code);
                return null;
            }
        });
        s.route("app/account/checkMobileSmsCode", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                checkSmsCode(r);
                return null;
            }
        });
        s.route("app/account/register", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                String mobile = checkSmsCode(r);
                String password = r.param("password", "");
                if (password.isEmpty() || !password.equals(r.param("confirmPassword"))) {
                    throw new ShopServer.ApiError("2", "两次输入的密码不一致");
                }
                if (s.state.findAccount(mobile) != null) {
                    throw new ShopServer.ApiError("2", "该手机号已注册");
                }
                smsCodes.remove(mobile);
                passwords.put(mobile, password);
                return ShopServer.obj("userId", String.valueOf(s.state.userByAccount(mobile).id));
            }
        });
        // The app sends the session token as the "token" header (it clears its own copy while the request is under way).
        s.route("app/account/logout", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                s.state.closeSession(r.headers.get("token"));
                return null;
            }
        });
        s.route("app/profile/getInfo", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    JsonObject p = u.profile.deepCopy();
                    p.addProperty("username", u.account);
                    p.addProperty("nickname", u.nickname);
                    p.addProperty("displayName", u.nickname);
                    return p;
                }
            }
        });
        // Only the fields sent are changed (the app leaves empty ones out).
        s.route("app/profile/updateInfo", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                synchronized (u) {
                    for (String key : new String[]{"avatar", "sex", "birthday"}) {
                        if (r.param(key) != null) {
                            u.profile.addProperty(key, r.param(key));
                        }
                    }
                    u.nickname = r.param("nickname", u.nickname);
                }
                return null;
            }
        });
        s.route("app/profile/addFeedback", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                State.User u = r.requireUser();
                if (r.param("content", "").trim().isEmpty()) {
                    throw new ShopServer.ApiError("2", "请填写反馈内容");
                }
                feedbacks.add(ShopServer.obj("account", u.account, "content", r.param("content"), "mobile",
                        r.param("mobile", "")));
                return null;
            }
        });
        // Sections of the catalogue's helpCenter, one row per help page, each opening its page below.
        s.route("app/config/helpCenter", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                JsonObject pages = s.catalogue.root.getAsJsonObject("helpPages");
                JsonArray sections = new JsonArray();
                for (JsonElement section : s.catalogue.root.getAsJsonArray("helpCenter")) {
                    JsonArray items = new JsonArray();
                    for (JsonElement page : section.getAsJsonObject().getAsJsonArray("items")) {
                        items.add(ShopServer.obj("title", Catalogue.str(pages.getAsJsonObject(page.getAsString()), "title"),
                                "url", "/help/" + page.getAsString() + ".html"));
                    }
                    JsonObject sectionBean = new JsonObject();
                    sectionBean.add("itemList", items);
                    sections.add(sectionBean);
                }
                JsonObject data = new JsonObject();
                data.add("sectionList", sections);
                return data;
            }
        });
        // The help pages, the privacy policy and the registration agreement: /help/<name>.html
        s.routePrefix("help/", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                String name = r.path.substring("help/".length()).replaceAll("\\.html$", "");
                JsonObject page = s.catalogue.root.getAsJsonObject("helpPages").getAsJsonObject(name);
                if (page == null) {
                    throw new ShopServer.ApiError("2", "页面不存在");
                }
                return ShopServer.Raw.html("<html><head><meta charset=\"utf-8\"><title>" + Catalogue.str(page, "title")
                        + "</title></head><body><h3>" + Catalogue.str(page, "title") + "</h3><p>"
                        + Catalogue.str(page, "text") + "</p></body></html>");
            }
        });
        // Sharing the app shares the download of its latest version.
        s.route("app/config/shareApp", new ShopServer.Handler() {
            @Override
            public Object handle(ShopServer.Request r) {
                JsonObject share = s.catalogue.root.getAsJsonObject("shareApp");
                int version = s.catalogue.root.getAsJsonObject("latestVersion").get("version").getAsInt();
                return ShopServer.obj("url", apkUrl(version), "title", Catalogue.str(share, "title"),
                        "content", Catalogue.str(share, "content"), "imageUrl", s.image("img/share_app"));
            }
        });
    }

    /** The code last "sent" to this mobile, or null: the stand-in sends no SMS. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Checks the request's smsCode against the one sent to its mobile; returns the mobile. */
    private String checkSmsCode(ShopServer.Request r) {
        String mobile = r.param("mobile", "");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(r.param("smsCode"))) {
            throw new ShopServer.ApiError("2", "验证码错误");
        }
        return mobile;
    }

    /**
     * The address of the APK of this version. The app's DownloadTask looks its Content-Type up in
     * HttpURLConnection.getHeaderFields(), which on the JVM keeps the server's spelling of the name, and the JDK's
     * HttpServer spells it "Content-type"; so the APK comes from a plain socket on the same address that writes the
     * header as servers usually do.
     */
    public synchronized String apkUrl(int version) {
        try {
            if (apkServer == null) {
                apkServer = new ServerSocket(0, 50, InetAddress.getByName(s.host().replaceAll(":\\d+$", "")));
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                serveApk(apkServer.accept());
                            } catch (IOException e) {
                                return;
                            }
                        }
                    }
                }, "apk-download");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "http://" + apkServer.getInetAddress().getHostAddress() + ":" + apkServer.getLocalPort()
                + "/download/b2c-" + version + ".apk";
    }

    /** Answers GET /download/b2c-<latest version>.apk with a placeholder file (not an installable APK); else 404. */
    private void serveApk(Socket socket) throws IOException {
        try {
            InputStream in = socket.getInputStream();
            StringBuilder head = new StringBuilder();
            int c;
            while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
                head.append((char) c);
            }
            int version = s.catalogue.root.getAsJsonObject("latestVersion").get("version").getAsInt();
            String requestLine = head.toString().split("\r\n")[0];
            OutputStream out = socket.getOutputStream();
            if (!requestLine.matches("GET /download/b2c-" + version + "\\.apk HTTP/1\\.[01]")) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
            } else {
                StringBuilder apk = new StringBuilder();
                while (apk.length() < 48 * 1024) {
                    apk.append("b2c stand-in placeholder package, version ").append(version).append('\n');
                }
                byte[] body = apk.toString().getBytes(StandardCharsets.US_ASCII);
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/vnd.android.package-archive\r\n"
                        + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(body);
            }
            out.flush();
        } finally {
            socket.close();
        }
    }
}
