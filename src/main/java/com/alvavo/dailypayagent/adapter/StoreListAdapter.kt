/*
 * Binds store rows in a load-more list: the name, the contact joined to the phone number by three
 * spaces, and a logo loaded through Glide. The logo gets corners rounded by 5 dp, converted to
 * pixels, and shows the default cash image while loading and on failure.
 */
package com.alvavo.dailypayagent.adapter

import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.StoreLitBean

class StoreListAdapter ( layoutResId: Int = R.layout.item_store_list): BaseQuickAdapter<StoreLitBean, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: StoreLitBean) {
        holder.setText(R.id.tv_store_name, item.storesName)
            .setText(R.id.tv_store_contact, item.contact + "   " + item.tel)

        // A null or empty logo shows the default image straight away without starting a Glide
        // request; a request still loading for the row's earlier store is cleared.
        if (item.logo.isNullOrEmpty()) {
            // The clear has to run before setImageResource. Otherwise a request from the row's
            // previous store could finish later and replace the default image with a stale logo.
            Glide.with(context).clear(holder.getView<View>(R.id.iv_notice_logo))
            holder.setImageResource(R.id.iv_notice_logo, R.drawable.cash_default)
        } else {
             val glideRequest = Glide.with(context).load(item.logo).transform(
                 RoundedCorners(ConvertUtils.dp2px(5f)))
                 .placeholder(R.drawable.cash_default)
                 .error(R.drawable.cash_default)
            // into() replaces any earlier request on the same ImageView, so a recycled row ends up
            // showing only this store's logo.
            glideRequest.into(holder.getView<ImageView>(R.id.iv_notice_logo))
        }


    }

}
