/*
 * Stand-in for the subscription portal (auth.portal.example): /spi/auth/regist.jsp and
 * /spi/auth/auth.jsp answer 0 for a paid account and 1 (expired) for every other one. The check
 * stays in force: no flag, property, file, date or command line marks an account paid; only a
 * test's own in-process call to markPaid does.
 */
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AuthPortal {
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    public void markPaid(String uid) {
        paid.add(uid);
    }

    int answer(String path, String body) {
        String uid = "";
        for (String pair : body.split("&")) {
            if (pair.startsWith("uid=")) {
                uid = pair.substring(4);
            }
        }
        return (path.equals("/spi/auth/auth.jsp") || path.equals("/spi/auth/regist.jsp")) && paid.contains(uid) ? 0 : 1;
    }
}
