/*
 * Extends the base informer with per-seat flags for computer players and evaluates achievements
 * for human users at game end, after each card play and after a lost life. Each check looks up the
 * user by the seat's name and skips missing users and users whose bot value is zero or more. It
 * then counts how many thresholds in the achievement's target list the current value reaches and
 * records a higher level or better progress in the user's progress JSON. If anything changed, menu
 * data and config are written once at the end of the check.
 */
package de.nornelin.game;

import de.nornelin.game.ki.TheMindKi;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.TheMindMUser;

import java.io.Serializable;

import org.json.JSONObject;

public class TheMindPadInformer extends TheMindInformer implements Serializable {

	private static final long serialVersionUID = 4348047885192437241L;
	public boolean hasKi;
	/**
	 * Four fixed slots indexed by seat; reset replaces both arrays, so seat counts above four
	 * would overflow them.
	 */
	public boolean isKi[]=new boolean[4];
	public TheMindKi kiPlayer[]=new TheMindKi[4];
	
	public boolean isHasKI()
	{
		return hasKi;
	}
	/**
	 * True when any of the first anzMitSpieler seats is not flagged isKi and still holds at least
	 * one card.
	 */
	public boolean humanStillPlaying()
	{
		for(int i=0;i<anzMitSpieler;i++)
		{
			if(!isKi[i] && hand[i].size()>0)
				return true;
		}
		return false;
	}
	/**
	 * Game and win counts are raised for every found user, bots included, before the bot check;
	 * only human users then get achievement updates.
	 */
	public void checkAchievements(int[] punkte, int[] platz) 
	{		
		boolean changed=false;
		for(int pos=0;pos<spieler.length;pos++)
		{
			if(spieler[pos]==null)
				continue;
			TheMindMUser user=(TheMindMUser) MUser.getUser(spieler[pos].name);
			if(user==null)
				continue;
			user.incAnzSpiele();
			if(platz[pos]==1)
				user.incAnzSiege();
			if(user.bot>=0)
				continue;
			
			int level=0;
			boolean minVar;
			String achievementId="played";
			MAchievement ach=MAchievement.getAchievement(achievementId);
			JSONObject ap=user.getProgress().optJSONObject(achievementId);
			int targets[]=ach.getTargets();
			// Stored progress plus one, so "played" counts finished games; a missing value starts
			// from 0.
			int cur=ap.optInt("progress",0);
			cur++;
			minVar=false;
			
			// When "max" is false, lower values are better and a target counts once the value is
			// at or below it; e.g. max targets {1,10,50} with cur 10 give level 2.
			if(!ach.optBoolean("max",true))
				minVar=true;
			for(int i=0;i<targets.length;i++)
			{
				if((!minVar && targets[i]<=cur) || (minVar && targets[i]>=cur))
				{
					level++;
				}
			}
			changed|=levelFullfilled(ap,user,level);
			changed|=updateProgress(ap,user,cur,minVar);
			
			// Wins are only counted when lives remain at the end.
			if(leben>0)
			{
				level=0;
				achievementId="wins";
				ach=MAchievement.getAchievement(achievementId);
				ap=user.getProgress().optJSONObject(achievementId);
				targets=ach.getTargets();
				cur=ap.optInt("progress",0);
				cur++;
				minVar=false;
				if(!ach.optBoolean("max",true))
					minVar=true;
				for(int i=0;i<targets.length;i++)
				{
					if((!minVar && targets[i]<=cur) || (minVar && targets[i]>=cur))
					{
						level++;
					}
				}
				changed|=levelFullfilled(ap,user,level);
				changed|=updateProgress(ap,user,cur,minVar);
			}
			
			level=0;
			achievementId="lives";
			ach=MAchievement.getAchievement(achievementId);
			ap=user.getProgress().optJSONObject(achievementId);
			targets=ach.getTargets();
			// Uses the remaining lives directly instead of accumulating.
			cur=leben;
			minVar=false;
			if(!ach.optBoolean("max",true))
				minVar=true;
			for(int i=0;i<targets.length;i++)
			{
				if((!minVar && targets[i]<=cur) || (minVar && targets[i]>=cur))
				{
					level++;
				}
			}
			changed|=levelFullfilled(ap,user,level);
			changed|=updateProgress(ap,user,cur,minVar);
			
			if(leben>0)
			{
				level=0;
				achievementId="speed";
				ach=MAchievement.getAchievement(achievementId);
				ap=user.getProgress().optJSONObject(achievementId);
				targets=ach.getTargets();
				// Divides by 1000 and 60, truncating; e.g. 150000 becomes 2.
				cur=(int) (totalGameTime/1000/60);
				minVar=false;
				if(!ach.optBoolean("max",true))
					minVar=true;
				for(int i=0;i<targets.length;i++)
				{
					// Strict comparison here, unlike the other checks: with min targets {5,10},
					// cur 5 reaches only the 10 target.
					if((!minVar && targets[i]<cur) || (minVar && targets[i]>cur))
					{
						level++;
					}
				}
				changed|=levelFullfilled(ap,user,level);
				changed|=updateProgress(ap,user,cur,minVar);
			}
		}
		// Saves once after all seats, so several changes cause a single write.
		if(changed)
		{
			MenuData.writeData();
			MenuData.writeConfig();
		}
	}
	public void	checkCardsPlayedAchievements()
	{
		super.checkCardsPlayedAchievements();
		boolean changed=false;
		// anzCardPlayer of -1 means no player to evaluate; the bounds check also guards the array
		// access.
		if(anzCardPlayer>-1 && anzCardPlayer<spieler.length && spieler[anzCardPlayer]!=null)
		{
			TheMindMUser user=(TheMindMUser) MUser.getUser(spieler[anzCardPlayer].name);
			if(user==null)
				return;
			if(user.bot>=0)
				return;
		
			int firstrun=0;
			// soloStart only gets a value when stapelSize equals anzCardsPlayed; otherwise 0 is
			// evaluated.
			if(stapelSize==anzCardsPlayed)
				firstrun=anzCardsPlayed;
			// Round end means every hand among the active seats is empty; only then does soloEnd
			// get the run length.
			boolean rundenEnde=true;
			for(int i=0;i<anzMitSpieler;i++)
			{
				if(hand[i].size()!=0)		//other players have still cards
				{
					rundenEnde=false;
				}
			}
			int laststrun=0;
			if(rundenEnde)
				laststrun=anzCardsPlayed;
		
			int level=0;
			boolean minVar;
			
			String achievementId="soloStart";
			MAchievement ach=MAchievement.getAchievement(achievementId);
			JSONObject ap=user.getProgress().optJSONObject(achievementId);
			int targets[]=ach.getTargets();
			int cur=firstrun;
			minVar=false;
			if(!ach.optBoolean("max",true))
				minVar=true;
			for(int i=0;i<targets.length;i++)
			{
				if((!minVar && targets[i]<=cur) || (minVar && targets[i]>=cur))
				{
					level++;
				}
			}
			changed|=levelFullfilled(ap,user,level);
			changed|=updateProgress(ap,user,cur,minVar);
		
			level=0;
			achievementId="soloEnd";
			ach=MAchievement.getAchievement(achievementId);
			ap=user.getProgress().optJSONObject(achievementId);
			targets=ach.getTargets();
			cur=laststrun;
			minVar=false;
			if(!ach.optBoolean("max",true))
				minVar=true;
			for(int i=0;i<targets.length;i++)
			{
				if((!minVar && targets[i]<=cur) || (minVar && targets[i]>=cur))
				{
					level++;
				}
			}
			changed|=levelFullfilled(ap,user,level);
			changed|=updateProgress(ap,user,cur,minVar);
			
			level=0;
			achievementId="stafette";
			ach=MAchievement.getAchievement(achievementId);
			ap=user.getProgress().optJSONObject(achievementId);
			targets=ach.getTargets();
			// Uses the current consecutive-card count as the stafette value.
			cur=anzCardsPlayedInARow;
			minVar=false;
			if(!ach.optBoolean("max",true))
				minVar=true;
			for(int i=0;i<targets.length;i++)
			{
				if((!minVar && targets[i]<=cur) || (minVar && targets[i]>=cur))
				{
					level++;
				}
			}
			changed|=levelFullfilled(ap,user,level);
			changed|=updateProgress(ap,user,cur,minVar);
		}
		if(changed)
		{
			MenuData.writeData();
			MenuData.writeConfig();
		}
	}
	public void checkLostLivesAchievements(int curPl,int wegCount)
	{		
		boolean changed=false;
		super.checkLostLivesAchievements(curPl,wegCount);
				
		if(curPl>-1 && curPl<spieler.length && spieler[curPl]!=null)
		{
			TheMindMUser user=(TheMindMUser) MUser.getUser(spieler[curPl].name);
			if(user==null)
				return;
			if(user.bot>=0)
				return;
			
			int level=0;
			boolean minVar;
				
			String achievementId="destroy";
			MAchievement ach=MAchievement.getAchievement(achievementId);
			JSONObject ap=user.getProgress().optJSONObject(achievementId);
			int targets[]=ach.getTargets();
			// The destroy value is the wegCount passed in by the caller.
			int cur=wegCount;
			minVar=false;
			if(!ach.optBoolean("max",true))
				minVar=true;
			for(int i=0;i<targets.length;i++)
			{
				if((!minVar && targets[i]<=cur) || (minVar && targets[i]>=cur))
				{
					level++;
				}
			}
			changed|=levelFullfilled(ap,user,level);
			changed|=updateProgress(ap,user,cur,minVar);
	
			// lostLife is only evaluated in rounds 1 and 2, using the lives lost so far.
			if(round<=2)
			{
				level=0;
				achievementId="lostLife";
				ach=MAchievement.getAchievement(achievementId);
				ap=user.getProgress().optJSONObject(achievementId);
				targets=ach.getTargets();
				cur=lebenVerloren;
				minVar=false;
				if(!ach.optBoolean("max",true))
					minVar=true;
				for(int i=0;i<targets.length;i++)
				{
					if((!minVar && targets[i]<=cur) || (minVar && targets[i]>=cur))
					{
						level++;
					}
				}
				changed|=levelFullfilled(ap,user,level);
				changed|=updateProgress(ap,user,cur,minVar);
			}
		}
		if(changed)
		{
			MenuData.writeData();
			MenuData.writeConfig();
		}
	}
	
	/**
	 * Only raises the stored level and never lowers it; level 0 returns false at once. It fires a
	 * config event with the old and new level and calls showAchievement, and an exception is
	 * printed and reported as no change.
	 */
	public static boolean levelFullfilled(JSONObject fap,TheMindMUser user,int level)
	{
		if(level==0)
			return false;
		try
		{
			int l=fap.optInt("levelFullfilled", 0);
			if(l<level)
			{
				fap.put("levelFullfilled",level);
				Factory.getMConfig().fireConfigChangedEvent("progress."+user.onlineName+"."+fap.optString("achievementId")+".levelFullfilled",l,level);
				showAchievement(fap.optString("achievementId"),level);
				return true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * A missing progress defaults to the worst value for the direction, so the first call always
	 * stores; e.g. min mode, stored 12, new 9 stores 9, while new 15 leaves 12.
	 */
	public static boolean updateProgress(JSONObject fap, TheMindMUser user, int progress, boolean minVar)
	{
		try
		{
			int p=fap.optInt("progress", minVar ? Integer.MAX_VALUE : Integer.MIN_VALUE);
			if((minVar && p>progress) || ((!minVar && p<progress)))
			{
				fap.put("progress",progress);
				Factory.getMConfig().fireConfigChangedEvent("progress."+user.onlineName+"."+fap.optString("achievementId")+".progres",p,progress);
				return true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Empty here; levelFullfilled calls it for each level raise.
	 */
	public static void showAchievement(String id,int level)
	{
	}
	public void reset()
	{
		// Base state is reset first, then all computer-player flags and instances are cleared.
		super.reset();		
		isKi=new boolean[4];
		kiPlayer=new TheMindKi[4];
		hasKi=false;
	}
}
