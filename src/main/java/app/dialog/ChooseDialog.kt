/*
 * Shows a bottom dialog with two option buttons and reports which one was tapped. onCreateView
 * inflates the layout and binds both buttons, and setUiBeforShow then attaches their click
 * handlers, so it must run after onCreateView or the lateinit fields throw.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.flyco.dialog.widget.base.BottomBaseDialog
import com.mm.whiteboard.R

class ChooseDialog(context: Context, private val listener: OptionListener?) :
    BottomBaseDialog<ChooseDialog>(context) {
    lateinit var btnQuestion:TextView
    lateinit var btnPersonal:TextView

    override fun onCreateView(): View {
        val view = layoutInflater.inflate(R.layout.dialog_choose, null, false)
        btnQuestion = view.findViewById(R.id.btn_question)
        btnPersonal = view.findViewById(R.id.btn_personal)
        return view
    }

    override fun setUiBeforShow() {
        btnQuestion.setOnClickListener {
            // The listener gets the tapped view itself, and a null listener skips the report while
            // the dialog still closes.
            listener?.onClick(it)
            dismiss()
        }
        btnPersonal.setOnClickListener {
            listener?.onClick(it)
            dismiss()
        }

    }

    interface OptionListener{
        fun onClick(view: View)
    }
}
