/*
 * Keeps the signed-in session in memory, loading login and user data lazily from JSON that
 * SharedPrefs stores under sp_login_info and sp_user_info. getLoginInfo and the userInfo getter
 * parse once and keep the result until it is cleared. An empty stored string leaves the cache
 * null, so the next read tries again. clearSession drops both caches and both keys, then opens the
 * login screen.
 */
package app.media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.mm.whiteboard.activity.LoginActivity
import com.mm.whiteboard.entity.LoginInfo
import com.mm.whiteboard.entity.UserInfo
import kotlin.system.exitProcess

object SessionManager {

    private var loginInfo: LoginInfo? = null

    fun getLoginInfo(): LoginInfo? {
        // Checked again inside the lock, so two threads that both saw null parse the JSON only
        // once.
        if (loginInfo == null) {
            synchronized(SessionManager::class.java) {
                if (loginInfo == null) {
                    val loginInfoJson = SharedPrefs.get("sp_login_info", "") as String?
                    if (!TextUtils.isEmpty(loginInfoJson)) {
                        val type = object : TypeToken<LoginInfo?>() {}.type
                        val loginInfoTemp = GsonHelper.fromJson<LoginInfo?>(loginInfoJson!!, type)
                        if (loginInfoTemp != null) {
                            loginInfo = loginInfoTemp
                        }
                    }
                }
            }
        }
        return loginInfo
    }

    var userInfo: UserInfo? = null
        get() {
            if (field == null) {
                synchronized(SessionManager::class.java) {
                    if (field == null) {
                        val userInfoJson = SharedPrefs.get("sp_user_info", "") as String?
                        if (!TextUtils.isEmpty(userInfoJson)) {
                            val type = object : TypeToken<UserInfo?>() {}.type
                            val userInfoTemp: UserInfo? = GsonHelper.fromJson<UserInfo?>(userInfoJson!!, type)
                            if (userInfoTemp != null) {
                                field = userInfoTemp
                            }
                        }
                    }
                }
            }
            return field
        }
        /**
         * Only code here can assign it; clearUserInfo and clearSession reset it to null.
         */
        private set

    fun exitApp(context: Context): Unit {
        val backHome = Intent(Intent.ACTION_MAIN)
        backHome.addCategory(Intent.CATEGORY_HOME)
        backHome.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        context.startActivity(backHome);
        android.os.Process.killProcess(android.os.Process.myPid());
        exitProcess(0)
    }

    fun clearSession(context: Context) {
        loginInfo = null
        userInfo = null
        SharedPrefs.remove("sp_login_info")
        SharedPrefs.remove("sp_user_info")
        launchLogin(context)
    }

    // 只读取内存中的登录信息，不从本地存储加载
    fun getToken(): String {
        // Until getLoginInfo or isLoggedIn has run, this returns an empty string, which ApiClient
        // then sends as the Authorization header.
        return loginInfo?.token ?: ""
    }

    /**
     * Prefers userInfo, which loads from storage if needed, then the user inside the login info,
     * else 0.
     */
    fun getUserId(): Long {
        var userId = 0L
        if (userInfo != null) {
            userId = if (userInfo != null) userInfo!!.userId else 0L
        } else if (getLoginInfo() != null) {
            userId = getLoginInfo()?.userInfo?.userId ?: 0L
        }
        return userId
    }

    fun getNickName(): String {
        return userInfo?.nickName ?: ""
    }

    val isLoggedIn: Boolean
        get() {
            // Any non-null token, even an empty one, counts as logged in.
            return getLoginInfo()?.token != null
        }

    fun launchLogin(context: Context) {
        val bundle = Bundle()
        val intent = Intent(context, LoginActivity::class.java)
        intent.putExtras(bundle)
        // CLEAR_TASK, which needs NEW_TASK, removes the existing activities so back cannot return
        // to screens of the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    // 清除缓存后重新从本地存储加载
    fun clearLoginInfo() {
        loginInfo = null
        // Reading again after nulling the cache reloads it from whatever storage now holds.
        getLoginInfo()
    }

    // 清除缓存后重新从本地存储加载
    fun clearUserInfo() {
        userInfo = null
        userInfo
    }
}
