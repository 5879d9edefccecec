import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private boolean isRunning;
    private long period;
    public int width;
    public int height;
    public int gameState;
    public gjmain app;
    public int press;
    public int pressCache;
    public Display display;
    public String userName;
    public String password;
    public int actionIndex;
    public int count;
    public int hj;
    public int vx;
    public int charId;
    public int cd;
    public boolean killFlags;
    public ScrollBanner hintPanel;
    public String location;
    public int upHttp;
    public String uid;
    public int totalDeaths;
    public Graphics g;

    public boolean onPainting;
    public boolean login;
    public MapView m;
    public int currentMap;
    public int fightFlag;
    public int entrySide;
    public Runtime rt;

    public NpcLayer char_t;
    public BattleHud player;
    public int direction;
    public LoginForm logo;
    public LineStatusForm UI;
    public MessageDialog skillBar;
    public MainMenu listMenu;
    public BattleEffects effects;
    public int skillNo;
    public int chooseHero;
    public int cx, cy;
    public int attackEffect;
    public int cms;
    public String name;
    public TitleScreen td;
    public boolean start;
    public boolean fight;
    public boolean isUseItems;
    public GoodsMenu vs;
    public BattleModeForm fs;
    public ChatForm helps;
    public boolean isSoundOpen;
    public UnitManager ms;
    public ClanCreateForm cif;
    public TeamMemberList tr;
    public HttpClient pg;
    public int tsard__________;


    public Image bbox_image;
    public Image monster_image;
    public Image slogan_image;
    public Image smile_image;
    public Image wac_image;
    public Image wac2_image;

    
    public GameScreen(gjmain midlet) throws Exception {
        super(false);
        setFullScreenMode(true);
        app = midlet;

        isSoundOpen = true;
        isUseItems = false;
        login = false;
        tsard__________ = 0;
        uid = "";
        width = getWidth();
        height = getHeight();
        g = getGraphics();
        fight = start = false;
        upHttp = 0;
        totalDeaths = 0;
        if (width == 176) {
            height = 220;
        }
        period = 32;
        gameState = 100000;
        count = 0;
        location = "龙城";
        userName = "";
        fightFlag = 0;
        cd = 0;
        attackEffect = 0;
        cms = 0;
        onPainting = true;
        direction = 0;
        name = "-";
        skillNo = 0;
        killFlags = false;
        hj = 10000;
        vx = 0;
        try {
            display = Display.getDisplay(midlet);

            Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);


            rt = Runtime.getRuntime();
            pg = new HttpClient(this);
            char_t = new NpcLayer();
            rt.gc();
            m = new MapView(width, height, char_t);
            rt.gc();
            td = new TitleScreen(width, height);
            rt.gc();
            player = new BattleHud(this);
            rt.gc();
            hintPanel = new ScrollBanner(width, height);
            rt.gc();
            System.out.println("memory ok");
            logo = new LoginForm(this);
            System.out.println("this step is OK");
            rt.gc();
            UI = new LineStatusForm(this);
            rt.gc();
            listMenu = new MainMenu(this);
            rt.gc();
            skillBar = new MessageDialog(width, height);
            rt.gc();
            effects = new BattleEffects(width, height);
            rt.gc();
            ms = new UnitManager(this);
            rt.gc();
            vs = new GoodsMenu(width, height);
            rt.gc();
            fs = new BattleModeForm(this);
            rt.gc();
            helps = new ChatForm(this);
            rt.gc();
            tr = new TeamMemberList(this);
            rt.gc();
            System.out.println("memory ok1");
            actionIndex = 0;
            currentMap = 0;
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

    public final void startLoop() {
        isRunning = true;
        Thread t = new Thread(this);
        t.start();
    }

    public final void stopLoop() {
        isRunning = false;
    }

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

    public final void renderFrame(Graphics g) {

        if (!onPainting) {
            return;
        }

        onPainting = false;
        if (!start) {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            skillBar.setGraphics(g);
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
        if (cd < 2) {
            cd++;
            return;
        }
        if (upHttp >= 1) {
            return;
        }
        String myHttpPram;
        myHttpPram = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
        myHttpPram += (charId + ",");
        myHttpPram += ((player.playerSprites[player.extra].getX() - m.offsetX) + ",");
        myHttpPram += ((player.playerSprites[player.extra].getY() - m.offsetY) + ",");
        myHttpPram += (direction + ",");
        myHttpPram += (player.energy + ",");
        myHttpPram += (player.morale);
        try {
            new GameCommandThread(this, ms, "move", myHttpPram, 1);
            myHttpPram = null;
            cd = 0;
        } catch (Exception e) {
        }
    }

    // Draws one frame of the current screen state and handles its keys.
    private void drawState(Graphics g) {

        switch (gameState) {

            case 0:
                showForm(logo);
                gameState = 9997;
                break;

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
                if (pressCache == -6) {
                    gameState = 0;
                }
                pressCache = 0;
                break;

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
            case 4:
                showForm(UI);
                gameState = 9997;
                break;

            case 7:
                enterMap(currentMap, -1);
                entrySide = -1;
                break;

            case 8:
                m.paint(g);
                char_t.paint(g, m, player.playerSprites[player.extra].getX(), player.playerSprites[player.extra].getY());

                ms.drawAll(g);
                player.paint(g);

                sendPosition();

                int result;

                if ((result = input()) > 0) {
                    if (result < (4 + 1)) {
                        System.out.println("nmap:" + currentMap);
                        enterMap(currentMap, result - 1);
                    } else if (result >= 13) {
                        String sendHttpTxt = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
                        sendHttpTxt += (result - 13);
                        GameCommandThread httpt = new GameCommandThread(this, ms, "npc", sendHttpTxt, 0);
                        httpt = null;
                        gameState = 9;
                    }
                }
                break;

            case 9:
                m.paint(g);
                char_t.paint(g, m, player.playerSprites[player.extra].getX(), player.playerSprites[player.extra].getY());

                ms.drawAll(g);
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
                if (count < 12) {
                    count++;
                } else {
                    count = 0;
                }
                break;
            case 10:
                m.paint(g);
                char_t.paint(g, m, player.playerSprites[player.extra].getX(), player.playerSprites[player.extra].getY());

                player.playerSprites[player.extra].paint(g);

                skillBar.paint(g, 0);
                player.paint(g);
                int mt = skillBar.handleKey(pressCache);
                pressCache = 0;
                if (mt != -1) {
                    skillBar.clear();
                    gameState = 8;
                }
                break;

            case 11:
                m.paint(g);
                char_t.paint(g, m, player.playerSprites[player.extra].getX(), player.playerSprites[player.extra].getY());

                ms.drawAll(g);
                player.paint(g);
                sendPosition();

                if (cms < 8) {
                    effects.drawAttack(g, player.playerSprites[player.extra].getX(), player.playerSprites[player.extra].getY(), cx, cy, cms / 2, skillNo, attackEffect, player.extra);
                    cms += 2;
                } else {
                    gameState = 8;
                }
                break;

            case 20:
                vs.drawDialog(g);
                int m1 = vs.handleDialogKey(pressCache);
                pressCache = 0;
                if (m1 != -1) {
                    vs.clearItems();
                    if (m1 == -2) {
                        gameState = 8;
                    } else {
                        String sendHttpTxt = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
                        sendHttpTxt += (vs.subMode + "," + charId + "," + m1);
                        GameCommandThread httpt = new GameCommandThread(this, ms, "pnpc", sendHttpTxt, 0);
                        httpt = null;

                        gameState = 9;
                    }
                }
                break;

            case 21:
                vs.drawShop(g);
                int m2 = vs.handleShopKey(pressCache);
                pressCache = 0;

                if (m2 != -1) {

                    if (m2 == -4) {
                        gameState = 22;
                    } else if (m2 == -3) {
                        if (vs.mode != 3) {
                            String sendHttpTxt = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
                            sendHttpTxt += (vs.subMode + "," + charId + "," + vs.buildSaveString());
                            GameCommandThread httpt = new GameCommandThread(this, ms, "sale", sendHttpTxt, 0);
                            httpt = null;
                            gameState = 9;
                        } else if (vs.subMode == 53) {
                            gameState = 8;
                            for (int k = 0; k < 3; k++) {
                                if (vs.itemData[k][1] != 0) {
                                    player.frameTimer = k;
                                }
                            }

                            for (int k = 3; k < 6; k++) {
                                if (vs.itemData[k][1] != 0) {
                                    player.spawnRate = k;
                                }
                            }
                            if (vs.itemData[6][1] == 1) {
                                player.frameTimer = 6;
                            }
                        } else {
                            for (int k = 0; k < vs.count; k++) {
                                if (vs.itemData[k][1] >= 5) {
                                    String sendHttpTxt = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
                                    sendHttpTxt += (charId + "," + (vs.itemData[k][1] - 5));
                                    GameCommandThread httpt = new GameCommandThread(this, ms, "getskill", sendHttpTxt, 0);
                                    httpt = null;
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

            case 22:
                vs.drawStats(g);
                int nu = vs.handleNumberKey(pressCache);
                pressCache = 0;
                if (nu != -1) {
                    vs.itemData[vs.selected][1] = vs.inputValue;
                    vs.money -= vs.inputValue;
                    gameState = 21;
                }
                break;

            case 23:
                fs.syncModeSelection();
                showForm(fs);
                gameState = 9998;
                break;


            case 24:
                listMenu.showItemMenu();
                showForm(listMenu);
                gameState = 9998;
                break;

            case 25:
                listMenu.showClanMenu();
                showForm(listMenu);
                gameState = 9998;
                break;

            case 100:
                cif = new ClanCreateForm(this);
                showForm(cif);
                gameState = 9999;
                break;


            case 101:
                String th = "UNAME=" + userName + "&UPASS=" + password;
                th += ("&DATA=" + charId + ",");
                GameCommandThread httpt = new GameCommandThread(this, ms, "getClan", th, 0);
                th = null;
                httpt = null;
                gameState = 9;
                break;

            case 102:
                String hg = "UNAME=" + userName + "&UPASS=" + password;
                hg += ("&DATA=" + charId + ",");
                GameCommandThread httpt1 = new GameCommandThread(this, ms, "getClanInfo", hg, 0);
                hg = null;
                httpt1 = null;
                gameState = 9;
                break;
            case 103:
                String qu = "UNAME=" + userName + "&UPASS=" + password;
                qu += ("&DATA=" + charId + ",");
                GameCommandThread httpt2 = new GameCommandThread(this, ms, "joinClanWarMap", qu, 0);
                qu = null;
                httpt2 = null;
                gameState = 9;
                break;

            case 9998:
                sendPosition();
                break;



            case 10000:
                isRunning = false;
                app.notifyDestroyed();
                break;

            case 10001:
                String sp = "UNAME=" + userName + "&UPASS=" + password;
                sp += ("&DATA=" + (currentMap + 1) + ".map");
                MapLoader sai = new MapLoader(this, "getmap", sp);
                sai = null;

                gameState = 10003;

                break;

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

            case 10003:
                g.setColor(0x00000000);
                g.fillRect(0, 0, width, height);
                g.setColor(0x00ffffff);
                g.drawString("返回", 4, height - 14, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x00ffff00);
                g.drawString("正在进入" + location, 10, 10, Graphics.LEFT | Graphics.TOP);
                g.setColor(0x000000ff);
                g.fillRect(10, height / 2 - 5, ((vx * (width - 20)) / (hj)), 10);
                g.setColor(0x00ffffff);
                g.drawRect(10, height / 2 - 5, width - 20, 10);



                if (pressCache == -6) {
                    gameState = 10000;
                }
                pressCache = 0;

                break;

            case 20000:
                td.load();
                gameState = 20001;
                break;

            case 20001:
                td.paint(g);
                int q = td.handleKey(pressCache);
                pressCache = 0;
                if (q != -1) {
                    if (q == 1) {
                        td.unload();
                        gameState = 0;
                    }
                    if (q == 2) {
                        td.unload();
                        gameState = 10000;
                    }
                }
                break;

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

            case 40000:
                m.paint(g);

                char_t.paint(g, m, player.playerSprites[player.extra].getX(), player.playerSprites[player.extra].getY());

                player.playerSprites[player.extra].paint(g);
                skillBar.paint(g, 1);
                player.paint(g);
                int little = skillBar.handleKey(pressCache);
                pressCache = 0;
                if (little != -1) {
                    if (little == 1) {
                        skillBar.clear();
                        String mTaskHttpPram = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
                        mTaskHttpPram += charId;
                        GameCommandThread httpt3 = new GameCommandThread(this, ms, "dotask", mTaskHttpPram, 0);
                        mTaskHttpPram = null;
                        httpt3 = null;
                        gameState = 9;
                    } else {
                        skillBar.clear();
                        gameState = 8;
                    }
                }
                break;

            case 60000:
                String pam = "UNAME=" + userName + "&UPASS=" + password + "&DATA=1.6,";
                pam += (uid + "," + player.extra);
                GameCommandThread ins = new GameCommandThread(this, ms, "reg", pam, 0);
                ins = null;
                pam = null;
                gameState = 1;
                break;
            case 60001:
                String pams = "UNAME=" + userName + "&UPASS=" + password + "&DATA=1.6,";
                pams += (uid);
                GameCommandThread inss = new GameCommandThread(this, ms, "login", pams, 0);
                inss = null;
                pams = null;
                gameState = 1;
                break;

            case 70000:
                showForm(tr);
                gameState = 9998;
                break;
            case 80000:
                m.paint(g);
                char_t.paint(g, m, player.playerSprites[player.extra].getX(), player.playerSprites[player.extra].getY());

                player.playerSprites[player.extra].paint(g);
                skillBar.paint(g, 0);
                player.paint(g);
                mt = skillBar.handleKey(pressCache);
                pressCache = 0;
                if (mt != -1) {
                    skillBar.clear();
                    if (mt == 1) {
                        String sendHttpTxt = "UNAME=" + userName + "&UPASS=" + password + "&DATA=";
                        sendHttpTxt += (charId + "," + skillBar.flag);
                        GameCommandThread httpt4 = new GameCommandThread(this, ms, "ateam", sendHttpTxt, 0);
                        httpt4 = null;
                    }
                    gameState = 8;
                }
                break;


            case 100000:
                try {
                    bbox_image = Image.createImage("/res/bbox50.png");
                    monster_image = Image.createImage("/res/monternet.png");
                    slogan_image = Image.createImage("/res/slogan.png");
                    smile_image = Image.createImage("/res/smile.png");
                    wac_image = Image.createImage("/res/type1.png");
                    wac2_image = Image.createImage("/res/type2.png");
                }
                catch (Exception e) {
                }
                gameState = 100001;
                tsard__________ = 0;
                break;


            case 100001:
                g.setColor(0x00ffffff);
                g.fillRect(0, 0, width, height);
                g.drawImage(slogan_image, (width - slogan_image.getWidth()) / 2, height - slogan_image.getHeight() - 2, Graphics.LEFT | Graphics.TOP);
                g.fillRect((tsard__________ * 5), 0, width, height);
                if (tsard__________ >= 24) {
                    tsard__________ = 0;
                    gameState = 100002;
                } else {
                    tsard__________++;
                }
                break;



            case 100002:
                g.setColor(0x00ffffff);
                g.fillRect(0, 0, width, height);
                g.drawImage(slogan_image, (width - slogan_image.getWidth()) / 2, height - slogan_image.getHeight() - 2, Graphics.LEFT | Graphics.TOP);
                g.drawImage(monster_image, (width - monster_image.getWidth()) / 2, (height - monster_image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                if (tsard__________ >= 60) {
                    tsard__________ = 0;
                    gameState = 100003;
                } else {
                    tsard__________++;
                }
                break;

            case 100003:
                g.setColor(0x00ffffff);
                g.fillRect(0, 0, width, height);
                g.drawImage(bbox_image, 2, 2, Graphics.LEFT | Graphics.TOP);
                g.drawImage(wac_image, (width - wac_image.getWidth()) / 2, (height - wac_image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                g.drawImage(smile_image, (width - wac_image.getWidth()) / 2 + 65, (height - wac_image.getHeight()) / 2 - 20, Graphics.LEFT | Graphics.TOP);
                g.drawImage(wac2_image, (width - wac2_image.getWidth()) / 2, (height - wac_image.getHeight()) / 2 + wac_image.getHeight() + 4, Graphics.LEFT | Graphics.TOP);

                tsard__________++;
                if (tsard__________ >= 90) {
                    bbox_image = null;

                    monster_image = null;
                    slogan_image = null;

                    smile_image = null;
                    wac_image = null;
                    wac2_image = null;

                    gameState = 20000;
                }
                break;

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
                gameState = 10000;
                try {
                    app.platformRequest("http://wap.game.example/payment/08A.jsp?" + smsPay);
                } catch (Exception e) {
                }

                break;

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
        hintPanel.draw(g);
    }

    public final void keyPressed(int keyCode) {
        press = keyCode;
        pressCache = press;
        System.out.println("p:" + pressCache);
    }

    public final void keyReleased(int keyCode) {
        System.out.println("r:" + pressCache);
        pressCache = 0;
        press = 0;
    }

    public final void showForm(Displayable form) {
        display.setCurrent(form);
    }

    public final void restoreCanvas() {
        display.setCurrent(this);
    }

    // Places the hero on the new map according to the side it entered from.
    public final void moveHero() {
        Random rt = new Random();
        int mapX = 0;
        int mapY = 0;

        while (mapX < 4) {
            mapX = Math.abs(rt.nextInt() + (int) System.currentTimeMillis()) % 18;
        }
        mapX = mapX * (-1);
        while (mapY < 4) {
            mapY = Math.abs(rt.nextInt() + (int) System.currentTimeMillis()) % 18;
        }
        mapY = mapY * (-1);

        switch (entrySide) {

            case 0:
                player.playerSprites[player.extra].setPosition(width - 16, player.playerSprites[player.extra].getY());
                m.setCamera(-512, m.offsetY, player.playerSprites[player.extra]);
                break;

            case 1:
                player.playerSprites[player.extra].setPosition(player.playerSprites[player.extra].getX(), height - 24);
                m.setCamera(m.offsetX, -512, player.playerSprites[player.extra]);
                break;

            case 2:
                player.playerSprites[player.extra].setPosition(0, player.playerSprites[player.extra].getY());
                m.setCamera(0, m.offsetY, player.playerSprites[player.extra]);
                break;

            case 3:
                player.playerSprites[player.extra].setPosition(player.playerSprites[player.extra].getX(), 0);
                m.setCamera(m.offsetX, 0, player.playerSprites[player.extra]);
                break;

            default:
                player.playerSprites[player.extra].setPosition(width / 2 - 8, height / 2 - 18);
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
                    m.centerCamera(-mapX, -mapY, player.playerSprites[player.extra]);
                } else {
                    m.centerCamera(-12, -12, player.playerSprites[player.extra]);
                }

        }
    }

    public final void enterMap(int mapName, int mapId) {
        entrySide = mapId;
        GameCommandThread hkp = new GameCommandThread(this, ms, "map", "UNAME=" + userName + "&UPASS=" + password + "&DATA=" + charId + "," + (mapName + 1) + "," + mapId, 0);
        hkp = null;
        gameState = 9999;
    }

    // Handles movement and action keys; returns what the map move reported (1-4: map exit, 13 and up: NPC index + 13).
    private int input() {

        int re = 0;
        cms = 10;

        if (player.element != 3) {
            if (press == -3 || press == (int) '4') {
                if (direction != 1) {
                    direction = 1;
                }
                re = m.moveHorizontally(5, player.playerSprites[player.extra]);

                int nt = player.playerSprites[player.extra].getFrame();

                if (nt / 4 != 1) {
                    player.playerSprites[player.extra].setFrame(4);
                } else {
                    if ((nt + 1) / 4 == 1) {
                        player.playerSprites[player.extra].nextFrame();
                    } else {
                        player.playerSprites[player.extra].setFrame(4);
                    }
                }
            }

            else if (press == -4 || press == (int) '6') {
                if (direction != 2) {
                    direction = 2;
                }

                re = m.moveHorizontally(-5, player.playerSprites[player.extra]);
                int nt = player.playerSprites[player.extra].getFrame();
                if (nt / 4 != 2) {
                    player.playerSprites[player.extra].setFrame(8);
                } else {
                    if ((nt + 1) / 4 == 2) {
                        player.playerSprites[player.extra].nextFrame();
                    } else {
                        player.playerSprites[player.extra].setFrame(8);
                    }
                }
            } else if (press == -2 || press == (int) '8') {
                if (direction != 0) {
                    direction = 0;
                }

                re = m.moveVertically(-5, player.playerSprites[player.extra]);

                int nt = player.playerSprites[player.extra].getFrame();
                if (nt / 4 != 0) {
                    player.playerSprites[player.extra].setFrame(0);
                } else {
                    if ((nt + 1) / 4 == 0) {
                        player.playerSprites[player.extra].nextFrame();
                    } else {
                        player.playerSprites[player.extra].setFrame(0);
                    }
                }
            } else if (press == -1 || press == (int) '2') {
                if (direction != 3) {
                    direction = 3;
                }

                re = m.moveVertically(5, player.playerSprites[player.extra]);
                int nt = player.playerSprites[player.extra].getFrame();
                if (nt / 4 != 3) {
                    player.playerSprites[player.extra].setFrame(12);
                } else {
                    if ((nt + 1) / 4 == 3) {
                        player.playerSprites[player.extra].nextFrame();
                    } else {
                        player.playerSprites[player.extra].setFrame(12);
                    }
                }
            } else {
                direction = player.playerSprites[player.extra].getFrame() / 4;
            }
        }

        if (pressCache == -6 || pressCache == -5) {
            listMenu.showMainMenu();
            gameState = 9998;
            showForm(listMenu);
        }

        if (player.element != 3 && ((pressCache == 53 && fightFlag != 0)
                || (pressCache == 53 && currentMap == 3) || (pressCache == 53 && currentMap == 47))) {
            if (chooseHero != -1 && chooseHero < 6) {
                name = ms.heroNames[chooseHero];
                skillNo = 0;
                attackEffect = 0;
                cms = 0;

                cx = ms.heroStats[chooseHero][13] + m.offsetX;
                cy = ms.heroStats[chooseHero][14] + m.offsetY;

                if (!fight) {
                    fight = true;
                    String qs = "UNAME=" + userName + "&UPASS=" + password;
                    qs += ("&DATA=" + charId + "," + 0);
                    qs += ("," + name);
                    GameCommandThread httpt1 = new GameCommandThread(this, ms, "dofight", qs, 0);
                    httpt1 = null;
                }
                gameState = 11;
            } else if (chooseHero != -1) {
                cms = 0;
                skillNo = 0;
                attackEffect = player.spawnLevel;
                cx = ms.monsters[(chooseHero - 6)][1] + m.offsetX;
                cy = ms.monsters[(chooseHero - 6)][2] + m.offsetY;

                System.out.println(player.rollAttack(ms, (chooseHero - 6)));
                ms.monsters[(chooseHero - 6)][7] -= player.rollAttack(ms, (chooseHero - 6));

                if (ms.monsters[(chooseHero - 6)][7] <= 0 && ms.monsters[(chooseHero - 6)][0] == 1) {
                    ms.monsters[(chooseHero - 6)][0] = 0;
                    ms.spawnMonsters();
                    if (!killFlags) {
                        killFlags = true;
                        String th = "UNAME=" + userName + "&UPASS=" + password;
                        th += ("&DATA=" + charId + "," + totalDeaths);
                        GameCommandThread httpt1 = new GameCommandThread(this, ms, "killm", th, 0);
                        httpt1 = null;
                        th = null;
                        totalDeaths = 0;
                    } else {
                        totalDeaths++;
                    }
                }
                gameState = 11;
            }
        }

        if (player.element != 3 && ((pressCache == 55 && fightFlag != 0) || (pressCache == 55 && currentMap == 3))) {
            if (player.spawnType == -1) {
                hintPanel.show(5, "请在菜单中设置技能快捷键！");
            } else if (player.drain > player.morale) {
                hintPanel.show(5, "没有足够的内力值，无法使用技能！");
            } else if (chooseHero != -1 && chooseHero < 6) {
                name = ms.heroNames[chooseHero];
                skillNo = player.spawnType + 1;
                cms = 0;
                attackEffect = player.spawnLevel;
                cx = ms.heroStats[chooseHero][13] + m.offsetX;
                cy = ms.heroStats[chooseHero][14] + m.offsetY;
                if (!fight) {
                    fight = true;
                    player.morale -= player.drain;
                    if (player.morale < 0) {
                        player.morale = 0;
                    }
                    String sd = "UNAME=" + userName + "&UPASS=" + password;
                    sd += ("&DATA=" + charId + "," + skillNo);
                    sd += ("," + name);
                    GameCommandThread httpt1 = new GameCommandThread(this, ms, "dofight", sd, 0);
                }
                gameState = 11;
            } else if (chooseHero != -1) {
                skillNo = player.spawnType + 1;
                cms = 0;
                attackEffect = player.spawnLevel;
                cx = ms.monsters[(chooseHero - 6)][1] + m.offsetX;
                cy = ms.monsters[(chooseHero - 6)][2] + m.offsetY;
                ms.monsters[(chooseHero - 6)][7] -= player.rollEnemyAttack(ms, (chooseHero - 6));
                if (ms.monsters[(chooseHero - 6)][7] <= 0) {
                    ms.monsters[(chooseHero - 6)][0] = 0;
                    ms.spawnMonsters();
                    if (!killFlags) {
                        killFlags = true;
                        String th = "UNAME=" + userName + "&UPASS=" + password;
                        th += ("&DATA=" + charId + "," + totalDeaths);
                        GameCommandThread httpt1 = new GameCommandThread(this, ms, "killm", th, 0);
                        th = null;
                        totalDeaths = 0;
                    } else {
                        totalDeaths++;
                    }
                }
                gameState = 11;
            }
        }

        if (player.element != 3 && pressCache == 42) {
            if (!isUseItems) {
                isUseItems = true;
                GameCommandThread httpt7 = new GameCommandThread(this, ms, "setvalue", "UNAME=" + userName + "&UPASS=" + password + "&DATA=" + charId + "," + player.frameTimer, 0);
                httpt7 = null;
            } else {
                hintPanel.show(5, "药品未消化！！！！");
            }
            gameState = 8;
        }

        if (player.element != 3 && pressCache == 35) {
            if (!isUseItems) {
                isUseItems = true;
                GameCommandThread httpt7 = new GameCommandThread(this, ms, "setvalue", "UNAME=" + userName + "&UPASS=" + password + "&DATA=" + charId + "," + player.spawnRate, 0);
                httpt7 = null;
            } else {
                hintPanel.show(5, "药品未消化！！！！");
            }
            gameState = 8;
        }

        if (pressCache == (int) '3' && chooseHero != -1 && chooseHero < 6 && ms.heroStats[chooseHero][0] < 2) {
            GameCommandThread httpt = new GameCommandThread(this, ms, "rteam", "UNAME=" + userName + "&UPASS=" + password + "&DATA=" + charId + "," + ms.heroNames[chooseHero], 0);
            httpt = null;
            gameState = 9;
        }

        if (pressCache == (int) '0') {
            gameState = 9998;
            showForm(helps);
        }

        if (pressCache == (int) '1') {
            isSoundOpen = !isSoundOpen;
        }


        // The attack keys stay latched; every other key is consumed.
        if (pressCache == (int) '5' || pressCache == (int) '7') {
        } else {
            pressCache = 0;
        }

        return re;
    }
}
