/*
 * Stand-in for the two servers the app talks to, which can't be had here: the seal REST API and
 * the identity interface. One small HTTP server on 127.0.0.1:18080, where the app's string
 * resources tellafen_server_base_url and interface_url_base point. Every answer is computed from
 * the request and from what this server issued before.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tellafen.crypto.util.DES;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class StandInServer {
    public static final int PORT = 18080;
    /** The deep link that ZMSdkEndActivity answers to. */
    public static final String RETURN_URL = "tellafen://zmsdkend";

    private static final Map<String, String> MAC_KEYS = Collections.singletonMap("YOUR_APP_ID", "YOUR_APP_MAC_KEY");
    private static HttpServer server;

    /** bizNo issued by 0002 -> {certName, certNo} */
    private static final Map<String, String[]> bizNos = new ConcurrentHashMap<String, String[]>();
    private static final Set<String> verifyCodes = ConcurrentHashMap.newKeySet();
    /** bearer token -> the seal applied for */
    private static final Map<String, JSONObject> seals = new ConcurrentHashMap<String, JSONObject>();
    private static final Map<String, String> orders = new ConcurrentHashMap<String, String>();

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            // already serving in this JVM (another test sandbox started it)
            return;
        }
        server.createContext("/interface", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 200, identity(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
        });
        server.createContext("/rest/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "").trim();
                if (token.isEmpty() || token.equals("null")) {
                    send(ex, 401, "");
                    return;
                }
                String path = ex.getRequestURI().getPath();
                if (path.equals("/rest/sealInfo/userSeal")) {
                    send(ex, 200, answer(0, "成功", seals.get(token)));
                } else if (path.equals("/rest/sealInfo/apply")) {
                    send(ex, 200, applySeal(token, ex));
                } else if (path.equals("/rest/deposit/payParams")) {
                    send(ex, 200, payParams(token));
                } else {
                    send(ex, 404, "");
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String answer(int code, String message, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
            json.put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static String applySeal(String token, HttpExchange ex) throws IOException {
        Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            return answer(1, "请求不是multipart格式", null);
        }
        // ISO-8859-1 keeps each byte as one char, so file contents come back unchanged
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        Map<String, String> fileNames = new HashMap<String, String>();
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            files.put(name.group(1), part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            fileNames.put(name.group(1), new String(String.valueOf(name.group(3)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        byte[] p12 = files.get("p12Cert");
        byte[] image = files.get("sealImage");
        if (p12 == null || image == null) {
            return answer(1, "缺少证书或印章图片", null);
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Calendar now = Calendar.getInstance();
            JSONObject seal = new JSONObject();
            seal.put("name", fileNames.get("p12Cert").replaceFirst("\\.p12$", ""));
            seal.put("createTime", format.format(now.getTime()));
            seal.put("certUnique", hex(MessageDigest.getInstance("SHA-1").digest(p12)));
            seal.put("imageB64", Base64.getEncoder().encodeToString(image));
            seal.put("validStartTime", format.format(now.getTime()));
            now.add(Calendar.YEAR, 1);
            seal.put("validEndTime", format.format(now.getTime()));
            seal.put("applyStatus", "1");
            seal.put("applyTime", seal.getString("createTime"));
            seals.put(token, seal);
            return answer(0, "成功", seal);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String payParams(String token) {
        JSONObject seal = seals.get(token);
        if (seal == null) {
            return answer(1, "尚未申请印章", null);
        }
        String orderNo = orders.get(token);
        if (orderNo == null) {
            orderNo = UUID.randomUUID().toString().replace("-", "");
            orders.put(token, orderNo);
        }
        try {
            JSONObject data = new JSONObject();
            data.put("orderNo", orderNo);
            data.put("sealName", seal.getString("name"));
            return answer(0, "成功", data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The identity interface: URL-encoded JSON {data, appId, interfaceCode, codeType, macValue}. */
    private static String identity(String body) {
        String macKey = null;
        String desKey = "aGViY2E=";
        JSONObject result = new JSONObject();
        try {
            JSONObject req = new JSONObject(URLDecoder.decode(body, "utf-8"));
            String code = req.getString("interfaceCode");
            if (code.equals("1002") || code.equals("0001")) {
                desKey = "REPLACE_WITH_DES_KEY";
            }
            macKey = MAC_KEYS.get(req.optString("appId"));
            if (macKey == null || !hmac(macKey, req.getString("data")).equals(req.optString("macValue"))) {
                result.put("returnCode", "9001");
                result.put("returnMessage", "应用标识或签名校验失败");
            } else {
                identity(code, new JSONObject(URLDecoder.decode(DES.decrypt(req.getString("data"), desKey), "utf-8")), result);
            }
            String data = DES.encrypt(URLEncoder.encode(result.toString(), "utf-8"), desKey);
            JSONObject answer = new JSONObject();
            answer.put("data", data);
            answer.put("macValue", macKey == null ? "" : hmac(macKey, data));
            return answer.toString();
        } catch (Exception e) {
            return "{\"data\":\"\",\"macValue\":\"\"}";
        }
    }

    private static void identity(String code, JSONObject params, JSONObject result) throws Exception {
        if (code.equals("0002")) {
            String bizNo = UUID.randomUUID().toString().replace("-", "");
            String certName = params.getString("cert_name");
            String certNo = params.getString("cert_no");
            bizNos.put(bizNo, new String[]{certName, certNo});
            result.put("returnCode", "0000");
            result.put("returnMessage", "成功");
            result.put("bizNo", bizNo);
            result.put("returnUrl", RETURN_URL + "?bizNo=" + bizNo + "&certName=" + URLEncoder.encode(certName, "utf-8")
                    + "&certNo=" + URLEncoder.encode(certNo, "utf-8"));
        } else if (code.equals("1002")) {
            String[] person = bizNos.get(params.optString("bizNo"));
            if (person != null && person[0].equals(params.optString("fullName")) && person[1].equals(params.optString("cardNumber"))) {
                verified(result, "认证成功");
            } else {
                failed(result, "2001", "业务号不存在或身份信息不符");
            }
        } else if (code.equals("0001")) {
            if (verifyCodes.contains(params.optString("secondVerifyCode"))) {
                result.put("returnCode", "0000");
                result.put("returnMessage", "二次核验通过");
            } else {
                failed(result, "3001", "二次核验码无效");
            }
        } else if (code.equals("1001")) {
            if (!params.optString("picData").isEmpty() && !params.optString("fullName").isEmpty()) {
                verified(result, "人脸核验通过");
            } else {
                failed(result, "1003", "缺少人脸照片或身份信息");
            }
        } else if (code.equals("20001")) {
            if (verifyCodes.contains(params.optString("secondPersonVerifyCode"))) {
                result.put("returnCode", "1001");
                result.put("returnMessage", "企业信息已提交：" + params.optString("corpname"));
                result.put("secondVerifyCode", issue());
            } else {
                failed(result, "4001", "人员核验码无效");
            }
        } else {
            failed(result, "9002", "未知接口" + code);
        }
    }

    private static void verified(JSONObject result, String message) throws Exception {
        result.put("returnCode", "0000");
        result.put("returnMessage", message);
        result.put("secondVerifyCode", issue());
    }

    private static void failed(JSONObject result, String code, String message) throws Exception {
        result.put("returnCode", code);
        result.put("returnMessage", message);
        result.put("secondVerifyCode", "");
    }

    private static String issue() {
        String verifyCode = UUID.randomUUID().toString().replace("-", "");
        verifyCodes.add(verifyCode);
        return verifyCode;
    }

    private static String hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
