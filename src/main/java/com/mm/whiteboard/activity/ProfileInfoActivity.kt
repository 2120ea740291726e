/*
 * Profile screen that fills the name, schools with grades and classes, subjects and contact from
 * SessionManager.userInfo, and the version from this app's package info. A null userInfo leaves
 * the name and contact empty and skips the school and subject text. The contact text is also the
 * number handed to the dialer. Two layouts open ProtocolActivity with extras.type 1 or 2, and the
 * third opens the app store through MarketUtils.
 */
package com.mm.whiteboard.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import app.media.MarketUtils
import app.media.SessionManager
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityProfileInfoBinding
import com.mm.whiteboard.entity.UserInfo

class ProfileInfoActivity : BaseActivity() {
    private val mBinding by lazy { ActivityProfileInfoBinding.inflate(layoutInflater) }
    override fun createContentView(): View {
        return mBinding.root
    }

    override fun initData() {
    }

    override fun initListener() {
        mBinding.imageView.setOnClickListener {
            finish()
        }
        mBinding.tvCustom.setOnClickListener {
            // Dials whatever initView put in tvCustom, which is serviceContact. Empty or
            // whitespace-only text shows a toast instead.
            val tel = mBinding.tvCustom.text
            if (tel.isNullOrBlank()) {
                showToast("客服信息未找到")
                return@setOnClickListener
            }
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:$tel")
            intent.data = data
            startActivity(intent)
        }
        mBinding.firstLayout.setOnClickListener {
            val intent = Intent(this, ProtocolActivity::class.java)
            // The first two layouts differ only in the extras.type passed: 1 here, 2 below.
            intent.putExtra("extras.type", 1)
            startActivity(intent)
        }
        mBinding.secondLayout.setOnClickListener {
            val intent = Intent(this, ProtocolActivity::class.java)
            intent.putExtra("extras.type", 2)
            startActivity(intent)
        }
        mBinding.thirdLayout.setOnClickListener {
            MarketUtils.openAppStore(this)
        }
    }

    override fun initView() {
        mBinding.tvName.text = SessionManager.userInfo?.nickName ?: ""
        val school = SessionManager.userInfo?.busiSchool ?: listOf()
        // An empty or missing school list leaves tvGrade with its layout text; subjects below work
        // the same way.
        if (school.isNotEmpty()) {
            val builder = buildSchoolText(school)
            mBinding.tvGrade.text = builder
        }
        val subjects = SessionManager.userInfo?.customerSubjects ?: listOf()
        if (subjects.isNotEmpty()) {
            val builder = buildSubjectText(subjects)
            mBinding.tvSubject.text = builder
        }
        mBinding.tvCustom.text = SessionManager.userInfo?.serviceContact ?: ""
        // Reads versionName from this app's own package info, with flags 0.
        mBinding.tvVersion.text = packageManager.getPackageInfo(packageName, 0).versionName
    }

    /**
     * Each school name ends with a newline, followed by its grade and class names, each with a
     * trailing space. For school A, grade G1, classes C1 and C2, the result is "A\nG1 C1 C2 ". A
     * following school name starts right after that trailing space.
     */
    private fun buildSchoolText(schools: List<UserInfo.School>): String {
        val stringBuilder = StringBuilder()
        for (busiSchool in schools) {
            stringBuilder.append("${busiSchool.schoolName}\n")

            for (grade in busiSchool.grade) {
                stringBuilder.append("${grade.gradeName} ")

                for (clazz in grade.clazz) {
                    stringBuilder.append("${clazz.className} ")
                }
            }
        }
        return stringBuilder.toString()
    }

    /**
     * One subject name per line with a trailing newline: ["Math", "Art"] gives "Math\nArt\n".
     */
    private fun buildSubjectText(subjects: List<UserInfo.Subject>): String {
        var stringBuilder = StringBuilder()
        for (subject in subjects) {
            stringBuilder.append("${subject.subjectName}\n")
        }
        return stringBuilder.toString()
    }
}
