// Stand-in for explorestack's VAST error (not served): a name only.
package errors;

public class VastError {
}
