/*
 * Loads short sound effects into a SoundPool under caller-chosen IDs and plays them. It also
 * remembers the stream that each ID last started, so the global mute and stopAll can reach it.
 * initSounds must run before any load or play, and the constructor does this. The mute flag is
 * static, so every instance shares it, and creating a new instance turns it off again.
 */
package gts8.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SfxManager {
	
	private int uMaxSfxNum = 0;
	private MediaPlayer  mMediaPlayer;	
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	private HashMap<Integer, Integer> streamPoolMap;
	private int streamVolume;
	private static boolean bSlience = false;
	
	Context context;
	
	public SfxManager(Context ctx) {
		
		this.context =  ctx;
		uMaxSfxNum = 0;
		bSlience = false;
        initSounds();
    }

    public void initSounds() 
    {         
    	//SoundPool音频池：最多同时播放100个音效，使用音乐流，音质参数为100
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100); 
        soundPoolMap = new HashMap<Integer, Integer>();  //音效ID到加载ID的映射
        streamPoolMap = new HashMap<Integer, Integer>();  //音效ID到最近一次播放的声路ID的映射
      
        AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);  //获取音频管理器
        // Read once here, so later changes to the system volume do not affect play.
        streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);  //获取系统当前音量
    }  


    public void loadSfx(int resId, int ID) 
    {
        // The third argument of SoundPool.load is its priority; the caller's ID is what gets
        // passed there.
        soundPoolMap.put(ID, soundPool.load(context, resId ,ID)); 
        // Counts every call, including repeated IDs; stopAll uses this count to bound the IDs it
        // checks.
        uMaxSfxNum++;
    }

	//参数依次为：左右音量，优先级，循环次数，播放速度
	public void play(int sound, int uLoop) 
    {
        if(!bSlience)
        {
        	// A sound ID that was never loaded gets null from the map, which throws
        	// NullPointerException on unboxing. Only the newest stream per sound ID is kept, so
        	// earlier overlapping streams of the same sound are not reached by setAllSilence or
        	// stopAll.
        	streamPoolMap.put(sound, soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, uLoop, 1f));  
        }
    }   
	
	//设置全局静音开关
	public void setAllSilence(boolean bAble)
	{
		bSlience = bAble;
		
		if(bAble)
		{
			for(int streamID : streamPoolMap.values())
			{
				// The stream IDs that play returned.
				setVolume(streamID, 0f, 0f);
			}
		}
		else
		{
			for(int streamID : streamPoolMap.values())
			{
				setVolume(streamID, 1f, 1f);
			}
		}
		
	}
	
	//设置指定声道静音参数
	public void setSilence(int ID, boolean bSlience) 
    {
		// ID here is a stream ID returned by play, not a sound ID.
		if(bSlience)
		{
			soundPool.setVolume(ID, 0f, 0f);
		}
		else
		{
			soundPool.setVolume(ID, 1f, 1f);
		}
    }  
	
	//调节单一声路的音量大小
	public void setVolume(int ID, float leftVolume, float rightVolume)
	{
		soundPool.setVolume(ID, leftVolume, rightVolume);
	}
	
	//暂停播放指定声路
	public void pause(int ID)
	{
		soundPool.pause(ID);
	}
	
	//停止播放指定声路
	public void stop(int ID)
	{
		soundPool.stop(ID);
	}
	
	//停止所有声路
	public void stopAll()
	{
		// Only sound IDs 0 to count-1 are checked, so all loaded sounds are covered only when
		// their IDs run consecutively from 0.
		for(int i=0;i<uMaxSfxNum;i++)
		{
			// Stops the stream that play last started for sound ID i.
			if(streamPoolMap.get(i)!=null)
			{
				soundPool.stop(streamPoolMap.get(i));
			}
		}
	}
   
    public void release() 
    { 	
    	//播放完毕必须执行此函数，释放占用内存
    	soundPool.release();
    	// After release the pool can no longer load or play, so this instance must not be used
    	// again.
    	if(mMediaPlayer != null)
    	{
    		mMediaPlayer.release();
    	}
    } 	
}
