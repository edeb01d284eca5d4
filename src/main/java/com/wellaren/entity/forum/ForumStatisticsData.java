package com.wellaren.entity.forum;

/**
 * A forum's figures; each is null when the server gave none.
 */
public final class ForumStatisticsData {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
