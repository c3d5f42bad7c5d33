/*
 * One winner record made of Strings plus lotId, an Integer that stays null rather than 0 when it
 * is not set.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class Winner implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String lotDate;

    public String lotRank;

    public String orderCycle;

    public String custId;

    public String cellPhone;

    public String compId;


    public Integer lotId;
    
    public String orderNum;
}
