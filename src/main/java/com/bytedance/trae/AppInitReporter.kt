/*
 * Measures startup milestones as elapsed wall-clock milliseconds and sends each one at most once
 * through report. Two start stamps, set only on the main thread, anchor the durations: the
 * privacy-agreement start time for the first-frame and feed-show reports, and the real init time
 * for the two privacy reports. Each report method is synchronized and checks its own once-only
 * flag. It returns early if its start stamp is missing, logging only in debug builds, and
 * otherwise sets the flag before building the JSON params. A report called before its matching
 * start stamp is set sends nothing and can be tried again later.
 */
package com.bytedance.trae

import android.os.Looper
import android.util.Log
import com.bytedance.trae.apm.api.IApmTrace
import com.bytedance.trae.common.apphost.AppHost
import org.json.JSONObject

object AppInitReporter {
  private const val TAG = "AppInitReporter"

  /**
   * Upper bound in milliseconds. The first-frame and both privacy reports drop longer durations
   * without setting their once-only flag, so a later call may still report.
   */
  private const val MAX_DURATION = 30000

  private const val DURATION = "duration"

  private const val STAGE = "stage"

  private const val EVENT_NAME = "direct_first_frame"

  private const val FST_FRAME_DUR = "fst_frame_dur"

  private const val FST_FEED_DUR = "fst_feed_dur"

  enum class ReportType(val scene: String, val step: Int) {
    FIRST_FRAME(scene = "FIRST_FRAME", step = 1),
    FEED_SHOW(scene = "FEED_SHOW", step = 2),
    PRIVACY_SHOW(scene = "PRIVACY_SHOW", step = 3),
    PRIVACY_CLICK_TO_LOGIN_SHOW(scene = "PRIVACY_CLICK_TO_LOGIN_SHOW", step = 4),
  }

  @Volatile
  private var mRealAppInitTime: Long? = null

  @Volatile
  private var mAgreePrivacyPoliceAppStartTime: Long? = null

  @Volatile
  private var mAlreadyReportFeedShow: Boolean = false

  @Volatile
  private var mAlreadyReportFirstFrame: Boolean = false

  @Volatile
  private var mAlreadyReportPrivacyShow = false

  @Volatile
  private var mAlreadyReportPrivacyClickToLoginShow = false

  /**
   * Set by setIsFromLogin and never cleared here, so once it is true, reportAppFeedShow never
   * sends anything.
   */
  @Volatile
  private var mIsFromLogin = false

  fun setIsFromLogin() {
    mIsFromLogin = true
  }
  
  fun initAppRealInitTime() {
    // A call made off the main thread is ignored and leaves any earlier stamp in place.
    if (Looper.myLooper() != Looper.getMainLooper()) return

    mRealAppInitTime = System.currentTimeMillis()
  }

  fun initAppStartTime() {
    if (Looper.myLooper() != Looper.getMainLooper()) return

    mAgreePrivacyPoliceAppStartTime = System.currentTimeMillis()
  }

  @Synchronized
  fun reportMainFirstFrame(activityName: String) {
    if (mAlreadyReportFirstFrame) return
    
    // A null stamp becomes 0, so the single <= 0 check covers both an unset stamp and a
    // nonpositive one.
    val startTime = mAgreePrivacyPoliceAppStartTime ?: 0L
    if (startTime <= 0L) {
      if (AppHost.isDebug()) {
        Log.e(TAG, "mAgreePrivacyPoliceAppStartTime is null or <= 0")
      }
      return
    }
    
    // For example, a stamp of 1000 and a current time of 4500 give a duration of 3500, which is
    // under 30000, so the report is sent.
    val duration = System.currentTimeMillis() - startTime
    if (duration > MAX_DURATION) return
    
    mAlreadyReportFirstFrame = true
    
    val params = JSONObject()
    params.put(FST_FRAME_DUR, duration)
    params.put(DURATION, duration)
    params.put(STAGE, ReportType.FIRST_FRAME.scene)
    
    report(ReportType.FIRST_FRAME, params)
  }

  @Synchronized
  fun reportAppFeedShow() {
    if (mAlreadyReportFeedShow) return
    // This check runs before the start stamp is read, so a launch coming from login never sends
    // this event.
    if (mIsFromLogin) return

    val startTime = mAgreePrivacyPoliceAppStartTime ?: 0L
    if (startTime <= 0L) {
      if (AppHost.isDebug()) {
        Log.e(TAG, "mAgreePrivacyPoliceAppStartTime is null or <= 0")
      }
      return
    }
    val duration = System.currentTimeMillis() - startTime

    mAlreadyReportFeedShow = true

    val params = JSONObject()
    params.put(FST_FEED_DUR, duration)
    params.put(DURATION, duration)
    params.put(STAGE, ReportType.FEED_SHOW.scene)
    
    report(ReportType.FEED_SHOW, params)
  }

  @Synchronized
  fun reportPrivacyShow() {
    if (mAlreadyReportPrivacyShow) return

    val startTime = mRealAppInitTime ?: 0L
    if (startTime <= 0L) {
      if (AppHost.isDebug()) {
        Log.e(TAG, "mRealAppInitTime is null or <= 0")
      }
      return
    }
    val duration = System.currentTimeMillis() - startTime
    if (duration > MAX_DURATION) return

    mAlreadyReportPrivacyShow = true

    val params = JSONObject()
    params.put(DURATION, duration)
    params.put(STAGE, ReportType.PRIVACY_SHOW.scene)

    report(ReportType.PRIVACY_SHOW, params)
  }

  @Synchronized
  fun reportPrivacyClickToLoginShow() {
    if (mAlreadyReportPrivacyClickToLoginShow) return

    val startTime = mRealAppInitTime ?: 0L
    if (startTime <= 0L) {
      if (AppHost.isDebug()) {
        Log.e(TAG, "mRealAppInitTime is null or <= 0")
      }
      return
    }
    val duration = System.currentTimeMillis() - startTime
    if (duration > MAX_DURATION) return

    mAlreadyReportPrivacyClickToLoginShow = true

    val params = JSONObject()
    params.put(DURATION, duration)
    params.put(STAGE, ReportType.PRIVACY_CLICK_TO_LOGIN_SHOW.scene)

    report(ReportType.PRIVACY_CLICK_TO_LOGIN_SHOW, params)
  }
  
  private fun report(
    reportType: ReportType,
    params: JSONObject
  ) {
    if (AppHost.isDebug()) {
      Log.d(TAG, "report: type=${reportType.scene}, params=$params")
    }

    // The tag key is the scene name and the value is the step as text, so FEED_SHOW gets "2".
    IApmTrace.addPerfTag(reportType.scene, reportType.step.toString())

    // 上报数据
    IApmTrace.reportApmEvent(
      EVENT_NAME,
      JSONObject(),
      params,
      null
    )
  }
}
