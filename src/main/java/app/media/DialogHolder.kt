/*
 * Gives any holder of a Dialog default helpers that show it as a centered tip box, change its hint
 * text and dismiss it. showDialog must run first, since it inflates dialog_tips, which holds the
 * hint_text view that setDialogText looks up. Every method acts on whatever dialog the implementer
 * supplies.
 */
package app.media

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.TextView
import com.mm.whiteboard.R

interface DialogHolder {
    val dialog: Dialog?

    fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
    }

    fun setDialogText(text: String) {
        if (dialog != null) {
            val hintTv = dialog?.findViewById<View>(R.id.hint_text) as TextView
            // An empty string leaves the previous hint text in place.
            if (!TextUtils.isEmpty(text)) {
                hintTv.text = text
            }
        }
    }

    fun showDialog(activity: Activity, text: String) {
        val outMetrics = DisplayMetrics()
        val wm = activity.windowManager
        wm.defaultDisplay.getMetrics(outMetrics)
        val width = outMetrics.widthPixels
        val height = outMetrics.heightPixels

        dialog?.setContentView(R.layout.dialog_tips)
        val window: Window = dialog?.window!!
        val lp = window.attributes
        window.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it, so with the outside-touch setting above the
        // dialog closes only through dismissDialog.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }

        val hintTv = dialog!!.findViewById<View>(R.id.hint_text) as TextView
        if (!TextUtils.isEmpty(text)) {
            hintTv.text = text
        }

        // Size is a fraction of the screen: a 1080 x 2340 portrait display gives a window of 648 x
        // 702 pixels.
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.height = (height * 0.3).toInt() //高度设置为屏幕的0.3
            lp.width = (width * 0.6).toInt() //宽度设置为屏幕的0.6
        } else {
            lp.height = (height * 0.45).toInt() //高度设置为屏幕的0.45
            lp.width = (width * 0.4).toInt() //宽度设置为屏幕的0.4
        }
        window.attributes = lp
        dialog?.show()
    }
}
