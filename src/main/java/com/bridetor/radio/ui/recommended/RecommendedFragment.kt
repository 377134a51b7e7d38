/*
 * Shows a fixed layout with no data loading or listeners; onViewCreated only calls through to the
 * superclass.
 */
package com.bridetor.radio.ui.recommended

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bridetor.radio.R

class RecommendedFragment : Fragment() {

    /**
     * Inflates without attaching to the container, letting the fragment manager add the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adm_radio_fragment_recommended, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
