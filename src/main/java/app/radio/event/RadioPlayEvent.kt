/*
 * Pairs a radio station with whether it is playing, printing both fields in toString.
 */
package app.radio.event

import com.bridetor.radio.remote.model.RadioStation

data class RadioPlayEvent(
    val radioStation: RadioStation,
    val isPlaying: Boolean
) {
    override fun toString(): String {
        return "RadioPlayEvent(radioStation=$radioStation, isPlaying=$isPlaying)"
    }
}
