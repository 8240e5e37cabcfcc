package net.galnorio.janetter.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Builds a new Gson per call, so no parser state is shared between calls.
 */
public class JsonHelper {
    private static Gson createGson() {
        return new Gson();
    }
    private static Gson createGsonWithDate(String datePattern) {
       return new GsonBuilder().setDateFormat(datePattern).create();
    }

    /**
     * If the default parse throws JsonSyntaxException, parses again with the date pattern "MMM dd, yyyy HH:mm:ss".
     * An exception from that retry reaches the caller.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return createGson().fromJson(json, classOfT);
        } catch( JsonSyntaxException ex ) {
            // retry with an explicit date pattern
            return createGsonWithDate("MMM dd, yyyy HH:mm:ss").fromJson(json, classOfT);
        }

    }

    public static <T> T fromJsonType(String json, Type typeOfT) {
        try {
            return createGson().fromJson(json, typeOfT);
        } catch( JsonSyntaxException ex ) {
            // retry with an explicit date pattern
            return createGsonWithDate("MMM dd, yyyy HH:mm:ss").fromJson(json, typeOfT);
        }

    }

    public static String toJson(Object object) {
        return createGson().toJson(object);
    }
}
