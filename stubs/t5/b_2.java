// Stand-in for Unity Ads' SCAR adapter type of this name (not served): the signals callback, a name only.
package t5;

public interface b_2 {
}
