/*
 * Parses a comma-separated clan roster and lists each member with their level. The leader is
 * placed first and the deputy, if any, second. memberNames is filled in the same order, so a list
 * position picks the matching name. When the permission field is 1 and the clan has more than one
 * member, commands are added to appoint or remove the deputy and to expel a member. Each command
 * sends a request for the selected member, shows a two-second alert, then returns to game state 8.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ClanMemberList extends List implements CommandListener {

    private GameScreen game;
    private String[] memberNames;
    private short leaderIndex;
    private short deputyIndex;
    private Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 3);
    private Command deputyCommand;
    private Command expelCommand;

    public ClanMemberList(String data, GameScreen screen) {
        super("\u5e2e\u6d3e\u5217\u8868", List.IMPLICIT);
        game = screen;
        // splitFields peels fields off the front of the text. The permission flag comes first,
        // then four header fields (a flag, two role indices and the member count), then a name and
        // a level for each member.
        String[] statusFields = splitFields(data, 1);
        data = statusFields[0];
        int permission = Integer.parseInt(statusFields[1]);
        String[] header = splitFields(data, 4);
        data = header[0];
        leaderIndex = (short)Integer.parseInt(header[2]);
        deputyIndex = (short)Integer.parseInt(header[3]);
        // When the header flag is 0, the two role indices are swapped before use.
        if(Integer.parseInt(header[1]) == 0) {
            short temp = leaderIndex;
            leaderIndex = deputyIndex;
            deputyIndex = temp;
        }

        short memberCount = (short)Integer.parseInt(header[4]);
        memberNames = new String[memberCount];
        // Slot 0 of memberNames is kept for the leader and slot 1 for the deputy, and other
        // members follow. With no deputy (index -1), the others start at slot 1.
        short nextSlot = (short)(deputyIndex == -1 ? 1 : 2);

        for(short index = 0; index < memberCount; ++index) {
            String[] member = splitFields(data, 2);
            data = member[0];
            if(index == leaderIndex) {
                insert(0, member[1] + "." + member[2] + "\u7ea7" + "·" + "\u5e2e\u4e3b", null);
                leaderIndex = 0;
                memberNames[0] = member[1];
            }
            else if(index == deputyIndex) {
                // leaderIndex is 0 here only if the leader is already in the list, so the deputy
                // goes below it. Otherwise the deputy goes on top, and the leader's later insert
                // at 0 pushes it down to position 1.
                if(leaderIndex == 0) {
                    insert(1, member[1] + "·" + member[2] + "\u7ea7" + "·" + "\u526f\u5e2e\u4e3b",
                           null);
                }
                else {
                    insert(0, member[1] + "·" + member[2] + "\u7ea7" + "·" + "\u526f\u5e2e\u4e3b",
                           null);
                }

                // -2 marks that a deputy was found. No loop index can match it, and later code
                // reads it to choose between appoint and remove.
                deputyIndex = -2;
                memberNames[1] = member[1];
            }
            else {
                // Example: with the leader at roster index 2 and no deputy, roster members 0 and 1
                // end at positions 1 and 2 once the leader is inserted at 0. This matches
                // memberNames[1] and memberNames[2].
                append(member[1] + "·" + member[2] + "\u7ea7", null);
                memberNames[nextSlot++] = member[1];
            }
        }

        if(permission == 1 && memberCount > 1) {
            System.out.println("\u5e2e\u6d3e\u4eba\u6570\u4e3a:" + memberCount);
            if(deputyIndex != -2) {
                deputyCommand = new Command("\u59d4\u4efb\u526f\u5e2e\u4e3b", Command.OK, 1);
            }
            else {
                deputyCommand = new Command("\u5e9f\u9edc\u526f\u5e2e\u4e3b", Command.OK, 1);
            }

            expelCommand = new Command("\u9063\u6563\u6b64\u4eba", Command.OK, 1);
            addCommand(deputyCommand);
            addCommand(expelCommand);
        }

        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == backCommand) {
            game.gameState = 8;
            game.restoreCanvas();
        }
        else {
            short selected = (short)((List)displayable).getSelectedIndex();
            Alert alert;
            (alert = new Alert("\u7cfb\u7edf", "", null, null)).setTimeout(2000);
            String auth = "UNAME=" + game.userName + "&UPASS=" + game.password;
            String query = auth + "&DATA=" + game.charId + "," + memberNames[selected];
            if(command == deputyCommand) {
                // Appointing is offered only while no deputy exists. Selecting the leader, at
                // position 0, is refused with a message.
                if(deputyIndex != -2) {
                    if(selected != leaderIndex) {
                        new GameCommandThread(game, game.unitManager, "app", query, 0);
                        game.restoreCanvas();
                        alert.setString("你委任了" + memberNames[selected] + "\u7232\u526f\u5e6b\u4e3b");
                    }
                    else {
                        alert.setString("你还想当副帮主吗?不能贪得无厌啊!");
                    }
                }
                else if(selected == 1) {
                    new GameCommandThread(game, game.unitManager, "delClanUser", query, 0);
                    game.restoreCanvas();
                    System.out.println("fdsfdsfdsfdsfdsfdsf");
                    alert.setString("你废黜了" + memberNames[selected] + "的副帮主职位,他现在只是普通帮众了.");
                }
                else {
                    alert.setString("你不能废黜" + memberNames[selected] + ",他不是副帮主,难道你不明白吗？");
                }
            }
            else if(command == expelCommand) {
                if(selected == leaderIndex) {
                    alert.setString("你不能遣散你自己");
                }
                else {
                    new GameCommandThread(game, game.unitManager, "kickClanUser", query, 0);
                    game.restoreCanvas();
                    alert.setString("你将" + memberNames[selected] + "遣散出了帮派，他现在与本帮没有任何关系了。");
                }
            }

            // The alert shows over this list. The event thread then sleeps for the same 2000 ms as
            // the alert timeout before returning to state 8.
            game.display.setCurrent(alert, this);

            try {
                Thread.sleep(2000L);
            }
            catch (InterruptedException e) {
            }

            game.gameState = 8;
            game.restoreCanvas();
        }
    }

    /**
     * Returns count + 1 strings. Slots 1 to count hold the first count comma-separated fields, and
     * slot 0 holds the remaining text. Example: splitFields("7,ab,rest", 2) gives {"rest", "7",
     * "ab"}. Each field taken must be followed by a comma.
     */
    public final String[] splitFields(String text, int count) {
        String rest = text;
        String[] fields = new String[count + 1];

        for(int i = 0; i < count; ++i) {
            fields[i + 1] = rest.substring(0, rest.indexOf(","));
            if(rest.indexOf(",") >= 0) {
                rest = rest.substring(rest.indexOf(",") + 1, rest.length());
            }
        }

        fields[0] = rest;
        return fields;
    }
}
