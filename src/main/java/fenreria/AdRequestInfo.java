/*
 * A read-only holder of placement and request ids, filled only through the nested Builder. Each
 * setter returns the builder so calls can chain. build copies the current values into a new
 * AdRequestInfo, and any id never set stays null.
 */
package fenreria;

public class AdRequestInfo {
    private String placementId;
    private String requestId;

    public String getPlacementId() {
        return placementId;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class Builder {
        private String placementId;
        private String requestId;

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * The builder can be reused: each build makes a new object from whatever values the
         * builder holds at that moment.
         */
        public AdRequestInfo build() {
            AdRequestInfo adRequestInfo = new AdRequestInfo();
            adRequestInfo.requestId = this.requestId;
            adRequestInfo.placementId = this.placementId;
            return adRequestInfo;
        }
    }
}
