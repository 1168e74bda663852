package com.pelverix.model;

/**
 * A discussion and its replies (read with Gson).
 */
public class DiscussResult {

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
