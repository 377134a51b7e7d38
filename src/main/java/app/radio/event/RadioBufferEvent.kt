/*
 * Pairs a radio station with whether it is buffering, printing both fields in toString.
 */
package app.radio.event

import com.bridetor.radio.remote.model.RadioStation

data class RadioBufferEvent(
    val radioStation: RadioStation,
    val isBuffering: Boolean
) {
    override fun toString(): String {
        return "RadioBufferEvent(radioStation=$radioStation, isBuffering=$isBuffering)"
    }
}
