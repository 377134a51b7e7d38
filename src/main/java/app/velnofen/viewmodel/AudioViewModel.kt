package app.velnofen.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bridetor.djapp.model.VelnoFenAudioModel

class AudioViewModel : ViewModel() {

    private val trackData = MutableLiveData<VelnoFenAudioModel>()
    /**
     * Starts at 128. Both steps change it without bounds, e.g. increaseVolume(200) from 128 gives
     * 328. Uses setValue, so call on the main thread.
     */
    private val volumeData = MutableLiveData<Int>().apply {
        value = 128
    }

    val track: LiveData<VelnoFenAudioModel>
        get() = trackData

    val volume: LiveData<Int>
        get() = volumeData

    fun setTrack(track: VelnoFenAudioModel) {
        trackData.value = track
    }

    fun increaseVolume(amount: Int = 1) {
        volumeData.value = volumeData.value?.plus(amount)
    }

    fun decreaseVolume(amount: Int = 1) {
        volumeData.value = volumeData.value?.minus(amount)
    }
}
