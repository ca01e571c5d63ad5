package cz.dorvezo.audience.ui;

/**
 * Told that a list item was dragged from one position to another.
 */
public interface DropListener {
    void onDrop(int from, int to);
}
