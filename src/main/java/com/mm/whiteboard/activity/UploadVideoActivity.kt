/*
 * Collects a chained set of choices (link type, subject, edition, grade, phrase, then a chapter or
 * knowledge point) and posts them to the server to attach a video. Each spinner's listener stores
 * the chosen position as an index into a list that is loaded from the server (subjects, editions)
 * or taken from the chosen edition (grades), then clears every choice below it. The chapter comes
 * back from TreeCheckActivity through onActivityResult, and the upload button checks every index
 * before doUpload sends the request and posts a Millis event on success.
 */
package com.mm.whiteboard.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import app.ext.launch
import app.ext.launchMain
import app.ext.toRequestBody
import app.model.Millis
import app.network.ApiClient
import com.jaredrummler.materialspinner.MaterialSpinner
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityUploadVideoBinding
import com.mm.whiteboard.entity.EditionResponse
import com.mm.whiteboard.entity.GradesResponse
import com.mm.whiteboard.entity.SubjectResponse
import org.greenrobot.eventbus.EventBus

class UploadVideoActivity : BaseActivity() {

    /**
     * Lazy so that createContentView and initView share one inflated instance, whose root is the
     * content view and whose children are the spinners.
     */
    private val binding by lazy {
        ActivityUploadVideoBinding.inflate(layoutInflater)
    }

    override fun initView() {
        linkTypeSpinner = binding.selectLink
        subjectSpinner = binding.selectSubject
        versionSpinner = binding.selectVersion
        slipSpinner = binding.selectSlip
        phraseSpinner = binding.selectPhrase
        versionLabel = binding.tvVersion
        slipLabel = binding.tvSlip
        uploadButton = binding.btnUpload

        chapterSelector = binding.selectChapter
        chapterLabel = binding.tvChapter

        // 默认隐藏
        hideVersionViews()
        // The version and grade rows stay hidden until the first link type is chosen.
        hideSlipViews()
    }

    override fun initData() {
        // Subjects are not loaded here; the first link-type selection fetches them.
        linkTypeSpinner.setItems(linkTypeItems)
        phraseSpinner.setItems(phraseItems)
    }

    override fun initListener() {
        linkTypeSpinner.setOnItemSelectedListener { _: MaterialSpinner, position: Int, _: Long, _: Any ->
            if (position != linkTypeIndex) {
                linkTypeIndex = position

                // Index 0 is the first entry of linkTypeItems, the only mode that needs an edition
                // and a grade; the other mode links by subject, phrase and knowledge point only.
                if (linkTypeIndex == 0) {
                    showVersionViews()
                    showSlipViews()
                } else {
                    hideVersionViews()
                    hideSlipViews()
                }

                // resetSubject empties subjects before loadSubjectList runs, so its isNotEmpty
                // guard never skips and subjects are fetched again on every link-type change.
                resetSubject()
                resetVersion()
                resetSlip()
                resetChapter()
                resetPhrase()

                loadSubjectList()
                showChapterViews()
            }
        }

        subjectSpinner.setOnItemSelectedListener { _: MaterialSpinner, position: Int, _: Long, _: Any ->
            if (position != subjectIndex) {
                subjectIndex = position
                resetVersion()
                resetSlip()
                resetChapter()
                // Grade stays disabled until loadGrades fills it from the newly loaded edition.
                disableSlipSpinner()
                loadEditions()
            }
        }

        versionSpinner.setOnItemSelectedListener { _: MaterialSpinner, position: Int, _: Long, _: Any ->
            if (position != versionIndex) {
                versionIndex = position
                resetSlip()
                resetChapter()
                disableSlipSpinner()
                // No request here: loadGrades reads the grades already held by
                // editions[versionIndex].
                loadGrades()
            }
        }

        slipSpinner.setOnItemSelectedListener { _: MaterialSpinner, position: Int, _: Long, _: Any ->
            if (position != slipIndex) {
                slipIndex = position
                enablePhraseSpinner()
                resetChapter()
            }
        }

        // No same-position guard, so any phrase pick clears the chosen chapter.
        phraseSpinner.setOnItemSelectedListener { _: MaterialSpinner, position: Int, _: Long, _: Any ->
            phraseIndex = position
            resetChapter()
        }

        chapterSelector.setOnClickListener {
            // Same checks, in the same order, as the upload button; -1 means nothing picked since
            // the last reset, and version and grade are only required when linkTypeIndex is 0.
            if (linkTypeIndex == -1) {
                showToast("请选择关联方式")
                return@setOnClickListener
            }

            if (subjectIndex == -1) {
                showToast("请选择科目")
                return@setOnClickListener
            }

            if (versionIndex == -1 && linkTypeIndex == 0) {
                showToast("请选择版本")
                return@setOnClickListener
            }

            if (slipIndex == -1 && linkTypeIndex == 0) {
                showToast("请选择学册")
                return@setOnClickListener
            }

            if (phraseIndex == -1) {
                showToast("请选择学段")
                return@setOnClickListener
            }

            val intent = Intent(this@UploadVideoActivity, TreeCheckActivity::class.java).apply {
                putExtra("extras.subject.id", subjects[subjectIndex].subjectid)
                // The phrase id is the 1-based position in phraseItems, so index 0, the first
                // item, sends 1.
                putExtra("extras.phrase.id", phraseIndex + 1)
                if (linkTypeIndex == 0) {
                    putExtra("extras.type", 0)
                    putExtra("extras.edtion.id", editions[versionIndex].id)
                    putExtra("extras.grade.id", grades[slipIndex].gradeid)
                } else {
                    putExtra("extras.type", 1)
                }
            }

            // Request code 666 is the one onActivityResult matches to read the chapter.
            startActivityForResult(intent, 666)
        }

        uploadButton.setOnClickListener {
            if (linkTypeIndex == -1) {
                showToast("请选择关联方式")
                return@setOnClickListener
            }

            if (subjectIndex == -1) {
                showToast("请选择科目")
                return@setOnClickListener
            }

            if (versionIndex == -1 && linkTypeIndex == 0) {
                showToast("请选择版本")
                return@setOnClickListener
            }

            if (slipIndex == -1 && linkTypeIndex == 0) {
                showToast("请选择学册")
                return@setOnClickListener
            }

            if (phraseIndex == -1) {
                showToast("请选择学段")
                return@setOnClickListener
            }

            // chapterId stays -1 until the tree screen returns one, and every upstream change sets
            // it back to -1.
            if (chapterId == -1L) {
                showToast("请选择章节或知识点")
                return@setOnClickListener
            }

            doUpload()
        }

        binding.labelOne.setOnClickListener {
            finish()
        }
    }

    override fun createContentView(): View {
        return binding.root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick leaves the previous chapter and label as they were.
        if (resultCode != RESULT_OK) {
            return
        }

        if (requestCode == 666) {
            // A result without a chapterId extra sets -1, so upload is refused until a chapter is
            // picked again.
            chapterId = data?.getLongExtra("chapterId", -1L) ?: -1L
            data?.getStringExtra("chapterName")?.let {
                chapterSelector.text = it
            }
        }
    }

    private fun doUpload() {
        // Taken from the launching intent; 0 when the extra is absent.
        val videoId = intent.getLongExtra("extras.video.id", 0)
        showMessageInActivity(this, "上传中")
        launchMain({ showUploadFailed() }) {
            // linkWay is linkTypeIndex + 1, so chapter mode sends 1 and knowledge-point mode sends
            // 2.
            val extras = hashMapOf<String, Any>(
                "type" to 1,
                "linkWay" to linkTypeIndex + 1,
                "subjectId" to subjects[subjectIndex].subjectid,
                "videoId" to videoId,
            )
            // Chapter mode sends the picked id as chapterId along with the grade id as bookId; the
            // other mode sends the same picked id as knowledgeBasicId.
            if (linkTypeIndex == 0) {
                extras["chapterId"] = chapterId
                extras["bookId"] = grades[slipIndex].gradeid
            } else {
                extras["knowledgeBasicId"] = chapterId
            }
            val res = ApiClient.apiService.uploadPersonResource(extras.toRequestBody())
            // A non-success response shows no toast, but loading is dismissed and the screen
            // closes either way.
            if (res.isSuccess) {
                // Millis carries the video id to EventBus subscribers.
                EventBus.getDefault().post(Millis(videoId))
                showToast("上传成功")
            }
            dismissLoading()
            finish()
        }
    }

    private fun showUploadFailed() {
        showToast("上传失败")
        dismissLoading()
    }

    private fun loadSubjectList() {
        if (subjects.isNotEmpty()) return
        showMessageInActivity(this, "加载中")
        launch {
            val ret = ApiClient.apiService.getSubjectsList()
            dismissLoading()
            if (ret.isSuccess) {
                // subjectIndex is still -1 from resetSubject, so no subject counts as chosen until
                // the user picks one.
                subjects = ret.rows
                subjectSpinner.setItems(subjects.map { it.subjectname })
                enableSubjectSpinner()
            } else {
                Toast.makeText(
                    this@UploadVideoActivity,
                    ret.msg,
                    Toast.LENGTH_SHORT
                ).show()
                // Without subjects nothing below can be chosen, so the screen closes.
                finish()
            }
        }
    }

    private fun loadEditions() {
        showMessageInActivity(this, "加载中")
        launch {
            val res = ApiClient.apiService
                .getGradeEditionList(subjects[subjectIndex].subjectid)
            dismissLoading()
            if (res.isSuccess) {
                // A null data field leaves the version spinner empty.
                editions = res.data ?: emptyList()
                versionSpinner.setItems(editions.map { it.name })
                enableVersionSpinner()
            } else {
                // Unlike the subject load, a failed edition load keeps the screen open.
                Toast.makeText(this@UploadVideoActivity, res.msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loadGrades() {
        // Depends on versionIndex being a valid position, which the version listener sets just
        // before calling this.
        grades = editions[versionIndex].grades
        slipSpinner.setItems(grades.map { it.gradename })
        enableSlipSpinner()
    }

    private fun resetSubject() {
        subjects = emptyList()
        subjectIndex = -1
        // Setting an empty list clears the items left over from the previous choice.
        subjectSpinner.setItems(subjects)
    }

    private fun resetChapter() {
        chapterId = -1
        // Puts back the placeholder text shown before any chapter is picked.
        chapterSelector.text = "请选择"
    }

    private fun resetVersion() {
        editions = emptyList()
        versionIndex = -1
        versionSpinner.setItems(editions)
    }

    private fun resetSlip() {
        grades = emptyList()
        slipIndex = -1
        slipSpinner.setItems(grades)
    }

    private fun resetPhrase() {
        // Setting the items again clears the phrase shown as selected, matching phraseIndex = -1.
        phraseSpinner.setItems(phraseItems)
        phraseIndex = -1
    }

    private fun showVersionViews() {
        versionLabel.visibility = View.VISIBLE
        versionSpinner.visibility = View.VISIBLE
    }

    private fun hideVersionViews() {
        versionLabel.visibility = View.GONE
        versionSpinner.visibility = View.GONE
    }

    private fun showSlipViews() {
        slipLabel.visibility = View.VISIBLE
        slipSpinner.visibility = View.VISIBLE
    }

    private fun hideSlipViews() {
        slipLabel.visibility = View.GONE
        slipSpinner.visibility = View.GONE
    }

    private fun showChapterViews() {
        chapterSelector.visibility = View.VISIBLE
        chapterLabel.visibility = View.VISIBLE
        // Index 0 labels the selector as a chapter, anything else as a knowledge point.
        chapterLabel.text = if (linkTypeIndex == 0) "章节" else "知识点"
    }

    private fun enablePhraseSpinner() {
        phraseSpinner.isEnabled = true
    }

    private fun enableSubjectSpinner() {
        subjectSpinner.isEnabled = true
    }

    private fun enableSlipSpinner() {
        slipSpinner.isEnabled = true
    }

    private fun enableVersionSpinner() {
        versionSpinner.isEnabled = true
    }

    private fun disableSlipSpinner() {
        slipSpinner.isEnabled = false
    }

    /**
     * Each index field is -1 while nothing is picked, and otherwise indexes the list declared
     * beside it.
     */
    private lateinit var linkTypeSpinner: MaterialSpinner
    private val linkTypeItems = listOf("同步章节", "知识点")
    private var linkTypeIndex = -1

    private var subjects: List<SubjectResponse> = emptyList()
    private lateinit var subjectSpinner: MaterialSpinner
    private var subjectIndex = -1

    private var editions: List<EditionResponse> = emptyList()
    private lateinit var versionSpinner: MaterialSpinner
    private lateinit var versionLabel: TextView
    private var versionIndex = -1

    private var grades: List<GradesResponse> = emptyList()
    private lateinit var slipSpinner: MaterialSpinner
    private lateinit var slipLabel: TextView
    private var slipIndex = -1

    private lateinit var phraseSpinner: MaterialSpinner
    /**
     * Order matters: position + 1 is the phrase id sent to TreeCheckActivity.
     */
    private val phraseItems = listOf("小学", "初中", "高中")
    private var phraseIndex = -1

    private lateinit var chapterSelector: TextView
    private lateinit var chapterLabel: TextView
    /**
     * Long with -1 as the not-chosen value; it holds either a chapter or a knowledge point id,
     * depending on linkTypeIndex.
     */
    private var chapterId = -1L

    private lateinit var uploadButton: Button
}
