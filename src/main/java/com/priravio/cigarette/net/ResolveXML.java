/*
 * Parses an XML string with a SAX reader driven by MyContentHandler, then reports the outcome to
 * HomeActivity's handler as a Message whose what code depends on the flag and on whether anything
 * threw. The constructor creates the handler, which resets the matching static result object, so a
 * ResolveXML is built before Resolve and the results are read through the static getters once the
 * message arrives.
 */
package com.priravio.cigarette.net;

import android.os.Message;

import com.priravio.cigarette.activity.HomeActivity;
import com.priravio.cigarette.data.NoticeDetail;
import com.priravio.cigarette.data.NoticeToShow;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 解析XML公共类
 * @class: ResolveXML
 */
public class ResolveXML {
	private HomeActivity activity = null;
	/**
	 * Static, so constructing a newer ResolveXML also replaces the handler that earlier instances
	 * parse with.
	 */
	private static MyContentHandler myContentHandler = null;
	private boolean flag = false;
	
	public ResolveXML(HomeActivity activity,boolean flag){
		this.activity = activity;
		this.flag = flag;
		myContentHandler = new MyContentHandler(activity,flag);
	}
	
	public static NoticeToShow getNoticeList(){
		return MyContentHandler.getNoticeList();
	}
	
	public static NoticeDetail getDetail(){
		return MyContentHandler.getDetail();
	}
	
	/**
	 * Runs synchronously on the calling thread, and the message is sent only after parse returns,
	 * so the receiver sees fully populated fields.
	 */
	public void Resolve(String xmlStr){
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance(); 
			SAXParser sp = spf.newSAXParser(); 
            XMLReader reader = sp.getXMLReader(); 
            // do not resolve external entities
            try {
            	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
            	e.printStackTrace();
            }
            reader.setContentHandler(myContentHandler); 	
            reader.parse(new InputSource(new StringReader(xmlStr)));  
            // flag false sends 2457 and true sends 1911; any exception during parser setup or
            // parsing sends 2184 instead.
            if (!flag) {
            	Message msg = new Message();
				msg.what = 2457;
				activity.handler.sendMessage(msg);
			}else {
				Message msg = new Message();
				msg.what = 1911;
				activity.handler.sendMessage(msg);
			}
		} catch (Exception e) { 
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2184;
		    activity.handler.sendMessage(msg);
		}
		
	}
}
