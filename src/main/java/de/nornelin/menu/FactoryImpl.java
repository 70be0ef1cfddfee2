/*
 * Supplies the game-specific objects the app asks for through IFactory: the root view, the eight
 * menu pages, the server, user, achievement, record and config models, the board, its informer and
 * player threads. Several hooks for billing, ads and names return null, false or 0. getMConfig and
 * getMusicState read the one TheMindMConfig held by each factory instance. createPlayer builds bot
 * players on the local game of MenuMaster.server, which must already be a TheMindPadInformer when
 * such a player is made, or the cast throws.
 */
package de.nornelin.menu;

import de.brettspielwelt.genericbase.BswParams;
import de.nornelin.game.BaseBoard;
import de.nornelin.game.RemotePlayer;
import de.nornelin.game.TheMindBoard;
import de.nornelin.game.TheMindPadInformer;
import de.nornelin.game.ki.TheMindKi;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.ISplashScreen;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;
import de.nornelin.server.TheMindBSWWeb;
import de.nornelin.server.TheMindServer;

public class FactoryImpl implements IFactory {
    @Override
    public JavaView createBaseJavaView(Rectangle rect) {
        return new BaseJavaView(rect);
    }
    @Override
    public String[] getSupportedLanguages() {
        return new String[] {"de","en"};
    }

    @Override
    public int getUserFileVersion() {
        return USER_FILE_VERSION;
    }

    @Override
    public int getConfigFileVersion() {
        return CONFIG_FILE_VERSION;
    }

    @Override
    public int getAchievementFileVersion() {
        return ACHIEVEMENT_FILE_VERSION;
    }

    @Override
    public int getRecordFileVersion() {
        return RECORD_FILE_VERSION;
    }

    @Override
    public int getAsyncConnectType() {
      return ASYNC_CONNECT_TYPE;
    }

    @Override
    public BackgroundView[] createBackgrounds() {
        // new MenuHandler befüllt die statische Hashtable "pages"
        new MenuHandler();
        BackgroundView[] bgs=new BackgroundView[] {
                new StartPage("Start",0),
                new GamePage("Game",1),
                MenuHandler.pages.get("Online").createPage(2),
                MenuHandler.pages.get("LocalGame").createPage(3),
                MenuHandler.pages.get("Achievements").createPage(4),
                MenuHandler.pages.get("Options").createPage(5),
                MenuHandler.pages.get("Rules").createPage(6),
                MenuHandler.pages.get("Copyright").createPage(7)
        };

        // Broadcast only once all eight pages are built.
        MenuBus.busBroadcast("MenuHandler","menu created");
        return bgs;
    }

    @Override
    public IDialog createModalDialog(int id)
    {
        return new DialogView(id);
    }

    @Override
    public boolean getMusicState() {
        // The second argument makes the result false when the config holds no music value.
        return config.optBoolean("music",false);
    }

    @Override
    public String getAsyncGameName() {
        return "TheMind";
    }

    @Override
    public String getBoardName() {
        return null;
    }

    @Override
    public String getChannelName() {
        return null;
    }

    @Override
    public Server createServer() {
        // Returns a fresh anonymous subclass of TheMindServer on each call.
        return new TheMindServer(){};
    }

    @Override
    public MUser createMuser() {
        return new TheMindMUser();
    }

    @Override
    public MAchievement createMAchievement() {
        return new TheMindMAchievement();
    }

    @Override
    public MUserAchievementProgress createMUserAchievementProgress() {
        return null;
    }

    @Override
    public MUserRecord createMUserRecord() {
        return new MUserRecord();
    }

    @Override
    public MRecord createMRecord() {
        return new MRecord();
    }

    @Override
    public MConfig getMConfig() {
        return config;
    }

    @Override
    public MSpiel createMSpiel() {
        return new MSpiel();
    }

    @Override
    public BaseBoard createBoard(int modus) {
        // modus is ignored; every board starts from a 10x10 rectangle.
        return new TheMindBoard(new Rectangle(10,10));
    }

    @Override
    public SpielInformer createInformer(int modus) {
        return new TheMindPadInformer();
    }

    @Override
    public ServerThread createPlayer(int type, MUser user) {
        ServerThread st=null;
        switch(type) {
            case 0:
                st=new ServerThread(user);
                break;
            case 1:
                TheMindKi pl;
                // user.bot values 0 to 6 map to 3, 11, 12, 26, 27, 23 and 28; any other value,
                // such as -1 or 7, gives 14. For example, bot 3 builds TheMindKi(26, ...).
                if(user.bot==0) {
                    pl = new TheMindKi(3, (TheMindPadInformer) MenuMaster.server.localGame,user);
                }else if(user.bot==1) {
                    pl = new TheMindKi(11, (TheMindPadInformer) MenuMaster.server.localGame,user);
                }else if(user.bot==2) {
                    pl = new TheMindKi(12, (TheMindPadInformer) MenuMaster.server.localGame,user);
                }else if(user.bot==3) {
                    pl = new TheMindKi(26, (TheMindPadInformer) MenuMaster.server.localGame,user);
                }else if(user.bot==4) {
                    pl = new TheMindKi(27, (TheMindPadInformer) MenuMaster.server.localGame,user);
                }else if(user.bot==5) {
                    pl = new TheMindKi(23, (TheMindPadInformer) MenuMaster.server.localGame,user);
                }else if(user.bot==6) {
                    pl = new TheMindKi(28, (TheMindPadInformer) MenuMaster.server.localGame,user);
                }else {
                    pl = new TheMindKi(14, (TheMindPadInformer) MenuMaster.server.localGame,user);
                }
                pl.setMuser(user);
                pl.setPName(user.name);
                // The bot is stored as its own st reference as well as being returned.
                pl.st=pl;
                st=pl;
                break;
            case 2:
                st=new RemotePlayer(user,false);
                break;
            case 4:
                TheMindKi tPl = new TheMindKi(0, (TheMindPadInformer) MenuMaster.server.localGame,user);
                tPl.setMuser(user);
                tPl.setPName(user.name);
                tPl.st=tPl;
                st=tPl;
                break;
        }
        // type is recorded on the thread for all four handled cases; the null check covers the
        // unhandled types.
        if(st != null) {
            st.type = type;
        }
        return st;
    }

    @Override
    public ISplashScreen getSplashScreen() {
        return new SplashScreen();
    }

    @Override
    public IInAppBillingHandler createInAppBillingHandler() {
        return null;
    }

    @Override
    public String getAdMobBannerUnitId() {
        return null;
    }

    @Override
    public String getAdMobInterstitialUnitId() {
        return null;
    }

    public String getRevMobAdMediaId() {
        return null;
    }

    @Override
    public boolean adMobAtTop() {
        return false;
    }

    @Override
    public int getAdMobBorderWidth() {
        return 0;
    }

    @Override
    public AdvertisingHandler getAdvertisingHandler() {
        return new AdvertisingHandler();
    }

    @Override
    public String getServerInfoID() {
        return BswParams.PROJECT_GROUP;
    }

    @Override
    public double getResizeScale() {
        return 1.0d;
    }

    @Override
    public String getLogTag() {
        return BswParams.PROJECT_NAME;
    }

    @Override
    public int getLogLevel() {
        return 3;
    }

    @Override
    public BSWWeb getBSWWeb() {
        // Builds a new TheMindBSWWeb with its own ImageView on each call.
        return new TheMindBSWWeb(new ImageView("menu/ladekreis.png"));
    }

    @Override
    public String getPublicKey() {
        return BswParams.GOOGLE_PUBLIC_KEY;
    }

    @Override
    public String getGcmId() {
        return BswParams.GOOGLE_GCM_ID;
    }

    @Override
    public String getAdvertisingType() {
        return null;
    }

    @Override
    public boolean usesCrashLytics() {
        return true;
    }

    private TheMindMConfig config=new TheMindMConfig();
    /**
     * Version numbers reported for the user, config, achievement and record files.
     */
    public static final int USER_FILE_VERSION=0;
    public static final int CONFIG_FILE_VERSION=1;
    public static final int ACHIEVEMENT_FILE_VERSION=0;
    public static final int RECORD_FILE_VERSION=0;

    /**
     * Not final, unlike the file versions above, so getAsyncConnectType reports whatever value it
     * holds at the time of the call.
     */
    public static int ASYNC_CONNECT_TYPE=0;
}
