/*
 * Shows a bottom sheet listing devices found by DeviceDiscoveryManager. Discovery runs only
 * between onStart and onStop. Two LiveData streams, the device list and the searching flag, are
 * observed against the view lifecycle and switch between the searching layout, the spinner and the
 * list. Tapping a row or its connect button opens the device's HTTP address in WebViewActivity and
 * dismisses the sheet.
 */
package com.garrevan.Ysanalysis.ui.synchronization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garrevan.Ysanalysis.data.model.DiscoveredDevice;
import com.garrevan.Ysanalysis.databinding.LayoutDeviceDiscoverySheetBinding;
import com.garrevan.Ysanalysis.service.DeviceDiscoveryManager;
import com.garrevan.Ysanalysis.service.HTTPServerManager;
import com.garrevan.Ysanalysis.ui.adapter.DiscoveredDeviceAdapter;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;

import java.util.List;

public class DeviceDiscoveryBottomSheet extends BottomSheetDialogFragment {

    private LayoutDeviceDiscoverySheetBinding binding;
    private DeviceDiscoveryManager discoveryManager;
    private DiscoveredDeviceAdapter adapter;

    public static DeviceDiscoveryBottomSheet newInstance() {
        return new DeviceDiscoveryBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LayoutDeviceDiscoverySheetBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Obtained here, before observeDiscoveryManager and onStart use it.
        discoveryManager = DeviceDiscoveryManager.getInstance(requireContext());
        setupRecyclerView();
        observeDiscoveryManager();
    }

    private void setupRecyclerView() {
        adapter = new DiscoveredDeviceAdapter();
        // Both the row tap and the connect button lead to the same action.
        adapter.setOnDeviceClickListener(new DiscoveredDeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(DiscoveredDevice device) {
                openDeviceLink(device);
            }

            @Override
            public void onConnectClick(DiscoveredDevice device) {
                openDeviceLink(device);
            }
        });

        binding.recyclerDevices.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerDevices.setAdapter(adapter);
    }

    private void observeDiscoveryManager() {
        // Observers are bound to the view lifecycle, so they stop before onDestroyView nulls
        // binding.
        discoveryManager.discoveredDevices.observe(getViewLifecycleOwner(), this::updateUI);
        discoveryManager.isSearching.observe(getViewLifecycleOwner(), isSearching -> {
            // The spinner shows only while searching with no devices yet. It is recomputed only
            // when isSearching changes, not when the list changes.
            if (isSearching && (discoveryManager.discoveredDevices.getValue() == null || 
                    discoveryManager.discoveredDevices.getValue().isEmpty())) {
                binding.progressSearching.setVisibility(View.VISIBLE);
            } else {
                binding.progressSearching.setVisibility(View.GONE);
            }
        });
    }

    private void updateUI(List<DiscoveredDevice> devices) {
        // A null or empty list shows the searching layout and hides the list, and the adapter
        // keeps its previous contents.
        if (devices == null || devices.isEmpty()) {
            binding.layoutSearching.setVisibility(View.VISIBLE);
            binding.recyclerDevices.setVisibility(View.GONE);
        } else {
            binding.layoutSearching.setVisibility(View.GONE);
            binding.recyclerDevices.setVisibility(View.VISIBLE);
            adapter.submitList(devices);
        }
    }

    private void openDeviceLink(DiscoveredDevice device) {
        try {
            // The URL is built from the device IP and HTTPServerManager.DEFAULT_PORT. Any
            // exception is swallowed, and the sheet then stays open.
            String url = "http://" + device.getIpAddress() + ":" + HTTPServerManager.DEFAULT_PORT;
            WebViewActivity.start(requireContext(), url, device.getName());
            dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Discovery starts each time the sheet becomes visible.
        discoveryManager.startDiscovery();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopped here so discovery does not keep running while the sheet is hidden.
        discoveryManager.stopDiscovery();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
