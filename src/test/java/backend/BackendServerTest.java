package backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/** The replacement server's rules: sign-in codes, VIP, free counts, unpaid orders, encoding, backup. */
public class BackendServerTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private BackendServer server;

    @Before
    public void start() throws IOException {
        server = new BackendServer(0, new File("stubs/data"), new PrintStream(log, true));
    }

    @After
    public void stop() {
        server.stop();
    }

    private byte[] call(String method, String path, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.host() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in.readAllBytes();
        }
    }

    private JsonObject post(String path, String form) throws IOException {
        byte[] answer = call("POST", path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void signInNeedsTheLoggedCodeAndAccountsAreNotVip() throws IOException {
        assertEquals("0", post("/api/user/sms/send", "phone=13800001111").get("code").getAsString());
        String code = server.lastSmsCode("13800001111");
        assertTrue(log.toString().contains("13800001111: " + code));
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("2", post("/api/user/login", "phone=13800001111&code=" + wrong).get("code").getAsString());

        JsonObject account = post("/api/user/login/phone", "phone=13800001111&code=" + code).getAsJsonObject("data");
        String token = account.get("lt").getAsString();
        assertEquals(false, post("/api/user/info", "lt=" + token).getAsJsonObject("data").get("is_vip").getAsBoolean());
        assertEquals("401", post("/api/user/info", "lt=other").get("code").getAsString());
        // A code is good once.
        assertEquals("2", post("/api/user/login", "phone=13800001111&code=" + code).get("code").getAsString());

        server.setVip(account.get("accid").getAsString(), true);
        assertEquals(true, post("/api/user/info", "lt=" + token).getAsJsonObject("data").get("is_vip").getAsBoolean());
    }

    @Test
    public void freeCountsArePerUserAndStopAtTheirTotal() throws IOException {
        for (int i = 0; i < 7; i++) {
            post("/api/search/number/report", "accid=a");
        }
        JsonObject a = post("/api/search/number", "accid=a").getAsJsonObject("data");
        assertEquals(a.get("search_num").getAsInt(), a.get("current_search_num").getAsInt());
        assertEquals(0, post("/api/search/number", "accid=b").getAsJsonObject("data").get("current_search_num").getAsInt());
        // Article reads are a count of their own.
        assertEquals(0, post("/api/search/number", "accid=a&report_action=1").getAsJsonObject("data").get("current_search_num").getAsInt());
        assertEquals(1, post("/api/love/number/report", "accid=a&tag_id=11").getAsJsonObject("data").get("used_num").getAsInt());
    }

    @Test
    public void ordersStayUnpaidUntilATestPaysThem() throws IOException {
        JsonObject order = post("/api/pay/order/create", "accid=a&commodityId=g1&payment=ALIPAY").getAsJsonObject("data");
        String id = order.get("orderId").getAsString();
        assertTrue(order.get("payContent").getAsString().contains(id));
        assertEquals("0", post("/api/pay/order/query", "order_id=" + id).getAsJsonObject("data").get("status").getAsString());
        server.markPaid(id);
        assertEquals("1", post("/api/pay/order/query", "order_id=" + id).getAsJsonObject("data").get("status").getAsString());
        assertEquals("1001", post("/api/pay/order/create", "commodityId=none&payment=ALIPAY").get("code").getAsString());
    }

    @Test
    public void encodedPathsCarryTheirDataInBase64AndCollectsToggle() throws IOException {
        JsonObject answer = post("/api/phrase/list", "typeid=3&datatype=1");
        JsonArray themes = JsonParser.parseString(new String(
                Base64.getDecoder().decode(answer.get("data").getAsString()), StandardCharsets.UTF_8)).getAsJsonArray();
        assertEquals(1, themes.size());
        assertEquals("3", themes.get(0).getAsJsonObject().get("typeid").getAsString());
        assertNotNull(answer.get("time"));

        post("/api/article/collect", "accid=a&requestId=a2");
        JsonElement collected = JsonParser.parseString(new String(Base64.getDecoder().decode(
                post("/api/article/collect/list", "accid=a").get("data").getAsString()), StandardCharsets.UTF_8));
        assertEquals(1, collected.getAsJsonArray().size());
        post("/api/article/collect", "accid=a&requestId=a2");
        assertEquals("[]", new String(Base64.getDecoder().decode(
                post("/api/article/collect/list", "accid=a").get("data").getAsString()), StandardCharsets.UTF_8));
    }

    @Test
    public void backupComesBackAsSentAndDownloadsAreWhole() throws IOException {
        byte[] zip = {'P', 'K', 3, 4, 0, 1, 2, (byte) 0xff};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("--7cd4a6d158c\r\nContent-Disposition: form-data; name=\"data\"; filename=\"u.zip\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        body.write(zip);
        body.write("\r\n--7cd4a6d158c--\r\n".getBytes(StandardCharsets.UTF_8));
        JsonObject stored = JsonParser.parseString(new String(call("POST", "/dv/dev9_new/data/w",
                "multipart/form-data; boundary=7cd4a6d158c", body.toByteArray()), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(200, stored.get("status").getAsInt());
        assertArrayEquals(zip, call("GET", "/dv/dev9_old/data/w", null, null));

        HttpURLConnection c = (HttpURLConnection) new URL(server.host() + "/files/lexicon_food.bin").openConnection();
        assertEquals(Files.size(new File("stubs/data/files/lexicon_food.bin").toPath()), c.getContentLengthLong());
    }
}
