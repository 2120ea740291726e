/*
 * Shows a consent dialog whose body text carries two tappable links and whose buttons report the
 * user's choice. onCreateView inflates and binds the three text views. setUiBeforShow must follow
 * it: it builds a spannable copy of contentText, marks each link range and enables link taps. It
 * also wires the buttons to callBack with true or false, and neither button dismisses the dialog
 * here.
 */
package app.dialog

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.flyco.dialog.widget.base.BaseDialog
import com.mm.whiteboard.R
import com.mm.whiteboard.activity.ProtocolActivity

class PrivacyDialog(context: Context,private val callBack:(Boolean)->Unit) :
    BaseDialog<PrivacyDialog>(context) {
  lateinit  var tvContent: TextView
    lateinit var tvOk : TextView
    lateinit var tvCancel : TextView
    /**
     * protocolLink and privacyLink must appear verbatim in this text, since each span range starts
     * at that link's first indexOf position and ends after its length.
     */
    private val contentText = "请你务必审慎阅读、充分理解”服务协议“和“隐私政策”各条款，包括但不限于:为了向你提供即时通讯、内容分享等服务。我们用要收集你的设备信息、操作日志等个人信息。你可阅读 《服务协仪》和，《隐私政策》了解 详细信息。如你同题，请点击 \"同意\"开始接受我们的服务 "
    private val protocolLink = "《服务协仪》"
    private val privacyLink = "《隐私政策》"

    override fun onCreateView(): View {
        val inflate = layoutInflater.inflate(R.layout.dialog_privacy, null, false)
        tvContent = inflate.findViewById(R.id.tv_content)
        tvOk = inflate.findViewById(R.id.tv_ok)
        tvCancel = inflate.findViewById(R.id.tv_cancel)
        return inflate
    }

    override fun setUiBeforShow() {
        widthScale(0.5f)
        val sb = SpannableStringBuilder(contentText)

        sb.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                val intent = Intent(context, ProtocolActivity::class.java)
                // Tapping this range starts ProtocolActivity with extras.type 1, and the privacy
                // span below differs only in passing 2.
                intent.putExtra("extras.type", 1)
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The link keeps the colour set by the superclass but loses the underline.
                ds.isUnderlineText = false
            }
        }, contentText.indexOf(protocolLink), contentText.indexOf(protocolLink)+protocolLink.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        sb.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                val intent = Intent(context, ProtocolActivity::class.java)
                intent.putExtra("extras.type", 2)
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, contentText.indexOf(privacyLink), contentText.indexOf(privacyLink)+privacyLink.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the ClickableSpans would still draw but would not receive
        // taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.setText(sb)

        // Every tap calls callBack again, so the caller decides whether and when to dismiss.
        tvOk.setOnClickListener { callBack(true) }
        tvCancel.setOnClickListener { callBack(false) }
    }


}
