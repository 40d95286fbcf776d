/*
 * Adapts a list of commission records to list rows that show sales code, price, commission and
 * date, with a title header visible only on the first row. Rows are recycled through a ViewHolder
 * stored in each row's tag, and the backing list can be swapped with setFenyong_list.
 */
package com.cyvovan.kongqueyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.model.CommissionListCellModel;

import java.util.List;

public class CommissionAdapter extends BaseAdapter {
    private Context context;
    private List<CommissionListCellModel> fenyong_list;

    public List<CommissionListCellModel> getFenyong_list() {
        return fenyong_list;
    }

    public void setFenyong_list(List<CommissionListCellModel> fenyong_list) {
        this.fenyong_list = fenyong_list;
    }

    public CommissionAdapter(Context context, List<CommissionListCellModel> fenyong_list) {
        this.context = context;
        this.fenyong_list = fenyong_list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return fenyong_list != null ? fenyong_list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than throwing.
        return fenyong_list != null && fenyong_list.size() > position ? fenyong_list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in; its views are looked up
        // once and kept in the holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.score_commission_listitem, null);
            holder = new ViewHolder();
            holder.lin_title = (LinearLayout) convertView.findViewById(R.id.lin_title);
            holder.tv_score_date = (TextView) convertView.findViewById(R.id.tv_score_date);
            holder.tv_score_get = (TextView) convertView.findViewById(R.id.tv_score_get);
            holder.tv_score_pay = (TextView) convertView.findViewById(R.id.tv_score_pay);
            holder.tv_score_num = (TextView) convertView.findViewById(R.id.tv_score_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommissionListCellModel cellModel = fenyong_list.get(position);
        holder.tv_score_num.setText(cellModel.getSales_code());
        holder.tv_score_pay.setText(cellModel.getPrice());
        holder.tv_score_get.setText(cellModel.getFenyong());
        holder.tv_score_date.setText(cellModel.getDate());


        // Both branches are needed: a recycled view keeps its old visibility, so a row built for
        // position 0 and reused at position 5 must have its header hidden again.
        if (position == 0 || cellModel == null) {
            holder.lin_title.setVisibility(View.VISIBLE);
        } else {
            holder.lin_title.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout lin_title;
        TextView tv_score_date;
        TextView tv_score_get;
        TextView tv_score_pay;
        TextView tv_score_num;
    }

}
