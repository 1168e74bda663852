package com.pelverix.fragment;

/**
 * The book-club list as a second page of the club screen; it works as BookClubCommentFragment, and
 * the detail screen it opens is told it came from here.
 */
public class BookClubCommentFragmentChild extends BookClubCommentFragment {
}
