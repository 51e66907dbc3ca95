package eu.obvano.motveu.utils;

/**
 * Callback for a click on a list item, identified by its position.
 */
public interface PositionCallback {

    /**
     * Called when the item is clicked.
     *
     * @param position The position.
     */
    void onPositionClick(int position);
}
