/*
 * Retrofit asks this factory for a converter for each declared type; only String gets one, which
 * reads the whole response body as text or wraps a String argument as a text/plain UTF-8 body.
 */
package retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Converts String answers and String request bodies as plain text.
 */
public class ToStringConverterFactory extends Converter.Factory {

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Returning null for other types lets Retrofit ask the next registered factory, so the
        // order in which factories are added matters.
        if (String.class.equals(type)) {
            return (Converter<ResponseBody, String>) ResponseBody::string;
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        if (String.class.equals(type)) {
            // The string is sent as is, with TEXT as its content type.
            return (Converter<String, RequestBody>) value -> RequestBody.create(TEXT, value);
        }
        return null;
    }
}
