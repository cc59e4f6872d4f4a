/*
 * Resolves, normalizes and rewrites java.net.URI values with HttpClient's URIBuilder, and extracts
 * an HttpHost from a URI. resolve hands its result to normalize, which drops dot segments and
 * lowercases the scheme and host. rewrite retargets a URI or makes it relative, and URI_FLAGS6
 * holds the flag set asking it both to drop the fragment and to normalize.
 */
package app.http.util;

import org.apache.http.util.Args;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.apache.http.HttpHost;
import org.apache.http.client.utils.URIBuilder;

/**
 * A collection of utilities for {@link URI}s, to workaround
 * limitations of {@link URI} class.
 */
public abstract class UriUtils {

    /**
     * DROP_FRAGMENT plus NORMALIZE, ready to pass as the flags argument of rewrite.
     */
    public static final EnumSet URI_FLAGS6;

    static {
        EnumSet.noneOf( org.apache.http.client.utils.URIUtils.UriFlag.class );
        EnumSet.of( org.apache.http.client.utils.URIUtils.UriFlag.DROP_FRAGMENT );
        EnumSet.of( org.apache.http.client.utils.URIUtils.UriFlag.NORMALIZE );
        URI_FLAGS6 = EnumSet.of(
                org.apache.http.client.utils.URIUtils.UriFlag.DROP_FRAGMENT,
                org.apache.http.client.utils.URIUtils.UriFlag.NORMALIZE );
    }


    /**
     * Resolves a URI using base URI.
     *
     * URIs with empty fragments and query strings may not be resolved
     * correctly using {@link URI#resolve(URI)}.
     *
     */
    public static URI resolve(final URI baseURI, final URI reference) {
        final String s = reference.toASCIIString();
        if (s.startsWith("?")) {
            final String baseUri = baseURI.toASCIIString();
            final int i = baseUri.indexOf('?');
            return URI.create((i > -1 ? baseUri.substring(0, i) : baseUri) + s);
        }
        final URI resolved;
        if (s.isEmpty()) {
            // resolve against an empty fragment, then cut the fragment off
            final String withFragment = baseURI.resolve(URI.create("#")).toASCIIString();
            resolved = URI.create(withFragment.substring(0, withFragment.indexOf('#')));
        } else {
            resolved = baseURI.resolve(reference);
        }

        try {
            return normalize(resolved);
        } catch (final URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }


    /**
     * Removes "." and ".." segments from the path and lowercases
     * the scheme and the host.
     */
    public static URI normalize(URI uri) throws URISyntaxException {
        if (uri.isOpaque() || uri.getAuthority() == null) {
            // opaque and file: URIs
            return uri;
        }
        URIBuilder build = new URIBuilder(uri);
        final List<String> segments = build.getPathSegments() != null
                ? new ArrayList<String>(build.getPathSegments())
                : Collections.<String>emptyList();
        // Dot segments are resolved with a stack: /a/./b/../c gives segments a . b .. c, where a
        // is pushed, . skipped, b pushed and then popped by .., and c pushed, leaving /a/c. A ..
        // with nothing to pop is dropped, so /../x becomes /x.
        final Stack<String> normalizedSegments = new Stack<>();
        for (final String segment : segments) {
            if (".".equals(segment)) {
                // skip
            } else if ("..".equals(segment)) {
                // go up
                if (!normalizedSegments.isEmpty()) {
                    normalizedSegments.pop();
                }
                // else impossible to go up, skip
            } else {
                normalizedSegments.push(segment);
            }
        }

        // When every segment cancels out, as in /a/.., one empty segment is left so the rebuilt
        // path is not empty.
        if (normalizedSegments.size() == 0) {
            normalizedSegments.add("");
        }

        build.setPathSegments(normalizedSegments);

        if (build.getScheme() != null) {
            build.setScheme(build.getScheme().toLowerCase( Locale.ROOT));
        }
        if (build.getHost() != null) {
            // setHost clears the encoded parts, so the built string comes from the lowercased
            // host, not the earlier encoded text.
            build.setHost(build.getHost().toLowerCase( Locale.ROOT));
        }
        uri = build.build();


        return uri;

    }

    public static HttpHost toHttpHost(final URI uri) {
        // Gives null for null or relative URIs, and when no host can be taken from the authority.
        if ( uri != null && uri.isAbsolute()) {
            if (uri.getHost() != null) {
                return new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            }
            // java.net.URI leaves the host null when the authority is not a server name, for
            // example one with an underscore, so host and port are cut out by hand: my_host:8080
            // gives host my_host and port 8080, any user part before @ is dropped, and my_host:
            // with no digits keeps port -1.
            if (uri.getAuthority() != null) {
                String host = uri.getAuthority();
                final int at = host.indexOf('@' );
                if ( at != -1 ) {
                    host = host.substring(at + 1);
                }
                final String scheme = uri.getScheme();
                final int colon = host.indexOf(":");
                int port = -1;
                if (colon != -1) {
                    final String hostname = host.substring(0, colon);
                    final String portText = host.substring(colon + 1);
                    if ( !portText.isEmpty()) {
                        try {
                            port = Integer.parseInt(portText);
                        } catch (final NumberFormatException ex) {
                            // A port that is not a number makes the whole lookup return null.
                            return null;
                        }
                    }
                    host = hostname;
                }
                // If HttpHost rejects the host with IllegalArgumentException, the method falls
                // through to return null.
                try {
                    return new HttpHost(host, port, scheme);
                } catch (final IllegalArgumentException ignore) {
                }
            }
        }
        return null;
    }


    /**
     * Rewrites the given URI onto the given target host, or makes it relative
     * when no target is given. {@code DROP_FRAGMENT} removes the fragment,
     * {@code NORMALIZE} removes empty path segments; an empty path becomes a
     * single empty segment.
     */
    public static URI rewrite(
            final URI originalURI,
            final HttpHost target,
            final EnumSet flags) throws URISyntaxException {
        Args.notNull(originalURI, "URI");
        Args.notNull(flags, "URI flags");
        if (originalURI.isOpaque()) {
            return originalURI;
        }
        URIBuilder build = new URIBuilder(originalURI);
        // With a target, the scheme, host and port come from it and a negative port becomes -1;
        // without one, all three are cleared, leaving a relative URI such as /p?q.
        if (target != null) {
            build.setScheme(target.getSchemeName());
            build.setHost(target.getHostName());
            final int port = target.getPort();
            build.setPort(port >= 0 ? port : -1);
        } else {
            build.setScheme(null);
            build.setHost(null);
            build.setPort(-1);
        }
        if (flags.contains( org.apache.http.client.utils.URIUtils.UriFlag.DROP_FRAGMENT)) {
            build.setFragment(null);
        }
        if (flags.contains( org.apache.http.client.utils.URIUtils.UriFlag.NORMALIZE)) {
            List<String> segments = build.getPathSegments() != null
                    ? new ArrayList<String>(build.getPathSegments())
                    : Collections.<String>emptyList();
            final ArrayList<String> normalizedSegments = new ArrayList<>(segments);
            final Iterator<String> it = normalizedSegments.iterator();
            while (it.hasNext()) {
                final String segment = it.next();
                // Empty segments are removed unless they are last: segments a, empty, b, empty
                // become a, b, empty, so a//b/ becomes a/b/ and keeps its trailing slash.
                if (segment.isEmpty() && it.hasNext()) {
                    it.remove();
                }
            }
            // The builder's path is reset only when something was removed, so an unchanged path is
            // not rebuilt from its segments.
            if (normalizedSegments.size() != segments.size()) {
                build.setPathSegments(normalizedSegments);
            }
        }
        if (build.isPathEmpty()) {
            build.setPathSegments(Arrays.asList(""));
        }

        URI rewritten = build.build();
        return rewritten;
    }

}
