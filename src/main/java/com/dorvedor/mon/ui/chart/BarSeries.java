package com.dorvedor.mon.ui.chart;

import java.util.Date;

import org.a.b.d;
import org.a.d.a_2;

public class BarSeries extends d {

	private double average;
	private String averageDescription;

	private final a_2<Double, Date> dates = new a_2<Double, Date>();
	private final a_2<Double, String> detailValues = new a_2<Double, String>();
	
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
	 * Date and detail value are stored under the same x as the point, so they stay tied to it by
	 * x.
	 */
	public synchronized void add(double x, double y, Date date, String detailValue) 
	{
		super.add(x, y);
		dates.put(x, date);
		detailValues.put(x, detailValue);
	}

	public synchronized Date getDate(int index) 
	{
		return dates.b(index);
	}

	public synchronized String getDetailValue(int index) 
	{
		return detailValues.b(index);
	}

	public synchronized void setY(int index, double value)
	{
		// Keeps the old x, so the date and detail value stored under that x still belong to the
		// replaced point.
		final double x = getX(index);
		remove(index);
		add(index, x, value);
	}
	
}
