/*
 * Lets the user pick a province, city and district from three linked wheels loaded from a JSON
 * asset. initView parses the asset, fills the province wheel, then calls updateCities, which calls
 * updateDistricts, so each lower wheel is rebuilt from the current item of the wheel above it.
 * Changes on the province or city wheel rerun that chain from the matching level. On confirm, the
 * names at the three current indexes are sent back and the activity finishes.
 */
package com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu;

import android.content.Intent;
import android.view.View;

import com.calnobex.admin.sheyipaiapp.R;
import com.calnobex.admin.sheyipaiapp.base.BaseActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.AppendAddressActivity;
import com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu.kankan.wheel.widget.OnWheelChangedListener;
import com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu.kankan.wheel.widget.WheelView;
import com.calnobex.admin.sheyipaiapp.ui.identify.select_shengshiqu.kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * 省市区三级滚轮选择，数据来自assets/region_data.json；
 * 确定后以结果码1101带回"ProviceName"、"CityName"、"DistrictName"
 */
public class ShengShiQuActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    /**
     * Parsed asset: each province is an object with "name" and a "city" array, each city has
     * "name" and an "area" array of plain strings; it starts as an empty array so it is never
     * null.
     */
    private JSONArray provinces = new JSONArray();

    @Override
    protected void initView() {
        setContentView(R.layout.select_shengshiqu);
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
        districtWheel = (WheelView) findViewById(R.id.id_district);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        // The whole asset is read into one byte array and decoded as UTF-8; any failure only
        // prints the stack trace and leaves provinces as it was.
        try {
            InputStream input = getAssets().open("region_data.json");
            byte[] bytes = new byte[input.available()];
            input.read(bytes);
            input.close();
            provinces = new JSONArray(new String(bytes, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The province adapter must be set before updateCities, because setting it resets the
        // province index to 0 and cities() reads that index.
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(this, names(provinces)));
        updateCities();
    }

    //取出每项的名称：省、市是对象的name，区是字符串
    private String[] names(JSONArray array) {
        // Objects give their "name" and anything else its string form, e.g. [{"name":"A"},"B"]
        // becomes ["A","B"].
        String[] names = new String[array.length()];
        for (int i = 0; i < names.length; i++) {
            Object item = array.opt(i);
            names[i] = item instanceof JSONObject ? ((JSONObject) item).optString("name") : String.valueOf(item);
        }
        return names;
    }

    /**
     * Follows the province wheel's current index, so it must be read after that wheel's adapter
     * and index are settled.
     */
    private JSONArray cities() {
        return provinces.optJSONObject(provinceWheel.getCurrentItem()).optJSONArray("city");
    }

    private JSONArray districts() {
        return cities().optJSONObject(cityWheel.getCurrentItem()).optJSONArray("area");
    }

    private void updateCities() {
        // setViewAdapter resets the city index to 0 without firing listeners, so updateDistricts
        // is called by hand to load the districts of that first city.
        cityWheel.setViewAdapter(new ArrayWheelAdapter<>(this, names(cities())));
        updateDistricts();
    }

    private void updateDistricts() {
        districtWheel.setViewAdapter(new ArrayWheelAdapter<>(this, names(districts())));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the province and city wheels have this listener, so the else branch always means
        // the city wheel.
        if (wheel == provinceWheel) {
            updateCities();
        } else {
            updateDistricts();
        }
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("ProviceName", provinces.optJSONObject(provinceWheel.getCurrentItem()).optString("name"));
        data.putExtra("CityName", cities().optJSONObject(cityWheel.getCurrentItem()).optString("name"));
        // Districts are plain strings, so the name is read straight from the area array by index.
        data.putExtra("DistrictName", districts().optString(districtWheel.getCurrentItem()));
        setResult(AppendAddressActivity.REQUEST_CODE_CITY, data);
        finish();
    }
}
