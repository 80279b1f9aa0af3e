/*
 * Shows an appraiser's full list of evaluations in a ListView. The data is not fetched here; it
 * arrives as a serialized list in the "evaluateIntent" extra. The back button just closes the
 * screen.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.adapter.EvaluateAdapter;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.bean.AppraiserEvaluate;

import java.util.ArrayList;

/**
 * 鉴定师的全部评价，列表由AppraiserDetailActivity以"evaluateIntent"传入
 */
public class EvaluateActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_evaluate);
        ((TextView) findViewById(R.id.tv_title_name)).setText("全部评价");
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cast is unchecked. A missing extra gives null, which is replaced by an empty list so
        // the adapter always gets a list.
        ArrayList<AppraiserEvaluate.Data> evaluates = (ArrayList<AppraiserEvaluate.Data>) getIntent().getSerializableExtra("evaluateIntent");
        ((ListView) findViewById(R.id.lv_evaluate)).setAdapter(new EvaluateAdapter(this, evaluates == null ? new ArrayList<AppraiserEvaluate.Data>() : evaluates));
    }
}
