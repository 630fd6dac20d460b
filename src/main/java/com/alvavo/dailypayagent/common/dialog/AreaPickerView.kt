package com.alvavo.dailypayagent.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.adapter.AreaAdapter
import com.alvavo.dailypayagent.adapter.CityAdapter
import com.alvavo.dailypayagent.adapter.ProvinceAdapter
import com.alvavo.dailypayagent.model.reslut.ProvinceBean

//省市区选择弹窗
/**
 * Bottom sheet picking a province, then a city, then an area from the address tree. One list
 * shows the current level; the tabs above it name what is chosen so far and go back to a level
 * when tapped. Choosing an item without children ends the pick: the callback gets the index path
 * ([province], [province, city] or [province, city, area], the form setSelect takes back), the
 * region code of that item and the joined names, e.g. "广东省深圳市南山区".
 * The chosen item of each level is marked through the beans' status flag.
 */
class AreaPickerView(
    context: Context,
    themeResId: Int,
    addressBeans: List<ProvinceBean>?
) : Dialog(context, themeResId) {

    /**
     * Called once per finished pick, before the dialog closes.
     */
    interface AreaPickerViewCallback {
        fun callback(value: IntArray?, regicode: String?, name: String?)
    }

    /**
     * A new list, but the beans are shared, so the status flags set here show in the caller's
     * beans too.
     */
    private val provinces: MutableList<ProvinceBean> = addressBeans.orEmpty().toMutableList()
    private var areaPickerViewCallback: AreaPickerViewCallback? = null

    /**
     * The three share one row layout; only the adapter of the level on show is attached to
     * recyclerView.
     */
    private val provinceAdapter = ProvinceAdapter(R.layout.item_select_list)
    private val cityAdapter = CityAdapter(R.layout.item_select_list)
    private val areaAdapter = AreaAdapter(R.layout.item_select_list)

    // -1 while nothing is chosen at that level
    private var provinceIndex = -1
    private var cityIndex = -1
    private var areaIndex = -1

    private val recyclerView: RecyclerView
    private val tvProvince: AppCompatTextView
    private val tvCity: AppCompatTextView
    private val tvArea: AppCompatTextView
    private val selectedColor: Int

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_area_picker)
        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The tab of the level on show takes the theme's mainHeader colour, like the drop-down lists.
        val ta = getContext().obtainStyledAttributes(intArrayOf(R.attr.mainHeader))
        // #F2143F is used when the theme defines no mainHeader.
        selectedColor = ta.getColor(0, Color.parseColor("#F2143F"))
        // A TypedArray must be recycled once read.
        ta.recycle()

        recyclerView = findViewById(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        tvProvince = findViewById(R.id.tv_province)
        tvCity = findViewById(R.id.tv_city)
        tvArea = findViewById(R.id.tv_area)

        provinceAdapter.setNewInstance(provinces)
        provinceAdapter.setOnItemClickListener { _, _, position -> selectProvince(position) }
        cityAdapter.setOnItemClickListener { _, _, position -> selectCity(position) }
        areaAdapter.setOnItemClickListener { _, _, position -> selectArea(position) }

        tvProvince.setOnClickListener { showLevel(0) }
        tvCity.setOnClickListener { showLevel(1) }
        tvArea.setOnClickListener { showLevel(2) }
        findViewById<View>(R.id.tv_close).setOnClickListener { dismiss() }

        // Opens at the province level with nothing chosen.
        showLevel(0)
    }

    fun setAreaPickerViewCallback(areaPickerViewCallback: AreaPickerViewCallback?) {
        this.areaPickerViewCallback = areaPickerViewCallback
    }

    /**
     * Marks the given index path (as the callback reported it) and shows the list of its deepest
     * level; null, empty or out-of-range indexes leave that level and the ones below unchosen.
     */
    fun setSelect(value: IntArray?) {
        // Everything is cleared first, so a shorter path drops the lower choices left by an
        // earlier call.
        provinceIndex = -1
        cityIndex = -1
        areaIndex = -1
        provinces.forEach { it.status = false }
        // A missing index becomes -1, which no indices range contains.
        val p = value?.getOrNull(0) ?: -1
        if (p in provinces.indices) {
            provinceIndex = p
            provinces[p].status = true
            val cities = provinces[p].children.orEmpty()
            cities.forEach { it.status = false }
            val c = value?.getOrNull(1) ?: -1
            if (c in cities.indices) {
                cityIndex = c
                cities[c].status = true
                val areas = cities[c].children.orEmpty()
                areas.forEach { it.status = false }
                val a = value?.getOrNull(2) ?: -1
                if (a in areas.indices) {
                    areaIndex = a
                    areas[a].status = true
                }
            }
        }
        showLevel(
            when {
                areaIndex >= 0 -> 2
                cityIndex >= 0 -> 1
                else -> 0
            }
        )
    }

    private fun selectProvince(position: Int) {
        val province = provinces[position]
        // Tapping the chosen province again keeps its city and area, so going back through the
        // tabs loses nothing.
        if (position != provinceIndex) {
            provinces.forEach { it.status = false }
            province.status = true
            provinceIndex = position
            cityIndex = -1
            areaIndex = -1
            // Clears old ticks on the new province's cities.
            province.children?.forEach { it.status = false }
        }
        // A province without cities ends the pick at this level.
        if (province.children.isNullOrEmpty()) {
            finishPick(intArrayOf(position), province.areaCode, province.areaName)
        } else {
            showLevel(1)
        }
    }

    private fun selectCity(position: Int) {
        // The city list is shown only once a province is chosen, so provinceIndex is set here.
        val province = provinces[provinceIndex]
        val cities = province.children ?: return
        val city = cities[position]
        if (position != cityIndex) {
            cities.forEach { it.status = false }
            city.status = true
            cityIndex = position
            areaIndex = -1
            city.children?.forEach { it.status = false }
        }
        if (city.children.isNullOrEmpty()) {
            finishPick(
                intArrayOf(provinceIndex, position),
                city.areaCode,
                province.areaName + city.areaName
            )
        } else {
            showLevel(2)
        }
    }

    private fun selectArea(position: Int) {
        val province = provinces[provinceIndex]
        // With no chosen city there is no area list to pick from.
        val city = province.children?.getOrNull(cityIndex) ?: return
        val areas = city.children ?: return
        areas.forEach { it.status = false }
        areas[position].status = true
        areaIndex = position
        finishPick(
            intArrayOf(provinceIndex, cityIndex, position),
            areas[position].areaCode,
            province.areaName + city.areaName + areas[position].areaName
        )
    }

    private fun finishPick(value: IntArray, regionCode: String, name: String) {
        // Renames the tabs to the final choice before closing, so the dialog shown again starts
        // from it.
        showLevel(value.size - 1)
        areaPickerViewCallback?.callback(value, regionCode, name)
        dismiss()
    }

    /**
     * Puts the list of the given level (0 province, 1 city, 2 area) on show and renames the tabs;
     * a level whose parent is not chosen falls back to the one above.
     */
    private fun showLevel(level: Int) {
        val province = provinces.getOrNull(provinceIndex)
        val city = province?.children?.getOrNull(cityIndex)
        val area = city?.children?.getOrNull(areaIndex)
        // Level 2 asked but the city has no areas: falls to 1 when the province has cities, else
        // to 0.
        val shown = when {
            level >= 2 && !city?.children.isNullOrEmpty() -> 2
            level >= 1 && !province?.children.isNullOrEmpty() -> 1
            else -> 0
        }
        when (shown) {
            2 -> {
                // city is non-null here: shown is 2 only when its children are non-empty.
                areaAdapter.setNewInstance(city!!.children)
                recyclerView.adapter = areaAdapter
            }
            1 -> {
                cityAdapter.setNewInstance(province!!.children)
                recyclerView.adapter = cityAdapter
            }
            else -> {
                // The province list itself never changes, only its flags, so a refresh is enough.
                provinceAdapter.notifyDataSetChanged()
                recyclerView.adapter = provinceAdapter
            }
        }
        // The chosen row of the level on show, or row 0 when that level's index is -1.
        recyclerView.scrollToPosition(
            maxOf(0, listOf(provinceIndex, cityIndex, areaIndex)[shown])
        )

        tvProvince.text = province?.areaName ?: "请选择"
        // The city and area tabs appear only when that level has something to choose.
        tvCity.visibility = if (province?.children.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvCity.text = city?.areaName ?: "请选择"
        tvArea.visibility = if (city?.children.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvArea.text = area?.areaName ?: "请选择"
        tvProvince.setTextColor(if (shown == 0) selectedColor else Color.parseColor("#333333"))
        tvCity.setTextColor(if (shown == 1) selectedColor else Color.parseColor("#333333"))
        tvArea.setTextColor(if (shown == 2) selectedColor else Color.parseColor("#333333"))
    }
}
