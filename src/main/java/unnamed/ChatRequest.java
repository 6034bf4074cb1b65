/*
 * Chainable request naming a user to load, with a bot flag, bound to the session that created it.
 */
package unnamed;

public class ChatRequest {
    private ChatSession session;
    private String name;
    private boolean bot;

    public ChatRequest(ChatSession session) {
        this.session = session;
    }

    public String getName() {
        return name;
    }

    public ChatRequest setName(String name) {
        this.name = name;
        return this;
    }

    public boolean isBot() {
        return bot;
    }

    public ChatRequest setBot(boolean bot) {
        this.bot = bot;
        return this;
    }

    /**
     * Registers the listener with the owning session, which then starts loading this request's
     * name.
     */
    public void subscribe(SessionContract.Listener listener) {
        session.subscribe(this, listener);
    }

}
