/*
 * Downloads an APK over HTTP on a background thread into an external cache folder, or into public
 * Downloads as a fallback. It reports progress, the finished file or a coded failure to the
 * listener. doInBackground streams the body in 1 KB chunks and stores any failure in a field
 * instead of throwing. onPostExecute checks that field first, while onCancelled removes a returned
 * file.
 */
package de.elvivio.core.updater

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class BuildDownloadTask(
        val applicationContext: Context,
        val listener: BuildDownloadListener,
        val usePublicDownloadStorageFallback: Boolean
) : AsyncTask<String, Float, File>() {

  companion object {
    const val TAG = "BuildDownloadTask"
    const val ERROR_FILESYSTEM = 0
    const val ERROR_NETWORK = 1
    const val ERROR_HTTP = 2
    const val ERROR_UNEXPECTED = 3

    const val HTTP_CONNECT_TIMEOUT = 10000
    const val HTTP_READ_TIMEOUT = 15000
  }

  /**
   * Set in doInBackground and read in onPostExecute. When non-null, it is reported instead of any
   * returned file.
   */
  private var exception: BuildDownloadException? = null
  /**
   * Volatile because pause may be called from another thread while the download loop polls this
   * flag.
   */
  @Volatile
  private var isPaused: Boolean = false
  /**
   * Null when the server sends no length, which turns progress reporting off.
   */
  private var fileSize: Long? = null

  fun pause() {
    isPaused = true
  }

  fun resume() {
    isPaused = false
  }

  fun isExternalStorageWritable(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

  fun isExternalStorageReadable(): Boolean {
    val mediaState = Environment.getExternalStorageState()
    return listOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY).contains(mediaState)
  }

  /**
   * Prefers an apks folder in the first external cache dir. A failed mkdirs is ignored, so a
   * missing folder shows up later as a FileNotFoundException, coded ERROR_FILESYSTEM, when the
   * output stream opens.
   */
  private fun getDownloadStorageDir(): File? {
    var downloadStorage = getExternalCacheDir(applicationContext)?.run { File(this, "apks") }

    if (downloadStorage == null && usePublicDownloadStorageFallback) {
      downloadStorage = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)?.toURI())
    }

    downloadStorage?.mkdirs()
    return downloadStorage
  }

  private fun getExternalCacheDir(context: Context): File? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      context.externalCacheDirs.firstOrNull()
    } else {
      context.externalCacheDir
    }
  }

  /**
   * Keeps the leading slash so the name can be appended straight to the folder path. For example,
   * .../files/app-1.2.3.apk gives /app-123.apk. A URL without .apk makes substring throw, which is
   * reported as ERROR_UNEXPECTED.
   */
  @Throws(IOException::class)
  private fun getRelativeFilePath(url: String): String {
    val fileName = url.substring(url.lastIndexOf('/'), url.lastIndexOf(".apk"))
    return "${fileName.filter { it != '.' }}.apk"
  }

  override fun doInBackground(vararg urls: String): File? {
    if (isCancelled) {
      return null
    }

    var connection: HttpURLConnection? = null
    var file: File? = null
    var downloadFile: File? = null
    var inputStream: InputStream? = null
    var outputStream: FileOutputStream? = null

    try {
      val fileUrl = urls[0]
      val filePath = "${getDownloadStorageDir()?.path}${getRelativeFilePath(fileUrl)}"
      val url = URL(fileUrl)
      connection = url.openConnection() as HttpURLConnection
      connection.useCaches = false
      connection.connectTimeout = HTTP_CONNECT_TIMEOUT
      connection.readTimeout = HTTP_READ_TIMEOUT

      fileSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        if (connection.contentLengthLong != -1L) connection.contentLengthLong else null
      } else {
        if (connection.contentLength != -1) connection.contentLength.toLong() else null
      }

      // The catch below wraps this exception again, and the wrapper copies ERROR_HTTP from it.
      if (connection.responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
        throw BuildDownloadException("HTTP error ${connection.responseCode}", IOException()).apply { errorCode = ERROR_HTTP }
      }
      downloadFile = File(filePath)
      inputStream = connection.inputStream
      outputStream = FileOutputStream(downloadFile)

      val data = ByteArray(1024)
      var count = inputStream.read(data, 0, data.size)
      // Counts the bytes read so far, including the chunk read ahead of the next write
      var total = count

      while (count != -1 && !isCancelled && !isPaused) {
        outputStream.write(data, 0, count)
        count = inputStream.read(data, 0, data.size)
        if (count != -1) total += count
        // A zero or unknown size skips progress, which avoids a division by zero. Because total
        // includes the chunk read ahead, progress can reach 1.0 before the last write.
        fileSize?.let { size ->
          if (size > 0L) {
            publishProgress(total.toFloat() / size)
          }
        }
      }

      outputStream.flush()
      inputStream.close()
      outputStream.close()
      // End of stream or cancellation returns the file. After a pause, the partial file is deleted
      // and reported as a failure coded ERROR_NETWORK, since its cause is an IOException.
      if (count == -1 || isCancelled) {
        file = downloadFile
      } else {
        deleteFile(downloadFile)
        exception = BuildDownloadException("Download paused before completion", IOException())
      }
    } catch (ex: Exception) {
      deleteFile(downloadFile)
      exception = BuildDownloadException(ex.message.orEmpty(), ex)
    } finally {
      try { inputStream?.close() } catch (e: IOException) { Log.e(TAG, "Could not close input stream: ${e.message}") }
      try { outputStream?.close() } catch (e: IOException) { Log.e(TAG, "Could not close output stream: ${e.message}") }
    }

    connection?.disconnect()

    return file
  }

  override fun onProgressUpdate(vararg values: Float?) {
    super.onProgressUpdate(*values)
    values.first()?.let { listener.onProgressChanged(it) }
  }

  private fun deleteFile(file: File?) {
    try {
      if (file?.exists() == true) {
        file.delete()
      }
    } catch (e: Exception) {
      Log.e(TAG, "Could not delete build file: ${e.message}")
    }
  }

  /**
   * AsyncTask calls this instead of onPostExecute after a cancel, so a partly written file is
   * removed here.
   */
  override fun onCancelled(result: File?) {
    super.onCancelled(result)
    deleteFile(result)
  }

  override fun onPostExecute(result: File?) {
    super.onPostExecute(result)
    if (!isCancelled) {
      exception?.let {
        listener.onDownloadFailed(it)
        return
      }
      if (result != null) {
        if (result.exists()) {
          listener.onDownloadFinished(result)
        } else {
          listener.onDownloadFailed(BuildDownloadException("File not found.", FileNotFoundException()))
        }
      }
    }
  }

  class BuildDownloadException constructor(
          val msg: String,
          val innerException: Throwable
  ) : Exception(msg, innerException) {

    var errorCode = ERROR_UNEXPECTED

    /**
     * A wrapped BuildDownloadException passes its code through. Security and missing-file errors
     * map to ERROR_FILESYSTEM, and other I/O errors map to ERROR_NETWORK.
     */
    init {
      errorCode = when (innerException) {
        is BuildDownloadException -> innerException.errorCode
        is SecurityException, is FileNotFoundException -> ERROR_FILESYSTEM
        is IOException -> ERROR_NETWORK
        else -> ERROR_UNEXPECTED
      }
    }
  }

  interface BuildDownloadListener {
    fun onDownloadFinished(file: File)
    fun onProgressChanged(progress: Float)
    fun onDownloadFailed(exception: BuildDownloadException)
  }
}
