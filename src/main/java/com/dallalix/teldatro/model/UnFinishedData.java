/*
 * Holds two integer counts with plain getters and setters; nothing checks them, so each starts at
 * 0 and accepts any value, negatives included.
 */
package com.dallalix.teldatro.model;

/**
 * 未完成情况实体类
 * 
 * */
public class UnFinishedData
{
	// 未完成问题
	private int unFinishProblemsNum;

	// 未完成巡店
	private int unFinishCheckRecodeNum;

	public int getUnFinishCheckRecodeNum()
	{
		return unFinishCheckRecodeNum;
	}

	public void setUnFinishCheckRecodeNum(int unFinishCheckRecodeNum)
	{
		this.unFinishCheckRecodeNum = unFinishCheckRecodeNum;
	}

	public int getUnFinishProblemsNum()
	{
		return unFinishProblemsNum;
	}

	public void setUnFinishProblemsNum(int unFinishProblemsNum)
	{
		this.unFinishProblemsNum = unFinishProblemsNum;
	}
}
