package cz.dorvezo.ali;

/**
 * Java peer of a native object. Subclasses declare the native methods that act on it.
 */
public class Pointer {
    public Pointer() {
    }
}
