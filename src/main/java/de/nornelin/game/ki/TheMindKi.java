/*
 * Simulates one computer player that plays by counting time. actCardToPlay is an imagined counter
 * that rises by one every randomised beat, and the player grabs, shows a face and finally plays
 * once the counter reaches its lowest hand card. gameEventSingleThread is the entry point and
 * routes each event to the beat check, the beat adaptation, round resets or the delayed sync,
 * start and wurfstern actions. Timing uses getSystemTimeMillis, which leaves out standby time, and
 * every move goes through sendAction to the informer.
 */
package de.nornelin.game.ki;

import de.nornelin.game.TheMindInformer;
import de.nornelin.game.TheMindPadInformer;
import de.nornelin.menu.MUser;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

import java.io.Serializable;
import java.util.Random;

public class TheMindKi extends ServerThread implements Serializable {
	
	public static final long waitSleepMean=2000l;
	public static final long waitSleepSD=1000;
	public static boolean  VERBOSE = false;
	
	/**
	 * Indexed by informer.round; getSpeedUp divides the result by 10, so round 0 with a human
	 * still playing gives 4+2=6 and a 1000 ms beat becomes 600 ms.
	 */
	public static final long speedUp[]={4,4,6,8,9,10,10,10,10,10,10,10,10,10,10};//10 for allways
	int plPos; //index of this player
    public TheMindKi st; //is used to send Events
	public long MINBEAT = 300; //don't play faster than this beat
	TheMindKi masterKI = null; //to be used when buying another ki to prevent free riding -> actually not used so far

	public long beatE = 1000;
	public long beatSD = 300;

	public long startBeatE = 1000;
	public long startBeatSD = 300;
	
	public long rundAvgBeat = 1000; //average beat
	public long lastCardBeat = 1000; //last card beat
	public long beatDifferenceTreshold = 500;  //difference from rundAvgBeat needed to perform a shift
	public long beatCorrectionAmount = 150; //make the beat change by that amount
	public long beatCorrectionFraction = 50; //percentage used to limit the correction
	public int beatCorrectionProb = 50;   //probability in percent to apply a correction
    
	public int actCardToPlay = 1;		 //int impl of card to play
	public long lastCardToPlayIncreaseAt = 0; //time of last increase of actCardToPlay
	public long nextCardToPlayAt = 0; //time of next planed increase of actCardToPlay
	//if you sleep or your PC dies your cards are planned to be already played 
	//!!CALCULATIONS ARE DONE IN MILLISECONDS NOT IN "COMPUTER TIME UNITS"
	
	public long targettimeWurfstern = 0;
	public long targettimeSync=0;
	public long targettimeStart=0;

	/**
	 * Seeded with the current time, so runs differ.
	 */
	protected Random randGen = new Random(System.currentTimeMillis());
	public int[] description = new int[3];

	/**
	 * Distance below the lowest card at which the player starts grabbing; doBeat redraws it as 0
	 * to 5.
	 */
	int grabDiff=5;
	public long lastFaceTime=0;
	public long lastEmotionTime=0;
	/**
	 * Total standby time subtracted from the clock.
	 */
	long deltaSub=0;
	/**
	 * Start of the current standby, or 0 when not in standby.
	 */
	long standbyTime=0;
	TheMindPadInformer informer;


	/**
	 * Keeps only the informer; the seat and level are set later through setKiPl.
	 */
	public TheMindKi(int playing, TheMindInformer informer, MUser activeUser) {
		super();
		
		this.informer=(TheMindPadInformer)informer;
		
	}

	/**
	 * An AI with an empty hand still answers in phase 5.
	 */
	public boolean needsToAnswer() {
		
		return informer.phase==5||informer.getHand(plPos).size()>0;
	}

	/**
	 * Levels 0 to 5 overwrite the beat presets, and any other level keeps the field defaults. The
	 * chosen values are saved as the start values that initRound pulls back toward.
	 */
	public void setKiPl(int playing,int level) {
		plPos = playing;

		if (level == 0) {  //dumm
			beatE=900;
			beatSD=300;
			beatDifferenceTreshold=300;
			beatCorrectionAmount=200;
			beatCorrectionProb=50;
			beatCorrectionFraction=100;

			description[0]=20;
			description[1]=20;
			description[2]=20;
			
		} else if (level == 1) { //mittel
			beatE=750;
			beatSD=200;
			beatDifferenceTreshold=200;
			beatCorrectionAmount=150;
			beatCorrectionProb=75;
			beatCorrectionFraction=70;

			description[0]=50;
			description[1]=40;
			description[2]=60;
			
		} else if (level == 2) {  //schlau
			beatE=600;
			beatSD=150;
			beatDifferenceTreshold=100;
			beatCorrectionAmount=150;
			beatCorrectionProb=100;
			beatCorrectionFraction=0;
			
			description[0]=75;
			description[1]=60;
			description[2]=80;
			
		} else if (level == 3) { //genau
			beatE=500;
			beatSD=50;
			beatDifferenceTreshold=200;
			beatCorrectionAmount=100;
			beatCorrectionProb=50;
			beatCorrectionFraction=50;
			
			description[0]=90;
			description[1]=90;
			description[2]=50;
			
		}
		else if (level == 4) {  //schlau und schnell aber ohne neu
			beatE=700;
			beatSD=150;
			beatDifferenceTreshold=100;
			beatCorrectionAmount=200;
			beatCorrectionProb=100;
			beatCorrectionFraction=50;
			
			description[0]=60;
			description[1]=70;
			description[2]=70;
			
		}else if (level == 5) {  //hyper ki
			beatE=500;
			beatSD=25;
			beatDifferenceTreshold=50;
			beatCorrectionAmount=400;
			beatCorrectionProb=100;
			beatCorrectionFraction=50;
			
			description[0]=90;
			description[1]=100;
			description[2]=90;

		}
		startBeatE=beatE;
		startBeatSD=beatSD;
	}



	/**
	 * Player actions from the runner arrive with position -1, so the pos!=plPos checks let them
	 * through. A card played by this AI leads to adaptation only when doBeat reports it.
	 */
	public void gameEventSingleThread(int type, int pos) {
		
		//changes to actual spielsituation
		
		if(type==TheMindInformer.ROUND_END){
			resetRound();	
		}
		if (type==TheMindInformer.PLAY_CARDS)
			adaptToGame(true); //game changed properly
		else if (type==TheMindInformer.CARD_PLAYED&&pos!=plPos){
			boolean cardPl=doBeat();
			if(cardPl)
				adaptToGame(true); //normal adapting
		}
		else if (type==TheMindInformer.STOPP&&pos!=plPos){
			if(doAction(0)) startSynch();
		}
		else if (type==TheMindInformer.DO_SYNCH){
			if(doAction(0)) startSynch();
		}
		else if (type==TheMindInformer.ALL_PLAYERS_READY){
			initRound();
			if(doAction(2)) stoppSynch();
		}
		else if (type==TheMindInformer.PLAYER_SYNC&&pos!=plPos) {
		}
		else if (type==TheMindInformer.PLAYER_UNSYNC&&pos!=plPos) {
		}
		else if (type==TheMindInformer.WURFSTERN_WISH&&pos!=plPos) {
			if(doAction(1)) playWurfstern();
		}

		// A wurfstern delay that has already been scheduled is checked again on every event, so it
		// fires on the first event after its time has passed.
		if(this.targettimeWurfstern>0){
			if(doAction(1)) playWurfstern();

		}


		
	}

	private void resetRound() {
		
		lastCardToPlayIncreaseAt=this.getSystemTimeMillis();
		nextCardToPlayAt=lastCardToPlayIncreaseAt+beatE;
		actCardToPlay=1;
		targettimeWurfstern = 0;
		targettimeSync=0;
	}

	/**
	 * Caps beatE at 1000 and then moves it back toward startBeatE by a Gaussian share. With beatE
	 * 800, start 600 and s=0.3 this gives 800-200*0.3*2/3=760.
	 */
	private void initRound() {

		if(beatE>= 1000) beatE=1000;

		double s=randGen.nextGaussian();
		// Adding 0.5 leaves some negative draws, so the beat can also drift further away from the
		// start.
		if(s<0) s+=0.5; //give a good chance to increase the avg beat
		if(s>2) s=2;
		beatE=(long)(beatE+(startBeatE-beatE)*s*2.0/3);
		beatSD=(long)(beatSD+(startBeatSD-beatSD)*s);
		if(VERBOSE)System.err.println("=================================================================================================== " +
				"=Changed KI "+plPos+" s="+s+" change of E="+((startBeatE-beatE)*s*2.0/3)+" change of SD="+((startBeatSD-beatSD)*s));
		lastCardToPlayIncreaseAt=this.getSystemTimeMillis();
		nextCardToPlayAt=lastCardToPlayIncreaseAt+beatE;
		// The counter resumes just above the last card already on the table.
		actCardToPlay=informer.getLastCardPlayed()+1;
		if(beatSD>beatE) beatSD=beatE;

		targettimeWurfstern = 0;
		targettimeSync=0;
	}

	/**
	 * Nudges beatE toward the observed average round beat when the gap exceeds the threshold. The
	 * step is beatCorrectionAmount, cut to diff plus beatCorrectionFraction percent of it when the
	 * amount is large enough. For level 5 with diff 100: bc=300, 300*100/100>=50, cor=150<400, so
	 * beatE moves by 150.
	 */
	private void adaptToGame(boolean cardPlayed) {
		
		calcAverageBeat();
		if(cardPlayed) actCardToPlay=informer.getLastCardPlayed();

		if(playesAlone())
			this.actCardToPlay=getMinCard();

		long diffOrg=rundAvgBeat-beatE;
		long diff=diffOrg;
		if(diff<0) diff*=-1;

		// The threshold is checked first, so diff is above zero before the division on the next
		// lines.
		if(diff>beatDifferenceTreshold){
			int p=randGen.nextInt(100);
			// Because the test is <=, a probability of 50 succeeds on 51 of the 100 draws.
			if(p<=beatCorrectionProb){

				long bca=beatCorrectionAmount;
				long bc=bca-diff;

				if(bc*100/diff>=beatCorrectionFraction){
					long cor=diff+(diff*beatCorrectionFraction/100);
					if(cor<bca) bca=cor;
				}
				
				if(VERBOSE)System.err.println("=================================================================================================== " +
						"=Changed KI "+plPos+" rundAvgBeat="+this.rundAvgBeat+" old beat="+beatE+"  change of E="+bca+" change to new beat="+(rundAvgBeat<beatE?beatE-bca:beatE+bca) );
				beatE=(rundAvgBeat<beatE?beatE-bca:beatE+bca);
			}
		}

	}

	/**
	 * Outgoing data is ignored; actions reach the game through informer.execAction in sendAction.
	 */
	@Override
	public void sendDataObject(Data dat) {}


	/**
	 * Each action type has one lazy timer: the first call schedules it, and the call that finds it
	 * due clears it and returns true, so the next request schedules a new delay.
	 */
	private boolean doAction(int typ){ //0= sync 1=wurfstern 2=start
		
		if(VERBOSE) System.err.println("Checked time for type="+type);

		long ct=this.getSystemTimeMillis(); //fix a time

		if(typ==1){
			if(this.targettimeWurfstern==0) setActionTime(1);
			if(this.targettimeWurfstern<=ct) {targettimeWurfstern=0; return true;}
		}
		else if(typ==0){
			if(this.targettimeSync==0) setActionTime(0);
			if(this.targettimeSync<=ct) {targettimeSync=0; return true;}
		}
		else if(typ==2){
			if(this.targettimeStart==0) setActionTime(2);
			if(this.targettimeStart<=ct) {targettimeStart=0; return true;}
		}

		return false;
	}

	/**
	 * The delay is Gaussian with mean 2000 ms and SD 1000 ms, and sync waits 1000 ms more. A draw
	 * of -1.5 gives 500 ms, and a delay below zero fires on the next check.
	 */
	private void setActionTime(int typ){
		double s=randGen.nextGaussian();
		long beatLocal=waitSleepMean+(long)(waitSleepSD*s);
		long ct=this.getSystemTimeMillis();
		if(typ==1){
			targettimeWurfstern=ct+beatLocal;
		}
		else if(typ==0){
			targettimeSync=ct+beatLocal+1000;
		}
		else if(typ==2){
			targettimeStart=ct+beatLocal;
		}
	}
	

	
	private long getSpeedUp(){
		long speed=speedUp[informer.round];
		
		if(this.informer.humanStillPlaying())
			speed+=2;
		
		if(speed>10) speed=10;
		return speed;
	}
	
	/**
	 * While in standby the clock stands still at the standby start. After a 3000 ms standby
	 * deltaSub grows by 3000, so the clock continues from where it stopped.
	 */
	public long getSystemTimeMillis(){
		return System.currentTimeMillis()-deltaSub-(standbyTime>0?System.currentTimeMillis()-standbyTime:0l);
	}
	
	public void setStandby(boolean stand){
		if(stand) this.standbyTime=System.currentTimeMillis();
		else if(standbyTime>0){
			deltaSub+=System.currentTimeMillis()-standbyTime;
			standbyTime=0l;
		}
	}
	
	/**
	 * Sends power 6 only when the grab bit of this seat in cardGrab differs from the wanted state.
	 */
	public void doGrap(boolean grab){
		if(grab&&(informer.cardGrab>>plPos&1)==0)
			sendAction(6,1);
		if(!grab&&(informer.cardGrab>>plPos&1)==1)
			sendAction(6,0);
	}
	
	public void doFace(int stufe){
		long ct=this.getSystemTimeMillis();
		// Faces and emotions are each limited to one every 5000 ms of game clock.
		if(lastFaceTime+5000l>ct) return;
		lastFaceTime=ct;
		
		sendAction(3,stufe);
	}

	public void doEmotion(int art){
		long ct=this.getSystemTimeMillis();
		if(lastEmotionTime+5000l>ct) return;
		lastEmotionTime=ct;
		// The seat goes into the upper bits: seat 2 with art 3 sends 35.
		sendAction(4,((plPos<<4)|art)); //that is for all players seeing on same screen but only one phone (ki-Ki) to show emotion both ki use same one
	}
	

	/**
	 * Advances the counter once the clock passes nextCardToPlayAt, then updates the grab state and
	 * plays if hasToPlayCard allows it. Returns true only when a card was played.
	 */
	private boolean doBeat() {
		
		boolean ret=false;
		double s=randGen.nextGaussian();
		if(s<-2) s=-2;
		if(s>2) s=2;
		long ct=this.getSystemTimeMillis();
		if(beatE<MINBEAT) beatE=MINBEAT;
		
		int ca=getMinCard();
		if(ct>nextCardToPlayAt){
		
			// With beatE 600, SD 150 and s=1 the beat is 750; with speed 6 it becomes 450.
			long beatLocal=beatE+(long)(beatSD*s);
			if(beatLocal<100) beatLocal=100;
			beatLocal=(getSpeedUp()*beatLocal)/10;
			actCardToPlay++;
			lastCardToPlayIncreaseAt=ct;
			// Scheduling from the previous due time keeps the average pace. If the player is still
			// behind, the next step comes after half a beat.
			nextCardToPlayAt+=beatLocal;
			if(ct>nextCardToPlayAt) nextCardToPlayAt=ct+beatLocal/2; 
			if(VERBOSE)System.err.println("Card to Play increased Ki =="+plPos+"== to: "+actCardToPlay+" (Beat Ki "+plPos+" beatLocal="+beatLocal+" beatE"+beatE+" beatSD "+beatSD+") nextCardToPlay in "
			+(nextCardToPlayAt-ct)+" ms with average beat="+rundAvgBeat);
			int gp=randGen.nextInt(120);
			
			
			
			int  gpadd=randGen.nextInt(5);
			// grabDiff becomes 0 on draws at or above beatCorrectionProb and 1 to 5 otherwise; the
			// face is also updated only on those lower draws.
			if(beatCorrectionProb<=gp) gpadd=-1;
			grabDiff=gpadd+1;
			if(beatCorrectionProb>gp){
				// The face follows the gap to the lowest card: below 10 gives 1, 10 to 19 gives 0,
				// 20 to 34 gives 2 and 35 or more gives 3. Counter 40 with card 60 gives 2.
				if(informer.getHand(plPos).size()<=0) doFace(0); //pas dran besser
				else if(actCardToPlay+10>ca) doFace(1); //besser
				else if((informer.getHand(plPos).size()>0) && ((actCardToPlay+20<=ca) || (actCardToPlay+10>ca))) {
					if((actCardToPlay+35>ca) && (actCardToPlay+20<=ca)) doFace(2); // oh
					else if(actCardToPlay+35<=ca) doFace(3); //verloren !
				}
				else doFace(0); //pas dran besser
			}

		}
		else if(ct-lastCardToPlayIncreaseAt>5000){
			// When the counter has not moved for over 5 s, the stall timer is pushed 1 s into the
			// future and the spread is capped at half the beat.
			lastCardToPlayIncreaseAt=1000l+ct;
            if(VERBOSE)System.err.println("KORRECTION Ki"+plPos+" diff to ct "+(ct-lastCardToPlayIncreaseAt));
            
            if(2*beatSD>beatE) beatSD=beatE/2;
		}

		// Between the two limits the grab state is left as it is, which keeps it from flickering.
		if(actCardToPlay+grabDiff>=ca)
			doGrap(true);
		else if(actCardToPlay+5<ca)
			doGrap(false);

		if(hasToPlayCard(ca)){
			playCard();
			ret=true;
			if(VERBOSE) System.err.println("Played card by KI=="+plPos+"== card="+ca);
		}

		return ret;
		
	}

	/**
	 * Returns 1 when recent cards came close together: the last three span exactly 2, the last
	 * four span at most 4, or the last five span at most 9. Otherwise it returns -1.
	 */
	int checkEmotion() {
		if(informer.playedThisRound.size()>=3&&informer.playedThisRound.lastElement()-2==informer.playedThisRound.elementAt(informer.playedThisRound.size()-3))
			return 1;
		if(informer.playedThisRound.size()>=4&&informer.playedThisRound.lastElement()-4<=informer.playedThisRound.elementAt(informer.playedThisRound.size()-4))         
			return 1;
		if(informer.playedThisRound.size()>=5&&informer.playedThisRound.lastElement()-9<=informer.playedThisRound.elementAt(informer.playedThisRound.size()-5))         
			return 1;
		
		return -1;
		
	}

	boolean hasToPlayCard(int ca)
	{
		// When errors are off, a lower card in another AI hand holds this player back and moves
		// its counter to that card minus 3, so the lower card goes first.
		if(!informer.isKiMakeErrors()){

			//check for better ki

			int min=getMinCard();
			for(int i=0;i<informer.anzMitSpieler;i++)
				if(informer.isKi[i]&&i!=plPos&&informer.getHand(i).size()>0)
					if((informer.getMinHandCard(i)<min)){      //this is to help human learn finding unwritten rules
						actCardToPlay=informer.getMinHandCard(i)-3;
						return false;
					}                                 
		}
		// With other players still holding cards, the card is held while hasEndCombo is true.
		if(playesAlone())
			return (actCardToPlay>=ca);
		else
			return !hasEndCombo()&&(actCardToPlay>=ca);
	}

	/**
	 * Plays the card (power 0) and then resets the face to 0.
	 */
	private void playCard() {
		sendAction(0,0);
		sendAction(3,0);
	}

	private void startSynch() {
		if(((informer.handOn>>plPos)&1)==0)
			sendAction(1,1);
	}
	private void stoppSynch() {
		if (((informer.handOn>>plPos)&1)==1)
			sendAction(1,0);
	}
	private void playWurfstern() {
		if(informer.wurfstern[plPos]==0){
		sendAction(2,1);
	
		}
	}
	public synchronized void sendAction(int power, int act) {
		
		if(VERBOSE) System.err.println("Sending Action: "+act+" with power="+power);
		Data dat=new Data();
		dat.typ=700;
		// The power fills bit 27 and up and the act the lower bits, so power 6 with act 1 gives
		// 805306369.
		int ft = (power<<27)|act;
		dat.v.addElement(new Integer(ft));
		informer.execAction(st.playing, ft);
	}

	private int getMinCard() {

		// 100 serves as the lowest card when the seat is out of range or the hand is empty.
		return plPos>-1&&plPos<informer.anzMitSpieler&&informer.getHand(plPos).size()>0?informer.getMinHandCard(plPos):100;
	}


	/**
	 * True when every other hand is empty and this player still needs to answer.
	 */
	private boolean playesAlone() {
		boolean a=true;

		for(int i=0;i<informer.anzMitSpieler;i++)
			if(i!=plPos)
				if(informer.getHand(i).size()>0) a=false;
		return needsToAnswer()&&a;
	}
	
	private boolean hasEndCombo() {
		// Compares the hand size with 101 minus the lowest card, for example 4 cards with lowest
		// 97.
		return informer.getHand(plPos).size() == (101-getMinCard());
	}

	private void calcAverageBeat(){
		// Net round time divided by the last card value, for example 12000 ms over card 15 gives
		// 800. Card 0 keeps the old value and avoids a division by zero.
		rundAvgBeat=informer.getLastCardPlayed()==0?rundAvgBeat:informer.getNetRoundTime()/informer.getLastCardPlayed();
	}
	private void calcLastCardBeat(){
		// Same idea for the last gap, with a gap of 0 keeping the previous value.
		lastCardBeat=informer.getLastCardGap()==0?lastCardBeat:informer.getLastGapTime()/informer.getLastCardGap();
	}
	
	@Override
	public boolean isKI() {
		return true;
	}
}
