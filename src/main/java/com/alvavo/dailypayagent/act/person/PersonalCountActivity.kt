/*
 * Shows account details: a masked phone number, a phone action that depends on whether a number is
 * stored, and a header image that can be replaced. Tapping the image label starts
 * TakePictureManager. Results arriving in onActivityResult are forwarded to it, and its callback
 * uploads the bitmap through CashViewModel. The uploaded URL comes back through mImageUrlResult
 * and is drawn into the image view.
 */
package com.alvavo.dailypayagent.act.person

import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.base.ActivityManager
import com.alvavo.dailypayagent.base.BaseVmActivity
import com.alvavo.dailypayagent.common.TakePictureManager
import com.alvavo.dailypayagent.common.UserInfoStore
import com.alvavo.dailypayagent.viewmodel.CashViewModel

class PersonalCountActivity : BaseVmActivity<CashViewModel>(){
    override fun layoutRes(): Int {
        return R.layout.activity_personal
    }

    override fun viewModelClass(): Class<CashViewModel> = CashViewModel::class.java
    override fun initView() {
        super.initView()
        val tv_header = findViewById<AppCompatTextView>(R.id.tv_header)
        tv_header.text = "账户资料"
        val iv_back = findViewById<AppCompatImageView>(R.id.iv_back)
        iv_back.setOnClickListener {
            finish()
        }
        // Tapping the header image label starts TakePictureManager; the chosen bitmap returns
        // through onActivityResult and the manager's callback below.
        val tv_iamge_header = findViewById<TextView>(R.id.tv_iamge_header)
        tv_iamge_header.setOnClickListener {
            takePictureManager.takePic()
        }
    }
    // Made with the screen, so onActivityResult has it even when the result comes back to a
    // recreated screen.
    private val takePictureManager = TakePictureManager(this, object : TakePictureManager.TakePictureCallBackListener {
        // A null bitmap is ignored; otherwise it is passed to uploadFile, whose URL result arrives
        // through mImageUrlResult in observe.
        override fun successful(bitmap: Bitmap?) {
            bitmap?.let { mViewModel.uploadFile(bitmap) }
        }
    })
    /**
     * Runs on every resume, so the number and phone action are read again from UserInfoStore when
     * coming back from the verify screens; the click listener is replaced each time.
     */
    override fun onResume() {
        super.onResume()
        val userInfo = UserInfoStore.userInfo
        userInfo?.let {
            it.phoneNumber?.let {
                // Numbers longer than 7 characters keep the first 3 and last 4 with four stars
                // between, so "13812345678" becomes "138****5678"; 7 characters or fewer show
                // unmasked, and a null number leaves the text untouched.
                if (it.length > 7){
                    val tv_news_time = findViewById<TextView>(R.id.tv_news_time)
                    tv_news_time.text = "${it.substring(0, 3)}****${
                        it.subSequence(
                            it.length - 4,
                            it.length
                        )
                    }"
                }else{
                    val tv_news_time = findViewById<TextView>(R.id.tv_news_time)
                    tv_news_time.text = it
                }

            }
        }
        // A missing user or an empty number leads to the bind flow with Type "Bind"; otherwise the
        // change flow receives the current number as Phone, and the else branch is reached only
        // when that number was non-empty.
        if (userInfo?.phoneNumber.isNullOrEmpty()){
            val tv_phone_title = findViewById<TextView>(R.id.tv_phone_title)
            tv_phone_title.text = "绑定手机号"
            tv_phone_title.setOnClickListener {
                ActivityManager.start(VerifyNewPhoneActivity::class.java,mapOf("Type" to "Bind"))
            }
        }else{
            val tv_phone_title = findViewById<TextView>(R.id.tv_phone_title)
            tv_phone_title.text = "更换绑定手机号"
            tv_phone_title.setOnClickListener {
                ActivityManager.start(VerifyOldPhoneActivity::class.java, mapOf("Phone" to userInfo?.phoneNumber!!))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, so TakePictureManager can pick out its own requests and call
        // successful.
        takePictureManager.attachToActivityForResult(requestCode, resultCode, data)
    }

    override fun observe() {
        super.observe()
        // Each uploaded URL is stored and loaded by Glide into iv_image, with corners rounded by 5
        // dp converted to pixels for the screen density.
        mViewModel.mImageUrlResult.observe(this, Observer {
            mImageUrl = it
            Glide.with(this)
                        .load(it)
                .transform(
                    RoundedCorners(ConvertUtils.dp2px(5F))
                )
                .into(findViewById<ImageView>(R.id.iv_image))
        })
    }
    //图片url
    private var mImageUrl:String? = null
}
