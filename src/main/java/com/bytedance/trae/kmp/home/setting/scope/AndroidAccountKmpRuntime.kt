/*
 * Keeps one process-wide AccountKmpRuntime, built lazily under a lock, and ties it to the platform
 * login state. On first configure it installs adapters into the conversation and automation
 * registries, all backed by one task domain repository, and starts a collector for CLI catalog
 * updates. syncCurrentAccount reads the login service and either activates the account or logs
 * out. Activation switches the CLI list repository to the new account and publishes its cached
 * CLIs. A later authoritative update is applied only if its account id, account generation and
 * revision match the recorded state. requireRuntime calls configure itself, so no caller has to
 * set things up first.
 */
package com.bytedance.trae.kmp.home.setting.scope

import com.bytedance.trae.conversation.CliListRepository
import com.bytedance.trae.conversation.TaskDomainAutomationDeletionLookupRegistry
import com.bytedance.trae.conversation.TaskDomainAutomationExecutionBridge
import com.bytedance.trae.conversation.TaskDomainAutomationExecutionBridgeRegistry
import com.bytedance.trae.conversation.TaskDomainAutomationExecutionContext
import com.bytedance.trae.conversation.TaskDomainAutomationPreflight
import com.bytedance.trae.conversation.TaskDomainAutomationPreflightRegistry
import com.bytedance.trae.conversation.TaskDomainAutomationPreflightResult
import com.bytedance.trae.conversation.TaskDomainConversationLookup
import com.bytedance.trae.conversation.TaskDomainConversationLookupRegistry
import com.bytedance.trae.conversation.TaskDomainConversationMutation
import com.bytedance.trae.conversation.TaskDomainConversationMutationRegistry
import com.bytedance.trae.conversation.TaskDomainConversationMutationResult
import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation
import com.bytedance.trae.home.solo.task.toAndroidConversation
import com.bytedance.trae.kmp.home.automation.navigationTarget
import com.bytedance.trae.kmp.home.setting.account.model.AccountScopeKey
import com.bytedance.trae.kmp.home.setting.account.model.AccountSessionState
import com.bytedance.trae.kmp.home.setting.feedback.platform.AndroidFeedbackDraftLifecycle
import com.bytedance.trae.kmp.home.setting.platform.AndroidAccountSnapshotMapper
import com.bytedance.trae.kmp.home.tasks.TaskCli
import com.bytedance.trae.kmp.home.tasks.TaskCliCatalogStatus
import com.bytedance.trae.kmp.home.tasks.TaskConversationMutationResult
import com.bytedance.trae.kmp.home.tasks.TaskDefinitionPreflightResult
import com.bytedance.trae.kmp.home.tasks.TaskDefinitionSource
import com.bytedance.trae.kmp.home.tasks.TaskDomainRepository
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.kmp.settings.CmpFeatureConfigReader
import com.bytedance.trae.kmp.settings.CmpFeatureSnapshot
import com.bytedance.trae.kmp.settings.CmpPageSettings
import com.bytedance.trae.login.api.AccountInfo
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

object AndroidAccountKmpRuntime {
  /**
   * Assigned once inside the lock in configure; it is volatile so the unlocked fast-path check
   * sees the write from another thread.
   */
  @Volatile
  private var runtime: AccountKmpRuntime? = null
  /**
   * Scope key of the account whose CLI catalog is active; activate resets the catalog only when
   * this differs, and logout clears it.
   */
  @Volatile
  private var cliCatalogScopeKey: AccountScopeKey? = null
  /**
   * The collector drops any catalog update whose account id does not equal this value, so it drops
   * all updates while this is null.
   */
  @Volatile
  private var cliCatalogAccountId: String? = null
  /**
   * Generation returned by activateAccount; updates from an earlier activation of the same user
   * carry an older generation and are skipped.
   */
  @Volatile
  private var cliCatalogAccountGeneration: Long? = null
  /**
   * Highest catalogRevision applied from updates; it is reset to 0 on an account switch, so
   * revisions from the new activation start counting again.
   */
  @Volatile
  private var cliCatalogUpdateRevision: Long = 0L
  /**
   * Stamped on every publish, cached or authoritative, and never reset: a cached publish might get
   * 5 and the next authoritative one 6, even across account switches.
   */
  private val cliCatalogRevision = AtomicLong()
  /**
   * SupervisorJob keeps the long-lived collector running if a launched refresh fails.
   */
  private val cliCatalogScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  fun configure() {
    // Unlocked fast path; the check is repeated inside synchronized so concurrent first callers
    // build only one runtime.
    if (runtime != null) return
    synchronized(this) {
      if (runtime == null) {
        val snapshot = CmpFeatureSnapshot.create(
          reader = CmpFeatureConfigReader(CmpPageSettings::readFeatureValues),
        )
        runtime = AccountKmpRuntime(
          featureSnapshot = snapshot,
          httpClient = AndroidKmpHttpClientFactory.get(),
          requestEnvironment = AccountRootRequestEnvironment(
            isOversea = KmpHostEnvironment.isOversea,
            isIOS = KmpHostEnvironment.isIOS,
            deviceId = KmpHostEnvironment.deviceId,
          ),
        )
        // Narrows the volatile property to a non-null local value; it was assigned on the line
        // above.
        val accountRuntime = checkNotNull(runtime)
        // Every adapter installed below keeps this one repository instance.
        val repository = accountRuntime.requireTaskDomainRepository()
        // The find methods map the repository's current state, while the prepare methods suspend
        // to resolve the conversation; all of them return null when nothing matches.
        TaskDomainConversationLookupRegistry.install(object : TaskDomainConversationLookup {
          override fun findById(id: String): com.bytedance.trae.im.service.Conversation? =
            repository.conversationById(id)?.toAndroidConversation()

          override fun findByChatSessionId(chatSessionId: String): com.bytedance.trae.im.service.Conversation? =
            repository.conversationBySession(chatSessionId)?.toAndroidConversation()

          override suspend fun prepareById(id: String): com.bytedance.trae.im.service.Conversation? =
            repository.resolveConversationById(id)?.toAndroidConversation()

          override suspend fun prepareByChatSessionId(chatSessionId: String): com.bytedance.trae.im.service.Conversation? =
            repository.resolveConversationBySession(chatSessionId)?.toAndroidConversation()
        })
        // Each mutation result is converted by toPlatformResult, which re-reads the conversation
        // after a success.
        TaskDomainConversationMutationRegistry.install(object : TaskDomainConversationMutation {
          override suspend fun rename(id: String, title: String): TaskDomainConversationMutationResult =
            repository.renameConversation(id, title).toPlatformResult(repository, id)

          override suspend fun delete(id: String): TaskDomainConversationMutationResult =
            repository.deleteConversationRemote(id).toPlatformResult(repository, id)

          override suspend fun setPinned(id: String, pinned: Boolean): TaskDomainConversationMutationResult =
            repository.setConversationPinned(id, pinned).toPlatformResult(repository, id)
        })
        // Reads the current state value on each call, so a task counts as deleted only once the
        // repository state lists it.
        TaskDomainAutomationDeletionLookupRegistry.install { taskId ->
          repository.state.value.deletedAutomationTaskIds.contains(taskId)
        }
        TaskDomainAutomationPreflightRegistry.install(object : TaskDomainAutomationPreflight {
          override suspend fun preflight(target: AutomationTaskDetailNavigation.Target): TaskDomainAutomationPreflightResult {
            // Syncs the login first so the preflight runs against the account that is logged in
            // now.
            syncCurrentAccount()
            // Only the exact string "local" selects Local; "cloud", "Local" or an empty string all
            // fall to Cloud.
            val source = if (target.source == "local") TaskDefinitionSource.Local else TaskDefinitionSource.Cloud
            return when (val init = repository.preflightDefinition(source, target.taskId, target.cliId)) {

              is TaskDefinitionPreflightResult.Found -> TaskDomainAutomationPreflightResult.Found(init.definition.navigationTarget(freshForNavigation = true))
              TaskDefinitionPreflightResult.Deleted -> TaskDomainAutomationPreflightResult.Deleted
              TaskDefinitionPreflightResult.Failed -> TaskDomainAutomationPreflightResult.Failed
            }
          }
        })
        TaskDomainAutomationExecutionBridgeRegistry.install(object : TaskDomainAutomationExecutionBridge {
          override fun findByConversationId(id: String): TaskDomainAutomationExecutionContext? {
            // Returns null when the repository has no automation execution for this conversation.
            val context = repository.automationExecutionContextByConversationId(id) ?: return null
            // The source is sent as its lowercased enum name, so a source named Local becomes
            // "local", the string the preflight above matches.
            return TaskDomainAutomationExecutionContext(
              identity = context.identity,
              taskId = context.taskId,
              source = context.source.name.lowercase(),
              cliId = context.cliId,
              conversationId = context.conversation.id,
              chatSessionId = context.conversation.chatSessionId,
              isPinned = repository.automationIsPinned(context.identity) == true,
              supportsPin = repository.supportsAutomationPin(context.identity),
            )
          }

          override suspend fun resolveLatestConversation(identity: String): com.bytedance.trae.im.service.Conversation? =
            repository.openLatestExecution(identity)?.toAndroidConversation()

          override fun isPinned(identity: String): Boolean? = repository.automationIsPinned(identity)

          override fun supportsPin(identity: String): Boolean = repository.supportsAutomationPin(identity)

          override suspend fun setPinned(identity: String, pinned: Boolean): Boolean =
            repository.setAutomationPinned(identity, pinned)
        })
        // Launched once per process inside configure and collects for as long as the scope lives.
        cliCatalogScope.launch {
          CliListRepository.getInstance().cliCatalogUpdates.collect { update ->
            // Skip updates for another account, an older activation, or an already applied revision.
            if (update.accountId != cliCatalogAccountId ||
              update.accountGeneration != cliCatalogAccountGeneration ||
              update.catalogRevision <= cliCatalogUpdateRevision
            ) {
              return@collect
            }
            // Recorded before publishing, so an update that repeats this revision or carries an
            // older one is skipped.
            cliCatalogUpdateRevision = update.catalogRevision
            AndroidAccountKmpRuntime.publishCliCatalog(
              accountId = update.accountId,
              status = TaskCliCatalogStatus.Authoritative,
              clis = update.clis.mapNotNull { cli ->
                val id = cli.id ?: return@mapNotNull null
                // CLIs without an id or a type are dropped; a CLI is online only when its status
                // is exactly "online".
                val type = cli.type ?: return@mapNotNull null
                TaskCli(
                  id = id,
                  type = type,
                  isOnline = cli.status == "online",
                  ideVersion = cli.ideVersion,
                )
              },
            )
          }
        }
      }
    }
  }

  fun syncCurrentAccount() {
    // With no login service or no account info, nothing changes: the account is neither activated
    // nor logged out.
    val loginService = ServiceManager.get().getService(ILoginService::class.java) ?: return
    // Feedback drafts follow the same logins: a logout drops the account's draft.
    AndroidFeedbackDraftLifecycle.initialize(loginService)
    val account = loginService.accountInfo ?: return
    // A blank user id counts as logged out even when isLogin is true.
    if (account.isLogin && account.userId.isNotBlank()) activate(account) else logout()
  }

  fun activate(account: AccountInfo) {
    // The scope key of this snapshot decides below whether the CLI catalog has to switch accounts.
    val snapshot = AndroidAccountSnapshotMapper.map(account)
    // The legacy view-mode keys are erased on the first consume, so later activations of the same
    // user pass null.
    requireRuntime().activate(
      snapshot = snapshot,
      migratedViewMode = AndroidLegacyTaskViewModeMigration.consume(account.userId),
    )
    synchronized(this) {
    // A repeated activation of the same scope leaves the catalog and the refresh alone; every
    // repository accessor syncs first, so this path runs often.
    if (cliCatalogScopeKey != snapshot.scopeKey) {
      // Tracking is cleared before deactivating, so the collector skips any update emitted while
      // the switch is in progress.
      cliCatalogAccountId = null
      cliCatalogAccountGeneration = null
      cliCatalogUpdateRevision = 0L
      CliListRepository.getInstance().deactivateAccount()
      cliCatalogScopeKey = snapshot.scopeKey
      cliCatalogAccountId = account.userId
      cliCatalogAccountGeneration = CliListRepository.getInstance().activateAccount(account.userId)
      // Cached CLI types are shown as offline with Cached status until the refresh returns live
      // data.
      publishCliCatalog(
        accountId = account.userId,
        status = TaskCliCatalogStatus.Cached,
        clis = CliListRepository.getInstance().getCachedCliTypes(account.userId).map { (id, type) ->
          TaskCli(id = id, type = type, isOnline = false)
        },
      )
      // The refresh result is not read here; it reaches the catalog through the cliCatalogUpdates
      // collector.
      cliCatalogScope.launch {
        CliListRepository.getInstance().refreshClisResult()
      }
    }
    }
  }

  /**
   * Replaces the profile with the mapped account, using the given name and avatar, and returns the
   * runtime's result.
   */
  fun replaceCurrentProfile(
    account: AccountInfo,
    displayName: String = account.screenName,
    avatarUrl: String = account.avatarUrl,
  ): Boolean = requireRuntime().replaceCurrentProfile(
    AndroidAccountSnapshotMapper.map(account, displayName, avatarUrl),
  )

  /**
   * Updates only the name and avatar. Email, phone, tenant and product type are kept from the
   * current state, not taken from the incoming account. For example, patching only displayName
   * keeps the stored avatarUrl.
   */
  fun patchCurrentProfile(
    account: AccountInfo,
    displayName: String? = null,
    avatarUrl: String? = null,
  ): Boolean {
    val runtime = requireRuntime()
    // Returns false with no write when the runtime has no account repository or state yet.
    val current = runtime.accountRepositoryOrNull()?.state?.value ?: return false
    val incoming = AndroidAccountSnapshotMapper.map(account)
    // An account with a different scope is refused here rather than overwriting another account's
    // profile.
    if (incoming.scopeKey != current.scopeKey) return false
    return runtime.replaceCurrentProfile(
      incoming.copy(
        displayName = displayName ?: current.displayName,
        avatarUrl = avatarUrl ?: current.avatarUrl,
        emailDisplay = current.emailDisplay,
        phoneDisplay = current.phoneDisplay,
        tenantName = current.tenantName,
        productType = current.productType,
      ),
    )
  }

  /**
   * Clears catalog tracking and deactivates the CLI repository before logging the runtime out, so
   * late updates are skipped.
   */
  fun logout() {
    cliCatalogAccountId = null
    cliCatalogScopeKey = null
    cliCatalogAccountGeneration = null
    cliCatalogUpdateRevision = 0L
    CliListRepository.getInstance().deactivateAccount()
    requireRuntime().logout()
  }

  fun sessionState(): StateFlow<AccountSessionState> = requireRuntime().sessionState

  fun featureSnapshot(): CmpFeatureSnapshot = requireRuntime().featureSnapshot

  /**
   * Each call syncs the login first and can therefore activate or log out before the repository is
   * read.
   */
  internal fun accountRepositoryOrNull() = syncCurrentAccount().let { requireRuntime().accountRepositoryOrNull() }

  fun requireTaskDomainRepository(): TaskDomainRepository =
    syncCurrentAccount().let { requireRuntime().requireTaskDomainRepository() }

  /**
   * configure returns at once after the first call, so this is cheap on every access.
   */
  private fun requireRuntime(): AccountKmpRuntime {
    configure()
    return checkNotNull(runtime)
  }

  /**
   * Each publish takes the next value of cliCatalogRevision as its revision.
   */
  private fun publishCliCatalog(
    accountId: String,
    status: TaskCliCatalogStatus,
    clis: List<TaskCli>,
  ) = requireRuntime().updateTaskCliCatalog(
    accountId = accountId,
    revision = cliCatalogRevision.incrementAndGet(),
    status = status,
    clis = clis,
  )
}

/**
 * On success, the conversation is looked up again by id after the mutation and is null if the
 * repository no longer holds it; a failure passes its code through.
 */
internal fun TaskConversationMutationResult.toPlatformResult(
    repository: TaskDomainRepository,
    id: String
): TaskDomainConversationMutationResult = when (this) {
    TaskConversationMutationResult.Success ->
        TaskDomainConversationMutationResult.Success(
            repository.conversationById(id)?.toAndroidConversation()
        )
    is TaskConversationMutationResult.Failure ->
        TaskDomainConversationMutationResult.Failure(code)
}
