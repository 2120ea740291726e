/*
 * Home screen that shows the signed-in user's nickname, or a login prompt with the logout icon
 * hidden, and opens the whiteboard, local record and profile screens. onCreate registers with
 * EventBus so the Constants event posted after login reaches updateUserInfo, which reruns
 * refreshUserName; onDestroy unregisters. fetchUserInfo reloads the user detail from the API. A
 * 401 clears the session, and a success stores the JSON and clears SessionManager's user info.
 * Both whiteboard buttons pass their launch through checkPermissions, which first requests the
 * storage, camera and audio permissions if any is missing.
 */
package com.mm.whiteboard.activity

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.ext.launchMain
import app.media.GsonHelper
import app.media.SessionManager
import app.media.SharedPrefs
import app.model.Constants
import app.network.ApiClient
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.mm.whiteboard.R
import com.mm.whiteboard.activity.port.WhiteBoardPortActivity
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityMainBinding
import com.tencent.bugly.crashreport.CrashReport
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @description 首页
 * @packageName com.mm.whiteboard.activity
 * @fileName MainActivity
 */
class MainActivity : BaseActivity() {

    private val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    /** 权限申请 */
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /** 上次返回按键时间 */
    private var lastBackPressTime:Long = 0

    override fun createContentView(): View {
        return binding.root
    }

    override fun initListener() {
        fetchUserInfo()
    }

    override fun initData() {
        // Only the two whiteboard entries wait on permissions. Local record and profile open
        // directly, and the logout icon clears the session through SessionManager.
        binding.btnWhiteBoard.setOnClickListener { checkPermissions { launchClass(WhiteBoardActivity::class.java) } }   //画板
        binding.btnWhiteBoardPort.setOnClickListener {
            checkPermissions { launchClass(WhiteBoardPortActivity::class.java) }
        }
        binding.btnLocalRecord.setOnClickListener { launchClass(LocalRecordActivity::class.java) }
        binding.ivLogout.setOnClickListener { SessionManager.clearSession(this@MainActivity) }
        binding.tvName.setOnClickListener { launchClass(ProfileInfoActivity::class.java) }
    }

    override fun initView() {
        //设置状态栏及布局颜色
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            // Only on API 29 and above do both bars take layoutBackground, and the layout flags
            // let content extend under the navigation bar.
            window.navigationBarColor = ContextCompat.getColor(this, R.color.layoutBackground)
            window.statusBarColor = ContextCompat.getColor(this, R.color.layoutBackground)
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
        //登录相关
        refreshUserName()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)

        // Sends the SessionManager user id to Bugly crash reports as a string, once for each
        // creation of this activity.
        CrashReport.setUserId(SessionManager.getUserId().toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isRegistered check keeps unregister from running on an instance that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 双击退出程序
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTime = System.currentTimeMillis()
            if (currentTime-lastBackPressTime > 2000L) {
                showToast("再按一次退出程序")
                lastBackPressTime = currentTime
            } else {
                // This uses the same window as the first press. A second press 500 to 2000 ms
                // later exits, and a sooner one is ignored without changing the stored time.
                if (currentTime - lastBackPressTime >= 500) {
                    SessionManager.exitApp(this)
                }
                return false//不处理
            }
        }
        return false //不拦截
    }

    /**
     * 检查权限，已授予时执行操作，否则先申请权限
     */
    private fun checkPermissions(action: (() -> Unit)?) {
        // The action runs at once only when hasPermissions returns true. Otherwise it goes to
        // PermissionGrantedCallback and runs only when that callback's onAction is called.
        if (!AndPermission.hasPermissions(this, *permissions)) {
            // A denial only shows a toast, so the action never runs from that branch.
            AndPermission.with(this).runtime().permission(*permissions)
                .onGranted(PermissionGrantedCallback(action))
                .onDenied { showToast("使用此功能需要授予相关权限") }
                .start()
        } else {
            action?.invoke()
        }
    }

    /**
     * 权限授予后执行操作
     */
    private class PermissionGrantedCallback(private val action:(() -> Unit)?) : Action<List<String>> {
        /**
         * The class is nested, not inner, so it holds only the lambda. A null action does nothing
         * here.
         */
        override fun onAction(permissions: List<String>) {
            action?.invoke()
        }
    }

    /**
     * 静默刷新用户信息
     */
    private fun fetchUserInfo() {
        launchMain {
            val apiResponse = ApiClient.apiService
                .getUserDetail(SessionManager.getUserId())
            // The 401 check runs before isSuccess and ends the coroutine after clearing the
            // session. Any other failed code is ignored with no message.
            if (apiResponse.code == 401) {  //token失效
                showToast("登录信息已失效，请重新登录")
                SessionManager.clearSession(this@MainActivity)
                return@launchMain
            }

            if (apiResponse.isSuccess) {
                //保存用户信息
                SharedPrefs.put("sp_user_info", GsonHelper.toJson(apiResponse.data))
                // This runs after the new JSON is saved. Unlike login, the stored login info is
                // left untouched.
                SessionManager.clearUserInfo()
            }
        }
    }

    /**
     * 根据登录状态刷新用户名显示
     */
    private fun refreshUserName() {
        if (SessionManager.isLoggedIn) {
            binding.tvName.text = SessionManager.getNickName()
            binding.ivLogout.visibility = View.VISIBLE
        } else {
            binding.tvName.text = "登录"
            binding.ivLogout.visibility = View.GONE
        }
    }

    /**
     * 刷新个人信息
     */
    @Subscribe
    fun updateUserInfo(event: Constants) {
        // The event's contents are not read, so every posted Constants event just re-reads the
        // login state.
        refreshUserName()
    }

}
