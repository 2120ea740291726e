/*
 * Builds the app's Retrofit service on demand: apiService creates retrofit, which creates
 * okHttpClient, so nothing is set up until the first API call. Every request passes through one
 * interceptor that adds the Authorization header from SessionManager, logs the URL and method, and
 * picks the timeouts.
 */
package app.network

import android.util.Log
import app.config.ApiConfig
import app.media.SessionManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Multipart
import retrofit2.http.Streaming
import java.util.concurrent.TimeUnit

object ApiClient {

    // 创建OkHttpClient
    private val okHttpClient: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(20, TimeUnit.SECONDS) //连接超时
        builder.readTimeout(20, TimeUnit.SECONDS)    //读取超时
        builder.writeTimeout(20, TimeUnit.SECONDS)   //写入超时
        // 添加请求头

        builder.addInterceptor(Interceptor { chain: Interceptor.Chain ->
            val invocation = chain.request().tag(
                Invocation::class.java
            )
            // Retrofit tags each request with the interface method that was invoked; a request
            // without that tag yields no annotations and keeps the short timeouts.
            val methodAnnotations = invocation?.method()?.annotations ?: arrayOf()

            // A Streaming or Multipart method, such as ApiService.downloadFile, switches to
            // 6000-second limits instead of the 20 seconds set above.
            var isShort = true//下载或上传文件时延长超时时间
            for (annotation in methodAnnotations) {
                if (annotation is Streaming || annotation is Multipart) {
                    isShort = false
                }
            }

            val request = chain.request().newBuilder()
                .header("Authorization", SessionManager.getToken())
                .header("from", "mxjb-app")
                .build()
            logRequest(request)
            if (isShort) {
                chain.proceed(request)
            } else {
                // These overrides apply to this call's chain only; the shared client keeps its
                // 20-second defaults.
                chain.withConnectTimeout(6000, TimeUnit.SECONDS)
                    .withReadTimeout(6000, TimeUnit.SECONDS)
                    .withWriteTimeout(6000, TimeUnit.SECONDS).proceed(request)
            }
        })
        builder.build()
    }

    // 创建Retrofit
    private val retrofit: Retrofit by lazy {
        val builder = Retrofit.Builder()
        builder.baseUrl(ApiConfig.BASE_URL)
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.client(okHttpClient)
        builder.build()
    }

    // 提供ApiService实例
    val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }

    // 日志输出
    private fun logRequest(request: Request) {
        Log.i(
            "HttpClient", """
            doRequest
            url: ${request.url}
            method: ${request.method}
            
        """.trimIndent()
        )
    }
}
