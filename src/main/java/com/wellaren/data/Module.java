package com.wellaren.data;

/**
 * One module of the app data: type "Web" with its page, or "Forum" with its forum server's
 * address.
 */
public final class Module {
    private final long id;
    private final String guid;
    private final String title;
    private final String type;
    private final Web web;
    private final String forumAddress;

    public Module(long id, String guid, String title, String type, Web web, String forumAddress) {
        this.id = id;
        this.guid = guid;
        this.title = title;
        this.type = type;
        this.web = web;
        this.forumAddress = forumAddress;
    }

    public long getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Web getWeb() {
        return web;
    }

    public String getForumAddress() {
        return forumAddress;
    }
}
