package unnamed

class Middleware {
    /**
     * Held by ApiClientHolder for the middleware's events.
     */
    interface Listener
}
