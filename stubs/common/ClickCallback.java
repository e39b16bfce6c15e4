// Stand-in for explorestack's click callback (not served): a name only.
package common;

public interface ClickCallback {
}
