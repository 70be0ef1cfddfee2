/*
 * Runs the online lobby: it reacts to bus messages, keeps the list of online users in step with
 * the server, creates searches and invitations, and, from the periodic ping(), manages the
 * websocket and starts a game once it is found. busReceive is the main entry point. Its
 * independent if-blocks handle page start, active-user changes, login completion, loaded pictures
 * and player infos, and async search events. State is shared across calls in sequence. A typ 4
 * event sets startGameId, newGames turns it into startGameElement, and ping() consumes that. A
 * tapped notification sets copySearchId, which ping() also consumes once the user is logged in.
 */
package de.nornelin.menu.controller;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.INotificationListener;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuBaseController;
import de.nornelin.menu.MenuBasePage;
import de.nornelin.menu.MenuBus;
import de.nornelin.menu.MenuHandler;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindMUser;
import de.nornelin.menu.elements.AvatarSelecter;
import de.nornelin.menu.elements.LayButton;
import de.nornelin.menu.elements.OnlineSearchElement;
import de.nornelin.menu.elements.OnlineUserListElement;
import de.nornelin.menu.elements.PlayerAnzSelecter;
import de.nornelin.menu.elements.ScrollList;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Async;
import de.nornelin.server.AsyncGame;
import de.nornelin.server.Data;
import de.nornelin.server.Pkg;
import de.nornelin.server.TheMindBSWWeb;
import de.nornelin.server.Vect;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.RunningGameElement;
import de.nornelin.server.elements.SearchRequestElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the menu's notification listener when constructed, so it receives both bus
 * messages and push notifications.
 */
public class OnlineController extends MenuBaseController implements INotificationListener{
  /**
   * Static and possibly null; it is set by setLokalUser and again after login, and methods such as
   * available(), friends() and newGames dereference it.
   */
  public static TheMindMUser localUser;
  public RunningGameElement startGameElement;
  public RunningGameElement continueGameElement;
  /**
   * Both collections hold the same elements: the Vector gives display order and the table gives
   * lookup by user name, and setOnlineUsersList keeps them in step.
   */
  public Vector<OnlineUserListElement> onlineUserList=new Vector<OnlineUserListElement>();
  public Hashtable<String, OnlineUserListElement> onlineUserListByName=new Hashtable<>();
  /**
   * Game id reported by a typ 4 search event; newGames clears it when a listed game matches it.
   */
  public String startGameId;
  /**
   * Static caches keyed by online name, filled from loadUserPicDone and newPlayerInfoDone
   * messages.
   */
  public static Map<String, Image> playerImages=new HashMap<>();
  public static Map<String, JSONObject> playerInfos=new HashMap<>();
  /**
   * Selects whether the invite page shows friends (true) or all available users (false).
   */
  public boolean friendsList=false;
  
  /**
   * The JSON argument is not used.
   */
  public OnlineController(JSONObject o){
    MenuMaster.setNotificationListener(this);
  }
  public void back(){
    // On sub-page 2 the search element is stopped before the page goes back.
    if(MenuHandler.getPage("Online").subPage==2){
      ((OnlineSearchElement)findControlled("Online.SearchElement")).stop();
    }
    MenuHandler.getPage("Online").back();
  }
  /**
   * Clears the shown search, opens sub-page 2, starts the element and requests searches from
   * offset 0, count 12, with a filter built from the game name.
   */
  public void btnSearchClicked(){
    ((OnlineSearchElement)findControlled("Online.SearchElement")).setShowElement(null);
    MenuHandler.getPage("Online").setSubPage(2);
    ((OnlineSearchElement)findControlled("Online.SearchElement")).start();
    MenuMaster.bswWeb.getSearches(0, 12, "g:"+Factory.getAsyncGameName()+"u:meu:myu:other");
  }  
  public void btnInviteClicked(){
    // Loads the list for the current mode before showing sub-page 1.
    if(friendsList)friends();
    else available();
    MenuHandler.getPage("Online").setSubPage(1);
  }
  public void toggleList(){
    friendsList=!friendsList;
    ((LayButton)findControlled("Online.Invite.List.Friends")).setVisibleState(!friendsList);
    ((LayButton)findControlled("Online.Invite.List.All")).setVisibleState(friendsList);
    if(friendsList)friends();
    else available();
  }
  public void invite(){
    // Sends an invitation with both the selected players and the chosen player count.
    sendSearch(true, true);
  }
  @Override
  public void busReceive(JSONObject o){
    // One message can match several of the following blocks; each is checked independently.
    if(o.has("MenuBasePage") && o.optString("MenuBasePage","").equals("Online")){
      String action=o.optString("action","");
      if(action.equals("start")){
        // Without an active user id, dialog 2 is shown instead of selecting a user.
        if(Factory.getMConfig().optInt("activeId",-1)<0)MenuMaster.addModalDialog(2);
        else{
          setLokalUser(Factory.getMConfig().optInt("activeId",-1));
          ((OnlineSearchElement)findControlled("Online.SearchElement")).setActiveUser(localUser);
        }
        MUser u=OnlineWrapper.getActiveUser();
        // The Async client is created lazily and only when both online name and password are
        // non-empty.
        if(u.async==null) {
          if(!u.onlineName.isEmpty() && !u.onlinePwd.isEmpty()){
            u.async=new Async(Factory.getAsyncGameName(), u.onlineName,u.onlinePwd);
          }
        }
          
        // Logs in only when not already logged in; without credentials dialog 5 is shown instead.
        if(u.async!=null){
          if(!MenuMaster.bswWeb.isLoggedIn())MenuMaster.bswWeb.login(u);
        }else OnlineWrapper.addModalDialog(5);         
        ((LayButton)findControlled("Online.Invite.List.Friends")).setVisibleState(!friendsList);
        ((LayButton)findControlled("Online.Invite.List.All")).setVisibleState(friendsList);
        try {
          // Marks this same message so the "selection changed" block further down in this call
          // runs and sets the invite button state.
          o.put("OnlineUserListEntry", "selection changed");
        } catch (JSONException e) {
          e.printStackTrace();
        }
       }else if(action.equals("stop")){
      }
    }
    if(o.has("activeUserChanged")){
      setLokalUser(o.optInt("activeUserChanged"));
      ((OnlineSearchElement)findControlled("Online.SearchElement")).setActiveUser(localUser);
    }
    if(o.has("BSWWeb.loadUserPicDone")){
      try {
        playerImages.put(o.optString("BSWWeb.loadUserPicDone",""), (Image)o.get("image"));
        MenuBus.busBroadcast("OnlineController.avatarChanged", o.optString("BSWWeb.loadUserPicDone",""),"avatar",o.get("image"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      
    }
    if(o.has("BSWWeb.newPlayerInfoDone")){
      try {
        playerInfos.put(o.optString("BSWWeb.newPlayerInfoDone",""), (JSONObject)o.get("info"));
        if(MenuMaster.bswWeb.isLoggedIn()){
          MenuMaster.bswWeb.loadUserPic((JSONObject)o.get("info"));
        }
        MenuBus.busBroadcast("OnlineController.playerInfoChanged", o.optString("BSWWeb.newPlayerInfoDone",""),"info",o.get("info"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // After a successful login the local user is resolved again from the config, then player info,
    // active games and searches are requested.
    if(o.has("BSWWeb.loginDone") && o.optBoolean("BSWWeb.loginDone",false)){
      int uid=Factory.getMConfig().optInt("activeId",-1);
      // Bounds check: an id of -1 or one not below the user count gives null.
      localUser=(uid>-1 && uid<MUser.user.size())?(TheMindMUser)MUser.user.get(uid):null;
      if(localUser!=null){
        ((OnlineSearchElement)findControlled("Online.SearchElement")).setActiveUser(localUser);
      }
      MenuMaster.bswWeb.loadPlayerInfo(OnlineWrapper.getActiveUser().onlineName);
      MenuMaster.bswWeb.getActiveGames(0,12);
      MenuMaster.bswWeb.getSearches(0, 12,"g:"+Factory.getAsyncGameName()+"u:meu:myu:other");
    }
    if(o.has("AvatarSelecter") && o.optString("AvatarSelecter","").equals("Online.Player")){
      MenuMaster.addModalDialog(5);
    }
    // Counts the selected users; the invite button is enabled only for 1 to 3. For example, 0 or 4
    // selected gives alpha 0.5 and ignores events.
    if(o.has("OnlineUserListEntry") && o.optString("OnlineUserListEntry","").equals("selection changed")){
      int selected=0;
      for(int j=0;j<onlineUserList.size();j++){
        OnlineUserListElement le=onlineUserList.get(j);
        if(le.isSelected())selected++;
      }
      boolean ok=selected>0 && selected<4;
      MenuBaseComponent button=findControlled("Online.Invite.Invite");
      button.setAlpha(ok?1f:.5f);
      button.setIgnoreEvent(!ok);
    }
    // When the shown search was deleted, the page leaves sub-page 2.
    if(o.has("OnlineSearchElement") && o.optString("action","nothing").equals("searchDeleted")){
      if(MenuHandler.getPage("Online").subPage==2){
        MenuHandler.getPage("Online").back();
      }
    }
    if(o.has("newAsyncSearchInfo")){
      try{
        String id = o.optString("id");
        // v carries the typ-specific payload read in the cases below.
        int typ=o.optInt("typ",-1);// 0=add, 1/2=update, 3=delete, 4=startGame, 5=invitation, 6=error message
        Vect v=(Vect)o.get("vect");
        int pg=MenuMaster.curPage;
        switch(typ){
          case 0:
            ((OnlineSearchElement)findControlled("Online.SearchElement")).searchAdded(id,localUser.onlineName);
            MenuBasePage page=MenuHandler.getPage("Online");
            // Switches to sub-page 2 only when the Online page is the current background, then
            // refreshes the user's own searches.
            if(MenuMaster.backGrounds[pg]==page)page.setSubPage(2);
            MenuMaster.bswWeb.getSearches(0, 12, "g:"+Factory.getAsyncGameName()+"u:my"); 
            break;
          case 1:
          case 2:{// searchUpdated
            // Updates are applied only while the Online page is shown; v holds two string arrays.
            if((MenuMaster.backGrounds[pg] instanceof MenuBasePage) && ((MenuBasePage)MenuMaster.backGrounds[pg]).name.equals("Online")){
              ((OnlineSearchElement)findControlled("Online.SearchElement")).searchUpdated(id,(String[]) v.elementAt(0),(String[]) v.elementAt(1));
            }
          }
          break;
          case 3:// searchDeleted
            ((OnlineSearchElement)findControlled("Online.SearchElement")).searchDeleted(id);
          break;
          case 4:{// startGame
            // Stores the game id and requests active games so newGames can match it, then moves to
            // page 2, sub-page 0.
            startGameId=(String)v.elementAt(0);
            MenuMaster.bswWeb.getActiveGames(0,12);
            if(pg!=2)MenuMaster.setPage(2);
            if(MenuHandler.getPage("Online").subPage!=0)MenuHandler.getPage("Online").setSubPage(0);
          }
          break;
          case 5:{//checkInvitation
            // Invitations are ignored while a notification-triggered search copy is pending.
            if(copySearchId==null)((OnlineSearchElement)findControlled("Online.SearchElement")).newInvitation(id,(String)v.elementAt(0));
          }
          break;
          case 6:{//Error Message
            // Shown only when no other dialog is open; the message is appended after a "|".
            if(MenuMaster.modalDialog==null){
              String message=(String)v.elementAt(0);
              OnlineWrapper.addModalDialog(7);
              DialogView dia=(DialogView)MenuMaster.modalDialog;
              dia.setText(dia.getText()+"|"+message);
            }
          }
          break;        
        }
      }catch(JSONException e){e.printStackTrace();}
    }
    
    if(o.has("Async Action") && o.optString("Async Action","").equals("sendInvitation")){
      sendSearch(o.optBoolean("mitspieler",false),o.optBoolean("anzSpieler",false));
    }
  } 
  public void setLokalUser(int userId){
    AvatarSelecter selecter=(AvatarSelecter)findControlled("Online.Player");
    // An invalid index throws inside the try and leaves user null.
    TheMindMUser user=null;
    try{
      user=(TheMindMUser)MUser.user.get(userId);
    }catch(Exception e){}
    // Missing users and bots (bot >= 0) open dialog 2; localUser is still set to the result,
    // including null.
    if(user==null || user.bot>=0){
      MenuMaster.addModalDialog(2);
    }else{
      try {
        selecter.info.put("avatar", user.getAvatarImage());
        selecter.setUser(user.name);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    localUser=user;
  }

  public void available(){
    available(false);
  }
  public void available(boolean silent){
    // A null result opens dialog 9 and sets hasWeb false unless silent.
    String[] available=localUser.async.getAvailable("");
    if(available==null){
      if(!silent){
        OnlineWrapper.addModalDialog(9);
        MenuMaster.bswWeb.hasWeb=false;
      }
    }else if(available.length==1 && available[0].startsWith("ERROR ")){
      if(!silent && available[0].length()>6){
        OnlineWrapper.addModalDialog(9);
        MenuMaster.bswWeb.hasWeb=false;
      }
    }else{
      setOnlineUsersList(available);
    }
  }
  public void friends(){
    friends(false);
  }
  public void friends(boolean silent){
    // Same handling as available(), but errors open dialog 3 with a message appended to the dialog
    // text.
    String[] friends=localUser.async.getFriends();
    if(friends==null){
      if(!silent) {
        OnlineWrapper.addModalDialog(3);
        DialogView dia=(DialogView)MenuMaster.modalDialog;
        if(dia!=null) dia.setText(dia.getText()+"Error getting Friend-User");
      }
    }else if(friends.length==1 && friends[0].startsWith("ERROR ")){
      if(!silent && friends[0].length()>6){
        OnlineWrapper.addModalDialog(3);
        DialogView dia=(DialogView)MenuMaster.modalDialog;
        if(dia!=null) dia.setText(dia.getText()+friends[0].substring(6));
      }
    }else{
      setOnlineUsersList(friends);
    }
  }
  
  //Entries: optional "<status> ", optional "<friend 0/1> ", then the user name
  public void setOnlineUsersList(String[] entries){
    // Starts with every known name; each name seen below is removed, so the users left over are
    // the ones no longer listed.
    ArrayList<String> remove=new ArrayList<String>(onlineUserListByName.keySet());
    for(int a=0;a<entries.length;a++){
      String name=entries[a];
      int status=-1;
      boolean friend=false;
      // Prefixes are one digit plus a space. For example, "2 1 alice" gives status 2, friend true
      // and name "alice", while "alice" keeps status -1 and friend false. A non-digit first
      // character makes parseInt throw.
      if(name.indexOf(' ')==1){
        status=Integer.parseInt(name.substring(0,1));
        name=name.substring(2);
      }
      // Only a second prefix of 1 marks a friend.
      if(name.indexOf(' ')==1){
        if(Integer.parseInt(name.substring(0,1))==1) friend=true;
        else friend=false;
        name=name.substring(2);
      }
      remove.remove(name);
      OnlineUserListElement le=onlineUserListByName.get(name);
      // Unknown names get a new element registered in both collections; known names reuse their
      // element.
      if(le==null){
        le=new OnlineUserListElement(new JSONObject());
        onlineUserListByName.put(name, le);
        onlineUserList.addElement(le);
      }
      le.setUser(name, status,friend);
    }
    // The list is laid out before stale entries are removed from it.
    ScrollList list=(ScrollList)findControlled("Online.PlayerList");
    list.layout();
    for(int j=0;j<remove.size();j++){
      // Stale users are dropped from the table, the Vector and the scroll list, then destroyed.
      OnlineUserListElement le=onlineUserListByName.remove(remove.get(j));
      if(le!=null){
        onlineUserList.remove(le);
        list.removeElements(le);
        le.destroy();
      }
    }
    // Sorts by status descending, then by name ignoring case. For example, (1,"bob"), (2,"Zed"),
    // (2,"amy") becomes amy, Zed, bob.
    Collections.sort(onlineUserList,new Comparator<OnlineUserListElement>(){
      @Override
      public int compare(OnlineUserListElement a,OnlineUserListElement b){
        if(a.getStatus()!=b.getStatus())return Integer.compare(b.getStatus(),a.getStatus());
        return a.getName().compareToIgnoreCase(b.getName());
      }
    });
    for(int j=0;j<onlineUserList.size();j++){
      OnlineUserListElement le=onlineUserList.get(j);
      // Elements without a parent are inserted at index j and others are moved there, so the view
      // order matches the sorted Vector.
      if(le.parentView==null){
        list.addElements(j,new JavaView[]{le});
      }else{
        list.moveElement(j,le);
      }
    }
  }

  /**
   * Search id from a tapped notification; ping() copies it once logged in, and while it is set
   * invitations are not shown.
   */
  String copySearchId=null;
  public void newSearches(int from,int count,JSONArray list){
    ArrayList<BSWElement> al=new ArrayList<BSWElement>();
    Nativ.d("New Searches: from="+from+" count="+count+" list="+list);
    // Keeps only search requests and drops duplicates by searchId; elements that fail to parse are
    // skipped silently.
    for(int i=0;i<list.length();i++){
      try{
        JSONObject elem=list.getJSONObject(i);
        BSWElement belem=BSWElement.create(elem);
        if(belem!=null && belem.is(BSWElement.Type.SEARCH_REQUEST)){
          boolean add=true;
          for(int j=0;j<al.size();j++){
            if(((SearchRequestElement)al.get(j)).searchId.equals(((SearchRequestElement)belem).searchId)){add=false;break;}
          }
          if(add)al.add(belem);
        }
      }catch(JSONException e){}
    }

    // Each page goes into the shown list at its offset: the first page replaces it, later pages
    // are appended. The last page is the one shorter than the requested count.
    ((OnlineSearchElement)findControlled("Online.SearchElement")).setElementList(al,from,al.size());
    if(list.length()!=count){
      SearchRequestElement best=null;
      for(int i=0;i<al.size();i++){
        SearchRequestElement sre=(SearchRequestElement)al.get(i);
        if(best==null || best.datum.getTime()<sre.datum.getTime())best=sre;
      }
      // If a search is marked to be shown and sub-page 2 is not open, it is opened and the element
      // started.
      if(((OnlineSearchElement)findControlled("Online.SearchElement")).showID!=null && MenuHandler.getPage("Online").subPage!=2){
        MenuHandler.getPage("Online").setSubPage(2);
        ((OnlineSearchElement)findControlled("Online.SearchElement")).start();
      }
    }
  }
  /**
   * If a listed game matches startGameId, it is stored for ping() and the method returns at once,
   * skipping the continue dialog. Otherwise it looks for the game with the latest lastMove that
   * has at least one co-player.
   */
  public void newGames(int from,int count,JSONArray list){
    Nativ.d("New Games: from="+from+" count="+count+" list="+list);
    ArrayList<AsyncGame> al=new ArrayList<AsyncGame>();
    RunningGameElement best=null;
    ArrayList<String> bestMitspieler=null;
    long bestLastMove=-1;
    for(int i=0;i<list.length();i++){
      try{
        JSONObject elem=list.getJSONObject(i);
        BSWElement belem=BSWElement.create(elem);
        if(belem instanceof RunningGameElement){
          RunningGameElement rge=(RunningGameElement)belem;

          if(rge.spielId.equals(startGameId)){
            startGameElement=rge;
            startGameId=null;
            // the game to start was found; it is started in ping()
            return;
          }else{
            long lastMove=rge.lastMove.getTime();
            ArrayList<String> mitspieler=new ArrayList<String>();
            for(int j=0;j<rge.spieler.length;j++){
              // Names shorter than 3 characters and the user's own name are not counted as
              // co-players.
              if(rge.spieler[j].length()<3 || rge.spieler[j].equals(localUser.onlineName)) continue;
              mitspieler.add(rge.spieler[j]);
            }
            if(bestLastMove<lastMove){
              // A newer game without co-players is skipped without raising bestLastMove, so an
              // older game with co-players can still be chosen.
              if(mitspieler.isEmpty())continue;
              best=rge;
              bestMitspieler=mitspieler;
              bestLastMove=lastMove;
            }
          }
        }
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    if(best!=null){
      MenuMaster.addModalDialog(26);
      DialogView dialog=(DialogView)MenuMaster.modalDialog;
      // The text is filled in only when the dialog actually shown is 26.
      if(dialog!=null && dialog.actionId==26){
        continueGameElement=best;
        String msp="";
        // Joins the names with commas and the "und" text before the last name. For example,
        // ["a","b","c"] gives "a, b und c".
        for(int i=0;i<bestMitspieler.size();i++){
          if(i>0){
            if(i==bestMitspieler.size()-1) msp+=" "+MenuMaster.getText("und")+" ";
            else msp+=", ";
          }
          msp+=bestMitspieler.get(i);
        }
        String text=Pkg.KEEP.f(dialog.getText(), msp);
        dialog.setText(text);
      }
    }
    if(list.length()==count){
    }
    
  }

  /**
   * Millisecond timestamps; 0 in disconnectWebsocketAt means no disconnect is scheduled.
   */
  long disconnectWebsocketAt,nextWebsocketConnect;
  @Override
  public void ping(){
    // The websocket is wanted on page 2, or on page 1 in mode 5; reconnects are attempted at most
    // once per second.
    if((MenuMaster.curPage==1 && MenuMaster.server.modus==5)|| MenuMaster.curPage==2){
      if(MenuMaster.bswWeb.isLoggedIn() && !((TheMindBSWWeb)MenuMaster.bswWeb).websocketConnected && nextWebsocketConnect<System.currentTimeMillis()){
        nextWebsocketConnect=System.currentTimeMillis()+1000;
        MenuMaster.bswWeb.connectWebsocket();
      }
      disconnectWebsocketAt=0;
    }else{
      // Elsewhere, a connected websocket is closed 30000 ms after this branch is first reached;
      // returning to a wanted page resets the timer.
      if(((TheMindBSWWeb)MenuMaster.bswWeb).websocketConnected){
        if(disconnectWebsocketAt==0){
          disconnectWebsocketAt=System.currentTimeMillis()+30000;
        }
        if(disconnectWebsocketAt<System.currentTimeMillis()){
          disconnectWebsocketAt=0;
          MenuMaster.bswWeb.disconnectWebsocket();
        }
      }else disconnectWebsocketAt=0;
    }
    
    // The copy waits until login, and copySearchId is cleared only after the request is sent.
    if(copySearchId!=null){
      if(MenuMaster.bswWeb.isLoggedIn()){
        MenuMaster.bswWeb.copyAsyncSpielSuche(copySearchId);
        copySearchId=null;
      }
    }
    // The element is cleared before starting so the game starts only once, and only while page
    // changes are not blocked.
    if(startGameElement!=null && MenuMaster.blockSetPage==0){
      RunningGameElement rge=this.startGameElement;
      startGameElement=null;
      MUser user=localUser;
      MenuMaster.server.setModus(5);
      // Defaults to seat 0 if the user's online name is not among the players.
      int iAmId=0;
      for(int i=0;i<rge.spieler.length;i++){
        if(rge.spieler[i].equals(user.onlineName)){
          iAmId=i;
          break;
        }
      }
      MenuMaster.setPage(1);
      MenuMaster.server.startAsyncGame(new AsyncGame(rge.spielId,rge.spieler,iAmId,0,"","",""),user);
      TheMindBSWWeb web=(TheMindBSWWeb) MenuMaster.bswWeb; 
      // Game data buffered before the start is replayed in order after currentGameId is set.
      Vector<Data> data = web.dataBuffer.remove(rge.spielId);
      web.currentGameId=rge.spielId;
      if (data != null) {
        for (Data dat : data) {
            web.handleGameData(dat);
        }
      }
    }
  }
  @Override
  public void onNewNotificationId(String newNotificationId){
    Nativ.i("New NotificationId: "+newNotificationId);
  }
  @Override
  public boolean onNewNotification(Hashtable<String,String>notification,int execMode){
    System.err.println("Neue Notification: "+execMode+" "+notification.toString());
    if(notification.get("type")==null)return false;
    if(!notification.get("type").equals("1000"))return false;

    // Falls back to the configured user when localUser is null; bots are excluded.
    MUser activeUser=localUser;
    if(activeUser==null){
      int activeId=Factory.getMConfig().optInt("activeId",-1);
      activeUser=(activeId>-1 && activeId<MUser.user.size())?MUser.user.get(activeId):null;
      if(activeUser!=null && activeUser.bot>=0)activeUser=null;
    }
    // Mode 0 shows an invitation when it is addressed to the active user and carries spielId
    // "140". Any other mode marks the search for copying and showing, closes dialog 6 and opens
    // page 2.
    if(execMode==0){
      if(activeUser!=null){
        if(notification.get("searched")!=null && notification.get("searched").equals(activeUser.onlineName)){
          if(notification.get("spielId")!=null && notification.get("spielId").equals("140") && copySearchId==null){
            ((OnlineSearchElement)findControlled("Online.SearchElement")).newInvitation(notification.get("searchId"),notification.get("searcher"));
          }
        }
      }
    }else{
      copySearchId=notification.get("searchId");
      ((OnlineSearchElement)findControlled("Online.SearchElement")).showID=copySearchId;
      DialogView dialog=(DialogView)MenuMaster.modalDialog;
      if(dialog!=null && dialog.getId()==6)MenuMaster.delModalDialog();
      if(MenuMaster.curPage!=2)
        MenuMaster.setPage(2);
    }

    return false;
  }
  /**
   * Builds the filter "asyncautostart.~", adds ";mitspieler.<name>" for each selected user, and
   * adds a player count only when the range differs from 2 to 4. For example, min 3 and max 4
   * gives ";anzMitSpieler.3%25204".
   */
  public void sendSearch(boolean invitePlayer,boolean setMitspieler){
    String filter="asyncautostart."+"~";
    if(invitePlayer){
      for(int i=0;i<onlineUserList.size();i++){
        OnlineUserListElement le=onlineUserList.get(i);
        if(le.isSelected())filter+=";mitspieler."+le.getName();
      }
    }
    if(setMitspieler){
      PlayerAnzSelecter pas=(PlayerAnzSelecter)findControlled("Online.AnzPlayer");
      if(pas.getMinPlayer()>2 || pas.getMaxPlayer()<4){
        filter+=";anzMitSpieler."+pas.getMinPlayer();
        for(int i=pas.getMinPlayer()+1;i<=pas.getMaxPlayer();i++){
          filter+="%2520"+i;
        }
      }
    }
    MenuMaster.bswWeb.createAsyncSpielSuche(filter);
  }

}
