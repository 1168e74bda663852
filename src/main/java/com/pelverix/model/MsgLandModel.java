/*
 * A serializable bean that carries an int landType, two string parameters, a parameter count, a
 * help string and a from source. FROM_NOTIFICATION and FROM_GUIDE are the defined values for from.
 */
package com.pelverix.model;

import java.io.Serializable;

public class MsgLandModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int landType;

	private String param1;
	
	private String param2;
	
	private String landType_help;
	
	/**
	 * Set on its own, and not derived from whether param1 or param2 is present.
	 */
	private int paramCount;

	public int getLandType() {
		return landType;
	}

	public void setLandType(int landType) {
		this.landType = landType;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public int getParamCount() {
		return paramCount;
	}

	public void setParamCount(int paramCount) {
		this.paramCount = paramCount;
	}


	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getLandType_help() {
		return landType_help;
	}

	public void setLandType_help(String landType_help) {
		this.landType_help = landType_help;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
	/**
	 * Expected to hold FROM_NOTIFICATION or FROM_GUIDE, though the setter accepts any int.
	 */
	private int from;
	public static final int FROM_NOTIFICATION=1;
	public static final int FROM_GUIDE=2;

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}
}
