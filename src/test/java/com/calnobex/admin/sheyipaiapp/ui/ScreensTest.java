/*
 * Opens each activity the app's package manager lists, one at a time under Robolectric, after
 * logging in. Every screen gets the same intent, which carries every extra any screen reads, and
 * each bean extra is built from JSON with Gson so it has the type the screens expect. A screen
 * that throws is recorded and the loop goes on. The single assertion at the end then names every
 * screen that failed, together with its exception.
 */
package com.calnobex.admin.sheyipaiapp.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.calnobex.admin.sheyipaiapp.AppTest;
import com.calnobex.admin.sheyipaiapp.bean.Appraiser;
import com.calnobex.admin.sheyipaiapp.bean.GetOrderInfo;
import com.calnobex.admin.sheyipaiapp.ui.dream.domain.AllRecord;
import com.calnobex.admin.sheyipaiapp.ui.dream.dream_ui.LuckRecordActivity;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Every screen of the manifest opens, with the extras its callers send, without an exception. */
public class ScreensTest extends AppTest {

    /**
     * One order that serves as the order, report and detail extras below. Gson's fromJson reads
     * the unquoted keys and single-quoted strings because it parses leniently.
     */
    private static final String ORDER = "{data:[{orderid:'202501010001',ordername:'箱包',orderpic:'',state:1,"
            + "appraisaltype:201,totalprice:198.0,buynum:1,createtime:1736000000000,endtime:1736100000000}]}";

    @Test
    public void everyScreenOpensWithTheExtrasItsCallersSend() throws Exception {
        login();
        // Only data[0] is used, and the same bean instance goes to all three order keys.
        GetOrderInfo.Data order = new Gson().fromJson(ORDER, GetOrderInfo.class).data.get(0);
        AllRecord.Data record = new Gson().fromJson(
                "{data:[{orderId:'D1',orderPic:'',goodsissueId:104}]}", AllRecord.class).data.get(0);
        StringBuilder failures = new StringBuilder();
        // GET_ACTIVITIES fills activities with every activity the manifest declares, so a screen
        // added there is covered without touching this test.
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Loads the screen's class by the name the manifest gives, so buildActivity can create
            // it.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // Every extra goes to every screen; a screen reads only the keys it asks for, so
            // extras meant for other screens are simply left unread.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("amount", "10")
                    .putExtra("detailid", 201).putExtra("hfiveurl", "").putExtra("title", "")
                    .putExtra("image_urls", new String[] {"a.png", "b.png"})
                    .putExtra("appraiserInfo", new Gson().fromJson(
                            "{data:[{userId:20001,appraiserName:'王',appraiserDes:'a##b',qualificationType:'a',appraiserType:'a',serviceStar:5}]}",
                            Appraiser.class).data.get(0))
                    .putExtra(LuckRecordActivity.EXTRA_RECORD, record).putExtra(LuckRecordActivity.luckRecordKey, record)
                    .putExtra("reportInfo", order).putExtra("orderDetail", order).putExtra("getOrderInfo", order)
                    .putExtra("state", 1).putExtra("account", "13800000001")
                    .putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, new ArrayList<ImageItem>());
            try {
                // setup drives create, start, post-create, resume and visible, so a throw in any
                // of these steps counts as a failure.
                Robolectric.buildActivity(type, intent).setup();
                // The condition already holds, so this only gives work the screen queued during
                // setup its chance to run before the next screen is built.
                waitFor(() -> true);
            } catch (Throwable e) {
                // Appending instead of rethrowing keeps the loop going, so a single run reports
                // every failing screen.
                failures.append(info.name).append(": ").append(e).append('\n');
            }
        }
        // Comparing with the empty string puts the whole list of failing screens and their
        // exceptions into the assertion message.
        assertEquals("", failures.toString());
    }
}
