// Stand-in for OkGo's FileCallback (com.lzy.okgo.callback), not served by any registry here:
// writes the response body to destFileDir/destFileName, reporting the progress on the main thread.
package com.lzy.okgo.callback

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import java.io.File
import java.io.IOException

/**
 * Copies the body to destFileDir/destFileName on OkHttp's worker thread and posts progress to the
 * main thread each time the whole percent changes, whereas OkGo itself spaces its progress reports
 * by elapsed time.
 */
abstract class FileCallback(private val destFileDir: String, private val destFileName: String) :
    AbsCallback<File>() {

    abstract fun onSuccess(response: Response<File>)

    open fun onError(response: Response<File>) {}

    open fun downloadProgress(progress: Progress) {}

    override fun convertResponse(response: okhttp3.Response): File {
        val body = response.body ?: throw IOException("empty response body")
        val dir = File(destFileDir)
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, destFileName)
        val total = body.contentLength()
        var done = 0L
        var lastPercent = -1
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                    done += read
                    // one report per whole percent, so the main thread is not flooded
                    val fraction = if (total > 0) done.toFloat() / total else 0f
                    val percent = (fraction * 100).toInt()
                    if (percent != lastPercent) {
                        lastPercent = percent
                        OkGo.getInstance().mainHandler.post { downloadProgress(Progress(fraction)) }
                    }
                }
            }
        }
        return file
    }

    override fun deliverSuccess(response: Response<File>) = onSuccess(response)

    override fun deliverError(response: Response<File>) = onError(response)
}
