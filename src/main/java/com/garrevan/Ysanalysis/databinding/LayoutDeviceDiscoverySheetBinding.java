/*
 * Gives typed access to the views of the layout_device_discovery_sheet layout, rooted at a
 * LinearLayout. It binds an icon, a searching group with its progress bar, a RecyclerView and a
 * title. Both inflate overloads finish in bind, which finds each view by id in a fixed order and
 * throws on the first one absent, so a returned binding never holds null views.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrevan.Ysanalysis.R;

/**
 * 设备发现Bottom Sheet布局绑定类
 */
public final class LayoutDeviceDiscoverySheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivWifiIcon;

  @NonNull
  public final LinearLayout layoutSearching;

  @NonNull
  public final ProgressBar progressSearching;

  /**
   * Bound as found in the layout; bind sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerDevices;

  @NonNull
  public final TextView tvSheetTitle;

  private LayoutDeviceDiscoverySheetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivWifiIcon, @NonNull LinearLayout layoutSearching,
      @NonNull ProgressBar progressSearching, @NonNull RecyclerView recyclerDevices,
      @NonNull TextView tvSheetTitle) {
    this.rootView = rootView;
    this.ivWifiIcon = ivWifiIcon;
    this.layoutSearching = layoutSearching;
    this.progressSearching = progressSearching;
    this.recyclerDevices = recyclerDevices;
    this.tvSheetTitle = tvSheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceDiscoverySheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root inflated without a parent; attaching it is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDeviceDiscoverySheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout parameters, and attaching is done separately so that bind
    // always sees this layout's root. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_device_discovery_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeviceDiscoverySheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each failed lookup breaks out with id still set to that view's id, so the message names the
    // first absent view in this order.
    missingId: {
      id = R.id.iv_wifi_icon;
      ImageView ivWifiIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiIcon == null) {
        break missingId;
      }

      id = R.id.layout_searching;
      LinearLayout layoutSearching = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearching == null) {
        break missingId;
      }

      id = R.id.progress_searching;
      ProgressBar progressSearching = ViewBindings.findChildViewById(rootView, id);
      if (progressSearching == null) {
        break missingId;
      }

      id = R.id.recycler_devices;
      RecyclerView recyclerDevices = ViewBindings.findChildViewById(rootView, id);
      if (recyclerDevices == null) {
        break missingId;
      }

      id = R.id.tv_sheet_title;
      TextView tvSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new LayoutDeviceDiscoverySheetBinding((LinearLayout) rootView, ivWifiIcon,
          layoutSearching, progressSearching, recyclerDevices, tvSheetTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
