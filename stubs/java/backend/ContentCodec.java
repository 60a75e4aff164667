package backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The server side of the content encoding that the app's EncryptManager decodes
 * (nativeDecryptContent on response data, decrypt on whole bodies): UTF-8 text in Base64.
 */
final class ContentCodec {

    private ContentCodec() {
    }

    static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
