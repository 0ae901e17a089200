/*
 * Hosts the task list fragment and watches account status. onCreate adds the fragment on a fresh
 * start, runs the main init period, checks for updates and the praise trigger, and registers a
 * listener that onDestroy removes. On logout it swaps to the login screen. Each onResume posts a
 * first-frame report.
 */
package com.bytedance.trae.home

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bytedance.lego.init.InitScheduler
import com.bytedance.lego.init.model.InitPeriod
import com.bytedance.trae.AppInitReporter
import com.bytedance.trae.common.apphost.lifecycle.AppLaunchStateNotifier
import com.bytedance.trae.home.databinding.ActivityTaskBinding
import com.bytedance.trae.home.solo.task.TaskFragment
import com.bytedance.trae.login.AccountLoginActivity
import com.bytedance.trae.login.api.AccountStatus
import com.bytedance.trae.login.api.IAccountStatusListener
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.praise.PraiseDialogTrigger
import com.bytedance.trae.update.dialogs.UpdateMainDialog
import com.ss.android.ugc.aweme.framework.services.ServiceManager

/** The home screen: a fragment container that holds the task list; signing out leaves it for the login screen. */
class TaskActivity : FragmentActivity() {

    /**
     * Assigned in onCreate; reading it before then throws.
     */
    lateinit var binding: ActivityTaskBinding
        private set

    /** A logout (the settings' Logout, a forced logout, a rejected refresh token) may be told on any thread. */
    private val accountListener = IAccountStatusListener { status, _ ->
        if (status == AccountStatus.LOGGED_OUT) runOnUiThread {
            if (!isFinishing) {
                AccountLoginActivity.start(this)
                finish()
            }
        }
    }

    /**
     * A getter, so each use asks ServiceManager again; a null service skips both registration and
     * unregistration.
     */
    private val loginService get() = ServiceManager.get().getService(ILoginService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTaskBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Only on a fresh start; after recreation the fragment manager restores TaskFragment, and
        // replacing it would lose that state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, TaskFragment()).commit()
        }
        InitScheduler.runPeriod(this, InitPeriod.MAIN_SUPER2ONCREATEEND)
        UpdateMainDialog.checkUpdate(this)
        PraiseDialogTrigger.onHomeStarted(this)
        loginService?.registerAccountStatusChangeListener(accountListener, false)
    }

    override fun onDestroy() {
        loginService?.unregisterAccountStatusChangeListener(accountListener)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        InitScheduler.runPeriod(this, InitPeriod.MAIN_SUPER2ONRESUMEEND)
        // Posted to the view's queue, so it runs after onResume returns; it fires on every resume,
        // not only the first.
        binding.root.post {
            AppLaunchStateNotifier.notifyFirstFrame()
            AppInitReporter.reportMainFirstFrame(javaClass.simpleName)
        }
    }
}
