package com.bytedance.trae.kmp.home.tasks

internal class DefaultTaskDomainRepository : TaskDomainRepository {

    /**
     * Lookup result; Missing models absence instead of a nullable definition.
     */
    private sealed interface LocalDefinitionResponse {
        data class Found(val definition: TaskDefinition) : LocalDefinitionResponse

        data object Missing : LocalDefinitionResponse
    }

    private enum class Source {
        Conversation,
        Cloud,
        Local,
    }
}
