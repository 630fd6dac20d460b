/*
 * Binds NoticeItem rows in a load-more list, showing the release time, a read indicator, an icon
 * and a title shortened to fit.
 */
package com.alvavo.dailypayagent.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.model.reslut.NoticeItem

class NoticeListAdapter(layoutResId: Int = R.layout.item_notice_list) :
    BaseQuickAdapter<NoticeItem, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: NoticeItem) {
        // setGone with isRead hides iv_read once the notice has been read and shows it otherwise.
        holder.setText(R.id.tv_time, item.releaseTime)
            .setGone(R.id.iv_read, item.isRead)
        // Without an icon URL the bundled notice logo is set directly. With one, Glide loads it
        // with 5dp rounded corners and falls back to that logo while loading or on error.
        if (item.noticeIcon.isNullOrEmpty()) {
            holder.setImageResource(R.id.iv_notice, R.drawable.notice_logo)
        } else {
            Glide.with(context).load(item.noticeIcon)
                .transform(RoundedCorners(ConvertUtils.dp2px(5F)))
                .placeholder(R.drawable.notice_logo)
                .error(R.drawable.notice_logo)
                .into(holder.getView<ImageView>(R.id.iv_notice))
        }
        // A title over 15 characters shows its first 14 plus "...".
        if (item.newsTitle.length > 15) {
            holder.setText(R.id.tv_title, item.newsTitle.substring(0, 14) + "...")
        } else {
            holder.setText(R.id.tv_title, item.newsTitle)
        }

    }
}
