/*
 * Immutable pair of a plate number and its end time, both kept as given strings.
 */
package com.lorvitro.plate;

/**
 * 车牌记录：车牌号码及其结束时间
 */
public class PlateRecord {
	private final String plate;
	private final String endTime;

	public PlateRecord(String plate, String endTime) {
		this.plate = plate;
		this.endTime = endTime;
	}

	public String getPlate() {
		return plate;
	}

	public String getEndTime() {
		return endTime;
	}
}
