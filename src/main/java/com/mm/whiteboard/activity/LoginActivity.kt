/*
 * Lets a user sign in with a login name and password, then opens the home screen. The login button
 * set up in initData calls doLogin, which posts both fields to the login API inside launchMain. On
 * success it stores the returned data as JSON in SharedPrefs, clears SessionManager's login and
 * user info and posts a Constants event to subscribers such as MainActivity. It then opens
 * MainActivity and finishes. A second back press inside a timed window exits the app.
 */
package com.mm.whiteboard.activity

import android.view.KeyEvent
import android.view.View
import app.ext.launchMain
import app.ext.toRequestBody
import app.media.GsonHelper
import app.media.SessionManager
import app.media.SharedPrefs
import app.model.Constants
import app.network.ApiClient
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityLoginBinding
import org.greenrobot.eventbus.EventBus

/**
 * @description 登录页面
 * @packageName com.mm.whiteboard.activity
 * @fileName LoginActivity
 */
class LoginActivity : BaseActivity() {

    private val binding by lazy { ActivityLoginBinding.inflate(layoutInflater) }

    /** 上次返回按键时间 */
    private var lastBackPressTime:Long = 0

    override fun createContentView(): View {
        return binding.root
    }

    override fun initView() {}

    override fun initListener() {}

    override fun initData() {
        binding.btnLogin.setOnClickListener { doLogin() }
    }

    /**
     * 双击退出程序
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTime = System.currentTimeMillis()
            // More than 2000 ms since the last press counts as a first press: with the last press
            // at 10000 and now at 12500, the toast shows and the time resets to 12500.
            if (currentTime-lastBackPressTime > 2000L) {
                showToast("再按一次退出程序")
                lastBackPressTime = currentTime
            } else {
                // A second press under 500 ms after the first is ignored and keeps the stored
                // time. After a press at 10000, a press at 10300 does nothing, while one at 11000
                // exits.
                if (currentTime - lastBackPressTime >= 500) {
                    SessionManager.exitApp(this)
                }
                return false//不处理
            }
        }
        return false //不拦截
    }

    /**
     * 登录
     */
    private fun doLogin() {
        // onError only toasts and hides the loading view. Both fields are sent exactly as typed,
        // empty strings included.
        launchMain(
            onError = { exception: Exception ->
                showToast("网络请求失败")
                dismissLoading()
            },
            block = {
                showMessageInActivity(this@LoginActivity, "登录中")

                val paramsMap: MutableMap<String, String> = HashMap()
                paramsMap["loginName"] = binding.etUser.text.toString()
                paramsMap["password"] = binding.etPassword.text.toString()

                val apiResponse = ApiClient.apiService
                    .loginByApp(paramsMap.toRequestBody())

                dismissLoading()
                if (apiResponse.isSuccess) {
                    showToast("登录成功")

                    //登录认证信息
                    SharedPrefs.put("sp_login_info", GsonHelper.toJson(apiResponse.data))
                    //用户信息
                    SharedPrefs.put("sp_user_info", GsonHelper.toJson(apiResponse.data?.userInfo))

                    // Runs only after both SharedPrefs writes above, so SessionManager's login and
                    // user info are cleared once the new JSON is stored.
                    SessionManager.clearLoginInfo()
                    SessionManager.clearUserInfo()

                    //刷新首页用户信息
                    EventBus.getDefault().post(Constants())

                    launchClass(MainActivity::class.java)
                    finish()
                } else {
                    showToast(apiResponse.msg)
                }
            }
        )
    }

}
