/*
 * Adapts a list of consumption records to list rows of service name, price and date, recycling
 * rows through a ViewHolder kept in each row's tag. The list can be read or swapped through
 * getList and setList.
 */
package com.cyvovan.kongqueyun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.model.ConsumerModel;

import java.util.List;

public class ConsumerAdapter extends BaseAdapter {
    private Context context;
    private List<ConsumerModel> list;

    public ConsumerAdapter(Context context, List<ConsumerModel> list) {
        this.context = context;
        this.list = list;
    }

    public List<ConsumerModel> getList() {
        return list;
    }

    public void setList(List<ConsumerModel> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows; getItem likewise returns null for a null list or a position
        // past its end.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null && list.size() > position ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its three text views only for a new row; recycled rows
        // reuse the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_customer_pay_consumer_listitem, null);
            holder = new ViewHolder();
            holder.service_name_textview = (TextView) convertView.findViewById(R.id.service_name_textview);
            holder.service_price_textview = (TextView) convertView.findViewById(R.id.service_price_textview);
            holder.service_date_textview = (TextView) convertView.findViewById(R.id.service_date_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ConsumerModel model = list.get(position);
        String name = model.getName();
        // String concatenation adds the yuan sign before the price, so a price of 12.5 shows as
        // ￥12.5 and a null price as ￥null.
        String sum = "￥" + model.getPrice();
        String times = model.getDate();

        holder.service_name_textview.setText(name);
        holder.service_price_textview.setText(sum);
        holder.service_date_textview.setText(times);

        return convertView;
    }

    private final class ViewHolder {
        TextView service_name_textview;
        TextView service_price_textview;
        TextView service_date_textview;
    }

}
