/*
 * Parses an XML response with SAX into one isPayOrders object. An XSM start tag creates the object
 * and fills code, message and transaction time from its attributes, and a DATASET start tag adds
 * the allow flag and description to that same object. The caller reads the result through
 * getParsedData after parsing ends; it stays null if no XSM element was seen. Element text is
 * ignored, so only attributes carry data.
 */
package com.priravio.cigarette.adapter;

import android.util.Log;

import com.priravio.cigarette.data.isPayOrders;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IsPayOrderHandler extends DefaultHandler {
    private String tagName = null;
    private boolean in_mytag = false;
    

    public isPayOrders myParsedExampleDataSet = null;

    public isPayOrders getParsedData() {
        return this.myParsedExampleDataSet;
    }

    @Override
    public void startDocument() throws SAXException {
        Log.v("tag", "startDocument==XSM");
    }

    @Override
    public void endDocument() throws SAXException {
    }

    /** Gets be called on opening tags like: 
     * <tag><br>
     * Can provide attribute(s), when xml was like: <tag attribute="attributeValue">
     * <br>
     * */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
 
        if (localName.equals("XSM")) {
        	// Each XSM element replaces the previous object, so only the last XSM and any DATASET
        	// after it survive.
        	myParsedExampleDataSet = new isPayOrders();
        	myParsedExampleDataSet.setCode(atts.getValue("CODE"));   		
        	myParsedExampleDataSet.setMsg(atts.getValue("MSG"));   		
        	myParsedExampleDataSet.setTrans_time(atts.getValue("TRANS_TIME"));   		
        	Log.v("tag", "startElement==" + atts.getValue("CODE"));
        }
         if (localName.equals("DATASET")) {
        	 Log.v("tag", "startElement==DATASET");
        	// DATASET relies on an earlier XSM: without one, myParsedExampleDataSet is still null
        	// and this call throws NullPointerException.
        	myParsedExampleDataSet.setIs_allow(atts.getValue("IS_ALLOW"));   		 	           
        	myParsedExampleDataSet.setDesc(atts.getValue("DESC")); 
        	
         }


        this.tagName = localName;
    }

    /** Gets be called on closing tags like: 
     * </tag> */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.equals("XSM")) {
        	Log.v("tag", "endElement==XSM");
        }
        if (localName.equals("DATASET")) {
        	Log.v("tag", "endElement==DATASET");
        }
        this.tagName = null;
    }

    /** Gets be called on the following structure: 
     * <tag>characters</tag> */
    @Override
    public void characters(char ch[], int start, int length) {
    }

}
