/*
 * Orders audio models by title using compareValues, so null items or null titles sort first.
 */
package com.bridetor.djapp

import com.bridetor.djapp.model.VelnoFenAudioModel

class RecordingComparator : Comparator<VelnoFenAudioModel> {

    override fun compare(item1: VelnoFenAudioModel?, item2: VelnoFenAudioModel?): Int {
        return compareValues(item1?.title, item2?.title)
    }
}
