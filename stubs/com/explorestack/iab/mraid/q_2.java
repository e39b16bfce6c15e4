// Stand-in for explorestack's MRAID type of this name (not served): a name only.
package com.explorestack.iab.mraid;

public class q_2 {
}
