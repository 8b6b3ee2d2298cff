/*
 * Describes how a connection is made: the shared DIRECT route, a single route with protocol and
 * proxy settings, or a composite holding one route per sub-request. The constructor gives every
 * field the same fixed value except the sub-route array, so that array alone tells routes apart.
 * toString renders each case as compact text for logs.
 */
package prirono;

import prirono.auth.Credentials;
import prirono.util.TextBuilder;

public final class ConnectionRoute {
    /**
     * Compared by identity, both in toString and during route resolution, to recognise a direct
     * connection.
     */
    public static final ConnectionRoute DIRECT = new ConnectionRoute(null);


    public final boolean pureTcp;
    public final boolean http10;
    public final boolean http11;
    public final boolean immediate;
    public final boolean proxyTunnel;
    public final boolean httpProxy;
    public final Credentials auth;

    public final ProxyAddress proxy;
    public final LocalAddress localAddress;

    /**
     * Null for a single route; otherwise one route per sub-request, in the same order.
     */
    final ConnectionRoute[] subRoutes;

    ConnectionRoute(final ConnectionRoute[] subs) {
        //some defaults
        this.pureTcp = true;
        this.http10 = true;
        this.http11 = true;
        this.immediate = true;

        this.proxyTunnel = false;
        this.httpProxy = false;
        this.auth = null;
        this.proxy = null;
        this.localAddress = null;
        this.subRoutes = subs;
    }

    @Override
    public String toString() {
        String retval;
        if (this == DIRECT) {
            retval = "direct";
        } else {
            final TextBuilder buf = new TextBuilder();
            if (this.subRoutes != null) {
                for (ConnectionRoute subroute : this.subRoutes) {
                    // The buffer is empty only before the first sub-route, so the output reads
                    // like [a,b,c].
                    buf.append(buf.isEmpty() ? '[' : ',').append(subroute);
                }
                retval = buf.append(']').toString();
            } else {
                if (this.pureTcp) {
                    buf.append("/pureTcp");
                }
                if (this.http10) {
                    buf.append("/http10");
                }
                if (this.http11) {
                    buf.append("/http11");
                }
                if (!this.immediate) {
                    buf.append("/delay");
                }
                if (this.auth != null) {
                    buf.append("/auth");
                }
                if (this.proxyTunnel) {
                    buf.append(
                            "/proxytunnel:" + this.proxy);
                }
                if (this.httpProxy) {
                    buf.append(
                            "/httpproxy:" + this.proxy);
                }
                if (this.localAddress != null) {
                    buf.append("/local:" + this.localAddress);
                }
                // Each set flag adds a slash-prefixed part and the leading slash is cut off. With
                // the defaults this prints pureTcp/http10/http11, and a route with no flags set
                // prints noconnection.
                retval = (buf.length() == 0) ? "noconnection" : buf.toString().substring(1);
            }
        }
        return retval;
    }

}
