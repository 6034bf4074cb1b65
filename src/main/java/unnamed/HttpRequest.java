/*
 * Holds one HTTP request's parts in public fields; the constructor stores the URL, sets "/" as
 * path separator and leaves body, encoded values and headers null.
 */
package unnamed;

import java.util.Map;

public class HttpRequest extends BaseRequest {

    public String host;
    public String url;
    public String pathSeparator;
    public String body_p;
    public String[] encoded;
    public Map<String,String> headers;

    public HttpRequest(String url) {
        this.url = url;
        pathSeparator = "/";
        body_p = null;
        encoded = null;
        headers = null;
    }
}
