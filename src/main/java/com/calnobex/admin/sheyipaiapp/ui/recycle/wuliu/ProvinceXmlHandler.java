/*
 * SAX callback handler that turns a flat XML list into Province objects. It collects them in the
 * order of their closing tags, for getProvinces to return after parsing.
 */
package com.calnobex.admin.sheyipaiapp.ui.recycle.wuliu;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProvinceXmlHandler extends DefaultHandler {

    private List<Province> provinces = new ArrayList<Province>();
    /**
     * Replaced at each province start tag, so this first instance is never added to the list.
     */
    Province currentProvince = new Province();

    public List<Province> getProvinces() {
        return provinces;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equals("province")) {
            currentProvince = new Province();
            // Reads the first attribute by position, whatever its name, so attribute order in the
            // asset matters.
            currentProvince.setName(attributes.getValue(0));
        }
        // A later num tag inside the same province overwrites the earlier value.
        if (qName.equals("num")) {
            currentProvince.setNum(attributes.getValue(0));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (qName.equals("province")) {
            provinces.add(currentProvince);

        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {    }

}
