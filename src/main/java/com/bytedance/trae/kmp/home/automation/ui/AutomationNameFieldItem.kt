/*
 * Renders the name section of the automation form as a lazy list item. The class is itself the
 * item content: an instance can be passed wherever a composable LazyItemScope extension is
 * expected, and invoke draws it. Data flows one way. The field shows state.name, and each edit
 * goes out through onAction as UpdateName, so the text changes only when new state comes back. On
 * every layout change the input's rectangle is written into nameInputBoundsState, so other code
 * can read where the field sits on screen.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_automation_form_name
import com.bytedance.trae.home.generated.resources.cmp_automation_form_name_hint
import com.bytedance.trae.home.generated.resources.cmp_automation_form_name_over_limit
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState
import com.bytedance.trae.kmp.ui.generated.resources.Res as UiRes
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_ic_attachment_warning
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme

import org.jetbrains.compose.resources.painterResource

// Name section of the automation form, shown as a lazy list item; reports the
// input's bounds back into the given state.
internal class AutomationNameFieldItem(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
    private val nameInputBoundsState: MutableState<Rect>,
) : @Composable LazyItemScope.() -> Unit {
    /**
     * Everything drawn here is read from the state and callbacks passed in at construction; no
     * local state is kept.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        FormSection(kmpStringResource(Res.string.cmp_automation_form_name)) {
            // The 4.dp gap separates the field from the warning row; when no warning is shown, the
            // column holds only the field.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The test tag lets UI tests find the field. onLayoutChanged overwrites the shared
                // rectangle, so the latest layout wins.
                FormTextField(
                    value = state.name,
                    onValueChange = { onAction(AutomationFormAction.UpdateName(it)) },
                    singleLine = true,
                    placeholder = kmpStringResource(Res.string.cmp_automation_form_name_hint),
                    testTag = "cmp_automation_form_name",
                    onLayoutChanged = { nameInputBoundsState.value = it },
                )
                // The limit and the check live in isNameOverLimit on the state; this code only
                // decides whether the warning row is shown.
                if (state.isNameOverLimit()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A null content description marks the icon as decorative for
                        // accessibility, because the text next to it carries the message. The icon
                        // uses the same error tint as that text.
                        Image(
                            painter = painterResource(UiRes.drawable.trae_cmp_ic_attachment_warning),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            colorFilter = ColorFilter.tint(TraeTheme.colors.statusErrorDefault),
                        )
                        // A single line with an ellipsis and a fixed 14.sp line height keeps the
                        // warning one row tall; a long translation is cut off instead of wrapping.
                        Text(
                            text = kmpStringResource(Res.string.cmp_automation_form_name_over_limit),
                            color = TraeTheme.colors.statusErrorDefault,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = TraeTheme.typography.captionBase.copy(lineHeight = 14.sp),
                        )
                    }
                }
            }
        }
    }
}
