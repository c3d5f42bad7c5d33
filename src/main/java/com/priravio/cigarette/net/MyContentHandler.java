/*
 * SAX handler that copies the attributes of an OUT_MES element and of scNotice elements into one
 * of two static result objects, chosen by the constructor flag: false fills a NoticeToShow, true
 * fills a NoticeDetail. Building a handler replaces the matching static object, so results are
 * read through the static getters after parsing and belong to the handler built last. Element text
 * is ignored; only attributes are read.
 */
package com.priravio.cigarette.net;

import android.app.Activity;

import com.priravio.cigarette.data.NoticeDetail;
import com.priravio.cigarette.data.NoticeToShow;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyContentHandler extends DefaultHandler {
	private static final String OUT_MES = "OUT_MES";
	private static final String scNotice = "scNotice";
	private static NoticeToShow noticeToShow;
	private static NoticeDetail noticeDetail;
	/**
	 * Fixed for the handler's life; it selects both which object the constructor creates and which
	 * one startElement fills.
	 */
	private boolean flag = false;
	
	/**
	 * Returns null until a handler with flag false has been constructed.
	 */
	public static NoticeToShow getNoticeList(){
		return noticeToShow;
	}
	
	public static NoticeDetail getDetail(){
		return noticeDetail;
	}
	
    /**
     * The activity argument is neither stored nor used; only flag matters.
     */
    public MyContentHandler(Activity activity,boolean flag){
		this.flag = flag;
		if (!flag) {
			noticeToShow = new NoticeToShow();		
		}else {
			noticeDetail = new NoticeDetail();
		}
	}
        
	/**
	 * Left empty because all data comes from attributes, so text between tags is dropped.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
	
	}

	/**
	 * Attributes.getValue returns null for an attribute the element lacks, so such fields become
	 * null rather than keeping earlier values.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (!flag) {
			if (localName.equals(OUT_MES)){
				// OUT_MES supplies only the return code and is checked independently of scNotice,
				// so the order of the two elements does not matter.
				noticeToShow.retCode = attributes.getValue("retCode");			
			}
			// Each scNotice overwrites all fourteen fields, so when several notices appear only
			// the last one survives.
			if (localName.equals(scNotice)){
                noticeToShow.comId = attributes.getValue("comId");
                noticeToShow.effectTime = attributes.getValue("effectTime");
                noticeToShow.expireTime = attributes.getValue("expireTime");	
                noticeToShow.noticeContent = attributes.getValue("noticeContent");
                noticeToShow.noticeTitle = attributes.getValue("noticeTitle");
                noticeToShow.noticeType = attributes.getValue("noticeType");
                noticeToShow.sendTime = attributes.getValue("sendTime");
                noticeToShow.sendUserId = attributes.getValue("sendUserId");
                noticeToShow.sendUserName = attributes.getValue("sendUserName");
                noticeToShow.seq = attributes.getValue("seq");
                noticeToShow.noticeId= attributes.getValue("noticeId");
                noticeToShow.status = attributes.getValue("status");
                noticeToShow.isAutoPop = attributes.getValue("isAutoPop");
                noticeToShow.busiType = attributes.getValue("busiType");
            }				
		}else {
			// Same mapping as the branch above, but into noticeDetail, so both targets receive
			// identical field sets.
			if (localName.equals(OUT_MES)){
				noticeDetail.retCode = attributes.getValue("retCode");			
			}
			if (localName.equals(scNotice)){
                noticeDetail.comId = attributes.getValue("comId");
                noticeDetail.effectTime = attributes.getValue("effectTime");
                noticeDetail.expireTime = attributes.getValue("expireTime");	
                noticeDetail.noticeContent = attributes.getValue("noticeContent");
                noticeDetail.noticeTitle = attributes.getValue("noticeTitle");
                noticeDetail.noticeType = attributes.getValue("noticeType");
                noticeDetail.sendTime = attributes.getValue("sendTime");
                noticeDetail.sendUserId = attributes.getValue("sendUserId");
                noticeDetail.sendUserName = attributes.getValue("sendUserName");
                noticeDetail.seq = attributes.getValue("seq");
                noticeDetail.noticeId= attributes.getValue("noticeId");
                noticeDetail.status = attributes.getValue("status");
                noticeDetail.isAutoPop = attributes.getValue("isAutoPop");
                noticeDetail.busiType = attributes.getValue("busiType");
            }	
		}
		
		
	}
}
