/*
 * Shows either the service agreement or the privacy policy by reading a bundled assets text file
 * and rendering it as HTML. An int extra picks which one, and the lazily inflated binding is the
 * one layout shared by createContentView and initView.
 */
package com.mm.whiteboard.activity

import android.text.Html
import android.view.View
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityProtocolBinding
import java.io.InputStreamReader

class ProtocolActivity : BaseActivity() {

    /**
     * If the extra is missing it defaults to 1, which shows the service agreement; any value other
     * than 1 selects the privacy policy.
     */
    private val type by lazy { intent.getIntExtra("extras.type", 1) }

    val binding by lazy {
        ActivityProtocolBinding.inflate(layoutInflater)
    }

    override fun createContentView(): View {
        return binding.root
    }

    override fun initView() {
        if (type == 1){
            binding.tvTitle.text = "服务协议"
            //读取assets目录下的html文件
            val inputStream = assets.open("txt/1.txt")
            // use closes the reader, and with it the asset stream, even when reading throws.
            InputStreamReader(inputStream.buffered(), Charsets.UTF_8).use {
                binding.tvContent.text = Html.fromHtml(it.readText())
            }
        }else {
            binding.tvTitle.text = "隐私政策"
            //读取assets目录下的html文件
            val inputStream = assets.open("txt/2.txt")
            InputStreamReader(inputStream.buffered(), Charsets.UTF_8).use {
                binding.tvContent.text = Html.fromHtml(it.readText())
            }
        }
    }

    override fun initListener() {
    }

    override fun initData() {
        binding.firstText.setOnClickListener {
            finish()
        }
    }
}
