package com.pelverix.model;

/**
 * A discussion about a chapter: its writer, text, praise and reply counts (read with Gson); its replies are
 * {@link ListEntity}s.
 */
public class DiscussResult {

    private String id;
    private String chapterId;
    private UserItem user;
    private String content;
    private int praiseCount;
    private int replyCount;
    private long dateMills;

    public String getId() {
        return id;
    }

    public String getChapterId() {
        return chapterId;
    }

    public UserItem getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public long getDateMills() {
        return dateMills;
    }

    /**
     * One reply of a discussion: replyUser wrote it to followUser; dateMills is the time in
     * milliseconds.
     */
    public static class ListEntity {

        private UserItem replyUser;
        private UserItem followUser;
        private long dateMills;
        private String content;

        public UserItem getReplyUser() {
            return replyUser;
        }

        public UserItem getFollowUser() {
            return followUser;
        }

        public long getDateMills() {
            return dateMills;
        }

        public String getContent() {
            return content;
        }
    }
}
