/*
 * Adds lotList, a list of Winner records, to the fields of ResultMsg.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;
import java.util.List;

public class WinnerList extends ResultMsg implements Serializable
{
    private static final long serialVersionUID = 1L;

    public List<Winner> lotList;
}
