/*
 * Callback asked to refresh itself with a given text value.
 */
package app.player.listener;

public interface RefreshListener {

    void refresh(String text);
}
