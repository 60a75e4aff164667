package com.ralberen.keyboard.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The JSON converter of the Retrofit services: answers are parsed into the declared bean with
 * Gson (ResponseBody answers stay raw, Retrofit hands those on itself).
 */
public class JsonConverterFactories {

    public static Converter.Factory create() {
        return new GsonFactory(new Gson());
    }

    private static final class GsonFactory extends Converter.Factory {
        private final Gson gson;

        GsonFactory(Gson gson) {
            this.gson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return (Converter<ResponseBody, Object>) body -> {
                try (Reader reader = body.charStream()) {
                    return adapter.fromJson(reader);
                }
            };
        }
    }
}
