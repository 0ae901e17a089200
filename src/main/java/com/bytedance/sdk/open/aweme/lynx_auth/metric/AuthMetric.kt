/*
 * Collects timing and context for one authorization flow and reports it through a MetricManager
 * tied to the view model's auth id. start stamps the creation time and seeds shared event
 * parameters. mobLynxStage captures first-seen timestamps and values from stage parameters, then
 * forwards the stage. end stamps the response time, derives the UI duration and closes the manager
 * with the result. The manager calls onStage on this listener, which turns the stored fields into
 * duration parameters, so those values depend on start, the stages and end having run in that
 * order.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.metric

import android.content.Context
import com.bytedance.sdk.open.aweme.lynx_auth.event.EventJsonBuilder
import com.bytedance.sdk.open.aweme.lynx_auth.param.LynxAuth
import com.bytedance.sdk.open.aweme.lynx_auth.videmodel.LynxAuthViewModel
import com.bytedance.sdk.open.aweme.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class AuthMetric(private val context: Context, private val viewModel: LynxAuthViewModel) : MetricManager.MetricListener {

    /**
     * Stays 0 until start runs; every duration that subtracts it is measured from this stamp.
     */
    var createTime = 0L

    /**
     * Null until a stage supplies a non-empty auth_info_all; onStage then falls back to the view
     * model's scopes joined with commas.
     */
    var allScopes: String? = null;
    var isSkipAll: Int? = null;

    var isLocalPkg: Int = 0;

    /**
     * Replaced only by a non-empty client_name from stage parameters.
     */
    var clientName = "";

    //小程序打开时间
    var openLynxAuthTime = 0L

    //首次Notify时间
    var firstNotifyTime = 0L
    //首次 请求passport授权 触发时间
    var lastSubmitTime = 0L

    //最后一次result时间
    var responseTime = 0L

    //总UI耗时
    var totalUIDuration = 0L

    /**
     * Built on first access, not at construction, and registers this object as the manager's
     * listener so onStage receives stage callbacks.
     */
    val metricManager: MetricManager by lazy {
        MetricManager(context, viewModel.authId, "auth").apply {
            metricListener = this@AuthMetric
        }
    }

    fun start() {
        // Stamped before the manager starts, so launch and stage durations share this reference.
        createTime = System.currentTimeMillis()
        metricManager.start()
        metricManager.updateEventParam(JSONObject().apply {
            try {
                this.put("local_auth_id", viewModel.authId);
                this.put("auth_id", viewModel.authId);
                this.put("params_for_special", "uc_login");
                this.put("client_key", viewModel.authParams.clientKey);
                this.put("launch_method", viewModel.authParams.authFrom);
                this.put("sdk_version", viewModel.authParams.mCommonSdkVersion);
                // With launch time 1000 and createTime 1600 this gives 600; a launch time of 0
                // gives 0 instead of a huge value.
                this.put("open_sdk_launch_duration", if (viewModel.authParams.sdkLaunchTime != 0L) (createTime - viewModel.authParams.sdkLaunchTime) else 0L);
                this.put("is_normal_end", 0)
                this.put("auth_date", MetricManager.formatDate(createTime));
            } catch (exception: Exception) {
                LogUtils.e("TAG", exception)
            }
        })
    }

    /**
     * Records a named stage, first capturing timestamps and values that onStage and end later
     * read.
     */
    fun mobLynxStage(stage: String, type: StageType = StageType.Normal, params: Map<String, Any>?) {
        // Only the first notify counts, because the field is no longer 0 afterwards.
        if (stage == "notify" && firstNotifyTime == 0L) {
            firstNotifyTime = System.currentTimeMillis()
        }
        // Likewise only the first submit start is kept, although the field is named
        // lastSubmitTime.
        if (stage == "request_passport_auth_start" && lastSubmitTime == 0L) {
            lastSubmitTime = System.currentTimeMillis()
        }
        // Empty strings are ignored for client_name and auth_info_all, while is_skip_all and
        // is_local_pkg are taken as given.
        if (params != null) {
            (params["client_name"] as String?)?.let { clientName ->
                if (clientName.isNotEmpty()) {
                    this.clientName = clientName
                }
            }
            (params["is_skip_all"] as Int?)?.let { isSkipAll ->
                this.isSkipAll = isSkipAll
            }
            (params["auth_info_all"] as String?)?.let { allScopes ->
                if (allScopes.isNotEmpty()) {
                    this.allScopes = allScopes;
                }
            }
            (params["is_local_pkg"] as Int?)?.let { isLocalPkg ->
                this.isLocalPkg = isLocalPkg;
            }
            try {
                // Every parameter is also merged into the manager's shared map, and any failure is
                // swallowed.
                metricManager.paramsBuilder.hasMap.putAll(params)
            } catch (e: Exception) {
            }
        }
        // Every stage is forwarded tagged with is_lynx "1", whatever parameters were given.
        metricManager.mobStage(stage, type, JSONObject().apply {
            try {
                this.put("is_lynx", "1");
            } catch (e: Exception) {
            }
        })
    }

    @Throws(JSONException::class)
    fun end(resp: LynxAuth.Response?) {
        responseTime = System.currentTimeMillis()
        // For example, notify at 2000 and submit at 5000 give 3000; with no submit, or a submit
        // not after notify, the value stays 0.
        if (lastSubmitTime > firstNotifyTime) {
            totalUIDuration = lastSubmitTime - firstNotifyTime
        }
        // A null response adds no error fields but still ends the metric.
        if (resp != null) {
            metricManager.updateEventParam(JSONObject().apply {
                put("error_code", resp.errorCode)
                put("error_msg", resp.errorMsg)
                put("status", if (resp.isSuccess()) 1 else 0);
            })
        }
        metricManager.end(
            "errCode=${resp?.errorCode} errMsg=${resp?.errorMsg}",
            JSONObject().apply {
                put("auth_from", viewModel.authParams.authFrom)
                // A null response counts as success here (1); only a non-successful response gives
                // 0.
                put("auth_result", if (resp == null || resp.isSuccess()) 1 else 0)
            })
    }

    override fun onStage(stage: String, paramsBuilder: EventJsonBuilder, stageParams: JSONObject?) {
        paramsBuilder.addValuePair("open_lynx_auth_duration", openLynxAuthTime - createTime);
        paramsBuilder.addValuePair("is_lynx_auth", "1");
        paramsBuilder.addValuePair(
            "is_force_native",
            if (viewModel.authParams.isForceNativeAuth) "1" else "0"
        )
        paramsBuilder.addValuePair(
            "auth_info_all",
            allScopes ?: viewModel.allScopes.joinToString(",")
        );
        paramsBuilder.addValuePair("is_local_pkg", isLocalPkg)

        // Added only once a notify stage has set the timestamp.
        if (firstNotifyTime > 0) {//从最初开始算
            paramsBuilder.addValuePair(
                "open_sdk_auth_duration",
                firstNotifyTime - createTime
            );
            paramsBuilder.addValuePair(
                "open_sdk_auth_in_app_duration",
                firstNotifyTime - viewModel.authParams.sdkLaunchTime
            );
        }
        // Needs both a submit and end; before end, responseTime is still 0.
        if (responseTime > 0 && lastSubmitTime > 0) {
            paramsBuilder.addValuePair(
                "open_sdk_auth_completion",
                responseTime - lastSubmitTime
            );
        }
        paramsBuilder.addValuePair("total_ui_duration", totalUIDuration);
        paramsBuilder.addValuePair("total_login_duration", metricManager.getStageDuration("login"));


        // Interval pairs are added only when both stages appear in stageMetric.
        if (metricManager.stageMetric.containsKey("show_lynx_auth_page")
            && metricManager.stageMetric.containsKey("load_lynx_page")
        ) {
            paramsBuilder.addValuePair(
                "show_lynx_page_duration",
                metricManager.getIntervalBetweenStage(
                    "show_lynx_auth_page",
                    "load_lynx_page"
                )
            )
        }

        if (metricManager.stageMetric.containsKey("load_lynx_page")
            && metricManager.stageMetric.containsKey("lynx_container_load_start")
        ) {
            paramsBuilder.addValuePair(
                "lynx_ready_duration",
                metricManager.getIntervalBetweenStage(
                    "load_lynx_page",
                    "lynx_container_load_start"
                )
            )
        }

        if (metricManager.stageMetric.containsKey("lynx_container_load_start")
            && metricManager.stageMetric.containsKey("lynx_container_load_success")
        ) {
            paramsBuilder.addValuePair(
                "load_lynx_success_duration",
                metricManager.getIntervalBetweenStage(
                    "lynx_container_load_start",
                    "lynx_container_load_success"
                )
            )
        }

        // Request durations are added on every stage, whether or not those stages happened.
        paramsBuilder.addValuePair(
            "request_authInfo_duration",
            metricManager.getStageDuration("request_authInfo")
        );
        //请求passport code接口
        paramsBuilder.addValuePair(
            "request_passport_auth_duration",
            metricManager.getStageDuration("request_passport_auth")
        );
        // 请求code with scan结果接口
        paramsBuilder.addValuePair(
            "request_scan_qrcode_duration",
            metricManager.getStageDuration("request_scan_qrcode")
        );
        // 请求code with confirm结果接口
        paramsBuilder.addValuePair(
            "request_confirm_qrcode_duration",
            metricManager.getStageDuration("request_confirm_qrcode")
        );

        // The stage and its parameters go to the original request's extra data only when both are
        // present.
        viewModel.authParams.originRequest?.openExtraData?.addTimePoint(stage, stageParams);
    }

}
