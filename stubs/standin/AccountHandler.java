// Part of the server stand-in: the paths of one area of the app.
package standin;

public class AccountHandler {

    static void register(StandInServer s) {
    }
}
