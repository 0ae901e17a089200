package com.bytedance.trae.conversation.skill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.conversation.databinding.BottomSheetPluginsBinding
import com.bytedance.trae.conversation.network.IMarketplaceApi
import com.bytedance.trae.conversation.network.SkillItem
import com.bytedance.trae.conversation.plugin.NameAdapter
import com.bytedance.trae.conversation.plugin.PluginSkillRepository
import com.bytedance.trae.conversation.plugin.setUp
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.multilanguage.R as MultilanguageR
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch

/**
 * The skills a task can use, searchable by name: the account's own skills for the device kind and,
 * where plugins are offered ([isFilterEnabled]), the skills its installed plugins ship. A tapped
 * skill is handed to [setOnSkillSelected].
 */
class SkillsBottomSheet : BottomSheetDialogFragment() {
    private var onSkillSelected: ((SkillItem) -> Unit)? = null
    private var skills: List<SkillItem> = emptyList()
    private val adapter = NameAdapter<SkillItem>(::title) { skill ->
        onSkillSelected?.invoke(skill)
        dismissAllowingStateLoss()
    }

    fun setOnSkillSelected(listener: (SkillItem) -> Unit) {
        onSkillSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val binding = BottomSheetPluginsBinding.inflate(inflater, container, false)
        binding.setUp(this, MultilanguageR.string.trae_attachment_skills, com.bytedance.trae.conversation.R.string.trae_skills_empty, adapter) { keyword ->
            skills.filter { keyword.isEmpty() || title(it).contains(keyword, ignoreCase = true) || it.name.contains(keyword, ignoreCase = true) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val spaceId = args.getString(ARG_SPACE_ID)
            val own = IMarketplaceApi.fetchSkills(args.getString(ARG_CLI_TYPE), spaceId, args.getString(ARG_CHAT_ID)).orEmpty()
            val fromPlugins = if (args.getBoolean(ARG_FILTER_ENABLED)) {
                PluginSkillRepository.shared.getPluginSkills(cliId = "", workspaceFolder = spaceId.orEmpty())
            } else {
                emptyList()
            }
            skills = own.filter { it.enabled } + fromPlugins
            binding.etSearch.text = binding.etSearch.text
        }
        return binding.root
    }

    /** The server's display name, else the plugin label or the name. */
    private fun title(skill: SkillItem): String = skill.apiDisplayName?.takeIf { it.isNotBlank() } ?: skill.visibleName

    companion object {
        private const val ARG_CLI_TYPE = "cli_type"
        private const val ARG_SPACE_ID = "space_id"
        private const val ARG_CHAT_ID = "chat_id"
        private const val ARG_FILTER_ENABLED = "filter_enabled"

        fun newInstance(cliType: CliType?, spaceId: String?, chatId: String?, isFilterEnabled: Boolean) =
            SkillsBottomSheet().apply {
                arguments = bundleOf(
                    ARG_CLI_TYPE to cliType?.value,
                    ARG_SPACE_ID to spaceId,
                    ARG_CHAT_ID to chatId,
                    ARG_FILTER_ENABLED to isFilterEnabled,
                )
            }
    }
}
