package cz.dorvezo.ali;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * A JSON value. Objects come as {@link Dict}, arrays as {@link Array}; a missing value is a JSON
 * holding null, so lookups can be chained.
 */
public class JSON {

    protected final Object mValue;

    protected JSON(Object value) {
        mValue = value;
    }

    private static JSON wrap(Object value) {
        if (value instanceof JSONObject)
            return new Dict((JSONObject) value);
        if (value instanceof JSONArray)
            return new Array((JSONArray) value);
        return new JSON(value);
    }

    /**
     * Returns null for null input and for text that is not a JSON object or array.
     */
    public static JSON parse(String text) {
        if (text == null)
            return null;
        try {
            Object value = new JSONTokener(text).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray ? wrap(value) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Follows keys (and array indexes) separated by "/"; "a/0/b" is key b of the first element of
     * array a.
     */
    public JSON getAtPath(String path) {
        Object value = mValue;
        for (String part : path.split("/")) {
            if (part.length() == 0)
                continue;
            if (value instanceof JSONObject)
                value = ((JSONObject) value).opt(part);
            else if (value instanceof JSONArray && part.matches("\\d+"))
                value = ((JSONArray) value).opt(Integer.parseInt(part));
            else
                value = null;
        }
        return wrap(value);
    }

    /**
     * Text of a string, number or boolean (objects and arrays as JSON text); null when missing.
     */
    public String asString() {
        return mValue == null || mValue == JSONObject.NULL ? null : mValue.toString();
    }

    public Array asArray() {
        return this instanceof Array ? (Array) this : null;
    }

    public static class Array extends JSON implements Iterable<JSON> {
        Array(JSONArray value) {
            super(value);
        }

        @Override
        public Iterator<JSON> iterator() {
            final JSONArray array = (JSONArray) mValue;
            return new Iterator<JSON>() {
                private int mIndex = 0;

                @Override
                public boolean hasNext() {
                    return mIndex < array.length();
                }

                @Override
                public JSON next() {
                    return wrap(array.opt(mIndex++));
                }
            };
        }
    }

    public static class Dict extends JSON {
        Dict(JSONObject value) {
            super(value);
        }

        /**
         * Returns null unless the text is a JSON object.
         */
        public static Dict parse(String text) {
            JSON json = JSON.parse(text);
            return json instanceof Dict ? (Dict) json : null;
        }

        public JSON get(String key) {
            return wrap(((JSONObject) mValue).opt(key));
        }
    }
}
