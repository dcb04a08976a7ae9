/*
 * Maps a wind-direction reading, truncated and taken mod 8, to one of eight compass names; other
 * sensors and unparsable values come back unchanged.
 */
package com.welnovia.dust.zhhb.app;

public class Sensor {
	public static String[] wind_dirstr = { "北风", "东北风", "东风", "东南风", "南风",
		"西南风", "西风", "西北风" };

	public static String SensorValue2Enum(String SensorName,String SensorValue){
		try{
			int iValue = (int)Float.parseFloat(SensorValue);
			if(SensorName.equals("风向")){
				iValue = iValue%8;
				return wind_dirstr[iValue];
			}
		}catch(Exception e){	}
		return SensorValue;
	}
}
