package com.jalroto.Shared;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.border.TitledBorder;

/*
 * Provides a uniform wrapper with methods and data fields for reading screen
 * resolution, accessing this system's properties, and providing a convenient
 * way to tweak certain layout classes for displays smaller than full HD
 * (1920 x 1080 pixels).
 * 
 * Passing a window or dialog to this class lets the monitor configuration of
 * that window be tracked. The most recent instance created with a window is
 * available through getLatest().
 */
public class ScreenLayoutSupport {
	private static final int MIN_HORIZONTAL_PIXELS = 1920;
	private static final int MIN_VERTICAL_PIXELS = 1080;

	/**
	 * These are filled once, by the first constructor call. Until then isWindows stays true and
	 * the others stay null.
	 */
	public static String osName = null;
	public static String osVersion = null;
	public static String osArch = null;
	public static String javaVersion = null;
	public static String javaVendor = null;
	public static boolean isMacOS = false;
	public static boolean isWindows = true;

	private static boolean staticFieldsSet = false;
	private static ScreenLayoutSupport support = null;

	private Window trackMe;
	private GraphicsConfiguration trackMeConfig;
	private GraphicsDevice trackMeDevice;
	private int screenWidth;
	private int screenHeight;

	/**
	 * Returns a new titled border based off of the default title font,
	 * optionally bolding that font. Options allow applications to resize
	 * text so as to be larger than it would be normally.
	 * 
	 * @param text string to use as the title
	 * @param pointsChange number of points by which to grow from default font
	 * @param beBold true to bold the text
	 * @return new TitledBorder with desired characteristics
	 */
	public static TitledBorder getTitledBorder(String text, float pointsChange, boolean beBold) {
		TitledBorder border = new TitledBorder(text);

		Font defaultFont = border.getTitleFont();
		float defaultSize = defaultFont.getSize2D();
		if (beBold) {
			defaultFont = defaultFont.deriveFont(Font.BOLD);
		}
		border.setTitleFont(defaultFont.deriveFont(defaultSize + pointsChange));
		return border;
	}

	/**
	 * Returns the most recent instance built with a non-null window, or null if there is none.
	 */
	public static ScreenLayoutSupport getLatest() {
		return support;
	}

	/**
	 * Creates a class to track the displayed size of a given windows and 
	 * properties of the environment and monitor. Default settings will govern
	 * layouts as needed.
	 * 
	 * @param window top-level window to track, or null to only track static data
	 */
	public ScreenLayoutSupport(Window window) {
		// Every instance shares the static fields, which are only loaded once.
		if (!staticFieldsSet) {
			loadStaticFields();
		}
		trackMe = window;
		if (trackMe != null) {
			checkConfiguration();
			support = this;
		} else {
			trackMeConfig = null;
			trackMeDevice = null;
			// Without a window, the primary screen size is read once and never refreshed.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			screenWidth = screenSize.width;
			screenHeight = screenSize.height;
		}
	}  // end single-parameter local constructor

	/**
	 * Returns the displayed width of tracked window's screen. This value
	 * might be adjusted if windows scaling or DPI is used.
	 * 
	 * @return screen width in pixels, or width of main screen
	 */
	public int getScreenWidth() {
		if (trackMe == null) {
			return screenWidth;
		}
		checkConfiguration();
		return screenWidth;
	}

	/**
	 * Returns the displayed height of tracked window's screen. This value
	 * might be adjusted if windows scaling or DPI is used.
	 * 
	 * @return screen height in pixels, or height of main screen
	 */
	public int getScreenHeight() {
		if (trackMe == null) {
			return screenHeight;
		}
		checkConfiguration();
		return screenHeight;
	}

	/**
	 * Returns a centered FlowLayout with horizontal and vertical gaps
	 * set to values for connected display size. Gap values may be modified
	 * by the caller.
	 * 
	 * @return new centered FlowLayout object with reduced vertical and
	 * horizontal gaps on displays below 1080 pixel height or 1920 pixel width
	 */
	public FlowLayout getFlowLayout() {
		return getFlowLayout(FlowLayout.CENTER);
	}

	/**
	 * Returns a FlowLayout with horizontal and vertical gap values set
	 * for connected display size. Gap values may be modified by the caller.
	 * 
	 * @return new FlowLayout object for the flow type with reduced vertical
	 * and horizontal gaps on displays below 1080 pixel height or 1920 
	 * pixel width
	 */
	public FlowLayout getFlowLayout(int align) {
		int hGap;
		int vGap;

		if (trackMe != null) {
			checkConfiguration();
		}
		FlowLayout returnMe = new FlowLayout(align);
		// The gaps only shrink below full HD; otherwise the FlowLayout defaults stay in place.
		if (screenWidth < MIN_HORIZONTAL_PIXELS) {
			hGap = (isWindows ? 3 : 1);
			returnMe.setHgap(hGap);
		}
		if (screenHeight < MIN_VERTICAL_PIXELS) {
			vGap = (isWindows ? 2 : 1);
			returnMe.setVgap(vGap);
		}
		return returnMe;
	}  // end getFlowLayout(int flow alignment)

	private static void loadStaticFields() {

		if (staticFieldsSet) {
			return;
		}
		osName = System.getProperty("os.name");
		if (osName != null) {
			osName = osName.trim();
		}
		osVersion = System.getProperty("os.version");
		if (osVersion != null) {
			osVersion = osVersion.trim();
		}
		osArch = System.getProperty("os.arch");
		if (osArch != null) {
			osArch = osArch.trim();
		}
		javaVersion = System.getProperty("java.version");
		if (javaVersion != null) {
			javaVersion = javaVersion.trim();
		}
		javaVendor = System.getProperty("java.vendor");
		if (javaVendor != null) {
			javaVendor = javaVendor.trim();
		}
		isMacOS = MacOsHooks.isRunningMacOS(osName);
		if (isMacOS) {
			isWindows = false;
		} else {
			// This assumes os.name is set, since a null name throws here.
			isWindows = osName.toLowerCase().startsWith("windows");
		}
		staticFieldsSet = true;
	}  // end loadStaticFields()

	/*
	 * Refreshes the cached configuration, device and screen size from the
	 * tracked window's current display mode.
	 */
	private void checkConfiguration() {
		// Leaves the cached values as they were when the window has no configuration, device or
		// display mode yet. The size is the display mode in device pixels, not the scaled screen
		// size.
		GraphicsConfiguration gc;
		GraphicsDevice gd;
		DisplayMode dm;
		int width;
		int height;

		gc = trackMe.getGraphicsConfiguration();
		if (gc == null) {
			trackMeConfig = null;			
			return;
		}
		gd = gc.getDevice();
		if (gd == null) {
			trackMeDevice = null;
			return;
		}
		dm = gd.getDisplayMode();
		if (dm == null) {
			return;
		}
		width = dm.getWidth();
		height = dm.getHeight();
		
		if (!gc.equals(trackMeConfig) || !gd.equals(trackMeDevice) || 
				(width != screenWidth) || (height != screenHeight)) {
			trackMeConfig = gc;
			trackMeDevice = gd;
			screenWidth = width;
			screenHeight = height;
		}
	}
}  // end class ScreenLayoutSupport
