package unnamed;

/** The common type of request descriptions (HttpRequest). */
public abstract class BaseRequest {
}
