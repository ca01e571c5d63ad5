// Stand-in for the VoIP engine's Java API (its library cannot be had): build facts of the engine.
package cz.dorvezo.libsoftphone;

public class SDK {
    public enum Feature { NumberRewriting }

    public static final boolean debug = false;
    /** 0 = development build. */
    public static final int build = 0;
    public static final Feature[] features = { Feature.NumberRewriting };
}
