/*
 * Smooths upload speed in bytes per second, recomputing it at most once per second from the byte
 * delta since the last sample and blending that 70/30 with the previous value.
 */
package com.tencent.qqlive.uploadsdk;

import android.text.format.Time;

/**
 * 速度计算的策略
 */
public class SpeedCalculator {
	private long lastTime = 0;
	private long lastBytes;
	private long currentBytes;
	private double speed;
	
	public void reset(){
		lastBytes = 0;
		currentBytes = 0;
		lastTime = getNowMillis();
		speed = 0;
	}
	
	/**
	 * 根据已上传字节数计算平滑后的速度（字节/秒）
	 */
	public double updateSpeed(long uploadedBytes){
	    double tmp;
		double ret = 0;
	    
		if( lastTime == 0 ){
			/*reset() has not been called yet, no speed to calc*/
		}else{
			currentBytes = uploadedBytes;
			long nowTime = getNowMillis();
			
			// If less than one second has passed since the last sample, the old speed is returned
			// and the baseline stays put.
			if( nowTime - lastTime < 1000 ){
				speed = Math.max(speed, 0);
				ret = speed;
			}else{
				tmp = (double)(currentBytes - lastBytes) * 1000.0 / (nowTime - lastTime);
				lastTime = nowTime;
				lastBytes = currentBytes;
				
				// For example, with an old speed of 100,000 and 2,000,000 bytes over 2,000 ms, tmp
				// is 1,000,000 and the new speed is 370,000.
				speed = 0.7 * speed + 0.3 * tmp;
				speed = Math.max(speed, 0);
				ret = speed;
			}
		}
		return ret;
	}

	public static long getNowMillis()
    {
	    Time time = new Time();//取本地时间
	    time.setToNow();
	    return time.toMillis(false);//毫秒数
	    
	    
	}
}
