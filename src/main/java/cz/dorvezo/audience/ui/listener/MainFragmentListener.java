/*
 * Callback through which a fragment asks its host to set the main title.
 */
package cz.dorvezo.audience.ui.listener;

public interface MainFragmentListener {

    void setMainTitle(String title);

}
