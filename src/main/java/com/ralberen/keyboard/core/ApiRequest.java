/*
 * Uploads a multipart form. execute adds each non-null value of params and then files to one body:
 * File values become octet-stream file parts, and other values become text via String.valueOf. It
 * then wraps the body in ProgressBody and returns whatever ApiClient.executeRequest gives.
 * ProgressBody counts the bytes OkHttp writes and calls the listener each time the whole percent
 * changes.
 */
package com.ralberen.keyboard.core;

import com.ralberen.keyboard.network.protocol.AbstractProtocol;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A blocking multipart upload: the parameters and the files (File values; other values are sent
 * as text) go to the URL in one POST, and the listener hears the share sent so far.
 */
public class ApiRequest {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Returns the server's answer, or null when the call failed (as ApiClient.executeRequest).
     */
    public Response execute(String url, Map<String, Object> params, Map<String, Object> files,
                            AbstractProtocol.ProgressListener listener, String tag) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Params are added before files, and a null map is skipped. An entry whose value is null
        // never reaches the server.
        for (Map<String, Object> map : new Map[]{params, files}) {
            if (map == null) {
                continue;
            }
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                // Only a File value becomes a file part; a path given as a String is sent as plain
                // text.
                if (value instanceof File) {
                    File file = (File) value;
                    // The part's file name is the File's own name, and the file's bytes are read
                    // when the body is written.
                    body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(OCTET_STREAM, file));
                } else if (value != null) {
                    body.addFormDataPart(entry.getKey(), String.valueOf(value));
                }
            }
        }
        Request request = new Request.Builder().url(url).tag(tag)
                .post(new ProgressBody(body.build(), listener)).build();
        return ApiClient.executeRequest(request);
    }

    /**
     * Passes the body through and reports each new whole percent written.
     */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final AbstractProtocol.ProgressListener listener;

        ProgressBody(RequestBody body, AbstractProtocol.ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is -1 when any part's length is unknown, and then every write reports 0.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;
                // Starting at -1 makes the first write always report, even at 0 percent. Each
                // writeTo call makes a new sink, so a repeated write counts from zero again.
                int percent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Multiplying before dividing, in long arithmetic, keeps the fraction. For
                    // example, 512 of 2048 bytes gives 512*100/2048 = 25.
                    int now = total > 0 ? (int) (written * 100 / total) : 0;
                    if (listener != null && now != percent) {
                        percent = now;
                        listener.onProgressChanged(now);
                    }
                }
            });
            body.writeTo(counting);
            // Pushes the last buffered bytes into the real sink; otherwise the tail of the body
            // and its final progress step could stay in this buffer.
            counting.flush();
        }
    }
}
