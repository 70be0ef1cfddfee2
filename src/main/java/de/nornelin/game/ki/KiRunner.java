/*
 * Drives the computer players from one loop. pushEvent queues game events, and each rundo call
 * either hands the queued events, oldest first, to every AI seat that still needs to answer, or,
 * with an empty queue, nudges the AIs according to the phase and then sleeps. setGame must run
 * first, because standby and rundo read the seats, phase and hands through agame.
 */
package de.nornelin.game.ki;

import de.nornelin.game.TheMindInformer;
import de.nornelin.game.TheMindPadInformer;
import de.nornelin.server.SpielInformer;

import java.util.Vector;

public class KiRunner {
    /**
     * Pending events; Vector synchronizes each single add and remove call.
     */
    Vector<GameEvent> events = new Vector<GameEvent>();

    SpielInformer game = null;
    TheMindPadInformer agame=null;

    private boolean quit = false;
    
    private Thread runThread = null;

    public static final long sleepTime = 200;
    public static final long sleepTimeIdle = 400;

    int slowDown=0;
	
	/**
	 * False only while rundo is draining the queue.
	 */
	public boolean done=true;
	boolean standby=false;

	public void pushEvent(int pos, int eventType) {
		GameEvent e=new GameEvent(pos,eventType);
		events.addElement(e);

	}

	public void standby(boolean d) {
		this.standby=d;
		
		for(int i=0;i<agame.anzMitSpieler;i++)
			if(agame.isKi[i]){
				//schlafe
				TheMindKi ki=agame.kiPlayer[i];
				ki.setStandby(d);
			}
	}
	
	public  void rundo() {


		// During standby events stay queued and are delivered once standby ends.
		if(events.size()>0&&!standby){
			done=false;
			while(events.size()>0){
			 try{	
				
				
				GameEvent e=events.elementAt(0);
				for(int i=0;i<agame.anzMitSpieler;i++)
					if(agame.isKi[i]){
						TheMindKi ki=agame.kiPlayer[i];
						if(ki.needsToAnswer())
						ki.gameEventSingleThread(e.eventType,e.pos);
					}
				// The head is removed only after every AI seat has seen it; the size check avoids
				// removing from an empty queue.
				if(events.size()>0)
					events.remove(0);

			
			}catch(Exception flo){flo.printStackTrace();}}
			done=true;
		}
		else{
			//perfect time to make synch
			if(agame.phase==0){
				// Position -1 matches no seat, so on the next call every AI runs its beat check.
				pushEvent(-1,TheMindInformer.CARD_PLAYED);
			}
			else if(agame.phase==1&&!agame.isAllOn())
				for(int i=0;i<agame.anzMitSpieler;i++){
					if(agame.isKi[i]){
						TheMindKi ki=agame.kiPlayer[i];
						if(((agame.handOn>>i)&1)==0&&agame.getHand(i).size()>0)
							ki.gameEventSingleThread(TheMindInformer.DO_SYNCH,-1);
					}
				}
			else if(agame.phase==1&&agame.isAllOn())
				for(int i=0;i<agame.anzMitSpieler;i++){
					if(agame.isKi[i]){
						TheMindKi ki=agame.kiPlayer[i];
						if(((agame.handOn>>i)&1)==1&&agame.getHand(i).size()>0)
							ki.gameEventSingleThread(TheMindInformer.ALL_PLAYERS_READY,-1);
					}
				}
			 // Idle passes wait 200 ms in phase 0 and 400 ms otherwise.
			 try{
				if(agame.phase==0)
					Thread.sleep(sleepTime);
				else
					Thread.sleep(sleepTimeIdle);
		 }catch(Exception x){x.printStackTrace();}
		}
	}

	public void setGame(SpielInformer game) {
		this.game=game;
		this.agame=(TheMindPadInformer)game;
	}

	public int getSlowDown() {
		return slowDown;
	}

	public void setSlowDown(int slowDown) {
		this.slowDown = slowDown;
	}
	
	public int incSlowDown(){
		slowDown++;
		return slowDown;
	}


}
