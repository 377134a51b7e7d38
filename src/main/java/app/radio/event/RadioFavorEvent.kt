/*
 * Pairs a radio station with whether it is a favorite, printing both fields in toString.
 */
package app.radio.event

import com.bridetor.radio.remote.model.RadioStation

data class RadioFavorEvent(
    val radioStation: RadioStation,
    val isFavorite: Boolean
) {
    override fun toString(): String {
        return "RadioFavorEvent(radioStation=$radioStation, isFavorite=$isFavorite)"
    }
}
