/*
 * Runs the client board of a cooperative card game: it builds and lays out the child views, turns
 * server packets into board state and animations, and sends the player's actions back to the
 * server. Packets arrive in getNioData and are queued in dataBuffer. rundo drains that queue only
 * while no eased animation and no wait countdown is running, then dispatches to getBoard,
 * updateHand and getAnim. runFast advances the eased moves of the views in animated over 32 ticks
 * and settles them afterwards. cards and animated are shared between these paths and are changed
 * inside synchronized blocks.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.MultiSound;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.BackgroundMusicPlayer;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindMConfig;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;
import de.nornelin.server.Vect;

import java.util.Vector;

public class TheMindBoard extends BaseBoard  {

    /**
     * Strip height reserved for the tutor at the bottom; getHeight writes it in tutor mode and
     * layout places the tutor views inside it.
     */
    int tutorHeight=0;
    public TutorView tutorView;
    public ImageView tutorBg;
    public ImageButton tutorButton;
    boolean beforTutorButton=false;

    /**
     * Board width and height cached by initPics and layout; getPos mirrors hand slots against wi
     * when rightHanded is set.
     */
    static int wi,he;

    /**
     * Points to the most recently constructed board.
     */
    static TheMindBoard self;

    LiveView liveView;

    Rollo rollo;
    public WurfView wurfView;
    public StapelView stapelView;
    boolean gelegt;
    boolean laufendesSpiel;
    boolean iAmPlaying;
    final static int mitsp = 4;

    private Image bgImg;
    /**
     * Read from the config here and again in start; it mirrors the hand slots and the wurfView
     * position, and puts liveView on the opposite edge.
     */
    boolean rightHanded= !((TheMindMConfig)Factory.getMConfig()).isLeft();

    BackgroundMusicPlayer backMusic;
    ChooserView right;
    ChooserView left;
    ExitView exit;

    /**
     * -1 = no one
     */
    int currentPlayer=-1;
    /**
     * This client's seat, taken from board data; it stays -1 until the first board packet arrives,
     * and sendAction uses it as the sender id.
     */
    int iAmId=-1;
    int round=0;
    int currentLevel;
    /**
     * 0 =CARDS
     * 1 =SYNC
     * 4 =LEVELDRAW
     */
    int phase=0;
    /**
     * handOn holds one bit per seat; runFast grows playerView[i] while bit i is set and shrinks it
     * otherwise.
     */
    int handC;
    int handOn;
    int stufe=0;
    String spielerName[]= new String[]{"","","",""};
    int anzSpieler=0;
    int startSpieler=-1;
    public boolean syncOn;
    IntVector hand= new IntVector();
    /**
     * Computed here from the height at construction and recomputed in layout once the real size is
     * known.
     */
    public int myHaseY = getHeight()-(getWidth()/3)*770/500;
    TextInfoView textInfoView;
    PlayerView playerView[]= new PlayerView[4];
    TextInfoView levelInfoView;

    /**
     * animation 1 means the views in animated are being eased; animC counts its ticks from 0 to
     * 32. waitC and waitNC are countdowns that hold back buffered packets in rundo.
     */
    int animation=0;
    int animC=0;
    int waitC=0;
    int waitNC=0;
    /**
     * The player's own hand views in slot order; the first one is marked with id 11 by nachruecken
     * and updateHand.
     */
    Vector<CardView> cards= new Vector<CardView>();
    /**
     * Views eased together by runFast; the list is emptied when the 32-tick move ends.
     */
    Vector<AnimView> animated=new Vector<>();

    static MultiSound sounds;
    static int boni[]= new int[]{0,0,0,1,2,0,1,2,0,1,2,0,0,0,0,0,0};

    int cardGrab;
    int cardAmount;
    int leben;
    int totalTime;
    int gameScore;
    private int wurfsterne;
    int faces;
    private int topStapel;
    private int wurfstern[];
    private int oldWidth;

    /**
     * The rect argument is ignored and the board always covers the full screen. The sound list
     * order gives the indices passed to sounds.play, so index 2 is play.wav.
     */
    public TheMindBoard(Rectangle rect){
        super(new Rectangle(0, 0, Nativ.getScreenWidth(),Nativ.getScreenHeight()));
        self=this;
        String url[]=new String[]{"sound/out.wav","sound/in.wav", "sound/play.wav",
                "sound/gong.wav","sound/activate.wav", "sound/shuriken.wav","sound/die.wav","sound/bgplay.mp3"};
        sounds=new MultiSound(url);
        initPics();
    }

    /**
     * Maps a (type, idx) pair to a target rectangle. Type 0 is a hand slot, 1 the stack, 2 a
     * player's avatar, and 4 or 5 a slot in a centered row. Any other type gets a 100x100
     * placeholder.
     */
    public ViewRect getPos(int type, int idx){
        ViewRect a;
        if(type==0&& idx <100){//hand
            // Each further hand slot shifts right by wi-wi/7 and shrinks to 150/200 of the
            // previous width. With width 900, slot 0 is 300x462 at x=0 and slot 1 is 225x346 at
            // x=258.
            int x=0;
            int wi=getWidth()/3;
            int he=wi*770/500;
            for(int i=0;i<idx;i++){
                x+=wi-(wi/7);
                wi=wi*150/200;
                he=wi*770/500;
            }
            // Slot 0 sits flush with the bottom edge, while later slots are raised by an eighth of
            // their height.
            a=new ViewRect(rightHanded?TheMindBoard.wi-(wi/2+x):wi/2 +x,getHeight()-he-(idx !=0?(he/8):0) +he/2,wi,he,0);
        }else if(type==1){
            a=new ViewRect(stapelView.getCenter().x,stapelView.getCenter().y,getWidth()/3,getWidth()/3*770/500,180);
        }else if(type==2){
            JvPoint pc = playerView[idx].getCenter();
            int wi=stapelWi;
            a=new ViewRect(pc.x,pc.y,wi,wi*770/500,180);
        }else if(type ==4 || type ==5){
            // idx packs the row position in its low byte and the row length in the next byte. With
            // idx 0x0201 and width 900, the card is 300 wide and its center is at x = 450-150+300
            // = 600.
            int posAb=idx&0xff;
            int posCo=(idx>>8)&0xff;
            int wi;
            if(posCo>3){
                wi=getWidth()/posCo;
            }else {
                wi=getWidth()/3;
            }
            a=new ViewRect(getWidth()/2-((posCo-1)*wi/2)+posAb*wi,stapelView.getCenter().y,wi,wi*770/500,180);
        }else{
            a=new ViewRect(0,0,100,100,0);
        }
        return a;
    }

    /**
     * Stack geometry, derived from the screen size in both initPics and layout; stapelWi is also
     * the card width used at the avatars in getPos type 2.
     */
    static int stapelX;
    static int stapelY;
    static int stapelWi;

    /**
     * Fills the background color first, then draws the background image at full height with a
     * 1900:1600 aspect, centered horizontally.
     */
    @Override
    public void draw(Object gr) {
        Nativ.setColor(gr,0xECEBE8);
        Nativ.fillRect(gr,0, 0,getWidth(), getHeight());
        int wi = getHeight() * 1900 / 1600;
        Nativ.drawImage(gr,bgImg,(getWidth()-wi)/2, 0,wi, getHeight());
    }

    /**
     * Discards all child views and builds them anew, ending with layout, which needs every view
     * created here. The constructor, setLanguage and start all call it.
     */
    public void initPics(){
        clear();
        wi =getWidth();
        he = getHeight();

        int wpv=wi/3;
        // Height left after the bottom hand card and one and a half thirds of the width. At
        // 900x1600 this gives wpo=688, stapelWi=354 and stapelY=630.
        int wpo=he - wpv *770/500-wpv-wpv/2;
        stapelWi=wpo*500/970;
        stapelY =wpo/2+ wpv *210/220;
        stapelX =wi/2;

        right = new ChooserView(1);
        left = new ChooserView(2);
        exit = new ExitView(0);
        // z 1999 keeps exit above the game views but below the tutor strip (2050 and up) and the
        // pointer (2400).
        exit.setZ(1999);
        addView(left);
        addView(right);
        addView(exit);
        rollo=new Rollo(getWidth(),getHeight());
        losView=new LosView();
        bgImg= MenuMaster.getImageLocal("game/bg.jpg");
        stapelView= new StapelView();
        textInfoView=new TextInfoView("game/synchro.png");
        levelInfoView=new TextInfoView(1);
        stapelView.setCenter(getWidth()/2, getHeight()/2);
        {
            // The tutor views always exist; layout only toggles their visibility with tutorMode.
            tutorView=new TutorView();
            tutorButton=new ImageButton("menu/btn_rechts_flat.png",1,tutorView);
            addView(tutorBg=new ImageView("game/tutor.png"));
            addView(tutorView);
            addView(tutorButton);
        }
        addView(stapelView);
        textInfoView.scaleToWidth(getWidth()*2/3);
        addView(textInfoView);
        addView(liveView=new LiveView());
        for(int i=0;i<4;i++){
            playerView[i]=new PlayerView(i);
            addView(playerView[i]);
        }
        levelInfoView.scaleToWidth(getWidth()*2/3);
        levelInfoView.setZ(900);
        textInfoView.setZ(50);
        wurfView=new WurfView(0);
        addView(wurfView);
        addView(levelInfoView);
        addView(drawWurfstern=new DrawerView(1));
        drawWurfstern.setZ(200);
        addView(drawSync=new DrawerView(2));
        drawSync.setZ(200);
        addView(drawStop=new DrawerView(3));
        drawStop.setZ(200);
        layout();
    }

    public void setLanguage(String lang){
        super.setLanguage(lang);
        initPics();
    }

    public void construct(MSpiel spiel) {
        layout();
    }

    public void initBoard() {

        waitC=0;
    }

    /**
     * Creates the music player once and restarts it on every start, then re-reads handedness and
     * rebuilds the views. animC -1 makes the next animated tick count from 0.
     */
    public void start(){
        if(backMusic==null){
            backMusic=new BackgroundMusicPlayer("sound/bgplay.mp3");
        }
        backMusic.start();
        rightHanded=!((TheMindMConfig)Factory.getMConfig()).isLeft();
        exit.in=false;
        initPics();
        waitC=0;
        animC=-1;
    }

    public void stop(){
        if (backMusic!=null)backMusic.stop();
        waitC=0;
        animC=-1;
    }


    /**
     * Moves the cards from index 1 onward one slot left and queues them in animated, but does not
     * set animation, so runFast does not move them.
     */
    public void nachrueckeno() {
        synchronized (this) {
            for (int i=1;i<cards.size();i++) {
                CardView mv=cards.elementAt(i);
                if(i==1){
                    mv.id=11;
                }
                mv.pos=i-1;
                ViewRect r=getPos(0,i-1);
                mv.saveState((new JvPoint(r.cx,r.cy)),0.0,r.width);
                animated.add(mv);
            }
        }
    }

    /**
     * Retargets every hand card to the slot matching its index and starts a 32-tick ease. The
     * first card is then marked with id 11.
     */
    public void nachruecken() {
        synchronized (this) {
            for (int i=0;i<cards.size();i++) {
                CardView mv=cards.elementAt(i);
                mv.pos=i;
                ViewRect r=getPos(0,i);
                mv.saveState((new JvPoint(r.cx,r.cy)),0.0,r.width);
                animated.add(mv);
                animation=1;
                animC=0;
            }
            if(cards.size()>0) {
                cards.elementAt(0).id = 11;
            }
        }
    }
    public LosView losView;


    public void doZueck(boolean on) {
        sendAction(6,on?1:0);
    }
    /**
     * Needs a non-empty hand, because elementAt(0) throws on an empty Vector. Other queued moves
     * are dropped, and the front card flies to the stack with a random tilt and the stack card
     * width.
     */
    public void doPlayCard() {
        sounds.play(2);
        animation=1;
        animC=0;
        sendAction(0,0);
        synchronized(this) {
            animated.clear();
            CardView fly=cards.elementAt(0);
            cards.remove(0);
            fly.id=0;
            fly.saveState(stapelView.getCenter(),rnd(60)+20-30,stapelWi);
            fly.onStack=true;
            animated.add(fly);
        }
    }

    public void doSyncStart(boolean on) {
        // Switching off only clears the local flag; only switching on notifies the server, with
        // act 2.
        syncOn=on;
        if(on){
            sendAction(1,2);
        }
    }
    public void doSyncOn(boolean on) {
        syncOn=on;
        sendAction(1,on?1:0);
    }


    public void doWurfsternOn(boolean on) {
        sendAction(2,on? 1 : 0);
    }


    public void doSetFace(int face) {
        sendAction(3,face);
    }

    public void doSetEmo(int emo) {
        sendAction(4,emo);
    }

    public void motionEvent(GeneralMotionEvent event) {
    }

    /**
     * 0 card
     * 1 sync
     * 2 wurfstern
     * 3 set face
     * 4 set emoticon
     * 6 zueck
     */
    public  synchronized void sendAction(int power, int act) {
        Data dat = makeData(700);
        // The power code goes into bits 27 and up and act into the low bits; for example
        // sendAction(1,2) sends 134217730. Values of act of 2^27 or more would overlap the power
        // bits.
        dat.v.addElement(new Integer((power<<27)|act));
        MenuMaster.server.dataToGame(iAmId,700,dat);
    }

    DrawerView drawWurfstern;
    DrawerView drawSync;
    DrawerView drawStop;

    /**
     * Set from the network path by packet 707 and applied on the next rundo, so setTutorMode and
     * layout run on the game loop.
     */
    int tutorToDo=-1;
    boolean tutorMode=false;

    int tutorStep=0;

    /**
     * In tutor mode the board is shorter by the tutor strip, which is at least one eighth of the
     * full height. For example, a full height of 1600 with a 150-pixel tutor text gives a 200
     * strip and returns 1400.
     */
    @Override
    public int getHeight(){
        int tutorHeight;
        if (!tutorMode){
            tutorHeight=super.getHeight();
        }
        else {
            tutorHeight=tutorView!=null?tutorView.getHeight():0;
            if (tutorHeight<super.getHeight()/8)tutorHeight=super.getHeight()/8;
            TheMindBoard.this.tutorHeight=tutorHeight;
            tutorHeight=super.getHeight()-tutorHeight;
        }
        return tutorHeight;
    }

    public void layout() {
        // The frame is reset only when the screen width changed since the last layout.
        if(oldWidth!=Nativ.getScreenWidth()){
            setFrame(0,0,Nativ.getScreenWidth(),Nativ.getScreenHeight());
            setCenter(Nativ.getScreenWidth()/2,Nativ.getScreenHeight()/2);
            oldWidth=Nativ.getScreenWidth();
        }
        wi =getWidth();
        he = getHeight();
        liveView.setLives(leben);
        left.setPos();
        right.setPos();
        tutorBg.setVisibleState(tutorMode);
        tutorView.setVisibleState(tutorMode);
        if (tutorMode){
            int tbWid=wi/9;

            tutorButton.scaleToWidth(wi/12);
            tutorView.setFullWidth(wi -tbWid,1.0);

            String text= MenuMaster.getText("Tut_Text"+tutorStep);
            boolean button=false;
            // A leading * in the tutor text means the step waits for the next button, so the
            // button is shown.
            if (text.startsWith("*")){
                text =text.substring(1);
                button=true;
            }


            int wp=text.indexOf("-");
            // A number of one to four characters before '-' is a pointer index read by
            // setTutorMode; it is cut from the shown text, so "3-Tap" displays "Tap".
            if (wp >0 && wp <5){
                text =text.substring(wp+1);
            }

            tutorView.setText(text);
            tutorView.setScale(0.9);
            // The tutor views are centered below getHeight(), which is inside the strip that
            // getHeight removed.
            tutorView.setCenter(tutorView.getScaledWidth()/2+10,getHeight()+ tutorHeight/2+5);
            tutorView.setZ(2051);

            tutorButton.setZ(2052);
            tutorButton.setCenter(wi -tbWid/2, getHeight()+ tutorHeight/2);
            tutorButton.isVisible();
            tutorButton.setVisibleState(button);


            tutorBg.scaleToWidth(wi);
            tutorBg.setScaleY(tutorHeight/(double) tutorBg.getHeight());
            tutorBg.setCenter(wi /2,getHeight()+ tutorHeight/2);
            tutorBg.setZ(2050);
        }else {
            tutorButton.setVisibleState(tutorMode);
        }
        int wpv=wi/3;
        // TheMindBoard.he already excludes the tutor strip, so the stack moves up in tutor mode.
        int wpo=TheMindBoard.he - wpv *770/500-wpv-wpv/2;
        stapelWi=wpo*500/970;
        stapelY =wpo/2+ wpv *210/220;
        stapelX =wi/2;


        myHaseY = TheMindBoard.he -(wi/3)*770/500;
        stapelView.setIgnoreEvent(true);
        // This local he shadows the static field and is the height left for the stack image.
        int he=getHeight()-getWidth()/3-getWidth()/3-getWidth()/6;
        stapelView.scaleToHeight(he);
        stapelView.setCenter(getWidth()/2, stapelY);
        drawWurfstern.posIt();
        drawSync.posIt();
        drawStop.posIt();
        for(int i=0;i<4;i++){
            playerView[i].layout();
        }
        int wx=getWidth()-wi/3;
        // At width 900, wx=600 and ww=75, so wurfView is centered at x=675, or at x=225 when
        // mirrored for right-handed play.
        int ww=wi/3-wi/4;
        int wy=myHaseY+ playerView[0].getScaledHeight()/2;
        wurfView.scaleToWidth(ww);
        wurfView.setCenter(rightHanded?wi - (wx+ww):wx+ww, ww/3+wy);
        super.layout();

        liveView.layout();
        JvPoint livePos=new JvPoint(wi-wpv/2, TheMindBoard.he -wpv*770/500);
        liveView.scaleToWidth(getWidth()/4);
        int xp=getWidth()-liveView.getScaledWidth()/2;
        // liveView goes to the edge opposite the hand: the right edge normally and the left edge
        // when rightHanded.
        if(rightHanded){
            xp=liveView.getScaledWidth()/2;
        }
        liveView.setCenter(xp, livePos.y + playerView[0].getScaledHeight()*2/5+liveView.getScaledHeight()/2);
    }

    /**
     * Packet 705 starts an emoticon at once: bits 4 to 7 give the seat and the low nibble the
     * emoticon, so 0x23 is seat 2, emoticon 3. Packet 707 only records the tutor step. Every other
     * packet, including 705, is queued for rundo.
     */
    public void getNioData(int id, int typ, Data dat) {
        dat.who=id;

        if(typ==705){
            int we=(Integer) dat.v.elementAt(0);
            int spi=(we>>4)&0xf;
            int em=(we)&0xf;
            playerView[spi].avatarView.startEmo(em);
        }

        if(dat.typ== 707){
            int ts=(Integer) dat.v.elementAt(0);
            tutorToDo=ts;
        }else
        dataBuffer.add(dat);
    }

    /**
     * Mode 0 leaves tutor mode but keeps any pointer. A positive mode reads its text and rebuilds
     * the pointer only when the index changes. Index 9 is created as pointer 10, and pointer 10
     * moves in style 2. A non-numeric prefix makes parseInt throw.
     */
    private void setTutorMode(int mode) {
        tutorMode=mode!=0;
        if(mode>0){
            int oldTp=tutorPointer;
            tutorPointer=-1;

            String text= MenuMaster.getText("Tut_Text"+mode);
            int wp=text.indexOf("-");
            if (wp >0 && wp <5){
                tutorPointer=Integer.parseInt(text.substring(0,wp));
            }
            if(tutorPointer!=oldTp) {
                if (pointer != null) pointer.destroy();
                if (tutorPointer > -1) {
                    pointer = new Pointer(tutorPointer==9?10:tutorPointer);
                    pointer.moveType=1;
                    if(tutorPointer==10)pointer.moveType=2;
                    addView(pointer);
                    pointer.layout();
                    pointer.setZ(2400);
                    pointer.animate();
                }
            }
        }
        tutorStep=mode;
        layout();
    }
    Pointer pointer;
    int tutorPointer;
    int reached=0;
    int hasenC=0;
    int syncGlow=-1;
    int tutorGlow=0;


    /**
     * Called every tick. It grows or shrinks each active seat's hand indicator, feeds their
     * average into losView, pulses the tutor button, updates the player views and advances the
     * eased moves.
     */
    @Override
    public void runFast() {
        int sum=0;
        int i;
        for(i=0;i<anzSpieler;i++){
            if(((handOn>>i)&1)==1){
                playerView[i].incHand();
            }else{
                playerView[i].decHand();
            }
            sum+=playerView[i].handC;
        }
        if (tutorButton!=null && tutorButton.isVisible()) {
            // Adds a cosine term of wi/80 to a base of wi/14, turning 5 degrees per tick, so one
            // pulse lasts 72 ticks.
            tutorButton.scaleToWidth(wi/14+(int)(Math.cos(tutorGlow*Math.PI/180)*wi/80));
            tutorGlow+=5;
        }
        if(anzSpieler>0){
            syncGlow=sum/anzSpieler;
            losView.setLevel(syncGlow);
        }
        rollo.ticker();
        // hasenC counts 0 to 5, so all four player views tick once every six calls.
        if(hasenC++>=5) {
            hasenC=0;
            for (i = 0; i < anzSpieler; i++) {
                playerView[i].ticker();
            }
            for (i = anzSpieler; i < 4; i++) {
                playerView[i].ticker();
            }
        }
        if(animation!=0){
            animC++;
            // Settling happens on tick 33, before any easing, so the last eased frame is tick 32,
            // where ease returns the exact target.
            if(animC>32){
                while(animated.size()>0){
                    AnimView av=animated.remove(0);
                    if(av.destroyAfterAnim){
                        // Views marked destroyAfterAnim fade out toward the right edge; waitC=32
                        // holds back the next packets while they fade.
                        waitC=32;
                        NativAnimation an = new NativAnimation(av);
                        an.setAlpha(0.0f);
                        an.setCenter(getWidth()+av.getScaledWidth(),av.getCenter().y);
                        an.setDestroyAfterAnim(true);
                        an.setDelay(64);
                        an.setDuration(64);
                        av.addAnimation(an);
                    }else
                    if(av instanceof CardView){
                        // Cards that landed on the stack are handed to stapelView and removed as
                        // standalone views.
                        if(av.onStack){
                            stapelView.addCard((CardView)av);
                            av.removeView(null);
                        }
                    }
                }
                animation=0;
            }
            if(animation==1){
                synchronized(this) {
                    for(AnimView an:animated){
                        an.setCenter((int)ease(animC,an.saveC.x,an.toC.x,32),(int)ease(animC,an.saveC.y,an.toC.y,32));
                        double sc=ease(animC,an.saveS,an.toS,32);
                        double sr=ease(animC,an.saveR,an.toR,32);
                        an.setRotateScale(sc,sc,sr);
                    }
                }
            }
        }
    }


    /**
     * Reads 15 fields in a fixed order, the same order in which updateHand takes the hand at index
     * 14. A board with three or fewer elements is ignored.
     */
    public void getBoard(Vect v){
        if(v.size()>3){
            int c=0;
            int oldI=iAmId;
            int oleben=leben;
            int oldFaces=faces;
            int oldGrab=cardGrab;
            int oldRound=round;
            anzSpieler=(Integer)v.elementAt(c++);
            iAmId=(Integer)v.elementAt(c++);
            int phasep=(Integer)v.elementAt(c++);
            // The level is in bits 8 to 15 and the phase in the low byte, so 0x0301 means level 3,
            // phase 1 (SYNC).
            round=currentLevel=(phasep>>8)&0xff;
            phase=(phasep)&0xff;
            currentPlayer=(Integer)v.elementAt(c++);
            cardAmount=(Integer)v.elementAt(c++);
            leben=(Integer)v.elementAt(c++);
            wurfsterne=(Integer)v.elementAt(c++);
            topStapel=(Integer)v.elementAt(c++);
            handOn=(Integer)v.elementAt(c++);
            cardGrab=(Integer)v.elementAt(c++);
            totalTime=(Integer)v.elementAt(c++);
            gameScore=(Integer)v.elementAt(c++);
            wurfstern=(int[]) v.elementAt(c++);
            faces=(Integer)v.elementAt(c++);
            hand=(IntVector)v.elementAt(c++);
            if(iAmId>-1&&currentPlayer==iAmId){
                iAmPlaying=true;
            }else{
                iAmPlaying=false;
            }
            // The played stack is emptied when the round changes or a level draw (phase 4) begins.
            if(round!=oldRound||phase==4) {
                if (stapelView.cards.size() > 0) stapelView.clearStack();
            }
            if(oldFaces!=faces){
                for(int j=0;j<4;j++) {
                    // Faces use 5 bits per seat, card counts 8 bits per seat and card grabs 1 bit
                    // per seat, with seat 0 in the lowest bits.
                    playerView[j].avatarView.setFace(faces>>(j*5)&0x1f);
                }
            }
            if(oldGrab!=cardGrab){
                for(int j=0;j<4;j++) {
                    playerView[j].avatarView.setCard(cardGrab>>j&1);
                }
            }
            // Losing exactly one life plays the life animation and delays further packets by 80
            // rundo calls; any other change to a positive count is set directly.
            if(leben==oleben-1){
                waitC=80;
                liveView.anim();
            }else {
                if (leben>0&&leben != oleben) {
                    liveView.setLives(leben);
                }
            }
            if(phase==7){
                rollo.closeRollo();
            }
            wurfView.setAmount(wurfsterne);
            // The level banner appears only while a new level's hand is dealt, and it holds back
            // packets for 60 calls.
            if(phase==4 && hand.size()>0){
                waitC=60;
                levelInfoView.setLevel(round);
                levelInfoView.setIn(true);
            }else{
                levelInfoView.setIn(false);
            }
            textInfoView.setIn(phase==1);

            drawWurfstern.setEnabled(phase==0&&hand.size()>0&&wurfsterne>0);
            drawStop.setEnabled(phase==0);
            if(phase!=0)drawStop.setOn(false);

            if(phase==1){
                if(animation==0)drawSync.enlarge();
                drawSync.setEnabled(true);
            }else{
                drawSync.reduce();
                drawSync.setEnabled(phase==0);
            }
            for(int j=0;j<4;j++){
                playerView[j].setActive(j<anzSpieler);
                playerView[j].setCardCount(cardAmount>>(j*8)&0xff);
                // wurfstern must have at least four entries.
                playerView[j].setSternActive(wurfstern[j]==1);
            }
            if(iAmId>-1){
                if(iAmId!=oldI){
                    for(int j=0;j<4;j++) {
                        playerView[j].layout();
                    }
                }
                drawWurfstern.setIn(wurfstern[iAmId]!=0);
            }
            // A new seat changes which views are own and other, so the whole board is laid out
            // again.
            if(oldI!=iAmId)
                layout();
        }
    }

    /**
     * anim holds records of five ints each: object code, source type, source idx, target type and
     * target idx. Only the first record's target type, anim[3], selects how all records are
     * played.
     */
    public void getAnim(Vect v){
        int c=0;
        synchronized(this) {

            int[] anim=(int[])v.elementAt(c++);
            if(anim[3]==4){
                waitC=32;
                for(int j=0;j<anim.length;j+=5){
                    // A record from this player's own seat reuses its front hand card instead of
                    // creating a new view.
                    if(anim[j+2]!=iAmId){
                        AnimView vv=createObject(anim[j]);
                        ViewRect rs=getPos(anim[j+1],anim[j+2]);
                        vv.setZ(200);
                        vv.setCenter(rs.cx,rs.cy);
                        vv.scaleToWidth(rs.width);
                        ViewRect rp=getPos(anim[j+3],anim[j+4]);
                        vv.saveState((new JvPoint(rp.cx,rp.cy)),0.0,rp.width);
                        vv.destroyAfterAnim=true;
                        animated.add(vv);
                        addView(vv);
                    }else{
                        AnimView vv= cards.elementAt(0);
                        cards.remove(0);
                        ViewRect rp=getPos(anim[j+3],anim[j+4]);
                        vv.saveState((new JvPoint(rp.cx,rp.cy)),0.0,rp.width);
                        vv.destroyAfterAnim=true;
                        animated.add(vv);
                    }

                }
                animation=1;
                animC=0;
            }
            // Same as type 4, except that there is no waitC pause after the move.
            if(anim[3]==5){
                for(int j=0;j<anim.length;j+=5){
                    if(anim[j+2]!=iAmId){
                        AnimView vv=createObject(anim[j]);
                        ViewRect rs=getPos(anim[j+1],anim[j+2]);
                        vv.setZ(200);
                        vv.setCenter(rs.cx,rs.cy);
                        vv.scaleToWidth(rs.width);
                        ViewRect rp=getPos(anim[j+3],anim[j+4]);
                        vv.saveState((new JvPoint(rp.cx,rp.cy)),0.0,rp.width);
                        vv.destroyAfterAnim=true;
                        animated.add(vv);
                        addView(vv);
                    }else{
                        AnimView vv= cards.elementAt(0);
                        cards.remove(0);
                        ViewRect rp=getPos(anim[j+3],anim[j+4]);
                        vv.saveState((new JvPoint(rp.cx,rp.cy)),0.0,rp.width);
                        vv.destroyAfterAnim=true;
                        animated.add(vv);
                    }

                }
                animation=1;
                animC=0;
            }

            // Only other seats' cards are animated here; this player's own play was already sent
            // flying by doPlayCard.
            if(anim[3]==1){
                sounds.play(2);
                for(int j=0;j<anim.length;j+=5){
                    if(anim[j+2]!=iAmId){
                        AnimView vv=createObject(anim[j]);
                        ViewRect rs=getPos(anim[j+1],anim[j+2]);
                        vv.setZ(200);
                        vv.setCenter(rs.cx,rs.cy);
                        vv.scaleToWidth(rs.width);
                        vv.onStack=true;
                        vv.animCo=0;
                        ViewRect rp=getPos(anim[j+3],anim[j+4]);
                        addView(vv);
                        waitNC =5;
                        // If the round changed while the card was flying, the stack is cleared as
                        // the card lands, so it does not carry into the new round.
                        NativAnimation na=new NativAnimation(vv){
                            int oR=-1;
                            @Override
                            public void animationStarted() {
                                oR=round;
                                super.animationStarted();
                            }

                            @Override
                            public void animationFinished() {
                                super.animationFinished();
                                System.err.println("huuuuu"+stapelView);
                                ((AnimView)view).toR=view.getRotate();
                                stapelView.addCard((CardView)view);
                                view.removeView(null);
                                if(round!=oR)
                                    stapelView.clearStack();
                            }
                        };
                        na.setCenter(rp.cx,rp.cy);
                        na.setRotateScale(vv.getScaleX(),vv.getScaleY(),vv.getRotate()+rnd(20));
                        na.setDuration(  8);
                        vv.addAnimation(na);
                    }
                }
            }
        }
    }

    /**
     * Codes up to 100 become cards carrying that value; higher codes yield null.
     */
    private AnimView createObject(int i) {
        if(i<=100)return new CardView(i);
        return null;
    }


    /**
     * Slower game-loop step. Packets are applied only when no eased animation and no wait
     * countdown is running, so server updates never interrupt a move in progress.
     */
    public void rundo() {
        if(waitC>0)waitC--;
        if(waitNC>0)waitNC--;
        if(tutorToDo>-1){
            setTutorMode(tutorToDo);
            tutorToDo=-1;
        }
        while(!dataBuffer.isEmpty()&&animation==0&&waitC<=0&&waitNC<=0){
            Data dat = dataBuffer.remove(0);
            int who=dat.who;
            int typ=dat.typ;
            if(typ == 700){
                getBoard(dat.v);
                updateHand(dat.v);
            }
            if(typ==702){
                for(int j=0;j<4;j++){
                    spielerName[j]=(String)dat.v.elementAt(j);
                    playerView[j].avatarView.handAmountView.setName(spielerName[j]);
                }
            }
            if(typ == 703)getAnim(dat.v);
        }
        for(int i=0;i<4;i++)playerView[i].avatarView.checkFace();
    }

    /**
     * Keeps the existing card views when the hand size is unchanged, and rebuilds all of them when
     * the size differs.
     */
    private void updateHand(Vect v) {
        hand=(IntVector)v.elementAt(14);
        // Acts as a one-shot: after the rebuild both sizes are equal, so the loop ends.
        while(hand.size()<cards.size())
        {
            for(CardView an:cards){
                an.removeView(null);
            }
            cards.clear();
            for(int i=0;i<hand.size();i++){
                CardView cv=new CardView(hand.elementAt(i));
                if(i==0) {
                    cv.id=11;
                }
                cv.setPlace(i);
                cv.setZ(99-i);
                addView(cv);
                cards.add(cv);
            }
        }
        if(hand.size()>cards.size()){
            for(CardView an:cards){
                an.removeView(null);
            }
            cards.clear();
            for(int i=0;i<hand.size();i++){
                CardView cv=new CardView(hand.elementAt(i));
                if(i==0) {
                    cv.id=11;
                }
                cv.setPlace(i);
                cv.setZ(99-i);
                addView(cv);
                cards.add(cv);
            }
        }
        // After the front card leaves, for example in a type 4 or 5 animation, the rest are slid
        // into their new slots.
        if(cards.size()>0&& cards.elementAt(0).getPlace()!=0)
            nachruecken();
    }

    public void newPlayerImage(String nick) {

    }

    /**
     * Cubic ease-out, equal to 1-(1-t)^3 scaled from b to c over d ticks; halfway through (16 of
     * 32) it has covered 0.875 of the distance.
     */
    public double ease(double t, double b, double c, double d) {
        t/=d;
        double ts = t*t;
        double tc = ts*t;
        return b+(c-b)*(-3.0 * ts + tc + 3.0 * t);
    }
    /**
     * Overshooting curve: at t=0.5 it reaches 1.25 of the distance before settling at 1 when t=1.
     */
    public double ease2(double t, double b, double c, double d) {
        t/=d;
        double ts = t*t;
        double tc = ts*t;
        return b+(c-b)*(4.0 * tc + -9.0 * ts + 6.0 * t);
    }

    /**
     * Fifth-power ease-in: at t=0.5 only 0.03125 of the distance has been covered.
     */
    public double ease3(double t, double b, double c, double d) {
        t/=d;
        double ts = t*t;
        double tc = ts*t;
        return b+(c-b)*(tc*ts);
    }


}
