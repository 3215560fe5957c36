/*
 * Wraps the SharedPreferences file "MySaveFile1" with float, int and String overloads. Callers
 * must assign gameStoreData and editor first. updateData only stages values on the editor, and
 * writeDataToFile commits them. Reads return 0 or "" for a missing key. The second argument only
 * selects which overload runs.
 */
package gts.third.gtscloud;

import android.content.SharedPreferences;

public class MySaveManager {
    public final String PREFS_NAME = "MySaveFile1";
    public SharedPreferences gameStoreData;
    public SharedPreferences.Editor editor;
    
    //浮点型存取操作（读float、写float）
    public float getData(String sVari, float nGetValue){
    	return gameStoreData.getFloat(sVari, 0);
    }
    public void updateData(String sVari, float fValue){
    	editor.putFloat(sVari, fValue);
    }
    
    //整型存取操作(int数据读取、int数据存储)
    public int getData(String sVari, int nGetValue){
    	return gameStoreData.getInt(sVari, 0);
    }
    public void updateData(String sVari, int fValue){
    	editor.putInt(sVari, fValue);
    }
    
    //字符串存取操作(string数据读取、string数据存储)
    public String getData(String sVari, String nGetValue){
    	return gameStoreData.getString(sVari, "");
    }
    public void updateData(String sVari, String fValue){
    	editor.putString(sVari, fValue);
    }
    
    public void writeDataToFile(){
    	editor.commit();
    }
}
