/*
 * Serializes every draft load, save and clear for feedback accounts through one actor coroutine
 * that reads commands from an unbounded channel, so store side effects never overlap. Callers
 * enqueue Open, Save, Clear or Transition commands. The actor keeps a per-account generation
 * counter and a closed-account set that decide whether a Save or Clear from a session still
 * applies. A Clear or an account change bumps the generation, which makes older sessions inert.
 * When the scope ends, waiting Open and Transition callers fail with the terminal cause.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import com.bytedance.trae.kmp.repository.repositoryScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * 草稿事务协调者。读取、写入与清除草稿的副作用都进入单 actor，
 * 并由账号 identity 与 generation 隔离旧会话。
 */
class FeedbackDraftCoordinator(
    private val draftStore: FeedbackDraftStore = DefaultFeedbackDraftStore(),
    ownerScope: CoroutineScope,
    repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : FeedbackDraftRepository {
    private val scope = ownerScope.repositoryScope(repositoryDispatcher)
    /**
     * Because the channel is unlimited, trySend fails only once it is closed, so the check calls
     * in save, clear and enqueueAccountTransition throw IllegalStateException after close or an
     * actor failure.
     */
    private val commands = Channel<Command>(Channel.UNLIMITED)

    init {
        // A normal completion has a null cause, so it is replaced with a CancellationException.
        // Closing and then draining the channel ensures that no queued Open or Transition awaiter
        // hangs.
        scope.coroutineContext[Job]?.invokeOnCompletion { cause ->
            val terminalCause = cause ?: CancellationException("Feedback draft owner closed")
            commands.close(terminalCause)
            while (true) {
                val pending = commands.tryReceive().getOrNull() ?: break
                pending.failPending(terminalCause)
            }
        }
        scope.launch {
            // This state is local to the actor coroutine, so only one command touches it at a time
            // and it needs no locking.
            val accountGenerations = mutableMapOf<String, Long>()
            val closedAccounts = mutableSetOf<String>()
            // Holds the in-flight command so the catch block can fail its awaiter if the store
            // throws while handling it.
            var pendingCommand: Command? = null
            try {
                for (command in commands) {
                    pendingCommand = command
                    when (command) {
                        is Command.Open -> {
                            val identity = FeedbackIdentity.from(command.account)
                            // An account not yet seen, or a null identity, starts at generation 0.
                            // For example, after one successful Clear at generation 0, the next
                            // Open returns generation 1.
                            val generation = identity?.value?.let(accountGenerations::get) ?: 0L
                            // A null identity gets an empty FeedbackDraft without touching the
                            // store, and every later Save or Clear from that session is ignored.
                            command.result.complete(
                                FeedbackDraftSession(
                                    account = command.account,
                                    identity = identity,
                                    generation = generation,
                                    draft = identity
                                        ?.let { draftStore.load(command.account) }
                                        ?: FeedbackDraft(),
                                ),
                            )
                        }

                        is Command.Save -> {
                            // Example: a session is opened at generation 0, then a Clear moves the
                            // account to 1. A late Save from the old session compares 0 with 1 and
                            // is dropped.
                            val identity = command.session.identity
                            // 旧事务失效或账号已关闭后，任何补写都不得落盘。
                            if (identity != null &&
                                command.session.generation == (accountGenerations[identity.value] ?: 0L) &&
                                identity.value !in closedAccounts
                            ) {
                                draftStore.save(command.session.account, command.draft)
                            }
                        }

                        is Command.Clear -> {
                            val identity = command.session.identity
                            if (identity != null &&
                                command.session.generation == (accountGenerations[identity.value] ?: 0L) &&
                                identity.value !in closedAccounts
                            ) {
                                draftStore.clear(command.session.account)
                                // The generation goes up even for the session that cleared, so
                                // that session's own later saves are also dropped.
                                accountGenerations[identity.value] = command.session.generation + 1
                            }
                        }

                        is Command.Transition -> {
                            val oldIdentity = command.oldAccount?.let(FeedbackIdentity::from)
                            val newIdentity = command.newAccount?.let(FeedbackIdentity::from)
                            // 同账号不推进 generation；只有账号真正变更才失效旧草稿会话并清除旧账号草稿。
                            if (oldIdentity != null && oldIdentity != newIdentity) {
                                // Example: old account A at generation 2 moves to 3 and is marked
                                // closed. Sessions from A then stop writing until A becomes a
                                // newAccount again.
                                accountGenerations[oldIdentity.value] =
                                    (accountGenerations[oldIdentity.value] ?: 0L) + 1
                                closedAccounts += oldIdentity.value
                                draftStore.clear(command.oldAccount)
                            }
                            // Open does not check closedAccounts, so a session opened here before
                            // this point gets a draft but cannot save until the account is
                            // reopened.
                            if (newIdentity != null) closedAccounts -= newIdentity.value
                            command.done.complete(Unit)
                        }
                    }
                    // Reached only after a command is fully handled, so the catch block never
                    // fails an already-completed result.
                    pendingCommand = null
                }
            } catch (cause: Throwable) {
                // Cancellation of the scope also lands here. The in-flight command fails first,
                // then the queued ones, and the rethrow makes the actor's job end with the same
                // cause.
                val pending = pendingCommand
                if (pending != null) {
                    pending.failPending(cause)
                }
                commands.close(cause)
                while (true) {
                    val unfinished = commands.tryReceive().getOrNull() ?: break
                    unfinished.failPending(cause)
                }
                throw cause
            }
        }
    }

    override suspend fun open(account: FeedbackAccount): FeedbackDraftSession {
        val result = CompletableDeferred<FeedbackDraftSession>()
        // On a closed channel, send throws instead of queueing, so open fails rather than waiting
        // forever.
        commands.send(Command.Open(account, result))
        return result.await()
    }

    override fun save(session: FeedbackDraftSession, draft: FeedbackDraft) {
        // Fire-and-forget. The actor's generation and closed checks may drop it without telling
        // the caller.
        check(commands.trySend(Command.Save(session, draft)).isSuccess)
    }

    override fun clear(session: FeedbackDraftSession) {
        check(commands.trySend(Command.Clear(session)).isSuccess)
    }

    /**
     * 非 suspend 入口。调用者若需要等待事务完成，await 返回的 receipt；
     * actor 失败或 close 时 receipt 以关闭原因异常结束。
     */
    fun enqueueAccountTransition(
        oldAccount: FeedbackAccount?,
        newAccount: FeedbackAccount?,
    ): FeedbackDraftTransitionReceipt {
        val receipt = CompletableDeferred<Unit>()
        check(commands.trySend(Command.Transition(oldAccount, newAccount, receipt)).isSuccess)
        return FeedbackDraftTransitionReceipt(receipt)
    }

    /** 入队账号转换并挂起等待其完成。 */
    suspend fun onAccountTransition(oldAccount: FeedbackAccount?, newAccount: FeedbackAccount?) {
        enqueueAccountTransition(oldAccount, newAccount).await()
    }

    fun close() {
        // Cancelling the scope both triggers the completion handler in init and sends the actor
        // into its catch path.
        scope.cancel()
    }

    private sealed interface Command {
        data class Open(
            val account: FeedbackAccount,
            val result: CompletableDeferred<FeedbackDraftSession>,
        ) : Command

        data class Save(val session: FeedbackDraftSession, val draft: FeedbackDraft) : Command
        data class Clear(val session: FeedbackDraftSession) : Command

        /** 账号转换；done 在旧账号草稿失效并清除后完成。 */
        data class Transition(
            val oldAccount: FeedbackAccount?,
            val newAccount: FeedbackAccount?,
            val done: CompletableDeferred<Unit>,
        ) : Command
    }

    /** 以 cause 结束命令的等待结果；Save/Clear 没有需要通知的结果。 */
    private fun Command.failPending(cause: Throwable) {
        // Save and Clear carry no deferred, so failing them is a no-op.
        when (this) {
            is Command.Open -> result.completeExceptionally(cause)
            is Command.Transition -> done.completeExceptionally(cause)
            is Command.Save,
            is Command.Clear -> Unit
        }
    }
}
