/*
 * Base screen whose onCreate sets the content view, styles the status bar, then runs initView,
 * initData and initListener in that order. Subclasses supply the view and the three init steps.
 * Helpers start other activities and show toasts. Loading and message calls go through the
 * DialogHolder methods, which use a progress dialog built lazily on first use.
 */
package com.mm.whiteboard.common

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar

import app.media.DialogHolder

import com.mm.whiteboard.R

abstract class BaseActivity : AppCompatActivity(), DialogHolder {

    /**
     * Built lazily, so the dialog is only created after the activity exists and is first touched.
     */
    override val dialog by lazy { Dialog(this, R.style.style_progress_dialog) }

    val statusBarColor: Int = R.color.colorPrimary

    abstract fun createContentView(): View

    abstract fun initData();

    abstract fun initView();

    abstract fun initListener();

    open fun dismissLoading() {
        dismissDialog()
    }

    fun launchIntent(intent: Intent) {
        startActivity(intent)
    }

    fun launchClass(clazz: Class<*>) {
        launchClassWithBundle(clazz, null)
    }

    fun launchClassWithBundle(mClass: Class<*>, mBundle: Bundle?) {
        val mIntent = Intent(this, mClass)
        // A null bundle leaves the intent without extras.
        mBundle?.let {
            mIntent.putExtras(it)
        }
        startActivity(mIntent)
    }

    open fun showMessage(text: String) {
        setDialogText(text)
    }

    open fun showMessageInActivity(activity: Activity, text: String) {
        showDialog(activity, text)
    }

    fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view must be set before initView runs, or subclasses could not find their widgets
        // there.
        setContentView(createContentView())
        val bar = ImmersionBar.with(this)
        bar.statusBarColor(statusBarColor)
        bar.statusBarDarkFont(true)
        bar.fitsSystemWindows(true)
        bar.init()
        initView()
        initData()
        initListener()
    }


}
