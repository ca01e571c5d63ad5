package cz.dorvezo.softphone;

/**
 * Told when settings have changed.
 */
public interface SettingsObserver {
    void onSettingsChanged();
}
