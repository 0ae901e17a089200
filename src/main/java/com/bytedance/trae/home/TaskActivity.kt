package com.bytedance.trae.home

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bytedance.lego.init.InitScheduler
import com.bytedance.lego.init.model.InitPeriod
import com.bytedance.trae.AppInitReporter
import com.bytedance.trae.common.apphost.lifecycle.AppLaunchStateNotifier
import com.bytedance.trae.home.databinding.ActivityTaskBinding
import com.bytedance.trae.home.solo.task.TaskFragment
import com.bytedance.trae.praise.PraiseDialogTrigger
import com.bytedance.trae.update.dialogs.UpdateMainDialog

/** The home screen: a fragment container that holds the task list. */
class TaskActivity : FragmentActivity() {

    lateinit var binding: ActivityTaskBinding
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTaskBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, TaskFragment()).commit()
        }
        InitScheduler.runPeriod(this, InitPeriod.MAIN_SUPER2ONCREATEEND)
        UpdateMainDialog.checkUpdate(this)
        PraiseDialogTrigger.onHomeStarted(this)
    }

    override fun onResume() {
        super.onResume()
        InitScheduler.runPeriod(this, InitPeriod.MAIN_SUPER2ONRESUMEEND)
        binding.root.post {
            AppLaunchStateNotifier.notifyFirstFrame()
            AppInitReporter.reportMainFirstFrame(javaClass.simpleName)
        }
    }
}
