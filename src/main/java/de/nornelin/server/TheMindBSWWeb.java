/*
 * Adds this game's reactions to the BSWWeb server client. rundo runs on every pass and does four
 * jobs: it retries the connection, uploads queued played games, sends a deferred search refresh
 * and starts a pending async game. Each response handler first checks for responsecode 200 and
 * then for isjson or isimage before reading content. It then broadcasts on MenuBus, updates the
 * online page or controller, or requests the next page of results. Config sync compares
 * lastOnlineUpdate stamps on both sides, then copies server fields to the client or uploads the
 * local config. Played games wait in the "playedGames" file and are sent one line at a time.
 */
package de.nornelin.server;

import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.FactoryImpl;
import de.nornelin.menu.GamePage;
import de.nornelin.menu.MConfig;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuBus;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuHandler;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindBasePage;
import de.nornelin.menu.TheMindMConfig;
import de.nornelin.menu.TheMindMUser;
import de.nornelin.menu.ToastView;
import de.nornelin.menu.controller.OnlineController;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.menu.sub.Highscores;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.elements.RunningGameElement;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TheMindBSWWeb extends BSWWeb {
	

	/**
	 * Search id to delete once a login succeeds; loginDone passes it to deleteSearch and then
	 * clears it, so it runs at most once.
	 */
	public String deleteSearchAfterLogin;
	/**
	 * Search id to copy once a login succeeds; loginDone hands it to copyAsyncSpielSuche and
	 * clears it before the pending delete is handled.
	 */
	public String copySearchAfterLogin;
	/**
	 * Set to the current time whenever doConfigGet runs with a user who is logged in.
	 */
	private long lastOnlineUpdate = 0;
	/**
	 * Time of the last played-game upload attempt. rundo waits 60000 ms after it, and resetting it
	 * to 0 makes the next rundo pass eligible at once.
	 */
	private long lastCheckPlayedGames = 0;
	/**
	 * Time of the last checkConnect retry, which limits retries to one every 120000 ms.
	 */
	private long lastCheckOnline = 0;
	/**
	 * True while queued played games may still need sending. checkPlayedGames clears it before a
	 * send, and the response handler sets it again from what is left in the file.
	 */
	private boolean checkPlayedGames = true;

	public TheMindBSWWeb(ImageView loadingImage) {
		super(loadingImage);
	}

	/**
	 * 0 means no refresh is pending. Otherwise it holds a time in ms after which rundo calls
	 * getSearches. getSearches resets it, so a direct call cancels a deferred one.
	 */
	long sendGetSearches = 0;
	/**
	 * Game waiting to start; rundo takes it only when MenuMaster.blockSetPage is 0.
	 */
	public RunningGameElement doStartGame;
	/**
	 * Game whose websocket data receiveData hands to the board; while it is null, game data is
	 * buffered instead.
	 */
	public String currentGameId;
	/**
	 * Type 5 messages per game id that arrived while no game was current, kept in arrival order.
	 */
	public Hashtable<String, Vector<Data>> dataBuffer = new Hashtable<String, Vector<Data>>();

	@Override
	public void rundo() {
		lastConnect = 0;
		super.rundo();
		// t is read once for every interval check in this pass, while the stored timestamps take a
		// fresh reading.
		Long t = System.currentTimeMillis();
		// Retries only outside page 2 and only when there is no connection. With the last check at
		// 10000, a pass at t=100000 waits, and a pass at t=130001 calls checkConnect.
		if (MenuMaster.curPage != 2 && !hasWeb()) {
			if((t - lastCheckOnline)>120000) {
				lastCheckOnline = System.currentTimeMillis();
				checkConnect("");
			}
		}
		if(hasWeb()){
			// The upload runs only while the flag is set and more than 60000 ms have passed, so a
			// failed send is retried a minute later at the earliest.
			if(checkPlayedGames && ( (t - lastCheckPlayedGames)>60000)) {
				lastCheckPlayedGames = System.currentTimeMillis();
				if (isLoggedIn()) {
					checkPlayedGames();
				} else {
					MConfig cfg = Factory.getMConfig();
					int activeId = cfg.optInt("activeId", -1);
					if(activeId>-1) {
					}
				}
			}
			// Deferred refresh of the first 12 of the user's own searches for this game, sent once
			// its scheduled time has passed.
			if(sendGetSearches>0 && sendGetSearches<t){
				getSearches(0, 12, "g:"+ Factory.getAsyncGameName()+"u:my");
				sendGetSearches = 0;
			}

			if (doStartGame != null && MenuMaster.blockSetPage == 0) {
				// The pending game is taken and cleared first, so a queued start runs exactly
				// once.
				RunningGameElement rge = doStartGame;
				doStartGame = null;
				final MUser user = OnlineWrapper.getActiveUser();
				int iAmId = 0;
				// Modus 5 must be set here because receiveData forwards board data only while
				// server.modus is 5.
				MenuMaster.server.setModus(5);
				// Finds the active user's seat as the index of onlineName in rge.spieler, for
				// example "c" in ["a","b","c"] gives 2. If the name is missing, the seat stays 0.
				for (int j = 0; j < rge.spieler.length; j++) {
					if (rge.spieler[j].equals(user.onlineName)) {
						iAmId = j;
						break;
					}
				}
				MenuMaster.setPage(2);
				MenuMaster.server.startAsyncGame(new AsyncGame(rge.spielId, rge.spieler, iAmId, 0, "", "", ""), user);
			}
		}
	}

	/**
	 * Account filled with nickname and password from a status 904 reply while register is true.
	 */
	MUser registerUser;
	/**
	 * Chooses which status branch sendEmailCodeDone follows: registration or email login.
	 */
	boolean register = false;

	@Override
	public void loginDone(JSONObject jo) {
		JSONObject content = null;
		// super runs first so that isLoggedIn already reflects this reply when it is broadcast and
		// checked.
		super.loginDone(jo);
		MenuBus.busBroadcast("BSWWeb.loginDone", isLoggedIn());
		// A failed login opens dialog 5 only for a 200 JSON reply whose "login" field is present
		// and not "done". If another modal is open, the dialog is queued through modalAfter. A
		// JSON error opens dialog 9.
		if (!isLoggedIn()) {
			try {
				if (jo.getInt("responsecode") == 200) {
					if (jo.getBoolean("isjson")) {
						content = jo.getJSONObject("content");
					}
					if (content != null) {
						if (content.has("login") && !content.getString("login").equals("done")) {
							if (MenuMaster.modalDialog == null) {
								OnlineWrapper.addModalDialog(5);
							} else {
								MenuMaster.modalAfter = 5;
							}
						}
					}
				}
			} catch (JSONException e) {
				Nativ.e("Login Fehler",e);
				OnlineWrapper.addModalDialog(9);
			}
		} else {
			// Actions stored while logged out are replayed now and cleared, so a repeated login
			// does not run them twice.
			if (copySearchAfterLogin != null) {
				copyAsyncSpielSuche(copySearchAfterLogin);
				copySearchAfterLogin = null;
			}
			if (deleteSearchAfterLogin != null) {
				deleteSearch(deleteSearchAfterLogin);
				deleteSearchAfterLogin = null;
			}
		}
	}

	@Override
	public void loadPlayerInfoDone(JSONObject jo) {
		super.loadPlayerInfoDone(jo);
		try {
			if (jo.getInt("responsecode") == 200) {
				if (jo.getBoolean("isjson")) {
					// Forwards the request payload together with the parsed content under the key
					// "info" to MenuBus listeners.
					MenuBus.busBroadcast("BSWWeb.newPlayerInfoDone", jo.getString("payload"), "info", jo.get("content"));
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle loadPlayerInfo response: " + e.getMessage());
		}
	}

	@Override
	public void loadUserPicDone(JSONObject jo) {
		super.loadUserPicDone(jo);
		try {
			if (jo.getInt("responsecode") == 200) {
				if (jo.getBoolean("isimage")) {
					// The same image goes to the online page, to OnlineWrapper and to the bus,
					// each keyed by the request payload.
					OnlineWrapper.getOnlinePage().newPlayerImage(jo.getString("payload"), (Image) jo.get("content"));
					OnlineWrapper.newPlayerImage(jo.getString("payload"), (Image) jo.get("content"));
					MenuBus.busBroadcast("BSWWeb.loadUserPicDone", jo.getString("payload"), "image", jo.get("content"));
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle loadUserPicDone response: " + e.getMessage());
		}
	}

	@Override
	public void createAsyncSpielSucheDone(JSONObject jo) {
		super.createAsyncSpielSucheDone(jo);
	}

	@Override
	public void copyAsyncSpielSucheDone(JSONObject jo) {
		super.copyAsyncSpielSucheDone(jo);
		try {
			if (jo.getInt("responsecode") == 200) {
				if (jo.getBoolean("isjson")) {
					JSONObject content = jo.getJSONObject("content");
					if ("OK".equals(content.getString("status"))) {
						// On status OK the online page gets the payload and the new search id from
						// data.id.
						OnlineWrapper.getOnlinePage().newAsyncGameSearch(jo.getString("payload"),
								content.getJSONObject("data").getString("id"));
						// With a websocket the refresh waits 3000 ms and rundo sends it, so a
						// reply at 50000 sends it after 53000. Without a websocket it is requested
						// at once.
						if(websocket!=null){
							sendGetSearches = System.currentTimeMillis()+3000;
						} else {
							getSearches(0, 12, "g:"+ Factory.getAsyncGameName()+"u:my");
						}
						OnlineWrapper.getOnlinePage().setSubmenu(3);
					}
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle createAsyncSpielSucheDone response: " + e.getMessage());
		}
	}

	@Override
	public void getSearches(int from, int count, String filter) {
		// Clearing the deferred marker here keeps rundo from sending a second, identical request.
		sendGetSearches = 0;
		super.getSearches(from, count, filter);
	}

	@Override
	public void getSearchesDone(JSONObject jo) {
		super.getSearchesDone(jo);
		try {
			if (jo.getInt("responsecode") == 200) {
				if (jo.getBoolean("isjson")) {
					// The payload holds the [from, count] of the request that produced this reply.
					int[] fromCount = (int[]) jo.get("payload");
					JSONArray data = jo.getJSONObject("content").getJSONArray("data");
					OnlineController ctrl = (OnlineController) MenuHandler.getController("onlineController");
					ctrl.newSearches(fromCount[0], fromCount[1], data);
					// Paging: a full page means more rows may follow. For example, from 0 with
					// count 12 and 12 rows requests from 12, while 5 rows stops. The filter is
					// taken again from everything after "filter=" in the url.
					if (data != null && data.length() >= fromCount[1]) {
						String url = jo.getString("url");
						String s = "";
						if (url.indexOf("filter=") > -1) {
							s = url.substring(url.indexOf("filter=") + 7);
						}
						getSearches(fromCount[0] + fromCount[1], fromCount[1], s);
					}
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle getSearchesDone response: " + e.getMessage());
		}
	}

	@Override
	public void getActiveGamesDone(JSONObject jo) {
		super.getActiveGamesDone(jo);
		try {
			if (jo.getInt("responsecode") == 200) {
				if (jo.getBoolean("isjson")) {
					int[] fromCount = (int[]) jo.get("payload");
					JSONArray data = jo.getJSONObject("content").getJSONArray("data");
					OnlineController ctrl = (OnlineController) MenuHandler.getController("onlineController");
					ctrl.newGames(fromCount[0], fromCount[1], data);
					// Same paging as getSearchesDone but without a filter: a full page requests
					// from+count with the same count.
					if (data != null && data.length() >= fromCount[1]) {
						getActiveGames(fromCount[0] + fromCount[1], fromCount[1]);
					}
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle getActiveGamessDone response: " + e.getMessage());
		}
	}

	@Override
	public void deleteSearchDone(JSONObject jo) {
		super.deleteSearchDone(jo);
	}

	@Override
	public void modifySpielerAsyncSpielSucheDone(JSONObject jo) {
		super.modifySpielerAsyncSpielSucheDone(jo);
		try {
			if (jo.getInt("responsecode") == 200) {
				if (jo.getBoolean("isjson")) {
					// Any 200 JSON reply, whatever its content status, reloads the first 12 of the
					// user's own searches.
					getSearches(0, 12, "g:"+ Factory.getAsyncGameName()+"u:my");
				}
			}
		} catch (JSONException e) {
			Nativ.e("Could not handle modifySpielerAsyncSpielSucheDone response: " + e.getMessage());
		}
	}

	@Override
	public void onStartAsyncGame(RunningGameElement rge) {
		super.onStartAsyncGame(rge);
		((GamePage) MenuMaster.backGrounds[1]).board.initBoard();
		// After the board is reset, the page stack is rebuilt as 0 then 2, so leaving the game
		// goes back to page 0 and not to earlier menus.
		MenuMaster.pageStack.removeAllElements();
		MenuMaster.pageStack.addElement(0);
		MenuMaster.pageStack.addElement(2);
	}

	@Override
	public void newAsyncSearchInfo(String id, int typ, Vect v) {
		super.newAsyncSearchInfo(id, typ, v);
		// Rebroadcasts the search info as key and value pairs "id", "typ" and "vect", with an
		// empty payload.
		MenuBus.busBroadcast("newAsyncSearchInfo", "", "id", id, "typ", typ, "vect", v);
	}

	public void sendEmailCode(String email, String code) {
		if (user != null) {
			// Async is created lazily and only when both the name and the password are non-empty.
			if (user.async == null) {
				if (user.onlineName != null && !user.onlineName.isEmpty() && user.onlinePwd != null && !user.onlinePwd.isEmpty()) {
					user.async = new Async( Factory.getAsyncGameName(), user.onlineName, user.onlinePwd);
				}
			}
			// Still without Async, the login is abandoned. The log names which credential failed
			// and shows the password only by length, for example "name is empty, password=null".
			if (user.async == null) {
				String name = "";
				if (user.onlineName == null) {
					name = "=null";
				} else if (user.onlineName.isEmpty()) {
					name += " is empty";
				} else {
					name += "=" + user.onlineName;
				}
				String s = "";
				if (user.onlinePwd == null) {
					s = "=null";
				} else if (user.onlinePwd.isEmpty()) {
					s += " is empty";
				} else {
					s += ".length=" + user.onlinePwd.length();
				}
				loggingIn = false;
				Nativ.w("Could not login: name" + name + ", password" + s);
			} else {
				try {
					// loggingIn is set only before a login, and only when the online name equals
					// the stored loginEmail.
					if (!loggedIn) {
						if (user.onlineName.equals(TheMindMConfig.get().optString("loginEmail"))) {
							loggingIn = true;
						}
					}
					// With a code, the request validates it and adds name, password and loginCode
					// only when already logged in. Without a code, it always sends the
					// credentials, which asks the server for a code.
					if (code != null) {
						String req="get=emailcode&email=" + enc(email)
								+ "&validateCode=" + code + "&app=" + Factory.getAsyncGameName() + "&lang=" + MenuMaster.language;
						if(loggedIn){
							req += "&name=" + enc(user.getOnlineName()) + "&pass=" + enc(user.getOnlinePwd())
									+ "&loginCode=" + TheMindMConfig.get().optString("loginCode");
						}
						request("sendEmailCodeDone", ajax[FactoryImpl.ASYNC_CONNECT_TYPE] + req,null,false);
					} else {
						request("sendEmailCodeDone", ajax[FactoryImpl.ASYNC_CONNECT_TYPE] + "get=emailcode&email=" + enc(email)
								+ "&name=" + enc(user.getOnlineName()) + "&pass=" + enc(user.getOnlinePwd()) + "&loginCode="
								+ TheMindMConfig.get().optString("loginCode") + "&app=" + Factory.getAsyncGameName() + "&lang=" + MenuMaster.language,
								null, false);
					}
				} catch (Exception e) {
					Nativ.w("Could not login: " + e.getMessage());
					loggingIn = false;
				}
			}
		}

	}

	public void sendEmailCodeDone(JSONObject jo) {
		try {
			if (jo.getInt("responsecode") == 200) {
				JSONObject content = null;
				if (jo.getBoolean("isjson")) {
					content = jo.getJSONObject("content");
				}
				if (content != null) {
					// status stays -1 when the reply has none, so no branch below matches.
					int status = -1;
					if (content.has("status")) {
						status = content.getInt("status");
					}
					// Email login path. Status 202 replaces the modal with dialog 10, stores
					// loginEmail and loginValid, and writes the config. Status 902 clears both and
					// shows dialog 11 without writing. Status 200 clears them, stores the email,
					// writes, closes the modal and uploads the config. Every status then returns.
					if (!register) {
						if (status == 202) {
							MenuMaster.delModalDialog();
							MenuMaster.addModalDialog(10);
							String t = MenuMaster.getText("Dialog_10_confirm");
							// The confirm text is formatted with the "name" field of the reply
							// before dialog 10 shows it.
							t = Pkg.GAMES.f(t, content.getString("name"));
							((DialogView) MenuMaster.modalDialog).setText(t);
							TheMindMConfig fc = TheMindMConfig.get();
							fc.set("loginEmail", content.getString("email"));
							fc.set("loginValid", content.getLong("valid"));
							MenuData.writeConfig();
						} else if (status == 905) {
						} else if (status == 902) {
							TheMindMConfig fc = TheMindMConfig.get();
							fc.set("loginEmail", "");
							fc.set("loginValid", 0);
							MenuMaster.addModalDialog(11);
						} else if (status == 200) {
							TheMindMConfig fc = TheMindMConfig.get();
							fc.set("loginEmail", "");
							fc.set("loginValid", 0);
							fc.set("email", "-reset-");
							fc.set("email", content.getString("email"));
							MenuData.writeConfig();
							MenuMaster.delModalDialog();
							doConfigUpdate(true);
						}
						return;

					} else {
						// Registration path. Status 904 fills registerUser and stores loginCode
						// and email, then hands the same reply to loginDone. Any other status
						// shows dialog 2 only when the stored loginValid lies before now.
						if (status == 904) {
							registerUser.onlineName = content.getString("nickname");
							registerUser.onlinePwd = content.getString("pass");
							TheMindMConfig fc = TheMindMConfig.get();
							fc.set("loginCode", content.getString("code"));
							fc.set("email", content.getString("email"));
							fc.set("loginEmail", "");
							fc.set("loginValid", 0);
							loginDone(jo);
							return;
						} else {
							if(TheMindMConfig.get().optLong("loginValid") < System.currentTimeMillis()){
								MenuMaster.addModalDialog(2);
							}
						}
					}
				}

			}
		} catch (JSONException e) {
			Nativ.e("Could not handle login response: " + e.getMessage());
		}
		// Reached only for replies without status 200, without JSON content, on the register path
		// without 904, or after a JSON error.
		requestAfterLogin = null;
		// the response holds the request url with the password, so only the code is logged
		Nativ.d("Login done: " + jo.optInt("responsecode"));
	}

	public void doConfigGet(boolean forceIfLocalConfigIsNotChanged) {
		// Fetches only for a user who is logged in, and only when forced or when the local config
		// is flagged as modified. The reply goes to doConfigGetDone.
		if (user != null && loggedIn) {
			lastOnlineUpdate = System.currentTimeMillis();
			boolean modified = Factory.getMConfig().optBoolean("modifiedSinceLastOnlineCompare", false);
			if(forceIfLocalConfigIsNotChanged || modified ){
				try {
						request(this, "doConfigGetDone",
							ajax[FactoryImpl.ASYNC_CONNECT_TYPE] + "get=configget&app=" + Factory.getAsyncGameName() + "&lang=" + MenuMaster.language,
							null, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void doConfigGetDone(JSONObject jo) {
		if (jo.optInt("responsecode") == 200) {
			JSONObject content = null;
			if (jo.optBoolean("isjson", false)) {
				content = jo.optJSONObject("content");
			}
			boolean prefServer = false;
			if (content.optInt("status") == 200) {
				JSONObject server = content.optJSONObject("config");
				MConfig client = Factory.getMConfig();
				// The defaults differ (-2 against -1), so a stamp missing on both sides never
				// counts as equal and leads to an upload.
				long sTime = server.optLong("lastOnlineUpdate", -2);
				long cTime = client.optLong("lastOnlineUpdate", -1);
				// Equal stamps with no local change end here, without writing the config.
				if(sTime==cTime && !Factory.getMConfig().optBoolean("modifiedSinceLastOnlineCompare", false)){
					return;
				}
				// Only a strictly newer server stamp wins. For sServer=5000 and client=4000 the
				// client copies the listed fields it finds and takes stamp 5000. For 4000 against
				// 5000, or equal stamps with local changes, the local config is uploaded.
				if (sTime > cTime) {
					prefServer = true;
				}
				boolean updateServer = false;
				boolean updateClient = false;
				if (prefServer) {
					updateClient = true;
					client.set("lastOnlineUpdate", sTime);
					if (server.has("sound")) {
						client.set("sound", server.optBoolean("sound"));
					}
					if (server.has("backgroundMusic")) {
						client.set("backgroundMusic", server.optBoolean("backgroundMusic"));
					}
					if (server.has("backgroundMusicName")) {
						client.set("backgroundMusicName", server.optString("backgroundMusicName"));
					}
					if (server.has("music")) {
						client.set("music", server.optBoolean("music"));
					}
					if (server.has("rightHanded")) {
						client.set("rightHanded", server.optBoolean("rightHanded"));
					}
					if (server.has("showHelp")) {
						client.set("showHelp", server.optBoolean("showHelp"));
					}
					if (server.has("email")) {
						client.set("email", server.optString("email"));
					}
					if (server.has("animations")) {
						client.set("animations", server.optBoolean("animations"));
					}
					if (server.has("language")) {
						client.set("language", server.optString("language"));
					}
					if (server.has("loginEmail")) {
						client.set("loginEmail", server.optString("loginEmail"));
					}
					if (server.has("loginValid")) {
						client.set("loginValid", server.optLong("loginValid"));
					}
					if (server.has("loginCode")) {
						client.set("loginCode", server.optString("loginCode"));
					}
				} else {
					updateServer = true;
				}
				if (updateClient) {
					MenuData.writeConfig();
				}
				if (updateServer) {
					doConfigUpdate(true);
				}
			} else {
				Nativ.w("configUpdate statusCode is " + content.optInt("status"));
			}

			// Written on every 200 reply that gets past the early return, including a non-200
			// status.
			MenuData.writeConfig();
		}
	}

	public void doConfigUpdate(boolean forceIfLocalConfigIsNotChanged) {
		if (user != null && loggedIn) {
			try {
				JSONObject update = new JSONObject();
				boolean modified = Factory.getMConfig().optBoolean("modifiedSinceLastOnlineCompare", false);
				// The whole local MConfig is attached as "config". It is sent only when forced or
				// when the config is flagged modified.
				update.put("config", Factory.getMConfig());
				if(forceIfLocalConfigIsNotChanged || modified ){
					try {
						request(this, "doConfigUpdateDone",
							ajax[FactoryImpl.ASYNC_CONNECT_TYPE] + "get=configupdate&app=" + Factory.getAsyncGameName() + "&lang=" + MenuMaster.language,
							null, update, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void doConfigUpdateDone(JSONObject jo) {
		if (jo.optInt("responsecode") == 200) {
			JSONObject content = null;
			if (jo.optBoolean("isjson", false)) {
				content = jo.optJSONObject("content");
			}
			if (content.optInt("status") == 200) {
				// The config the server returns overwrites the local values through updateAll and
				// is then written to storage.
				Factory.getMConfig().updateAll(content.optJSONObject("config"));
			} else {
				Nativ.w("configUpdate statusCode is " + content.optInt("status"));
			}
			MenuData.writeConfig();
		}
	}

	@Override
	public void registerResult(int code, String message) {
		// Acts only while the open modal has actionId 23. Codes 8 to 11 go to errText[0], codes 3
		// and 4 to errText[1] and all others to errText[2]; code 9, for example, fills slot 0.
		DialogView d = (DialogView) MenuMaster.modalDialog;
		if (d != null) {
			if (d.actionId == 23) {
				switch (code) {
				case 8:
				case 9:
				case 10:
				case 11:
					d.errText[0] = message;
					break;
				case 3:
				case 4:
					d.errText[1] = message;
					break;
				default:
					d.errText[2] = message;
				}
				d.repaint();
			}
		}
	}

	public void addPlayedGame(boolean solo, int[] score) {
		TheMindMUser u = OnlineWrapper.getActiveUser();
		// Only users with both a name and a password have games queued.
		if (u.onlineName != null && !u.onlineName.isEmpty() && u.onlinePwd != null && !u.onlinePwd.isEmpty()) {
			// One file line per game: time, solo, then each score, separated by spaces, for
			// example "5000 false 12 7".
			String newGame = System.currentTimeMillis() + " " + solo;
			for (int i = 0; i < score.length; i++) {
				newGame += " " + score[i];
			}
			Vector<String> pg = Nativ.readFile("playedGames");
			pg.add(newGame);
			Nativ.writeText("playedGames", pg);
			// Resetting the stamp and setting the flag makes the next rundo pass send the game
			// without the 60000 ms wait.
			lastCheckPlayedGames = 0;
			checkPlayedGames = true;
		}

	}

	public void checkPlayedGames() {
		// The flag is cleared before sending, so rundo does not resend while a request is open;
		// checkPlayedGamesDone sets it again.
		checkPlayedGames = false;
		lastCheckPlayedGames = System.currentTimeMillis();
		TheMindMUser u = OnlineWrapper.getActiveUser();
		if (u.onlineName != null && !u.onlineName.isEmpty() && u.onlinePwd != null && !u.onlinePwd.isEmpty()) {
			Vector<String> pg = Nativ.readFile("playedGames");
			if (!pg.isEmpty()) {
				String game = pg.elementAt(0);
				String[] parts = game.split(" ");
				// Only the first queued line is sent. "5000 false 12 7" becomes {time:5000,
				// solo:false, score0:12, score1:7}. A number that fails to parse is caught, which
				// leaves the line queued and the flag cleared.
				if (parts.length >= 3) {
					JSONObject jo = new JSONObject();
					try {
						String[] keys = new String[parts.length];
						keys[0] = "time";
						keys[1] = "solo";
						for (int i = 0; i < parts.length; i++) {
							if (i == 0) {
								jo.put(keys[i], Long.valueOf(parts[i]));
							} else if (i == 1) {
								jo.put(keys[i], Boolean.valueOf(parts[i]));
							} else {
								jo.put("score" + (i - 2), Integer.valueOf(parts[i]));
							}
						}
						try {
							// The raw line goes as payload so the response handler can remove
							// exactly that line.
							request(this, "checkPlayedGamesDone", ajax[Factory.getAsyncConnectType()]
									+ "get=appgameplayed&app=" + Factory.getAsyncGameName() + "&lang=" + MenuMaster.language, game, jo, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Lines with fewer than three parts are discarded, and the flag is set so the
					// next line gets its turn.
					pg.remove(0);
					Nativ.writeText("playedGames", pg);
					checkPlayedGames = true;
					return;
				}
			}
		}
	}

	public void checkPlayedGamesDone(JSONObject jo) {
		// The file is reread because lines may have been added since the send, and size records
		// its length before any removal.
		Vector<String> pg = Nativ.readFile("playedGames");
		int size = pg.size();
		if (jo.optInt("responsecode") == 200) {
			JSONObject content = null;
			if (jo.optBoolean("isjson", false)) {
				content = jo.optJSONObject("content");
			}
			// On OK the first line equal to the payload is removed and the file rewritten. A new
			// highscore also pulls the server config with doConfigGet(true).
			if (content != null && content.optString("status").equals("OK")) {
				String payload = jo.optString("payload");
				for (int i = 0; i < size; i++) {
					if (pg.get(i).equals(payload)) {
						pg.remove(i);
						Nativ.writeText("playedGames", pg);
						break;
					}
				}
				if (content.optBoolean("newPersonalHighscore", false)) {
					ToastView.toast(MenuMaster.getText("gameAddedHeader"), MenuMaster.getText("gameAddedHighscore"));
					doConfigGet(true);
				} else if (content.optBoolean("newHighscore", false)) {
					ToastView.toast(MenuMaster.getText("gameAddedHeader"),
							Pkg.GAMES.f(MenuMaster.getText("gameAddedMessagePlace"), content.optInt("place", 0)));
					doConfigGet(true);
				} else {
					ToastView.toast(MenuMaster.getText("gameAddedHeader"), MenuMaster.getText("gameAddedMessage"));
				}
			} else if (content != null && content.optString("status").equals("ERROR") && content.optString("message").equals("Not logged in")) {
				// With a known activeId the user logs in again, and the stamp is reset so the same
				// line is retried on the next rundo pass.
				int activeId = Factory.getMConfig().optInt("activeId", -1);
				if (activeId > -1) {
					MUser u = MUser.user.get(activeId);
					MenuMaster.bswWeb.login(u);
					checkPlayedGames = true;
					lastCheckPlayedGames = 0;
					return;
				}
			}
		}
		// The flag follows what remains in the file. If a line was removed and more remain, the
		// next goes at once: 3 lines with OK leaves 2, and one of them is sent on the next pass. A
		// failure waits the full 60000 ms.
		checkPlayedGames = !pg.isEmpty();
		if(checkPlayedGames && size!=pg.size()){
			lastCheckPlayedGames = 0;
		}
	}

	@Override
	public void onError(JSONObject jo) {
		super.onError(jo);
		// Errors whose payload is "checkConnect" stay silent, because rundo repeats that check
		// anyway.
		if(jo!=null){
			if(jo.has("responsecode") && jo.has("payload")){
				try {
					if(jo.getString("payload").equals("checkConnect")){
						return;
					}
				} catch (Exception e) {
				}
			}
		}
		try {
			jo.getInt("responsecode");
		} catch (Exception e) {
		}
		// Dialog 9 is shown everywhere except on page 1 while server.modus is 0.
		if (MenuMaster.curPage != 1 || MenuMaster.server.modus != 0) {
			OnlineWrapper.addModalDialog(9);
			DialogView dia = (DialogView) MenuMaster.modalDialog;
			if (dia != null) {
				String txt = dia.getText();
				try {
					// The server's responsemessage is appended after a "|" separator.
					txt += "|" + jo.getString("responsemessage");
				} catch (JSONException e) {
				}
				// Only a server's answer adds its message; without a connection the text says it all.
				if (jo.optInt("responsecode") != 0 && dia.getId() == 9)
					dia.setText(txt);
			}
		}
	}

	public void getHighscoreLists(Highscores page, boolean archiv, boolean silent) {
		String name = null;
		// The name is sent only when both the name and the password are non-empty; otherwise the
		// lists are requested without one.
		if (user != null) {
			name = user.onlineName;
		}
		if (name != null) {
			if (name.isEmpty() || user.onlinePwd == null || user.onlinePwd.isEmpty()) {
				name = null;
			}
		}
		try {
			// The request names getHighscoreListsDone by reflection and carries the page as
			// payload, so the reply can reach it. It runs through MenuMaster.doAsync.
			MenuMaster.doAsync(new BSWWeb.BSWRequest(this, this, getClass()
					.getMethod("getHighscoreListsDone", JSONObject.class),
					webUrl[Factory.getAsyncConnectType()] + ajax[Factory.getAsyncConnectType()]
							+ "get=apphighscorelists&app=" + Factory.getAsyncGameName()
							+ (name != null ? "&name=" + enc(name) : "") + (archiv ? "&archiv=true" : ""),
					page, null, silent));
		} catch (Exception e) {
			// If building or queueing fails, the page still gets an ERROR status object so it can
			// stop waiting.
			try {
				page.setHighscores(new JSONObject("{'status':'ERROR'}"));
			} catch (JSONException e1) {
			}
			e.printStackTrace();
		}
	}

	public void getHighscoreListsDone(JSONObject jo) {
		if (jo.optInt("responsecode") == 200) {
			JSONObject object = null;
			if (jo.optBoolean("isjson", false)) {
				object = jo.optJSONObject("content");
			}
			// On OK the page that came back as payload receives the whole content object.
			if (object != null && object.optString("status").equals("OK")) {

				((Highscores) jo.opt("payload")).setHighscores(object);

				return;
			}

		}
		try {
			// Any other reply shows dialog 9 and gives the payload page an ERROR status object.
			OnlineWrapper.addModalDialog(9);
			((Highscores) jo.opt("payload")).setHighscores(new JSONObject("{'status':'ERROR'}"));
		} catch (JSONException e) {
		}
	}

	/**
	 * Mirrors the websocket state; it is set before the super calls run.
	 */
	public boolean websocketConnected = false;

	@Override
	public void websocketOpened() {
		websocketConnected = true;
		super.websocketOpened();
	}

	@Override
	public void websocketClosed() {
		websocketConnected = false;
		super.websocketClosed();
	}
	
	@Override
	public void receiveData(Data dat) {
		// A type 5 message holds the game id first and an inner type second. A type 5 message with
		// only an id falls through unchanged.
		if(dat.typ==5){
			String spielId = (String) dat.v.elementAt(0);
			if(dat.v.size()>1) {
				int typ = (Integer) dat.v.elementAt(1);
				// Data of the last online game is dropped while a local game runs on the board.
				if(!spielId.equals(currentGameId) || MenuMaster.server.modus!=5){
					// Messages for another game, or those arriving outside modus 5, are buffered
					// only while no game is current. When a game is current they are dropped, and
					// both cases return.
					if(currentGameId==null){
						// in Buffer schreiben
						Vector<Data> v = dataBuffer.get(spielId);
						if(v==null){
							v = new Vector<Data>();
							dataBuffer.put(spielId, v);
						}
						v.add(dat);
					}
					return;
				} else {
					// For the current game the inner type replaces typ and the first two elements
					// are removed. For example ["g1", 120, "TheMindBoard", x] becomes typ 120 with
					// ["TheMindBoard", x].
					dat.typ=typ;
					dat.v.removeElementAt(0);
					dat.v.removeElementAt(0);
					// Inner types from 100 to 4999 go to the board. Others continue as ordinary
					// messages with the inner type.
					if(typ>=100 && typ<5000){
						handleGameData(dat);
						return;
					}
				}
			}
		}
		// When the current page is a TheMindBasePage, a copy of the message is queued in wsMsg and
		// the page repainted before super handles the original.
		if(MenuMaster.backGrounds[MenuMaster.curPage] instanceof TheMindBasePage){
			TheMindBasePage bp = (TheMindBasePage) MenuMaster.backGrounds[MenuMaster.curPage];
			Data d = new Data();
			d.typ = dat.typ;
			for(int i=0; i<dat.v.size(); i++){
				d.v.addElement(dat.v.elementAt(i));
			}
			TheMindBasePage.wsMsg.add(bp.new Test(d));
			bp.repaint();
		}
		super.receiveData(dat);
	}
	
	public void handleGameData(Data dat){
		// The first element names the board and is removed. Only "TheMindBoard" is forwarded, as
		// board 0, and other names are ignored.
		String board = (String)dat.v.elementAt(0);
		dat.v.removeElementAt(0);
		if(board.equals("TheMindBoard")){
			MenuMaster.server.dataToBoard(0, dat.typ, dat);
		}
	}

}
