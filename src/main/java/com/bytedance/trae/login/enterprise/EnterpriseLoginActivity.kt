/*
 * Runs a two-step enterprise sign-in. The first button posts the email so a code is mailed, and on
 * success the screen swaps from the email step to the code step. The second button posts email and
 * code and expects a login_code back. TraeAuthManager turns that login_code into the app session,
 * after which LOGGED_IN is broadcast and the activity closes with RESULT_OK. All HTTP goes through
 * post, which runs on a background executor and delivers results on the main thread, where
 * showError shows or hides the error line.
 */
package com.bytedance.trae.login.enterprise

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import com.bytedance.trae.login.R
import com.bytedance.trae.login.api.AccountStatus
import com.bytedance.trae.login.flow.LoginMethod
import com.bytedance.trae.login.flow.MainlandLoginEventContextResolver
import com.bytedance.trae.login.service.AccountHelper
import com.bytedance.trae.login.traeauth.TraeAuthManager
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * Enterprise sign-in with the work email: the login host mails a code, the code signs in to the
 * enterprise account, which then becomes the app session. Closes with RESULT_OK once signed in.
 */
class EnterpriseLoginActivity : Activity() {
    private companion object {
        const val SEND_EMAIL_VERIFICATION_PATH = "trae/auth/enterprise/send_email_verification"
        const val EMAIL_LOGIN_PATH = "trae/auth/enterprise/email_login"
        /**
         * Shared by every instance. The single-thread executor runs requests one at a time, in the
         * order they were posted.
         */
        val client = OkHttpClient()
        val executor = Executors.newSingleThreadExecutor()
    }

    /**
     * Read from the first step's field each time and trimmed, so the login step still uses the
     * email typed in step one.
     */
    private val email get() = findViewById<EditText>(R.id.et_email_step1).text.toString().trim()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trae_activity_enterprise_login)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_send_code).setOnClickListener { sendCode() }
        findViewById<View>(R.id.btn_login).setOnClickListener { login() }
    }

    private fun sendCode() {
        // The request is serialized with Gson and parsed back into a JSONObject for post.
        // showError(null) clears any earlier error before the step switch.
        post(SEND_EMAIL_VERIFICATION_PATH, JSONObject(Gson().toJson(SendEmailVerificationRequest(email)))) { _, error ->
            showError(error)
            if (error == null) {
                findViewById<View>(R.id.layout_step_email).isVisible = false
                findViewById<View>(R.id.layout_step_verify_code).isVisible = true
            }
        }
    }

    private fun login() {
        val code = findViewById<EditText>(R.id.verify_code_input).text.toString()
        // The request keys are capitalized Email and Code, while the answer's login_code is
        // lowercase.
        post(EMAIL_LOGIN_PATH, JSONObject().put("Email", email).put("Code", code)) { json, error ->
            val loginCode = json?.optString("login_code").orEmpty()
            // A 2xx answer without login_code counts as a failure and shows the generic text.
            if (error != null || loginCode.isEmpty()) return@post showError(error ?: getString(R.string.trae_mainland_login_failed))
            TraeAuthManager.onEnterpriseLoginSuccess(loginCode, object : TraeAuthManager.TraeAuthCallback {
                override fun onSuccess() {
                    // Reported with no LoginPlatform, since enterprise is not one of its values.
                    AccountHelper.loginStatusChanged(AccountStatus.LOGGED_IN, "", null)
                    runOnUiThread {
                        setResult(RESULT_OK)
                        finish()
                    }
                }

                override fun onFailure(errorCode: String?, errorMsg: String?) = runOnUiThread {
                    showError(errorMsg ?: getString(R.string.trae_mainland_login_failed))
                }

                // A device limit is shown as a failure with the device-limit text.
                override fun deviceOverLimit(token: String?) = onFailure(null, getString(R.string.trae_douyin_bind_device_limit))
            }, MainlandLoginEventContextResolver.from(LoginMethod.ENTERPRISE))
        }
    }

    /**
     * A null message hides the line; any text, even an empty one, shows it.
     */
    private fun showError(message: String?) {
        findViewById<TextView>(R.id.tv_error).apply {
            text = message
            isVisible = message != null
        }
    }

    /** Posts [body] to the login host; [onResult] gets the answer or the error's message on the main thread. */
    private fun post(path: String, body: JSONObject, onResult: (JSONObject?, String?) -> Unit) {
        executor.execute {
            val request = Request.Builder().url(HostResolver.getBaseUrl(HostType.LOGIN) + path)
                .post(body.toString().toRequestBody("application/json".toMediaType())).build()
            // A non-2xx answer yields the body's message field, or the HTTP reason phrase when the
            // body has none. An empty body is read as {}, so parsing does not fail. A body that is
            // not JSON throws, and the exception's message becomes the error.
            val (json, error) = try {
                client.newCall(request).execute().use { response ->
                    val json = JSONObject(response.body?.string().orEmpty().ifEmpty { "{}" })
                    if (response.isSuccessful) json to null else null to json.optString("message", response.message)
                }
            } catch (e: Exception) {
                // Any exception, including timeouts and parse errors, becomes an error string; an
                // exception with no message becomes "network error".
                null to (e.message ?: "network error")
            }
            // Always delivered on the UI thread, with exactly one of json and error non-null.
            runOnUiThread { onResult(json, error) }
        }
    }
}
