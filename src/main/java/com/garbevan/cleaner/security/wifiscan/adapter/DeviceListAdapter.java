/*
 * Backs a list of devices found on the Wi-Fi network, one row per IP_MAC entry showing its IP, its
 * MAC in parentheses and its manufacturer. Rows are recycled through ViewHolder tags, and each
 * icon is picked from the row position and the manufacturer text.
 */
package com.garbevan.cleaner.security.wifiscan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.wifiscan.lib.devicescan.IP_MAC;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * Held by reference; changes to this list appear only after the owner calls
     * notifyDataSetChanged.
     */
    private List<IP_MAC> items;
    private LayoutInflater inflater= null;
    // 表示層に表示する要素を保持・設定するための見出し部品のキャッシュ
    static class ViewHolder {
        public TextView title;
        public TextView mac;
        public TextView manufacturer;
        public ImageView icon;
    }

    public DeviceListAdapter(Context context, List<IP_MAC> items){
        super();
        this.items = items;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        // A new row is inflated only when none is recycled. A recycled row already carries the
        // ViewHolder this branch set as its tag.
        if (convertView == null ) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_wifi_devices, null);
            holder.title = view.findViewById(R.id.device_title);
            holder.mac = view.findViewById(R.id.device_mac);
            holder.manufacturer = view.findViewById(R.id.device_manufacturer);
            holder.icon = view.findViewById(R.id.device_icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }

        holder.title.setText(items.get(position).mIp);
        holder.mac.setText("(" + items.get(position).mMac + ")");
        holder.manufacturer.setText(items.get(position).mManufacture);

        // The first entry always gets the router icon whatever its manufacturer. The rest are
        // tested in order, and the first match wins. The regexes are case-insensitive whole-word
        // matches, so "Apple, Inc." gets the Apple icon but "Pineapple" does not, and "H3C" gets
        // the Cisco icon.
        if (position == 0) {
            holder.icon.setImageResource(R.drawable.ic_router);
        } else if (items.get(position).mManufacture.matches("(?i).*\\bapple\\b.*")){
            holder.icon.setImageResource(R.drawable.ic_apple);
        } else if (items.get(position).mManufacture.matches("(?i).*\\b(cisco|h3c)\\b.*")){
            holder.icon.setImageResource(R.drawable.ic_cisco);
        } else if (items.get(position).mManufacture.matches("(?i).*\\bnokia\\b.*")){
            holder.icon.setImageResource(R.drawable.ic_nokia);
        } else if (items.get(position).mManufacture.contains("Mobile")) {
            holder.icon.setImageResource(R.drawable.ic_mobile_phone);
        } else {
            holder.icon.setImageResource(R.drawable.ic_wi_fi_device);
        }

        return view;
    }
}
