/*
 * Empty abstract base extended by IpResolver, NewUserMatcher and OpenChecker.
 */
package app.midend;

public abstract class MidEndBase {
}
