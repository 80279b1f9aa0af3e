package com.calnobex.admin.sheyipaiapp.ui.recycle.wuliu;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class ProvinceXmlHandlerTest {

    @Test
    public void readsTheCourierListFromTheAsset() throws Exception {
        ProvinceXmlHandler handler = new ProvinceXmlHandler();
        try (InputStream input = RuntimeEnvironment.getApplication().getAssets().open("wuliu_data.xml")) {
            SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
        }
        List<Province> companies = handler.getProvinces();
        assertEquals(12, companies.size());
        assertEquals("顺丰速运", companies.get(0).getName());
        assertEquals("shunfeng", companies.get(0).getNum());
    }
}
