/*
 * A serializable bean holding a cell value and an ispay flag, both Strings, read and written
 * through plain getters and setters that do no validation.
 */
package com.priravio.cigarette.data;

import java.io.Serializable;

public class customers implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cell;

	private String ispay;

	public String getCell() {
		return cell;
	}

	public void setCell(String cell) {
		this.cell = cell;
	}

	public String getIspay() {
		return ispay;
	}

	public void setIspay(String ispay) {
		this.ispay = ispay;
	}

}
