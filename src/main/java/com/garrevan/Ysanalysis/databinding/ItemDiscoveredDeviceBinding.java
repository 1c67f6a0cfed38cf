/*
 * Wraps the inflated item_discovered_device layout, a MaterialCardView holding a button and two
 * text views, so callers reach those children through final fields instead of repeated lookups.
 * Both inflate overloads build the view tree and hand it to bind, which resolves each child by id
 * and constructs the holder; bind can also be called on a view inflated elsewhere. Every field is
 * set once in the private constructor, so a holder never changes which views it points to.
 */
package com.garrevan.Ysanalysis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.garrevan.Ysanalysis.R;

public final class ItemDiscoveredDeviceBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnConnect;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceUrl;

  private ItemDiscoveredDeviceBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnConnect, @NonNull TextView tvDeviceName,
      @NonNull TextView tvDeviceUrl) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceUrl = tvDeviceUrl;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiscoveredDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root comes back detached and gets no layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiscoveredDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here and the root is added by hand below; the parent is still passed
    // so the root's layout parameters are built from it.
    View root = inflater.inflate(R.layout.item_discovered_device, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiscoveredDeviceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in a fixed order, so when several children are absent the first in this order is
    // reported, e.g. btn_connect before tv_device_url.
    missingId: {
      id = R.id.btn_connect;
      MaterialButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_device_url;
      TextView tvDeviceUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceUrl == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a MaterialCardView.
      return new ItemDiscoveredDeviceBinding((MaterialCardView) rootView, btnConnect,
          tvDeviceName, tvDeviceUrl);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
