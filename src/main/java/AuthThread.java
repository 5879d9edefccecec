/**
 * Sends a login or registration request on a background thread and turns the server's integer
 * reply into a new midlet.gameState. The constructor builds the form-encoded body, adding an aid
 * field for authType 1 and the midlet's userName as nickname otherwise. It calls start() last, so
 * run sees every field already set. The run method posts once through midlet.pg and does not
 * retry.
 */
public final class AuthThread extends Thread {
    private int authType;

    private String requestData;

    private GameScreen midlet;

    public AuthThread(GameScreen midlet, String userId, String password, int authType) {
        this.midlet = midlet;
        if (authType == 1) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append((new StringBuffer("uid=")).append(userId).toString());
            stringBuffer.append((new StringBuffer("&pwd=")).append(password).toString());
            stringBuffer.append((new StringBuffer("&aid=")).append("APP_ID_PLACEHOLDER").toString());
            this.requestData = stringBuffer.toString();
        } else {
            this.requestData = (new StringBuffer("uid=")).append(userId).append("&pwd=").append(password).append("&nickname=").append(this.midlet.userName).toString();
        } 
        this.authType = authType;
        start();
    }

    public final synchronized void run() {
        HttpClient httpClient = null;
        int result = -1;
        if (this.authType == 1 || this.authType == 2) {
            httpClient = this.midlet.pg;
            String data = this.requestData;
            result = httpClient.postForInt("auth.portal.example", data, "/spi/auth/auth.jsp");
        } else {
            httpClient = this.midlet.pg;
            String data = this.requestData;
            result = httpClient.postForInt("auth.portal.example", data, "/spi/auth/regist.jsp");
        } 
        try {
            sleep(100L);
        } catch (Exception exception) {}
        // Reply mapping: 0 gives 60000 for types 0 and 2 and 60001 for type 1. A reply of -2
        // counts as success only for type 2. A reply of -1, which postForInt also returns on any
        // HTTP or I/O failure, gives 30000, and anything else gives 30001.
        if (result == 0) {
            if (this.authType == 0 || this.authType == 2) {
                this.midlet.gameState = 60000;
                return;
            } 
            this.midlet.gameState = 60001;
        } else if (result == -2 && this.authType == 2) {
            this.midlet.gameState = 60000;
        } else if (result == -1) {
            this.midlet.gameState = 30000;
        } else {
            this.midlet.gameState = 30001;
        } 
    }
}
