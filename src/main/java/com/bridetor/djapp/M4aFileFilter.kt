/*
 * Accepts file names ending in m4a, matched case-sensitively and without requiring a preceding
 * dot.
 */
package com.bridetor.djapp

import java.io.File
import java.io.FilenameFilter

object M4aFileFilter : FilenameFilter {
    override   fun accept(file: File, name: String): Boolean {
        return name.endsWith("m4a", false)
    }
}
