/*
 * Drives the mainland login screen: it turns clicks and typing into MainlandLoginAction values for
 * MainlandLoginViewModel and redraws every view from each MainlandLoginUiState it gets. Commands
 * from the view model run through MainlandLoginCoordinator, and each result goes back through
 * viewModel.onResult. Effects such as dialogs and navigation go to the MainlandLoginHost found in
 * onAttach. A layout engine shares fragment fields with the keyboard code: it shrinks the margins
 * when the content does not fit and lifts the active form above the soft keyboard. Most view state
 * lives only between onCreateView and onDestroyView, and onDestroyView resets it so a recreated
 * view starts clean.
 */
package com.bytedance.trae.login.fragment

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bytedance.trae.common.fragment.TraceFragment
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.common.widget.UrlSpanTextView
import com.bytedance.trae.login.PhoneOneKeyPlatform
import com.bytedance.trae.login.R
import com.bytedance.trae.login.databinding.TraeFragmentMainlandLoginBinding
import com.bytedance.trae.login.databinding.TraeViewMainlandLoginMethodBinding
import com.bytedance.trae.login.databinding.TraeViewMainlandLoginPrimaryBinding
import com.bytedance.trae.login.flow.DefaultMainlandLoginGateway
import com.bytedance.trae.login.flow.LoginMethod
import com.bytedance.trae.login.flow.LoginMode
import com.bytedance.trae.login.flow.MainlandLoginAction
import com.bytedance.trae.login.flow.MainlandLoginCoordinator
import com.bytedance.trae.login.flow.MainlandLoginEffect
import com.bytedance.trae.login.flow.MainlandLoginEventContextResolver
import com.bytedance.trae.login.flow.MainlandLoginHost
import com.bytedance.trae.login.flow.MainlandLoginResult
import com.bytedance.trae.login.flow.MainlandLoginUiState
import com.bytedance.trae.login.tracker.LoginTracker
import com.bytedance.trae.utils.AgreementUrlOpener
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import com.bytedance.trae.common_ui.R as CommonUiR
import com.bytedance.trae.multilanguage.R as MultilanguageR

class MainlandLoginFragment : TraceFragment() {

    /**
     * Scoped to this fragment, so state and pending commands outlive view recreation while the
     * fragment stays alive.
     */
    internal val viewModel: MainlandLoginViewModel by viewModels()

    /**
     * Assigned in onCreate, so it exists before onViewCreated starts collecting commands. It must
     * not be touched before that.
     */
    internal lateinit var coordinator: MainlandLoginCoordinator

    /**
     * Non-null only from onCreateView until the end of onDestroyView. Deferred callbacks compare
     * it by identity against the binding they captured, so they can skip work for a destroyed
     * view.
     */
    internal var binding: TraeFragmentMainlandLoginBinding? = null

    /**
     * Resolved in onAttach and cleared in onDetach. Effects that arrive while it is null are
     * dropped by handleEffect.
     */
    private var host: MainlandLoginHost? = null

    /**
     * Last method passed to coordinator.reportViewShown. It prevents a second report for the same
     * method across repeated renders and is cleared with the view, so a new view reports again.
     */
    private var reportedMode: LoginMethod? = null

    /**
     * Avatar URL currently shown, or null for the placeholder. renderTrustedDeviceLogin loads an
     * image only when the profile URL differs from this value.
     */
    private var renderedTrustedDeviceAvatarUrl: String? = null

    /**
     * Created per view in setupRecentPhoneHistory and dismissed and nulled in onDestroyView.
     */
    internal var recentPhoneHistoryPopup: RecentPhoneHistoryPopupWindow? = null

    /**
     * Gate for showing the history popup on its own. A tap or click on the phone field sets it,
     * and any interaction elsewhere clears it, so the popup does not reappear after the user has
     * moved on.
     */
    private var recentPhoneHistoryAutoShowAllowed = false

    /**
     * Kept so onDestroyView can unregister it from the root's ViewTreeObserver.
     */
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Keyboard visibility as of the last check. updateKeyboardAvoidance acts only on changes
     * between this and the measured value.
     */
    private var keyboardShownState = false

    /**
     * Form top margins saved when the keyboard opens. They are the baseline for lifting the form
     * and are restored when the keyboard closes.
     */
    private var keyboardFormMargins: KeyboardFormMargins? = null

    /**
     * Layout values read from the inflated XML once per view. The responsive layout interpolates
     * from them and never from margins it has already changed.
     */
    private var loginLayoutDefaults: LoginLayoutDefaults? = null

    /**
     * Set by updateResponsiveLoginLayout when even the smallest margins overflow.
     * showOtherLoginMethods then keeps the divider hidden.
     */
    private var compactLayoutHidesDivider = false

    /**
     * True while the delayed busy runnable for BYTECLOUD is posted and has not yet run.
     */
    private var bytecloudBusyPending = false

    /**
     * True once the BYTECLOUD delay has run, so the busy look is now shown.
     */
    private var bytecloudBusyVisible = false

    /**
     * Page entry is not logged here automatically. renderState reports it through
     * coordinator.reportViewShown once the login method is known.
     */
    override fun autoLogEnterPage(): Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the host wins over the activity. If neither implements
        // it, attachment fails at once rather than dropping effects later.
        host = parentFragment as? MainlandLoginHost
            ?: context as? MainlandLoginHost
            ?: error("MainlandLoginFragment must be attached to a MainlandLoginHost")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The gateway gets the activity only through a weak lookup, so the coordinator does not
        // keep a strong reference to the activity. The lambda can return null once the activity is
        // collected.
        val activityRef = WeakReference(requireActivity())
        coordinator = MainlandLoginCoordinator(
            gateway = DefaultMainlandLoginGateway({ activityRef.get() }),
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Stores the binding before returning the root, so onViewCreated and its helpers can read
        // it.
        return TraeFragmentMainlandLoginBinding.inflate(inflater, container, false)
            .also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and listeners are set up before collection starts, so the first rendered state
        // finds every view ready. Initialize is sent last, after both collectors are active.
        setupViews()
        collectCommands()
        collectUi()
        viewModel.onAction(MainlandLoginAction.Initialize)
    }

    private fun setupViews() {
        val bindings = binding ?: return
        bindings.titleBar.apply {
            setMode(TraeTitleBar.Mode.PAGE)
            setLeftAction(TraeTitleBar.Action.NONE)
            setRightAction(TraeTitleBar.Action.NONE)
        }
        // Headline height is fixed before captureLoginLayoutDefaults, so the headline measures the
        // same whatever its text length.
        stabilizeHeadlineLayout()
        captureLoginLayoutDefaults(bindings)
        setupKeyboardAvoidance(bindings)
        setupRecentPhoneHistory(bindings)

        // Each edit is sent to the view model. renderState writes text back only when it differs
        // from the state, so this does not loop.
        bindings.phoneInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                viewModel.onAction(MainlandLoginAction.PhoneNumberChanged(s?.toString().orEmpty()))
                // The clear button shows only while the field holds text.
                bindings.phoneInputClear.isVisible = !s.isNullOrEmpty()
                // The history popup is offered only for an empty field, so typing closes it.
                if (!s.isNullOrEmpty()) {
                    recentPhoneHistoryPopup?.dismiss()
                }
            }
        })
        // The show is posted so it runs after the touch is handled and the field has taken focus,
        // since maybeShowRecentPhoneHistory requires focus. Returning false keeps normal cursor
        // and focus handling.
        bindings.phoneInput.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                bindings.phoneInput.post {
                    recentPhoneHistoryAutoShowAllowed = true
                    maybeShowRecentPhoneHistory()
                }
            }
            false
        }
        // Losing focus counts as outside interaction, which also turns off auto-show.
        bindings.phoneInput.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) dismissRecentPhoneHistoryForOutsideInteraction()
        }
        bindings.phoneInput.setOnClickListener {
            recentPhoneHistoryAutoShowAllowed = true
            maybeShowRecentPhoneHistory()
        }
        bindings.phoneInputClear.setOnClickListener {
            bindings.phoneInput.text?.clear()
        }
        // The container's click listener exists only to dismiss the history popup, so the
        // container is kept out of accessibility focus.
        bindings.loginContent.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        bindings.loginContent.setOnClickListener {
            dismissRecentPhoneHistoryForOutsideInteraction()
        }
        bindings.phonePrimary.root.setOnClickListener {
            dismissRecentPhoneHistoryForOutsideInteraction()
            viewModel.onAction(MainlandLoginAction.PrimaryLoginClicked)
        }
        bindings.oneClickPrimary.root.setOnClickListener {
            dismissRecentPhoneHistoryForOutsideInteraction()
            viewModel.onAction(MainlandLoginAction.PrimaryLoginClicked)
        }
        bindings.switchPhone.setOnClickListener {
            dismissRecentPhoneHistoryForOutsideInteraction()
            viewModel.onAction(MainlandLoginAction.SwitchToPhone)
        }
        bindings.phoneAgreement.setOnClickListener {
            dismissRecentPhoneHistoryForOutsideInteraction()
            viewModel.onAction(MainlandLoginAction.AgreementToggled)
        }
        bindings.oneClickAgreement.setOnClickListener {
            dismissRecentPhoneHistoryForOutsideInteraction()
            viewModel.onAction(MainlandLoginAction.AgreementToggled)
        }
        // Unlike the other buttons, this one does not dismiss the history popup first.
        bindings.trustedDevicePrimary.root.setOnClickListener {
            viewModel.onAction(MainlandLoginAction.TrustedDeviceLoginClicked)
        }
        bindings.trustedDeviceOtherAccount.setOnClickListener {
            // The tracking call uses the TRUSTED_DEVICE context and runs before the action is
            // sent.
            LoginTracker.trackTrustedDeviceOtherAccountClick(
                LoginMethod.TRUSTED_DEVICE.trackerType,
                MainlandLoginEventContextResolver.from(LoginMethod.TRUSTED_DEVICE),
            )
            viewModel.onAction(MainlandLoginAction.OtherAccountLoginClicked)
        }
        setupTrustedDeviceOtherAccountText(bindings.trustedDeviceOtherAccount)
        // Passing no carrier selects the generic agreement text. The one-click agreement is
        // rebuilt in renderState once a carrier is known.
        setupAgreementText(bindings.phoneAgreementText, carrier = null)
        setupTrustedDeviceAgreementText(bindings.trustedDeviceAgreementText)
        setupLoginMethod(
            binding = bindings.douyinLogin,
            iconRes = R.drawable.trae_ic_mainland_login_douyin,
            labelRes = R.string.trae_mainland_login_douyin,
            method = LoginMethod.DOUYIN,
        )
        setupLoginMethod(
            binding = bindings.enterpriseLogin,
            iconRes = R.drawable.trae_ic_mainland_login_enterprise,
            labelRes = R.string.trae_mainland_login_enterprise,
            method = LoginMethod.ENTERPRISE,
        )
        setupLoginMethod(
            binding = bindings.bytecloudLogin,
            iconRes = R.drawable.trae_ic_mainland_login_bytedance,
            labelRes = R.string.trae_mainland_login_bytedance,
            method = LoginMethod.BYTECLOUD,
        )
    }

    private fun setupKeyboardAvoidance(binding: TraeFragmentMainlandLoginBinding) {
        val root = binding.root
        // Every global layout pass checks keyboard visibility, because the keyboard shows up only
        // as a change in insets or in the visible frame.
        keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            updateKeyboardAvoidance(binding)
        }.also { listener -> root.viewTreeObserver.addOnGlobalLayoutListener(listener) }
        // The first pre-draw applies the layout and the keyboard offset once the views have real
        // sizes.
        OneShotPreDrawListener.add(root) {
            updateKeyboardAvoidance(binding)
            moveLoginContentAboveKeyboard(binding)
        }
    }

    internal fun updateKeyboardAvoidance(binding: TraeFragmentMainlandLoginBinding) {
        // Listeners registered for an older view, or firing while the view is detached, change
        // nothing.
        if (this.binding !== binding || !binding.root.isAttachedToWindow) return
        val keyboardVisible = isKeyboardVisible(binding.root)
        // Keyboard just opened: keep the current form margins as the baseline, hide the other
        // methods to free space, and lift the form on the next pre-draw, once the hidden views are
        // out of the layout.
        if (keyboardVisible && !keyboardShownState) {
            keyboardShownState = true
            captureKeyboardFormMargins(binding)
            hideOtherLoginMethods(binding)
            OneShotPreDrawListener.add(binding.loginContent) {
                moveLoginContentAboveKeyboard(binding)
            }
            return
        }
        // Keyboard just closed: restore the margins, drop the baseline and the translation, then
        // re-run on the next pre-draw. That pass reaches the final branch and re-fits the layout
        // to the restored size.
        if (!keyboardVisible && keyboardShownState) {
            keyboardShownState = false
            restoreKeyboardFormMargins(binding)
            keyboardFormMargins = null
            showOtherLoginMethods(binding)
            setLoginFormTranslation(binding, 0f)
            OneShotPreDrawListener.add(binding.loginContent) {
                updateKeyboardAvoidance(binding)
                updateResponsiveLoginLayout(binding)
            }
            return
        }
        // Keyboard still open, for example after the IME height changed: only recompute the lift.
        if (keyboardVisible && keyboardShownState) {
            OneShotPreDrawListener.add(binding.loginContent) {
                moveLoginContentAboveKeyboard(binding)
            }
            return
        }
        // Keyboard still closed: keep the other methods visible and re-fit the layout to the
        // current height.
        showOtherLoginMethods(binding)
        updateResponsiveLoginLayout(binding)
    }

    private fun hideOtherLoginMethods(binding: TraeFragmentMainlandLoginBinding) {
        binding.otherLoginDivider.isVisible = false
        binding.otherLoginMethods.isVisible = false
    }

    private fun showOtherLoginMethods(binding: TraeFragmentMainlandLoginBinding) {
        // The divider follows the compact-layout decision rather than always showing.
        binding.otherLoginDivider.isVisible = !compactLayoutHidesDivider
        binding.otherLoginMethods.isVisible = true
    }

    private fun captureKeyboardFormMargins(binding: TraeFragmentMainlandLoginBinding) {
        // Both forms are saved because the mode can switch between them while the keyboard stays
        // open.
        keyboardFormMargins = KeyboardFormMargins(
            phone = (binding.phoneForm.layoutParams as ViewGroup.MarginLayoutParams).topMargin,
            oneClick = (binding.oneClickForm.layoutParams as ViewGroup.MarginLayoutParams).topMargin,
        )
    }

    private fun restoreKeyboardFormMargins(binding: TraeFragmentMainlandLoginBinding) {
        // Nothing to restore if the keyboard was never seen as open.
        val margins = keyboardFormMargins ?: return
        binding.phoneForm.updateTopMargin(margins.phone)
        binding.oneClickForm.updateTopMargin(margins.oneClick)
    }

    private fun captureLoginLayoutDefaults(binding: TraeFragmentMainlandLoginBinding) {
        // Only the first capture per view counts. Later calls would read margins this fragment has
        // already changed.
        if (loginLayoutDefaults != null) return
        loginLayoutDefaults = LoginLayoutDefaults(
            headlineGuidePercent = (binding.guidelineHeadlineTop.layoutParams as ConstraintLayout.LayoutParams).guidePercent,
            phoneFormTopMargin = (binding.phoneForm.layoutParams as ViewGroup.MarginLayoutParams).topMargin,
            oneClickFormTopMargin = (binding.oneClickForm.layoutParams as ViewGroup.MarginLayoutParams).topMargin,
            dividerTopMargin = (binding.otherLoginDivider.layoutParams as ViewGroup.MarginLayoutParams).topMargin,
            dividerBottomMargin = (binding.otherLoginDivider.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin,
            methodsBottomMargin = (binding.otherLoginMethods.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin,
        )
    }

    // Shrinks the headline offset and form spacing proportionally when the content does not fit.
    internal fun updateResponsiveLoginLayout(binding: TraeFragmentMainlandLoginBinding) {
        // Worked example at density 2: contentHeight 1000 and guidePercent 0.3 give
        // defaultHeadlineTop 300. A title bar bottom of 100 gives minimumHeadlineTop max(116, 96)
        // = 116. Take form margins of 80 (minimum 48), divider top 40 (16), methods bottom 40 (16)
        // and okrViewHeight 642. defaultOkrViewHeight is then 1102 and overflow is 102.
        // maximumReduction is 184 + 32 + 24 + 24 = 264, so progress is about 0.386. headlineTop
        // becomes about 228.
        val defaults = loginLayoutDefaults ?: return
        val contentHeight = binding.loginContent.height
        // Only the visible form is measured. With neither form visible there is nothing to fit.
        val formView = when {
            binding.phoneForm.isVisible -> binding.phoneForm
            binding.oneClickForm.isVisible -> binding.oneClickForm
            else -> return
        }
        // Zero heights mean no layout has happened yet. Fitting then would divide by a zero height
        // or act on empty sizes, so it waits for a later call.
        if (contentHeight <= 0 ||
            binding.loginHeadline.height <= 0 ||
            formView.height <= 0 ||
            binding.otherLoginMethods.height <= 0
        ) {
            return
        }

        val formDefaultTopMargin = if (formView === binding.phoneForm) {
            defaults.phoneFormTopMargin
        } else {
            defaults.oneClickFormTopMargin
        }
        // The headline never goes above a gap below the title bar, nor above an absolute minimum
        // offset, whichever is lower on screen.
        val minimumHeadlineTop = maxOf(binding.titleBar.bottom + COMPACT_HEADLINE_TOP_GAP_DP.toPixels(), COMPACT_HEADLINE_MIN_TOP_DP.toPixels())
        val defaultHeadlineTop = (contentHeight * defaults.headlineGuidePercent).toInt()
        val minimumFormTopMargin = COMPACT_FORM_TOP_GAP_DP.toPixels()
        val minimumDividerTopMargin = COMPACT_DIVIDER_TOP_GAP_DP.toPixels()
        val minimumMethodsBottomMargin = COMPACT_METHODS_BOTTOM_GAP_DP.toPixels()
        val dividerHeight = maxOf(binding.otherLoginDivider.height, binding.otherLoginDivider.minimumHeight)
        // Measured heights that margins cannot reduce. The divider uses its minimum height when it
        // is currently gone and measures zero.
        val okrViewHeight = binding.loginHeadline.height +
            formView.height +
            dividerHeight +
            defaults.dividerBottomMargin +
            binding.otherLoginMethods.height
        // Total height at the default spacing, compared with contentHeight to get the overflow.
        val defaultOkrViewHeight = defaultHeadlineTop +
            formDefaultTopMargin +
            defaults.dividerTopMargin +
            defaults.methodsBottomMargin +
            okrViewHeight
        // Total space the four adjustable gaps can give up. Gaps already at or below their minimum
        // count as zero.
        val maximumReduction = (defaultHeadlineTop - minimumHeadlineTop).coerceAtLeast(0) +
            (formDefaultTopMargin - minimumFormTopMargin).coerceAtLeast(0) +
            (defaults.dividerTopMargin - minimumDividerTopMargin).coerceAtLeast(0) +
            (defaults.methodsBottomMargin - minimumMethodsBottomMargin).coerceAtLeast(0)
        val overflow = (defaultOkrViewHeight - contentHeight).coerceAtLeast(0)
        // The overflow as a fraction of the possible reduction, capped at 1. All gaps shrink by
        // the same fraction. A reduction of 0 means nothing can shrink, which also avoids dividing
        // by zero.
        val compactProgress = if (maximumReduction == 0) {
            0f
        } else {
            (overflow.toFloat() / maximumReduction).coerceIn(0f, 1f)
        }

        val headlineTop = defaultHeadlineTop.interpolate(minimumHeadlineTop, compactProgress)
        // Both forms' margins are updated, so the hidden form is already fitted when the mode
        // switches.
        val phoneFormTopMargin = defaults.phoneFormTopMargin.interpolate(minimumFormTopMargin, compactProgress)
        val oneClickFormTopMargin = defaults.oneClickFormTopMargin.interpolate(minimumFormTopMargin, compactProgress)
        val dividerTopMargin = defaults.dividerTopMargin.interpolate(minimumDividerTopMargin, compactProgress)
        val methodsBottomMargin = defaults.methodsBottomMargin.interpolate(minimumMethodsBottomMargin, compactProgress)
        // Height at the smallest spacing. If even that exceeds the content, the divider is hidden.
        // In the example above, 116 + 48 + 16 + 16 + 642 = 838 fits in 1000, so it stays visible.
        val naturalContentBottom = minimumHeadlineTop +
            minimumFormTopMargin +
            minimumDividerTopMargin +
            minimumMethodsBottomMargin +
            okrViewHeight
        compactLayoutHidesDivider = naturalContentBottom > contentHeight

        // The headline offset is stored as a guideline fraction of the content height. 228 out of
        // 1000 gives 0.228.
        updateGuidelinePercent(binding, headlineTop / contentHeight.toFloat())
        binding.phoneForm.updateTopMargin(phoneFormTopMargin)
        binding.oneClickForm.updateTopMargin(oneClickFormTopMargin)
        binding.otherLoginDivider.updateTopMargin(dividerTopMargin)
        binding.otherLoginMethods.updateBottomMargin(methodsBottomMargin)
        binding.otherLoginDivider.isVisible = !compactLayoutHidesDivider
    }

    private fun updateGuidelinePercent(
        binding: TraeFragmentMainlandLoginBinding,
        guidePercent: Float,
    ) {
        val params = binding.guidelineHeadlineTop.layoutParams as ConstraintLayout.LayoutParams
        // Assigning layoutParams requests a layout, which fires the global layout listener and
        // runs this code again. Skipping an unchanged value stops that loop.
        if (params.guidePercent == guidePercent) return
        params.guidePercent = guidePercent
        binding.guidelineHeadlineTop.layoutParams = params
    }

    private fun View.updateTopMargin(topMargin: Int) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        // Same reasoning as the guideline: no new layout request when the margin already matches.
        if (params.topMargin == topMargin) return
        params.topMargin = topMargin
        layoutParams = params
    }

    private fun View.updateBottomMargin(bottomMargin: Int) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        if (params.bottomMargin == bottomMargin) return
        params.bottomMargin = bottomMargin
        layoutParams = params
    }

    /**
     * The IME inset is used when root insets are available. Otherwise, the part of the root hidden
     * below the visible frame must exceed 100dp to count as a keyboard, which ignores small system
     * bars.
     */
    internal fun isKeyboardVisible(root: View): Boolean {
        val insets = ViewCompat.getRootWindowInsets(root)
        if (insets != null) {
            return insets.getInsets(WindowInsetsCompat.Type.ime()).bottom > 0
        }
        val visibleFrame = Rect()
        root.getWindowVisibleDisplayFrame(visibleFrame)
        val rootLocation = IntArray(2)
        root.getLocationOnScreen(rootLocation)
        // Example: root top 0 and height 2000 with a visible frame bottom of 1200 give 800 hidden
        // pixels, which counts as open at any common density.
        val bottomObscuredHeight = rootLocation[1] + root.height - visibleFrame.bottom
        return bottomObscuredHeight > KEYBOARD_VISIBILITY_THRESHOLD_DP.toPixels()
    }

    /**
     * Lifts the active form so its agreement row sits a 16dp gap above the keyboard. It first
     * takes up to the spare top margin, down to the compact minimum, and then uses translation for
     * the rest.
     */
    internal fun moveLoginContentAboveKeyboard(binding: TraeFragmentMainlandLoginBinding) {
        if (!binding.root.isAttachedToWindow) return
        if (!binding.phoneForm.isVisible && !binding.oneClickForm.isVisible) return
        val visibleFrame = Rect()
        binding.root.getWindowVisibleDisplayFrame(visibleFrame)
        val rootLocation = IntArray(2)
        binding.root.getLocationOnScreen(rootLocation)
        val actionView = when {
            binding.phoneForm.isVisible -> binding.phoneAgreement
            binding.oneClickForm.isVisible -> binding.oneClickAgreement
            else -> return
        }
        val actionLocation = IntArray(2)
        actionView.getLocationOnScreen(actionLocation)
        // The limit is the lower of the visible frame bottom and the root bottom, minus the gap.
        val keyboardVisibleBottom = minOf(
            visibleFrame.bottom,
            rootLocation[1] + binding.root.height,
        ) - KEYBOARD_ACTION_BOTTOM_GAP_DP.toPixels()
        val currentFormView = when {
            binding.phoneForm.isVisible -> binding.phoneForm
            else -> binding.oneClickForm
        }
        // Margins saved when the keyboard opened are the baseline. Without them, the current
        // margin is used.
        val defaultTopMargin = when (currentFormView) {
            binding.phoneForm -> keyboardFormMargins?.phone
            binding.oneClickForm -> keyboardFormMargins?.oneClick
            else -> null
        } ?: (currentFormView.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        val currentTopMargin = (currentFormView.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        val mediaTopShift = defaultTopMargin - currentTopMargin
        // The sum adds back the form's current translation and the margin already removed, so
        // repeated calls compute from the same starting position and do not pile up shifts.
        // Example: the agreement bottom is at 1500 and the limit is 1200 - 32 = 1168, so 332 is
        // needed.
        val requiredTranslation = (
            actionLocation[1] +
                actionView.height -
                currentFormView.translationY +
                mediaTopShift -
                keyboardVisibleBottom
            ).coerceAtLeast(0f)
        // Margin shrink is taken first, capped at the spare margin above the compact minimum. With
        // a baseline of 80 and a minimum of 48 at density 2, this is min(332, 32) = 32.
        val compactTopShift = minOf(
            requiredTranslation.toInt(),
            (defaultTopMargin - COMPACT_FORM_TOP_GAP_DP.toPixels()).coerceAtLeast(0),
        )
        // The rest becomes upward translation, here -(332 - 32) = -300, with the margin set to 48.
        val translationY = -(requiredTranslation - compactTopShift).coerceAtLeast(0f)
        currentFormView.updateTopMargin(defaultTopMargin - compactTopShift)
        setLoginFormTranslation(binding, translationY)
    }

    private fun Int.interpolate(minimumValue: Int, progress: Float): Int {
        // Linear step from this value toward minimumValue, truncated toward zero. 300 toward 116
        // at 0.5 gives 208.
        return (this + (minimumValue - this) * progress).toInt()
    }

    private fun setLoginFormTranslation(
        binding: TraeFragmentMainlandLoginBinding,
        translationY: Float,
    ) {
        // The headline never moves. Both forms get the same offset, so a mode switch while lifted
        // keeps the position.
        binding.loginHeadline.translationY = 0f
        binding.phoneForm.translationY = translationY
        binding.oneClickForm.translationY = translationY
    }

    private fun Int.toPixels(): Int {
        // Truncates rather than rounds. 24dp at density 2.75 gives 66 pixels.
        return (this * resources.displayMetrics.density).toInt()
    }

    private fun setupRecentPhoneHistory(binding: TraeFragmentMainlandLoginBinding) {
        // The popup only reports selections and delete requests. The list shown and its removal
        // come back through state in renderRecentPhoneHistory.
        recentPhoneHistoryPopup = RecentPhoneHistoryPopupWindow(
            context = binding.root.context,
            onPhoneSelected = { phoneNumber ->
                viewModel.onAction(MainlandLoginAction.RecentPhoneSelected(phoneNumber))
            },
            onPhoneDeleteClicked = { phoneNumber ->
                viewModel.onAction(MainlandLoginAction.RecentPhoneDeleteClicked(phoneNumber))
            },
        )
    }

    private fun setupLoginMethod(
        binding: TraeViewMainlandLoginMethodBinding,
        iconRes: Int,
        labelRes: Int,
        method: LoginMethod,
    ) {
        binding.methodIcon.setImageResource(iconRes)
        binding.methodLabel.setText(labelRes)
        binding.root.contentDescription = getString(labelRes)
        // Every alternative method sends the same action, with its LoginMethod as the argument.
        binding.root.setOnClickListener {
            dismissRecentPhoneHistoryForOutsideInteraction()
            viewModel.onAction(MainlandLoginAction.OtherLoginClicked(method))
        }
    }

    private fun setupAgreementText(
        textView: UrlSpanTextView,
        carrier: PhoneOneKeyPlatform?,
    ) {
        // A URL exists only for a known carrier. requireNotNull therefore cannot fail on that
        // branch, and a null or UNKNOWN carrier falls back to the generic agreement string.
        val privacyUrl = carrierAgreementUrl(carrier)
        val agreementText = privacyUrl?.let {
            getString(
                MultilanguageR.string.login_agreement_with_carrier,
                carrierAgreementName(requireNotNull(carrier)),
            )
        } ?: getString(MultilanguageR.string.login_agreement)
        bindAgreementText(
            textView = textView,
            agreementText = agreementText,
            carrierUrl = privacyUrl,
        )
    }

    private fun setupTrustedDeviceAgreementText(textView: UrlSpanTextView) {
        bindAgreementText(
            textView = textView,
            agreementText = getString(R.string.trae_mainland_login_trusted_device_agreement),
            carrierUrl = null,
        )
    }

    private fun setupTrustedDeviceOtherAccountText(textView: TextView) {
        val prefix = getString(R.string.trae_mainland_login_other_account_prefix)
        val suffix = getString(R.string.trae_mainland_login_other_account_suffix)
        // The prefix is drawn muted and the suffix in the accent color and underlined. Both are 12
        // in density-independent units, and span ranges are split at prefix.length.
        val text = SpannableStringBuilder("$prefix$suffix")
        val mutedColor = ContextCompat.getColor(
            textView.context,
            CommonUiR.color.trae_text_text_disabled
        )
        val accentColor = ContextCompat.getColor(
            textView.context,
            CommonUiR.color.trae_text_text_default
        )
        text.setSpan(
            AbsoluteSizeSpan(12, true),
            0,
            prefix.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        text.setSpan(
            ForegroundColorSpan(mutedColor),
            0,
            prefix.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        text.setSpan(
            AbsoluteSizeSpan(12, true),
            prefix.length,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        text.setSpan(
            ForegroundColorSpan(accentColor),
            prefix.length,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        text.setSpan(
            UnderlineSpan(),
            prefix.length,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        textView.text = text
    }

    private fun bindAgreementText(
        textView: UrlSpanTextView,
        agreementText: String,
        carrierUrl: String?,
    ) {
        textView.setUrlSpannedText(agreementText)
        // Link clicks close the history popup first. The URL key is then mapped to a page. The
        // carrier link opens only when a carrier URL was bound, and unknown keys are ignored.
        textView.onClickListener = object : UrlSpanTextView.OnClickListener {
            override fun onUrlClick(url: String) {
                dismissRecentPhoneHistoryForOutsideInteraction()
                when (url) {
                    URL_TERMS -> openUrl(TERMS_URL)
                    URL_PRIVACY -> openUrl(PRIVACY_URL)
                    URL_CARRIER -> carrierUrl?.let(::openUrl)
                }
            }
        }
    }

    private fun collectCommands() {
        // Commands are collected for the whole view lifetime, not only while STARTED. Each runs in
        // its own child coroutine, so a slow command does not hold up later ones. All are
        // cancelled when the view lifecycle ends.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.commands.collect { command ->
                launch {
                    viewModel.onResult(coordinator.execute(command))
                }
            }
        }
    }

    private fun collectUi() {
        viewLifecycleOwner.lifecycleScope.launch {
            // State and effects are collected only while STARTED. Collection restarts on return,
            // and the state collector then redraws from the current value.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.state.collect(::renderState)
                }
                launch {
                    viewModel.effects.collect(::handleEffect)
                }
            }
        }
    }

    private fun stabilizeHeadlineLayout() {
        val bindings = binding ?: return
        // Reserves room for two headline lines, or the view's minimum height if that is larger, so
        // text changes do not shift the layout.
        val minHeight = (bindings.loginHeadlineText.lineHeight * 2)
            .coerceAtLeast(bindings.loginHeadlineText.minimumHeight)
        bindings.loginHeadline.updateLayoutParams<ViewGroup.LayoutParams> {
            height = minHeight
        }
    }

    internal fun renderState(state: MainlandLoginUiState) {
        val bindings = binding ?: return
        // Computed first because it may post or cancel the delayed BYTECLOUD busy display. Every
        // control below uses this value rather than state.isBusy.
        val visuallyBusy = resolveVisibleBusyState(state, bindings.root)
        val oneClickMode = state.mode as? LoginMode.OneClick
        bindings.trustedDeviceContent.isVisible = state.showTrustedDeviceLogin
        bindings.legacyLoginContent.isVisible = state.showLegacyLogin
        renderTrustedDeviceLogin(state, visuallyBusy)
        bindings.phoneForm.isVisible = oneClickMode == null
        bindings.oneClickForm.isVisible = oneClickMode != null

        // Nothing is reported until the trusted-device check finishes, so the first report names
        // the method the user actually sees.
        val reportedMethod = when {
            !state.trustedDeviceCheckCompleted -> null
            state.showTrustedDeviceLogin -> LoginMethod.TRUSTED_DEVICE
            oneClickMode == null -> LoginMethod.PHONE
            else -> LoginMethod.ONE_CLICK
        }
        // Reports only on change, so repeated renders of the same mode report once.
        if (reportedMethod != null && reportedMode != reportedMethod) {
            reportedMode = reportedMethod
            coordinator.reportViewShown(reportedMethod)
            if (reportedMethod == LoginMethod.TRUSTED_DEVICE) {
                LoginTracker.trackTrustedDevicePageView(
                    reportedMethod.trackerType,
                    MainlandLoginEventContextResolver.from(reportedMethod),
                )
            }
        }

        if (oneClickMode != null) {
            bindings.maskedPhone.text = oneClickMode.maskedPhone
            setupAgreementText(bindings.oneClickAgreementText, oneClickMode.carrier)
        }
        // Writing only on mismatch avoids resetting the cursor and sending PhoneNumberChanged
        // again through the TextWatcher. The cursor goes to the end after a programmatic set.
        if (bindings.phoneInput.text?.toString() != state.phoneNumber) {
            bindings.phoneInput.setText(state.phoneNumber)
            bindings.phoneInput.setSelection(state.phoneNumber.length)
        }
        bindings.phoneInput.isEnabled = !visuallyBusy
        bindings.switchPhone.isEnabled = !visuallyBusy
        renderRecentPhoneHistory(
            state = state,
            oneClickMode = oneClickMode,
            visuallyBusy = visuallyBusy,
        )
        val checkboxRes = if (state.agreementChecked) {
            R.drawable.trae_login_checkbox_checked
        } else {
            R.drawable.trae_mainland_login_checkbox_unchecked
        }
        bindings.phoneAgreementCheck.setImageResource(checkboxRes)
        bindings.oneClickAgreementCheck.setImageResource(checkboxRes)
        bindings.phoneAgreementCheck.isEnabled = !visuallyBusy
        bindings.oneClickAgreementCheck.isEnabled = !visuallyBusy

        // The label depends on whether a verification-code session exists. The button enables only
        // for a valid number in phone-input mode and shows a spinner while PHONE is the active
        // method.
        renderPrimary(
            binding = bindings.phonePrimary,
            labelRes = if (state.hasVerificationCodeSession) {
                R.string.trae_mainland_login_continue_verification
            } else {
                R.string.trae_mainland_login_get_code
            },
            enabled = !visuallyBusy && state.isPhoneNumberValid && oneClickMode == null,
            loading = state.activeMethod == LoginMethod.PHONE,
        )
        renderPrimary(
            binding = bindings.oneClickPrimary,
            labelRes = R.string.trae_mainland_login_one_click,
            enabled = !visuallyBusy && oneClickMode != null,
            loading = state.activeMethod == LoginMethod.ONE_CLICK,
        )
        setMethodEnabled(bindings.douyinLogin, !visuallyBusy)
        setMethodEnabled(bindings.enterpriseLogin, !visuallyBusy)
        setMethodEnabled(bindings.bytecloudLogin, !visuallyBusy)
        // The host's loading indicator follows state on each render and is switched off in
        // onDestroyView.
        host?.setLoginLoading(state.showGlobalLoading)
    }

    private fun renderTrustedDeviceLogin(state: MainlandLoginUiState, visuallyBusy: Boolean) {
        val bindings = binding ?: return
        // A blank or missing display name falls back to a generic recent-account label.
        bindings.trustedDeviceName.text =
            state.trustedDeviceProfile?.displayName
                ?.takeIf { it.isNotBlank() }
                ?: getString(R.string.trae_mainland_login_trusted_device_recent_account)
        val avatarUrl = state.trustedDeviceProfile?.avatarUrl?.takeIf { it.isNotBlank() }
        // Reloads the avatar only when the URL changes. A blank URL counts as none and shows the
        // placeholder.
        if (avatarUrl != renderedTrustedDeviceAvatarUrl) {
            renderedTrustedDeviceAvatarUrl = avatarUrl
            if (avatarUrl == null) {
                bindings.trustedDeviceAvatar.setActualImageResource(
                    R.drawable.trae_bg_trusted_device_avatar_placeholder,
                )
            } else {
                bindings.trustedDeviceAvatar.setImageURI(Uri.parse(avatarUrl))
            }
        }
        renderPrimary(
            binding = bindings.trustedDevicePrimary,
            labelRes = R.string.trae_mainland_login_one_click,
            enabled = state.showTrustedDeviceLogin && !visuallyBusy,
            loading = state.activeMethod == LoginMethod.TRUSTED_DEVICE,
        )
        bindings.trustedDeviceOtherAccount.isEnabled = !visuallyBusy
        bindings.trustedDeviceOtherAccount.alpha = if (visuallyBusy) DISABLED_ALPHA else ENABLED_ALPHA
    }

    private fun renderRecentPhoneHistory(
        state: MainlandLoginUiState,
        oneClickMode: LoginMode.OneClick?,
        visuallyBusy: Boolean,
    ) {
        val bindings = binding ?: return
        // The popup content is refreshed on every render, even when it stays hidden.
        val shouldShow = oneClickMode == null &&
            state.hasRecentPhoneNumbers &&
            !visuallyBusy
        recentPhoneHistoryPopup?.render(
            phoneNumbers = state.recentPhoneNumbers,
            deletingPhoneNumbers = state.deletingRecentPhoneNumbers,
        )
        if (!shouldShow) {
            recentPhoneHistoryPopup?.dismiss()
            return
        }
        // Auto-show needs permission from a prior tap, focus, an empty field and no popup already
        // showing.
        if (recentPhoneHistoryAutoShowAllowed &&
            bindings.phoneInput.hasFocus() &&
            bindings.phoneInput.text.isNullOrEmpty() &&
            recentPhoneHistoryPopup?.isShowing != true
        ) {
            maybeShowRecentPhoneHistory()
        }
    }

    private fun maybeShowRecentPhoneHistory() {
        val bindings = binding ?: return
        // Shared guard for the tap, click and render paths. Focus and an empty field are checked
        // again because the tap path runs after a post.
        if (!recentPhoneHistoryAutoShowAllowed ||
            !bindings.phoneInput.hasFocus() ||
            !bindings.phoneInput.text.isNullOrEmpty()
        ) {
            return
        }
        showRecentPhoneHistory()
    }

    private fun dismissRecentPhoneHistoryForOutsideInteraction() {
        recentPhoneHistoryAutoShowAllowed = false
        recentPhoneHistoryPopup?.dismiss()
    }

    private fun showRecentPhoneHistory() {
        val bindings = binding ?: return
        // Reads the latest state directly, since this can run outside a render and after a layout
        // wait.
        val state = viewModel.state.value
        if (state.mode !is LoginMode.PhoneInput ||
            !state.hasRecentPhoneNumbers ||
            state.isBusy
        ) {
            return
        }
        // Showing needs a laid-out anchor. A one-time layout listener retries after layout, but
        // only if the same view is still current.
        if (!bindings.phoneInputContainer.isLaidOut || bindings.phoneInputContainer.isLayoutRequested) {
            bindings.phoneInputContainer.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        if (binding === bindings) {
                            showRecentPhoneHistory()
                        }
                    }
                },
            )
            return
        }
        // Showing a popup on a detached anchor is skipped.
        if (bindings.root.isAttachedToWindow) {
            recentPhoneHistoryPopup?.show(bindings.phoneInputContainer)
        }
    }

    // ByteCloud login shows its busy state only after a short delay.
    private fun resolveVisibleBusyState(state: MainlandLoginUiState, root: View): Boolean {
        // Any other method clears the pending delay and uses the real busy flag.
        if (state.activeMethod != LoginMethod.BYTECLOUD) {
            root.removeCallbacks(showBytecloudBusyRunnable)
            bytecloudBusyPending = false
            bytecloudBusyVisible = false
            return state.isBusy
        }
        // The first BYTECLOUD render starts a 200ms delay and reports not busy. If the method
        // changes before then, the callback is removed. If not, the runnable marks the busy look
        // visible and renders again.
        if (!bytecloudBusyVisible && !bytecloudBusyPending) {
            bytecloudBusyPending = true
            root.postDelayed(showBytecloudBusyRunnable, BYTECLOUD_BUSY_DELAY_MS)
        }
        return bytecloudBusyVisible
    }

    private fun renderPrimary(
        binding: TraeViewMainlandLoginPrimaryBinding,
        labelRes: Int,
        enabled: Boolean,
        loading: Boolean,
    ) {
        // The label text and its enabled state are set even while loading hides the label, so it
        // is correct once loading ends.
        binding.root.isEnabled = enabled
        binding.primaryLabel.isEnabled = enabled
        binding.primaryLabel.setText(labelRes)
        binding.primaryLabel.isVisible = !loading
        binding.primaryLoading.isVisible = loading
    }

    private fun setMethodEnabled(binding: TraeViewMainlandLoginMethodBinding, enabled: Boolean) {
        binding.root.isEnabled = enabled
        binding.root.alpha = if (enabled) ENABLED_ALPHA else DISABLED_ALPHA
    }

    internal fun handleEffect(effect: MainlandLoginEffect) {
        // Effects that arrive with no host are dropped.
        val hostCallback = host ?: return
        when (effect) {
            is MainlandLoginEffect.ShowAgreementDialog -> {
                coordinator.reportAgreementDialogShown(effect.method)
                // Dialog answers can come after the fragment is removed, so each callback checks
                // isAdded before reporting or sending actions.
                hostCallback.showAgreement(effect.method) { accepted ->
                    if (!isAdded) return@showAgreement
                    coordinator.reportAgreementDecision(effect.method, accepted)
                    viewModel.onAction(MainlandLoginAction.AgreementDecision(accepted))
                }
            }

            is MainlandLoginEffect.OpenVerificationCode -> {
                hostCallback.openVerificationCode(
                    effect.phoneNumber,
                    effect.resendAvailableAtElapsedRealtimeMs,
                    effect.codeSent,
                )
            }

            MainlandLoginEffect.OpenEnterpriseLogin -> {
                coordinator.reportMethodSelected(LoginMethod.ENTERPRISE)
                hostCallback.openEnterpriseLogin()
            }

            is MainlandLoginEffect.OpenBytecloud -> {
                hostCallback.openBytecloud(effect.loginUrl)
            }

            is MainlandLoginEffect.OpenDouyinPhoneBinding -> {
                hostCallback.openDouyinPhoneBinding(effect.profileKey)
            }

            is MainlandLoginEffect.ShowDeletionPending -> {
                hostCallback.showDeletionPending(effect.method, effect.cancelToken) { confirmed ->
                    if (!isAdded) return@showDeletionPending
                    viewModel.onAction(
                        MainlandLoginAction.DeletionPendingDecision(
                            method = effect.method,
                            restored = confirmed,
                        ),
                    )
                }
            }

            is MainlandLoginEffect.ShowDeviceLimit -> {
                hostCallback.showDeviceLimit(
                    effect.method,
                    effect.devices,
                    effect.extras,
                ) { confirmed ->
                    if (!isAdded) return@showDeviceLimit
                    // Only a declined device-limit dialog is reported as dismissed. Both answers
                    // reach the view model.
                    if (!confirmed) {
                        coordinator.reportDeviceLimitDismissed(effect.method)
                    }
                    viewModel.onAction(
                        MainlandLoginAction.DeviceLimitDecision(
                            method = effect.method,
                            extras = effect.extras,
                            continueLogin = confirmed,
                        ),
                    )
                }
            }

            is MainlandLoginEffect.ShowMessage -> {
                hostCallback.showLoginMessage(
                    effect.presentation,
                    effect.detail,
                )
            }

            MainlandLoginEffect.NavigateHome -> {
                hostCallback.navigateAfterLogin()
            }

            MainlandLoginEffect.CloseHost -> {
                hostCallback.closeLogin()
            }
        }
    }

    fun onVerificationCodeSessionUpdated(
        phoneNumber: String,
        resendAvailableAtElapsedRealtimeMs: Long,
    ) {
        viewModel.onAction(
            MainlandLoginAction.VerificationCodeSessionUpdated(
                phoneNumber = phoneNumber,
                resendAvailableAtElapsedRealtimeMs = resendAvailableAtElapsedRealtimeMs,
            ),
        )
    }

    /**
     * The UNKNOWN carrier has no agreement URL, just like null.
     */
    private fun carrierAgreementUrl(carrier: PhoneOneKeyPlatform?): String? {
        return when (carrier) {
            PhoneOneKeyPlatform.MOBILE -> CARRIER_MOBILE_URL
            PhoneOneKeyPlatform.UNICOM -> CARRIER_UNICOM_URL
            PhoneOneKeyPlatform.TELECOM -> CARRIER_TELECOM_URL
            PhoneOneKeyPlatform.UNKNOWN,
            null,
            -> null
        }
    }

    private fun carrierAgreementName(carrier: PhoneOneKeyPlatform): String {
        val labelRes = when (carrier) {
            PhoneOneKeyPlatform.MOBILE -> MultilanguageR.string.trae_carrier_agreement_mobile
            PhoneOneKeyPlatform.UNICOM -> MultilanguageR.string.trae_carrier_agreement_unicom
            PhoneOneKeyPlatform.TELECOM -> MultilanguageR.string.trae_carrier_agreement_telecom
            PhoneOneKeyPlatform.UNKNOWN -> MultilanguageR.string.trae_carrier_agreement_mobile
        }
        return getString(labelRes)
    }

    private fun openUrl(url: String) {
        // Failures while opening a link are caught and ignored.
        runCatching {
            AgreementUrlOpener.open(requireContext(), url)
        }
    }

    override fun onDestroyView() {
        // Removes the pending busy runnable and the layout listener from the old root. Each step
        // runs only when a binding exists, and the observer only while it is alive.
        binding?.let { bindings ->
            bindings.root.removeCallbacks(showBytecloudBusyRunnable)
            keyboardLayoutListener?.let { listener ->
                if (bindings.root.viewTreeObserver.isAlive) {
                    bindings.root.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                }
            }
        }
        keyboardLayoutListener = null
        keyboardShownState = false
        keyboardFormMargins = null
        loginLayoutDefaults = null
        compactLayoutHidesDivider = false
        recentPhoneHistoryAutoShowAllowed = false
        recentPhoneHistoryPopup?.dismiss()
        recentPhoneHistoryPopup = null
        bytecloudBusyPending = false
        bytecloudBusyVisible = false
        // Leaving the view cancels any running request and reports Cancelled, except a
        // trusted-device login, which is left to continue.
        val activeMethod = viewModel.state.value.activeMethod
        if (activeMethod != LoginMethod.TRUSTED_DEVICE) {
            coordinator.cancelActiveRequest()
            viewModel.onResult(MainlandLoginResult.Cancelled(activeMethod))
        }
        host?.setLoginLoading(false)
        reportedMode = null
        renderedTrustedDeviceAvatarUrl = null
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        host = null
        super.onDetach()
    }

    private companion object {
        /**
         * All DP values are converted with toPixels at use.
         */
        const val KEYBOARD_VISIBILITY_THRESHOLD_DP = 100
        const val KEYBOARD_ACTION_BOTTOM_GAP_DP = 16
        const val COMPACT_HEADLINE_TOP_GAP_DP = 8
        const val COMPACT_HEADLINE_MIN_TOP_DP = 48
        const val COMPACT_FORM_TOP_GAP_DP = 24
        const val COMPACT_DIVIDER_TOP_GAP_DP = 8
        const val COMPACT_METHODS_BOTTOM_GAP_DP = 8
        /**
         * Delay before a BYTECLOUD login looks busy.
         */
        const val BYTECLOUD_BUSY_DELAY_MS = 200L
        const val ENABLED_ALPHA = 1f
        const val DISABLED_ALPHA = 0.4f
        const val TERMS_URL = "https://www.product.example/terms-of-service"
        const val PRIVACY_URL = "https://www.product.example/privacy-policy"
        const val CARRIER_MOBILE_URL = "https://wap.cmpassport.com/resources/html/contract.html"
        const val CARRIER_UNICOM_URL = "https://msv6.wosms.cn/html/oauth/protocol2.html"
        const val CARRIER_TELECOM_URL = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true"
        /**
         * Keys matched against the argument of onUrlClick in bindAgreementText.
         */
        const val URL_TERMS = "url1"
        const val URL_PRIVACY = "url2"
        const val URL_CARRIER = "url_carrier"
        const val TAG = "MainlandLogin"
    }

    /**
     * Re-checks the active method because state may have changed while the delay was pending. It
     * renders straight away, since no new state may arrive to show the busy look.
     */
    private val showBytecloudBusyRunnable = Runnable {
        bytecloudBusyPending = false
        if (viewModel.state.value.activeMethod != LoginMethod.BYTECLOUD) return@Runnable
        bytecloudBusyVisible = true
        renderState(viewModel.state.value)
    }

    /**
     * Form top margins saved when the keyboard opens, one per form.
     */
    private data class KeyboardFormMargins(
        val phone: Int,
        val oneClick: Int,
    )

    /**
     * Values read from the inflated layout. dividerBottomMargin counts as fixed height in the
     * responsive layout and is never changed.
     */
    private data class LoginLayoutDefaults(
        val headlineGuidePercent: Float,
        val phoneFormTopMargin: Int,
        val oneClickFormTopMargin: Int,
        val dividerTopMargin: Int,
        val dividerBottomMargin: Int,
        val methodsBottomMargin: Int,
    )
}
