/*
 * Looks up a region code in a province, city and area tree and returns its joined name with the
 * index path to it. All provinces are searched first, then all cities, then all areas, so a match
 * at a shallower level wins over a deeper one.
 */
package com.alvavo.dailypayagent.common.util

import android.util.Log
import com.alvavo.dailypayagent.model.reslut.ProvinceBean

object AdressPramUtil {
    /**
     * Returns [name, i] for a province, [province+city name, i, i1] for a city, or [full name, i,
     * i1, i2] for an area, with indexes as strings. For example, the second city of the first
     * province gives [name, "0", "1"]. A null list, no match or an exception gives the
     * single-element array "-".
     */
    fun getAdressByRegincode(regionCode: String?, addressBeans: MutableList<ProvinceBean>?): Array<String> {
        try {
            addressBeans?.forEachIndexed { i,provinceBean->
                if (regionCode == provinceBean.areaCode) {
                    // forEachIndexed is inline, so this return leaves the whole function, not just
                    // the lambda.
                    return arrayOf(provinceBean.areaName,i.toString())
                }
            }
            addressBeans?.forEachIndexed { i,provinceBean->
                provinceBean.children?.forEachIndexed { i1,cityBean->
                    if (regionCode == cityBean.areaCode) {
                        return arrayOf(provinceBean.areaName + cityBean.areaName, i.toString(), i1.toString())
                    }
                }
             }
            addressBeans?.forEachIndexed { i,provinceBean->
                provinceBean.children?.forEachIndexed { i1,cityBean->
                    cityBean.children?.forEachIndexed { i2,areaBean->
                        if (regionCode == areaBean.areaCode) {
                            return arrayOf(provinceBean.areaName + cityBean.areaName + areaBean.areaName, i.toString(), i1.toString(), i2.toString())
                        }
                    }
                }
            }
        }catch (e:Exception){
            Log.i("test","loo")
        }
        return arrayOf("-")
    }
}
