/*
 * Fragment counterpart of the base activity: it gives DialogHolder a lazily created progress
 * dialog and adds toast and loading helpers.
 */
package com.mm.whiteboard.common

import android.app.Activity
import android.app.Dialog
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.media.DialogHolder

import com.mm.whiteboard.R

abstract class BaseFragment : Fragment(), DialogHolder {

    /**
     * requireContext throws if the fragment is not attached when the dialog is first accessed.
     */
    override val dialog by lazy { Dialog(requireContext(), R.style.style_progress_dialog) }

    open fun dismissLoading() {
        dismissDialog()
    }

    open fun showMessageInActivity(activity: Activity, text: String) {
        showDialog(activity, text)
    }

    fun showToast(text: String) {
        Toast.makeText(requireActivity(), text, Toast.LENGTH_SHORT).show()
    }
}
