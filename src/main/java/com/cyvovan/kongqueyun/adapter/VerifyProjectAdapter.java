package com.cyvovan.kongqueyun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.model.VerifyProjectCellModel;

import java.util.List;

/**
 * 验证项目: 项目名称, 价格, 日期; 与验证顾客共用同一行布局.
 */
public class VerifyProjectAdapter extends BaseAdapter {
    private Context context;
    private List<VerifyProjectCellModel> list;

    public VerifyProjectAdapter(Context context, List<VerifyProjectCellModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.score_verifycustomer_listitem, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_verify_customer_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_verify_customer_sum);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_verify_customer_times);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VerifyProjectCellModel model = list.get(position);
        holder.tv_name.setText(model.getName());
        holder.tv_price.setText("￥" + model.getPrice());
        holder.tv_date.setText(model.getDate());
        return convertView;
    }

    private final class ViewHolder {
        TextView tv_name;
        TextView tv_price;
        TextView tv_date;
    }
}
