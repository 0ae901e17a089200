/*
 * Builds and caches the task tables for this initialization code: lists of period, delay and
 * feed-show task records gathered from generated collector objects, a name-keyed map of task and
 * stage-marker records with their linking lists, and two idle-task lists. Each public getter fills
 * its static cache on first use and then returns that same shared object on later calls. The
 * collector lists are filled on demand by private getters, and the record lists are built by
 * handing one empty list to each collector to append into. The name-keyed map is written out
 * record by record in initTasksIndexs, which constructs a new task object for every task record
 * each time it runs.
 */
package com.bytedance.lego.init;

import com.bytedance.lego.init.generate.DelayTaskCollector__trae_android_app;
import com.bytedance.lego.init.generate.FeedShowTaskCollector__trae_android_app;
import com.bytedance.lego.init.generate.PeriodTaskCollector__trae_android_app;
import com.bytedance.lego.init.model.DelayTaskInfo;
import com.bytedance.lego.init.model.FeedShowTaskInfo;
import com.bytedance.lego.init.model.IdleTaskInfo;
import com.bytedance.lego.init.model.InitPeriod;
import com.bytedance.lego.init.model.InitTaskInfo;
import com.bytedance.lego.init.model.PeriodTaskInfo;
import com.bytedance.trae.init.task.InitALogTask;
import com.bytedance.trae.init.task.InitAbTestSdkTask;
import com.bytedance.trae.init.task.InitAccountTask;
import com.bytedance.trae.init.task.InitAnnieXTask;
import com.bytedance.trae.init.task.InitApmTask;
import com.bytedance.trae.init.task.InitAppLog;
import com.bytedance.trae.init.task.InitFacebookSdkTask;
import com.bytedance.trae.init.task.InitHotPatchTask;
import com.bytedance.trae.init.task.InitImageTask;
import com.bytedance.trae.init.task.InitLoadRemoteHotPatchTask;
import com.bytedance.trae.init.task.InitMarkdownTask;
import com.bytedance.trae.init.task.InitMsSdkServiceTask;
import com.bytedance.trae.init.task.InitNpthTask;
import com.bytedance.trae.init.task.InitPraiseDialogTask;
import com.bytedance.trae.init.task.InitPushTask;
import com.bytedance.trae.init.task.InitQueueWorkTask;
import com.bytedance.trae.init.task.InitSettingsTask;
import com.bytedance.trae.init.task.InitShareSdk;
import com.bytedance.trae.init.task.InitStarlingOnlineTextTask;
import com.bytedance.trae.init.task.InitTTnetTask;
import com.bytedance.trae.init.task.InitTimonTask;
import com.bytedance.trae.init.task.InitWebViewFixMainProcessTask;
import com.bytedance.trae.init.task.InitWebViewFixOtherProcessTask;
import com.bytedance.trae.init.task.InitWebViewStartupTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static fields and static methods, so all callers share one set of caches and no
 * instance is ever needed.
 */
public class TaskCollectorManager {
    /**
     * Starts empty; getCollectors treats the empty state as "not filled yet" and calls
     * initPeriodCollectors, which leaves exactly one generated collector here.
     */
    private static final List<IPeriodTaskCollector> sCollectors = new ArrayList<>();
    /**
     * Same empty-means-unfilled rule as sCollectors, driven by getDelayTaskCollectors.
     */
    private static final List<IDelayTaskCollector> sDelayTaskCollectors = new ArrayList<>();
    /**
     * Same empty-means-unfilled rule, driven by getFeedShowTaskCollectors.
     */
    private static final List<IFeedShowTaskCollector> sFeedShowTaskCollectors = new ArrayList<>();
    /**
     * Null means the period records were never built. Once built, the list is kept even if the
     * collectors appended nothing, because getAllPeriodTaskInfo tests for null rather than for
     * emptiness.
     */
    private static List<PeriodTaskInfo> sPeriodTaskInfoList = null;;
    /**
     * Null until getAllDelayTaskInfo first runs; after that it is the list every caller receives.
     */
    private static List<DelayTaskInfo> sDelayTaskInfoList = null;
    /**
     * Null until getAllFeedShowTaskInfo first runs; after that it is never replaced.
     */
    private static List<FeedShowTaskInfo> sFeedShowTaskInfoList = null;;
    /**
     * Filled by initTasksIndexs with 48 records; each key is the same string as the first
     * constructor argument of the record stored under it.
     */
    private static final Map<String,InitTaskInfo> taskIndexs = new HashMap<>();
    /**
     * Checked together with nonUiIdleTaskInfo: the idle getters refill only while both lists are
     * empty.
     */
    private static List<IdleTaskInfo> uiIdleTaskInfo = new LinkedList<>();
    /**
     * Returned by getNonUiIdleTaskInfo; it is the same LinkedList object on every call, since no
     * code here reassigns it.
     */
    private static List<IdleTaskInfo> nonUiIdleTaskInfo = new LinkedList<>();

    /**
     * Builds the list once: a fresh ArrayList goes to each delay collector in turn and each
     * appends its records, so the result order follows collector order. Every later call returns
     * that same mutable list, so a caller that edits it changes what later callers see.
     */
    public static List<DelayTaskInfo> getAllDelayTaskInfo() {
        if(sDelayTaskInfoList == null) {
            sDelayTaskInfoList = new ArrayList<>();
            // getDelayTaskCollectors fills the collector list itself on first use, so no separate
            // setup call is needed before this loop.
            for(IDelayTaskCollector collector : getDelayTaskCollectors()) {
                collector.collectDelayTask(sDelayTaskInfoList);
            }
        }
        return sDelayTaskInfoList;
    }

    /**
     * Same build-once pattern as getAllDelayTaskInfo, but each collector appends through
     * collectTask into the shared feed-show list.
     */
    public static List<FeedShowTaskInfo> getAllFeedShowTaskInfo() {
        if(sFeedShowTaskInfoList == null) {
            sFeedShowTaskInfoList = new ArrayList<>();
            // With the collector list shown in initFeedShowTaskCollectors, this loop makes a
            // single collectTask call.
            for(IFeedShowTaskCollector collector : getFeedShowTaskCollectors()) {
                collector.collectTask(sFeedShowTaskInfoList);
            }
        }
        return sFeedShowTaskInfoList;
    }

    /**
     * Build-once pattern for period records; after the first call the null check fails and the
     * cached list is returned without asking the collectors again.
     */
    public static List<PeriodTaskInfo> getAllPeriodTaskInfo() {
        if(sPeriodTaskInfoList == null) {
            sPeriodTaskInfoList = new ArrayList<>();
            for(IPeriodTaskCollector collector : getCollectors()) {
                collector.collectPeriodTask(sPeriodTaskInfoList);
            }
        }
        return sPeriodTaskInfoList;
    }

    /**
     * Fills the list only when empty. Because initPeriodCollectors leaves one collector behind,
     * the list is non-empty after the first call and later calls skip the fill.
     */
    private static List<IPeriodTaskCollector> getCollectors() {
        if(sCollectors.isEmpty()) {
            initPeriodCollectors();
        }
        return sCollectors;
    }

    /**
     * Lazily fills the delay collector list; once it holds its collector the fill is skipped.
     */
    private static List<IDelayTaskCollector> getDelayTaskCollectors() {
        if(sDelayTaskCollectors.isEmpty()) {
            initDelayTaskCollectors();
        }
        return sDelayTaskCollectors;
    }

    /**
     * Lazily fills the feed-show collector list; once it holds its collector the fill is skipped.
     */
    private static List<IFeedShowTaskCollector> getFeedShowTaskCollectors() {
        if(sFeedShowTaskCollectors.isEmpty()) {
            initFeedShowTaskCollectors();
        }
        return sFeedShowTaskCollectors;
    }

    /**
     * Builds the map on the first call and hands back the same HashMap afterwards. If the map were
     * empty again, the next call would rebuild the whole table, including fresh task objects.
     */
    public static Map<String, InitTaskInfo> getInitTaskIndexs() {
        if(taskIndexs.isEmpty()) {
            initTasksIndexs();
        }
        return taskIndexs;
    }

    /**
     * Either idle getter triggers the refill for both lists, since they share one test; one
     * non-empty list is enough to skip the refill for both.
     */
    public static List<IdleTaskInfo> getNonUiIdleTaskInfo() {
        if(nonUiIdleTaskInfo.isEmpty() && uiIdleTaskInfo.isEmpty()) {
            initIdleTasks();
        }
        return nonUiIdleTaskInfo;
    }

    /**
     * Uses the same two-list test as getNonUiIdleTaskInfo, then returns the UI list rather than
     * the non-UI one.
     */
    public static List<IdleTaskInfo> getUiIdleTaskInfo() {
        if(nonUiIdleTaskInfo.isEmpty() && uiIdleTaskInfo.isEmpty()) {
            initIdleTasks();
        }
        return uiIdleTaskInfo;
    }

    /**
     * Clears before adding, so a repeated call leaves exactly one generated collector instead of
     * stacking duplicates.
     */
    static void initDelayTaskCollectors() {
        sDelayTaskCollectors.clear();
        sDelayTaskCollectors.add(new DelayTaskCollector__trae_android_app());
    }

    /**
     * Clears first for the same reason as initDelayTaskCollectors: a second call must not leave
     * two feed-show collectors.
     */
    static void initFeedShowTaskCollectors() {
        sFeedShowTaskCollectors.clear();
        sFeedShowTaskCollectors.add(new FeedShowTaskCollector__trae_android_app());
    }

    /**
     * Empties both idle lists and adds no records, so after it runs both getters return empty
     * lists, and the next getter call finds both empty and runs it again.
     */
    static void initIdleTasks() {
        uiIdleTaskInfo.clear();
        nonUiIdleTaskInfo.clear();
    }

    /**
     * Resets the period collector list to a single generated collector; calling it again replaces
     * rather than appends.
     */
    static void initPeriodCollectors() {
        sCollectors.clear();
        sCollectors.add(new PeriodTaskCollector__trae_android_app());
    }

    // Registers every init task and scheduler stage under its name.
    static void initTasksIndexs() {
        // Clears first, so a direct call rebuilds the table instead of merging into old records.
        // Each put below uses a distinct key, giving one record per name.
        taskIndexs.clear();
        // Each block creates four fresh lists for prerequisite names, successor names, dependency
        // names and process tags, so no two records receive the same list object. In every block
        // of this table the dependency list repeats the successor list name for name, in the same
        // order.
        ArrayList<String> prereqTemp1 = new ArrayList<String>();
        ArrayList<String> succTemp1 = new ArrayList<String>();
        ArrayList<String> depTemp1 = new ArrayList<String>();
        ArrayList<String> processTemp1 = new ArrayList<String>();
        // Links mirror across records: this marker lists INIT_APM_TASK as a successor, and the
        // INIT_APM_TASK record lists APP_SUPER2ONCREATEEND_END as its prerequisite. A link added
        // on one side only leaves the two records disagreeing.
        prereqTemp1.add("SPLASH_ONCREATE2SUPER_START");
        // This marker fans out to APP_SUPER2ONCREATEEND_START and to eighteen task records.
        // INIT_PUSH_TASK is not among them; its record has an empty prerequisite list.
        succTemp1.add("APP_SUPER2ONCREATEEND_START");
        succTemp1.add("INIT_MS_SDK_SERVICE");
        succTemp1.add("INIT_APM_TASK");
        succTemp1.add("INIT_ABTEST_SDK_TASK");
        succTemp1.add("INIT_SETTINGS_TASK");
        succTemp1.add("INIT_QUEUE_WORK");
        succTemp1.add("INIT_IMAGE_TASK");
        succTemp1.add("INIT_FACEBOOK_TASK");
        succTemp1.add("INIT_LOAD_REMOTE_HOT_PATCH_TASK");
        succTemp1.add("INIT_APPLOG");
        succTemp1.add("INIT_WEBVIEW_STARTUP_TASK");
        succTemp1.add("INIT_SHARE_SERVICE");
        succTemp1.add("INIT_MARKDOWN_TASK");
        succTemp1.add("INIT_ACCOUNT_TASK");
        succTemp1.add("INIT_STARLING_ONLINE_TEXT_TASK");
        succTemp1.add("INIT_TTNET_TASK");
        succTemp1.add("INIT_PRAISE_DIALOG_TASK");
        succTemp1.add("INIT_ANNIEX_TASK");
        succTemp1.add("INIT_TIMON_TASK");
        depTemp1.add("APP_SUPER2ONCREATEEND_START");
        depTemp1.add("INIT_MS_SDK_SERVICE");
        depTemp1.add("INIT_APM_TASK");
        depTemp1.add("INIT_ABTEST_SDK_TASK");
        depTemp1.add("INIT_SETTINGS_TASK");
        depTemp1.add("INIT_QUEUE_WORK");
        depTemp1.add("INIT_IMAGE_TASK");
        depTemp1.add("INIT_FACEBOOK_TASK");
        depTemp1.add("INIT_LOAD_REMOTE_HOT_PATCH_TASK");
        depTemp1.add("INIT_APPLOG");
        depTemp1.add("INIT_WEBVIEW_STARTUP_TASK");
        depTemp1.add("INIT_SHARE_SERVICE");
        depTemp1.add("INIT_MARKDOWN_TASK");
        depTemp1.add("INIT_ACCOUNT_TASK");
        depTemp1.add("INIT_STARLING_ONLINE_TEXT_TASK");
        depTemp1.add("INIT_TTNET_TASK");
        depTemp1.add("INIT_PRAISE_DIALOG_TASK");
        depTemp1.add("INIT_ANNIEX_TASK");
        depTemp1.add("INIT_TIMON_TASK");
        // The tag "all" appears on every APP_* marker and on INIT_NPTH_TASK and INIT_A_LOG_TASK,
        // while most task records carry "main"; the tags are passed as plain strings.
        processTemp1.add("all");
        // Marker records use the constructor form without a task object: the class-name slot holds
        // "init_shceduler_internal_task" and the period is InitPeriod.NONE. The fourth argument
        // rises along every successor link in this table, e.g. 16.497513 for
        // SPLASH_ONCREATE2SUPER_START to 17.497513 here.
        taskIndexs.put("APP_SUPER2ONCREATEEND_END",new InitTaskInfo(
                "APP_SUPER2ONCREATEEND_END",
                true,
                false,
                17.497513f,
                processTemp1,
                prereqTemp1,
                succTemp1,
                depTemp1,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // The MAIN_* and SPLASH_* markers form one straight chain, each with a single successor.
        // Following successors from MAIN_SUPER2ONRESUMEEND_END, which has no prerequisite, reaches
        // SPLASH_ONCREATE2SUPER_START, which hands on to APP_SUPER2ONCREATEEND_END.
        ArrayList<String> prereqTemp2 = new ArrayList<String>();
        ArrayList<String> succTemp2 = new ArrayList<String>();
        ArrayList<String> depTemp2 = new ArrayList<String>();
        ArrayList<String> processTemp2 = new ArrayList<String>();
        prereqTemp2.add("MAIN_ONRESUME2SUPER_END");
        succTemp2.add("MAIN_SUPER2ONCREATEEND_END");
        depTemp2.add("MAIN_SUPER2ONCREATEEND_END");
        processTemp2.add("main");
        taskIndexs.put("MAIN_ONRESUME2SUPER_START",new InitTaskInfo(
                "MAIN_ONRESUME2SUPER_START",
                true,
                false,
                4.4975123f,
                processTemp2,
                prereqTemp2,
                succTemp2,
                depTemp2,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Besides the two stage markers, this task links to INIT_TTNET_TASK, INIT_APPLOG and
        // INIT_HOT_PATCH_TASK. The last belongs to the APP_SUPER2ATTACHBASEEND period, so this is
        // a link across periods, and it is why INIT_HOT_PATCH_TASK has two prerequisites.
        ArrayList<String> prereqTemp3 = new ArrayList<String>();
        ArrayList<String> succTemp3 = new ArrayList<String>();
        ArrayList<String> depTemp3 = new ArrayList<String>();
        ArrayList<String> processTemp3 = new ArrayList<String>();
        prereqTemp3.add("APP_SUPER2ONCREATEEND_END");
        succTemp3.add("APP_SUPER2ONCREATEEND_START");
        succTemp3.add("INIT_HOT_PATCH_TASK");
        succTemp3.add("INIT_TTNET_TASK");
        succTemp3.add("INIT_APPLOG");
        depTemp3.add("APP_SUPER2ONCREATEEND_START");
        depTemp3.add("INIT_HOT_PATCH_TASK");
        depTemp3.add("INIT_TTNET_TASK");
        depTemp3.add("INIT_APPLOG");
        processTemp3.add("main");
        // Task records use the longer constructor: the fully qualified class name as a string,
        // then a new task instance, then the period. The string and the instantiated type are
        // written separately, so renaming the class means editing both.
        taskIndexs.put("INIT_LOAD_REMOTE_HOT_PATCH_TASK",new InitTaskInfo(
                "INIT_LOAD_REMOTE_HOT_PATCH_TASK",
                true,
                false,
                18.497513f,
                processTemp3,
                prereqTemp3,
                succTemp3,
                depTemp3,"com.bytedance.trae.init.task.InitLoadRemoteHotPatchTask",new InitLoadRemoteHotPatchTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Gated only by APP_SUPER2ONCREATEEND_END. Besides the closing marker, its one successor
        // is INIT_TTNET_TASK, whose record names this task among its prerequisites.
        ArrayList<String> prereqTemp4 = new ArrayList<String>();
        ArrayList<String> succTemp4 = new ArrayList<String>();
        ArrayList<String> depTemp4 = new ArrayList<String>();
        ArrayList<String> processTemp4 = new ArrayList<String>();
        prereqTemp4.add("APP_SUPER2ONCREATEEND_END");
        succTemp4.add("APP_SUPER2ONCREATEEND_START");
        succTemp4.add("INIT_TTNET_TASK");
        depTemp4.add("APP_SUPER2ONCREATEEND_START");
        depTemp4.add("INIT_TTNET_TASK");
        processTemp4.add("main");
        // Like most task records in this period, it sits between APP_SUPER2ONCREATEEND_END as
        // prerequisite and APP_SUPER2ONCREATEEND_START as successor, with period
        // InitPeriod.APP_SUPER2ONCREATEEND.
        taskIndexs.put("INIT_STARLING_ONLINE_TEXT_TASK",new InitTaskInfo(
                "INIT_STARLING_ONLINE_TEXT_TASK",
                true,
                false,
                18.497513f,
                processTemp4,
                prereqTemp4,
                succTemp4,
                depTemp4,"com.bytedance.trae.init.task.InitStarlingOnlineTextTask",new InitStarlingOnlineTextTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Its prerequisite MAIN_ONCREATE2SUPER_END and successor SPLASH_SUPER2ONRESUMEEND_END are
        // its chain neighbours. Renaming either means changing the matching list in that
        // neighbour's record too.
        ArrayList<String> prereqTemp5 = new ArrayList<String>();
        ArrayList<String> succTemp5 = new ArrayList<String>();
        ArrayList<String> depTemp5 = new ArrayList<String>();
        ArrayList<String> processTemp5 = new ArrayList<String>();
        prereqTemp5.add("MAIN_ONCREATE2SUPER_END");
        succTemp5.add("SPLASH_SUPER2ONRESUMEEND_END");
        depTemp5.add("SPLASH_SUPER2ONRESUMEEND_END");
        processTemp5.add("main");
        taskIndexs.put("MAIN_ONCREATE2SUPER_START",new InitTaskInfo(
                "MAIN_ONCREATE2SUPER_START",
                true,
                false,
                8.497513f,
                processTemp5,
                prereqTemp5,
                succTemp5,
                depTemp5,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Chain marker between MAIN_ONRESUME2SUPER_START and MAIN_SUPER2ONCREATEEND_START; its
        // value 5.4975123 is one above its prerequisite's 4.4975123.
        ArrayList<String> prereqTemp6 = new ArrayList<String>();
        ArrayList<String> succTemp6 = new ArrayList<String>();
        ArrayList<String> depTemp6 = new ArrayList<String>();
        ArrayList<String> processTemp6 = new ArrayList<String>();
        prereqTemp6.add("MAIN_ONRESUME2SUPER_START");
        succTemp6.add("MAIN_SUPER2ONCREATEEND_START");
        depTemp6.add("MAIN_SUPER2ONCREATEEND_START");
        processTemp6.add("main");
        taskIndexs.put("MAIN_SUPER2ONCREATEEND_END",new InitTaskInfo(
                "MAIN_SUPER2ONCREATEEND_END",
                true,
                false,
                5.4975123f,
                processTemp6,
                prereqTemp6,
                succTemp6,
                depTemp6,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Second to last on the successor walk: its only successor, APP_ATTACHBASE2SUPER_START,
        // has an empty successor list, so the walk ends there.
        ArrayList<String> prereqTemp7 = new ArrayList<String>();
        ArrayList<String> succTemp7 = new ArrayList<String>();
        ArrayList<String> depTemp7 = new ArrayList<String>();
        ArrayList<String> processTemp7 = new ArrayList<String>();
        prereqTemp7.add("APP_SUPER2ATTACHBASEEND_START");
        succTemp7.add("APP_ATTACHBASE2SUPER_START");
        depTemp7.add("APP_ATTACHBASE2SUPER_START");
        processTemp7.add("all");
        taskIndexs.put("APP_ATTACHBASE2SUPER_END",new InitTaskInfo(
                "APP_ATTACHBASE2SUPER_END",
                true,
                false,
                6013.4976f,
                processTemp7,
                prereqTemp7,
                succTemp7,
                depTemp7,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Successors are the closing marker and INIT_APPLOG, which lists this task as a
        // prerequisite. Its first boolean flag is false, unlike most records.
        ArrayList<String> prereqTemp8 = new ArrayList<String>();
        ArrayList<String> succTemp8 = new ArrayList<String>();
        ArrayList<String> depTemp8 = new ArrayList<String>();
        ArrayList<String> processTemp8 = new ArrayList<String>();
        prereqTemp8.add("APP_SUPER2ONCREATEEND_END");
        succTemp8.add("APP_SUPER2ONCREATEEND_START");
        succTemp8.add("INIT_APPLOG");
        depTemp8.add("APP_SUPER2ONCREATEEND_START");
        depTemp8.add("INIT_APPLOG");
        processTemp8.add("main");
        // The first flag is also false for INIT_FACEBOOK_TASK, INIT_WEBVIEW_STARTUP_TASK,
        // INIT_PUSH_TASK and INIT_WEBVIEW_MAIN_PROCESS_TASK. The second flag is false in all 48
        // records.
        taskIndexs.put("INIT_QUEUE_WORK",new InitTaskInfo(
                "INIT_QUEUE_WORK",
                false,
                false,
                18.497513f,
                processTemp8,
                prereqTemp8,
                succTemp8,
                depTemp8,"com.bytedance.trae.init.task.InitQueueWorkTask",new InitQueueWorkTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Last SPLASH_* marker on the successor walk; its successor APP_SUPER2ONCREATEEND_END is
        // the marker that fans out to the APP_SUPER2ONCREATEEND tasks.
        ArrayList<String> prereqTemp9 = new ArrayList<String>();
        ArrayList<String> succTemp9 = new ArrayList<String>();
        ArrayList<String> depTemp9 = new ArrayList<String>();
        ArrayList<String> processTemp9 = new ArrayList<String>();
        prereqTemp9.add("SPLASH_ONCREATE2SUPER_END");
        succTemp9.add("APP_SUPER2ONCREATEEND_END");
        depTemp9.add("APP_SUPER2ONCREATEEND_END");
        processTemp9.add("main");
        taskIndexs.put("SPLASH_ONCREATE2SUPER_START",new InitTaskInfo(
                "SPLASH_ONCREATE2SUPER_START",
                true,
                false,
                16.497513f,
                processTemp9,
                prereqTemp9,
                succTemp9,
                depTemp9,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Simplest task shape for its period: only APP_SUPER2ONCREATEEND_END before it and only
        // APP_SUPER2ONCREATEEND_START after it. INIT_IMAGE_TASK, INIT_ANNIEX_TASK, INIT_APM_TASK,
        // INIT_SHARE_SERVICE and INIT_FACEBOOK_TASK share this shape.
        ArrayList<String> prereqTemp10 = new ArrayList<String>();
        ArrayList<String> succTemp10 = new ArrayList<String>();
        ArrayList<String> depTemp10 = new ArrayList<String>();
        ArrayList<String> processTemp10 = new ArrayList<String>();
        prereqTemp10.add("APP_SUPER2ONCREATEEND_END");
        succTemp10.add("APP_SUPER2ONCREATEEND_START");
        depTemp10.add("APP_SUPER2ONCREATEEND_START");
        processTemp10.add("main");
        taskIndexs.put("INIT_MARKDOWN_TASK",new InitTaskInfo(
                "INIT_MARKDOWN_TASK",
                true,
                false,
                18.497513f,
                processTemp10,
                prereqTemp10,
                succTemp10,
                depTemp10,"com.bytedance.trae.init.task.InitMarkdownTask",new InitMarkdownTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Three prerequisites: INIT_ACCOUNT_TASK, INIT_PRAISE_DIALOG_TASK and the stage marker.
        // Successor links run from INIT_MS_SDK_SERVICE through INIT_ACCOUNT_TASK, this task and
        // INIT_TTNET_TASK to INIT_APPLOG, with values 18.497513, 36.497513, 72.49751, 216.49751
        // and 397.4975 rising at each step.
        ArrayList<String> prereqTemp11 = new ArrayList<String>();
        ArrayList<String> succTemp11 = new ArrayList<String>();
        ArrayList<String> depTemp11 = new ArrayList<String>();
        ArrayList<String> processTemp11 = new ArrayList<String>();
        prereqTemp11.add("INIT_ACCOUNT_TASK");
        prereqTemp11.add("INIT_PRAISE_DIALOG_TASK");
        prereqTemp11.add("APP_SUPER2ONCREATEEND_END");
        succTemp11.add("APP_SUPER2ONCREATEEND_START");
        succTemp11.add("INIT_TTNET_TASK");
        succTemp11.add("INIT_APPLOG");
        depTemp11.add("APP_SUPER2ONCREATEEND_START");
        depTemp11.add("INIT_TTNET_TASK");
        depTemp11.add("INIT_APPLOG");
        processTemp11.add("main");
        taskIndexs.put("INIT_SETTINGS_TASK",new InitTaskInfo(
                "INIT_SETTINGS_TASK",
                true,
                false,
                72.49751f,
                processTemp11,
                prereqTemp11,
                succTemp11,
                depTemp11,"com.bytedance.trae.init.task.InitSettingsTask",new InitSettingsTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Eight prerequisites, seven tasks plus the stage marker. Any new predecessor must also
        // list INIT_TTNET_TASK in its own successor and dependency lists to keep both sides of the
        // link matching.
        ArrayList<String> prereqTemp12 = new ArrayList<String>();
        ArrayList<String> succTemp12 = new ArrayList<String>();
        ArrayList<String> depTemp12 = new ArrayList<String>();
        ArrayList<String> processTemp12 = new ArrayList<String>();
        prereqTemp12.add("INIT_SETTINGS_TASK");
        prereqTemp12.add("INIT_ACCOUNT_TASK");
        prereqTemp12.add("INIT_ABTEST_SDK_TASK");
        prereqTemp12.add("INIT_LOAD_REMOTE_HOT_PATCH_TASK");
        prereqTemp12.add("INIT_PRAISE_DIALOG_TASK");
        prereqTemp12.add("INIT_STARLING_ONLINE_TEXT_TASK");
        prereqTemp12.add("INIT_TIMON_TASK");
        prereqTemp12.add("APP_SUPER2ONCREATEEND_END");
        succTemp12.add("APP_SUPER2ONCREATEEND_START");
        succTemp12.add("INIT_APPLOG");
        depTemp12.add("APP_SUPER2ONCREATEEND_START");
        depTemp12.add("INIT_APPLOG");
        processTemp12.add("main");
        // Its only successors are the closing marker and INIT_APPLOG, whose prerequisite list
        // names this task.
        taskIndexs.put("INIT_TTNET_TASK",new InitTaskInfo(
                "INIT_TTNET_TASK",
                true,
                false,
                216.49751f,
                processTemp12,
                prereqTemp12,
                succTemp12,
                depTemp12,"com.bytedance.trae.init.task.InitTTnetTask",new InitTTnetTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Uses the simplest task shape, bracketed by the two APP_SUPER2ONCREATEEND markers only.
        ArrayList<String> prereqTemp13 = new ArrayList<String>();
        ArrayList<String> succTemp13 = new ArrayList<String>();
        ArrayList<String> depTemp13 = new ArrayList<String>();
        ArrayList<String> processTemp13 = new ArrayList<String>();
        prereqTemp13.add("APP_SUPER2ONCREATEEND_END");
        succTemp13.add("APP_SUPER2ONCREATEEND_START");
        depTemp13.add("APP_SUPER2ONCREATEEND_START");
        processTemp13.add("main");
        taskIndexs.put("INIT_ANNIEX_TASK",new InitTaskInfo(
                "INIT_ANNIEX_TASK",
                true,
                false,
                18.497513f,
                processTemp13,
                prereqTemp13,
                succTemp13,
                depTemp13,"com.bytedance.trae.init.task.InitAnnieXTask",new InitAnnieXTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Fan-out marker for the APP_SUPER2ATTACHBASEEND tasks: five task successors plus
        // APP_SUPER2ATTACHBASEEND_START, which in turn lists all five and this marker as its
        // prerequisites.
        ArrayList<String> prereqTemp14 = new ArrayList<String>();
        ArrayList<String> succTemp14 = new ArrayList<String>();
        ArrayList<String> depTemp14 = new ArrayList<String>();
        ArrayList<String> processTemp14 = new ArrayList<String>();
        prereqTemp14.add("APP_ONCREATE2SUPER_START");
        succTemp14.add("APP_SUPER2ATTACHBASEEND_START");
        succTemp14.add("INIT_WEBVIEW_MAIN_PROCESS_TASK");
        succTemp14.add("INIT_A_LOG_TASK");
        succTemp14.add("INIT_WEBVIEW_OTHER_PROCESS_TASK");
        succTemp14.add("INIT_HOT_PATCH_TASK");
        succTemp14.add("INIT_NPTH_TASK");
        depTemp14.add("APP_SUPER2ATTACHBASEEND_START");
        depTemp14.add("INIT_WEBVIEW_MAIN_PROCESS_TASK");
        depTemp14.add("INIT_A_LOG_TASK");
        depTemp14.add("INIT_WEBVIEW_OTHER_PROCESS_TASK");
        depTemp14.add("INIT_HOT_PATCH_TASK");
        depTemp14.add("INIT_NPTH_TASK");
        processTemp14.add("all");
        // Tagged "all", while its successors INIT_WEBVIEW_MAIN_PROCESS_TASK and
        // INIT_HOT_PATCH_TASK carry "main" and INIT_WEBVIEW_OTHER_PROCESS_TASK carries "nonmain".
        taskIndexs.put("APP_SUPER2ATTACHBASEEND_END",new InitTaskInfo(
                "APP_SUPER2ATTACHBASEEND_END",
                true,
                false,
                995.4975f,
                processTemp14,
                prereqTemp14,
                succTemp14,
                depTemp14,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // INIT_MS_SDK_SERVICE is its only task prerequisite; both successor tasks, INIT_TTNET_TASK
        // and INIT_SETTINGS_TASK, list it back as a prerequisite.
        ArrayList<String> prereqTemp15 = new ArrayList<String>();
        ArrayList<String> succTemp15 = new ArrayList<String>();
        ArrayList<String> depTemp15 = new ArrayList<String>();
        ArrayList<String> processTemp15 = new ArrayList<String>();
        prereqTemp15.add("INIT_MS_SDK_SERVICE");
        prereqTemp15.add("APP_SUPER2ONCREATEEND_END");
        succTemp15.add("APP_SUPER2ONCREATEEND_START");
        succTemp15.add("INIT_TTNET_TASK");
        succTemp15.add("INIT_SETTINGS_TASK");
        depTemp15.add("APP_SUPER2ONCREATEEND_START");
        depTemp15.add("INIT_TTNET_TASK");
        depTemp15.add("INIT_SETTINGS_TASK");
        processTemp15.add("main");
        taskIndexs.put("INIT_ACCOUNT_TASK",new InitTaskInfo(
                "INIT_ACCOUNT_TASK",
                true,
                false,
                36.497513f,
                processTemp15,
                prereqTemp15,
                succTemp15,
                depTemp15,"com.bytedance.trae.init.task.InitAccountTask",new InitAccountTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // End of the successor walk: no successor or dependency is added, so both lists stay
        // empty, and its 6014.4976 is the largest value in the table.
        ArrayList<String> prereqTemp16 = new ArrayList<String>();
        ArrayList<String> succTemp16 = new ArrayList<String>();
        ArrayList<String> depTemp16 = new ArrayList<String>();
        ArrayList<String> processTemp16 = new ArrayList<String>();
        prereqTemp16.add("APP_ATTACHBASE2SUPER_END");
        processTemp16.add("all");
        taskIndexs.put("APP_ATTACHBASE2SUPER_START",new InitTaskInfo(
                "APP_ATTACHBASE2SUPER_START",
                true,
                false,
                6014.4976f,
                processTemp16,
                prereqTemp16,
                succTemp16,
                depTemp16,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Chain marker after APP_SUPER2ONCREATEEND_START; its value 993.4975 is one above that
        // marker's 992.4975.
        ArrayList<String> prereqTemp17 = new ArrayList<String>();
        ArrayList<String> succTemp17 = new ArrayList<String>();
        ArrayList<String> depTemp17 = new ArrayList<String>();
        ArrayList<String> processTemp17 = new ArrayList<String>();
        prereqTemp17.add("APP_SUPER2ONCREATEEND_START");
        succTemp17.add("APP_ONCREATE2SUPER_START");
        depTemp17.add("APP_ONCREATE2SUPER_START");
        processTemp17.add("all");
        taskIndexs.put("APP_ONCREATE2SUPER_END",new InitTaskInfo(
                "APP_ONCREATE2SUPER_END",
                true,
                false,
                993.4975f,
                processTemp17,
                prereqTemp17,
                succTemp17,
                depTemp17,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Another task in the simplest shape for the APP_SUPER2ONCREATEEND period.
        ArrayList<String> prereqTemp18 = new ArrayList<String>();
        ArrayList<String> succTemp18 = new ArrayList<String>();
        ArrayList<String> depTemp18 = new ArrayList<String>();
        ArrayList<String> processTemp18 = new ArrayList<String>();
        prereqTemp18.add("APP_SUPER2ONCREATEEND_END");
        succTemp18.add("APP_SUPER2ONCREATEEND_START");
        depTemp18.add("APP_SUPER2ONCREATEEND_START");
        processTemp18.add("main");
        taskIndexs.put("INIT_IMAGE_TASK",new InitTaskInfo(
                "INIT_IMAGE_TASK",
                true,
                false,
                18.497513f,
                processTemp18,
                prereqTemp18,
                succTemp18,
                depTemp18,"com.bytedance.trae.init.task.InitImageTask",new InitImageTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Simplest shape again, with the first flag set to false.
        ArrayList<String> prereqTemp19 = new ArrayList<String>();
        ArrayList<String> succTemp19 = new ArrayList<String>();
        ArrayList<String> depTemp19 = new ArrayList<String>();
        ArrayList<String> processTemp19 = new ArrayList<String>();
        prereqTemp19.add("APP_SUPER2ONCREATEEND_END");
        succTemp19.add("APP_SUPER2ONCREATEEND_START");
        depTemp19.add("APP_SUPER2ONCREATEEND_START");
        processTemp19.add("main");
        taskIndexs.put("INIT_FACEBOOK_TASK",new InitTaskInfo(
                "INIT_FACEBOOK_TASK",
                false,
                false,
                18.497513f,
                processTemp19,
                prereqTemp19,
                succTemp19,
                depTemp19,"com.bytedance.trae.init.task.InitFacebookSdkTask",new InitFacebookSdkTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Successors INIT_TTNET_TASK and INIT_APPLOG both list this task as a prerequisite besides
        // the closing marker.
        ArrayList<String> prereqTemp20 = new ArrayList<String>();
        ArrayList<String> succTemp20 = new ArrayList<String>();
        ArrayList<String> depTemp20 = new ArrayList<String>();
        ArrayList<String> processTemp20 = new ArrayList<String>();
        prereqTemp20.add("APP_SUPER2ONCREATEEND_END");
        succTemp20.add("APP_SUPER2ONCREATEEND_START");
        succTemp20.add("INIT_TTNET_TASK");
        succTemp20.add("INIT_APPLOG");
        depTemp20.add("APP_SUPER2ONCREATEEND_START");
        depTemp20.add("INIT_TTNET_TASK");
        depTemp20.add("INIT_APPLOG");
        processTemp20.add("main");
        taskIndexs.put("INIT_ABTEST_SDK_TASK",new InitTaskInfo(
                "INIT_ABTEST_SDK_TASK",
                true,
                false,
                18.497513f,
                processTemp20,
                prereqTemp20,
                succTemp20,
                depTemp20,"com.bytedance.trae.init.task.InitAbTestSdkTask",new InitAbTestSdkTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Start of the successor walk: no prerequisite is added, so the list stays empty. Its
        // value 1.4975125 is the smallest in the table, shared only with INIT_PUSH_TASK.
        ArrayList<String> prereqTemp21 = new ArrayList<String>();
        ArrayList<String> succTemp21 = new ArrayList<String>();
        ArrayList<String> depTemp21 = new ArrayList<String>();
        ArrayList<String> processTemp21 = new ArrayList<String>();
        succTemp21.add("MAIN_SUPER2ONRESUMEEND_START");
        depTemp21.add("MAIN_SUPER2ONRESUMEEND_START");
        processTemp21.add("main");
        taskIndexs.put("MAIN_SUPER2ONRESUMEEND_END",new InitTaskInfo(
                "MAIN_SUPER2ONRESUMEEND_END",
                true,
                false,
                1.4975125f,
                processTemp21,
                prereqTemp21,
                succTemp21,
                depTemp21,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // The only task record whose successor list names INIT_ACCOUNT_TASK, which is why that
        // task lists this one as its sole task prerequisite.
        ArrayList<String> prereqTemp22 = new ArrayList<String>();
        ArrayList<String> succTemp22 = new ArrayList<String>();
        ArrayList<String> depTemp22 = new ArrayList<String>();
        ArrayList<String> processTemp22 = new ArrayList<String>();
        prereqTemp22.add("APP_SUPER2ONCREATEEND_END");
        succTemp22.add("APP_SUPER2ONCREATEEND_START");
        succTemp22.add("INIT_ACCOUNT_TASK");
        depTemp22.add("APP_SUPER2ONCREATEEND_START");
        depTemp22.add("INIT_ACCOUNT_TASK");
        processTemp22.add("main");
        taskIndexs.put("INIT_MS_SDK_SERVICE",new InitTaskInfo(
                "INIT_MS_SDK_SERVICE",
                true,
                false,
                18.497513f,
                processTemp22,
                prereqTemp22,
                succTemp22,
                depTemp22,"com.bytedance.trae.init.task.InitMsSdkServiceTask",new InitMsSdkServiceTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Chain marker from SPLASH_SUPER2ONCREATEEND_START to SPLASH_ONCREATE2SUPER_START, with
        // values 14.497513, 15.497513 and 16.497513 in that order.
        ArrayList<String> prereqTemp23 = new ArrayList<String>();
        ArrayList<String> succTemp23 = new ArrayList<String>();
        ArrayList<String> depTemp23 = new ArrayList<String>();
        ArrayList<String> processTemp23 = new ArrayList<String>();
        prereqTemp23.add("SPLASH_SUPER2ONCREATEEND_START");
        succTemp23.add("SPLASH_ONCREATE2SUPER_START");
        depTemp23.add("SPLASH_ONCREATE2SUPER_START");
        processTemp23.add("main");
        taskIndexs.put("SPLASH_ONCREATE2SUPER_END",new InitTaskInfo(
                "SPLASH_ONCREATE2SUPER_END",
                true,
                false,
                15.497513f,
                processTemp23,
                prereqTemp23,
                succTemp23,
                depTemp23,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Link across periods: this APP_SUPER2ONCREATEEND task names
        // INIT_WEBVIEW_MAIN_PROCESS_TASK, an APP_SUPER2ATTACHBASEEND task, as a successor, and
        // that record lists this one as a prerequisite. Its first flag is false.
        ArrayList<String> prereqTemp24 = new ArrayList<String>();
        ArrayList<String> succTemp24 = new ArrayList<String>();
        ArrayList<String> depTemp24 = new ArrayList<String>();
        ArrayList<String> processTemp24 = new ArrayList<String>();
        prereqTemp24.add("APP_SUPER2ONCREATEEND_END");
        succTemp24.add("APP_SUPER2ONCREATEEND_START");
        succTemp24.add("INIT_WEBVIEW_MAIN_PROCESS_TASK");
        depTemp24.add("APP_SUPER2ONCREATEEND_START");
        depTemp24.add("INIT_WEBVIEW_MAIN_PROCESS_TASK");
        processTemp24.add("main");
        taskIndexs.put("INIT_WEBVIEW_STARTUP_TASK",new InitTaskInfo(
                "INIT_WEBVIEW_STARTUP_TASK",
                false,
                false,
                18.497513f,
                processTemp24,
                prereqTemp24,
                succTemp24,
                depTemp24,"com.bytedance.trae.init.task.InitWebViewStartupTask",new InitWebViewStartupTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // The only record tagged "nonmain"; otherwise it has the same shape as INIT_NPTH_TASK and
        // INIT_A_LOG_TASK, bracketed by the two APP_SUPER2ATTACHBASEEND markers.
        ArrayList<String> prereqTemp25 = new ArrayList<String>();
        ArrayList<String> succTemp25 = new ArrayList<String>();
        ArrayList<String> depTemp25 = new ArrayList<String>();
        ArrayList<String> processTemp25 = new ArrayList<String>();
        prereqTemp25.add("APP_SUPER2ATTACHBASEEND_END");
        succTemp25.add("APP_SUPER2ATTACHBASEEND_START");
        depTemp25.add("APP_SUPER2ATTACHBASEEND_START");
        processTemp25.add("nonmain");
        taskIndexs.put("INIT_WEBVIEW_OTHER_PROCESS_TASK",new InitTaskInfo(
                "INIT_WEBVIEW_OTHER_PROCESS_TASK",
                true,
                false,
                996.4975f,
                processTemp25,
                prereqTemp25,
                succTemp25,
                depTemp25,"com.bytedance.trae.init.task.InitWebViewFixOtherProcessTask",new InitWebViewFixOtherProcessTask(), InitPeriod.APP_SUPER2ATTACHBASEEND
        ));
        // Chain marker linking SPLASH_SUPER2ONCREATEEND_END before it to SPLASH_ONCREATE2SUPER_END
        // after it.
        ArrayList<String> prereqTemp26 = new ArrayList<String>();
        ArrayList<String> succTemp26 = new ArrayList<String>();
        ArrayList<String> depTemp26 = new ArrayList<String>();
        ArrayList<String> processTemp26 = new ArrayList<String>();
        prereqTemp26.add("SPLASH_SUPER2ONCREATEEND_END");
        succTemp26.add("SPLASH_ONCREATE2SUPER_END");
        depTemp26.add("SPLASH_ONCREATE2SUPER_END");
        processTemp26.add("main");
        taskIndexs.put("SPLASH_SUPER2ONCREATEEND_START",new InitTaskInfo(
                "SPLASH_SUPER2ONCREATEEND_START",
                true,
                false,
                14.497513f,
                processTemp26,
                prereqTemp26,
                succTemp26,
                depTemp26,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Tagged "all" like the APP_* markers, and registered under
        // InitPeriod.APP_SUPER2ATTACHBASEEND with the same value, 996.4975, as its two siblings.
        ArrayList<String> prereqTemp27 = new ArrayList<String>();
        ArrayList<String> succTemp27 = new ArrayList<String>();
        ArrayList<String> depTemp27 = new ArrayList<String>();
        ArrayList<String> processTemp27 = new ArrayList<String>();
        prereqTemp27.add("APP_SUPER2ATTACHBASEEND_END");
        succTemp27.add("APP_SUPER2ATTACHBASEEND_START");
        depTemp27.add("APP_SUPER2ATTACHBASEEND_START");
        processTemp27.add("all");
        taskIndexs.put("INIT_NPTH_TASK",new InitTaskInfo(
                "INIT_NPTH_TASK",
                true,
                false,
                996.4975f,
                processTemp27,
                prereqTemp27,
                succTemp27,
                depTemp27,"com.bytedance.trae.init.task.InitNpthTask",new InitNpthTask(), InitPeriod.APP_SUPER2ATTACHBASEEND
        ));
        // Chain marker between SPLASH_ONRESUME2SUPER_END and SPLASH_SUPER2ONCREATEEND_END.
        ArrayList<String> prereqTemp28 = new ArrayList<String>();
        ArrayList<String> succTemp28 = new ArrayList<String>();
        ArrayList<String> depTemp28 = new ArrayList<String>();
        ArrayList<String> processTemp28 = new ArrayList<String>();
        prereqTemp28.add("SPLASH_ONRESUME2SUPER_END");
        succTemp28.add("SPLASH_SUPER2ONCREATEEND_END");
        depTemp28.add("SPLASH_SUPER2ONCREATEEND_END");
        processTemp28.add("main");
        taskIndexs.put("SPLASH_ONRESUME2SUPER_START",new InitTaskInfo(
                "SPLASH_ONRESUME2SUPER_START",
                true,
                false,
                12.497513f,
                processTemp28,
                prereqTemp28,
                succTemp28,
                depTemp28,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Its successor APP_SUPER2ATTACHBASEEND_END is the marker that fans out to the
        // APP_SUPER2ATTACHBASEEND tasks.
        ArrayList<String> prereqTemp29 = new ArrayList<String>();
        ArrayList<String> succTemp29 = new ArrayList<String>();
        ArrayList<String> depTemp29 = new ArrayList<String>();
        ArrayList<String> processTemp29 = new ArrayList<String>();
        prereqTemp29.add("APP_ONCREATE2SUPER_END");
        succTemp29.add("APP_SUPER2ATTACHBASEEND_END");
        depTemp29.add("APP_SUPER2ATTACHBASEEND_END");
        processTemp29.add("all");
        taskIndexs.put("APP_ONCREATE2SUPER_START",new InitTaskInfo(
                "APP_ONCREATE2SUPER_START",
                true,
                false,
                994.4975f,
                processTemp29,
                prereqTemp29,
                succTemp29,
                depTemp29,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Second step of the MAIN_* chain, right after MAIN_SUPER2ONRESUMEEND_END.
        ArrayList<String> prereqTemp30 = new ArrayList<String>();
        ArrayList<String> succTemp30 = new ArrayList<String>();
        ArrayList<String> depTemp30 = new ArrayList<String>();
        ArrayList<String> processTemp30 = new ArrayList<String>();
        prereqTemp30.add("MAIN_SUPER2ONRESUMEEND_END");
        succTemp30.add("MAIN_ONRESUME2SUPER_END");
        depTemp30.add("MAIN_ONRESUME2SUPER_END");
        processTemp30.add("main");
        taskIndexs.put("MAIN_SUPER2ONRESUMEEND_START",new InitTaskInfo(
                "MAIN_SUPER2ONRESUMEEND_START",
                true,
                false,
                2.4975123f,
                processTemp30,
                prereqTemp30,
                succTemp30,
                depTemp30,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Chain marker linking MAIN_SUPER2ONRESUMEEND_START to MAIN_ONRESUME2SUPER_START.
        ArrayList<String> prereqTemp31 = new ArrayList<String>();
        ArrayList<String> succTemp31 = new ArrayList<String>();
        ArrayList<String> depTemp31 = new ArrayList<String>();
        ArrayList<String> processTemp31 = new ArrayList<String>();
        prereqTemp31.add("MAIN_SUPER2ONRESUMEEND_START");
        succTemp31.add("MAIN_ONRESUME2SUPER_START");
        depTemp31.add("MAIN_ONRESUME2SUPER_START");
        processTemp31.add("main");
        taskIndexs.put("MAIN_ONRESUME2SUPER_END",new InitTaskInfo(
                "MAIN_ONRESUME2SUPER_END",
                true,
                false,
                3.4975123f,
                processTemp31,
                prereqTemp31,
                succTemp31,
                depTemp31,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Same shape and tag as INIT_NPTH_TASK: bracketed by the APP_SUPER2ATTACHBASEEND markers
        // and tagged "all".
        ArrayList<String> prereqTemp32 = new ArrayList<String>();
        ArrayList<String> succTemp32 = new ArrayList<String>();
        ArrayList<String> depTemp32 = new ArrayList<String>();
        ArrayList<String> processTemp32 = new ArrayList<String>();
        prereqTemp32.add("APP_SUPER2ATTACHBASEEND_END");
        succTemp32.add("APP_SUPER2ATTACHBASEEND_START");
        depTemp32.add("APP_SUPER2ATTACHBASEEND_START");
        processTemp32.add("all");
        taskIndexs.put("INIT_A_LOG_TASK",new InitTaskInfo(
                "INIT_A_LOG_TASK",
                true,
                false,
                996.4975f,
                processTemp32,
                prereqTemp32,
                succTemp32,
                depTemp32,"com.bytedance.trae.init.task.InitALogTask",new InitALogTask(), InitPeriod.APP_SUPER2ATTACHBASEEND
        ));
        // Join marker for its period: its prerequisites are all eighteen APP_SUPER2ONCREATEEND
        // tasks, the stage marker and INIT_PUSH_TASK, twenty names in all. A new task that lists
        // this marker as a successor needs its name added here too.
        ArrayList<String> prereqTemp33 = new ArrayList<String>();
        ArrayList<String> succTemp33 = new ArrayList<String>();
        ArrayList<String> depTemp33 = new ArrayList<String>();
        ArrayList<String> processTemp33 = new ArrayList<String>();
        prereqTemp33.add("INIT_APPLOG");
        prereqTemp33.add("INIT_TTNET_TASK");
        prereqTemp33.add("INIT_SETTINGS_TASK");
        prereqTemp33.add("INIT_ACCOUNT_TASK");
        prereqTemp33.add("INIT_ABTEST_SDK_TASK");
        prereqTemp33.add("INIT_ANNIEX_TASK");
        prereqTemp33.add("INIT_APM_TASK");
        prereqTemp33.add("INIT_FACEBOOK_TASK");
        prereqTemp33.add("INIT_IMAGE_TASK");
        prereqTemp33.add("INIT_LOAD_REMOTE_HOT_PATCH_TASK");
        prereqTemp33.add("INIT_MARKDOWN_TASK");
        prereqTemp33.add("INIT_MS_SDK_SERVICE");
        prereqTemp33.add("INIT_PRAISE_DIALOG_TASK");
        prereqTemp33.add("INIT_QUEUE_WORK");
        prereqTemp33.add("INIT_SHARE_SERVICE");
        prereqTemp33.add("INIT_STARLING_ONLINE_TEXT_TASK");
        prereqTemp33.add("INIT_TIMON_TASK");
        prereqTemp33.add("INIT_WEBVIEW_STARTUP_TASK");
        prereqTemp33.add("APP_SUPER2ONCREATEEND_END");
        prereqTemp33.add("INIT_PUSH_TASK");
        succTemp33.add("APP_ONCREATE2SUPER_END");
        depTemp33.add("APP_ONCREATE2SUPER_END");
        processTemp33.add("all");
        taskIndexs.put("APP_SUPER2ONCREATEEND_START",new InitTaskInfo(
                "APP_SUPER2ONCREATEEND_START",
                true,
                false,
                992.4975f,
                processTemp33,
                prereqTemp33,
                succTemp33,
                depTemp33,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Two prerequisites: the stage marker and INIT_LOAD_REMOTE_HOT_PATCH_TASK from the
        // APP_SUPER2ONCREATEEND period, which lists this task among its successors.
        ArrayList<String> prereqTemp34 = new ArrayList<String>();
        ArrayList<String> succTemp34 = new ArrayList<String>();
        ArrayList<String> depTemp34 = new ArrayList<String>();
        ArrayList<String> processTemp34 = new ArrayList<String>();
        prereqTemp34.add("APP_SUPER2ATTACHBASEEND_END");
        prereqTemp34.add("INIT_LOAD_REMOTE_HOT_PATCH_TASK");
        succTemp34.add("APP_SUPER2ATTACHBASEEND_START");
        depTemp34.add("APP_SUPER2ATTACHBASEEND_START");
        processTemp34.add("main");
        taskIndexs.put("INIT_HOT_PATCH_TASK",new InitTaskInfo(
                "INIT_HOT_PATCH_TASK",
                true,
                false,
                1014.4975f,
                processTemp34,
                prereqTemp34,
                succTemp34,
                depTemp34,"com.bytedance.trae.init.task.InitHotPatchTask",new InitHotPatchTask(), InitPeriod.APP_SUPER2ATTACHBASEEND
        ));
        // Simplest task shape for the APP_SUPER2ONCREATEEND period.
        ArrayList<String> prereqTemp35 = new ArrayList<String>();
        ArrayList<String> succTemp35 = new ArrayList<String>();
        ArrayList<String> depTemp35 = new ArrayList<String>();
        ArrayList<String> processTemp35 = new ArrayList<String>();
        prereqTemp35.add("APP_SUPER2ONCREATEEND_END");
        succTemp35.add("APP_SUPER2ONCREATEEND_START");
        depTemp35.add("APP_SUPER2ONCREATEEND_START");
        processTemp35.add("main");
        taskIndexs.put("INIT_APM_TASK",new InitTaskInfo(
                "INIT_APM_TASK",
                true,
                false,
                18.497513f,
                processTemp35,
                prereqTemp35,
                succTemp35,
                depTemp35,"com.bytedance.trae.init.task.InitApmTask",new InitApmTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Join marker for the APP_SUPER2ATTACHBASEEND tasks: all five are prerequisites along with
        // APP_SUPER2ATTACHBASEEND_END, and its one successor leads to the end of the walk.
        ArrayList<String> prereqTemp36 = new ArrayList<String>();
        ArrayList<String> succTemp36 = new ArrayList<String>();
        ArrayList<String> depTemp36 = new ArrayList<String>();
        ArrayList<String> processTemp36 = new ArrayList<String>();
        prereqTemp36.add("INIT_HOT_PATCH_TASK");
        prereqTemp36.add("INIT_WEBVIEW_MAIN_PROCESS_TASK");
        prereqTemp36.add("INIT_A_LOG_TASK");
        prereqTemp36.add("INIT_NPTH_TASK");
        prereqTemp36.add("INIT_WEBVIEW_OTHER_PROCESS_TASK");
        prereqTemp36.add("APP_SUPER2ATTACHBASEEND_END");
        succTemp36.add("APP_ATTACHBASE2SUPER_END");
        depTemp36.add("APP_ATTACHBASE2SUPER_END");
        processTemp36.add("all");
        taskIndexs.put("APP_SUPER2ATTACHBASEEND_START",new InitTaskInfo(
                "APP_SUPER2ATTACHBASEEND_START",
                true,
                false,
                6012.4976f,
                processTemp36,
                prereqTemp36,
                succTemp36,
                depTemp36,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Chain marker between MAIN_SUPER2ONCREATEEND_START and MAIN_ONCREATE2SUPER_START.
        ArrayList<String> prereqTemp37 = new ArrayList<String>();
        ArrayList<String> succTemp37 = new ArrayList<String>();
        ArrayList<String> depTemp37 = new ArrayList<String>();
        ArrayList<String> processTemp37 = new ArrayList<String>();
        prereqTemp37.add("MAIN_SUPER2ONCREATEEND_START");
        succTemp37.add("MAIN_ONCREATE2SUPER_START");
        depTemp37.add("MAIN_ONCREATE2SUPER_START");
        processTemp37.add("main");
        taskIndexs.put("MAIN_ONCREATE2SUPER_END",new InitTaskInfo(
                "MAIN_ONCREATE2SUPER_END",
                true,
                false,
                7.4975123f,
                processTemp37,
                prereqTemp37,
                succTemp37,
                depTemp37,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Chain marker linking SPLASH_SUPER2ONRESUMEEND_END to SPLASH_ONRESUME2SUPER_END.
        ArrayList<String> prereqTemp38 = new ArrayList<String>();
        ArrayList<String> succTemp38 = new ArrayList<String>();
        ArrayList<String> depTemp38 = new ArrayList<String>();
        ArrayList<String> processTemp38 = new ArrayList<String>();
        prereqTemp38.add("SPLASH_SUPER2ONRESUMEEND_END");
        succTemp38.add("SPLASH_ONRESUME2SUPER_END");
        depTemp38.add("SPLASH_ONRESUME2SUPER_END");
        processTemp38.add("main");
        taskIndexs.put("SPLASH_SUPER2ONRESUMEEND_START",new InitTaskInfo(
                "SPLASH_SUPER2ONRESUMEEND_START",
                true,
                false,
                10.497513f,
                processTemp38,
                prereqTemp38,
                succTemp38,
                depTemp38,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Chain marker linking SPLASH_ONRESUME2SUPER_START to SPLASH_SUPER2ONCREATEEND_START.
        ArrayList<String> prereqTemp39 = new ArrayList<String>();
        ArrayList<String> succTemp39 = new ArrayList<String>();
        ArrayList<String> depTemp39 = new ArrayList<String>();
        ArrayList<String> processTemp39 = new ArrayList<String>();
        prereqTemp39.add("SPLASH_ONRESUME2SUPER_START");
        succTemp39.add("SPLASH_SUPER2ONCREATEEND_START");
        depTemp39.add("SPLASH_SUPER2ONCREATEEND_START");
        processTemp39.add("main");
        taskIndexs.put("SPLASH_SUPER2ONCREATEEND_END",new InitTaskInfo(
                "SPLASH_SUPER2ONCREATEEND_END",
                true,
                false,
                13.497513f,
                processTemp39,
                prereqTemp39,
                succTemp39,
                depTemp39,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // The only task record with an empty prerequisite list and period InitPeriod.NONE. Its
        // successors are INIT_APPLOG and APP_SUPER2ONCREATEEND_START, and its process list carries
        // four tags, more than any other record.
        ArrayList<String> prereqTemp40 = new ArrayList<String>();
        ArrayList<String> succTemp40 = new ArrayList<String>();
        ArrayList<String> depTemp40 = new ArrayList<String>();
        ArrayList<String> processTemp40 = new ArrayList<String>();
        succTemp40.add("APP_SUPER2ONCREATEEND_START");
        succTemp40.add("INIT_APPLOG");
        depTemp40.add("APP_SUPER2ONCREATEEND_START");
        depTemp40.add("INIT_APPLOG");
        processTemp40.add("main");
        processTemp40.add(":push");
        processTemp40.add(":pushservice");
        processTemp40.add(":smp");
        taskIndexs.put("INIT_PUSH_TASK",new InitTaskInfo(
                "INIT_PUSH_TASK",
                false,
                false,
                1.4975125f,
                processTemp40,
                prereqTemp40,
                succTemp40,
                depTemp40,"com.bytedance.trae.init.task.InitPushTask",new InitPushTask(), InitPeriod.NONE
        ));
        // Chain marker linking MAIN_SUPER2ONCREATEEND_END to MAIN_ONCREATE2SUPER_END.
        ArrayList<String> prereqTemp41 = new ArrayList<String>();
        ArrayList<String> succTemp41 = new ArrayList<String>();
        ArrayList<String> depTemp41 = new ArrayList<String>();
        ArrayList<String> processTemp41 = new ArrayList<String>();
        prereqTemp41.add("MAIN_SUPER2ONCREATEEND_END");
        succTemp41.add("MAIN_ONCREATE2SUPER_END");
        depTemp41.add("MAIN_ONCREATE2SUPER_END");
        processTemp41.add("main");
        taskIndexs.put("MAIN_SUPER2ONCREATEEND_START",new InitTaskInfo(
                "MAIN_SUPER2ONCREATEEND_START",
                true,
                false,
                6.4975123f,
                processTemp41,
                prereqTemp41,
                succTemp41,
                depTemp41,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Successors INIT_TTNET_TASK and INIT_APPLOG each name this task as a prerequisite.
        ArrayList<String> prereqTemp42 = new ArrayList<String>();
        ArrayList<String> succTemp42 = new ArrayList<String>();
        ArrayList<String> depTemp42 = new ArrayList<String>();
        ArrayList<String> processTemp42 = new ArrayList<String>();
        prereqTemp42.add("APP_SUPER2ONCREATEEND_END");
        succTemp42.add("APP_SUPER2ONCREATEEND_START");
        succTemp42.add("INIT_TTNET_TASK");
        succTemp42.add("INIT_APPLOG");
        depTemp42.add("APP_SUPER2ONCREATEEND_START");
        depTemp42.add("INIT_TTNET_TASK");
        depTemp42.add("INIT_APPLOG");
        processTemp42.add("main");
        taskIndexs.put("INIT_TIMON_TASK",new InitTaskInfo(
                "INIT_TIMON_TASK",
                true,
                false,
                18.497513f,
                processTemp42,
                prereqTemp42,
                succTemp42,
                depTemp42,"com.bytedance.trae.init.task.InitTimonTask",new InitTimonTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Nine prerequisites, the most of any task record, including INIT_PUSH_TASK. Its value,
        // 397.4975, lies between INIT_TTNET_TASK's 216.49751 and the join marker's 992.4975,
        // matching the rise along successor links.
        ArrayList<String> prereqTemp43 = new ArrayList<String>();
        ArrayList<String> succTemp43 = new ArrayList<String>();
        ArrayList<String> depTemp43 = new ArrayList<String>();
        ArrayList<String> processTemp43 = new ArrayList<String>();
        prereqTemp43.add("INIT_TTNET_TASK");
        prereqTemp43.add("INIT_SETTINGS_TASK");
        prereqTemp43.add("INIT_ABTEST_SDK_TASK");
        prereqTemp43.add("INIT_LOAD_REMOTE_HOT_PATCH_TASK");
        prereqTemp43.add("INIT_PRAISE_DIALOG_TASK");
        prereqTemp43.add("INIT_QUEUE_WORK");
        prereqTemp43.add("INIT_TIMON_TASK");
        prereqTemp43.add("APP_SUPER2ONCREATEEND_END");
        prereqTemp43.add("INIT_PUSH_TASK");
        succTemp43.add("APP_SUPER2ONCREATEEND_START");
        depTemp43.add("APP_SUPER2ONCREATEEND_START");
        processTemp43.add("main");
        taskIndexs.put("INIT_APPLOG",new InitTaskInfo(
                "INIT_APPLOG",
                true,
                false,
                397.4975f,
                processTemp43,
                prereqTemp43,
                succTemp43,
                depTemp43,"com.bytedance.trae.init.task.InitAppLog",new InitAppLog(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Chain marker linking MAIN_ONCREATE2SUPER_START to SPLASH_SUPER2ONRESUMEEND_START, where
        // the MAIN_* markers hand over to the SPLASH_* ones.
        ArrayList<String> prereqTemp44 = new ArrayList<String>();
        ArrayList<String> succTemp44 = new ArrayList<String>();
        ArrayList<String> depTemp44 = new ArrayList<String>();
        ArrayList<String> processTemp44 = new ArrayList<String>();
        prereqTemp44.add("MAIN_ONCREATE2SUPER_START");
        succTemp44.add("SPLASH_SUPER2ONRESUMEEND_START");
        depTemp44.add("SPLASH_SUPER2ONRESUMEEND_START");
        processTemp44.add("main");
        taskIndexs.put("SPLASH_SUPER2ONRESUMEEND_END",new InitTaskInfo(
                "SPLASH_SUPER2ONRESUMEEND_END",
                true,
                false,
                9.497513f,
                processTemp44,
                prereqTemp44,
                succTemp44,
                depTemp44,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Simplest task shape for its period; the class-name string differs from the map key, so
        // lookups must use "INIT_SHARE_SERVICE".
        ArrayList<String> prereqTemp45 = new ArrayList<String>();
        ArrayList<String> succTemp45 = new ArrayList<String>();
        ArrayList<String> depTemp45 = new ArrayList<String>();
        ArrayList<String> processTemp45 = new ArrayList<String>();
        prereqTemp45.add("APP_SUPER2ONCREATEEND_END");
        succTemp45.add("APP_SUPER2ONCREATEEND_START");
        depTemp45.add("APP_SUPER2ONCREATEEND_START");
        processTemp45.add("main");
        taskIndexs.put("INIT_SHARE_SERVICE",new InitTaskInfo(
                "INIT_SHARE_SERVICE",
                true,
                false,
                18.497513f,
                processTemp45,
                prereqTemp45,
                succTemp45,
                depTemp45,"com.bytedance.trae.init.task.InitShareSdk",new InitShareSdk(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Chain marker linking SPLASH_SUPER2ONRESUMEEND_START to SPLASH_ONRESUME2SUPER_START.
        ArrayList<String> prereqTemp46 = new ArrayList<String>();
        ArrayList<String> succTemp46 = new ArrayList<String>();
        ArrayList<String> depTemp46 = new ArrayList<String>();
        ArrayList<String> processTemp46 = new ArrayList<String>();
        prereqTemp46.add("SPLASH_SUPER2ONRESUMEEND_START");
        succTemp46.add("SPLASH_ONRESUME2SUPER_START");
        depTemp46.add("SPLASH_ONRESUME2SUPER_START");
        processTemp46.add("main");
        taskIndexs.put("SPLASH_ONRESUME2SUPER_END",new InitTaskInfo(
                "SPLASH_ONRESUME2SUPER_END",
                true,
                false,
                11.497513f,
                processTemp46,
                prereqTemp46,
                succTemp46,
                depTemp46,"init_shceduler_internal_task", InitPeriod.NONE
        ));
        // Four successors: the closing marker, INIT_TTNET_TASK, INIT_APPLOG and
        // INIT_SETTINGS_TASK, each of which lists this task as a prerequisite.
        ArrayList<String> prereqTemp47 = new ArrayList<String>();
        ArrayList<String> succTemp47 = new ArrayList<String>();
        ArrayList<String> depTemp47 = new ArrayList<String>();
        ArrayList<String> processTemp47 = new ArrayList<String>();
        prereqTemp47.add("APP_SUPER2ONCREATEEND_END");
        succTemp47.add("APP_SUPER2ONCREATEEND_START");
        succTemp47.add("INIT_TTNET_TASK");
        succTemp47.add("INIT_APPLOG");
        succTemp47.add("INIT_SETTINGS_TASK");
        depTemp47.add("APP_SUPER2ONCREATEEND_START");
        depTemp47.add("INIT_TTNET_TASK");
        depTemp47.add("INIT_APPLOG");
        depTemp47.add("INIT_SETTINGS_TASK");
        processTemp47.add("main");
        taskIndexs.put("INIT_PRAISE_DIALOG_TASK",new InitTaskInfo(
                "INIT_PRAISE_DIALOG_TASK",
                true,
                false,
                18.497513f,
                processTemp47,
                prereqTemp47,
                succTemp47,
                depTemp47,"com.bytedance.trae.init.task.InitPraiseDialogTask",new InitPraiseDialogTask(), InitPeriod.APP_SUPER2ONCREATEEND
        ));
        // Its prerequisites are the stage marker and INIT_WEBVIEW_STARTUP_TASK from the
        // APP_SUPER2ONCREATEEND period. Its first flag is false, and its value, 1014.4975, matches
        // INIT_HOT_PATCH_TASK.
        ArrayList<String> prereqTemp48 = new ArrayList<String>();
        ArrayList<String> succTemp48 = new ArrayList<String>();
        ArrayList<String> depTemp48 = new ArrayList<String>();
        ArrayList<String> processTemp48 = new ArrayList<String>();
        prereqTemp48.add("APP_SUPER2ATTACHBASEEND_END");
        prereqTemp48.add("INIT_WEBVIEW_STARTUP_TASK");
        succTemp48.add("APP_SUPER2ATTACHBASEEND_START");
        depTemp48.add("APP_SUPER2ATTACHBASEEND_START");
        processTemp48.add("main");
        taskIndexs.put("INIT_WEBVIEW_MAIN_PROCESS_TASK",new InitTaskInfo(
                "INIT_WEBVIEW_MAIN_PROCESS_TASK",
                false,
                false,
                1014.4975f,
                processTemp48,
                prereqTemp48,
                succTemp48,
                depTemp48,"com.bytedance.trae.init.task.InitWebViewFixMainProcessTask",new InitWebViewFixMainProcessTask(), InitPeriod.APP_SUPER2ATTACHBASEEND
        ));
    }

}
