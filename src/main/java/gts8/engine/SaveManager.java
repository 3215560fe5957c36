/*
 * Wraps a SharedPreferences store and its editor to read and write float, int and string values by
 * key. Writes are staged in the editor and reach storage only when writeDataToFile commits them.
 * Both fields must be assigned by the caller before any call, because nothing here sets them.
 */
package gts8.engine;

import android.content.SharedPreferences;

public class SaveManager {

    public final String PREFS_NAME = "MySaveFile1"; // 游戏中使用Preferences的名称
    public SharedPreferences gameStoreData;          // 保存游戏状态的Preferences
    public SharedPreferences.Editor editor;

    /**
     * A missing key reads as the caller's default.
     */
    public float getData(String sVari, float nGetValue) {
        return gameStoreData.getFloat(sVari, nGetValue);
    }

    public void updateData(String sVari, float fValue) {
        editor.putFloat(sVari, fValue);
    }

    public int getData(String sVari, int nGetValue) {
        return gameStoreData.getInt(sVari, nGetValue);
    }

    public void updateData(String sVari, int fValue) {
        editor.putInt(sVari, fValue);
    }

    public String getData(String sVari, String nGetValue) {
        return gameStoreData.getString(sVari, nGetValue);
    }

    public void updateData(String sVari, String fValue) {
        editor.putString(sVari, fValue);
    }

    public void writeDataToFile() {
        // commit writes synchronously, and its success result is not passed back.
        editor.commit();
    }

}
