package app.download

import app.media.FileUtils
import app.network.ApiClient
import app.network.SelectionListener
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object DownloadManager {

    /**
     * Keyed by url.hashCode(), so two URLs with equal hashes count as one download. The main thread
     * and the pool threads both change it.
     */
    private val listeners = ConcurrentHashMap<Int, SelectionListener>()

    /**
     * The queue is unbounded, so the pool never grows past its 5 core threads; extra writes wait
     * in the queue.
     */
    private val executor = ThreadPoolExecutor(5, 20, 0L, TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(), DownloadThreadFactory)

    fun download(url: String, destFile: File, progressListener: SelectionListener) {
        // A repeat call for a URL already in progress returns silently, and its listener is never
        // called.
        if (listeners.get(url.hashCode()) != null)
            return
        listeners.put(url.hashCode(), progressListener)
        FileUtils.ensureFile(destFile)
        ApiClient.apiService.downloadFile(url).enqueue(DownloadCallback(url, progressListener, destFile))
    }

    private fun writeBody(response: Response<ResponseBody>, filePath: String, listener: SelectionListener?) {
        if (response.body() == null) {
            listener?.onFailure()
            return
        }

        var outputStream: FileOutputStream? = null
        val inputStream: InputStream = response.body()!!.byteStream()
        val length = response.body()!!.contentLength()

        try {
            outputStream = FileOutputStream(filePath)
            val buf = ByteArray(1024 * 4)
            var count: Long = 0
            var len: Int
            while (true) {
                len = inputStream.read(buf)
                if (len == -1) {
                    // done: streams are closed in finally, no failure is reported. Without a known
                    // length, the end of the stream is the only sign of success.
                    if (length <= 0)
                        listener?.onSuccess()
                    return
                }
                outputStream.write(buf, 0, len)

                count += len.toLong()
                // Percent is computed from bytes so far over contentLength. For example, 2048 of
                // 8192 bytes gives 25. A chunked response has no length (-1), so none is reported.
                if (length > 0)
                    listener?.onProgress((100 * count / length).toInt())
                if (length > 0 && count >= length)
                    listener?.onSuccess()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // only reached after a failed write, once the streams are closed
        listener?.onFailure()
    }

    private class DownloadCallback(
        private val url: String,
        private val progressListener: SelectionListener,
        private val destFile: File
    ) : Callback<ResponseBody> {

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Only 200 with a body is written; any other code clears the entry and resets.
            if (response.code() != 200 || response.body() == null) {
                listeners.remove(url.hashCode())
                progressListener.onFailure()
                return
            }

            // The body is read off the callback thread. The entry stays registered until the write
            // finishes, blocking duplicates meanwhile.
            executor.execute {
                val file = destFile.absolutePath
                writeBody(response, file, progressListener)
                listeners.remove(url.hashCode())
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            // Clearing the entry lets the same URL be downloaded again.
            listeners.remove(url.hashCode())
            progressListener.onFailure()
        }
    }

    private object DownloadThreadFactory : ThreadFactory {
        override fun newThread(r: Runnable): DownloadThread {
            // Every pool thread gets the same name.
            return DownloadThread(r, "mThreadPool")
        }

        internal class DownloadThread(private val runnable: Runnable, name: String) : Thread(name) {
            override fun run() {
                runnable.run()
            }
        }
    }
}
