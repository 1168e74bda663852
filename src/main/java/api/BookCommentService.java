package api;

/**
 * Server calls for book comments. GuiceModule provides it; nothing in the app calls it yet.
 */
public class BookCommentService extends ApiClient {
}
