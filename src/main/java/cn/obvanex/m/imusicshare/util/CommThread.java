package cn.obvanex.m.imusicshare.util;

import android.util.Log;

/**
 * @Description: 抽象线程，其他线程都继承自它
 */
public abstract class CommThread implements Runnable {
	private static final String TAG = "CommThread";
	/**
	 * Run state: 0 or 1 keeps work() looping, 2 parks the thread in wait() until woken, and 3
	 * makes run() return.
	 */
	private volatile int flag = 0;
	String threadName;
	long sleepTime;
	
	public CommThread(String threadName) {
		this.threadName = threadName;
	}
	
	public synchronized void setSleepTime(long sleeptime) {
		this.sleepTime = sleeptime;
	}

	public synchronized int getFlag() {
		return flag;
	}

	public synchronized void startThread() {
		flag = 0;
	}

	//暂停
	public synchronized void pauseThread() {
		flag = 2;
	}

	//停止
	public synchronized void stopThread() {
		flag = 3;
		notify();
	}

	/**
	 * The flag is set to 1 before notify(), so the woken loop in run() leaves the paused state and
	 * resumes calling work().
	 */
	public void wakeUpThread() {
		flag = 1;
		synchronized (this) {
			try {
				notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		while (getFlag() != 3) {
			while (getFlag() == 0 || getFlag() == 1) {
				try {
					work();
					Thread.sleep(sleepTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The flag is checked again after every wakeup, and once more under the lock before
			// waiting, so a wake-up or stop that comes in between is not lost.
			while (getFlag() == 2) {
				synchronized (this) {
					try {
						if (flag == 2)
							wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		long threadId = Thread.currentThread().getId();
		Log.i("musicPlayer", "DieThread"+threadId);
	}

	public abstract void work();

}
