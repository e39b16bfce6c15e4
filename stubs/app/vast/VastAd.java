// Stand-in for explorestack's VAST ad model (not served): a name only.
package app.vast;

public class VastAd {
}
