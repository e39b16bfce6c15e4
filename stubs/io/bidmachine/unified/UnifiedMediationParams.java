// Stand-in for BidMachine's UnifiedMediationParams (BidMachine is not served).
package io.bidmachine.unified;

import io.bidmachine.utils.data.DataRetriever;

public interface UnifiedMediationParams extends DataRetriever<String> {
    boolean contains(String key);
}
