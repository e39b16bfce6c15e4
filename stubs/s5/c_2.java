// Stand-in for Unity Ads' SCAR adapter type of this name (not served): the ad's placement id and query id.
package s5;

public class c_2 {
    private final String placementId;
    private final String queryId;

    public c_2(String placementId, String queryId) {
        this.placementId = placementId;
        this.queryId = queryId;
    }

    public String c() {
        return placementId;
    }

    public String d() {
        return queryId;
    }
}
