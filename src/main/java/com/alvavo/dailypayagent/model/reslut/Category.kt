/*
 * Serves as a section entity whose isHeader reads the mutable header flag, which defaults to true.
 */
package com.alvavo.dailypayagent.model.reslut

import com.chad.library.adapter.base.entity.SectionEntity

data class Category(val items: Map<String, String>?, val title: String, val Value: String, var header: Boolean = true) : SectionEntity {
    override val isHeader: Boolean
        get() = header
}
