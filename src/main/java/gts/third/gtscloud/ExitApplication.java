package gts.third.gtscloud;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that register themselves, so that exit() can close them all and end the
 * process (after a restore the game starts again with the restored files).
 */
public class ExitApplication {
	private List<Activity> activityList = new LinkedList<Activity>();
	private static ExitApplication instance;

	private ExitApplication() {
	}

	/**
	 * synchronized so two first calls on different threads cannot create two instances, each with
	 * its own list.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 结束所有Activity并退出进程
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		// Ends the whole process once every registered activity is finished, so the next launch
		// starts fresh.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
