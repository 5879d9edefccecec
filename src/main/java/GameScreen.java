/*
 * Runs a MIDP game's single canvas as a state machine: a background thread started by startLoop
 * calls renderFrame about every 32 ms, and renderFrame hands the integer gameState to drawState,
 * which draws one screen, reads keys and moves on by assigning a new gameState. Key callbacks
 * store the code in press, which stays set until release and drives continuous walking, and in
 * pressCache, which each screen clears after reading so a press acts only once. Server actions are
 * built as UNAME/UPASS/DATA query strings and handed to GameCommandThread, MapLoader or
 * AuthThread, after which the state usually parks on a waiting screen (1, 9, 9998, 9999 or 10003).
 * Forms are shown with showForm and the canvas comes back through restoreCanvas, while many public
 * fields (loadingProgress, fightPending, potionPending, targetIndex and others) are shared with
 * the other classes.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Loop flag read by run; cleared by stopLoop and by the exit state 10000, so the thread ends
     * after its current sleep.
     */
    private boolean isRunning;
    /**
     * Milliseconds slept between frames; 32 gives at most about 31 frames per second, fewer when
     * drawing is slow.
     */
    private long period;
    /**
     * Screen size used for all layout; on 176-pixel-wide screens the constructor forces height to
     * 220 whatever the canvas reports.
     */
    public int width;
    public int height;
    /**
     * Current screen; starts at 100000 so the first frame loads the splash images.
     */
    public int gameState;
    public gjmain app;
    /**
     * Key held right now, kept until keyReleased, so input() walks on every frame while a
     * direction key stays down.
     */
    public int press;
    /**
     * Same key code as press, but each screen resets it to 0 after use so a press triggers its
     * action once; -6 and -7 are the codes of the soft keys whose labels are drawn at the bottom
     * left and right.
     */
    public int pressCache;
    public Display display;
    public String userName;
    public String password;
    public int actionIndex;
    /**
     * Frame counter for the animated dots on the loading texts of states 1 and 9.
     */
    public int count;
    /**
     * loadingProgress / loadingMax sets the filled width of the bar in state 10003; loadingMax is
     * the divisor there, so it must not be zero.
     */
    public int loadingMax;
    public int loadingProgress;
    public int charId;
    /**
     * Counts calls to sendPosition so that only every third call sends.
     */
    public int positionDelay;
    /**
     * Once a monster kill has been sent, later kills are only counted in unreportedKills instead
     * of being sent.
     */
    public boolean killReported;
    public ScrollBanner hintPanel;
    public String location;
    /**
     * While this is 1 or more, sendPosition sends nothing.
     */
    public int pendingLoad;
    public String uid;
    public int unreportedKills;
    public Graphics g;

    /**
     * Guard around drawing: run only calls renderFrame while it is true, and renderFrame clears it
     * for the duration of a frame.
     */
    public boolean onPainting;
    public boolean login;
    public MapView mapView;
    public int currentMap;
    /**
     * When nonzero, keys 5 and 7 attack on any map, not only on the maps that always allow
     * fighting.
     */
    public int fightFlag;
    /**
     * Side the hero entered from, as passed to enterMap (0-3, or -1 for none); moveHero chooses
     * the hero's start spot from it.
     */
    public int entrySide;
    public Runtime rt;

    public NpcLayer npcLayer;
    public BattleHud player;
    /**
     * Row of the hero's four-frame walk cycle (frame / 4): 0 for code -2 or '8', 1 for -3 or '4',
     * 2 for -4 or '6', 3 for -1 or '2'; it is sent to the server with every position.
     */
    public int direction;
    public LoginForm loginForm;
    public LineStatusForm lineStatusForm;
    public MessageDialog messageDialog;
    public MainMenu mainMenu;
    public BattleEffects effects;
    /**
     * 0 for a plain attack, skillId + 1 for a skill; sent in the dofight request and passed to the
     * effect drawing.
     */
    public int skillNo;
    /**
     * -1 means no target; 0-5 index heroNames and heroStats; 6 and up index monsters at
     * targetIndex - 6.
     */
    public int targetIndex;
    /**
     * Screen position of the current target, computed as its map position plus the map offset,
     * used as the end point of the attack effect.
     */
    public int cx, cy;
    public int attackEffect;
    /**
     * State 11 draws the attack while this is below 8 and adds 2 per frame, so the effect gets
     * phases 0, 1, 2, 3; input() sets it to 10 on entry, and only an attack resets it to 0.
     */
    public int attackFrame;
    public String targetName;
    public TitleScreen titleScreen;
    public boolean start;
    /**
     * Set when a dofight request is created; while it is true, further attacks on heroes still
     * animate but send no request.
     */
    public boolean fightPending;
    /**
     * Set when a potion request is created; while it is true, the potion keys only show a hint.
     */
    public boolean potionPending;
    public GoodsMenu goodsMenu;
    public BattleModeForm battleModeForm;
    public ChatForm chatForm;
    /**
     * Toggled by key '1'.
     */
    public boolean showNames;
    public UnitManager unitManager;
    public ClanCreateForm clanCreateForm;
    public TeamMemberList teamMemberList;
    public HttpClient pg;
    /**
     * Frame counter for the three splash screens; each screen resets it to 0 when it hands over.
     */
    public int splashFrame;


    /**
     * Splash images loaded in state 100000 and set to null after the last splash screen so their
     * memory can be reclaimed.
     */
    public Image bbox_image;
    public Image monternet_image;
    public Image slogan_image;
    public Image smile_image;
    public Image wac_image;
    public Image wac2_image;

    
    public GameScreen(gjmain midlet) throws Exception {
        // Passing false keeps key events flowing to keyPressed and keyReleased, which is how all
        // input reaches pressCache.
        super(false);
        setFullScreenMode(true);
        app = midlet;

        showNames = true;
        potionPending = false;
        login = false;
        splashFrame = 0;
        uid = "";
        width = getWidth();
        height = getHeight();
        g = getGraphics();
        fightPending = start = false;
        pendingLoad = 0;
        unreportedKills = 0;
        // Height is forced to 220 for this width regardless of what getHeight returned.
        if (width == 176) {
            height = 220;
        }
        period = 32;
        // The first frame enters the splash sequence, which leads to the title screen and then to
        // login.
        gameState = 100000;
        count = 0;
        location = "龙城";
        userName = "";
        fightFlag = 0;
        positionDelay = 0;
        attackEffect = 0;
        attackFrame = 0;
        onPainting = true;
        direction = 0;
        targetName = "-";
        skillNo = 0;
        killReported = false;
        loadingMax = 10000;
        loadingProgress = 0;
        // Each helper is built with a garbage collection in between to ease memory use on small
        // heaps; if one constructor throws, the message is printed and every helper after it stays
        // null.
        try {
            display = Display.getDisplay(midlet);

            Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);


            rt = Runtime.getRuntime();
            pg = new HttpClient(this);
            npcLayer = new NpcLayer();
            rt.gc();
            mapView = new MapView(width, height, npcLayer);
            rt.gc();
            titleScreen = new TitleScreen(width, height);
            rt.gc();
            player = new BattleHud(this);
            rt.gc();
            hintPanel = new ScrollBanner(width, height);
            rt.gc();
            System.out.println("memory ok");
            loginForm = new LoginForm(this);
            System.out.println("this step is OK");
            rt.gc();
            lineStatusForm = new LineStatusForm(this);
            rt.gc();
            mainMenu = new MainMenu(this);
            rt.gc();
            messageDialog = new MessageDialog(width, height);
            rt.gc();
            effects = new BattleEffects(width, height);
            rt.gc();
            unitManager = new UnitManager(this);
            rt.gc();
            goodsMenu = new GoodsMenu(width, height);
            rt.gc();
            battleModeForm = new BattleModeForm(this);
            rt.gc();
            chatForm = new ChatForm(this);
            rt.gc();
            teamMemberList = new TeamMemberList(this);
            rt.gc();
            System.out.println("memory ok1");
            actionIndex = 0;
            currentMap = 0;
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Sets the flag before starting the thread so the loop condition holds on its first check.
     */
    public final void startLoop() {
        isRunning = true;
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Only clears the flag; the running thread stops after finishing its current frame and sleep.
     */
    public final void stopLoop() {
        isRunning = false;
    }

    /**
     * Draws a frame whenever no frame is in progress, then sleeps for period; an interrupt just
     * ends the sleep early.
     */
    public final void run() {

        while (isRunning) {
            if (onPainting) {
                renderFrame(g);
            }
            try {
                Thread.sleep(period);
            } catch (InterruptedException ie) {
            }

        }
    }

    /**
     * Renders one frame into the canvas buffer and pushes it to the screen with flushGraphics; the
     * onPainting check stops overlapping calls from drawing at the same time.
     */
    public final void renderFrame(Graphics g) {

        if (!onPainting) {
            return;
        }

        onPainting = false;
        // start is false here, so the font is reset and g is passed to the dialog and the hint
        // panel on every frame.
        if (!start) {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            messageDialog.setGraphics(g);
            hintPanel.setGraphics(g);
            start = false;
        }
        drawState(g);

        flushGraphics();
        onPainting = true;


    }

    // Reports the hero position to the server, at most every third call and only when no request is pending.
    public final void sendPosition() {
        if (!login) {
            return;
        }
        // The first two calls only count up; the third one sends and resets the counter, e.g. 0
        // becomes 1, then 2, then a send and 0 again.
        if (positionDelay < 2) {
            positionDelay++;
            return;
        }
        if (pendingLoad >= 1) {
            return;
        }
        String request;
        // DATA is charId,x,y,direction,hp,mp, with x and y in map coordinates: sprite screen x 80
        // with offsetX -200 is sent as 280.
        request = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
        request += (charId + ",");
        request += ((player.playerSprites[player.spriteIndex].getX() - mapView.offsetX) + ",");
        request += ((player.playerSprites[player.spriteIndex].getY() - mapView.offsetY) + ",");
        request += (direction + ",");
        request += (player.hp + ",");
        request += (player.mp);
        try {
            // The counter is reset only if the thread object was created; if creation throws, it
            // stays at 2 and the next call tries again.
            new GameCommandThread(this, unitManager, "move", request, 1);
            positionDelay = 0;
        } catch (Exception e) {
        }
    }

    // Draws one frame of the current screen state and handles its keys.
    private void drawState(Graphics g) {

        switch (gameState) {

            // Shows the login form and parks in 9997, a state with no case, so until gameState
            // changes each frame only draws the hint panel.
            case 0:
                showForm(loginForm);
                gameState = 9997;
                break;

            // Waiting screen: count 0-2 shows no dot, 3-5 one dot, 6-8 two, 9-11 three, and it
            // wraps after 11, so a full cycle takes 12 frames.
            case 1:
                g.setColor(0x00000000);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00ffffff);
                g.drawString("返回", 4, height - 14, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00ffff00);
                if (count < 3) {
                    g.drawString("读取读据，请等待", 10, 10, Graphics.LEFT | Graphics.TOP);
                } else if (count < 6) {
                    g.drawString("读取读据，请等待.", 10, 10, Graphics.LEFT | Graphics.TOP);
                } else if (count < 9) {
                    g.drawString("读取读据，请等待..", 10, 10, Graphics.LEFT | Graphics.TOP);
                } else if (count < 12) {
                    g.drawString("读取读据，请等待...", 10, 10, Graphics.LEFT | Graphics.TOP);
                }
                if (count < 11) {
                    count++;
                } else {
                    count = 0;
                }
                // The soft key under the label at the bottom left abandons the wait and returns to
                // login.
                if (pressCache == -6) {
                    gameState = 0;
                }
                pressCache = 0;
                break;

            // Error screen with the same return-to-login key.
            case 2:
                g.setColor(0x00000000);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00ffffff);
                g.drawString("数据无效！", 10, 10, Graphics.LEFT | Graphics.TOP);
                g.drawString("返回", 4, height - 14, Graphics.LEFT | Graphics.TOP);
                if (pressCache == -6) {
                    gameState = 0;
                }
                pressCache = 0;
                break;

            // Shows where to get a newer client; its confirm key goes to the exit state 10000.
            case 3:
                g.setColor(0x00000000);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00ffffff);
                g.drawString("请到wap.game.example", 10, 10, Graphics.LEFT | Graphics.TOP);
                g.drawString("下载最新客户端！", 10, 26, Graphics.LEFT | Graphics.TOP);


                g.drawString("确定", 4, height - 14, Graphics.LEFT | Graphics.TOP);
                if (pressCache == -6) {
                    gameState = 10000;
                }
                pressCache = 0;
                break;
            // Shows the line-status form and parks in 9997 like the login form.
            case 4:
                showForm(lineStatusForm);
                gameState = 9997;
                break;

            // Requests the current map with no entry side, so moveHero centres the hero.
            case 7:
                enterMap(currentMap, -1);
                entrySide = -1;
                break;

            // Main play screen: map, NPCs, other units and the hero HUD are drawn back to front,
            // then the hero position is sent and keys are handled.
            case 8:
                mapView.paint(g);
                npcLayer.paint(g, mapView, player.playerSprites[player.spriteIndex].getX(), player.playerSprites[player.spriteIndex].getY());

                unitManager.drawAll(g);
                player.paint(g);

                sendPosition();

                int result;

                // input() returns 1-4 when the hero leaves through a map edge, which becomes entry
                // side 0-3 of the next request, and 13 or more for an NPC, sent as index result -
                // 13 (result 15 sends 2); 5-12 do nothing.
                if ((result = input()) > 0) {
                    if (result < (4 + 1)) {
                        System.out.println("nmap:" + currentMap);
                        enterMap(currentMap, result - 1);
                    } else if (result >= 13) {
                        String request = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
                        request += (result - 13);
                        new GameCommandThread(this, unitManager, "npc", request, 0);
                        gameState = 9;
                    }
                }
                break;

            // Same scene as state 8 but without key handling, and with a loading line at the
            // bottom while a request runs.
            case 9:
                mapView.paint(g);
                npcLayer.paint(g, mapView, player.playerSprites[player.spriteIndex].getX(), player.playerSprites[player.spriteIndex].getY());

                unitManager.drawAll(g);
                player.paint(g);

                sendPosition();
                // Loading text with a one-pixel shadow.
                if (count < 3) {
                    g.setColor(0x00000000);
                    g.drawString("读取读据，请等待", 11, height - 17, Graphics.LEFT | Graphics.TOP);
                    g.setColor(0x00ffff00);
                    g.drawString("读取读据，请等待", 10, height - 16, Graphics.LEFT | Graphics.TOP);
                } else if (count < 6) {
                    g.setColor(0x00000000);
                    g.drawString("读取读据，请等待.", 11, height - 17, Graphics.LEFT | Graphics.TOP);
                    g.setColor(0x00ffff00);
                    g.drawString("读取读据，请等待.", 10, height - 16, Graphics.LEFT | Graphics.TOP);
                } else if (count < 9) {
                    g.setColor(0x00000000);
                    g.drawString("读取读据，请等待..", 11, height - 17, Graphics.LEFT | Graphics.TOP);
                    g.setColor(0x00ffff00);
                    g.drawString("读取读据，请等待..", 10, height - 16, Graphics.LEFT | Graphics.TOP);
                } else if (count < 12) {
                    g.setColor(0x00000000);
                    g.drawString("读取读据，请等待...", 11, height - 17, Graphics.LEFT | Graphics.TOP);
                    g.setColor(0x00ffff00);
                    g.drawString("读取读据，请等待...", 10, height - 16, Graphics.LEFT | Graphics.TOP);
                }
                // count climbs to 12 here, one higher than in state 1, and no text is drawn for
                // 12, so the cycle is 13 frames with one frame blank.
                if (count < 12) {
                    count++;
                } else {
                    count = 0;
                }
                break;
            // Message dialog (style 0) drawn over the map; any answer other than -1 clears it and
            // returns to play.
            case 10:
                mapView.paint(g);
                npcLayer.paint(g, mapView, player.playerSprites[player.spriteIndex].getX(), player.playerSprites[player.spriteIndex].getY());

                player.playerSprites[player.spriteIndex].paint(g);

                messageDialog.paint(g, 0);
                player.paint(g);
                int dialogResult = messageDialog.handleKey(pressCache);
                pressCache = 0;
                if (dialogResult != -1) {
                    messageDialog.clear();
                    gameState = 8;
                }
                break;

            // Plays the attack effect from the hero to (cx, cy) for four phases, then returns to
            // play; moving and other keys are ignored until then.
            case 11:
                mapView.paint(g);
                npcLayer.paint(g, mapView, player.playerSprites[player.spriteIndex].getX(), player.playerSprites[player.spriteIndex].getY());

                unitManager.drawAll(g);
                player.paint(g);
                sendPosition();

                if (attackFrame < 8) {
                    effects.drawAttack(g, player.playerSprites[player.spriteIndex].getX(), player.playerSprites[player.spriteIndex].getY(), cx, cy, attackFrame / 2, skillNo, attackEffect, player.spriteIndex);
                    attackFrame += 2;
                } else {
                    gameState = 8;
                }
                break;

            // Item dialog: -1 means still choosing, -2 cancels back to play, and any other value
            // is sent as the chosen option together with subMode and charId.
            case 20:
                goodsMenu.drawDialog(g);
                int option = goodsMenu.handleDialogKey(pressCache);
                pressCache = 0;
                if (option != -1) {
                    goodsMenu.clearItems();
                    if (option == -2) {
                        gameState = 8;
                    } else {
                        String request = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
                        request += (goodsMenu.subMode + "," + charId + "," + option);
                        new GameCommandThread(this, unitManager, "pnpc", request, 0);

                        gameState = 9;
                    }
                }
                break;

            // Shop list: -4 opens the quantity entry, -3 confirms, any other value except -1
            // leaves for play.
            case 21:
                goodsMenu.drawShop(g);
                int shopResult = goodsMenu.handleShopKey(pressCache);
                pressCache = 0;

                if (shopResult != -1) {

                    if (shopResult == -4) {
                        gameState = 22;
                    } else if (shopResult == -3) {
                        // Outside mode 3 the whole basket is sent as a sale in the form produced
                        // by buildSaveString.
                        if (goodsMenu.mode != 3) {
                            String request = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
                            request += (goodsMenu.subMode + "," + charId + "," + goodsMenu.buildSaveString());
                            new GameCommandThread(this, unitManager, "sale", request, 0);
                            gameState = 9;
                        } else if (goodsMenu.subMode == 53) {
                            gameState = 8;
                            for (int k = 0; k < 3; k++) {
                                if (goodsMenu.itemData[k][1] != 0) {
                                    player.starPotion = k;
                                }
                            }

                            for (int k = 3; k < 6; k++) {
                                if (goodsMenu.itemData[k][1] != 0) {
                                    player.poundPotion = k;
                                }
                            }
                            if (goodsMenu.itemData[6][1] == 1) {
                                player.starPotion = 6;
                            }
                        } else {
                            // Otherwise only the first row whose value is 5 or more is sent as a
                            // skill to learn, numbered value - 5, so a value of 7 requests skill
                            // 2.
                            for (int k = 0; k < goodsMenu.count; k++) {
                                if (goodsMenu.itemData[k][1] >= 5) {
                                    String request = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
                                    request += (charId + "," + (goodsMenu.itemData[k][1] - 5));
                                    new GameCommandThread(this, unitManager, "getskill", request, 0);
                                    gameState = 9;
                                    break;
                                }
                            }
                        }
                    } else {
                        gameState = 8;
                    }
                }
                break;

            // Quantity entry: the entered number is written into the selected row and subtracted
            // from money, e.g. money 100 and input 3 leaves 97, and the shop list returns.
            case 22:
                goodsMenu.drawNumberInput(g);
                int numberResult = goodsMenu.handleNumberKey(pressCache);
                pressCache = 0;
                if (numberResult != -1) {
                    goodsMenu.itemData[goodsMenu.selected][1] = goodsMenu.inputValue;
                    goodsMenu.money -= goodsMenu.inputValue;
                    gameState = 21;
                }
                break;

            // These three show a form and park in 9998, where the hero position keeps being sent
            // while the form covers the canvas.
            case 23:
                battleModeForm.syncModeSelection();
                showForm(battleModeForm);
                gameState = 9998;
                break;


            case 24:
                mainMenu.showItemMenu();
                showForm(mainMenu);
                gameState = 9998;
                break;

            case 25:
                mainMenu.showClanMenu();
                showForm(mainMenu);
                gameState = 9998;
                break;

            // A new clan form is created on every visit, so no earlier input carries over.
            case 100:
                clanCreateForm = new ClanCreateForm(this);
                showForm(clanCreateForm);
                gameState = 9999;
                break;


            // Clan requests 101-103 send only charId followed by a comma and then wait in state 9.
            case 101:
                String clanListRequest = "UNAME=" + userName + "&UPASS=" + password;
                clanListRequest += ("&DATA=" + charId + ",");
                new GameCommandThread(this, unitManager, "getClan", clanListRequest, 0);
                gameState = 9;
                break;

            case 102:
                String clanInfoRequest = "UNAME=" + userName + "&UPASS=" + password;
                clanInfoRequest += ("&DATA=" + charId + ",");
                new GameCommandThread(this, unitManager, "getClanInfo", clanInfoRequest, 0);
                gameState = 9;
                break;
            case 103:
                String clanWarRequest = "UNAME=" + userName + "&UPASS=" + password;
                clanWarRequest += ("&DATA=" + charId + ",");
                new GameCommandThread(this, unitManager, "joinClanWarMap", clanWarRequest, 0);
                gameState = 9;
                break;

            // Only position updates run here; nothing is drawn but the hint panel.
            case 9998:
                sendPosition();
                break;



            // Ends the loop and asks the platform to destroy the MIDlet; every exit path goes
            // through this state.
            case 10000:
                isRunning = false;
                app.notifyDestroyed();
                break;

            // Map files are numbered from 1, so currentMap 0 requests "1.map"; the loader runs
            // while state 10003 shows progress.
            case 10001:
                String mapRequest = "UNAME=" + userName + "&UPASS=" + password;
                mapRequest += ("&DATA=" + (currentMap + 1) + ".map");
                new MapLoader(this, "getmap", mapRequest);

                gameState = 10003;

                break;

            // Disconnected screen; the soft key returns to login.
            case 10002:
                g.setColor(0x00000000);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00ffffff);
                g.drawString("返回", 4, height - 14, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00ffff00);
                g.drawString("您已经掉线了！", 10, 10, Graphics.LEFT | Graphics.TOP);
                if (pressCache == -6) {
                    gameState = 0;
                }
                pressCache = 0;
                break;

            // Map loading screen with a progress bar of 10 pixels height across width - 20 pixels.
            case 10003:
                g.setColor(0x00000000);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00ffffff);
                g.drawString("返回", 4, height - 14, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00ffff00);
                g.drawString("正在进入" + location, 10, 10, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x000000ff);
                // Multiplying before dividing keeps precision: width 176 and progress 5000 of
                // 10000 fill 5000 * 156 / 10000 = 78 pixels.
                g.fillRect(10, height / 2 - 5, ((loadingProgress * (width - 20)) / (loadingMax)), 10);
                g.setColor(0x00ffffff);
                g.drawRect(10, height / 2 - 5, width - 20, 10);



                // The soft key here leaves through the exit state, not back to login.
                if (pressCache == -6) {
                    gameState = 10000;
                }
                pressCache = 0;

                break;

            // Loads the title screen once, then hands the drawing and key handling to state 20001.
            case 20000:
                titleScreen.load();
                gameState = 20001;
                break;

            // Title menu: choice 1 goes to login and 2 to exit; in both cases the title resources
            // are unloaded before leaving.
            case 20001:
                titleScreen.paint(g);
                int titleChoice = titleScreen.handleKey(pressCache);
                pressCache = 0;
                if (titleChoice != -1) {
                    if (titleChoice == 1) {
                        titleScreen.unload();
                        gameState = 0;
                    }
                    if (titleChoice == 2) {
                        titleScreen.unload();
                        gameState = 10000;
                    }
                }
                break;

            // Both account-error screens, 30000 and 30001, return to login through the soft key.
            case 30000:
                g.setColor(0x00000000);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00ff0000);
                g.drawString("用户名或密码无效！", 10, 10, Graphics.LEFT | Graphics.TOP);

                g.setColor(0x00ffff00);
                g.drawString("请到wap.game.example的", 10, 30, Graphics.LEFT | Graphics.TOP);
                g.drawString("《古镜传奇》频道付", 10, 46, Graphics.LEFT | Graphics.TOP);
                g.drawString("费然后进入游戏，8元", 10, 62, Graphics.LEFT | Graphics.TOP);
                g.drawString("可以玩30天。", 10, 78, Graphics.LEFT | Graphics.TOP);

                g.drawString("返回", 4, height - 14, Graphics.LEFT | Graphics.TOP);
                if (pressCache == -6) {
                    gameState = 0;
                }
                pressCache = 0;
                break;

            case 30001:
                g.setColor(0x00000000);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00ff0000);
                g.drawString("费用过期！", 10, 10, Graphics.LEFT | Graphics.TOP);

                g.setColor(0x00ffff00);
                g.drawString("请到wap.game.example的", 10, 30, Graphics.LEFT | Graphics.TOP);
                g.drawString("《古镜传奇》频道付", 10, 46, Graphics.LEFT | Graphics.TOP);
                g.drawString("费然后进入游戏，8元", 10, 62, Graphics.LEFT | Graphics.TOP);
                g.drawString("可以玩30天。", 10, 78, Graphics.LEFT | Graphics.TOP);

                g.drawString("返回", 4, height - 14, Graphics.LEFT | Graphics.TOP);
                if (pressCache == -6) {
                    gameState = 0;
                }
                pressCache = 0;
                break;

            // The three states start AuthThread with modes 0, 1 and 2 for the current uid and
            // password and show the waiting screen.
            case 30002:
                AuthThread jszz = new AuthThread(this, uid, password, 0);
                jszz = null;
                gameState = 1;
                break;
            case 30003:
                AuthThread jszz1 = new AuthThread(this, uid, password, 1);
                jszz1 = null;
                gameState = 1;
                break;
            case 30004:
                AuthThread jszz2 = new AuthThread(this, uid, password, 2);
                jszz2 = null;
                gameState = 1;
                break;

            // Dialog in style 1 asking about a task; choice 1 sends a dotask request and waits,
            // any other answer returns to play.
            case 40000:
                mapView.paint(g);

                npcLayer.paint(g, mapView, player.playerSprites[player.spriteIndex].getX(), player.playerSprites[player.spriteIndex].getY());

                player.playerSprites[player.spriteIndex].paint(g);
                messageDialog.paint(g, 1);
                player.paint(g);
                int taskChoice = messageDialog.handleKey(pressCache);
                pressCache = 0;
                if (taskChoice != -1) {
                    if (taskChoice == 1) {
                        messageDialog.clear();
                        String taskRequest = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
                        taskRequest += charId;
                        new GameCommandThread(this, unitManager, "dotask", taskRequest, 0);
                        gameState = 9;
                    } else {
                        messageDialog.clear();
                        gameState = 8;
                    }
                }
                break;

            // Registration sends a fixed "1.6," prefix, the uid and the chosen character sprite
            // index; login sends the same prefix and the uid only.
            case 60000:
                String regRequest = "UNAME=" + userName + "&UPASS=" + password + "&DATA=1.6,";
                regRequest += (uid + "," + player.spriteIndex);
                new GameCommandThread(this, unitManager, "reg", regRequest, 0);
                gameState = 1;
                break;
            case 60001:
                String loginRequest = "UNAME=" + userName + "&UPASS=" + password + "&DATA=1.6,";
                loginRequest += (uid);
                new GameCommandThread(this, unitManager, "login", loginRequest, 0);
                gameState = 1;
                break;

            // Shows the team member list while positions keep being sent.
            case 70000:
                showForm(teamMemberList);
                gameState = 9998;
                break;
            // Team invitation dialog: answer 1 sends an ateam request with the dialog's requestId,
            // and any answer returns to play.
            case 80000:
                mapView.paint(g);
                npcLayer.paint(g, mapView, player.playerSprites[player.spriteIndex].getX(), player.playerSprites[player.spriteIndex].getY());

                player.playerSprites[player.spriteIndex].paint(g);
                messageDialog.paint(g, 0);
                player.paint(g);
                dialogResult = messageDialog.handleKey(pressCache);
                pressCache = 0;
                if (dialogResult != -1) {
                    messageDialog.clear();
                    if (dialogResult == 1) {
                        String request = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
                        request += (charId + "," + messageDialog.requestId);
                        new GameCommandThread(this, unitManager, "ateam", request, 0);
                    }
                    gameState = 8;
                }
                break;


            // Loads the six splash images; any load error is ignored and the sequence continues.
            case 100000:
                try {
                    bbox_image = Image.createImage("/res/bbox50.png");
                    monternet_image = Image.createImage("/res/monternet.png");
                    slogan_image = Image.createImage("/res/slogan.png");
                    smile_image = Image.createImage("/res/smile.png");
                    wac_image = Image.createImage("/res/type1.png");
                    wac2_image = Image.createImage("/res/type2.png");
                }
                catch (Exception e) {
                }
                gameState = 100001;
                splashFrame = 0;
                break;


            // First splash screen: a white rectangle starting at x = splashFrame * 5 covers the
            // right part, so the slogan is uncovered from the left over 25 frames (x = 120 at
            // frame 24).
            case 100001:
                g.setColor(0x00ffffff);
                g.fillRect(0, 0, width, height);
                g.drawImage(slogan_image, (width - slogan_image.getWidth()) / 2, height - slogan_image.getHeight() - 2, Graphics.LEFT | Graphics.TOP);
                g.fillRect((splashFrame * 5), 0, width, height);
                if (splashFrame >= 24) {
                    splashFrame = 0;
                    gameState = 100002;
                } else {
                    splashFrame++;
                }
                break;



            // Second splash screen holds the slogan and a centred logo for 61 frames, about two
            // seconds at 32 ms.
            case 100002:
                g.setColor(0x00ffffff);
                g.fillRect(0, 0, width, height);
                g.drawImage(slogan_image, (width - slogan_image.getWidth()) / 2, height - slogan_image.getHeight() - 2, Graphics.LEFT | Graphics.TOP);
                g.drawImage(monternet_image, (width - monternet_image.getWidth()) / 2, (height - monternet_image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                if (splashFrame >= 60) {
                    splashFrame = 0;
                    gameState = 100003;
                } else {
                    splashFrame++;
                }
                break;

            // Third splash screen: the smile image sits 65 pixels right of the type1 image's left
            // edge and 20 pixels above it, and type2 sits 4 pixels below type1.
            case 100003:
                g.setColor(0x00ffffff);
                g.fillRect(0, 0, width, height);
                g.drawImage(bbox_image, 2, 2, Graphics.LEFT | Graphics.TOP);
                g.drawImage(wac_image, (width - wac_image.getWidth()) / 2, (height - wac_image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                g.drawImage(smile_image, (width - wac_image.getWidth()) / 2 + 65, (height - wac_image.getHeight()) / 2 - 20, Graphics.LEFT | Graphics.TOP);
                g.drawImage(wac2_image, (width - wac2_image.getWidth()) / 2, (height - wac_image.getHeight()) / 2 + wac_image.getHeight() + 4, Graphics.LEFT | Graphics.TOP);

                splashFrame++;
                // After 90 frames all splash images are dropped and the title screen is loaded.
                if (splashFrame >= 90) {
                    bbox_image = null;

                    monternet_image = null;
                    slogan_image = null;

                    smile_image = null;
                    wac_image = null;
                    wac2_image = null;

                    gameState = 20000;
                }
                break;

            // Payment prompt with two soft keys: -6 (left label) goes to payment, -7 (right label)
            // returns to login.
            case 120000:
                g.setColor(0x00000000);
                g.fillRect(0, 0, width, height);

                g.setColor(0xff0000);
                g.drawString("本游戏资费为８元畅", 10, 5, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xffff00);
                g.drawString("游３０天。请点击支", 10, 20, Graphics.LEFT | Graphics.TOP);
                g.drawString("付。", 10, 35, Graphics.LEFT | Graphics.TOP);
                g.drawString("支付", 4, height - 14, Graphics.LEFT | Graphics.TOP);
                g.drawString("返回", width - 32, height - 14, Graphics.LEFT | Graphics.TOP);
                if (pressCache == -7) {
                    gameState = 0;
                } else if (pressCache == -6) {
                    gameState = 120001;
                }
                pressCache = 0;

                break;
            // Reads the first two bytes of the bundled resource as the cid parameter; any error
            // leaves cid empty and the request is still made.
            case 120001:
                String cid = "";

                try {
                    byte[] recordBuffer = new byte[2];
                    InputStream is = this.getClass().getResourceAsStream("/res/1.txt");
                    is.read(recordBuffer, 0, 2);
                    cid = new String(recordBuffer);
                    is.close();
                } catch (Exception e) {
                }

                String smsPay = "cid=" + cid + "&aid=YOUR_APP_ID&uid=" + uid;
                // The exit state is set before the platform request, so the next frame destroys
                // the MIDlet whether the request succeeds or throws.
                gameState = 10000;
                try {
                    app.platformRequest("http://wap.game.example/payment/08A.jsp?" + smsPay);
                } catch (Exception e) {
                }

                break;

            // Informational payment screen; only the return key is handled.
            case 120002:
                g.setColor(0x00000000);
                g.fillRect(0, 0, width, height);

                g.setColor(0xff0000);
                g.drawString("本游戏资费为８元畅", 10, 5, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xffff00);
                g.drawString("游３０天。请发短信", 10, 20, Graphics.LEFT | Graphics.TOP);
                g.drawString("１　账号到１２３４", 10, 35, Graphics.LEFT | Graphics.TOP);
                g.drawString("５６７８９０，", 10, 50, Graphics.LEFT | Graphics.TOP);
                g.drawString("为这个账号购买。或", 10, 65, Graphics.LEFT | Graphics.TOP);
                g.drawString("到ｗａｐ、ｇａｍｅ", 10, 80, Graphics.LEFT | Graphics.TOP);
                g.drawString("、ｅｘａｍｐｌｅ进行手机支付。", 10, 95, Graphics.LEFT | Graphics.TOP);

                g.drawString("返回", 4, height - 14, Graphics.LEFT | Graphics.TOP);
                if (pressCache == -6) {
                    gameState = 0;
                }
                pressCache = 0;
                break;



        }
        // Drawn after every state, including the ones without a case, so hints always appear on
        // top of the frame.
        hintPanel.draw(g);
    }

    /**
     * Stores the key in both fields; the next frame's screen decides what it means.
     */
    public final void keyPressed(int keyCode) {
        press = keyCode;
        pressCache = press;
        System.out.println("p:" + pressCache);
    }

    /**
     * Clearing both fields stops walking as soon as the key is let go.
     */
    public final void keyReleased(int keyCode) {
        System.out.println("r:" + pressCache);
        pressCache = 0;
        press = 0;
    }

    /**
     * Gives the screen to a form; the loop keeps running and drawing into the canvas buffer
     * meanwhile.
     */
    public final void showForm(Displayable form) {
        display.setCurrent(form);
    }

    /**
     * Makes this canvas the visible screen again, after which the frames drawn by the loop show.
     */
    public final void restoreCanvas() {
        display.setCurrent(this);
    }

    // Places the hero on the new map according to the side it entered from.
    public final void moveHero() {
        Random random = new Random();
        int mapX = 0;
        int mapY = 0;

        // Math.abs of an int sum can be 0-17 after % 18 (or negative for Integer.MIN_VALUE), and
        // the loop redraws until the value is at least 4, giving 4-17; it is then negated.
        while (mapX < 4) {
            mapX = Math.abs(random.nextInt() + (int) System.currentTimeMillis()) % 18;
        }
        mapX = mapX * (-1);
        while (mapY < 4) {
            mapY = Math.abs(random.nextInt() + (int) System.currentTimeMillis()) % 18;
        }
        mapY = mapY * (-1);

        // Sides 0-3 put the hero on the opposite edge it came through: 0 at the right edge (x =
        // width - 16) with the camera at x -512, 1 at the bottom (y = height - 24), 2 at the left
        // edge, 3 at the top.
        switch (entrySide) {

            case 0:
                player.playerSprites[player.spriteIndex].setPosition(width - 16, player.playerSprites[player.spriteIndex].getY());
                mapView.setCamera(-512, mapView.offsetY, player.playerSprites[player.spriteIndex]);
                break;

            case 1:
                player.playerSprites[player.spriteIndex].setPosition(player.playerSprites[player.spriteIndex].getX(), height - 24);
                mapView.setCamera(mapView.offsetX, -512, player.playerSprites[player.spriteIndex]);
                break;

            case 2:
                player.playerSprites[player.spriteIndex].setPosition(0, player.playerSprites[player.spriteIndex].getY());
                mapView.setCamera(0, mapView.offsetY, player.playerSprites[player.spriteIndex]);
                break;

            case 3:
                player.playerSprites[player.spriteIndex].setPosition(player.playerSprites[player.spriteIndex].getX(), 0);
                mapView.setCamera(mapView.offsetX, 0, player.playerSprites[player.spriteIndex]);
                break;

            default:
                // Without an entry side the hero is centred, e.g. (80, 92) on a 176 x 220 screen.
                player.playerSprites[player.spriteIndex].setPosition(width / 2 - 8, height / 2 - 18);
                // On map 47 the random values become positive again, a few (x, y) pairs are moved
                // to another y in the same column, e.g. (5, 9) becomes (5, 8), and the camera
                // centres on the result; other maps always centre on (-12, -12).
                if (currentMap == 47) {
                    mapX = -mapX;
                    mapY = -mapY;
                    if (mapX == 3 && (mapY == 13 || mapY == 14 || mapY == 18 || mapY == 19 || mapY == 25 || mapY == 26)) {
                        mapY = 20;
                    }
                    if (mapX == 5 && (mapY == 9 || mapY == 10)) {
                        mapY = 8;
                    }
                    if (mapX == 10 && (mapY == 28 || mapY == 29)) {
                        mapY = 27;
                    }
                    if (mapX == 11 && (mapY == 15 || mapY == 16 || mapY == 5 || mapY == 6)) {
                        mapY = 10;
                    }
                    if (mapX == 12 && (mapY == 24 || mapY == 25)) {
                        mapY = 23;
                    }
                    if (mapX == 17 && (mapY == 28 || mapY == 29)) {
                        mapY = 27;
                    }
                    if (mapX == 19 && (mapY == 6 || mapY == 7)) {
                        mapY = 8;
                    }
                    if (mapX == 22 && (mapY == 4 || mapY == 5)) {
                        mapY = 6;
                    }
                    if (mapX == 25 && (mapY == 3 || mapY == 4)) {
                        mapY = 6;
                    }
                    if (mapX == 26 && (mapY == 21 || mapY == 22)) {
                        mapY = 20;
                    }
                    if (mapX == 28 && (mapY == 16 || mapY == 17)) {
                        mapY = 18;
                    }
                    mapView.centerCamera(-mapX, -mapY, player.playerSprites[player.spriteIndex]);
                } else {
                    mapView.centerCamera(-12, -12, player.playerSprites[player.spriteIndex]);
                }

        }
    }

    /**
     * Map indexes are 0-based here and 1-based on the server: currentMap 2 with side 0 sends DATA
     * charId,3,0; state 9999 draws only the hint panel until the answer arrives.
     */
    public final void enterMap(int map, int side) {
        entrySide = side;
        new GameCommandThread(this, unitManager, "map", "UNAME=" + userName + "&UPASS=" + password + "&DATA=" + charId + "," + (map + 1) + "," + side, 0);
        gameState = 9999;
    }

    // Handles movement and action keys; returns what the map move reported (1-4: map exit, 13 and up: NPC index + 13).
    private int input() {

        int moveResult = 0;
        // Any value of 8 or more keeps state 11 from drawing, so an attack effect only plays if a
        // branch below resets this to 0.
        attackFrame = 10;

        // While player.element is 3 the hero can neither walk nor use keys 5, 7, * and #; the
        // menu, chat and team keys still work.
        if (player.element != 3) {
            // Uses press rather than pressCache, so holding the key moves 5 pixels on every frame.
            if (press == -3 || press == '4') {
                if (direction != 1) {
                    direction = 1;
                }
                moveResult = mapView.moveHorizontally(5, player.playerSprites[player.spriteIndex]);

                int frame = player.playerSprites[player.spriteIndex].getFrame();

                // Keeps the frame inside row 1 (frames 4-7): a frame from another row jumps to 4,
                // and within the row it advances until 7 and then wraps, e.g. 7 gives (7 + 1) / 4
                // = 2, so back to 4.
                if (frame / 4 != 1) {
                    player.playerSprites[player.spriteIndex].setFrame(4);
                } else {
                    if ((frame + 1) / 4 == 1) {
                        player.playerSprites[player.spriteIndex].nextFrame();
                    } else {
                        player.playerSprites[player.spriteIndex].setFrame(4);
                    }
                }
            }

            else if (press == -4 || press == '6') {
                if (direction != 2) {
                    direction = 2;
                }

                moveResult = mapView.moveHorizontally(-5, player.playerSprites[player.spriteIndex]);
                int frame = player.playerSprites[player.spriteIndex].getFrame();
                // Same cycling as above for row 2, frames 8-11.
                if (frame / 4 != 2) {
                    player.playerSprites[player.spriteIndex].setFrame(8);
                } else {
                    if ((frame + 1) / 4 == 2) {
                        player.playerSprites[player.spriteIndex].nextFrame();
                    } else {
                        player.playerSprites[player.spriteIndex].setFrame(8);
                    }
                }
            } else if (press == -2 || press == '8') {
                if (direction != 0) {
                    direction = 0;
                }

                moveResult = mapView.moveVertically(-5, player.playerSprites[player.spriteIndex]);

                int frame = player.playerSprites[player.spriteIndex].getFrame();
                // Same cycling for row 0, frames 0-3.
                if (frame / 4 != 0) {
                    player.playerSprites[player.spriteIndex].setFrame(0);
                } else {
                    if ((frame + 1) / 4 == 0) {
                        player.playerSprites[player.spriteIndex].nextFrame();
                    } else {
                        player.playerSprites[player.spriteIndex].setFrame(0);
                    }
                }
            } else if (press == -1 || press == '2') {
                if (direction != 3) {
                    direction = 3;
                }

                moveResult = mapView.moveVertically(5, player.playerSprites[player.spriteIndex]);
                int frame = player.playerSprites[player.spriteIndex].getFrame();
                // Same cycling for row 3, frames 12-15.
                if (frame / 4 != 3) {
                    player.playerSprites[player.spriteIndex].setFrame(12);
                } else {
                    if ((frame + 1) / 4 == 3) {
                        player.playerSprites[player.spriteIndex].nextFrame();
                    } else {
                        player.playerSprites[player.spriteIndex].setFrame(12);
                    }
                }
            } else {
                // With no direction key held, direction follows the row of the current frame.
                direction = player.playerSprites[player.spriteIndex].getFrame() / 4;
            }
        }

        // Opening the menu sets gameState to 9998, but the rest of this method still runs on the
        // same pressCache.
        if (pressCache == -6 || pressCache == -5) {
            mainMenu.showMainMenu();
            gameState = 9998;
            showForm(mainMenu);
        }

        // Key 5 attacks where fighting is on: fightFlag nonzero, or always on maps 3 and 47.
        if (player.element != 3 && ((pressCache == KEY_NUM5 && fightFlag != 0)
                || (pressCache == KEY_NUM5 && currentMap == 3) || (pressCache == KEY_NUM5 && currentMap == 47))) {
            if (targetIndex != -1 && targetIndex < 6) {
                targetName = unitManager.heroNames[targetIndex];
                skillNo = 0;
                attackEffect = 0;
                attackFrame = 0;

                // Columns 13 and 14 of heroStats hold the target hero's map position; adding the
                // offset gives screen coordinates.
                cx = unitManager.heroStats[targetIndex][13] + mapView.offsetX;
                cy = unitManager.heroStats[targetIndex][14] + mapView.offsetY;

                // Only one dofight request at a time; DATA is charId, 0 for a plain attack, and
                // the target's name.
                if (!fightPending) {
                    fightPending = true;
                    String request = "UNAME=" + userName + "&UPASS=" + password;
                    request += ("&DATA=" + charId + "," + 0);
                    request += ("," + targetName);
                    new GameCommandThread(this, unitManager, "dofight", request, 0);
                }
                gameState = 11;
            } else if (targetIndex != -1) {
                attackFrame = 0;
                skillNo = 0;
                attackEffect = player.skillLevel;
                // Monster rows keep the map position in columns 1 and 2, the remaining hit points
                // in column 7 and 1 in column 0 while the monster is alive.
                cx = unitManager.monsters[(targetIndex - 6)][1] + mapView.offsetX;
                cy = unitManager.monsters[(targetIndex - 6)][2] + mapView.offsetY;

                System.out.println(player.rollAttack(unitManager, (targetIndex - 6)));
                // Damage is worked out locally and taken from the monster's hit points; the server
                // only hears about kills.
                unitManager.monsters[(targetIndex - 6)][7] -= player.rollAttack(unitManager, (targetIndex - 6));

                if (unitManager.monsters[(targetIndex - 6)][7] <= 0 && unitManager.monsters[(targetIndex - 6)][0] == 1) {
                    unitManager.monsters[(targetIndex - 6)][0] = 0;
                    unitManager.spawnMonsters();
                    // The first kill sends a killm request carrying the number of kills not yet
                    // reported, then resets that number; each later kill adds 1 while killReported
                    // stays true.
                    if (!killReported) {
                        killReported = true;
                        String request = "UNAME=" + userName + "&UPASS=" + password;
                        request += ("&DATA=" + charId + "," + unreportedKills);
                        new GameCommandThread(this, unitManager, "killm", request, 0);
                        unreportedKills = 0;
                    } else {
                        unreportedKills++;
                    }
                }
                gameState = 11;
            }
        }

        // Key 7 uses the configured skill, allowed when fightFlag is nonzero or on map 3.
        if (player.element != 3 && ((pressCache == KEY_NUM7 && fightFlag != 0) || (pressCache == KEY_NUM7 && currentMap == 3))) {
            if (player.skillId == -1) {
                hintPanel.show(5, "请在菜单中设置技能快捷键！");
            } else if (player.skillMp > player.mp) {
                hintPanel.show(5, "没有足够的内力值，无法使用技能！");
            } else if (targetIndex != -1 && targetIndex < 6) {
                targetName = unitManager.heroNames[targetIndex];
                skillNo = player.skillId + 1;
                attackFrame = 0;
                attackEffect = player.skillLevel;
                cx = unitManager.heroStats[targetIndex][13] + mapView.offsetX;
                cy = unitManager.heroStats[targetIndex][14] + mapView.offsetY;
                // For hero targets the skill's MP cost is taken only when the request is actually
                // created, and mp never goes below 0.
                if (!fightPending) {
                    fightPending = true;
                    player.mp -= player.skillMp;
                    if (player.mp < 0) {
                        player.mp = 0;
                    }
                    String request = "UNAME=" + userName + "&UPASS=" + password;
                    request += ("&DATA=" + charId + "," + skillNo);
                    request += ("," + targetName);
                    new GameCommandThread(this, unitManager, "dofight", request, 0);
                }
                gameState = 11;
            } else if (targetIndex != -1) {
                skillNo = player.skillId + 1;
                attackFrame = 0;
                attackEffect = player.skillLevel;
                cx = unitManager.monsters[(targetIndex - 6)][1] + mapView.offsetX;
                cy = unitManager.monsters[(targetIndex - 6)][2] + mapView.offsetY;
                unitManager.monsters[(targetIndex - 6)][7] -= player.rollSkillAttack(unitManager, (targetIndex - 6));
                if (unitManager.monsters[(targetIndex - 6)][7] <= 0) {
                    unitManager.monsters[(targetIndex - 6)][0] = 0;
                    unitManager.spawnMonsters();
                    if (!killReported) {
                        killReported = true;
                        String request = "UNAME=" + userName + "&UPASS=" + password;
                        request += ("&DATA=" + charId + "," + unreportedKills);
                        new GameCommandThread(this, unitManager, "killm", request, 0);
                        unreportedKills = 0;
                    } else {
                        unreportedKills++;
                    }
                }
                gameState = 11;
            }
        }

        // Uses the potion chosen for the * key; only one potion request may be pending, and the
        // state returns to play in both cases.
        if (player.element != 3 && pressCache == KEY_STAR) {
            if (!potionPending) {
                potionPending = true;
                new GameCommandThread(this, unitManager, "setvalue", "UNAME=" + userName + "&UPASS=" + password + "&DATA=" + charId + "," + player.starPotion, 0);
            } else {
                hintPanel.show(5, "药品未消化！！！！");
            }
            gameState = 8;
        }

        // Same as above for the # key and its potion.
        if (player.element != 3 && pressCache == KEY_POUND) {
            if (!potionPending) {
                potionPending = true;
                new GameCommandThread(this, unitManager, "setvalue", "UNAME=" + userName + "&UPASS=" + password + "&DATA=" + charId + "," + player.poundPotion, 0);
            } else {
                hintPanel.show(5, "药品未消化！！！！");
            }
            gameState = 8;
        }

        // Key '3' sends a team request to the selected hero, but only when column 0 of that hero's
        // stats is below 2.
        if (pressCache == '3' && targetIndex != -1 && targetIndex < 6 && unitManager.heroStats[targetIndex][0] < 2) {
            new GameCommandThread(this, unitManager, "rteam", "UNAME=" + userName + "&UPASS=" + password + "&DATA=" + charId + "," + unitManager.heroNames[targetIndex], 0);
            gameState = 9;
        }

        // Opens the chat form and keeps sending positions while it is shown.
        if (pressCache == '0') {
            gameState = 9998;
            showForm(chatForm);
        }

        if (pressCache == '1') {
            showNames = !showNames;
        }


        // The attack keys stay latched; every other key is consumed.
        if (pressCache == '5' || pressCache == '7') {
        } else {
            pressCache = 0;
        }

        // Only the direction branches set this, so an attack or menu key alone returns 0 and
        // drawState takes no map action.
        return moveResult;
    }
}
