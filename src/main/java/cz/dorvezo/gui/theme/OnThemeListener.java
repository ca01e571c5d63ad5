package cz.dorvezo.gui.theme;

/**
 * Implemented by views that need a callback once their Theme has been applied.
 */
public interface OnThemeListener {

    /**
     * Called on a View implementing this interface after its {@link Theme} has been
     * applied by {@link Theme#theme(android.view.View, boolean)}.
     */
    void onTheme();
}
