// Part of the server stand-in: every area's paths, one handler class an area.
package standin;

class Areas {
    static void registerAll(StandInServer s) {
        StartHandler.register(s);
        HomeHandler.register(s);
        AccountHandler.register(s);
        TopicHandler.register(s);
        TieTieHandler.register(s);
        CreationHandler.register(s);
        // after TieTie: on the paths it answers too (show_article, add_like, add_like_unlike...)
        // it answers its articles and hands other ids on to the posts
        ArticleHandler.register(s);
        InteractionHandler.register(s);
        EditorHandler.register(s);
        ExpMallHandler.register(s);
        ShareHandler.register(s);
    }
}
