// Stand-in for Unity Ads' SCAR adapter type of this name (not served): request options, a name only.
package s5;

public class d_2 {
}
