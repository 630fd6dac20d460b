/*
 * Holds one titled section row for a sectioned list adapter.
 */
package com.alvavo.dailypayagent.bean.json

import com.chad.library.adapter.base.entity.SectionEntity

data class Category(val items: Map<String, String>?, val title: String, val Value: String,var header:Boolean = true) :SectionEntity{
    /**
     * Follows the mutable header flag, which defaults to true.
     */
    override val isHeader: Boolean
        get() = header
}
