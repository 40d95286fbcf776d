/*
 * Shows the user's score page: three running totals at the top and a monthly pie chart below that
 * shows either commission or verified-project figures. Totals are first filled from a local
 * database row keyed by the user id, then fetched from the server, shown and written back. The
 * chart month lives in currentDate; each arrow click or refresh broadcast changes it and sends a
 * request. That reply refills both RankModel caches, upserts them and redraws through
 * setPieData(), then loadChart(), then setPieData(RankModel, ...). The type field, flipped by
 * tapping the chart center, picks which cache drives the rank text and the chart.
 */
package com.cyvovan.kongqueyun.fragment.score;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.constant.MESSAGE;
import com.cyvovan.kongqueyun.fragment.SuperFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.RankModel;
import com.cyvovan.kongqueyun.model.StatModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The date formats and currentDate are created in inflaterView and read by every later load, so
 * inflaterView must run before initData.
 */
public class ScoreFragment extends SuperFragment {
    private static final String TAG = "ScoreFragment";
    private View mFragmentView;

    @ViewInject(R.id.dateLeftArrow_imgview)
    private ImageView dateLeftArrowImgView;
    @ViewInject(R.id.dateRightArrow_imgview)
    private ImageView dateRightArrowImgView;
    @ViewInject(R.id.datePickerTextView)
    private TextView datePickerTextView;
    @ViewInject(R.id.commisionTotalTextView)
    private TextView commisionTotalTextView;
    @ViewInject(R.id.tv_rank)
    private TextView tv_rank;
    @ViewInject(R.id.verifyProjNumTextView)
    private TextView verifyProjNumTextView;
    @ViewInject(R.id.verifyCustomerNumTextView)
    private TextView verifyCustomerNumTextView;
    @ViewInject(R.id.CommissionLayout)
    private LinearLayout CommissionLayout;
    @ViewInject(R.id.VerifyProjLayout)
    private LinearLayout VerifyProjLayout;
    @ViewInject(R.id.VerifyCustomerLayout)
    private LinearLayout VerifyCustomerLayout;
    @ViewInject(R.id.CheckCommissionLayout)
    private RelativeLayout CheckCommissionLayout;
    @ViewInject(R.id.mchart)
    private PieChart mchart;
    @ViewInject(R.id.checkCommissionTotalTextView)
    private TextView checkCommissionTotalTextView;
    @ViewInject(R.id.circleCenterLayout)
    private LinearLayout circleCenterLayout;

    /**
     * Year-month key sent to the server, stored in each RankModel and handed on to the commission
     * screen.
     */
    private SimpleDateFormat dateMonthFormat;
    /**
     * Latest commission (type 0) and project-count (type 1) figures. Both are created on the first
     * reply and overwritten in place after that, so they hold whichever month answered last.
     */
    private RankModel commissionRankM;
    private RankModel serviceRankM;
    /**
     * Used only for the month label above the chart.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Month shown by the chart; only its year and month are ever read.
     */
    private Date currentDate;
    /**
     * 0 selects the commission view and 1 the project view; doClickCircle flips between just these
     * two values.
     */
    private int type = 0;

    @Override
    @SuppressLint("InflateParams")
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle bundle) {
        mFragmentView = inflater.inflate(R.layout.fragment_score, null);
        title = getResources().getString(R.string.app_name);

        dateMonthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        dateFormat = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
        currentDate = new Date();
        return mFragmentView;
    }

    @Override
    protected void initData() {
        super.initData();
        // Registered here and removed in onDestroy; a REFRESH_SCORE broadcast reloads the totals
        // and resets the chart to the current month.
        activity.registerReceiver(mReceiver, new IntentFilter(MESSAGE.REFRESH_SCORE));
        mchart.setNoDataText("");

        // Cached totals are drawn first so the header is filled before the network reply in
        // loadStatData replaces them.
        initStatData();
        loadStatData();
        loadPieData(currentDate);
    }

    private void initStatData() {
        DbUtils db = DbUtils.create(getActivity());
        try {
            // findById returns null when nothing is cached for this user, and setStatData then
            // shows dashes.
            StatModel statM = db.findById(StatModel.class, ResHelper.getInstance(getActivity()).getUserid());
            setStatData(statM);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void setStatData(StatModel statM) {
        if (statM != null) {
            // The commission total arrives as a decimal string and is rounded to a whole number,
            // e.g. 1234.6 becomes 1235; the string must parse as a float.
            commisionTotalTextView.setText(Math.round(Float.parseFloat(statM.getFenyong_total())) + "");
            verifyProjNumTextView.setText(statM.getService_total());
            verifyCustomerNumTextView.setText(statM.getClient_total());
        } else {
            commisionTotalTextView.setText("--");
            verifyProjNumTextView.setText("--");
            verifyCustomerNumTextView.setText("--");
        }
    }

    private void loadStatData() {
        HttpHelper.getInstance().getScoreStatWithFinishedBlock(new MyHttpCallBack() {
            @Override
            public void onJsonRet(JsonObject obj) {
                // The reply is used only when suc is true and data is present; otherwise neither
                // the screen nor the database changes.
                if (obj.get("suc").getAsBoolean() && obj.get("data") != null) {
                    JsonObject data = obj.get("data").getAsJsonObject();
                    Gson gson = new Gson();
                    StatModel statM = gson.fromJson(data, StatModel.class);
                    setStatData(statM);

                    if (statM != null) {
                        // The user id is set from the local user so the stored row has the same
                        // key that initStatData reads.
                        statM.setUser_id(ResHelper.getInstance(getActivity()).getUserid());
                        DbUtils db = DbUtils.create(getActivity());
                        try {
                            StatModel statTempM = db.findById(StatModel.class, statM.getUser_id());
                            // Upsert: save when no row exists for this user, update it otherwise.
                            if (statTempM == null)
                                db.save(statM);
                            else
                                db.update(statM);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void setPieData() {
        datePickerTextView.setText(dateFormat.format(currentDate));

        // The header commission total is filled from the commission model whatever the current
        // type is.
        if (commissionRankM == null) {
            checkCommissionTotalTextView.setText("--");
        } else {
            checkCommissionTotalTextView.setText("￥" + commissionRankM.getTotal());
        }

        if (type == 0) {//当前月总佣金
            if (commissionRankM == null) {
                tv_rank.setText("在发型师中排在第--位,加油噢~");
            } else {
                tv_rank.setText("在发型师中排在第" + commissionRankM.getRank() + "位,加油噢~");
            }
        } else {//当前月总项目数
            if (serviceRankM == null) {
                tv_rank.setText("在发型师中排在第--位,加油噢~");
            } else {
                tv_rank.setText("在发型师中排在第" + serviceRankM.getRank() + "位,加油噢~");
            }
        }

        loadChart();
    }

    /**
     * One reply fills both caches. Commission comes from fenyong, f_rank and fenyong_list, and
     * projects from service, s_rank and service_list. Each list is flattened into price:ratio
     * pairs joined by semicolons, stored with its type and saved before the screen is redrawn.
     */
    private void loadPieData(final Date date) {
        final String month = dateMonthFormat.format(date);
        HttpHelper.getInstance().getfenyongStat(month, new MyHttpCallBack() {
            @Override
            public void onJsonRet(JsonObject obj) {
                Log.e(TAG, "加载饼图数据 " + month);
                if (obj.get("suc").getAsBoolean() && obj.get("data") != null) {
                    JsonObject data = obj.get("data").getAsJsonObject();
                    DbUtils db = DbUtils.create(getActivity());
                    // The existing model is reused, so switching months overwrites the previous
                    // month's values.
                    if (commissionRankM == null) commissionRankM = new RankModel();
                    commissionRankM.setUser_id(ResHelper.getInstance(getActivity()).getUserid());
                    commissionRankM.setMonth(month);
                    commissionRankM.setTotal(data.get("fenyong").getAsString());
                    commissionRankM.setRank(data.get("f_rank").getAsString());

                    JsonArray cArray = data.get("fenyong_list").getAsJsonArray();
                    String clist = "";
                    if (cArray != null) {
                        for (JsonElement ele : cArray) {
                            JsonObject o = (JsonObject) ele;
                            // Entries with a zero or negative ratio are dropped from the
                            // commission list; the service list below keeps every entry.
                            if (Float.parseFloat(o.get("ratio").getAsString()) <= 0)
                                continue;
                            // Each kept entry is prefixed with a semicolon, e.g. prices 100 and 50
                            // with ratios 0.6 and 0.4 give ;100:0.6;50:0.4.
                            clist = clist + ";" + o.get("price").getAsString()
                                    + ":" + o.get("ratio").getAsString();
                        }
                        if (clist.length() > 0) {
                            // Strips the leading semicolon, giving 100:0.6;50:0.4. An empty list,
                            // or one where every entry was skipped, stays an empty string.
                            clist = clist.substring(1);
                        }
                    }
                    commissionRankM.setList(clist);
                    commissionRankM.setType(0);
                    // The id is the MD5 of user id, month and type joined together. Each user
                    // therefore gets one row per month per kind, and reloading the same month
                    // updates that row.
                    commissionRankM.setId(CommonUtil.getMD5String(commissionRankM.getUser_id()
                            + commissionRankM.getMonth() + commissionRankM.getType()));

                    // Querying by the computed id decides between update and save.
                    Selector s = Selector.from(RankModel.class).where("id", "=", commissionRankM.getId());
                    try {
                        List<RankModel> list = db.findAll(s);
                        if (list != null && list.size() > 0) db.update(commissionRankM);
                        else db.save(commissionRankM);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    if (serviceRankM == null) serviceRankM = new RankModel();
                    serviceRankM.setUser_id(ResHelper.getInstance(getActivity()).getUserid());
                    serviceRankM.setMonth(month);
                    serviceRankM.setTotal(data.get("service").getAsString());
                    serviceRankM.setRank(data.get("s_rank").getAsString());
                    // Same flattening as above, but with no ratio filter.
                    cArray = data.get("service_list").getAsJsonArray();
                    clist = "";
                    if (cArray != null) {
                        for (JsonElement ele : cArray) {
                            JsonObject o = (JsonObject) ele;
                            clist = clist + ";" + o.get("price").getAsString()
                                    + ":" + o.get("ratio").getAsString();
                        }
                        if (clist.length() > 0) {
                            clist = clist.substring(1);
                        }
                    }
                    serviceRankM.setList(clist);
                    // Type 1 keeps the project row's id distinct from the commission row of the
                    // same month.
                    serviceRankM.setType(1);
                    serviceRankM.setId(CommonUtil.getMD5String(serviceRankM.getUser_id()
                            + serviceRankM.getMonth() + serviceRankM.getType()));

                    s = Selector.from(RankModel.class).where("id", "=", serviceRankM.getId());
                    try {
                        List<RankModel> list = db.findAll(s);
                        if (list != null && list.size() > 0) db.update(serviceRankM);
                        else db.save(serviceRankM);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    // Redraws only after both models have been stored.
                    setPieData();
                }
            }
        });
    }

    //绑定组件加载数据
    private void loadChart() {
        // Styling is reapplied on every redraw, followed by a one-second Y animation, so each
        // month change or type flip animates again.
        mchart.setDrawHoleEnabled(true);
        mchart.setHoleColorTransparent(false);

        mchart.setDescription("");
        mchart.setTransparentCircleColor(Color.WHITE);
        mchart.setHoleRadius(50f);
        mchart.setTransparentCircleRadius(6f);

        mchart.setDrawCenterText(true);

        mchart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mchart.setRotationEnabled(true);

        mchart.animateY(1000, Easing.EasingOption.EaseInOutQuad);

        Legend l = mchart.getLegend();
        l.setEnabled(false);

        if (type == 0) {
            // An empty list means no positive ratios, so one light-gray placeholder ring is drawn
            // instead of slices.
            if (commissionRankM == null || TextUtils.isEmpty(commissionRankM.getList())) {
                mchart.setCenterText("当月总佣金\n --元");
                setPieData(commissionRankM, "", R.color.light_gray);
            } else {
                mchart.setCenterText("当月总佣金\n " + commissionRankM.getTotal() + "元");
                setPieData(commissionRankM, "", R.color.app_color);
            }
        } else {
            if (serviceRankM == null) {
                mchart.setCenterText("当月验证项目数\n --个");
            } else {
                mchart.setCenterText("当月验证项目数\n " + serviceRankM.getTotal() + "个");
            }
            // The project view is drawn in light gray whether or not data exists; only its center
            // text depends on the model.
            setPieData(serviceRankM, "", R.color.light_gray);
        }
    }

    //饼图中动态加载数据
    private void setPieData(RankModel rankM, String unit, int color) {
        // Turns the stored list into chart entries: each price:ratio token gives one slice sized
        // by its ratio and labeled with its price plus unit. For example, 100:0.6;50:0.4 yields
        // values 0.6 at index 0 and 0.4 at index 1, labeled 100 and 50. With no list, one entry of
        // value 1 with an empty label fills the ring.
        ArrayList<Entry> yVals1 = new ArrayList<>();

        ArrayList<String> xVals = new ArrayList<>();

        // Stays 1 for the placeholder, which makes the slice spacing below zero.
        int count = 1;

        if (rankM != null && !TextUtils.isEmpty(rankM.getList())) {

            String tokens[] = rankM.getList().split(";");
            count = tokens.length;

            for (int i = 0; i < count; i++) {
                String prices[] = tokens[i].split(":");
                // Every token must hold a colon followed by a number parsable as a float.
                yVals1.add(new Entry(Float.parseFloat(prices[1]), i));
            }

            String[] mParties = new String[count];
            int k = 0;
            for (String token : tokens) {
                String prices[] = token.split(":");
                mParties[k] = prices[0] + unit;
                k++;
            }

            // mParties has exactly count elements, so the modulo never wraps and labels pair with
            // entries one to one.
            for (int i = 0; i < count; i++)
                xVals.add(mParties[i % mParties.length]);

        } else {
            yVals1.add(new Entry(1, 0));

            xVals.add("");
        }


        PieDataSet dataSet = new PieDataSet(yVals1, null);
        // With a single slice a gap would show as a seam in the ring, so spacing is used only for
        // two or more slices.
        if (count <= 1)
            dataSet.setSliceSpace(0f);
        else
            dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        // Only one color is supplied, so every slice shares it.
        colors.add(getResources().getColor(color));

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);

        // For the placeholder the value text takes the slice color, so the value 1 blends into the
        // ring; real data gets white text.
        if (rankM != null && !TextUtils.isEmpty(rankM.getList()))
            data.setValueTextColor(Color.WHITE);
        else
            data.setValueTextColor(getResources().getColor(color));

        mchart.setData(data);

        // undo all highlights
        mchart.highlightValues(null);
        // Forces the chart to redraw with the new data.
        mchart.invalidate();
    }

    @OnClick(R.id.dateLeftArrow_imgview)
    private void doClickDateLeftArrow(View v) {
        // Steps back one month. Calendar clamps the day, e.g. the 31st becomes the last day of a
        // shorter month; that does no harm because only year and month are used.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTime(currentDate);
        cal.add(Calendar.MONTH, -1);
        currentDate = cal.getTime();
        // The label and chart change only when the reply arrives, not at the click.
        loadPieData(currentDate);
    }

    @OnClick(R.id.dateRightArrow_imgview)
    private void doClickDateRightArrow(View v) {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTime(currentDate);
        cal.add(Calendar.MONTH, 1);
        // There is no upper bound, so months after the current one can be requested.
        currentDate = cal.getTime();
        loadPieData(currentDate);
    }


    //=====================item 布局界面的点击事件========================
    @OnClick(R.id.CheckCommissionLayout)
    private void doCheckCommissionAll(View v) {
        // The commission screen also receives the month currently shown.
        gotoCommission("all");
        MobclickAgent.onEvent(getActivity(), "total_yongjin");
    }

    @OnClick(R.id.VerifyCustomerLayout)
    private void doCheckVerifyCustomer(View v) {
        gotoCustomerFragment();
        MobclickAgent.onEvent(getActivity(), "total_verify_customer");
    }

    @OnClick(R.id.circleCenterLayout)
    private void doClickCircle(View v) {
        // Redraws the labels and chart from the models already loaded. No request is made.
        type = 1 - type;
        setPieData();
        MobclickAgent.onEvent(getActivity(), "center_yongjin_count");
    }

    @OnClick(R.id.CommissionLayout)
    private void doCheckCommissionDetial(View v) {
        gotoCommission("detailed");
        MobclickAgent.onEvent(getActivity(), "detail_yongjin_list");
    }

    @OnClick(R.id.VerifyProjLayout)
    private void doCheckVerifyProj(View v) {
        gotoProjectFragment();
        MobclickAgent.onEvent(getActivity(), "total_verfiy_proj");
    }

    /**
     * Reloads the totals and chart when a REFRESH_SCORE broadcast arrives while registered.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MESSAGE.REFRESH_SCORE)) {
                loadStatData();
                // Resets to today so the chart returns to the current month.
                currentDate = new Date();
                loadPieData(currentDate);
            }
        }
    };

    private void gotoProjectFragment() {
        pushFragment(this, new VerifyProjectFragment());
    }

    private void gotoCustomerFragment() {
        pushFragment(this, new VerifyCustomerFragment());
    }

    //tag="detailed"    详细清单  tag="all"     详细总佣金
    private void gotoCommission(String tag) {
        CommissionFragment commission = new CommissionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        // The target gets the displayed month in the same year-month key the chart uses.
        bundle.putString("month", dateMonthFormat.format(currentDate));
        commission.setArguments(bundle);
        pushFragment(this, commission);
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, for example when initData never ran; catching it lets super.onDestroy
            // still run.
            activity.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for analytics is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("ScoreFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ScoreFragment");
    }
}
