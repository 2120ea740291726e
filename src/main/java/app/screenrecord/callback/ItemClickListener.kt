/*
 * Callback receiving the clicked view, which may be null, and its position.
 */
package app.screenrecord.callback

import android.view.View

interface ItemClickListener {
    fun onItemClick(
        view: View?,
        position: Int
    )
}
