/*
 * Lets the user pick a company from a wheel and hands the choice back to the calling screen.
 * initContentView inflates the layout, finds and wires the views, then builds the wheel. Building
 * the wheel calls loadCompanyData, which parses the bundled XML into parallel name and code arrays
 * that feed the wheel adapter. companyName and companyNum start as the first entry and are updated
 * by onChanged as the wheel moves. They are put into the result Intent when the confirm button is
 * clicked.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle.wuliu;

import android.content.Intent;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.Button;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu.kankan.wheel.widget.OnWheelChangedListener;
import com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu.kankan.wheel.widget.WheelView;
import com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class WuLiuCompanyActivity extends BaseActivity implements View.OnClickListener,
        OnWheelChangedListener {

    /**
     * Current selection; stays null if the asset yields no entries, and is sent unchanged in the
     * result.
     */
    protected String companyName;
    protected String companyNum;
    protected String[] companyNames;
    protected String[] companyCodes;
    private WheelView wheelView;
    private Button confirmButton;

    /**
     * Parses the asset into two parallel arrays: companyNames[i] and companyCodes[i] always come
     * from the same entry. Any exception is caught and only printed.
     */
    protected void loadCompanyData() {
        AssetManager asset = getAssets();
        try {
            // Any failure here skips the rest of the block, leaving both arrays as they were
            // before the call (null on first load).
            InputStream input = asset.open("wuliu_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            ProvinceXmlHandler handler = new ProvinceXmlHandler();
            parser.parse(input, handler);
            input.close();
            List<Province> provinceList = handler.getProvinces();
            // Preselects entry 0, so confirming without scrolling returns the first entry rather
            // than null.
            if (provinceList != null && !provinceList.isEmpty()) {
                companyName =
                        provinceList.get(0).getName();
                companyNum =
                        provinceList.get(0).getNum();
            }
            companyNames = new String[provinceList.size()];
            // Same length and order as companyNames, because onChanged reads both arrays with one
            // index.
            companyCodes = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                companyNames[i] = provinceList.get(i).getName();
                companyCodes[i] = provinceList.get(i).getNum();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.select_wuliu);
        // Views are looked up before listeners are bound and the wheel is set up, since both later
        // steps dereference these fields.
        findViews();
        bindListeners();
        setupWheel();
    }

    private void findViews() {
        wheelView = (WheelView) findViewById(R.id.id_province);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    private void bindListeners() {
        wheelView.addChangingListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void setupWheel() {
        // Loads the data before the adapter is built, since the adapter takes companyNames as it
        // is at this point.
        loadCompanyData();
        ArrayWheelAdapter<String> adapter =
                new ArrayWheelAdapter<String>(this, companyNames);
        wheelView.setViewAdapter(adapter);
        wheelView.setVisibleItems(7);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheelView) {
            // The index comes from the wheel, whose adapter holds companyNames, so it lines up
            // with both arrays.
            int index = wheelView.getCurrentItem();
            companyName = companyNames[index];
            companyNum = companyCodes[index];
        }
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is handled; other ids pass through with no effect.
        switch (view.getId()) {
            case R.id.btn_confirm:
                returnResult();
                break;
        }
    }

    private void returnResult() {
        Intent intent = new Intent();

        intent.putExtra("CompanyName", companyName);
        intent.putExtra("CompanyNum", companyNum);
        // Sets result code 1102 with the two extras, then finish() closes the picker so the caller
        // receives them.
        setResult(1102, intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the Umeng analytics agent, paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
