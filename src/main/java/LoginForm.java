/*
 * Collects the account id, nickname, password, sex and network choice. Each command copies the
 * fields it needs into the owning GameScreen, sets a gameState code and restores the canvas so the
 * screen loop acts on that state. Create, Register and Login also save the account through
 * saveAccount; they differ in the state code (30004, 30002, 30003) and in whether the nickname is
 * trimmed and the sex is copied. Pay passes only the user id and selects 120000, and Back selects
 * 20000. The account is kept as a single RMS record.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * 登录表单。收集用户 ID、用户名、密码、性别、网络方式，并触发连接。
 */
public final class LoginForm extends Form implements CommandListener {

    private GameScreen owner;
    private TextField userId;
    private TextField nickName;
    private TextField userPassword;
    private ChoiceGroup sexChoice;
    private ChoiceGroup networkChoice;

    private Command cmdBack = new Command("返回", Command.EXIT, 99);
    private Command cmdLogin = new Command("登录", Command.SCREEN, 1);
    private Command cmdRegister = new Command("注册", Command.SCREEN, 2);
    private Command cmdPay = new Command("支付", Command.SCREEN, 3);
    private Command cmdCreate = new Command("创键角色", Command.SCREEN, 4);

    public LoginForm(GameScreen gs) {
        super("登录");
        owner = gs;
        // Input limits: the id takes 10 characters, the nickname 12, and the masked password 8.
        userId = new TextField("用户ID", "", 10, TextField.ANY);
        nickName = new TextField("用户匿称", "", 12, TextField.ANY);
        userPassword = new TextField("密码", "", 8, TextField.PASSWORD);

        // 性别选择：男女。
        sexChoice = new ChoiceGroup("性别:", ChoiceGroup.EXCLUSIVE);
        sexChoice.append("男", null);
        sexChoice.append("女", null);

        // 网络连接方式：代理、直联、直联(socket)。
        networkChoice = new ChoiceGroup("网络连接:", ChoiceGroup.EXCLUSIVE);
        networkChoice.append("代理", null);
        networkChoice.append("直联", null);
        networkChoice.append("直联(socket)", null);
        append(userId);
        append(nickName);
        append(userPassword);
        append(sexChoice);
        append(networkChoice);
        addCommand(cmdBack);
        addCommand(cmdPay);
        addCommand(cmdLogin);
        addCommand(cmdRegister);
        addCommand(cmdCreate);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // 创建角色。
        if (c == cmdCreate) {
            String temp = userId.getString();
            String temp2 = userPassword.getString();
            owner.uid = temp;
            owner.password = temp2;
            owner.userName = nickName.getString().trim();
            // The sex choice index becomes the player's spriteIndex: 0 for 男, 1 for 女.
            owner.player.spriteIndex = sexChoice.getSelectedIndex();   //性别
            owner.actionIndex = networkChoice.getSelectedIndex(); //网络
            // Every branch resets pressCache to 0 before it changes the state.
            owner.pressCache = 0;
            // The stored nickname is the raw text, while owner.userName holds the trimmed copy.
            saveAccount(userId.getString(), nickName.getString(), userPassword.getString(), networkChoice.getSelectedIndex());
            owner.gameState = 30004;
            owner.restoreCanvas();
        }
        // 注册。
        if (c == cmdRegister) {
            String temp = userId.getString();
            String temp2 = userPassword.getString();
            owner.uid = temp;
            owner.password = temp2;
            owner.userName = nickName.getString().trim();
            owner.player.spriteIndex = sexChoice.getSelectedIndex();   //性别
            owner.actionIndex = networkChoice.getSelectedIndex(); //网络
            owner.pressCache = 0;
            saveAccount(userId.getString(), nickName.getString(), userPassword.getString(), networkChoice.getSelectedIndex());
            owner.gameState = 30002;
            owner.restoreCanvas();
            return;
        }
        // 登录。
        if (c == cmdLogin) {
            String temp = userId.getString();
            String temp2 = userPassword.getString();
            owner.uid = temp;
            owner.password = temp2;
            // Login keeps the nickname untrimmed and leaves spriteIndex unchanged, unlike Create
            // and Register.
            owner.userName = nickName.getString();
            owner.actionIndex = networkChoice.getSelectedIndex(); //网络
            owner.pressCache = 0;
            saveAccount(userId.getString(), nickName.getString(), userPassword.getString(), networkChoice.getSelectedIndex());
            owner.gameState = 30003;
            owner.restoreCanvas();
            return;
        }
        // 支付。
        if (c == cmdPay) {
            String temp = userId.getString();
            owner.uid = temp;
            // Pay sets only uid; the password and nickname in owner keep whatever values they
            // already had.
            owner.gameState = 120000;
            owner.pressCache = 0;
            owner.restoreCanvas();
            return;
        }
        // 返回主菜单。
        if (c == cmdBack) {
            owner.pressCache = 0;
            owner.gameState = 20000;
            owner.restoreCanvas();
            return;
        }
    }

    /** 保存账号信息到 RMS */
    public final void saveAccount(String uid, String nickname, String password, int networkMode) {
        // The record is comma-separated with a trailing comma, for example "abc,nick,pw,1," for
        // network mode 1.
        String record = uid + "," + nickname + "," + password + "," + networkMode + ",";
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("gjinfo", true);
            int num = rs.getNumRecords();
            System.out.println("" + num);
            // The store keeps one record. The first save adds it, which is record id 1 in a new
            // store, and later saves overwrite id 1.
            if (num < 1) {
                rs.addRecord(record.getBytes("UTF-8"), 0, record.getBytes("UTF-8").length);
            } else {
                rs.setRecord(1, record.getBytes("UTF-8"), 0, record.getBytes("UTF-8").length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("rerror");
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }
}
