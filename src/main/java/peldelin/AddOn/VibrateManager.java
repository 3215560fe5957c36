package peldelin.AddOn;

import android.os.Vibrator;

import gts.third.Tools;

public class VibrateManager {
	Vibrator vibrator;
	
	public VibrateManager(Vibrator systemVibrator){
		this.vibrator = systemVibrator;
	}
	
	// lVibrateTime: vibrate time in ms.
	public void start(int lVibrateTime) {
		vibrator.vibrate(lVibrateTime);
    }

	// alVibrateTime: interval value and vibrate value array for vibrate.
	// uRepeatIndex: index in the pattern to repeat from, -1 for no repeat.
	public void start(long[] alVibrateTime,int uRepeatIndex){
		// The pattern needs at least two elements, or this logging throws
		// ArrayIndexOutOfBoundsException before any vibration starts.
		Tools.GTLOGE("trace", "vibrateArray0 = " + alVibrateTime[0]);
		Tools.GTLOGE("trace", "vibrateArray1 = " + alVibrateTime[1]);
		if(alVibrateTime.length > 2)
			Tools.GTLOGE("trace", "vibrateArray2 = " + alVibrateTime[2]);
		Tools.GTLOGE("trace", "uRepeatTime" + uRepeatIndex);
		// The pattern alternates off and on times in ms, starting with a delay. For example,
		// {0,200,100,200} buzzes 200 ms, pauses 100 ms, then buzzes 200 ms again.
		vibrator.vibrate(alVibrateTime, uRepeatIndex);
	}
	
	public void stop(){
		// This stops both single and pattern vibrations, including a repeating one.
		vibrator.cancel();
	};
	
	
}
