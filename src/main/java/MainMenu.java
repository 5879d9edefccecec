/*
 * One implicit List serves as the system menu, the item-and-skill submenu, the clan submenu and a
 * status readout. Each show method deletes the old entries and appends new ones. On the OK command
 * the handler matches the selected entry's text rather than its position, so a single handler
 * covers every menu. Most entries set game state 9, return to the canvas and start a
 * GameCommandThread with an action name and a query built from the user name, password and
 * character id. Some entries only change the state, and any text that is not matched goes back to
 * state 8.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener {

    private Command cancelCommand = new Command("\u53d6\u6d88", Command.EXIT, 99);
    private Command okCommand = new Command("\u786e\u5b9a", Command.SCREEN, 1);
    private GameScreen game;
    /**
     * Number of entries now in the list. Each show method deletes exactly this many before
     * refilling, so it must be set to the new size after every refill.
     */
    public int itemCount;

    public MainMenu(GameScreen screen) {
        super("\u83dc\u5355", List.IMPLICIT);
        game = screen;
        itemCount = 0;
        addCommand(cancelCommand);
        addCommand(okCommand);
        setCommandListener(this);
    }

    /**
     * Rebuilds the top-level menu of eleven entries in a fixed order.
     */
    public final void showMainMenu() {
        setTitle("\u7cfb\u7edf\u83dc\u5355");

        // Deleting from the last index down keeps every index valid as the list shrinks.
        for(int i = itemCount - 1; i >= 0; --i) {
            delete(i);
        }

        append("\u81ea\u8eab\u72b6\u6001", null);
        append("\u5f53\u524d\u4efb\u52a1", null);
        append("\u70b9\u6570\u5206\u914d", null);
        append("\u6218\u6597\u6a21\u5f0f", null);
        append("\u7269\u54c1\u6280\u80fd", null);
        append("\u521b\u5efa\u961f\u4f0d", null);
        append("\u9000\u51fa\u961f\u4f0d", null);
        append("\u961f\u4f0d\u6210\u5458", null);
        append("\u5e2e\u6d3e\u7ba1\u7406", null);
        append("\u7533\u8bf7\u56de\u57ce", null);
        append("\u5b89\u5168\u9000\u51fa", null);
        // Matches the eleven appends above, so the next refill removes all of them.
        itemCount = 11;
    }

    /**
     * Rebuilds the four-entry item-and-skill submenu. Its entries map to the setdata codes in the
     * handler.
     */
    public final void showItemMenu() {
        setTitle("\u7269\u54c1\u6280\u80fd");

        for(int i = itemCount - 1; i >= 0; --i) {
            delete(i);
        }

        append("\u8bbe\u7f6e\u836f\u54c1", null);
        append("\u8bbe\u7f6e\u6280\u80fd", null);
        append("\u88c5\u5907\u7269\u54c1", null);
        append("\u4e22\u5f03\u7269\u54c1", null);
        itemCount = 4;
    }

    /**
     * Rebuilds the three-entry clan submenu, whose entries lead to states 60, 61 and 63.
     */
    public final void showClanMenu() {
        setTitle("\u5e2e\u6d3e\u7ba1\u7406");

        for(int i = itemCount - 1; i >= 0; --i) {
            delete(i);
        }

        append("\u6210\u5458\u7ba1\u7406", null);
        append("\u52a0\u5165\u6210\u5458", null);
        append("\u8131\u79bb\u5e2e\u6d3e", null);
        itemCount = 3;
    }

    /**
     * count is the number of lines to show, so lines must hold at least count + 1 entries.
     */
    public final void showStatus(String[] lines, int count) {
        setTitle("\u81ea\u8eab\u72b6\u6001");

        int i;
        for(i = itemCount - 1; i >= 0; --i) {
            delete(i);
        }

        // lines[0] is skipped; entries start at index 1
        for(i = 0; i < count; ++i) {
            // Example: count 3 shows lines[1], lines[2] and lines[3], and itemCount becomes 3.
            append(lines[i + 1], null);
        }

        itemCount = count;
    }

    public final void commandAction(Command command, Displayable displayable) {
        String query;
        if(command == okCommand) {
            // Each branch compares label text. Renaming an entry in a show method needs the same
            // change here, or the entry falls through to the final branch.
            if(getString(getSelectedIndex()).equals("\u961f\u4f0d\u6210\u5458")) {
                game.gameState = 9;
                // The query has the form UNAME=name&UPASS=password&DATA=charId. The same form is
                // used by every request branch except the setdata ones.
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "lteam", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u9000\u51fa\u961f\u4f0d")) {
                game.gameState = 9;
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "dteam", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u521b\u5efa\u961f\u4f0d")) {
                game.gameState = 9;
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "cteam", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u7533\u8bf7\u56de\u57ce")) {
                // Return to town is refused when pkValue is 2000 or more; the player gets a
                // popup and goes back to state 8.
                if(game.player.pkValue < 2000) {
                    game.gameState = 9;
                    query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + game.charId;
                    game.restoreCanvas();
                    new GameCommandThread(game, game.unitManager, "newstart", query, 0);
                }
                else {
                    // The hint uses mode 5, and no request is sent.
                    game.hintPanel.show(5, "\u4f60\u505a\u7684\u574f\u4e8b\u592a\u591a\uff0c\u6211\u4e0d\u80fd\u5e2e\u4f60\u56de\u57ce\uff01");
                    game.gameState = 8;
                    game.restoreCanvas();
                }
            }
            else if(getString(getSelectedIndex()).equals("\u5f53\u524d\u4efb\u52a1")) {
                game.gameState = 9;
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "gtask", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u5b89\u5168\u9000\u51fa")) {
                game.gameState = 9;
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "quit", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u81ea\u8eab\u72b6\u6001")) {
                game.gameState = 9;
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "state", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u8bbe\u7f6e\u836f\u54c1")) {
                game.gameState = 9;
                // The setdata actions differ only by a numeric code placed before the character id
                // in DATA. It is 53 here, then 54, 55, 56 and 57 for the next four entries.
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + "53" + "," +
                        game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "setdata", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u8bbe\u7f6e\u6280\u80fd")) {
                game.gameState = 9;
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + "54" + "," +
                        game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "setdata", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u4e22\u5f03\u7269\u54c1")) {
                game.gameState = 9;
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + "55" + "," +
                        game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "setdata", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u88c5\u5907\u7269\u54c1")) {
                game.gameState = 9;
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + "56" + "," +
                        game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "setdata", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u70b9\u6570\u5206\u914d")) {
                game.gameState = 9;
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + "57" + "," +
                        game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "setdata", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u6218\u6597\u6a21\u5f0f")) {
                // The battle mode, item-and-skill and clan entries send no request and only set
                // states 23, 24 and 25.
                game.gameState = 23;
                game.restoreCanvas();
            }
            else if(getString(getSelectedIndex()).equals("\u7269\u54c1\u6280\u80fd")) {
                game.gameState = 24;
                game.restoreCanvas();
            }
            else if(getString(getSelectedIndex()).equals("\u5e2e\u6d3e\u7ba1\u7406")) {
                game.gameState = 25;
                game.restoreCanvas();
            }
            else if(getString(getSelectedIndex()).equals("\u6210\u5458\u7ba1\u7406")) {
                // Clan submenu entries set states 60, 61 and 63 and send getList, getAppList and
                // exitClan respectively.
                game.gameState = 60;
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "getList", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u52a0\u5165\u6210\u5458")) {
                game.gameState = 61;
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "getAppList", query, 0);
            }
            else if(getString(getSelectedIndex()).equals("\u8131\u79bb\u5e2e\u6d3e")) {
                game.gameState = 63;
                query = "UNAME=" + game.userName + "&UPASS=" + game.password + "&DATA=" + game.charId;
                game.restoreCanvas();
                new GameCommandThread(game, game.unitManager, "exitClan", query, 0);
            }
            else {
                // Reached by any unmatched text, including lines shown by showStatus. It returns
                // to state 8 without a request.
                game.gameState = 8;
                game.restoreCanvas();
            }
        }
        else if(command == cancelCommand) {
            // Cancel from any of the menus returns to state 8.
            game.gameState = 8;
            game.restoreCanvas();
        }

    }
}
