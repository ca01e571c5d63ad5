package cz.dorvezo.ali;

/**
 * Token the engine returns when a callback is registered; the registration lasts while its owner
 * holds the callback.
 */
public class Handle {
}
