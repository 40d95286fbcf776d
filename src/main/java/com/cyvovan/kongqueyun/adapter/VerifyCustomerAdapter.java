/*
 * Adapter listing customers one row per VerifyCustomerCellModel, with the total prefixed by ￥ and
 * the count followed by 次. Rows reuse views through a holder kept in the view's tag, and a null
 * list shows as an empty list.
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
import com.cyvovan.kongqueyun.model.VerifyCustomerCellModel;

import java.util.List;

/**
 * 验证顾客: 姓名, 消费总额, 消费次数.
 */
public class VerifyCustomerAdapter extends BaseAdapter {
    private Context context;
    private List<VerifyCustomerCellModel> list;

    public VerifyCustomerAdapter(Context context, List<VerifyCustomerCellModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing instead of asking for
        // rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder kept as the tag saves repeating the three findViewById calls on recycled
        // rows.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.score_verifycustomer_listitem, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_verify_customer_name);
            holder.tv_sum = (TextView) convertView.findViewById(R.id.tv_verify_customer_sum);
            holder.tv_times = (TextView) convertView.findViewById(R.id.tv_verify_customer_times);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VerifyCustomerCellModel model = list.get(position);
        holder.tv_name.setText(model.getName());
        // Values are concatenated as the model returns them, so a sum of 120 and 3 times show as
        // ￥120 and 3次.
        holder.tv_sum.setText("￥" + model.getSum());
        holder.tv_times.setText(model.getTimes() + "次");
        return convertView;
    }

    private final class ViewHolder {
        TextView tv_name;
        TextView tv_sum;
        TextView tv_times;
    }
}
