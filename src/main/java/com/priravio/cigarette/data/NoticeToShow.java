/*
 * Notice summary with the same fields as NoticeDetail up to sendUserName, without the unit and
 * attachment fields. All values are unparsed strings.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class NoticeToShow extends ResultMsg implements Serializable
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
}
