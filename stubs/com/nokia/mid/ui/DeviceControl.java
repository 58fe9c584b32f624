package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's DeviceControl (the phone's backlight), which MicroEmulator lacks.
 * The backlight is a device: this keeps the level it was given and prints it.
 */
public final class DeviceControl
{
	/** The level last given to the lights, 0 = off */
	public static int level;

	public static void setLights(int num, int level)
	{
		DeviceControl.level = level;
		System.out.println("DeviceControl: lights " + num + " level " + level);
	}
}
