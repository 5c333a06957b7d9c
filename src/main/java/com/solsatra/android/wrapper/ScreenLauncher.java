/*
 * Chooses which of the app's game activities to start on this device and what canvas, scale and
 * offset it should use, then starts it. launchGame measures and orients the screen, sets
 * AppFlags.optimizeForDevice when the resolution, model or SDK level is listed, and fills the
 * shared static list of LogicalViewport candidates. Those candidates come either from the
 * package's activities whose names carry a WxH pair or from one default entry. findBestEntryIndex
 * then picks an entry and writes its scale, offset and source size into it, using the four lookup
 * tables and fitEntryToScreen in the auto-align modes. The constructor must run before launchGame,
 * because launchGame and its helpers read the activity, package name and lists it stores in static
 * fields.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import game.engine.display.AppFlags;
import app.view.GameScaler;
import engine.core.settings.AppSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * All state is static, and an instance only serves to set it through the constructor, so building
 * a second instance replaces the activity, tolerance, lists and package name for every caller.
 */
public final class ScreenLauncher 
{
	/**
	 * Supplies display metrics and navigation bar resources; launchGame starts the chosen entry
	 * only while this is non-null, and it reuses this activity's intent to do so.
	 */
	private static Activity gameActivity;
	/**
	 * Largest allowed gap between scaleX and scaleY before findBestEntryIndex forces both to the
	 * smaller one. For a 1280x720 screen and an 800x480 entry the scales are 1.6 and 1.5; the gap
	 * of 0.1 exceeds 0.01, so both become 1.5.
	 */
	static float scaleTolerance = 0.01F;
	private static String packageName;
	/**
	 * Logical size and class-name suffix of the single entry added when
	 * AppSettings.useMultipleScreens is false; that entry's class name is packageName + "." + the
	 * suffix.
	 */
	public static int defaultWidth = 800;
	public static int defaultHeight = 480;
	public static String defaultActivitySuffix = "";
	/**
	 * Exact-match lookup used only in single-axis auto-align mode on landscape screens. A row
	 * whose first two values equal the screen width and height supplies its third and fourth
	 * values as the entry's source canvas, so a 1280x720 screen gives 854x480. The first matching
	 * row wins, and an unlisted size falls through to fitEntryToScreen.
	 */
	private static float landscapeSingleAxisTable[][] =
	{

		// sw, sh, lw, lh, scale
		{640, 480, 800, 480, 0.8f, 0, 0},
		{782, 480, 800, 491, 0.98f, 0, 0},
		{791, 480, 800, 485, 0.99f, 0, 0},
		{800, 480, 800, 480, 1.0f, 0, 0},

		{854, 480, 854, 480, 1.0f, 0, 0},
		{896, 540, 800, 480, 1.12f, 0, 0},
		{897, 540, 800, 480, 1.12f, 0, 0},
		{960, 540, 854, 480, 1.13f, 0, 0},
		{960, 640, 800, 480, 1.20f, 0, 0},

		{1024, 552, 854, 480, 1.15f, 0, 0},
		{1024, 580, 847, 480, 1.21f, 0, 0},
		{1024, 600, 820, 480, 1.25f, 0, 0},
		{1024, 672, 800, 480, 1.28f, 0, 0},
		{1024, 720, 800, 480, 1.28f, 0, 0},

		{1024, 768, 800, 480, 1.28f, 0, 0},
		{1196, 720, 800, 480, 1.50f, 0, 0},
		{1196, 768, 800, 480, 1.50f, 0, 0},
		{1196, 800, 800, 480, 1.50f, 0, 0},
		{1202, 720, 800, 480, 1.50f, 0, 0},

		{1216, 800, 800, 480, 1.52f, 0, 0},

		{1217, 720, 812, 480, 1.5f, 0, 0},
		{1280, 720, 854, 480, 1.5f, 0, 0},
		{1280, 736, 835, 480, 1.54f, 0, 0},
		{1280, 752, 817, 480, 1.57f, 0, 0},
		{1280, 768, 800, 480, 1.6f, 0, 0},
		{1280, 800, 800, 480, 1.6f, 0, 0},

		{1280, 960, 800, 480, 1.6f, 0, 0},
		{1440, 816, 847, 480, 1.7f, 0, 0},
		{1440, 828, 833, 480, 1.73f, 0, 0},
		{1440, 900, 800, 480, 1.8f, 0, 0},

		{1794, 1080, 800, 480, 2.25f, 0, 0},
		{1800, 1080, 800, 480, 2.25f, 0, 0},
		{1836, 1080, 817, 480, 2.25f, 0, 0},
		{1920, 1080, 854, 480, 2.25f, 0, 0},
		{1920, 1104, 835, 480, 2.3f, 0, 0},
		{1920, 1128, 817, 480, 2.35f, 0, 0},
		{1920, 1152, 800, 480, 2.4f, 0, 0},
		{1920, 1196, 800, 480, 2.4f, 0, 0},
		{1920, 1200, 800, 480, 2.4f, 0, 0},
		{1920, 1280, 800, 480, 2.4f, 0, 0},
		{2048, 1536, 800, 480, 2.56f, 0, 0},
		{2392, 1440, 800, 480, 3.0f, 0, 0},
		{2560, 1440, 854, 480, 3.0f, 0, 0},
		{2560, 1504, 817, 480, 3.14f, 0, 0},
		{2560, 1532, 800, 480, 3.2f, 0, 0},
		{2560, 1600, 800, 480, 3.2f, 0, 0},

	};

	/**
	 * Same lookup for auto-align mode on landscape screens, where canvas heights may exceed 480;
	 * for example, 1024x768 gives 800x600. Rows are matched exactly, so their order matters only
	 * for duplicates.
	 */
	private static float landscapeAutoTable[][] =
	{
		//{sw, sh, lw, lh, scale}

		{640, 480, 800, 600, 0.8f, 0, 0},
		{782, 480, 800, 491, 0.98f, 0, 0},
		{800, 480, 800, 480, 1.0f, 0, 0},
		{854, 480, 854, 480, 1.0f, 0, 0},
		{791, 480, 800, 485, 0.99f, 0, 0},
		{896, 540, 800, 480, 1.12f, 0, 0},
		{897, 540, 800, 480, 1.12f, 0, 0},
		{960, 540, 888, 500, 1.08f, 0, 0},
		{960, 640, 882, 588, 1.09f, 0, 0},

		{1024, 552, 888, 480, 1.15f, 0, 0},
		{1024, 580, 847, 480, 1.21f, 0, 0},
		{1024, 600, 820, 480, 1.25f, 0, 0},
		{1024, 672, 883, 580, 1.16f, 0, 0},
		{1024, 720, 853, 600, 1.2f, 0, 0},
		{1024, 768, 800, 600, 1.28f, 0, 0},
		{1196, 720, 800, 480, 1.50f, 0, 0},
		{1196, 768, 886, 570, 1.35f, 0, 0},
		{1196, 800, 886, 594, 1.35f, 0, 0},
		{1202, 720, 800, 480, 1.51f, 0, 0},
		{1216, 800, 888, 584, 1.37f, 0, 0},
		{1217, 720, 812, 480, 1.521f, 0, 0},
		{1280, 720, 853, 480, 1.5f, 0, 0},
		{1280, 736, 835, 480, 1.54f, 0, 0},
		{1280, 752, 817, 480, 1.57f, 0, 0},
		{1280, 768, 800, 480, 1.6f, 0, 0},
		{1280, 800, 888, 555, 1.44f, 0, 0},
		{1280, 960, 800, 600, 1.6f, 0, 0},
		{1440, 816, 847, 480, 1.7f, 0, 0},
		{1440, 828, 833, 480, 1.73f, 0, 0},
		{1440, 900, 884, 553, 1.63f, 0, 0},
		{1794, 1080, 800, 480, 2.25f, 0, 0},
		{1800, 1080, 800, 480, 2.25f, 0, 0},
		{1836, 1080, 817, 480, 2.25f, 0, 0},
		{1920, 1080, 853, 480, 2.25f, 0, 0},
		{1920, 1104, 835, 480, 2.3f, 0, 0},
		{1920, 1128, 885, 590, 2.17f, 0, 0},
		{1920, 1152, 800, 480, 2.4f, 0, 0},
		{1920, 1196, 885, 553, 2.17f, 0, 0},
		{1920, 1200, 885, 553, 2.17f, 0, 0},
		{2048, 1536, 800, 600, 2.56f, 0, 0},
		{2392, 1440, 800, 480, 3.0f, 0, 0},
		{2560, 1440, 854, 480, 3.0f, 0, 0}, 
		{2560, 1504, 817, 480, 3.14f, 0, 0}, 
		{2560, 1532, 800, 480, 3.2f, 0, 0},
		{2560, 1600, 886, 554, 2.89f, 0, 0},

	};

	/**
	 * Portrait counterpart of the single-axis table, keyed by the width and then the height of a
	 * taller-than-wide screen; for example, 720x1280 gives a 480x854 canvas.
	 */
	private static float portraitSingleAxisTable[][] =
	{
		//{sw, sh, lw, lh, scale}

		{480, 640, 480, 800, 0.8f, 0, 0},
		{480, 782, 491, 800, 0.98f, 0, 0},
		{480, 800, 480, 800, 1.0f, 0, 0},
		{480, 854, 480, 854, 1.0f, 0, 0},


		{540, 888, 480, 800, 1.11f, 0, 0},
		{540, 896, 480, 800, 1.12f, 0, 0},
		{540, 897, 480, 854, 1.12f, 0, 0},
		{540, 960, 480, 854, 1.13f, 0, 0},
		{552, 1024, 480, 854, 1.15f, 0, 0},


		{580, 1024, 480, 847, 1.21f, 0, 0},
		{600, 976, 480, 800, 1.22f, 0, 0},
		{600, 1004, 480, 804, 1.25f, 0, 0},
		{600, 1024, 480, 820, 1.25f, 0, 0},
		{640, 960, 480, 800, 1.20f, 0, 0},


		{672, 1024, 480, 800, 1.28f, 0, 0},
		{720, 1184, 480, 800, 1.48f, 0, 0},
		{720, 1196, 480, 800, 1.50f, 0, 0},
		{720, 1024, 480, 800, 1.28f, 0, 0},
		{720, 1202, 480, 800, 1.50f, 0, 0},
		{720, 1208, 480, 806, 1.50f, 0, 0},
		{720, 1217, 480, 812, 1.50f, 0, 0},
		{720, 1280, 480, 854, 1.50f, 0, 0},
		{736, 1280, 480, 835, 1.54f, 0, 0},

		{752, 1280, 480, 817, 1.57f, 0, 0},
		{768, 976, 480, 800, 1.22f, 0, 0},
		{768, 1024, 480, 800, 1.28f, 0, 0},
		{768, 1184, 480, 800, 1.48f, 0, 0},
		{768, 1196, 480, 800, 1.50f, 0, 0},
		{768, 1280, 480, 800, 1.60f, 0, 0},
		{800, 1205, 480, 800, 1.51f, 0, 0},
		{800, 1216, 480, 800, 1.52f, 0, 0},
		{800, 1232, 480, 800, 1.54f, 0, 0},
		{800, 1280, 480, 800, 1.6f, 0, 0},

		{816, 1440, 480, 847, 1.7f, 0, 0},
		{828, 1440, 480, 833, 1.73f, 0, 0},

		{900, 1356, 480, 800, 1.7f, 0, 0},
		{900, 1368, 480, 800, 1.71f, 0, 0},
		{900, 1440, 480, 800, 1.8f, 0, 0},

		{960, 1280, 480, 800, 1.6f, 0, 0},


		{1080, 1776, 480, 800, 2.22f, 0, 0},
		{1080, 1794, 480, 800, 2.25f, 0, 0},
		{1080, 1800, 480, 800, 2.25f, 0, 0},
		{1080, 1824, 480, 811, 2.25f, 0, 0},
		{1080, 1836, 480, 817, 2.25f, 0, 0},
		{1080, 1920, 480, 854, 2.25f, 0, 0},
		{1104, 1920, 480, 835, 2.3f, 0, 0},
		{1128, 1920, 480, 817, 2.35f, 0, 0},
		{1152, 1920, 480, 800, 2.4f, 0, 0},
		{1196, 1920, 480, 800, 2.4f, 0, 0},


		{1200, 1824, 480, 800, 2.28f, 0, 0},
		{1200, 1848, 480, 800, 2.31f, 0, 0},
		{1200, 1920, 480, 800, 2.4f, 0, 0},
		{1280, 1836, 480, 800, 2.3f, 0, 0},

		{1440, 2392, 480, 800, 3.0f, 0, 0},
		{1440, 2560, 480, 854, 3.0f, 0, 0},
		{1504, 2560, 480, 800, 3.14f, 0, 0},     
		{1532, 2560, 480, 800, 3.2f, 0, 0},
		{1600, 2464, 480, 800, 3.08f, 0, 0},
		{1600, 2560, 480, 800, 3.2f, 0, 0},
	};

	/**
	 * Portrait auto-align table; for example, 900x1440 gives a 553x884 canvas. Like the other
	 * tables, it is searched front to back for an exact screen match.
	 */
	private static float portraitAutoTable[][] =
	{
		//{sw, sh, lw, lh, scale}

		{480, 782, 490, 800, 0.98f, 0, 0},
		{480, 800, 480, 800, 1.0f, 0, 0},
		{480, 854, 480, 854, 1.0f, 0, 0},
		{540, 888, 540, 888, 1.0f, 0, 0},
		{540, 896, 480, 800, 1.13f, 0, 0},
		{540, 960, 500, 888, 1.08f, 0, 0},
		{600, 1004, 480, 803, 1.25f, 0, 0},
		{600, 1024, 480, 820, 1.25f, 0, 0},
		{720, 1202, 480, 800, 1.51f, 0, 0},
		{720, 1208, 480, 806, 1.5f, 0, 0},
		{720, 1280, 480, 853, 1.50f, 0, 0},
		{768, 1280, 480, 800, 1.6f, 0, 0},

		{960, 1280, 600, 800, 1.6f, 0, 0},
		{900, 1440, 553, 884, 1.63f, 0, 0},

		{1080, 1800, 480, 800, 2.25f, 0, 0},
		{1080, 1824, 480, 811, 2.25f, 0, 0},
		{1080, 1920, 480, 853, 2.25f, 0, 0},
		{1152, 1920, 480, 800, 2.4f, 0, 0},

		{480, 640, 600, 800, 0.8f, 0, 0},
		{480, 791, 485, 800, 0.99f, 0, 0},
		{600, 976, 546, 888, 1.1f, 0, 0},
		{640, 960, 592, 888, 1.08f, 0, 0},
		{672, 1024, 583, 888, 1.15f, 0, 0},
		{720, 1184, 540, 888, 1.33f, 0, 0},
		{720, 1217, 480, 812, 1.521f, 0, 0},
		{768, 976, 630, 800, 1.22f, 0, 0},
		{768, 1024, 600, 800, 1.28f, 0, 0},
		{768, 1184, 574, 888, 1.34f, 0, 0},
		{800, 1216, 584, 888, 1.37f, 0, 0},
		{800, 1205, 589, 888, 1.36f, 0, 0},
		{800, 1232, 576, 888, 1.39f, 0, 0},
		{800, 1280, 555, 888, 1.44f, 0, 0},
		{900, 1356, 589, 887, 1.53f, 0, 0},
		{900, 1368, 585, 888, 1.54f, 0, 0},
		{1080, 1776, 540, 888, 2.0f, 0, 0},
		{1200, 1824, 586, 888, 2.05f, 0, 0},
		{1200, 1848, 577, 888, 2.08f, 0, 0},
		{1200, 1920, 553, 885, 2.17f, 0, 0},
		{1280, 1920, 590, 885, 2.17f, 0, 0},
		{1280, 1836, 598, 858, 2.14f, 0, 0},
		{1440, 2392, 480, 800, 3.0f, 0, 0},
		{1440, 2560, 480, 854, 3.0f, 0, 0},
		{1532, 2560, 480, 800, 3.2f, 0, 0},
		{1600, 2464, 576, 887, 2.78f, 0, 0},
		{1600, 2560, 554, 886, 2.89f, 0, 0},
	};


	/**
	 * When true, launchGame hands GameScaler the per-entry scales; when false, GameScaler gets
	 * only the logical viewport and canvas. The exact-ratio pass in findBestEntryIndex reads this
	 * field rather than that method's own parameter.
	 */
	public static boolean useScale = true;

	/**
	 * Screen size after the real-size lookup, the orientation swap, the navigation bar adjustment
	 * and the one-model height cut. The table lookups and fitEntryToScreen pass these values to
	 * LogicalViewport.fitToLogicalResolution.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private static String resourcePath = "";
	/**
	 * Selected entry's logical size as "WxH"; it is set only in multiple-screen mode.
	 */
	private static String resolutionString = "";

	/**
	 * Position of the chosen entry in activities, or -1 when none was found, in which case no
	 * activity is started.
	 */
	private static int selectedIndex = 0;
	/**
	 * Candidate entries. findBestEntryIndex overwrites their scale, offset and source size in
	 * place on each pass, so launchGame reads whatever the last computation left in the chosen
	 * entry.
	 */
	private static ArrayList<LogicalViewport> activities = new ArrayList<LogicalViewport>();
	/**
	 * Compared by exact, case-sensitive equality in matchesAny: models against Build.MODEL, and
	 * resolutions against "WxH" in both orders.
	 */
	private static String[] modelList = {""};
	private static String[] resolutionList = {""};

	/**
	 * Only stores its arguments in the static fields; it leaves activities as it is, so entries
	 * loaded earlier in the process stay.
	 */
	public  ScreenLauncher (Activity activity , float tolerance,String[] _modelList ,String[] _resolutionList ,String _packageName ) 
	{
		gameActivity = activity;
		scaleTolerance = tolerance;
		ScreenLauncher.modelList = _modelList;
		ScreenLauncher.resolutionList = _resolutionList ;
		packageName = _packageName ;
	}	

	/**
	 * Collects candidate entries from the activities the package declares, naming each from its
	 * ResolveInfo text and reading its logical size from that name.
	 */
	private static void loadActivities(PackageManager pm ){	   
		try {
			// Runs only on an empty list, so later calls keep the entries already loaded. Any
			// exception, including an unknown package name, is swallowed and leaves whatever was
			// added before it.
			if (activities.size() <= 0) {
				ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);	        
				Intent intent = new Intent();
				intent.setPackage(applicationInfo.packageName);        
				List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
				for (ResolveInfo rInfo : resolveInfos) {
					String tmpRinfo = rInfo.toString();
					String stringRinfo = null;
					// Takes the text from the package name up to the next space (or the end) and
					// drops slashes, so text such as pkg/.Game becomes pkg.Game, the class name
					// later given to Intent.setClassName. Nothing is taken when the package name
					// is absent or starts the string.
					int index = tmpRinfo.indexOf(packageName);
					if (index > 0) {
						int indexLast = tmpRinfo.indexOf(" ", index);
						if (indexLast <= 0) {
							indexLast = tmpRinfo.length();
						}
						String ActivityName = tmpRinfo.substring(index, indexLast)
								.replace("/", "");
						stringRinfo = ActivityName;
					}

					if (stringRinfo != null && !stringRinfo.equalsIgnoreCase("")) {
						int width = parseDimension(stringRinfo, true);
						int height = parseDimension(stringRinfo, false);
						// An activity is kept only if parseDimension finds a positive width and a
						// positive height; for example, a name piece that parses as 1280x720 gives
						// a 1280x720 logical entry.
						if (width != -1 && height != -1) {
							activities.add(new LogicalViewport(stringRinfo, width, height));
						}
					}
				}

			}

		} catch (Exception exception) 
		{
		}
	}

	/**
	 * The screen size must be final before the list checks and the selection, because both read
	 * screenWidth and screenHeight; the steps run in the order measure, orient, flag, collect,
	 * select, configure, start.
	 */
	public  static void launchGame (PackageManager pm , Display dis)  
	{
		// Starting values; they remain in force when the real-size lookup is off, is skipped for
		// the one model string, or fails.
		int realW = dis.getWidth();
		int realH = dis.getHeight();
		screenWidth = realW;
		screenHeight = realH;
		if (ScreenConfig.useRealScreenSize)
		{
			// Hidden API 
			if (!android.os.Build.MODEL.equals("SM-N915FY"))
			{
				Point realSize = new Point(realW, realH);
				// The Point starts at the current size, so if the reflective Display.getRealSize
				// call throws, the x and y copied below are the unchanged values.
				try 
				{				
					Class<?> displayClass = Class.forName("android.view.Display");				
					Method getRealSize = displayClass.getDeclaredMethod("getRealSize",realSize.getClass());					
					if(!getRealSize.isAccessible())
					{						
						getRealSize.setAccessible(true);						
					}				
					getRealSize.invoke(dis, realSize);
				} catch (Exception e) {}
				screenWidth = realSize.x;
				screenHeight = realSize.y;
			}
		}
		// For sensorLandscape, makes width at least height. On a screen of 6 inches or more, the
		// navigation bar height is then moved from height to width: a 720x1280 report with a
		// 96-pixel bar becomes 1280x720, then 1376x624.
		if ((ScreenConfig.orientation.compareTo("sensorLandscape")) == 0 )
		{
			if (screenWidth < screenHeight ) {
				int tmp = screenWidth;
				screenWidth = screenHeight;
				screenHeight = tmp;
				if (getScreenInches() >= 6) // check Screen >= 6 inches => inline button
				{
					screenWidth += getNavigationBarHeight();
					screenHeight -= getNavigationBarHeight(); // reduce the software button bar.
				}
			}
		}
		else if ((ScreenConfig.orientation.compareTo("portrait")) == 0 )
		{
			// Portrait mirror of the branch above: makes height at least width and applies the
			// same bar adjustment, but only when a swap was needed.
			if (screenWidth > screenHeight ) {
				int tmp = screenWidth;
				screenWidth = screenHeight;
				screenHeight = tmp;

				if (getScreenInches() >= 6) // check Screen >= 6 inches => inline button
				{
					screenWidth += getNavigationBarHeight();
					screenHeight -= getNavigationBarHeight(); // reduce the software button bar.
				}
			}
		}

		// Both orders are checked, so a listed 1280x720 also matches a 720x1280 screen.
		if (matchesAny(screenWidth + "x" + screenHeight, ScreenLauncher.resolutionList)) {
			AppFlags.optimizeForDevice = true;
		}
		if (matchesAny(screenHeight + "x" + screenWidth, ScreenLauncher.resolutionList)) {
			AppFlags.optimizeForDevice = true;
		}

		// Check our model list
		if (matchesAny(getDeviceModel(), ScreenLauncher.modelList)) {
			AppFlags.optimizeForDevice = true;
		}
		// Check Firmware List
		if ( matchesAny(  "" + android.os.Build.VERSION.SDK_INT , "${env.FIRMWARE_OPTIMIZE}".split(",") )   )
		{
			AppFlags.optimizeForDevice = true;
		}
		// getAllActivities
		if (AppSettings.useMultipleScreens){loadActivities(pm);}
		else { activities.add(new LogicalViewport(packageName+"."+defaultActivitySuffix, defaultWidth, defaultHeight)); }		

		// Filter for Kindle 
		if (getDeviceModel().equals("Kindle Fire")) {							
			// Applied before selection, so the reduced height drives both the choice of entry and
			// the AppSettings values set below.
			screenHeight = screenHeight - 20;
		}

		// If the scaled search returns -1, it is repeated with unit scales; -1 from both leaves
		// selectedIndex at -1, and nothing is started.
		int idx_selectedEntry = findBestEntryIndex(screenWidth, screenHeight, true);
		if (idx_selectedEntry < 0) {
			idx_selectedEntry = findBestEntryIndex(screenWidth, screenHeight, false);
			if (idx_selectedEntry < 0) {
				idx_selectedEntry = -1;
			}
		}

		selectedIndex = idx_selectedEntry;


		// start Game
		if (selectedIndex != -1 ) 
		{
			LogicalViewport selectedEntry = activities.get(selectedIndex);		
			if (gameActivity != null) {

				// sourceWidth and sourceHeight hold either the logical size or, in the auto-align
				// modes, the table or fitted size written during selection.
				AppSettings.canvasWidth = selectedEntry.sourceWidth;
				AppSettings.canvasHeight = selectedEntry.sourceHeight ;
				AppSettings.screenWidth = screenWidth;
				AppSettings.screenHeight = screenHeight;
				AppSettings.screenInches = getScreenInches(); 

				if (AppSettings.useMultipleScreens)
				{
					// Folder name built from the logical size; for example, an 854x480 entry gives
					// "854x480/".
					resolutionString =  selectedEntry.logicalWidth+"x"+selectedEntry.logicalHeight;
					WrapperState.resolutionFolder = resolutionString + "/";
					if (resourcePath.length() > 0)resourcePath += "/";				
				}
				// The single default entry's folder, which the 800x480 online and billing parts check.
				else WrapperState.resolutionFolder = selectedEntry.logicalWidth + "x" + selectedEntry.logicalHeight + "/";

				// Scaled mode passes GameScaler the two scales; unscaled mode instead places the
				// logical size at the computed offset.
				if (useScale) GameScaler.setScale(selectedEntry.scaleX, selectedEntry.scaleY);
				else
				{
					GameScaler.setViewport(selectedEntry.translateX, selectedEntry.translateY, selectedEntry.logicalWidth, selectedEntry.logicalHeight);
					GameScaler.setCanvasSize(selectedEntry.logicalWidth, selectedEntry.logicalHeight);
				}

				// Scaling is switched on only when neither scale is 1, such as 1.5 and 1.5 for an
				// 800x480 entry on a 1280x720 screen; a 1.0 and 1.2 pair leaves it unchanged.
				if ((selectedEntry.scaleX != 1.0f) && (selectedEntry.scaleY != 1.0f))
				{
					GameScaler.setScalingEnabled(true);
				}

				// In scaled mode, the viewport and canvas take the source size when either
				// auto-align mode is on, so a table row such as 854x480 replaces the entry's
				// logical size; otherwise the logical size is used.
				if (useScale == true && (ScreenConfig.singleAxisAutoAlign == true||ScreenConfig.autoAlign == true) ) 
				{				
					GameScaler.setViewport(selectedEntry.translateX, selectedEntry.translateY, selectedEntry.sourceWidth, selectedEntry.sourceHeight);				
					GameScaler.setCanvasSize(selectedEntry.sourceWidth, selectedEntry.sourceHeight);
				}
				else if (useScale == true)
				{
					GameScaler.setViewport(selectedEntry.translateX, selectedEntry.translateY, selectedEntry.logicalWidth, selectedEntry.logicalHeight);				
					GameScaler.setCanvasSize(selectedEntry.logicalWidth, selectedEntry.logicalHeight);
				}

				if (selectedEntry.sourceWidth >= 800 || selectedEntry.sourceHeight >= 800 )
				{
					AppSettings.canvasWidth = selectedEntry.sourceWidth;
					AppSettings.canvasHeight = selectedEntry.sourceHeight ;
				}			
				// Retargets the launching activity's own intent, extras included, to the chosen
				// class in the same package; the flags bring an existing instance to the front
				// instead of stacking a new one.
				Intent it = gameActivity.getIntent();
				String pkgName = gameActivity.getPackageName();
				it.setClassName(pkgName, selectedEntry.name);
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);									

				// portrait or landscape mode
				if(selectedEntry.logicalWidth > selectedEntry.logicalHeight)
				{
					it.putExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				else {
					it.putExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				// START_FROM_PUSH is added only when the incoming intent carries a
				// "pn_data_bundle" bundle extra.
				if (it.getExtras() != null) {
					if(it.getExtras().getBundle("pn_data_bundle") != null)
					{
						it.putExtra("START_FROM_PUSH", true); 
					}
				}

				gameActivity.startActivity(it);


			}

		}
	}

	/**
	 * Derives a source canvas size for entry idx_entry when no table row matched, writes it into
	 * that entry and calls fitToLogicalResolution with the static screen size; it returns whether
	 * a size was set. The min and max width bound the long side, and the min and max height bound
	 * the short side. When both auto-align flags are set, both branches run and the single-axis
	 * result overwrites the other.
	 */
	private static boolean fitEntryToScreen (int realWidth, int realHeight, int minWidth, int minHeight, int maxWidth, int maxHeight, int ratio_witdh2height, boolean fitHeight, int idx_entry, boolean useScale)
	{
		float bestScale = 1000;
		float scale = 0;
		int max = 0;
		int min = maxWidth;
		int w = 0;
		int h = 0;
		boolean found = false;
		float tmp;

		if (realWidth > realHeight) //landscape
		{
			if (ScreenConfig.autoAlign == true)
			{
				scale = 1.0f;
				bestScale = 1000.0f;

				max = maxHeight;
				min = maxWidth;
				h = maxHeight;
				w = maxWidth;
				//found suitable resolution of target gameplay on target device by using own method
				while (min >= minWidth) 
				{
					float scalePixel = (float)realWidth / min;// scale stretch

					if (realHeight / scalePixel >= minHeight && realHeight / scalePixel <= max) 
					{
						float testW = realWidth / scalePixel;
						float testH = realHeight / scalePixel;

						if (testW >= minWidth && testW - testH < bestScale)
						{
							// record finding solution
							found = true;
							scale = scalePixel;
							bestScale = testW - testH;
							w = (int)(testW);
							h = (int)(testH);

							// A fractional height is rounded up while it is below maxHeight.
							if ((testH - h) > 0 && h < max) 
							{
								h++;
							}
						}
					} 
					min--;
				}

			}
			if (ScreenConfig.singleAxisAutoAlign == true)
			{
				// Single-axis: the short side is pinned to minHeight and the long side follows
				// from the screen ratio, kept at least minWidth and at most 854. With fitHeight,
				// the long side is pinned to minWidth and the short side is derived in the same
				// way.
				if (fitHeight == false) {
					scale = (float)realHeight / minHeight;
					tmp = realWidth / scale;
					w = (int)tmp;
					if (tmp - w >= 0) {
						w++;
					}

					if (w < minWidth) {
						w = minWidth;
					}

					found = true;
					h = minHeight;
					if (w > 854) { w = 854; }
				} else {
					scale = (float)realWidth / minWidth;
					tmp = realHeight / scale;
					h = (int)tmp;
					if (tmp - h >= 0) {
						h++;
					}

					if (h < minHeight) {
						h = minHeight;
					}

					found = true;
					w = minWidth;
					if (h > 854) { h = 854; }
				}
			}
		}
		else//portrait
		{
			// Portrait runs the same search with the axes swapped: the candidate loop runs over
			// the height, and w and h hold the short and long sides.
			if (ScreenConfig.autoAlign == true)
			{
				scale = 1.0f;
				bestScale = 1000.0f;
				max = maxHeight;
				min = maxWidth;
				h = maxWidth;
				w = maxHeight;
				//found suitable resolution of target gameplay on target device by using own method
				while (min >= minWidth)
				{
					float scalePixel = (float)realHeight / min;// scale stretch

					if (realWidth / scalePixel >= minHeight && realWidth / scalePixel <= max) 
					{
						float testW = realWidth / scalePixel;
						float testH = realHeight / scalePixel;

						if (testH >= minWidth && testH - testW < bestScale)
						{
							// record finding solution
							found = true;
							scale = scalePixel;
							bestScale = testH - testW;
							w = (int)(testW);
							h = (int)(testH);

							if ((testW - w) > 0 && w < max) 
							{
								w++;
							}
						}
					}
					min--;
				}

			}
			if (ScreenConfig.singleAxisAutoAlign == true)
			{
				if (fitHeight == false) {
					scale = (float)realWidth/minHeight;   // scale stretch
					tmp = realHeight/scale;
					h = (int)tmp;

					if ((tmp-h) >= 0){
						h++;
					}

					if (h < minWidth) {
						h = minWidth;
					}
					found = true;
					w = minHeight;
					if ( h > 854){h=854;}
				} else {
					scale = (float)realHeight/minWidth;   // scale stretch
					tmp = realWidth/scale;
					w = (int)tmp;

					if ((tmp-w) >= 0){
						w++;
					}

					if (w < minHeight) {
						w = minHeight;
					}
					found = true;
					h = minWidth;
					if ( w > 854){w=854;}
				}
			}
		}

		// The results go into the shared entry, and launchGame reads them through selectedIndex.
		if (found) {
			activities.get(idx_entry).sourceWidth = w;
			activities.get(idx_entry).sourceHeight = h ;
			activities.get(idx_entry).fitToLogicalResolution(screenWidth, screenHeight,useScale);
		}
		return found;
	}
	/**
	 * Linear search using exact, case-sensitive comparison; an empty list returns false.
	 */
	private static boolean matchesAny(String s , String[] stringList)
	{
		boolean result = false;
		for(int i = 0; i < stringList.length; i++)
		{
			if (s.compareTo(stringList[i]) == 0)
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Splits str on the pattern, then splits each piece on "x". The first piece with exactly two
	 * parts whose chosen part parses as a positive int gives the result, so a piece "1280x720"
	 * yields 1280 for the width and 720 for the height. Pieces that fail to parse are skipped, and
	 * -1 means no piece matched.
	 */
	private static int parseDimension (String str, boolean isWidth) 
	{
		String subStrings[] = str.split("[^[0-9][x][0-9]]");					
		for (int i = 0; i < subStrings.length; i++) 
		{
			String numStrings[] = subStrings[i].split("x");
			if (numStrings.length == 2) 
			{
				int select = isWidth == true? 0: 1;
				try {										
					int selectedNumber = Integer.parseInt(numStrings[select]);
					if (selectedNumber > 0) 
					{
						return selectedNumber;
					}
				} catch (Exception e) 
				{
				}
			}
		}									
		return -1;
	}


	/**
	 * Returns the platform's Build.MODEL string.
	 */
	private static String getDeviceModel()
	{
		Build mBuild = new Build();		
		return mBuild.MODEL;

	}

	/**
	 * Computes the diagonal in inches from each axis's pixel count over its dpi. For example, 1280
	 * by 720 pixels at 320 dpi on both axes gives sqrt(4² + 2.25²) ≈ 4.59.
	 */
	private static double getScreenInches()
	{
		DisplayMetrics dm = gameActivity.getResources().getDisplayMetrics();
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);
		return screenInches;
	}

	/**
	 * Returns 0 for models whose name contains any of the listed substrings. Otherwise it returns
	 * the platform's navigation_bar_height dimension in pixels, or 0 when that resource id is not
	 * found.
	 */
	private static int getNavigationBarHeight() 
	{		
		// some devices report a navigation bar height although they have no navigation bar
		if (getDeviceModel().indexOf("R960") >= 0 
				|| getDeviceModel().indexOf("HTC One X") >= 0 		
				|| getDeviceModel().indexOf("STARTRAIL 4") >= 0 		
				|| getDeviceModel().indexOf("C1905") >= 0 		
				|| getDeviceModel().indexOf("C2104") >= 0 
				|| getDeviceModel().indexOf("C2105") >= 0 
				|| getDeviceModel().indexOf("N861") >= 0 
				|| getDeviceModel().indexOf("D5303") >= 0
				|| getDeviceModel().indexOf("ONE TOUCH 6012A") >= 0)
		{
			return 0;
		}
		// get NavigationBarHeight of device
		int resourceId = gameActivity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) 
		{
			return gameActivity.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	// return index root that have nearest ratio between game and device
	private static int findBestEntryIndex(int realWidth, int realHeight, boolean useScale) {
		// Starts at the screen area; the final pass replaces it with the first entry's delta,
		// because idx is still -1 at that point.
		int minDelta = realWidth*realHeight;
		int idx = -1;
		float bestScale = 1000;
		// First pass: w and h are the screen size turned to the entry's orientation, swapped when
		// the two orientations differ. Scales that differ by more than scaleTolerance are both set
		// to the smaller one, and the remainder is centred: a 1280x720 screen and an 800x480 entry
		// give 1.6 and 1.5, so both become 1.5 and translateX is (1280 - 1200) / 2 = 40.
		for(int i=0;i<activities.size();i++){
			LogicalViewport e = activities.get(i);
			int w = realHeight;
			int h = realWidth;
			if((realWidth > realHeight && e.logicalWidth > e.logicalHeight) || (realWidth < realHeight && e.logicalWidth < e.logicalHeight))
			{
				h = realHeight;
				w = realWidth;
			}

			if(useScale)
			{
				e.scaleX = (float) w/(float)e.logicalWidth;
				e.scaleY = (float) h/(float)e.logicalHeight;
			}
			else
			{
				e.scaleX = 1.0f;
				e.scaleY = 1.0f;
			}

			boolean validScale = (Math.abs(e.scaleX-e.scaleY) <= scaleTolerance);
			if(!validScale)
			{
				if(e.scaleX > e.scaleY)	e.scaleX = e.scaleY;																																				
				else if(e.scaleX < e.scaleY) e.scaleY = e.scaleX;
			}


			e.translateX = (int)((w - e.logicalWidth*e.scaleX) / 2F);
			e.translateY = (int)((h - e.logicalHeight*e.scaleY) / 2F);				
			e.sourceWidth = e.logicalWidth;
			e.sourceHeight = e.logicalHeight;
		}

		// exact ratio match without translation
		for(int i=0;i<activities.size();i++)
		{
			if ( ScreenLauncher.useScale && realWidth < 1000 )
			{
				if(realWidth >= activities.get(i).logicalWidth  && activities.get(i).translateX == 0 && activities.get(i).translateY == 0 && activities.get(i).scaleX < (bestScale) )
				{
					idx = i;
					bestScale = activities.get(i).scaleX;				

				}
			}
		}


		{
			if (idx >= 0)
			{
				return idx;
			}
			else idx = -1;

			// Auto-align path: takes the first 800x480 or 480x800 entry for screens up to 1024*768
			// pixels, or the first 1280x720 or 720x1280 entry above that. Here screenWidth and
			// screenHeight are the same values launchGame passed in.
			if (ScreenConfig.singleAxisAutoAlign == true || ScreenConfig.autoAlign == true)
			{
				for(int i=0;i<activities.size();i++)
				{
					if(((activities.get(i).logicalWidth == 480 && activities.get(i).logicalHeight == 800) || (activities.get(i).logicalWidth == 800 && activities.get(i).logicalHeight == 480)) && (screenWidth * screenHeight) <= (1024 * 768) )
					{
						idx = i;
						break;
					} 
					else if(((activities.get(i).logicalWidth == 1280 && activities.get(i).logicalHeight == 720) || (activities.get(i).logicalWidth == 720 && activities.get(i).logicalHeight == 1280)) && (screenWidth * screenHeight) > (1024 * 768) )
					{
						idx = i;
						break;
					}

				}

				if( idx >= 0 )
				{
					// index of the entry whose canvas size was found in the tables, -1 if none
					int matchedIdx = idx;
					// The single-axis lookup writes the table's canvas into the entry; matchedIdx
					// becomes -1 when the screen is not listed.
					if(ScreenConfig.singleAxisAutoAlign == true)
					{
						if(realWidth > realHeight) // landscape
						{
							int i;
							for(i=0;i<landscapeSingleAxisTable.length;i++)
							{
								if(landscapeSingleAxisTable[i][0] == realWidth && landscapeSingleAxisTable[i][1] == realHeight)
								{
									activities.get(idx).sourceWidth = (int) landscapeSingleAxisTable[i][2];
									activities.get(idx).sourceHeight = (int) landscapeSingleAxisTable[i][3];
									activities.get(idx).fitToLogicalResolution(screenWidth, screenHeight,useScale);
									break;
								}
							}
							if(i == landscapeSingleAxisTable.length ) matchedIdx = -1;
						}
						else
						{
							int i;
							for(i=0;i<portraitSingleAxisTable.length;i++)
							{
								if(portraitSingleAxisTable[i][0] == realWidth && portraitSingleAxisTable[i][1] == realHeight)
								{
									activities.get(idx).sourceWidth = (int) portraitSingleAxisTable[i][2];
									activities.get(idx).sourceHeight = (int) portraitSingleAxisTable[i][3];
									activities.get(idx).fitToLogicalResolution(screenWidth, screenHeight,useScale);
									break;
								}
							}
							if(i == portraitSingleAxisTable.length ) matchedIdx = -1;
						}
					}
					// When both flags are set, only this auto lookup's outcome decides whether the
					// calculated fit below runs, even after a single-axis match.
					if(ScreenConfig.autoAlign == true)
					{
						// The auto table runs last, so its search starts again from the entry.
						matchedIdx = idx;
						if(realWidth > realHeight)
						{
							int i;
							for(i=0;i<landscapeAutoTable.length;i++)
							{
								if(landscapeAutoTable[i][0] == realWidth && landscapeAutoTable[i][1] == realHeight)
								{
									activities.get(matchedIdx).sourceWidth = (int) landscapeAutoTable[i][2];
									activities.get(matchedIdx).sourceHeight = (int) landscapeAutoTable[i][3];
									activities.get(matchedIdx).fitToLogicalResolution(screenWidth, screenHeight,useScale);
									break;
								}
							}
							if(i == landscapeAutoTable.length ) matchedIdx = -1;
						}
						else
						{
							int i;
							for(i=0;i<portraitAutoTable.length;i++)
							{
								if(portraitAutoTable[i][0] == realWidth && portraitAutoTable[i][1] == realHeight)
								{
									activities.get(matchedIdx).sourceWidth = (int) portraitAutoTable[i][2];
									activities.get(matchedIdx).sourceHeight = (int) portraitAutoTable[i][3];
									activities.get(matchedIdx).fitToLogicalResolution(screenWidth, screenHeight,useScale);
									break;
								}
							}
							if(i == portraitAutoTable.length ) matchedIdx = -1;
						}
					}

					// With no table row, the size is fitted by calculation: 800..888 by 480..630
					// bounds for screens up to 1024*768, and a fixed 1280 long side with a
					// 720..854 short side above that. A failed fit sends selection on to the final
					// pass.
					if(matchedIdx == -1 && idx!= -1)
					{
						if( (realWidth * realHeight) <= (1024 * 768) )
						{
							if (!fitEntryToScreen(realWidth, realHeight, 800, 480, 888, 630, 854, false, idx,useScale))
								idx = -1;
						} 
						else if( !fitEntryToScreen(realWidth, realHeight, 1280, 720, 1280, 854, 854, true, idx,useScale))
							idx = -1;
					}
					else
					{
						idx = matchedIdx;
					}
				}
				if (idx >= 0)
				{
					return idx;
				}
				else idx = -1;
			}
			// The final pass recomputes scales and offsets from scratch, resetting the source size
			// to the logical size, and leaves scaleX and scaleY at their separate values, so the
			// entry stretches to the screen.
			for(int i=0;i<activities.size();i++)
			{
				LogicalViewport e = activities.get(i);
				int w = realHeight;
				int h = realWidth;
				if((realWidth > realHeight && e.logicalWidth > e.logicalHeight) || (realWidth < realHeight && e.logicalWidth < e.logicalHeight))
				{
					h = realHeight;
					w = realWidth;
				}

				if(useScale)
				{
					e.scaleX = (float) w/(float)e.logicalWidth;
					e.scaleY = (float) h/(float)e.logicalHeight;
				}
				else
				{
					e.scaleX = 1.0f;
					e.scaleY = 1.0f;
				}

				boolean validScale = (Math.abs(e.scaleX-e.scaleY) <= scaleTolerance);

				e.translateX = (int)((w - e.logicalWidth*e.scaleX) / 2F);
				e.translateY = (int)((h - e.logicalHeight*e.scaleY) / 2F);				
				e.sourceWidth = e.logicalWidth;
				e.sourceHeight = e.logicalHeight;
			}

			// Picks the entry with the smallest screen area minus scaled entry area, taking the
			// first entry as the starting point. With separate scales, a 1280x720 screen and an
			// 800x480 entry give 800*1.6*480*1.5 = 921600, a delta of 0, so entries differ only by
			// float truncation and ties keep the earlier entry.
			for(int i=0;i<activities.size();i++){
				if (idx == -1 || (realWidth * realHeight) - (int) (activities.get(i).logicalWidth * activities.get(i).scaleX * activities.get(i).logicalHeight * activities.get(i).scaleY) < minDelta )
				{

					minDelta = (realWidth * realHeight) - (int) (activities.get(i).logicalWidth * activities.get(i).scaleX * activities.get(i).logicalHeight * activities.get(i).scaleY);
					idx = i;
				}
			}	
			if(idx < 0)	idx = -1;
		}

		return idx;



	}




}
