/*
 * SAX callbacks that fill one phoneOrder_Lock. An XSM element creates it and copies CODE, MSG and
 * TRANS_TIME, and a later DATASET element adds IS_SYN. getParsedData returns null until an XSM
 * element has been seen.
 */
package com.priravio.cigarette.adapter;

import com.priravio.cigarette.data.phoneOrder_Lock;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a single phoneOrder_Lock from the attributes of the XSM and DATASET
 * elements, as IsPayOrderHandler does for isPayOrders.
 */
public class ExampleHandler extends DefaultHandler {

    private phoneOrder_Lock myParsedExampleDataSet = null;

    public phoneOrder_Lock getParsedData() {
        return this.myParsedExampleDataSet;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // Matches on localName, which SAX fills only when the parser is namespace aware. Each XSM
        // replaces the object, so the last one wins.
        if (localName.equals("XSM")) {
            myParsedExampleDataSet = new phoneOrder_Lock();
            myParsedExampleDataSet.setCode(atts.getValue("CODE"));
            myParsedExampleDataSet.setMsg(atts.getValue("MSG"));
            myParsedExampleDataSet.setTrans_time(atts.getValue("TRANS_TIME"));
        }
        // Expects an XSM element first, because DATASET writes into the object that XSM created.
        if (localName.equals("DATASET")) {
            myParsedExampleDataSet.setIs_syn(atts.getValue("IS_SYN"));
        }
    }
}
