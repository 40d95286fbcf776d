package com.cyvovan.kongqueyun.adapter;

import android.content.Context;

import com.cyvovan.kongqueyun.model.VerifyProjectCellModel;

import java.util.List;

/**
 * 验证项目: 项目名称, 价格, 日期, shown in the consumption record row.
 */
public class VerifyProjectAdapter extends ConsumerAdapter {

    @SuppressWarnings("unchecked")
    public VerifyProjectAdapter(Context context, List<VerifyProjectCellModel> list) {
        super(context, (List) list); // the adapter only reads the rows
    }
}
