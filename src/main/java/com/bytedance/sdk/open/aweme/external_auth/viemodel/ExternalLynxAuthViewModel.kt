/*
 * Adds account switching to the Lynx authorization view model. When global props are built, it
 * adds the web schema prefix and an account-info object holding the account list and phone value
 * from the login result. On the page's switch-account event it closes the current view and
 * reorders that list so the chosen ticket comes first. It then reopens the view with the updated
 * props. The event handler reads the account info back from the inherited globalProps under the
 * same key that buildGlobalProps writes.
 */
package com.bytedance.sdk.open.aweme.external_auth.viemodel

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.open.aweme.core.lynx.LynxEventListener
import com.bytedance.sdk.open.aweme.lynx_auth.param.AuthJsbType
import com.bytedance.sdk.open.aweme.lynx_auth.videmodel.LynxAuthViewModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * All four constructor arguments are passed unchanged to the parent view model, which supplies
 * intentExtras, globalProps, lynxService and the listeners used below.
 */
class ExternalLynxAuthViewModel(
    activity: Activity,
    bundle: Bundle,
    authJsbType: AuthJsbType,
    authMode: Int
) : LynxAuthViewModel(activity, bundle, authJsbType, authMode) {

    companion object {

        /**
         * Keys under which account data is exposed to the Lynx page, nested inside the
         * account-info object.
         */
        private const val KEY_SHOW_ACCOUNT_LIST = "show_account_list"
        private const val KEY_SHOW_PHONE_NUMBER = "show_phone_number"
        private const val KEY_ACCOUNT_INFO = "switch_account_info"

        /**
         * Keys read from the login result passed in as extra; the ticket key is looked up inside
         * each account-list entry rather than at top level.
         */
        private const val LOGIN_RESULT_KEY_ACCOUNT_LIST = "ticket_info"
        private const val LOGIN_RESULT_KEY_SHOW_PHONE_NUMBER = "mobile"
        private const val LOGIN_RESULT_KEY_TICKET = "auth_verify_ticket"

        /**
         * The first key names the chosen account's ticket inside the event params; the second is
         * the only event name this class handles.
         */
        private const val PRAM_KEY_CHOSEN_TICKET = "change_user_with_ticket"
        private const val EVENT_KEY_SWITCH_ACCOUNT = "show_account_dialog"
    }

    /**
     * Starts from the parent's props and always adds the account-info entry, so a null extra still
     * yields an empty account-info object.
     */
    override fun buildGlobalProps(extra: JSONObject?): JSONObject {
        val globalProps = super.buildGlobalProps(extra)
        // Copied only when the intent extra is present; otherwise the parent's value, if any, is
        // left as it is.
        intentExtras.getString("web_schema_prefix")?.let {
            globalProps.put("web_schema_prefix", it)
        }

        val accountInfo = JSONObject()
        extra?.optJSONArray(LOGIN_RESULT_KEY_ACCOUNT_LIST)?.let {
            accountInfo.put(KEY_SHOW_ACCOUNT_LIST, it)
        }
        // optString returns an empty string for a missing key, so whenever extra is non-null the
        // phone entry is written, possibly as an empty string.
        extra?.optString(LOGIN_RESULT_KEY_SHOW_PHONE_NUMBER)?.let {
            accountInfo.put(KEY_SHOW_PHONE_NUMBER, it)
        }
        globalProps.put(KEY_ACCOUNT_INFO, accountInfo)
        return globalProps
    }

    /**
     * Returns true only when the switch-account event is handled and the activity is still
     * available; every other event returns false.
     */
    override fun onLynxEvent(event: String?, containerId: String?, param: Map<String, Any?>?): Boolean {
        when (event) {
            EVENT_KEY_SWITCH_ACCOUNT -> {
                mActivityRef.get()?.let {
                    val lynxService = this.lynxService
                    // The current container is closed and its event subscription dropped before a
                    // new view is opened further down.
                    lynxService.closeLynxView(containerId)

                    lynxService.unregisterSubscribeEvent(
                        "openplatform_auth_lynx_event",
                        containerId,
                        lynxEventListener as LynxEventListener
                    )
                    // A missing or non-string ticket becomes an empty string.
                    val chosenTicket = param?.get(PRAM_KEY_CHOSEN_TICKET) as? String ?: ""
                    val accountInfo = globalProps.optJSONObject(KEY_ACCOUNT_INFO)
                    val accountList = accountInfo?.optJSONArray(KEY_SHOW_ACCOUNT_LIST)
                    // Holds the index of the first entry whose ticket equals the chosen one; it
                    // stays null when there is no list or no entry matches.
                    var chosenCurrentIndex: Int? = null
                    if (accountList != null) {
                        for (i in 0 until accountList.length()) {
                            if (accountList.optJSONObject(i)?.optString(LOGIN_RESULT_KEY_TICKET) == chosenTicket) {
                                chosenCurrentIndex = i
                                break
                            }
                        }
                    }
                    // The chosen account goes first, the others keep their order
                    val newAccountList = JSONArray()
                    // Example: for the list [A, B, C] with B's ticket chosen, the index is 1 and
                    // the result is [B, A, C]. When no index was found, the empty array is what
                    // gets stored below.
                    chosenCurrentIndex?.let {
                        newAccountList.put(accountList!!.optJSONObject(it))
                        for (i in 0 until accountList.length()) {
                            if (i == it) {
                                continue
                            }
                            newAccountList.put(accountList.optJSONObject(i))
                        }
                    }
                    // This writes into the same account-info object held by globalProps, so a
                    // later switch reorders the already reordered list.
                    accountInfo?.put(KEY_SHOW_ACCOUNT_LIST, newAccountList)
                    globalProps.put(KEY_ACCOUNT_INFO, accountInfo)
                    // Reopens on the same activity with a freshly built URL and the serialised
                    // updated props.
                    lynxService.openLynxView(
                        it,
                        buildAuthUrl(it).toString(),
                        globalProps.toString(),
                        lynxListener
                    )
                    return true
                }
                // When the activity is no longer available, nothing is closed or reopened.
                return false
            }
            else -> return false
        }
    }


    /**
     * Returns a fixed schema whose query options set the Lynx channel and bundle path, hide the
     * navigation bar, block back presses, and turn on preload, prefetch and code cache; no runtime
     * values are inserted.
     */
    override fun buildSchema(): String {
        return "aweme://lynxview/?surl=https%3A%2F%2Fsourcecdn.example%2Fobj%2Fbyte-gurd-source-gr%2Fopen%2Fability%2Fauthorize%2Fdouyin_auth_lynx%2Fpages%2Findex%2Ftemplate.js" +
                "&channel=douyin_auth_lynx" +
                "&bundle=pages/index/template.js" +
                "&accessKey=YOUR_ACCESS_KEY" +
                "&hide_nav_bar=true" +
                "&block_back_press=1" +
                "&loader_name=forest" +
                "&enable_preload=main" +
                "&enable_prefetch=1" +
                "&enable_code_cache=1" +
                "&bdhm_bid=douyin_open_lynx_auth" +
                "&bdhm_pid=index_v1"
    }

}
