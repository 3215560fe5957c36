package peldelin.AddOn;

import android.content.SharedPreferences;

import gts.third.Tools;

// this a test file save manager: getters return the given value, setters store nothing
public class SaveManager {
	/**
	 * gameStoreData and editor are never assigned in this class. They are only logged.
	 */
	public SharedPreferences gameStoreData;
	public SharedPreferences.Editor editor;
	public final String PREFS_NAME ="MySaveFile";
		
	//float 类型保存读取接口
	public float getData(int uIndex,float fGetValue)
	{
		// uIndex is ignored, and the default passed in is returned unchanged.
		return fGetValue;
	}
	
	// float 类型保存写入接口
	public void updateData(int uIndex, float fValue)
	{
	}
		
	//int 类型读取接口
	public int getData(int uIndex,int nGetValue)
	{
		Tools.GTLOGE("trace","gameStoreData = " + gameStoreData);
		return nGetValue;
	}
		
	// int 类型保存写入接口
	public void updateData(int uIndex, int fValue)
	{
		// Nothing is stored. The value is discarded.
		Tools.GTLOGE("trace","editor = " + editor);
	}
		
	//String 类型读取接口
	public String getData(int uIndex,String sGetValue)
	{
		return sGetValue;
	}
		
	// Sting 类型保存写入接口
	public void updateData(int uIndex, String fValue)
	{
	}
		
	/**
	 * 保存数据函数
	 */
	public void writeDataToFile()
	{
		Tools.GTLOGE("trace","editor = " + editor);
	}
}
