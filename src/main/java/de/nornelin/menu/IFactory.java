/*
 * Game-specific hooks that the framework calls during boot and at run time. Main.boot takes the
 * server and the web client from it. MenuMaster builds the base view, the pages and the dialogs
 * from it, and MenuData uses its object creators and file versions.
 */
package de.nornelin.menu;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.ISplashScreen;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;

/**
 * What the game supplies to the menu and server framework: its types, versions and names.
 */
public interface IFactory {
	JavaView createBaseJavaView(Rectangle rect);

	String[] getSupportedLanguages();

	int getUserFileVersion();

	int getConfigFileVersion();

	int getAchievementFileVersion();

	int getRecordFileVersion();

	int getAsyncConnectType();

	/**
	 * The array index is the page number, and MenuMaster casts entry 0 to StartPage.
	 */
	BackgroundView[] createBackgrounds();

	/**
	 * The result must be a JavaView, because MenuMaster casts it to one.
	 */
	IDialog createModalDialog(int id);

	boolean getMusicState();

	String getAsyncGameName();

	String getBoardName();

	String getChannelName();

	Server createServer();

	MUser createMuser();

	MAchievement createMAchievement();

	MUserAchievementProgress createMUserAchievementProgress();

	MUserRecord createMUserRecord();

	MRecord createMRecord();

	/**
	 * Must return the same object on every call: MenuData fills it while loading, and later
	 * callers read and change it.
	 */
	MConfig getMConfig();

	MSpiel createMSpiel();

	BaseBoard createBoard(int modus);

	SpielInformer createInformer(int modus);

	ServerThread createPlayer(int type, MUser user);

	ISplashScreen getSplashScreen();

	IInAppBillingHandler createInAppBillingHandler();

	String getAdMobBannerUnitId();

	String getAdMobInterstitialUnitId();

	boolean adMobAtTop();

	int getAdMobBorderWidth();

	AdvertisingHandler getAdvertisingHandler();

	String getServerInfoID();

	double getResizeScale();

	String getLogTag();

	int getLogLevel();

	BSWWeb getBSWWeb();

	String getPublicKey();

	String getGcmId();

	String getAdvertisingType();

	boolean usesCrashLytics();
}
