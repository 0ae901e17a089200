/*
 * Connects the inflated login layout to typed view references, so callers reach its views without
 * doing their own id lookups. Creation starts in inflate, which inflates the layout resource and
 * hands the root to bind. bind can also be called directly on a root that was inflated elsewhere.
 * bind resolves 36 ids under the root in a fixed order and turns six included sub-layouts into
 * nested bindings. It then either builds one instance holding every reference or throws, naming
 * the first id it could not find. After construction the object holds only final references, and
 * getRoot returns the FrameLayout that all the others sit under.
 */
package com.bytedance.trae.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.trae.common.widget.TraeTitleBar;
import com.bytedance.trae.common.widget.UrlSpanTextView;
import com.bytedance.trae.login.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The class is final and its constructor is private, so bind is the only way an instance is made;
 * getRoot is all that the ViewBinding interface requires here.
 */
public final class TraeFragmentMainlandLoginBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the view it receives to FrameLayout,
   * so a root of any other type fails with ClassCastException after all lookups have passed.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Nested binding for an included layout: its inner views are reached through this object, built
   * from the view that bind found under bytecloud_login.
   */
  @NonNull
  public final TraeViewMainlandLoginMethodBinding bytecloudLogin;

  /**
   * Same kind of nested binding as bytecloudLogin, built from the view found under douyin_login.
   */
  @NonNull
  public final TraeViewMainlandLoginMethodBinding douyinLogin;

  @NonNull
  public final TraeViewMainlandLoginMethodBinding enterpriseLogin;

  /**
   * A ConstraintLayout Guideline only positions other views and is not drawn, yet bind still
   * requires it to be present.
   */
  @NonNull
  public final Guideline guidelineHeadlineTop;

  @NonNull
  public final ConstraintLayout legacyLoginContent;

  @NonNull
  public final ConstraintLayout loginContent;

  /**
   * A Barrier's position follows the views it references; like the guidelines, bind looks it up
   * and fails if it is absent.
   */
  @NonNull
  public final Barrier loginFormBottomBarrier;

  @NonNull
  public final FrameLayout loginHeadline;

  @NonNull
  public final TextView loginHeadlineText;

  @NonNull
  public final TextView maskedPhone;

  @NonNull
  public final LinearLayout oneClickAgreement;

  @NonNull
  public final ImageView oneClickAgreementCheck;

  @NonNull
  public final UrlSpanTextView oneClickAgreementText;

  @NonNull
  public final ConstraintLayout oneClickForm;

  /**
   * Nested binding of the primary-view layout; three fields share this type, each built from a
   * different include.
   */
  @NonNull
  public final TraeViewMainlandLoginPrimaryBinding oneClickPrimary;

  @NonNull
  public final LinearLayout otherLoginDivider;

  @NonNull
  public final ConstraintLayout otherLoginMethods;

  @NonNull
  public final LinearLayout phoneAgreement;

  @NonNull
  public final ImageView phoneAgreementCheck;

  @NonNull
  public final UrlSpanTextView phoneAgreementText;

  @NonNull
  public final ConstraintLayout phoneForm;

  @NonNull
  public final TextView phoneFormTitle;

  @NonNull
  public final EditText phoneInput;

  @NonNull
  public final ImageView phoneInputClear;

  @NonNull
  public final LinearLayout phoneInputContainer;

  @NonNull
  public final TraeViewMainlandLoginPrimaryBinding phonePrimary;

  @NonNull
  public final TextView switchPhone;

  @NonNull
  public final TraeTitleBar titleBar;

  @NonNull
  public final Guideline trustedActionsTop;

  @NonNull
  public final UrlSpanTextView trustedDeviceAgreementText;

  /**
   * Fresco image view; it is found and checked in bind like every plain view field.
   */
  @NonNull
  public final SimpleDraweeView trustedDeviceAvatar;

  @NonNull
  public final ConstraintLayout trustedDeviceContent;

  @NonNull
  public final TextView trustedDeviceName;

  @NonNull
  public final TextView trustedDeviceOtherAccount;

  @NonNull
  public final TraeViewMainlandLoginPrimaryBinding trustedDevicePrimary;

  @NonNull
  public final Guideline trustedProfileTop;

  /**
   * Only stores its arguments; null checks all happen in bind, which calls this only after every
   * lookup has succeeded, so no field is null when built that way.
   */
  private TraeFragmentMainlandLoginBinding(@NonNull FrameLayout rootView,
      @NonNull TraeViewMainlandLoginMethodBinding bytecloudLogin,
      @NonNull TraeViewMainlandLoginMethodBinding douyinLogin,
      @NonNull TraeViewMainlandLoginMethodBinding enterpriseLogin,
      @NonNull Guideline guidelineHeadlineTop, @NonNull ConstraintLayout legacyLoginContent,
      @NonNull ConstraintLayout loginContent, @NonNull Barrier loginFormBottomBarrier,
      @NonNull FrameLayout loginHeadline, @NonNull TextView loginHeadlineText,
      @NonNull TextView maskedPhone, @NonNull LinearLayout oneClickAgreement,
      @NonNull ImageView oneClickAgreementCheck, @NonNull UrlSpanTextView oneClickAgreementText,
      @NonNull ConstraintLayout oneClickForm,
      @NonNull TraeViewMainlandLoginPrimaryBinding oneClickPrimary,
      @NonNull LinearLayout otherLoginDivider, @NonNull ConstraintLayout otherLoginMethods,
      @NonNull LinearLayout phoneAgreement, @NonNull ImageView phoneAgreementCheck,
      @NonNull UrlSpanTextView phoneAgreementText, @NonNull ConstraintLayout phoneForm,
      @NonNull TextView phoneFormTitle, @NonNull EditText phoneInput,
      @NonNull ImageView phoneInputClear, @NonNull LinearLayout phoneInputContainer,
      @NonNull TraeViewMainlandLoginPrimaryBinding phonePrimary, @NonNull TextView switchPhone,
      @NonNull TraeTitleBar titleBar, @NonNull Guideline trustedActionsTop,
      @NonNull UrlSpanTextView trustedDeviceAgreementText,
      @NonNull SimpleDraweeView trustedDeviceAvatar,
      @NonNull ConstraintLayout trustedDeviceContent, @NonNull TextView trustedDeviceName,
      @NonNull TextView trustedDeviceOtherAccount,
      @NonNull TraeViewMainlandLoginPrimaryBinding trustedDevicePrimary,
      @NonNull Guideline trustedProfileTop) {
    // Assignments mirror the parameter list one to one, and every field is final, so the
    // references never change after construction.
    this.rootView = rootView;
    this.bytecloudLogin = bytecloudLogin;
    this.douyinLogin = douyinLogin;
    this.enterpriseLogin = enterpriseLogin;
    this.guidelineHeadlineTop = guidelineHeadlineTop;
    this.legacyLoginContent = legacyLoginContent;
    this.loginContent = loginContent;
    this.loginFormBottomBarrier = loginFormBottomBarrier;
    this.loginHeadline = loginHeadline;
    this.loginHeadlineText = loginHeadlineText;
    this.maskedPhone = maskedPhone;
    this.oneClickAgreement = oneClickAgreement;
    this.oneClickAgreementCheck = oneClickAgreementCheck;
    this.oneClickAgreementText = oneClickAgreementText;
    this.oneClickForm = oneClickForm;
    this.oneClickPrimary = oneClickPrimary;
    this.otherLoginDivider = otherLoginDivider;
    this.otherLoginMethods = otherLoginMethods;
    this.phoneAgreement = phoneAgreement;
    this.phoneAgreementCheck = phoneAgreementCheck;
    this.phoneAgreementText = phoneAgreementText;
    this.phoneForm = phoneForm;
    this.phoneFormTitle = phoneFormTitle;
    this.phoneInput = phoneInput;
    this.phoneInputClear = phoneInputClear;
    this.phoneInputContainer = phoneInputContainer;
    this.phonePrimary = phonePrimary;
    this.switchPhone = switchPhone;
    this.titleBar = titleBar;
    this.trustedActionsTop = trustedActionsTop;
    this.trustedDeviceAgreementText = trustedDeviceAgreementText;
    this.trustedDeviceAvatar = trustedDeviceAvatar;
    this.trustedDeviceContent = trustedDeviceContent;
    this.trustedDeviceName = trustedDeviceName;
    this.trustedDeviceOtherAccount = trustedDeviceOtherAccount;
    this.trustedDevicePrimary = trustedDevicePrimary;
    this.trustedProfileTop = trustedProfileTop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TraeFragmentMainlandLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent together with false keeps the attach branch of the three-argument form
    // from running.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TraeFragmentMainlandLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes LayoutInflater return the layout's own root rather
    // than the parent, while a non-null parent still supplies layout params; attaching is then
    // done by hand below.
    View root = inflater.inflate(R.layout.trae_fragment_mainland_login, parent, false);
    if (attachToParent) {
      // Adds the inflated root itself, so the parent gains exactly this layout's root as one more
      // child.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TraeFragmentMainlandLoginBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Labeled block: a break jumps past the return to the error path with id still holding the
    // failing lookup's id, so reaching the return means every lookup succeeded.
    missingId: {
      // id is assigned before each lookup, not after, so it already names the view when the null
      // check breaks out.
      id = R.id.bytecloud_login;
      View bytecloudLogin = ViewBindings.findChildViewById(rootView, id);
      if (bytecloudLogin == null) {
        break missingId;
      }
      // An included layout is found as a plain View and passed to its own binding class's bind;
      // only the nested binding is kept, not the View.
      TraeViewMainlandLoginMethodBinding _bytecloudLogin = TraeViewMainlandLoginMethodBinding.bind(bytecloudLogin);

      id = R.id.douyin_login;
      View douyinLogin = ViewBindings.findChildViewById(rootView, id);
      if (douyinLogin == null) {
        break missingId;
      }
      TraeViewMainlandLoginMethodBinding _douyinLogin = TraeViewMainlandLoginMethodBinding.bind(douyinLogin);

      id = R.id.enterprise_login;
      View enterpriseLogin = ViewBindings.findChildViewById(rootView, id);
      if (enterpriseLogin == null) {
        break missingId;
      }
      TraeViewMainlandLoginMethodBinding _enterpriseLogin = TraeViewMainlandLoginMethodBinding.bind(enterpriseLogin);

      id = R.id.guideline_headline_top;
      // findChildViewById is generic, so its result is assigned to the declared type without a
      // written cast; a view of another type under this id would fail at this assignment with
      // ClassCastException.
      Guideline guidelineHeadlineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHeadlineTop == null) {
        break missingId;
      }

      id = R.id.legacy_login_content;
      ConstraintLayout legacyLoginContent = ViewBindings.findChildViewById(rootView, id);
      if (legacyLoginContent == null) {
        break missingId;
      }

      id = R.id.login_content;
      ConstraintLayout loginContent = ViewBindings.findChildViewById(rootView, id);
      if (loginContent == null) {
        break missingId;
      }

      id = R.id.login_form_bottom_barrier;
      Barrier loginFormBottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (loginFormBottomBarrier == null) {
        break missingId;
      }

      id = R.id.login_headline;
      FrameLayout loginHeadline = ViewBindings.findChildViewById(rootView, id);
      if (loginHeadline == null) {
        break missingId;
      }

      id = R.id.login_headline_text;
      TextView loginHeadlineText = ViewBindings.findChildViewById(rootView, id);
      if (loginHeadlineText == null) {
        break missingId;
      }

      id = R.id.masked_phone;
      TextView maskedPhone = ViewBindings.findChildViewById(rootView, id);
      if (maskedPhone == null) {
        break missingId;
      }

      id = R.id.one_click_agreement;
      LinearLayout oneClickAgreement = ViewBindings.findChildViewById(rootView, id);
      if (oneClickAgreement == null) {
        break missingId;
      }

      id = R.id.one_click_agreement_check;
      ImageView oneClickAgreementCheck = ViewBindings.findChildViewById(rootView, id);
      if (oneClickAgreementCheck == null) {
        break missingId;
      }

      id = R.id.one_click_agreement_text;
      UrlSpanTextView oneClickAgreementText = ViewBindings.findChildViewById(rootView, id);
      if (oneClickAgreementText == null) {
        break missingId;
      }

      id = R.id.one_click_form;
      ConstraintLayout oneClickForm = ViewBindings.findChildViewById(rootView, id);
      if (oneClickForm == null) {
        break missingId;
      }

      id = R.id.one_click_primary;
      // Fetched as a plain View rather than a concrete type, because only the nested binding built
      // from it is stored.
      View oneClickPrimary = ViewBindings.findChildViewById(rootView, id);
      if (oneClickPrimary == null) {
        break missingId;
      }
      TraeViewMainlandLoginPrimaryBinding _oneClickPrimary = TraeViewMainlandLoginPrimaryBinding.bind(oneClickPrimary);

      id = R.id.other_login_divider;
      LinearLayout otherLoginDivider = ViewBindings.findChildViewById(rootView, id);
      if (otherLoginDivider == null) {
        break missingId;
      }

      id = R.id.other_login_methods;
      ConstraintLayout otherLoginMethods = ViewBindings.findChildViewById(rootView, id);
      if (otherLoginMethods == null) {
        break missingId;
      }

      id = R.id.phone_agreement;
      LinearLayout phoneAgreement = ViewBindings.findChildViewById(rootView, id);
      if (phoneAgreement == null) {
        break missingId;
      }

      id = R.id.phone_agreement_check;
      ImageView phoneAgreementCheck = ViewBindings.findChildViewById(rootView, id);
      if (phoneAgreementCheck == null) {
        break missingId;
      }

      id = R.id.phone_agreement_text;
      UrlSpanTextView phoneAgreementText = ViewBindings.findChildViewById(rootView, id);
      if (phoneAgreementText == null) {
        break missingId;
      }

      id = R.id.phone_form;
      ConstraintLayout phoneForm = ViewBindings.findChildViewById(rootView, id);
      if (phoneForm == null) {
        break missingId;
      }

      id = R.id.phone_form_title;
      TextView phoneFormTitle = ViewBindings.findChildViewById(rootView, id);
      if (phoneFormTitle == null) {
        break missingId;
      }

      id = R.id.phone_input;
      EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.phone_input_clear;
      ImageView phoneInputClear = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputClear == null) {
        break missingId;
      }

      id = R.id.phone_input_container;
      LinearLayout phoneInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputContainer == null) {
        break missingId;
      }

      id = R.id.phone_primary;
      View phonePrimary = ViewBindings.findChildViewById(rootView, id);
      if (phonePrimary == null) {
        break missingId;
      }
      // Second of the three primary-view includes; each has its own id and its own nested binding
      // instance.
      TraeViewMainlandLoginPrimaryBinding _phonePrimary = TraeViewMainlandLoginPrimaryBinding.bind(phonePrimary);

      id = R.id.switch_phone;
      TextView switchPhone = ViewBindings.findChildViewById(rootView, id);
      if (switchPhone == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TraeTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.trusted_actions_top;
      Guideline trustedActionsTop = ViewBindings.findChildViewById(rootView, id);
      if (trustedActionsTop == null) {
        break missingId;
      }

      id = R.id.trusted_device_agreement_text;
      UrlSpanTextView trustedDeviceAgreementText = ViewBindings.findChildViewById(rootView, id);
      if (trustedDeviceAgreementText == null) {
        break missingId;
      }

      id = R.id.trusted_device_avatar;
      SimpleDraweeView trustedDeviceAvatar = ViewBindings.findChildViewById(rootView, id);
      if (trustedDeviceAvatar == null) {
        break missingId;
      }

      id = R.id.trusted_device_content;
      ConstraintLayout trustedDeviceContent = ViewBindings.findChildViewById(rootView, id);
      if (trustedDeviceContent == null) {
        break missingId;
      }

      id = R.id.trusted_device_name;
      TextView trustedDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (trustedDeviceName == null) {
        break missingId;
      }

      id = R.id.trusted_device_other_account;
      TextView trustedDeviceOtherAccount = ViewBindings.findChildViewById(rootView, id);
      if (trustedDeviceOtherAccount == null) {
        break missingId;
      }

      id = R.id.trusted_device_primary;
      View trustedDevicePrimary = ViewBindings.findChildViewById(rootView, id);
      if (trustedDevicePrimary == null) {
        break missingId;
      }
      // The last nested binding is built here; the remaining lookup is a plain Guideline.
      TraeViewMainlandLoginPrimaryBinding _trustedDevicePrimary = TraeViewMainlandLoginPrimaryBinding.bind(trustedDevicePrimary);

      id = R.id.trusted_profile_top;
      Guideline trustedProfileTop = ViewBindings.findChildViewById(rootView, id);
      if (trustedProfileTop == null) {
        break missingId;
      }

      // Arguments are positional and must match the constructor's parameter order exactly; six are
      // ConstraintLayouts and six are TextViews, so swapping two of the same type would compile
      // and bind the wrong view.
      return new TraeFragmentMainlandLoginBinding((FrameLayout) rootView, _bytecloudLogin,
          _douyinLogin, _enterpriseLogin, guidelineHeadlineTop, legacyLoginContent, loginContent,
          loginFormBottomBarrier, loginHeadline, loginHeadlineText, maskedPhone, oneClickAgreement,
          oneClickAgreementCheck, oneClickAgreementText, oneClickForm, _oneClickPrimary,
          otherLoginDivider, otherLoginMethods, phoneAgreement, phoneAgreementCheck,
          phoneAgreementText, phoneForm, phoneFormTitle, phoneInput, phoneInputClear,
          phoneInputContainer, _phonePrimary, switchPhone, titleBar, trustedActionsTop,
          trustedDeviceAgreementText, trustedDeviceAvatar, trustedDeviceContent, trustedDeviceName,
          trustedDeviceOtherAccount, _trustedDevicePrimary, trustedProfileTop);
    }
    // Reached only through a break; id holds the first missing view's id, which is turned into its
    // resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as an unchecked NullPointerException, so it needs no throws clause
    // and propagates out of inflate as well.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
