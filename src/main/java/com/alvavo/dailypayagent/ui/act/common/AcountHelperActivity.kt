/*
 * Shows the account help screen, where tapping the phone text asks for the PHONE permission group
 * and, once it is granted, shows a dialog offering to call operations. The dialog is stored in a
 * field and shown again on later taps.
 */
package com.alvavo.dailypayagent.ui.act.common

import android.content.Intent
import android.net.Uri
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.PermissionUtils
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypayagent.BaseActivity
import com.alvavo.dailypayagent.R

class AcountHelperActivity : BaseActivity() {
    override fun initView() {
        setContentView(this, R.layout.activity_acount_helper, null)
        setHeaderTitleText("账号帮助")
        findViewById<AppCompatTextView>(R.id.tv_callphones).setOnClickListener{
            PermissionUtils.permission("PHONE").callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    // Built only on the first grant, so later taps reuse the same dialog instead
                    // of stacking new ones.
                    if(dialog==null){
                        dialog= BaseDialog(this@AcountHelperActivity,"联系运营","请电话联系运营找回账号密码，运营电话：400-0000-000","立即拨打","稍后联系",object :BaseDialog.OnOkClickListener{
                            override fun onOkClick() {
                                val phoneNumber = "tel:400-0000-000"
                                // ACTION_CALL starts the call straight away, which needs the phone
                                // permission granted above.
                                val intent = Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber))
                                startActivity(intent)
                            }

                        },null)
                    }
                    dialog?.show()

                }

                // When the permission is refused, nothing is shown.
                override fun onDenied() {

                }

            }).request()
        }
    }
    /**
     * Stays null until the permission is first granted.
     */
    var dialog:BaseDialog?= null

}
