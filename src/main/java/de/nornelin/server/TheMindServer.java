/*
 * Runs a game of The Mind on top of the generic Server, adding bot support, local save and
 * restore, and progress tracking for mode 5. start registers every seat through addPlayer, which
 * flags bot seats on the TheMindPadInformer; only after that does initRestart create a KiRunner,
 * so the runner sees the bots. After each tick, rundo hands one KiRunner step to a background
 * task. saveLocalGame and loadLocalGame write and read the game and MenuData.spiel in the same
 * order. dataToBoard counts a finished mode 5 game toward an achievement.
 */
package de.nornelin.server;

import de.nornelin.game.TheMindBoard;
import de.nornelin.game.TheMindPadInformer;
import de.nornelin.game.ki.KiRunner;
import de.nornelin.game.ki.TheMindKi;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindMUser;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class TheMindServer extends Server{
	
	public static final int GAME_MODE_SINGLE_PLAYER=0;
	public static final int GAME_MODE_MULTI_PLAYER_PASS_AND_PLAY=1;  //multiple players on one device
	public static final int GAME_MODE_MULTI_PLAYER_WLAN=2; //sync multiplayer in WLAN
	public static final int GAME_MODE_MULTI_PLAYER_INTERNET=3; //online games
	public static final int GAME_MODE_MULTI_PLAYER_TURNBASED=4; //Online Games in Turns
	/**
	 * Only read or written through setGameMode and getGameMode.
	 */
	int gameMode=GAME_MODE_SINGLE_PLAYER;
	
	/**
	 * Low byte of the last phase seen in type 700 data in mode 5; it starts at 0.
	 */
	int phase;
	private static AtomicInteger fileCounter = new AtomicInteger(0);
	
	public TheMindPadInformer getGame()
	{
		return (TheMindPadInformer) localGame;
	}
	
	public TheMindBoard getBoard()
	{
		return (TheMindBoard) localBoard;
	}

	@Override
	public boolean addPlayer(MUser user, int type, int position) {
		boolean ret=super.addPlayer(user, type, position);
		// Only bot seats are cast to TheMindKi, and the flags set here let initRestart start a
		// KiRunner.
		if(ret && player.get(position).isKI())
		{
			TheMindPadInformer game=getGame();
			game.isKi[position]=true;
			game.hasKi=true;
			game.kiPlayer[position]=(TheMindKi) player.get(position);
			game.kiPlayer[position].setKiPl(position,user.bot);
		}
		return ret;
	}
	
	@Override
	public void start(MSpiel spiel) {
		localGame.player.clear();
		setModus(spiel.getModus());
		MUser u[]=spiel.getPlayer();
		for(int i=0;i<u.length;i++)
		{
			if(u[i]!=null) {
				// In mode 5, users with async set get type 0 and the rest type 2. In other modes,
				// bot -1 gives 0, -2 gives 4 and any other value gives 1.
				if(spiel.getModus()==5)
				{
					addPlayer(u[i],u[i].async!=null?0:2,i);
				}
				else
				{
					addPlayer(u[i],u[i].bot==-1?0:(u[i].bot==-2?4:1),i);
				}
			}
		}
		// Players must be added before this call so that initRestart's isHasKI check sees the
		// bots.
		super.start(spiel);
		initRestart(spiel);
	}
	
	@Override
	public void initRestart(MSpiel spiel) {
		super.initRestart(spiel);
		TheMindPadInformer game=getGame();
		if(game.isHasKI())
		{
			game.kirun=new KiRunner();
			game.kirun.setGame(game);
			getGame().initKIPlay();
		}
	}

	/**
	 * Lets only one background KiRunner step run at a time; it is cleared before doAsync and set
	 * again when the step ends.
	 */
	boolean finished=true;
	@Override
	public void rundo() {
		// Each tick pushes the next async peek one second ahead, while dataToGame may push it 30
		// seconds ahead.
		nextAsyncPeek=System.currentTimeMillis()+1000;
		asyncSendData.clear();
		super.rundo();
		if(getGame().kirun!=null && getGame().kirun.done && finished)
		{
			finished=false;
			MenuMaster.doAsync(new Runnable(){

				@Override
				public void run() {
					if(getGame().kirun!=null) getGame().kirun.rundo();
					finished=true;
				}
				
			});
		}
	}
	
	public void setGameMode(int gameMode) {
		this.gameMode = gameMode;
	}
	public int getGameMode() {
		return gameMode;
	}
	
	@Override
	public int getConnectionLostDialog() {
		return 5;
	}
	
	/**
	 * Replaces the KiRunner like initRestart does, but without calling super.initRestart.
	 */
	public void restartKIs(MSpiel spiel)
	{
		TheMindPadInformer game=getGame();
		if(game.isHasKI())
		{
			game.kirun=new KiRunner();
			game.kirun.setGame(game);
			game.initKIPlay();
		}
	}
	
	public void saveLocalGame()
	{
		ObjectOutputStream oos=null;
		try
		{
			List<GameReceiver> gr = localGame.getReceiverArray();
			// Receivers are deregistered before writing; loadLocalGame then registers freshly
			// created players.
			for(GameReceiver r:gr)localGame.deregister((ServerThread) r);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(localGame);
			// Written after the game, and loadLocalGame reads it back in that order.
			oos.writeObject(MenuData.spiel);
			byte[] out = baos.toByteArray();
			Nativ.writeBytes("localGame",out);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public static void saveLocalGameAndContinue(SpielInformer game)
	{
	}
	
	public boolean loadLocalGame()
	{
		ObjectInputStream ois = null;
		try
		{
			byte[] bytes=Nativ.readBytes("localGame");
			// A missing save gives false, and so does any exception while reading.
			if(bytes==null)return false;
			ByteArrayInputStream bais =  new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bais);
			localGame=(SpielInformer)ois.readObject();
			MenuData.spiel=(MSpiel)ois.readObject();
			player.clear();
			localGame.player.clear();
			// pos counts null slots too, so playing matches the seat index: for players A, null,
			// B, B plays 2.
			int pos=0;
			for(MUser u:MenuData.spiel.getPlayer())
			{
				if(u!=null) {
					// The same types as start gives outside mode 5.
					ServerThread st=Factory.createPlayer(u.bot==-1?0:(u.bot==-2?4:1),u);
					player.add(st);
					localGame.register(st);
					localGame.join(st);
					st.playing=pos;
				}
				pos++;
			}
			restartKIs(MenuData.spiel);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}
	
	@Override
	public void dataToBoard(int id,int typ,Data dat) {
		super.dataToBoard(id, typ, dat);
		if(typ==700 && modus==5)
		{
			// Element 2 carries phase|round<<8; its low byte is the phase, and work is done only
			// when it changes, so a repeated phase 7 counts once.
			int newPhase=(Integer)dat.v.elementAt(2)&0xFF;
			if(newPhase!=phase) {
				phase=newPhase;
				if(phase==7)
				{
					
					boolean changed=false;
					TheMindMUser user=OnlineWrapper.getActiveUser();
					// Runs only for an active user whose bot value is negative.
					if(user!=null && user.bot<0) {
						//only do this for users
						
						int level=0;
						
						String achievementId="asyncPlayed";
						MAchievement ach=MAchievement.getAchievement(achievementId);
						JSONObject ap=user.getProgress().optJSONObject(achievementId);
						int[] targets=ach.getTargets();
						// cur is the stored progress plus this game; with targets 1, 5, 10 and
						// progress 4, cur is 5 and level becomes 2.
						int cur=ap.optInt("progress", 0)+1;
						for(int i=0;i<targets.length;i++)
						{
							if(targets[i]<=cur) {
								level++;
							}
						}
						changed|=TheMindPadInformer.levelFullfilled(ap,user,level);
						changed|=TheMindPadInformer.updateProgress(ap,user,cur,false);
					}
					
					// Data and config are written only when either helper reports a change.
					if(changed)
					{
						MenuData.writeData();
						MenuData.writeConfig();
					}
				}
				
			}
		}
	}

	@Override
	public void dataToGame(int id,int typ,Data dat) {
		super.dataToGame(id, typ, dat);
		if(modus==5) {
			if(MenuMaster.bswWeb!=null && MenuMaster.bswWeb.loggedInWebsocket) {
				nextAsyncPeek=System.currentTimeMillis()+30000;//peek in 30 sek
			}
		}
	}
}
