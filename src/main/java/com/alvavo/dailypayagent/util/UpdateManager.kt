/*
 * Checks a server for a newer app version and, once the user agrees, downloads and installs the
 * APK. UpdateApk sends a GET with fixed type and role parameters plus the agent id. On a
 * successful, newer response it opens a confirmation dialog whose OK button first builds a
 * progress dialog and then starts the download. The download callbacks update and dismiss that
 * dialog through the shared fields. On success the file is installed only if its package name and
 * signatures match the running app.
 */
package com.alvavo.dailypayagent.util

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.view.LayoutInflater
import android.widget.ProgressBar

import com.blankj.utilcode.util.AppUtils
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.alvavo.dailypay.common.dialog.BaseDialog
import com.alvavo.dailypayagent.R
import com.alvavo.dailypayagent.bean.json.UpdataBean
import com.alvavo.dailypayagent.common.Constant
import com.alvavo.dailypayagent.common.util.isNewerVersion

import java.io.File

/**
 * isToast only gates the request-error and already-latest messages; an exception while handling
 * the response is always toasted.
 */
class UpdateManager(private val mContext: Context, private val isToast: Boolean) {
    /**
     * Both fields are set by showDownloadDialog and stay null until OK is tapped, so the download
     * callbacks reach them through safe calls.
     */
    private var mDownloadDialog: Dialog? = null
    private var mProgress: ProgressBar? = null

    /**
     * 更新版本
     */
    fun UpdateApk() {
        val httpParams = HttpParams()
        httpParams.put("type", "1")
        httpParams.put("Role", "2")
        httpParams.put("AgentID", mContext.getString(R.string.agentId))
        OkGo.get<String>(Constant.updateApk).params(httpParams).tag(this).execute(object : StringCallback() {
            override fun onError(response: Response<String>?) {
                super.onError(response)
                if (isToast) {
                    ToastUtil.showShort(response?.body())
                }
            }

            override fun onSuccess(response: Response<String>?) {
                try {
                    // A null body gives a null result, which is ignored, while malformed JSON
                    // throws and is toasted below; a response with success false shows nothing.
                    val resultObj = Gson().fromJson<UpdataBean>(response?.body(), UpdataBean::class.java)
                    if (resultObj != null) {
                        if (resultObj.success) {
                            // The dialog opens only when isNewerVersion reports the server version
                            // as newer than the installed version name.
                            if (isNewerVersion(resultObj.data.version, AppUtils.getAppVersionName())) {
                                showNoticeDialog(resultObj.data.url,mContext.resources.getString(R.string.app_name) + "版本更新\n" + resultObj.data.description)
                            } else {
                                if (isToast) {
                                    ToastUtil.showShort("已是最新版本！")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    ToastUtil.showShort(e.toString())
                }
            }
        })
    }

    /**
     * 更新提示
     */
    private fun showNoticeDialog(downloadApkUrl:String,content:String) {
        BaseDialog(mContext,"更新提示",content,object : BaseDialog.OnOkClickListener {
            override fun onOkClick() {
                // The progress dialog is created before the download starts because the progress
                // callback writes into mProgress and skips the update while it is null.
                showDownloadDialog()
                downloadApk(downloadApkUrl)
            }
        }).show()
    }

    /**
     * 下载APK
     */
    private fun downloadApk(downloadApkUrl: String) {
        // The APK is always saved as app.apk in the download folder of external storage, so each
        // update overwrites the previous file; mkdir creates only that one folder level.
        val cachePath = Environment.getExternalStorageDirectory().toString() + "/download"
        val file = File(cachePath)
        if (!file.exists()) {
            file.mkdir()
        }
        OkGo.get<File>(downloadApkUrl).execute(object : FileCallback(cachePath, "app.apk") {
            override fun downloadProgress(progress: Progress) {
                super.downloadProgress(progress)
                // fraction runs from 0 to 1, so 0.37 shows as 37 on the bar.
                mProgress?.progress = (progress.fraction * 100).toInt()
            }

            override fun onSuccess(response: Response<File>) {
                mDownloadDialog?.dismiss()
                // Rebuilds the same folder and name the FileCallback was given instead of reading
                // the response body.
                val apk = File(file,"app.apk")
                // An APK whose package or signatures differ from this app is deleted instead of
                // installed.
                if (isSignedLikeThisApp(apk)) {
                    AppUtils.installApp(apk)
                } else {
                    apk.delete()
                }
            }
            override fun onError(response: Response<File>) {
                super.onError(response)
                mDownloadDialog?.dismiss()
            }
        })
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private fun isSignedLikeThisApp(apk: File): Boolean {
        // Any exception, an unreadable archive or a missing signature array gives false.
        return try {
            val pm = mContext.packageManager
            val archive = pm.getPackageArchiveInfo(apk.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
            if (archive.packageName != mContext.packageName) return false
            val installed = pm.getPackageInfo(mContext.packageName, PackageManager.GET_SIGNATURES)
            val archiveSigs = archive.signatures ?: return false
            val installedSigs = installed.signatures ?: return false
            // Signatures are compared as sets, so their order does not matter, and an empty
            // archive set is rejected even though it would equal an empty installed set.
            archiveSigs.isNotEmpty() && archiveSigs.toSet() == installedSigs.toSet()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 显示下载进度
     */
    private fun showDownloadDialog() {
        val builder = AlertDialog.Builder(mContext)
        val v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null)
        mProgress = v.findViewById(R.id.soft_update_cancel)
        builder.setView(v)
        mDownloadDialog = builder.create()
        // Neither the back key nor a tap outside closes the dialog, so it stays until the download
        // succeeds or fails.
        mDownloadDialog?.setCancelable(false)
        mDownloadDialog?.setCanceledOnTouchOutside(false)
        mDownloadDialog?.show()
    }
}
