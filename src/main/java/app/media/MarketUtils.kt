package app.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

object MarketUtils {
    // 只支持国内市场
    fun openAppStore(context: Context) {
        var jump = false

        //遍历手机中应用市场 查询是否支持该apk
        val markets = getInstalledMarkets(context)
        for (i in markets.indices) {
            // The first match in query order wins and the loop stops, so only one activity is
            // started.
            if (markets[i] == "com.tencent.android.qqdownloader" || markets[i] == "com.oppo.market" || markets[i] == "com.xiaomi.market" || markets[i] == "com.bbk.appstore") {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "com.mm.whiteboard")
                    )
                )
                jump = true
                break
            }
        }
        if (!jump) {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + "com.mm.whiteboard")
            context.startActivity(intent)
        }
    }

    /**
     * 获得当前设备安装的应用市场包名集合
     */
    fun getInstalledMarkets(context: Context?): ArrayList<String> {
        val markets = ArrayList<String>()
        // With no context or no matching activity the result is an empty list, which sends
        // openAppStore to the web fallback.
        if (context == null) {
            return markets
        }
        val uri = Uri.parse("market://details?id=")
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.setData(uri)

        //通过 queryIntentActivities 获得系统中所有符合 intent 的 activity
        val packageManager = context.packageManager
        val resInfos = packageManager.queryIntentActivities(intent, 0)
        if (resInfos.size == 0) {
            return markets
        }
        // Each resolved activity adds its package name, so a package with two matching activities
        // appears twice; an empty name or one whose lookup threw is skipped.
        for (i in resInfos.indices) {
            //获取应用市场的包名
            var name = ""
            try {
                name = resInfos[i].activityInfo.packageName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (!TextUtils.isEmpty(name)) {
                markets.add(name)
            }
        }
        return markets
    }
}
