package com.pellaro.aoao.contrler;

import java.util.LinkedList;

public class MsgTimeContrler {
	private int maxCount = 5; // 初始值，不能低于2
	private LinkedList<Long> timeList = new LinkedList<Long>(); 
	private long lockTime = 0;
	
	public String sendAble(){
		long now = System.currentTimeMillis();
		// With lockTime 0 the gap is huge, so no lock applies on the first calls.
		int dLock = (int) ((now - lockTime)/1000);
		if(timeList.size() >= maxCount)
			timeList.removeFirst();
		// 加上新时间
		timeList.addLast(now);
		
		if(dLock < 10)
			return "您发消息太频繁了，请" + (10-dLock) + "秒后再发送";
		
		int count = timeList.size();
		if(count < maxCount)
			return null;
		
		Long last = timeList.getLast();
		Long first = timeList.getFirst();
		// Allows the burst when the average gap over the window is above 1.5 s, e.g. 5 sends 1.6 s
		// apart give 1600 ms.
		if((last - first) / (count - 1) > 1500L){
			return null;
		}
		
		// 记录时间
		if(maxCount > 2) {
			timeList.removeFirst();
			maxCount --;
		}
		lockTime = now;
		return "您发消息太频繁了，请10秒后再发送";
	}
}
