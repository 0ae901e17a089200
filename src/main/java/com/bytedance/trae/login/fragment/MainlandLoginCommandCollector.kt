/*
 * Routes each login command from a flow to the fragment's coordinator. The view model may run the
 * command itself; otherwise the result is reported back to it.
 */
package com.bytedance.trae.login.fragment

import com.bytedance.trae.login.flow.MainlandLoginCommand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class MainlandLoginCommandCollector(
    private val fragment: MainlandLoginFragment,
    private val scope: CoroutineScope,
) : FlowCollector<MainlandLoginCommand> {

    override suspend fun emit(value: MainlandLoginCommand) {
        // The view model may run the command itself so it survives view recreation.
        if (fragment.viewModel.executeAcrossViewRecreation(value, fragment.coordinator::execute)) return
        // Launching lets emit return at once, so later commands in the flow are not held up by
        // this one.
        scope.launch {
            fragment.viewModel.onResult(fragment.coordinator.execute(value))
        }
    }
}
