package app.network

/**
 * Receives a download's progress in percent, its failure, or its success.
 */
interface SelectionListener {

    fun onProgress(progress: Int)

    fun onFailure()

    fun onSuccess()
}
