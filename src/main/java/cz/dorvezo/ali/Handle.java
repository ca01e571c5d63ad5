package cz.dorvezo.ali;

/**
 * Token the engine returns when a callback is registered; holding it keeps the registration.
 */
public class Handle {
}
