/*
 * Checks JsonUtils conversions: text given to toJson comes back unchanged, maps are written as
 * JSON, objects are read from either text or a map, and bad, null or empty input gives null
 * instead of throwing.
 */
package com.cyralin.llibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Pay contents come as JSON text or as a JSON object; both reach the pay code as text. */
public class JsonUtilsTest {

    /**
     * Its content field matches the JSON key used in every sample below.
     */
    public static class Content {
        String content;
    }

    @Test
    public void textStaysTextAndObjectsBecomeJson() {
        assertEquals("{\"content\":\"alipay-order\"}", JsonUtils.toJson("{\"content\":\"alipay-order\"}"));
        Map<String, String> wechat = Collections.singletonMap("prepayid", "wx1");
        assertEquals("{\"prepayid\":\"wx1\"}", JsonUtils.getPayContent(wechat));
    }

    @Test
    public void parsesTextOrObjectsAndGivesNullForBadInput() {
        assertEquals("alipay-order", JsonUtils.fromJson("{\"content\":\"alipay-order\"}", Content.class).content);
        assertEquals("x", JsonUtils.fromJson(Collections.singletonMap("content", "x"), Content.class).content);
        // Malformed text gives null rather than an exception.
        assertNull(JsonUtils.fromJson("not json {", Content.class));
        assertNull(JsonUtils.fromJson(null, Content.class));

        List<Content> list = JsonUtils.toList("[{\"content\":\"a\"},{\"content\":\"b\"}]", Content.class);
        assertEquals("b", list.get(1).content);
        // An empty string gives null, not an empty list.
        assertNull(JsonUtils.parseArray("", Content.class));
    }
}
