/*
 * Binds the assistant message row of the long-image share view: an agent icon and name, a markdown
 * message body, a summary title, a task-duration group with its text, and an artifact group.
 * `inflate` creates the tree from the layout resource and passes its root to `bind`. `bind`
 * resolves seven children by ID and stores them in final fields that callers fill directly. Any
 * missing child stops binding with an exception naming it, so no half-bound instance exists.
 */
package com.bytedance.trae.conversation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.conversation.R;
import com.bytedance.trae.conversation.chat.block.renderer.SimpleMarkdownTextView;

public final class TraeItemShareLongImageAssistantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a `LinearLayout` group rather than a leaf view, so its children are managed through
   * the group itself.
   */
  @NonNull
  public final LinearLayout artifactContainer;

  @NonNull
  public final ImageView ivAgentIcon;

  @NonNull
  public final LinearLayout layoutTaskDuration;

  @NonNull
  public final TextView tvAgentName;

  @NonNull
  public final SimpleMarkdownTextView tvMessageContent;

  @NonNull
  public final TextView tvSummaryTitle;

  @NonNull
  public final TextView tvTaskDuration;

  /**
   * Several parameters share a type (two `LinearLayout`, three `TextView`), so only their position
   * ties each view to its field.
   */
  private TraeItemShareLongImageAssistantBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout artifactContainer, @NonNull ImageView ivAgentIcon,
      @NonNull LinearLayout layoutTaskDuration, @NonNull TextView tvAgentName,
      @NonNull SimpleMarkdownTextView tvMessageContent, @NonNull TextView tvSummaryTitle,
      @NonNull TextView tvTaskDuration) {
    this.rootView = rootView;
    this.artifactContainer = artifactContainer;
    this.ivAgentIcon = ivAgentIcon;
    this.layoutTaskDuration = layoutTaskDuration;
    this.tvAgentName = tvAgentName;
    this.tvMessageContent = tvMessageContent;
    this.tvSummaryTitle = tvSummaryTitle;
    this.tvTaskDuration = tvTaskDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeItemShareLongImageAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeItemShareLongImageAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against `parent` without attaching gives the root params suited to that parent;
    // the explicit `addView` below performs the attachment only when asked.
    View root = inflater.inflate(R.layout.trae_item_share_long_image_assistant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeItemShareLongImageAssistantBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.artifact_container;
      LinearLayout artifactContainer = ViewBindings.findChildViewById(rootView, id);
      if (artifactContainer == null) {
        break missingId;
      }

      id = R.id.iv_agent_icon;
      ImageView ivAgentIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAgentIcon == null) {
        break missingId;
      }

      id = R.id.layout_task_duration;
      LinearLayout layoutTaskDuration = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaskDuration == null) {
        break missingId;
      }

      id = R.id.tv_agent_name;
      TextView tvAgentName = ViewBindings.findChildViewById(rootView, id);
      if (tvAgentName == null) {
        break missingId;
      }

      id = R.id.tv_message_content;
      // The view with this ID must be a `SimpleMarkdownTextView`, or the assignment from the
      // generic lookup throws `ClassCastException` instead of returning null.
      SimpleMarkdownTextView tvMessageContent = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageContent == null) {
        break missingId;
      }

      id = R.id.tv_summary_title;
      TextView tvSummaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryTitle == null) {
        break missingId;
      }

      id = R.id.tv_task_duration;
      TextView tvTaskDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskDuration == null) {
        break missingId;
      }

      // Argument order must match the constructor's: swapping `tvAgentName` and `tvSummaryTitle`,
      // for instance, would compile and silently bind each field to the other view.
      return new TraeItemShareLongImageAssistantBinding((LinearLayout) rootView,
          artifactContainer, ivAgentIcon, layoutTaskDuration, tvAgentName, tvMessageContent,
          tvSummaryTitle, tvTaskDuration);
    }
    // For example, if `tv_message_content` is missing, the first four lookups have passed, `id`
    // holds that ID, and the summary and duration lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
