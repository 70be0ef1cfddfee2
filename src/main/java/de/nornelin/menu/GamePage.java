/*
 * Hosts the running game board on its own page, with a cancel button that goes back, and slides in
 * from and out to the right. addView keeps a single board, destroying or re-adding the previous
 * one. start and stop act on that board, so a board must be added before either runs. A shared
 * static deadline records how long the screen should stay awake after user actions, and incoming
 * notifications are turned into modal dialogs.
 */
package de.nornelin.menu;

import de.nornelin.game.TheMindBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.multiuser.OnlineD;
import de.nornelin.menu.multiuser.OnlinePage;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Pkg;
import de.nornelin.server.Vect;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * @GenImplements de.nornelin.menu.IGamePage
 */
public class GamePage extends BackgroundView implements IGamePage,INotificationListener {
    public static final int NOTIFICATION_YOU_ARE_SEARCHED=1000;
    public static final int NOTIFICATION_YOUR_TURN=1002;

    ThreePatchButton cancelBtn;
    public static final long KEEP_AWAKE=180000;
    public static long removeAwakeAt=0;
    /**
     * Sets the deadline to now plus 180000 ms while the game page is current, and to 0 on any
     * other page; e.g. a call at t=1000 on the game page gives 181000.
     */
    public static void userAction() {
        removeAwakeAt=MenuMaster.curPage==OnlineWrapper.getGamePageIndex() ? System.currentTimeMillis()+KEEP_AWAKE : 0;
    }
    public GamePage(String name, int index) {
        super(name,index);
        cancelBtn=new ThreePatchButton("menu/button",MenuMaster.getText("BtnCancel"),-1,0,new ActionReceiver() {
            @Override
            public void action(int id) {
                MenuMaster.back();
            }
        });
        addView(cancelBtn);
    }
    public TheMindBoard board;
    @Override
    public void layout() {
        super.layout();
        // The button takes a fifth of the width and is centred at three quarters of the height:
        // 200 wide at (500, 600) on a 1000x800 page.
        cancelBtn.scaleToWidth(getWidth()/5);
        cancelBtn.setCenter(getWidth()/2,getHeight()/4*3);
    }
    @Override
    public void setLanguage(String language) {
        cancelBtn.setText(MenuMaster.getText("BtnCancel"));
        super.setLanguage(language);
    }

    public void addView(JavaView v) {
        // A modal dialog is handed to the board instead of this page, and dropped when there is no
        // board.
        if(v==MenuMaster.modalDialog) {
            if(board!=null)
                board.addView(v);
            return;
        }
        if(v==cancelBtn) {
            super.addView(v);
            return;
        }
        if (board != null&&!board.isDestroyed()) {
            // Any other view, or none, destroys the current board; the same board added again is
            // only taken off the page first.
            if(v!=board) {
                board.destroy();
            }else{
                board.removeView(null);
            }
        }
        // Every view that reaches here is taken as the new board; a view of another type fails
        // this cast after the old board has already been destroyed.
        board=(TheMindBoard) v;
        super.addView(v);
        layout();
    }
    public void start(int formerPage) {
        super.start(formerPage);
        // Needs board to have been set by addView beforehand.
        board.start();
        // A restored state in server mode 0 makes the page call sendComplete on the local game.
        if(restore!=null&&MenuMaster.server.modus==0)
        MenuMaster.server.localGame.sendComplete();
        removeAwakeAt=System.currentTimeMillis()+KEEP_AWAKE;
        Nativ.setScreenStayAwake(true);
    }
    Vect restore;
    /**
     * Only a two-element array holding a byte array and an Integer fills restore; any other shape
     * leaves restore as it was.
     */
    public void restoreState(Object[] stored) {
        if(stored!=null&&stored.length==2) {
            restore = new Vect();
            restore.b=(byte[])stored[0];
            restore.bc=(Integer)stored[1];
            restore.toVector();

        }
        super.restoreState(stored);
    }
    public Serializable[] storeState() {
        return null;
    }
    public void rundo() {
        super.rundo();
        if(removeAwakeAt>0&&removeAwakeAt<System.currentTimeMillis()) {
        }
    }

    public void stop() {
        // The local game is reset only in server modes 0 and 1; the stay-awake flag and the
        // deadline are cleared in every mode.
        if(MenuMaster.server.modus==0||MenuMaster.server.modus==1) {
            MenuMaster.server.localGame.reset();
        }
        Nativ.setScreenStayAwake(false);
        removeAwakeAt=0;
        board.stop();
        super.stop();
    }

    public boolean isGamePage() {
        return true;
    }
    @Override
    public NativAnimation showPage(int oldPage) {
        Dimension d=MenuMaster.getScreenSize();
        // The target centre is the screen centre lowered by the top banner height. The page starts
        // one screen width to the right of it, e.g. at x 1620 on a 1080-wide screen, and ends at
        // 540.
        JvPoint c=new JvPoint(d.width/2,d.height/2+AdMobHandler.getSmartBannerTopHeight());
        setCenter(c.x+d.width,c.y);
        setZ(1);
        setVisibleState(true);
        NativAnimation anim=new NativAnimation(this);
        anim.setRotateScale(scale,scale,0);
        anim.setCenter(c);
        anim.setDuration(8L);
        anim.setDelay(8L) ;
        return anim;
    }
    @Override
    public NativAnimation hidePage(int nextPage) {
        Dimension d=MenuMaster.getScreenSize();
        JvPoint c=new JvPoint(d.width/2+d.width,d.height/2+AdMobHandler.getSmartBannerTopHeight());
        // Moves the page one screen width right of centre and drops its z below the 1 that
        // showPage gives the incoming page.
        setZ(0);
        NativAnimation anim=new NativAnimation(this);
        anim.setCenter(c);
        anim.setDuration(8L) ;
        return anim;
    }
    @Override
    public boolean onNewNotification(Hashtable<String, String> content, int state) {
        Nativ.i("New Notification: execMode:"+state+" notification:"+content);
        // Only notifications whose spielId is "140" are handled, and only those return true.
        String gameId=content.get("gameId");
        String spielId=content.get("spielId");
        String message=content.get("message");
        DialogView dia;
        int notificationType=-1;
        try{
            // A missing or non-numeric type leaves notificationType at -1, because parseInt throws
            // NumberFormatException for null as well.
            notificationType=Integer.parseInt(content.get("type"));
        }catch(NumberFormatException e){}
        boolean beantwortenVersucht=false;
        if (spielId != null && spielId.equals("140")) {
            if(notificationType==NOTIFICATION_YOU_ARE_SEARCHED){
                beantwortenVersucht=true;
                String searchId=content.get("searchId");
                String searched=content.get("searched");
                String searcher=content.get("searcher");
                // A missing name becomes ":(", whose length is 2, so a missing searched name
                // always takes the second branch below.
                if(searched==null){searched=":(";}
                if(searcher==null){searcher=":(";}
                MUser user = MUser.user.get(OnlineWrapper.getActiveUserId());
                if (user.async == null) {
                    MenuMaster.bswWeb.login(user);
                }
                // A search addressed to another online name opens dialog 15 with the searcher and
                // searched names filled in. Otherwise the search id goes to the online page's menu
                // 3, and dialog 6 names the searcher.
                if(searched.length()>2&&!searched.equals(user.onlineName)) {
                    MenuMaster.addModalDialog(15);
                    dia=(DialogView)MenuMaster.modalDialog;
                    if(dia!=null){dia.setText(Pkg.GAMES.f(dia.getText(),searcher,searched));}
                }else {
                    ((OnlineD) ((OnlinePage) MenuMaster.backGrounds[2]).menus[3]).showID = searchId;
                    MenuMaster.addModalDialog(6);
                    dia = (DialogView) MenuMaster.modalDialog;
                    if (dia != null) {dia.setText(Pkg.GAMES.f(dia.getText(), searcher));}
                }
            }else if(notificationType==NOTIFICATION_YOUR_TURN){

                // On the game page in mode 5, a turn in another game opens dialog 11 and a turn in
                // the current game opens none; in every other case dialog 12 opens.
                if(MenuMaster.curPage==OnlineWrapper.getGamePageIndex()){
                    if(MenuMaster.server.modus==5) {
                        if(!MenuMaster.server.asyncGame.gameId.equals(gameId)){//bin in anderem game
                            MenuMaster.addModalDialog(11);
                        }
                    }else{
                        MenuMaster.addModalDialog(12);
                    }
                }else{
                    MenuMaster.addModalDialog(12);
                }
                // The game id goes to whichever modal dialog is open at this point.
                if(MenuMaster.modalDialog!=null){
                    ((DialogView)MenuMaster.modalDialog).gameId=gameId;
                }
            }else if(gameId!=null){
                // The message is shown unless this very game is already open in mode 5 on the game page.
                if(MenuMaster.curPage!=OnlineWrapper.getGamePageIndex()||MenuMaster.server.modus!=5||!MenuMaster.server.asyncGame.gameId.equals(gameId)){
                    MenuMaster.addModalDialog(11);
                    dia=(DialogView)MenuMaster.modalDialog;
                    dia.setText(message);
                    dia.gameId=gameId;
                }
            }else{
                // Without a game id, the message is appended to dialog 7's text after a |
                // separator.
                MenuMaster.addModalDialog(7);
                dia=(DialogView)MenuMaster.modalDialog;
                dia.setText(dia.getText() + "|" + message);
            }
            beantwortenVersucht=true;
        }
        return beantwortenVersucht;
    }

    @Override
    public void onNewNotificationId(String notificationId) {
        Nativ.i("New NotificationId: "+notificationId);
    }
    @Override
    public void draw(Object gr) {
        Nativ.setColor(gr,0);
        Nativ.fillRect(gr,0,0,getWidth(),getHeight());
        Nativ.setColor(gr,0xffffff);
        // Loading text in white, with a font and band one eighth of the height, centred
        // vertically: for height 800 a 100-pixel band starting at y 350.
        Nativ.drawString(gr,"AlegreyaSans-ExtraBold",getHeight()/8,"loading...",0,getHeight()/2-getHeight()/16,getWidth(),getHeight()/8,1);
        super.draw(gr);
    }

}
