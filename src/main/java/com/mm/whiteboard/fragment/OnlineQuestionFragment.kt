/*
 * Looks up one question by the number typed into a search field and shows its picture; tapping the
 * picture returns its URL to the host activity as its result. The keyboard's search action starts
 * doSearch, which checks the input, shows a loading message, calls the API and passes a found
 * detail to showResult. Errors thrown during the request, including a bad number, end in a toast
 * and dismissLoading.
 */
package com.mm.whiteboard.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.bumptech.glide.Glide
import com.mm.whiteboard.common.BaseFragment
import com.mm.whiteboard.databinding.FragmentOnlineQuestionBinding
import com.mm.whiteboard.entity.QuestionDetail
import app.ext.launchMain
import app.network.ApiClient

class OnlineQuestionFragment : BaseFragment() {

    private val binding by lazy {
        FragmentOnlineQuestionBinding.inflate(layoutInflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.etQuestion.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch()
                }
                // Returning false leaves the editor's default action handling in place after the
                // search starts.
                return false
            }
        })
    }

    private fun doSearch() {
        val value = binding.etQuestion.text.toString()
        // Only blank text is stopped here. Text with spaces around a number, such as " 12", passes
        // this check but fails toLong below.
        if (value.isBlank()) {
            showToast("请输入题目编号")
            return
        }

        // The error lambda gets the thrown value. A NumberFormatException from toLong reports the
        // input as invalid, and anything else reports a network failure.
        launchMain({
            showToast(if (it is NumberFormatException) "请输入正确的题目编号" else "网络请求失败")
            dismissLoading()
        }) {
            showMessageInActivity(requireActivity(), "搜索中...")

            // toLong throws NumberFormatException for text that is not a whole number in Long
            // range. When it throws, no request is made and the input is reported as invalid.
            val result = ApiClient.apiService.getQuestionPicDetail(value.toLong())
            if (result.isSuccess) {
                if (result.data != null) {
                    showResult(result.data!!)
                } else {
                    showToast("未找到相关数据")
                }
            } else {
                showToast(result.msg)
            }
            dismissLoading()
        }
    }

    private fun showResult(detail: QuestionDetail) {
        binding.ivResult.visibility = View.VISIBLE
        Glide.with(this).load(detail.picUrl).into(binding.ivResult)

        // Tapping the result returns its picture URL to the calling activity
        binding.ivResult.setOnClickListener {
            val intent = Intent()
            intent.putExtra("question_result", detail.picUrl)
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        }
    }
}
