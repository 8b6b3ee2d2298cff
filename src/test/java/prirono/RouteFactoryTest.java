/*
 * Exercises RouteFactory.resolveRoutes, over single requests and requests with sub-requests, using
 * a factory that refuses kind 1 and routes every other kind directly. It also pins how
 * ConnectionRoute prints single, combined and null-built routes.
 */
package prirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import prirono.util.xml.XmlNode;

public class RouteFactoryTest {
    /** Resolves kind 1 to nothing and every other request directly. */
    private static final RouteFactory FACTORY = new RouteFactory() {
        @Override
        public ConnectionRoute resolveRoute(final ConnectionRequest req) {
            return (req.getKind() == 1) ? null : ConnectionRoute.DIRECT;
        }

        @Override
        public XmlNode toXmlNode() {
            return new XmlNode("factory");
        }

        @Override
        public int hashCode() {
            return this.computeHash();
        }

        @Override
        public String toString() {
            return "factory";
        }
    };

    private static ConnectionRequest request(final int kind, final ConnectionRequest... parts) {
        return new ConnectionRequest() {
            @Override
            public ConnectionRequest[] getSubRequests() {
                // A request without parts reports null rather than an empty array.
                return (parts.length == 0) ? null : parts;
            }

            @Override
            public int getKind() {
                return kind;
            }
        };
    }

    @Test
    public void resolvesRoutesAndNamesThem() {
        // resolveRoutes gives null for kind 7 although resolveRoute would answer DIRECT, so it
        // does not just forward every kind; kind 1024 gets DIRECT.
        assertSame(ConnectionRoute.DIRECT, FACTORY.resolveRoutes(request(1024)));
        assertNull(FACTORY.resolveRoutes(request(7)));
        // Sub-requests that all route directly collapse to the DIRECT instance itself, while all
        // refused gives null.
        assertSame(ConnectionRoute.DIRECT,
                FACTORY.resolveRoutes(request(0, request(2), request(3))));
        assertNull(FACTORY.resolveRoutes(request(0, request(1), request(1))));
        final ConnectionRoute mixed = FACTORY.resolveRoutes(request(0, request(2), request(1)));
        // A mix keeps each sub-route in order, printed as a bracketed list with null for the
        // refused one.
        assertEquals("[direct,null]", mixed.toString());
        assertEquals("direct", ConnectionRoute.DIRECT.toString());
        // A route built from null prints the protocol list pureTcp/http10/http11.
        assertEquals("pureTcp/http10/http11", new ConnectionRoute(null).toString());
        // Built by hand, two DIRECT routes stay a list instead of collapsing.
        assertEquals("[direct,direct]", new ConnectionRoute(
                new ConnectionRoute[] {ConnectionRoute.DIRECT, ConnectionRoute.DIRECT}).toString());
    }
}
