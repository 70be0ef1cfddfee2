/*
 * Runs the server side of a cooperative card game for two to four players, who must lay the cards
 * 1 to 100 from their hands onto one shared stack in rising order. spielStart runs initGame, then
 * los, which sets lives and stars and calls initRound to deal round r with r cards to each player.
 * Client actions arrive in doAnswer and go to execAction, which decodes a packed int, changes the
 * shared state and broadcasts it through sendBoard. Play alternates between phase 1, where every
 * player holding cards must put a hand on and then release, and phase 0, where cards are played;
 * checkEndRound moves on to the next round or to spielEnde. An optional KiRunner gets events,
 * tutorial mode uses scripted hands driven by the step machine in tutor, and the timing fields
 * measure net play time for calculateGameScore.
 */
package de.nornelin.game;

import de.nornelin.game.ki.KiRunner;
import de.nornelin.gen.IntVector;
import de.nornelin.server.Data;
import de.nornelin.server.GameReceiver;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;
import de.nornelin.server.SpielOption;

import java.io.Serializable;

public class TheMindInformer extends SpielInformer
        implements
        Serializable {
    /**
     * Round bonuses, indexed by round: 1 adds a throwing star and 2 adds a life (only while fewer
     * than 5). For example, round 3 adds a star and round 4 adds a life; the highest round reached
     * is 12, so the index stays in range.
     */
    static int[] boni = new int[] { 0, 0, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 0, 0, 0, 0, 0 };
    private static final long serialVersionUID = 4281085790830026726L;
    /**
     * Event codes passed to KiRunner.pushEvent; -1 as the player argument marks an event for the
     * whole table.
     */
    public static final int PLAY_CARDS = 0;
    public static final int CARD_PLAYED = 1;
    public static final int STOPP = 2;
    public static final int PLAYER_SYNC = 3;
    public static final int PLAYER_UNSYNC = 4;
    public static final int ALL_PLAYERS_READY = 5;
    public static final int WURFSTERN_WISH = 6;
    public static final int WURFSTERN_PLAYED = 7;
    public static final int DO_SYNCH = 8;
    public static final int ROUND_END = 9;
    IntVector stapel = new IntVector();
  /**
   * Number of cards laid on the stack this round; initRound sets it back to 0, and sendBoard packs
   * it into the low 8 bits next to topCard.
   */
  public
    int stapelSize = 0;
    public int topCard = 0;
    /**
     * One hand per seat, kept sorted ascending, so element 0 is always the lowest card; execAction
     * and getMinHandCard rely on this.
     */
    public IntVector[] hand = new IntVector[4];
    /**
     * Each player's throwing-star vote, 0 or 1, set from bit 0 of a power-2 action and cleared
     * whenever a star is used, a life is lost or play stops.
     */
    public int[] wurfstern = new int[4];
    public int         round            = 1;
    public int         phase            = 0;
    public int         leben            = 0, lebenVerloren = 0;
    public int         wurfsterne       = 1;
    boolean            sendSpielende    = false;

    byte[] sendFeld = new byte[18];

    int gameScore;

    IntVector empty = new IntVector();

    private int endPlayer = -1;

    /**
     * Face choice for each player, 5 bits per seat: player p uses bits p*5 to p*5+4.
     */
    int faces = 0;
    int emos = 0;

    /**
     * Bitmask of players whose hand is on during sync phase 1; bit p belongs to player p.
     */
    public int handOn = 0;
    /**
     * Bitmask of players currently holding a card grabbed in phase 0; a player's bit is cleared
     * when that player plays a card.
     */
    public int cardGrab = 0;
    private boolean allOn = false;

    public long startZeit;
    public long lastCardPlayedAt = 0;
    /**
     * Start of the currently running stretch of round time, or -1 while the round clock is
     * stopped.
     */
    public long roundStartedAt = 0;
    public long totalGameTime = 0;
    public long netRoundTime = 0;
    public long lastGapTime = 0;

    int lastCardPlayed = 0;
    /**
     * Difference between the last played card and the card beneath it, for example 42 on top of 38
     * gives 4.
     */
    int lastCardGap = 1;

    public IntVector playedThisRound = new IntVector();

    public int anzCardsPlayed;
    public int anzCardsPlayedInARow;
    public int anzCardPlayer;

    public transient KiRunner kirun;

    private boolean tutorial;
    int tutorialStep = 0;

    public boolean kiMakeErrors = true;

    int[] stopAfter = new int[] { 5, 7, 10, 12, 14, 18 };

    public TheMindInformer() {
        super();

        // Registers two options, "blind" and "asyncautostart"; this class never reads them itself.
        SpielOption sp = new SpielOption("blind", "", "Blind Mode - Die Karten werden verdeckt abgelegt.");

        addOption(sp);

        sp = new SpielOption("asyncautostart", "", "Startet ein asynchrones Spiel automatisch.");
        addOption(sp);
    }

    public void setTimes() {
        // Gibt nix zu machen

    }

    public void setFeatured(int fet) {
        featured = 1;
    }

    public int getFeatured() {
        return 1;
    }

    public boolean isArchive() {
        return false;
    }

    public void construct(int nr) {
        super.construct(nr);
        initGame();

        baseInit();

    }

    public int getSpielID() {
        return 140;
    }

    public String getSpielClient() {
        return "TheMindBoard";
    }

    @Override
    public int getMinMaxPlayer() {
        // Packs 4 into the low 16 bits and 2 into the bits above them; the score table in
        // calculateGameScore also only fits two to four players.
        return 4 | (2 << 16);
    }

    public void initGame() {
        leben = 0;
        // Phase 1 makes the table start in the sync phase.
        phase = 1;
        baseInit();
    }

    /**
     * Sets lives to the number of players and one throwing star, clears the timing state, sends
     * status and board, deals round 1, and sends tutor step 1 (tutorial) or step 0 (otherwise).
     */
    public void los() {
        baseInit();
        wurfsterne = 1;
        leben = anzMitSpieler;
        lastCardPlayedAt = 0;
        roundStartedAt = 0;
        netRoundTime = 0;
        totalGameTime = 0;
        lastGapTime = 0;
        lastCardPlayed = 0;
        lastCardGap = 1;
        sendBoard();
        sendGameStatus();
        initRound(1);
        tutorialStep = 1;
        if (tutorial) {
            sendTutor(1);
        } else {
            sendTutor(0);
        }

    }

    /**
     * Deals round r: clears the per-round timers after adding the last round's net time to
     * totalGameTime, builds and shuffles the cards 1 to 100, and gives each player r cards from
     * the front. In tutorial mode, rounds 1 to 3 get fixed hands instead and nothing is dealt.
     * Hands are sorted, votes are cleared, and the round bonus from boni is applied. The board is
     * broadcast first with phase 4 and then with phase 1, so clients see the new deal before the
     * sync phase starts.
     */
    public void initRound(int r) {
        lastCardPlayedAt = 0;
        roundStartedAt = 0;
        totalGameTime += netRoundTime;
        netRoundTime = 0;
        lastGapTime = 0;
        lastCardPlayed = 0;
        lastCardGap = 1;
        gameScore = 0;
        anzCardPlayer = -1;
        playedThisRound.removeAllElements();
        stapel.removeAllElements();
        for (int i = 0; i < 100; i++) {
            stapel.addElement(i + 1);
        }
        stapel.mix();
        topCard = 0;
        stapelSize = 0;
        round = r;
        handOn = 0;
        setAllOn(false);
        for (int i = 0; i < 4; i++) {
            hand[i] = new IntVector();
        }
        if (tutorial && r == 1) {
            hand[0].addElement(6);
            hand[1].addElement(2);
            hand[2].addElement(26);
            hand[3].addElement(88);
        }
        if (tutorial && r == 2) {
            hand[0].addElement(27);
            hand[0].addElement(38);
            hand[1].addElement(22);
            hand[1].addElement(33);
            hand[2].addElement(42);
            hand[2].addElement(67);
            hand[3].addElement(81);
            hand[3].addElement(90);

        }
        if (tutorial && r == 3) {
            hand[0].addElement(27);
            hand[0].addElement(38);
            hand[0].addElement(68);
            hand[1].addElement(5);
            hand[1].addElement(22);
            hand[1].addElement(33);
            hand[2].addElement(11);
            hand[2].addElement(42);
            hand[2].addElement(67);
            hand[3].addElement(81);
            hand[3].addElement(90);
            hand[3].addElement(98);

        }
        // The loop runs only over seated players, so for two or three players the higher hands
        // stay empty, which the checks elsewhere read as "no cards".
        for (int i = 0; i < anzMitSpieler; i++) {
            if (!tutorial) {
                for (int j = 0; j < r; j++) {
                    hand[i].addElement(stapel.removeFirst());
                }
            }
            hand[i].sort();
            wurfstern[i] = 0;
        }
        if (boni[round] == 1) {
            wurfsterne++;
        }
        if (boni[round] == 2 && leben < 5) {
            leben++;
        }
        cardGrab = 0;
        phase = 4;
        sendBoard();
        phase = 1;
        sendBoard();
    }

    /**
     * Tells the KiRunner to resume at the current point, PLAY_CARDS in phase 0 or DO_SYNCH in
     * phase 1; other phases push nothing.
     */
    public void initKIPlay() {
        if (kirun != null) {
            if (phase == 0) {
                kirun.pushEvent(-1, PLAY_CARDS);
            } else if (phase == 1) {
                kirun.pushEvent(-1, DO_SYNCH);
            }
        }
    }

    private void baseInit() {

        startZeit = System.currentTimeMillis();
        leben = 0;
        lebenVerloren = 0;
        stapel = new IntVector();
        for (int i = 0; i < 4; i++) {
            hand[i] = new IntVector();
        }
    }

    /**
     * initGame must run before the superclass start and los after it, so that lives and phase are
     * set before dealing.
     */
    public void spielStart() {
        initGame();
        super.spielStart();
        los();
    }

    /**
     * Ends the game: net time is added, and one shared score is computed and given to every
     * player. Every player gets place 1 if any lives remain, otherwise place 2. The board is sent
     * once before phase 7 is set and once after.
     */
    public void spielEnde() {

        totalGameTime += netRoundTime;
        gameScore = calculateGameScore();

        sendBoard();
        phase = 7;
        int[] score = new int[anzMitSpieler];
        int[] platz = new int[anzMitSpieler];
        for (int i = 0; i < anzMitSpieler; i++) {
            score[i] = gameScore;
            if (leben > 0) {
                platz[i] = 1;
            } else {
                platz[i] = 2;
            }
        }

        sendBoard();
        checkAchievements(score, platz);

    }

    /**
     * Scores a game that was won from lives and stars, multiplied by a time factor and a factor
     * for the player count. timefactor is 2400000 / totalGameTime in whole numbers, limited to the
     * range 5 to 20. For example, 3 players, 2 lives, 1 star and 240000 ms give factor 10 and
     * (200+30)*10*1.73205/10 = 398. A lost game instead scores minus the cards that were never
     * played: the cards left in hands plus n*i for every later round i.
     */
    public int calculateGameScore() {

        double timefactor = 2400000l / totalGameTime;
        if (timefactor > 20) {
            timefactor = 20d;
        }
        if (timefactor < 5) {
            timefactor = 5d;
        }
        if (leben > 0) {
            double d = (leben * 100 + wurfsterne * 30) * timefactor * (new double[] { 1.41421, 1.73205, 2 })[anzMitSpieler - 2] / 10;
            return (int) d;
        } else {
            int restCards = 0;
            for (int i = 0; i < anzMitSpieler; i++) {
                restCards += hand[i].size();
            }
            // The upper limit matches the last round that checkEndRound allows: 8 rounds for four
            // players, 10 for three, 12 for two. For example, 2 players losing in round 10 add
            // 2*11 + 2*12 = 46.
            for (int i = round + 1; i <= (4 - anzMitSpieler) * 2 + 8; i++) {
                restCards += (anzMitSpieler * i);
            }

            return -restCards;
        }
    }

    public void reset() {
        initGame();
        // currentPlayer is set before super.reset, so the superclass sees this value.
        currentPlayer = 7;
        super.reset();

    }

    public void sendComplete() {
        sendGameStatus();
        sendBoard();
    }

    public void sendComplete(GameReceiver pl) {
        sendGameStatus(pl);
        sendBoard(pl);
    }

    public void sendGameStatus(GameReceiver st) {
        // Type 702 carries four player names in seat order, with an empty string for empty seats.
        Data dat = st.makeData(702, getSpielClient());
        for (int i = 0; i < 4; i++) {
            if (spieler[i] != null) {
                dat.v.addElement(spieler[i].getPName());
            } else {
                dat.v.addElement("");
            }
        }
        st.sendDataObject(dat);
    }

    public void sendGameStatus() {
        for (GameReceiver st : getReceiverArray()) {
            sendGameStatus(st);
        }
    }

    /**
     * Step 0 is broadcast even outside tutorial mode; all other steps go out only in tutorial
     * mode.
     */
    public void sendTutor(int i) {
        if (tutorial || i == 0) {
            for (GameReceiver st : getReceiverArray()) {
                sendTutor(st, i);
            }
        }
    }

    public void sendTutor(GameReceiver st, int i) {
        Data dat = st.makeData(707, getSpielClient());
        dat.v.addElement(new Integer(i));
        st.sendDataObject(dat);
    }

    public void sendBoard() {
        for (GameReceiver st : getReceiverArray()) {
            sendBoard(st);
        }

    }

    public void sendEmo(int emo) {
        for (GameReceiver st : getReceiverArray()) {
            sendEmo(st, emo);
        }

    }

    public void sendEmo(GameReceiver st, int emo) {
        Data dat = st.makeData(705, getSpielClient());
        dat.v.addElement(new Integer(emo));
        st.sendDataObject(dat);

    }

    /**
     * Type 700 board message. Several values are packed: phase with round<<8, the four hand sizes
     * in 8 bits each, and stapelSize with topCard<<8. Each receiver gets only its own hand;
     * spectators, whose getPlaying is -1, get the shared empty vector.
     */
    public void sendBoard(GameReceiver st) {
        Data dat = st.makeData(700, getSpielClient());
        dat.v.addElement(new Integer(anzMitSpieler));
        dat.v.addElement(new Integer(st.getPlaying()));
        dat.v.addElement(new Integer(phase | (round << 8)));
        dat.v.addElement(new Integer(currentPlayer));
        dat.v.addElement(new Integer(hand[0].size() | (hand[1].size() << 8) | (hand[2].size() << 16) | (hand[3].size() << 24)));
        dat.v.addElement(new Integer(leben));
        dat.v.addElement(new Integer(wurfsterne));
        dat.v.addElement(new Integer(stapelSize | (topCard << 8)));
        dat.v.addElement(new Integer(handOn));
        dat.v.addElement(new Integer(cardGrab));
        dat.v.addElement((int) (totalGameTime / 1000));

        dat.v.addElement(gameScore);
        dat.v.addElement(wurfstern);
        dat.v.addElement(faces);
        dat.v.addElement(st.getPlaying() > -1 ? hand[st.getPlaying()] : empty);
        st.sendDataObject(dat);
    }

    /**
     * Only command 700 is handled; its first element is the packed action, which is ignored when
     * the sender is marked kiebitz.
     */
    public void doAnswer(int command, ServerThread pl, Data dat) {
        switch (command) {
        // Aktion eines Spielers
        case 700:
            if (!(pl.kiebitz)) {
                execAction(pl.getPlaying(), (Integer) dat.v.elementAt(0));
            }
            break;
        }
    }

    /**
     * Returns a new array with five more ints than arr: value, source type, source index, target
     * type and target index. For example, null gives length 5, and passing that result again gives
     * length 10 with the first tuple copied over.
     */
    public int[] appendAnim(int[] arr, int value, int fromType, int fromIdx, int toType, int toIdx) {
        int le;
        if (arr == null) {
            le = 0;
        } else {
            le = arr.length;
        }
        int[] ret;
        if (arr != null) {
            ret = new int[arr.length + 5];
            System.arraycopy(arr, 0, ret, 0, arr.length);
        } else {
            ret = new int[5];
        }
        ret[le] = value;
        ret[le + 1] = fromType;
        ret[le + 2] = fromIdx;
        ret[le + 3] = toType;
        ret[le + 4] = toIdx;
        return ret;
    }

    /**
     * Tutorial step machine, active only in tutorial mode. aktion is 0 for an advance request, 1
     * and 2 when a hand is put on or taken off (param is the handOn mask), 3 for a card played
     * (param is the card) and 4 for a lost life. The checks run in order within one call, so one
     * call can move through several steps. Step changes also put the KiRunner into standby or take
     * it out of it. After each call the current step is broadcast, except when an advance request
     * at step 33 ends the game.
     */
    public void tutor(int aktion, int pl, int param) {
        if (tutorial) {
            // Advance requests move steps 1 to 3 forward, continue the waiting points at 6, 8 to
            // 10, 11 to 16, 19 and 27 to 31, and count the retry countdown after a lost life.
            if (aktion == 0) {
                if (tutorialStep < 4) {
                    tutorialStep++;
                }
                if (tutorialStep == 6) {
                    tutorialStep = 7;
                    if (kirun != null) {
                        kirun.standby(false);
                    }
                } else if (tutorialStep >= 8 && tutorialStep < 10) {
                    tutorialStep++;
                    if (tutorialStep == 10) {
                        kirun.standby(false);
                    }
                } else if (tutorialStep == 11) {
                    kirun.standby(false);
                    tutorialStep++;

                } else if (tutorialStep == 13) {
                    tutorialStep++;
                } else if (tutorialStep == 12) {
                    kirun.standby(false);
                } else if (tutorialStep == 14) {
                    kirun.standby(false);
                }

                if (tutorialStep == 16) {
                    tutorialStep++;
                } else if (tutorialStep == 15) {
                    tutorialStep++;
                    // After the round-one cards have been played, checkEndRound deals scripted
                    // round 2; in tutorial mode it is reached only from here and from step 27,
                    // because execAction skips it.
                    checkEndRound();
                    kirun.standby(false);
                } else if (tutorialStep == 27) {
                    tutorialStep++;
                    checkEndRound();
                    kirun.standby(false);
                } else if (tutorialStep >= 28 && tutorialStep <= 30) {
                    tutorialStep++;
                    if (tutorialStep == 31) {
                        kirun.standby(false);
                    }
                } else if (tutorialStep == 19) {
                    tutorialStep++;
                    kirun.standby(false);
                }
                if (tutorialStep == 19) {
                    tutorialStep++;
                    kirun.standby(false);
                }
                // Step 100 is set by a lost life; three advance requests bring it to 103, which
                // gives the life back and replays the same round from its scripted hands,
                // restarting at step 3, 17 or 31 for rounds 1, 2 or 3.
                if (tutorialStep >= 100) {
                    tutorialStep++;
                    if (tutorialStep == 103) {
                        leben++;
                        // initRound adds the round's star again; the retry keeps the star count
                        if (boni[round] == 1) {
                            wurfsterne--;
                        }
                        initRound(round);
                        if (round == 1) {
                            tutorialStep = 3;
                        }
                        if (round == 2) {
                            tutorialStep = 17;
                        }
                        if (round == 3) {
                            tutorialStep = 31;
                        }
                        kirun.standby(false);
                    }
                }
            }
            // 15 is the handOn mask with all four tutorial seats on; 1 means only player 0 is
            // still on, and 0 means all hands are off.
            if (tutorialStep == 4 && aktion == 1 && param == 15) {
                tutorialStep = 401;
            }
            if (tutorialStep == 401 && aktion == 2 && param == 1) {
                tutorialStep = 5;
            }
            if (tutorialStep == 5 && aktion == 2 && param == 0) {
                tutorialStep = 6;
                if (kirun != null) {
                    kirun.standby(true);
                }

            }
            if (tutorialStep == 31 && aktion == 2 && param == 0) {
                tutorialStep = 32;
            }

            // Steps 7, 10, 12 and 14 wait for the round-one cards 2, 6, 26 and 88 in rising order,
            // which is the only order that loses no life.
            if (tutorialStep == 7 && aktion == 3 && param == 2) {
                tutorialStep = 8;
                kirun.standby(true);
            }
            if (tutorialStep == 10 && aktion == 3 && param == 6) {
                tutorialStep = 11;
                kirun.standby(true);
            }
            if (tutorialStep == 12 && aktion == 3 && param == 26) {
                tutorialStep = 13;
                kirun.standby(true);
            }
            if (tutorialStep == 14 && aktion == 3 && param == 88) {
                tutorialStep = 15;
                kirun.standby(true);
            }
            // Steps 20 to 27 follow the scripted round-two cards in rising order; step 32 waits
            // for 98 in round three.
            if (tutorialStep == 20 && aktion == 3 && param == 22) {
                tutorialStep = 21;
            }
            if (tutorialStep == 21 && aktion == 3 && param == 27) {
                tutorialStep = 22;
            }
            if (tutorialStep == 22 && aktion == 3 && param == 33) {
                tutorialStep = 23;
            }
            if (tutorialStep == 23 && aktion == 3 && param == 38) {
                tutorialStep = 24;
            }
            if (tutorialStep == 24 && aktion == 3 && param == 42) {
                tutorialStep = 25;
            }
            if (tutorialStep == 25 && aktion == 3 && param == 67) {
                tutorialStep = 26;
            }
            if (tutorialStep == 26 && aktion == 3 && param == 90) {
                tutorialStep = 27;
                kirun.standby(true);
            }
            if (tutorialStep == 32 && aktion == 3 && param == 98) {
                tutorialStep = 33;
                kirun.standby(true);
            }

            if (tutorialStep == 17 && aktion == 1 && param == 15) {
                tutorialStep = 18;
            }
            if (tutorialStep == 18 && aktion == 2 && param == 0) {
                tutorialStep = 19;
                if (kirun != null) {
                    kirun.standby(true);
                }
            }

            // A lost life always jumps to the retry countdown, whatever the current step.
            if (aktion == 4) {
                tutorialStep = 100;
                kirun.standby(true);
            }

            // Step 33 reached with an advance request ends the tutorial game, once, instead of
            // sending another step.
            if (tutorialStep == 33 && aktion == 0) {
                if (phase != 7) {
                    spielEnde();
                }
            } else {
                sendTutor(tutorialStep);
            }
        }
    }

    /**
     * Handles one packed action from player curPl: power is bits 27 to 29 and akt is the low byte.
     * Each branch checks its own phase and power, and the board is broadcast at the end unless a
     * branch returns early. For example, power 0 in phase 0 plays a card, power 2 votes for a
     * star, power 6 reports a grab, power 1 in phase 1 puts a hand on or takes it off, and power 1
     * with akt 2 in phase 0 stops play.
     */
    public void execAction(int curPl, int act) {
        int power = (act >> 27) & 0x7;
        int akt = (act & 0xFF);
        if (tutorial && power == 7 && akt >= 10) {
            tutor(0, 0, 0);
        }
        if (laufendesSpiel && power == 3) {
            int fac = (act & 0x1F);
            // Clears this player's 5-bit slot before setting it, so an old face value leaves no
            // bits behind; player 2 uses bits 10 to 14.
            faces &= ~(0x1F << (curPl * 5));
            faces |= (fac << (curPl * 5));
            sendBoard();
        }
        if (laufendesSpiel && power == 4) {
            int fac = (act & 0x1F);
            emos &= ~(0x1F << (curPl * 5));
            emos |= (fac << (curPl * 5));
            // The emote is broadcast with the player index above the 5-bit value.
            sendEmo(curPl << 4 | fac);
        }
        if (laufendesSpiel && phase == 0 && curPl != -1 && hand[curPl].size() > 0 && (power == 0)) { // Karten spielen

            // Because hands are sorted, a player always plays their lowest card.
            int wert = hand[curPl].removeFirst();
            stapelSize++;
            if (curPl != anzCardPlayer) {
                anzCardPlayer = curPl;
                anzCardsPlayed = 0;
                anzCardsPlayedInARow = 0;
            }
            anzCardsPlayed++;
            // Counts consecutive values played by the same player. A gap starts a new streak at
            // this card.
            if (anzCardsPlayedInARow != 0 && wert != topCard + 1) {
                anzCardsPlayedInARow = 1;
            } else {
                anzCardsPlayedInARow++;
            }

            cardGrab &= ~(1 << curPl);
            lastCardGap = wert - topCard;
            topCard = wert;

            lastCardPlayed = topCard;
            lastGapTime = System.currentTimeMillis() - lastCardPlayedAt;
            lastCardPlayedAt = System.currentTimeMillis();
            playedThisRound.addElement(wert);
            tutor(3, curPl, wert);
            int[] anim = appendAnim(null, wert, 2, curPl, 1, 1);
            sendAnim(anim);
            if (kirun != null) {
                kirun.pushEvent(curPl, CARD_PLAYED);
                kirun.pushEvent(-1, PLAY_CARDS);

            }

            // Play fails if any other player still holds a card below the one just laid.
            boolean stop = false;
            for (int i = 0; i < anzMitSpieler; i++) {
                if ((i != curPl) && (hand[i].size() > 0) && (hand[i].elementAt(0) < wert)) {
                    stop = true;
                }

            }
            if (!stop) {
                faces = 0;
            }
            if (stop) {
                anzCardPlayer = -1;
                for (int i = 0; i < anzMitSpieler; i++) {
                    wurfstern[i] = 0;
                }
                calcNetRoundTime(true, 2000);

                leben--;
                lebenVerloren++;
                tutor(4, curPl, wert);
                // wegCount counts every card below wert across all hands before any are removed,
                // so each discard animation can carry the total in its upper byte and its own
                // index in the low byte.
                int wegCount = 0;
                for (int i = 0; i < anzMitSpieler; i++) {
                    int sweg;
                    for (sweg = 0; sweg < hand[i].size(); sweg++) {
                        if (hand[i].elementAt(sweg) >= wert) {
                            break;
                        }
                    }
                    wegCount += sweg;
                }
                int wc = 0;
                int[] animr = null;
                for (int i = 0; i < anzMitSpieler; i++) {
                    while ((hand[i].size() > 0) && (hand[i].elementAt(0) < wert)) {
                        int wrem = hand[i].removeFirst();
                        animr = appendAnim(animr, wrem, 2, i, 5, wegCount << 8 | wc);
                        wc++;
                    }
                }
                checkLostLivesAchievements(curPl, wegCount);

                // A stop means at least one lower card existed, so animr is never null here, and
                // every mistake sends the table back to sync phase 1.
                if (animr != null) {
                    sendAnim(animr);
                    sendBoard();
                    cardGrab = 0;
                    phase = 1;
                    sendBoard();

                    if (kirun != null) {
                        kirun.pushEvent(curPl, PLAYER_SYNC);
                    }

                }
                if (leben == 0) {
                    // spiel beenden
                    spielEnde();
                    return;
                }

            } else {
                checkCardsPlayedAchievements();
                calcNetRoundTime(false);
            }
            // In tutorial mode the round end is triggered from tutor instead.
            if (!tutorial && checkEndRound()) {
                return;
            }
        }
        // Stops play without a penalty: votes are cleared, the game returns to sync phase 1 and
        // the round clock is stopped.
        if (laufendesSpiel && phase == 0 && curPl != -1 && power == 1 && (act & 0xFF) == 2) { // Spielerabbruch
            for (int i = 0; i < anzMitSpieler; i++) {
                wurfstern[i] = 0;
            }
            phase = 1;
            cardGrab = 0;
            calcNetRoundTime(true);

        }
        if (laufendesSpiel && phase == 0 && curPl != -1 && (power == 2) && wurfsterne > 0 && hand[curPl].size() > 0) {
            wurfstern[curPl] = act & 1;
            int sum = 0;
            for (int i = 0; i < anzMitSpieler; i++) {
                // Players with empty hands count as agreeing. For example, with 3 players where
                // player 1 is empty and players 0 and 2 have voted, sum is 3 and the star is used.
                sum += hand[i].size() == 0 ? 1 : wurfstern[i];
            }
            if (kirun != null && (act & 1) == 1) {
                kirun.pushEvent(curPl, WURFSTERN_WISH);
            }
            if (sum == anzMitSpieler) {
                calcNetRoundTime(true);

                wurfsterne--;
                for (int i = 0; i < anzMitSpieler; i++) {
                    wurfstern[i] = 0;
                }
                int[] animr = null;
                int wc = 0;
                int wegCount = 0;

                for (int i = 0; i < anzMitSpieler; i++) {
                    if (hand[i].size() > 0) {
                        wegCount++;
                    }
                }

                int minDiscarded = 101;
                for (int i = 0; i < anzMitSpieler; i++) {
                    if (hand[i].size() > 0) {
                        int wrem = hand[i].removeFirst();

                        if (wrem < minDiscarded) {
                            minDiscarded = wrem;
                        }
                        animr = appendAnim(animr, wrem, 2, i, 4, wegCount << 8 | wc);
                        wc++;
                    }
                }
                if (animr != null) {
                    sendAnim(animr);
                    cardGrab = 0;
                    phase = 1;
                    sendBoard();
                    if (kirun != null) {
                        // minDiscarded holds the lowest discarded value. lastCardPlayed is raised
                        // to it so later gap measurements start above it.
                        if (minDiscarded > lastCardPlayed) {
                            lastCardPlayed = minDiscarded;
                        }
                        kirun.pushEvent(curPl, PLAYER_SYNC);
                    }
                }
                if (kirun != null) {
                    kirun.pushEvent(curPl, WURFSTERN_PLAYED);
                }
                if (checkEndRound()) {
                    return;
                }
            }
        }
        // Only a change to the grab mask is broadcast here; the final sendBoard still runs
        // afterwards.
        if (laufendesSpiel && phase == 0 && curPl != -1 && (power == 6)) { // Klickzustand an Server übertragen
            int oldCardGrab = cardGrab;
            if (akt == 1) {
                cardGrab |= 1 << curPl;
            }
            if (akt == 0) {
                cardGrab &= ~(1 << curPl);
            }
            if (cardGrab != oldCardGrab) {
                sendBoard();
            }
        }

        if (laufendesSpiel && phase == 1 && curPl != -1 && (power == 1)) {
            if (akt == 1) {
                handOn |= 1 << curPl;
                tutor(1, curPl, handOn);
                if (kirun != null) {
                    kirun.pushEvent(curPl, PLAYER_SYNC);
                }

            }
            if (akt == 0) {
                handOn &= ~(1 << curPl);
                tutor(2, curPl, handOn);
                if (kirun != null) {
                    kirun.pushEvent(curPl, PLAYER_UNSYNC);
                }
            }

            // allOn is latched once every player who still holds cards has a hand on; play starts
            // only after that, when all hands have been taken off again (handOn back to 0). For
            // example, two players press and then both release.
            boolean seemAllOn = true;
            for (int i = 0; i < anzMitSpieler; i++) {
                if ((((handOn >> i) & 1) == 0) && hand[i].size() != 0) {
                    seemAllOn = false;
                }
            }
            if (seemAllOn) {
                setAllOn(true);
                if (kirun != null) {
                    kirun.pushEvent(-1, ALL_PLAYERS_READY);
                }

            }
            if (handOn == 0 && isAllOn()) {
                phase = 0;
                setAllOn(false);
                // The offset of 2000 restarts the clock 2 seconds in the future, so the first 2
                // seconds after the release are not counted as play time.
                calcNetRoundTime(false, 2000);
                if (kirun != null) {
                    kirun.pushEvent(-1, PLAY_CARDS);
                }

            }
        }

        sendBoard();
    }

    /**
     * When every hand is empty, sets phase 5 and moves to the next round. The game ends once round
     * reaches (4-n)*2+9, so four players end after round 8; otherwise the next round is dealt.
     * Returns true when the round has ended, so the caller can stop handling the action.
     */
    private boolean checkEndRound() {
        boolean weiterGehts = false;
        for (int i = 0; i < anzMitSpieler; i++) {
            if (hand[i].size() != 0) {
                weiterGehts = true;
            }
        }
        if (!weiterGehts) {
            phase = 5;
            if (kirun != null) {
                kirun.pushEvent(-1, ROUND_END);
            }
            round++;
            calcNetRoundTime(true);
            if (round >= (4 - anzMitSpieler) * 2 + 9) {
                spielEnde();
            } else {
                initRound(round);
            }
            return true;
        }
        return false;
    }

    public void calcNetRoundTime(boolean stopped) {
        calcNetRoundTime(stopped, 0);
    }

    /**
     * Adds up play time in netRoundTime, using roundStartedAt == -1 as the stopped marker.
     * Stopping adds the time since roundStartedAt. Resuming before any card this round starts a
     * new count, and resuming after a card restarts at now plus offset. A call while the clock
     * runs adds the elapsed time and restarts it. Elapsed values above the fixed threshold are
     * dropped to 0 when stopping, or while a running clock has seen a card.
     */
    public void calcNetRoundTime(boolean stopped, long offset) {
        long toAddTime = System.currentTimeMillis() - roundStartedAt;
        if ((stopped || (roundStartedAt != -1 && lastCardPlayed != 0)) && toAddTime > 1044690814766L) {
            toAddTime = 0;
        }
        if (stopped) {
            netRoundTime += toAddTime;
            roundStartedAt = -1;
        } else {
            if (lastCardPlayed == 0) {
                roundStartedAt = System.currentTimeMillis();
                netRoundTime = 0;
            } else {
                if (roundStartedAt == -1) {
                    roundStartedAt = System.currentTimeMillis() + offset;
                } else {
                    netRoundTime += toAddTime;

                    roundStartedAt = System.currentTimeMillis();
                }
            }
        }
    }

    public void weiter() {
        sendBoard();

    }

    // AI STUFF

    public IntVector getHand(int player) {
        return hand[player];
    }

    /**
     * Relies on the sorted-hand rule to return the lowest card; callers must check that the hand
     * has cards first.
     */
    public int getMinHandCard(int player) {
        return hand[player].elementAt(0);
    }

    public long getLastCardPlayedAt() {
        return lastCardPlayedAt;
    }

    public long getRoundStartedAt() {
        return roundStartedAt;
    }

    public long getLastGapTime() {
        return lastGapTime;
    }

    public int getLastCardPlayed() {
        return lastCardPlayed;
    }

    public int getLastCardGap() {
        return lastCardGap;
    }

    public long getNetRoundTime() {
        return netRoundTime;
    }

    /**
     * Stays true from the moment all players with cards are on until phase 0 starts; initRound
     * clears it as well.
     */
    public boolean isAllOn() {
        return allOn;
    }

    public void setAllOn(boolean allOn) {
        this.allOn = allOn;

    }

    public void setTutorialMode(boolean b) {
        tutorial = b;

    }

    public void checkAchievements(int[] punkte, int[] platz) {

    }

    public void checkCardsPlayedAchievements() {

    }

    public void checkLostLivesAchievements(int curPl, int wegCount) {

    }

    public boolean isKiMakeErrors() {
        return kiMakeErrors;
    }

    public void setKiMakeErrors(boolean kiMakeErrors) {
        this.kiMakeErrors = kiMakeErrors;

    }

}
