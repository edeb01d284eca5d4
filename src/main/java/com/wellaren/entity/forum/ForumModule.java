package com.wellaren.entity.forum;

/**
 * One forum module's state: its forum server, the config the server gave and the signed-in user.
 * A config flag is on when it is "1"; every flag reads false while forumConfig is null.
 */
public final class ForumModule {
    public final long id;
    public final String address;
    public volatile ForumConfig forumConfig;
    public volatile ForumUser user;

    public ForumModule(long id, String address) {
        this.id = id;
        this.address = address;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return forumConfig != null && "1".equals(forumConfig.guestSearchFlag);
    }

    public boolean isMessageEnabled() {
        return forumConfig != null && "1".equals(forumConfig.messageFlag);
    }

    public boolean isConversationEnabled() {
        return forumConfig != null && "1".equals(forumConfig.conversationFlag);
    }

    public boolean isMemberListHidden() {
        return forumConfig != null && "1".equals(forumConfig.memberListHiddenFlag);
    }

    public static final class ForumConfig {
        public String signUpFlag;
        public String guestPeopleFlag;
        public String guestSearchFlag;
        public String messageFlag;
        public String conversationFlag;
        public String memberListHiddenFlag;
    }

    public static final class ForumUser {
        public String userId;
        public String userName;
        public String avatarUrl;
    }
}
