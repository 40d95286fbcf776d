/*
 * Shows a pull-to-refresh list of service items fetched from the server, filtered by a segmented
 * control with four choices. Picking a segment maps its radio button to a numeric type code and
 * calls loadProject. Pulling the list down reloads with the last type. Each successful reply
 * replaces the list adapter with a new one built from the parsed service list, so the list shows
 * one page and never appends.
 */
package com.cyvovan.kongqueyun.fragment.score;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.adapter.VerifyProjectAdapter;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.model.VerifyProjectCellModel;
import com.cyvovan.kongqueyun.model.VerifyProjectModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VerifyProjectFragment extends SubFragment implements
        PullToRefreshBase.OnRefreshListener<ListView> {
    @ViewInject(R.id.service_segment)
    private SegmentedGroup service_segment;

    @ViewInject(R.id.lv_project)
    private PullToRefreshListView lv_project;

    private VerifyProjectAdapter adapter;

    /**
     * Type code sent to the server, 1 to 4 for the four segments as set by the listener below; it
     * is -1 only until a segment is first checked.
     */
    private int type = -1;
    /**
     * Current year and month, formatted as a four-digit year, a dash and a two-digit month; set
     * once in initData.
     */
    private String month = "";

    @SuppressLint("InflateParams")
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle bundle) {
        title = "验证项目";
        View v = inflater.inflate(R.layout.fragment_score_project, null);
        return v;
    }

    @Override
    protected void initData() {
        // Only a pull down from the top starts a refresh, and scrolling stays allowed while it
        // runs.
        lv_project.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_project.setScrollingWhileRefreshingEnabled(true);
        lv_project.setOnRefreshListener(this);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        month = df.format(new Date());

        service_segment
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.radBtn_month:
                                type = 1;
                                break;
                            case R.id.radBtn_yestday:
                                type = 2;
                                break;
                            case R.id.radBtn_week:
                                type = 3;
                                break;
                            case R.id.radBtn_all:
                                type = 4;
                                break;
                            default:
                                // An id outside the four buttons leaves type unchanged and sends
                                // no request.
                                return;
                        }
                        loadProject(month, type);
                    }
                });

        // The listener is registered first so that this selection change reaches it and starts the
        // first load with type 4.
        service_segment.check(R.id.radBtn_all);

        super.initData();
    }

    private void loadProject(String month, int type) {
        // Asks for page 0 with 20 rows of the chosen type.
        HttpHelper.getInstance().getProjList("", type, 0, 20, new MyHttpCallBack() {
            @Override
            public void onJsonRet(JsonObject obj) {
                // HttpHelper.post derives suc from the server code, so false here covers server
                // refusals, parse errors and network failures alike.
                if (obj.get("suc").getAsBoolean()) {

                    if (obj.get("data") != null) {
                        JsonObject data = obj.get("data").getAsJsonObject();

                        Gson gson = new Gson();
                        VerifyProjectModel model = gson.fromJson(data, VerifyProjectModel.class);

                        List<VerifyProjectCellModel> service_list = (List<VerifyProjectCellModel>) model.getService_list();

                        // A fresh adapter per reply discards the rows shown before, so a refresh
                        // redraws the list rather than adding to it.
                        adapter = new VerifyProjectAdapter(getActivity(), service_list);
                        lv_project.setAdapter(adapter);
                    }
                }
                // Whatever the reply, the pull is over.
                lv_project.onRefreshComplete();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reloads with the type from the last segment change.
        loadProject(month, type);
    }
}
