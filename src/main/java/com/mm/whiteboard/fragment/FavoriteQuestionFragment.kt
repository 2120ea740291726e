package com.mm.whiteboard.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import b.c.a.b_2
import b.j.a.b.a.j
import b.j.a.b.e.e_2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mm.whiteboard.R
import com.mm.whiteboard.common.BaseFragment
import com.mm.whiteboard.databinding.FragmentFavoriteQuestionBinding
import com.mm.whiteboard.entity.Question
import com.mm.whiteboard.ext.launchMain
import app.network.ApiClient

class FavoriteQuestionFragment : BaseFragment() {

    /**
     * The binding is inflated once and reused, so onCreateView returns the same root every time it
     * runs.
     */
    private val binding by lazy {
        FragmentFavoriteQuestionBinding.inflate(layoutInflater)
    }

    private val adapter by lazy { QuestionAdapter() }

    /**
     * Click handling indexes this list by adapter position, so the adapter must show this same
     * list in the same order.
     */
    private val questions = mutableListOf<Question>()

    private var page = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecycler()
        setupRefresh()
        loadData()
    }

    private fun setupRecycler() {
        adapter.L(questions)
        binding.rvQuestion.adapter = adapter
        binding.rvQuestion.layoutManager = LinearLayoutManager(requireContext())

        // Picking a question returns its picture URL to the calling activity
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            // Both question fragments return the URL under this key, and the calling activity
            // reads it from there.
            intent.putExtra("question_result", questions[position].picUrl)
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        }
    }

    private fun setupRefresh() {
        binding.refreshLayout.apply {
            a(false)
            f(false)
            e(true)

            h(object : e_2 {
                override fun b(refreshLayout: j) {
                    loadData(true)
                }

                override fun f(refreshLayout: j) {
                    loadData(false)
                }
            })
        }
    }

    private fun loadData(refresh: Boolean = false) {
        // A refresh restarts at the first page and drops the loaded rows. Otherwise the page
        // number moves on before the request is made.
        if (refresh) {
            page = 1
            questions.clear()
        } else {
            page++
        }

        launchMain({
            if (refresh) binding.refreshLayout.x(false)
            else binding.refreshLayout.t(false)
            showToast("网络请求失败")
        }) {
            val apiService = ApiClient.getApiService()
            val result = apiService.getQuestionCollectionList(page)

            if (result.isSuccess) {
                if (refresh) binding.refreshLayout.v()
                else binding.refreshLayout.q()

                // A page with fewer than 10 rows is the last one
                if (result.rows.size < 10) {
                    binding.refreshLayout.f(false)
                } else {
                    binding.refreshLayout.f(true)
                }

                // New rows are appended after the existing ones, and the whole list is then
                // redrawn.
                questions.addAll(result.rows)
                adapter.notifyDataSetChanged()
            } else {
                if (refresh) binding.refreshLayout.x(false)
                else binding.refreshLayout.t(false)
                showToast(result.msg)
            }
            // This runs after both the success and the error branch.
            initStatusBar()
        }
    }

    class QuestionAdapter : BaseQuickAdapter<Question, BaseViewHolder>(R.layout.item_question) {
        override fun i(helper: BaseViewHolder, item: Question) {
            // Every item after the first gets a top margin
            if (helper.adapterPosition != 0) {
                val params = helper.itemView.layoutParams as RecyclerView.LayoutParams
                // setMargins takes pixels, so this 30 gap does not scale with screen density.
                params.setMargins(0, 30, 0, 0)
                helper.itemView.layoutParams = params
            }
            helper.o(R.id.textTitle, item.type)
            b_2.t(w).r(item.picUrl).w0(helper.h<ImageView>(R.id.imageView))
        }
    }
}
