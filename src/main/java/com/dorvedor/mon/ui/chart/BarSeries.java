/*
 * Extends a chart XY series so each bar point also carries a date and a detail string, kept in
 * side maps keyed by the point's x and read back by index.
 */
package com.dorvedor.mon.ui.chart;

import java.util.Date;

import org.achartengine.model.XYSeries;
import org.achartengine.util.IndexXYMap;

public class BarSeries extends XYSeries {

	private double average;
	private String averageDescription;

	private final IndexXYMap<Double, Date> dates = new IndexXYMap<Double, Date>();
	private final IndexXYMap<Double, String> detailValues = new IndexXYMap<Double, String>();
	
	public double getAverage() {
		return average;
	}

	public void setAverage(double average) {
		this.average = average;
	}

	public String getAverageDescription() {
		return averageDescription;
	}

	public void setAverageDescription(String averageDescription) {
		this.averageDescription = averageDescription;
	}

	public BarSeries(String title) 
	{
		super(title);
	}
	
	/**
	 * Stores the date and detail under the same x as the point, which getDate and getDetailValue
	 * then read by index.
	 */
	public synchronized void add(double x, double y, Date date, String detailValue) 
	{
		super.add(x, y);
		dates.put(x, date);
		detailValues.put(x, detailValue);
	}

	public synchronized Date getDate(int index) 
	{
		return dates.getYByIndex(index);
	}

	public synchronized String getDetailValue(int index) 
	{
		return detailValues.getYByIndex(index);
	}

	/**
	 * Replaces only y, keeping x, by removing and re-inserting at the same index; the date and
	 * detail entries are not touched.
	 */
	public synchronized void setY(int index, double value)
	{
		final double x = getX(index);
		remove(index);
		add(index, x, value);
	}
	
}
