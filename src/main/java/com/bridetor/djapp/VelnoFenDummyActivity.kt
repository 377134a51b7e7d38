/*
 * Activity that finishes right away in onCreate, so launching it opens no lasting screen.
 */
package com.bridetor.djapp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class VelnoFenDummyActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
