/*
 * Callback that receives a MusicPlayerService instance when the service connects.
 */
package app.player.listener;

import com.bridetor.musicplayer.services.MusicPlayerService;

public interface ServiceListener {

	void onServiceConnected(MusicPlayerService service);
}
