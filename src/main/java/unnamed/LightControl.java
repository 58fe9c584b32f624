/*
 * Turns the display backlight on at a level clamped to 10..100, or off at 0, through Nokia's
 * DeviceControl when that class exists.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

public final class LightControl
{
	public static final void setBacklight(boolean on,int duration)
	{
		try{Class.forName("com.nokia.mid.ui.DeviceControl");
			int level=0;
			if(on)
					level=(duration>100)?100:(duration<10)?10:duration;//Clamp to 10..100
			DeviceControl.setLights(0,level);
			return;
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
	}
}
