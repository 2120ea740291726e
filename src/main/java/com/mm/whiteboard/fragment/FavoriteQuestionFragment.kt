/*
 * Shows a paged list of questions and hands the picture URL of the tapped one back to the host
 * activity as its result. onViewCreated wires up the list and the pull-to-refresh layout, then
 * loads the first page. loadData keeps the page counter and the questions list, which
 * QuestionAdapter draws, in step with each response. Pull-down refresh starts over from page 1,
 * while load-more stays off until a page comes back with at least 10 rows. A click reads questions
 * by position, so the list must stay in the order the adapter shows.
 */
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
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mm.whiteboard.R
import com.mm.whiteboard.common.BaseFragment
import com.mm.whiteboard.databinding.FragmentFavoriteQuestionBinding
import com.mm.whiteboard.entity.Question
import app.ext.launchMain
import app.network.ApiClient

class FavoriteQuestionFragment : BaseFragment() {

    private val binding by lazy {
        FragmentFavoriteQuestionBinding.inflate(layoutInflater)
    }

    private val adapter by lazy { QuestionAdapter() }

    private val questions = mutableListOf<Question>()

    /**
     * Stays 0 until the first load; loadData raises it before each non-refresh request, so the
     * first call asks for page 1.
     */
    private var page = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecycler()
        setupRefresh()
        // With refresh false, this first load moves page from 0 to 1 and leaves the empty list as
        // it is.
        loadData()
    }

    private fun setupRecycler() {
        // questions is handed to the adapter once. loadData later changes it in place and calls
        // notifyDataSetChanged rather than handing over a new list.
        adapter.setNewData(questions)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // Picking a question returns its picture URL to the calling activity
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            intent.putExtra("question_result", questions[position].picUrl)
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        }
    }

    private fun setupRefresh() {
        binding.refreshLayout.apply {
            setEnableAutoLoadMore(false)
            setEnableLoadMore(false)
            setEnableRefresh(true)

            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    loadData(true)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    loadData(false)
                }
            })
        }
    }

    private fun loadData(refresh: Boolean = false) {
        // A refresh restarts at the first page and drops the loaded rows. Otherwise the page
        // number moves on before the request is made; a failed request steps it back.
        if (refresh) {
            page = 1
            questions.clear()
            adapter.notifyDataSetChanged()
        } else {
            page++
        }

        // The first lambda runs when the request throws. It undoes the page step, so a failed
        // first load sets page back from 1 to 0, and it closes the refresh or load-more indicator
        // as failed.
        launchMain({
            page--
            if (refresh) binding.refreshLayout.finishRefresh(false)
            else binding.refreshLayout.finishLoadMore(false)
            showToast("网络请求失败")
        }) {
            val result = ApiClient.apiService.getQuestionList(page)

            if (result.isSuccess) {
                if (refresh) binding.refreshLayout.finishRefresh()
                else binding.refreshLayout.finishLoadMore()

                // A page with fewer than 10 rows is the last one
                if (result.rows.size < 10) {
                    binding.refreshLayout.setEnableLoadMore(false)
                } else {
                    binding.refreshLayout.setEnableLoadMore(true)
                }

                // New rows are appended, so after a refresh, which cleared the list above, the
                // list holds only page 1.
                questions.addAll(result.rows.filterNotNull())
                adapter.notifyDataSetChanged()
            } else {
                page--
                if (refresh) binding.refreshLayout.finishRefresh(false)
                else binding.refreshLayout.finishLoadMore(false)
                showToast(result.msg)
            }
            dismissLoading()
        }
    }

    class QuestionAdapter : BaseQuickAdapter<Question, BaseViewHolder>(R.layout.item_question) {
        override fun convert(helper: BaseViewHolder, item: Question) {
            // Every item after the first gets a top margin
            if (helper.adapterPosition != 0) {
                val params = helper.itemView.layoutParams as RecyclerView.LayoutParams
                params.setMargins(0, 30, 0, 0)
                helper.itemView.layoutParams = params
            } else {
                (helper.itemView.layoutParams as RecyclerView.LayoutParams).topMargin = 0
            }
            helper.setText(R.id.textTitle, item.type)
            Glide.with(mContext).load(item.picUrl).into(helper.getView<ImageView>(R.id.imageView))
        }
    }
}
