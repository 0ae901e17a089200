/*
 * Holds the chosen repository, the chosen branch and the branch list as LiveData, which the screen
 * and pickers observe through one activity-scoped instance. selectRepo and restoreSelection both
 * set the repository; loadBranches then replaces any earlier fetch and picks a branch when the
 * list arrives.
 */
package com.bytedance.trae.conversation.git

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.trae.conversation.environment.CodeCloudSourcePreference
import com.bytedance.trae.conversation.network.GitRemoteRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The repository and branch a cloud task works on, shared by the screen and its pickers (one per
 * activity). Choosing a repository loads its branches and selects its default branch.
 */
class GitSelectionViewModel : ViewModel() {
    private val _selectedRepo = MutableLiveData<GitRepoItem?>(null)
    val selectedRepo: LiveData<GitRepoItem?> = _selectedRepo
    private val _selectedBranch = MutableLiveData<BranchItem?>(null)
    val selectedBranch: LiveData<BranchItem?> = _selectedBranch
    private val _branches = MutableLiveData<GitRemoteRepository.Result<BranchItem>?>(null)
    /** The chosen repository's branches; null while they load. */
    val branches: LiveData<GitRemoteRepository.Result<BranchItem>?> = _branches
    private var branchJob: Job? = null

    fun selectRepo(repo: GitRepoItem) {
        // Reselecting the same URL is skipped only when its branches loaded successfully; after a
        // failure, or during a load, it reloads.
        if (_selectedRepo.value?.repoUrl == repo.repoUrl && _branches.value is GitRemoteRepository.Result.Success) return
        _selectedRepo.value = repo
        // Cleared so the load below picks the default branch for the new repository.
        _selectedBranch.value = null
        loadBranches(repo.repoUrl, preferred = null)
    }

    fun selectBranch(branch: BranchItem) {
        _selectedBranch.value = branch
    }

    /** Shows a remembered or recovered code source: its repository, and its branch once the branches confirm it. */
    fun restoreSelection(codeSource: CodeCloudSourcePreference?) {
        val url = codeSource?.repoUrl?.takeIf { it.isNotBlank() } ?: return
        val name = codeSource.repoName?.takeIf { it.isNotBlank() } ?: RepositoryUrlParser.displayName(url) ?: url
        _selectedRepo.value = GitRepoItem(codeSource.repoId.orEmpty().ifBlank { url }, name, codeSource.provider.orEmpty(), url)
        // Shown at once from the saved name, before the branch list confirms it.
        _selectedBranch.value = codeSource.branch?.takeIf { it.isNotBlank() }?.let { BranchItem(it, it) }
        loadBranches(url, preferred = codeSource.branch)
    }

    private fun loadBranches(repoUrl: String, preferred: String?) {
        // Starting a new load cancels the previous one.
        branchJob?.cancel()
        // Null marks loading; observers hide the empty hint meanwhile.
        _branches.value = null
        branchJob = viewModelScope.launch {
            val result = when (val loaded = GitRemoteRepository.instance.listBranches(repoUrl)) {
                is GitRemoteRepository.Result.Success -> GitRemoteRepository.Result.Success(
                    loaded.items.mapNotNull { b -> b.name?.takeIf { it.isNotBlank() }?.let { BranchItem(it, it, b.isDefault) } },
                )
                GitRemoteRepository.Result.AuthFailed -> GitRemoteRepository.Result.AuthFailed
                GitRemoteRepository.Result.Failed -> GitRemoteRepository.Result.Failed
            }
            _branches.value = result
            val items = (result as? GitRemoteRepository.Result.Success)?.items.orEmpty()
            // Keeps the user's pick unless a preferred name was given. The order is the preferred
            // name, then the default branch, then the first branch. For example, if the preferred
            // dev is missing and main is the default, main is picked. A failure gives no items, so
            // the branch stays as it was.
            if (_selectedBranch.value == null || preferred != null) {
                (items.firstOrNull { it.name == preferred } ?: items.firstOrNull { it.isDefault } ?: items.firstOrNull())
                    ?.let { _selectedBranch.value = it }
            }
        }
    }
}
