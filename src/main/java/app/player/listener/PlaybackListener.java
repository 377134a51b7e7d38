/*
 * Callback that PlayerManager notifies when preparation finishes or a MediaPlayer error occurs.
 */
package app.player.listener;

public interface PlaybackListener {

    void onPrepared();

    boolean onError(int what, int extra);

}
