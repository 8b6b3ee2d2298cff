/*
 * Reads standard input to its end, parses it as an HTTP request header, echoes it, and logs its
 * protocol and Host at INFO. A parse failure is logged at ERROR with the exception as the value.
 * The direct route is printed in both cases, while a read failure ends main with IOException.
 */
package prirono.example;

import prirono.ConnectionRoute;
import prirono.HttpFormatException;
import prirono.HttpRequestHeader;
import prirono.Log;

/**
 * The library's example: parses the request header read from standard input, prints it back,
 * logs a line and shows the direct route.
 */
public final class PrintRequest {
    private PrintRequest() {
    }

    public static void main(final String[] args) throws java.io.IOException {
        try {
            final HttpRequestHeader header = new HttpRequestHeader(System.in.readAllBytes());
            System.out.print(header);
            Log.write("Parsed a " + header.getProtocol() + " request for host "
                    + header.getHeaderByKey(), 12, "example");
        } catch (HttpFormatException e) {
            Log.writeValue(e, "Not a request header", 5, "example");
        }
        System.out.println("route: " + ConnectionRoute.DIRECT);
    }
}
