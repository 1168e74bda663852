package api;

/**
 * Server calls for book packets (bags of books). GuiceModule provides it; nothing in the app calls it yet.
 */
public class BookPacketService extends ApiClient {
}
