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
        // after TieTie and Creation: on the paths they answer too (show_article, add_like, set_user_article_emoticon...)
        // it answers its own articles and hands other ids on to them
        ArticleHandler.register(s);
        InteractionHandler.register(s);
        EditorHandler.register(s);
        ExpMallHandler.register(s);
        ShareHandler.register(s);
    }
}
