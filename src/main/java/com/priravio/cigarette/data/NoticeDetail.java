/*
 * Full notice record with inherited result status. It holds ids, title, business type, return
 * code, auto-pop flag, effect, expiry and send times, status, type, content and sender. It also
 * holds an organisation unit block and one attachment's ids and file address, all as strings.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class NoticeDetail extends ResultMsg implements Serializable
{
	public String seq;
	public String noticeId;
	public String noticeTitle;
	public String busiType;
	public String retCode;
	public String isAutoPop;
	public String effectTime;
	public String expireTime;
	public String sendTime;
	public String status;
	public String noticeType;
	public String noticeContent;
	public String comId;
	public String sendUserId;
	public String sendUserName;
	public String com_struId;
	public String com_struName;
	public String com_struType;
	public String com_noticeId;
	
	public String fujian_seqId;//附件Id
	public String fujian_comId;//商户编号
	public String fujian_attSeqId;//附件编号
	public String fujian_fileUrl;//附件地址
	
	
}
