package api;

/**
 * Server calls for advert locations. GuiceModule provides it; nothing in the app calls it yet.
 */
public class AdvertLocationFetcher extends ApiClient {
}
