/*
 * Base for objects that pick a connection route for each request and serialise themselves to XML.
 * resolveRoutes merges the resolveRoute answers for sub-requests into one route. Equality and the
 * hash helper compare factories by their XML form.
 */
package prirono;

import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlSerializable;

public abstract class RouteFactory implements XmlSerializable {

    /**
     * Resolves the route needed to connect for the given request.
     */
    public abstract ConnectionRoute resolveRoute(ConnectionRequest req);

    @Override
    public abstract XmlNode toXmlNode();

    /**
     * Each sub-request is resolved through resolveRoute. All null gives null, all DIRECT gives the
     * shared DIRECT route, and a mix gives a composite route holding every result, nulls included.
     * An empty sub-request array counts as all null.
     */
    final ConnectionRoute resolveRoutes(ConnectionRequest req) {
        ConnectionRoute retval = null;
        ConnectionRequest[] subreqs = req.getSubRequests();
        if (subreqs != null) {
            ConnectionRoute[] subs = new ConnectionRoute[subreqs
                .length];
            boolean allnull = true;
            boolean alldirect = true;
            for (int i = 0; i < subreqs.length; i++) {
                subs[i] = this.resolveRoute(subreqs[i]);
                if (subs[i] != null) {
                    allnull = false;
                }
                if (subs[i] != ConnectionRoute.DIRECT) {
                    alldirect = false;
                }
            }
            if (allnull) {
                retval = null;
            } else if (alldirect) {
                retval = ConnectionRoute.DIRECT;
            } else {
                retval = new ConnectionRoute(subs);
            }
        } else {
            // Without sub-requests, only kind 1024 is handled, as direct; any other kind is logged
            // and gives null.
            if (req.getKind() == 1024) {
                retval = ConnectionRoute.DIRECT;
            } else {
                Log.write("Don't know how to connect to " + req, 12,
                    "pe.PxRslt");
                retval = null;
            }
        }
        return retval;
    }

    @Override
    public abstract int hashCode();

    protected final int computeHash() {
        // XOR of the XML node's hash with a fixed constant, for subclasses to return from
        // hashCode.
        return this.toXmlNode().hashCode() ^ 0x1e739bbb;
    }


    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof RouteFactory)) {
            return false;
        }

        // Two factories are equal when their XML nodes compare as equal, even if they are
        // different subclasses.
        return (XmlNode.ORDER.compare(toXmlNode(), ((RouteFactory) other).toXmlNode()) == 0);
    }

    @Override
    public abstract String toString();
}
