/*
 * Runs the player as a MIDlet: the constructor shows a splash screen, starts a watcher thread and
 * builds the player screen, and the watcher switches to that screen once the build is done. The
 * static display, instance and state fields are the handles that MessageBox, PlaylistStore and
 * shutdown read, so the constructor must assign them before anything uses them. pauseApp stops
 * playback and sets paused. startApp resumes playback only when paused is set. destroyApp saves
 * the settings through PlaylistStore.saveState.
 */
package TalmeDor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.LightControl;
import unnamed.PlaylistStore;
import unnamed.PlaylistScreen;
import unnamed.PlayerScreen;
import unnamed.SplashScreen;
import unnamed.TextCanvas;

/**
 * 音乐播放器主程序
 * 
 * @see MIDlet
 */
public class TalmeDor extends MIDlet
{
	/**
	 * 控制显示状态
	 * 
	 * @see SplashScreen 载入图像并显示
	 */
	public static Display display;
	/**
	 * 应用程序运行实例
	 */
	public static TalmeDor instance;

	/**
	 * 载入图像并显示
	 */
	public SplashScreen screen;
	/**
	 * 播放界面
	 * 
	 * @see PlayerScreen
	 */
	public static PlayerScreen state;
	/**
	 * 列表管理
	 * 
	 * @see PlaylistScreen
	 */
	public static PlaylistScreen navigator;
	/**
	 * @see TextCanvas
	 */
	public static TextCanvas textCanvas;

	/**
	 * 播放界面是否已创建
	 */
	public volatile boolean ready = false;

	/**
	 * 等待播放界面创建完成后切换显示
	 */
	public Thread watcher = new Thread()
	{
		public void run()
		{
			// The loop checks the volatile ready flag every 2 s, so the switch can come up to 2 s
			// after the build finishes. An interrupt is only logged, and the loop keeps polling.
			while (ready == false)
			{
				try
				{
					Thread.sleep(2000);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			showPlayerScreen();
		}
	};

	/**
	 * 程序启动
	 */
	public TalmeDor()
	{
		// shutdown reaches the MIDlet through instance, so it has to be set here.
		instance = this;
		display = Display.getDisplay(this);

		// 显示启动图片
		screen = new SplashScreen();
		display.setCurrent(screen);

		// 启动等待线程并创建播放界面
		watcher.start();
		// The watcher starts before this slow build, so the splash stays on screen while it runs.
		// ready is set only after state is assigned, so showPlayerScreen never reads a null state.
		state = new PlayerScreen();
		ready = true;
	}

	/**
	 * 显示播放界面，并按设置打开背光
	 */
	public final void showPlayerScreen()
	{
		display.setCurrent(state);
		// Dropping the splash reference before gc lets its memory be reclaimed.
		screen = null;
		System.gc();

		if (state.lightOn)
			LightControl.setBacklight(true, state.lightTimeout);
	}

	/**
	 * 结束程序
	 * 
	 * @param unconditional
	 *            {@inheritDoc}
	 * @throws MIDletStateChangeException
	 *             如果应用程序迁移受阻
	 */
	public final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException
	{
		// 保存设置
		PlaylistStore playlist = new PlaylistStore();
		playlist.saveState();
	}

	/**
	 * 是否因暂停而中断了播放
	 */
	public boolean paused = false;

	/**
	 * {@inheritDoc}
	 */
	public final void pauseApp()
	{
		try
		{
			// Playback is stopped only when the player's state field equals 2. In any other state
			// paused stays false, and startApp then leaves the player alone.
			if (state.player.state != 2)
				return;

			state.player.stop();
			paused = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws MIDletStateChangeException
	 *             如果应用程序迁移受阻
	 */
	public final void startApp() throws MIDletStateChangeException
	{
		// startApp also runs at first launch, when paused is false, so it returns at once.
		if (paused == false)
			return;

		try
		{
			state.player.play();
			paused = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 结束程序
	 */
	public static final void shutdown()
	{
		try
		{
			// Settings are saved before notifyDestroyed. Any exception skips the remaining steps
			// without a message.
			instance.destroyApp(true);
			instance.notifyDestroyed();
			instance = null;
		}
		catch (Exception ignored)
		{
		}
	}
}
