package com.ralberen.keyboard.network.protocol;

import com.ralberen.keyboard.core.ApiClient;
import com.ralberen.keyboard.network.exception.ChocolateIMEException;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One server call of the protocol layer: a subclass names its URL and parameters and takes the
 * answer's data; execute() runs the call on the calling thread.
 */
public abstract class AbstractProtocol {

    /**
     * Hears how far an upload has got, in percent.
     */
    public interface ProgressListener {
        void onProgressChanged(int percent);
    }

    protected abstract String getUrl();

    protected Map<String, String> getParams() {
        return Collections.emptyMap();
    }

    /**
     * Takes the answer's "data" text of a successful call.
     */
    protected abstract void onData(String data) throws Exception;

    /**
     * Sends the request and hands the data on; a missing answer or a code other than "0" is
     * thrown as a ChocolateIMEException with the server's code and message.
     */
    public void execute() throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : getParams().entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        Response response = ApiClient.executeRequest(new Request.Builder().url(getUrl()).post(form.build()).build());
        if (response == null || !response.isSuccessful() || response.body() == null) {
            if (response != null && response.body() != null) {
                response.body().close();
            }
            throw new ChocolateIMEException(-1, response == null ? "no answer" : "HTTP " + response.code());
        }
        JSONObject result = new JSONObject(response.body().string());
        String code = result.optString("code");
        if (!"0".equals(code)) {
            int number;
            try {
                number = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                number = -1;
            }
            throw new ChocolateIMEException(number, result.optString("message"));
        }
        onData(result.optString("data"));
    }
}
