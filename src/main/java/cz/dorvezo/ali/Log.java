/*
 * Wraps android.util.Log with four levels. Each level builds its message with String.format and
 * logs it under the tag's name. A tag comes from a class's simple name or from a given string.
 */
package cz.dorvezo.ali;

/**
 * Logging with java.util.Formatter patterns. Needs no Context and may be called from any thread.
 */
public class Log {

    public static class Tag {
        public final String name;

        /**
         * getSimpleName drops the package, so two classes with the same simple name share one tag.
         */
        public Tag(Class<?> clazz) {
            this(clazz.getSimpleName());
        }

        public Tag(String name) {
            this.name = name;
        }
    }

    /**
     * String.format runs before the log call, so a pattern that does not match its args throws
     * from here.
     */
    public static void debug(Tag tag, String format, Object... args) {
        android.util.Log.d(tag.name, String.format(format, args));
    }

    public static void info(Tag tag, String format, Object... args) {
        android.util.Log.i(tag.name, String.format(format, args));
    }

    public static void warning(Tag tag, String format, Object... args) {
        android.util.Log.w(tag.name, String.format(format, args));
    }

    public static void error(Tag tag, String format, Object... args) {
        android.util.Log.e(tag.name, String.format(format, args));
    }

    /**
     * The throwable is passed on as well, so its stack trace is logged after its toString.
     */
    public static void error(Tag tag, Throwable t) {
        android.util.Log.e(tag.name, t.toString(), t);
    }
}
