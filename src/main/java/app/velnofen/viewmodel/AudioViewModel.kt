package app.velnofen.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bridetor.djapp.model.VelnoFenAudioModel

class AudioViewModel : ViewModel() {

    private val trackData = MutableLiveData<VelnoFenAudioModel>()
    /**
     * Starts at 128. Both steps change it without bounds, e.g. increaseBpm(200) from 128 gives
     * 328. Uses setValue, so call on the main thread.
     */
    private val bpmData = MutableLiveData<Int>().apply {
        value = 128
    }

    val track: LiveData<VelnoFenAudioModel>
        get() = trackData

    val bpm: LiveData<Int>
        get() = bpmData

    fun setTrack(track: VelnoFenAudioModel) {
        trackData.value = track
    }

    fun increaseBpm(amount: Int = 1) {
        bpmData.value = bpmData.value?.plus(amount)
    }

    fun decreaseBpm(amount: Int = 1) {
        bpmData.value = bpmData.value?.minus(amount)
    }
}
