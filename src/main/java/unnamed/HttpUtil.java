/*
 * Static helpers that pull pieces out of raw HTTP text: the host from a URL, the status code from
 * a status line, and one header's value from a header block.
 */
package unnamed;

public final class HttpUtil {
    static {
        new StringBuffer(6120);
        new StringBuffer(5120);
    }

    /**
     * 从连接字符串中获取服务器地址
     * @param requestLine
     * @return 服务器地址
     */
    public static String extractHost(String requestLine) {

        requestLine = requestLine.trim();
        requestLine = requestLine.substring("Http://".length());

        int end = requestLine.indexOf("/");
        if (end != -1) {
            requestLine = requestLine.substring(0, end);
        }

        return requestLine;
    }

    public static int parseStatusCode(String message) {

        // Takes the text between the first and second spaces: "HTTP/1.1 206 Partial" yields 206.
        int p1 = message.indexOf(" ");
        int p2 = message.indexOf(" ", p1 + 1);
        String t = message.substring(p1 + 1, p2);
        return Integer.parseInt(t);
    }

    public static String getHeaderValue(String header, String name) {

        // The match needs a preceding CRLF and ignores case, so a header on the very first line of
        // the block is not found.
        int p1 = header.toLowerCase().indexOf("\r\n" + name.toLowerCase() + ":");

        if (p1 == -1) {
            return null;
        }

        // Skips CRLF, the name and two more characters, so "\r\nHost: a" with name "host" gives
        // "a".
        p1 = (p1 + "\r\n".length() + name.length() + ": ".length());

        int p2 = header.indexOf("\r\n", p1);
        if (p2 == -1) {
            p2 = header.length();
        }
        String value = header.substring(p1, p2);
        return value;
    }
}
