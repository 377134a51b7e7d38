package com.bridetor.djapp

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.bridetor.djapp.model.VelnoFenAudioModel

/**
 * Hands the recording picked in the recordings list back to the screen that asked for it, as the
 * recordings screen does ("item").
 */
class VelnoFenSelectAudioActivity : AppCompatActivity() {

    fun selectAudio(model: VelnoFenAudioModel) {
        setResult(Activity.RESULT_OK, Intent().putExtra("item", model))
        finish()
    }
}
