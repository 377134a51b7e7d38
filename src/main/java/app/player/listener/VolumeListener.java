/*
 * Callback that receives a new volume level as a float value.
 */
package app.player.listener;

public interface VolumeListener {
	void onVolumeChanged(float volume);
}
