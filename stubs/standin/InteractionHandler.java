// Part of the server stand-in: the paths of one area of the app.
package standin;

public class InteractionHandler {

    static void register(StandInServer s) {
    }
}
