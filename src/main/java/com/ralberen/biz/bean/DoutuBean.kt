/*
 * Serializable holder of three nullable, mutable strings, each null until assigned.
 */
package com.ralberen.biz.bean

import java.io.Serializable

class DoutuBean : Serializable {

    var dtid: String? = null

    var icon: String? = null

    var content_types: String? = null

    companion object {
        /**
         * A fixed ID keeps Java serialization version checks stable.
         */
        const val serialVersionUID = 849251120753268538L
    }
}
