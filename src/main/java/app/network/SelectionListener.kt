package app.network

/**
 * Receives a chosen id, a reset, or a dismissal.
 */
interface SelectionListener {

    fun onSelected(selectionId: Int)

    fun onReset()

    fun onDismiss()
}
