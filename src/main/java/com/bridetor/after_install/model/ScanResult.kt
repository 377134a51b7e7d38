/*
 * Gson model holding a detection count from JSON field vtDetection, defaulting to zero.
 */
package com.bridetor.after_install.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ScanResult (
    @Expose
    @SerializedName("vtDetection") val detection: Int = 0
)
