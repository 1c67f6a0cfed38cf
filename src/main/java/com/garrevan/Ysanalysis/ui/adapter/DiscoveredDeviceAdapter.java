/*
 * Displays discovered devices in a RecyclerView, one row per device, through a ListAdapter.
 * Submitted lists are diffed by DIFF_CALLBACK: devices match by id and count as unchanged when IP
 * address and port are equal. Each row shows the name without the discovery-manager prefix plus
 * "ip:port", and a row tap is passed to the registered listener.
 */
package com.garrevan.Ysanalysis.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.DiscoveredDevice;
import com.garrevan.Ysanalysis.service.DeviceDiscoveryManager;

/**
 * 已发现设备列表适配器
 */
public class DiscoveredDeviceAdapter extends ListAdapter<DiscoveredDevice, DiscoveredDeviceAdapter.ViewHolder> {

    public interface OnDeviceClickListener {
        void onDeviceClick(DiscoveredDevice device);
        void onConnectClick(DiscoveredDevice device);
    }

    /**
     * May remain null; taps are then ignored.
     */
    private OnDeviceClickListener listener;

    public DiscoveredDeviceAdapter() {
        super(DIFF_CALLBACK);
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    private static final DiffUtil.ItemCallback<DiscoveredDevice> DIFF_CALLBACK = new DiffUtil.ItemCallback<DiscoveredDevice>() {
        @Override
        public boolean areItemsTheSame(@NonNull DiscoveredDevice oldItem, @NonNull DiscoveredDevice newItem) {
            // getId() must not return null, or the diff throws a NullPointerException.
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull DiscoveredDevice oldItem, @NonNull DiscoveredDevice newItem) {
            // The name is not compared, so a device whose name alone changed keeps its old row
            // text.
            return oldItem.getIpAddress().equals(newItem.getIpAddress()) &&
                   oldItem.getPort() == newItem.getPort();
        }
    };

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params, but the view is not attached; RecyclerView attaches
        // it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDeviceName;
        private final TextView tvDeviceInfo;

        ViewHolder(View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.tv_device_name);
            tvDeviceInfo = itemView.findViewById(R.id.tv_device_info);

            // Installed once per holder; the item is looked up at tap time because holders are
            // recycled across positions.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // NO_POSITION is returned while the holder's item has been removed or the layout
                // is pending, so such taps are dropped.
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onDeviceClick(getItem(position));
                }
            });
        }

        void bind(DiscoveredDevice device) {
            // 显示设备名称（去除"Analysis-"前缀）
            String deviceName = device.getName();
            // Only a leading prefix is removed; a name equal to the prefix becomes empty, and a
            // null name is passed to setText unchanged.
            if (deviceName != null && deviceName.startsWith(DeviceDiscoveryManager.NAME_PREFIX)) {
                deviceName = deviceName.substring(DeviceDiscoveryManager.NAME_PREFIX.length());
            }
            tvDeviceName.setText(deviceName);
            // 显示设备IP和端口信息
            tvDeviceInfo.setText(device.getIpAddress() + ":" + device.getPort());
        }
    }
}
