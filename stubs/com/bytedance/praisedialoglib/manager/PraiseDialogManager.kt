// Stand-in for the maker's praise-dialog library (the manager the host hands its config to): asks
// for an app-store rating when the host's local conditions hold (or in its demo mode); "rate" opens
// the app's store page, "later" and close dismiss; show, rate and later are reported through the
// host's onEvent.
// No rating server is asked.
package com.bytedance.praisedialoglib.manager

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.Window
import com.bytedance.praisedialoglib.R
import com.bytedance.praisedialoglib.depend.IPraiseDialogConfig
import org.json.JSONObject

object PraiseDialogManager {
    @Volatile
    private var config: IPraiseDialogConfig? = null

    fun init(config: IPraiseDialogConfig) {
        this.config = config
    }

    /** Shows the rating dialog over [activity] when the host's conditions allow; true when shown. */
    fun tryShowPraiseDialog(activity: Activity): Boolean {
        val config = config ?: return false
        val local = config.localConfig
        if (!local.isCurDemo && !local.isMatchLocalCondition) return false
        val app = config.appConfig
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.praise_dialog)
        dialog.findViewById<android.view.View>(R.id.tv_market_feedback_dialog_praise).setOnClickListener {
            dialog.dismiss()
            app.onEvent("evaluate_pop_good", JSONObject())
            val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName))
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            config.startActivityConfig?.startActivity(activity, market) ?: activity.startActivity(market)
        }
        dialog.findViewById<android.view.View>(R.id.tv_market_feedback_dialog_complaint).setOnClickListener {
            dialog.dismiss()
            app.onEvent("evaluate_pop_bad", JSONObject())
        }
        dialog.findViewById<android.view.View>(R.id.market_feedback_dialog_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        app.onEvent("evaluate_pop_show", JSONObject())
        return true
    }
}
