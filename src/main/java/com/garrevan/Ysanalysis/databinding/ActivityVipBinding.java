/*
 * Binds the VIP purchase screen. It has a scrolling root, a purchase button, four pricing rows
 * (week, month, year, permanent) that each carry title, duration and price text, an agreement
 * text, a toolbar and an embedded user info header. inflate builds the layout and hands the tree
 * to bind. bind finds each required child by id in a fixed order, wraps the header in its own
 * LayoutUserInfoHeaderBinding, and passes everything to the private constructor. The object only
 * holds references and sets no text or listeners. A missing id makes bind throw an exception that
 * names the first id it could not find.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

public final class ActivityVipBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton btnVipPurchase;

  /**
   * Nested binding for the included header layout. It gives typed access to that layout's own
   * children through this one object, rather than exposing the header as a raw View.
   */
  @NonNull
  public final LayoutUserInfoHeaderBinding layoutUserInfoHeader;

  @NonNull
  public final LinearLayout llPurchaseSection;

  /**
   * Each plan has a row container named llVip plus the plan, matched by tvVip plus the plan
   * followed by Title, Duration and Price. The week, month, year and permanent plans all use this
   * same naming pattern.
   */
  @NonNull
  public final LinearLayout llVipMonth;

  @NonNull
  public final LinearLayout llVipPermanent;

  /**
   * Container for the pricing rows. It is a separate required view from each individual row, so
   * all of them must exist in the layout.
   */
  @NonNull
  public final LinearLayout llVipPricingContainer;

  @NonNull
  public final LinearLayout llVipWeek;

  @NonNull
  public final LinearLayout llVipYear;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvVipMonthDuration;

  @NonNull
  public final TextView tvVipMonthPrice;

  @NonNull
  public final TextView tvVipMonthTitle;

  @NonNull
  public final TextView tvVipPermanentDuration;

  @NonNull
  public final TextView tvVipPermanentPrice;

  @NonNull
  public final TextView tvVipPermanentTitle;

  @NonNull
  public final TextView tvVipWeekDuration;

  @NonNull
  public final TextView tvVipWeekPrice;

  @NonNull
  public final TextView tvVipWeekTitle;

  @NonNull
  public final TextView tvVipYearDuration;

  @NonNull
  public final TextView tvVipYearPrice;

  @NonNull
  public final TextView tvVipYearTitle;

  /**
   * Arguments are positional, and most of them share the TextView type. Swapping two of them in
   * the call from bind would still compile but wire the wrong view to a field, so the order here
   * and in bind must match.
   */
  private ActivityVipBinding(@NonNull ScrollView rootView, @NonNull AppCompatButton btnVipPurchase,
      @NonNull LayoutUserInfoHeaderBinding layoutUserInfoHeader,
      @NonNull LinearLayout llPurchaseSection, @NonNull LinearLayout llVipMonth,
      @NonNull LinearLayout llVipPermanent, @NonNull LinearLayout llVipPricingContainer,
      @NonNull LinearLayout llVipWeek, @NonNull LinearLayout llVipYear, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvAgreement,
      @NonNull TextView tvVipMonthDuration, @NonNull TextView tvVipMonthPrice,
      @NonNull TextView tvVipMonthTitle, @NonNull TextView tvVipPermanentDuration,
      @NonNull TextView tvVipPermanentPrice, @NonNull TextView tvVipPermanentTitle,
      @NonNull TextView tvVipWeekDuration, @NonNull TextView tvVipWeekPrice,
      @NonNull TextView tvVipWeekTitle, @NonNull TextView tvVipYearDuration,
      @NonNull TextView tvVipYearPrice, @NonNull TextView tvVipYearTitle) {
    this.rootView = rootView;
    this.btnVipPurchase = btnVipPurchase;
    this.layoutUserInfoHeader = layoutUserInfoHeader;
    this.llPurchaseSection = llPurchaseSection;
    this.llVipMonth = llVipMonth;
    this.llVipPermanent = llVipPermanent;
    this.llVipPricingContainer = llVipPricingContainer;
    this.llVipWeek = llVipWeek;
    this.llVipYear = llVipYear;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvAgreement = tvAgreement;
    this.tvVipMonthDuration = tvVipMonthDuration;
    this.tvVipMonthPrice = tvVipMonthPrice;
    this.tvVipMonthTitle = tvVipMonthTitle;
    this.tvVipPermanentDuration = tvVipPermanentDuration;
    this.tvVipPermanentPrice = tvVipPermanentPrice;
    this.tvVipPermanentTitle = tvVipPermanentTitle;
    this.tvVipWeekDuration = tvVipWeekDuration;
    this.tvVipWeekPrice = tvVipWeekPrice;
    this.tvVipWeekTitle = tvVipWeekTitle;
    this.tvVipYearDuration = tvVipYearDuration;
    this.tvVipYearPrice = tvVipYearPrice;
    this.tvVipYearTitle = tvVipYearTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Narrows ViewBinding's View return type to ScrollView, so callers can use scroll methods
    // without a cast.
    return rootView;
  }

  @NonNull
  public static ActivityVipBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a tree with no parent, so the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, which keeps parent-specific layout params. The
    // optional addView then attaches the tree, and it requires parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVipBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id still in "id".
    int id;
    missingId: {
      // The order of lookups decides which id is reported when several are missing: the earliest
      // one in this sequence wins.
      id = R.id.btn_vip_purchase;
      AppCompatButton btnVipPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnVipPurchase == null) {
        break missingId;
      }

      id = R.id.layout_user_info_header;
      // Looked up as a plain View, because the type of the included layout's root is checked by
      // the nested bind rather than here.
      View layoutUserInfoHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserInfoHeader == null) {
        break missingId;
      }
      // Bound immediately, before any later lookup runs. Nothing here catches an exception from
      // the nested bind, so a failure inside the header propagates out unchanged and this method's
      // own throw is not reached.
      LayoutUserInfoHeaderBinding binding_layoutUserInfoHeader = LayoutUserInfoHeaderBinding.bind(layoutUserInfoHeader);

      id = R.id.ll_purchase_section;
      LinearLayout llPurchaseSection = ViewBindings.findChildViewById(rootView, id);
      if (llPurchaseSection == null) {
        break missingId;
      }

      id = R.id.ll_vip_month;
      LinearLayout llVipMonth = ViewBindings.findChildViewById(rootView, id);
      if (llVipMonth == null) {
        break missingId;
      }

      id = R.id.ll_vip_permanent;
      LinearLayout llVipPermanent = ViewBindings.findChildViewById(rootView, id);
      if (llVipPermanent == null) {
        break missingId;
      }

      id = R.id.ll_vip_pricing_container;
      LinearLayout llVipPricingContainer = ViewBindings.findChildViewById(rootView, id);
      if (llVipPricingContainer == null) {
        break missingId;
      }

      id = R.id.ll_vip_week;
      LinearLayout llVipWeek = ViewBindings.findChildViewById(rootView, id);
      if (llVipWeek == null) {
        break missingId;
      }

      id = R.id.ll_vip_year;
      LinearLayout llVipYear = ViewBindings.findChildViewById(rootView, id);
      if (llVipYear == null) {
        break missingId;
      }

      // The lookup is scoped to rootView's tree, so the same toolbar id name used by other screens
      // does not interfere with it.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The agreement text is required, just like the pricing rows. A layout variant without it
      // makes bind fail even if every plan row is present.
      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_vip_month_duration;
      TextView tvVipMonthDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVipMonthDuration == null) {
        break missingId;
      }

      id = R.id.tv_vip_month_price;
      TextView tvVipMonthPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvVipMonthPrice == null) {
        break missingId;
      }

      id = R.id.tv_vip_month_title;
      TextView tvVipMonthTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVipMonthTitle == null) {
        break missingId;
      }

      id = R.id.tv_vip_permanent_duration;
      TextView tvVipPermanentDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVipPermanentDuration == null) {
        break missingId;
      }

      id = R.id.tv_vip_permanent_price;
      TextView tvVipPermanentPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvVipPermanentPrice == null) {
        break missingId;
      }

      id = R.id.tv_vip_permanent_title;
      TextView tvVipPermanentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVipPermanentTitle == null) {
        break missingId;
      }

      id = R.id.tv_vip_week_duration;
      TextView tvVipWeekDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVipWeekDuration == null) {
        break missingId;
      }

      id = R.id.tv_vip_week_price;
      TextView tvVipWeekPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvVipWeekPrice == null) {
        break missingId;
      }

      id = R.id.tv_vip_week_title;
      TextView tvVipWeekTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVipWeekTitle == null) {
        break missingId;
      }

      id = R.id.tv_vip_year_duration;
      TextView tvVipYearDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVipYearDuration == null) {
        break missingId;
      }

      id = R.id.tv_vip_year_price;
      TextView tvVipYearPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvVipYearPrice == null) {
        break missingId;
      }

      id = R.id.tv_vip_year_title;
      TextView tvVipYearTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVipYearTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a ScrollView. Any other root type fails here with
      // ClassCastException rather than with the missing-view error.
      return new ActivityVipBinding((ScrollView) rootView, btnVipPurchase,
          binding_layoutUserInfoHeader, llPurchaseSection, llVipMonth, llVipPermanent,
          llVipPricingContainer, llVipWeek, llVipYear, toolbar, toolbarTitle, tvAgreement,
          tvVipMonthDuration, tvVipMonthPrice, tvVipMonthTitle, tvVipPermanentDuration,
          tvVipPermanentPrice, tvVipPermanentTitle, tvVipWeekDuration, tvVipWeekPrice,
          tvVipWeekTitle, tvVipYearDuration, tvVipYearPrice, tvVipYearTitle);
    }
    // Converts the id left in "id" into its package:type/entry name. For example, an absent year
    // price view produces a message ending in id/tv_vip_year_price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
