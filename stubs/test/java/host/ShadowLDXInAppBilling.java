// Engine stand-in for the native methods of LDXInAppBilling (see Engine).
package host;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bellarex.app.LDXInAppBilling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(LDXInAppBilling.class)
public class ShadowLDXInAppBilling {

    @Implementation
    protected static void purchasesComplete(List<Purchase> purchases) {
        Engine.record("purchasesComplete", purchases);
    }

    @Implementation
    protected static void purchasesFailed(int resultCode, List<Purchase> purchases) {
        Engine.record("purchasesFailed", resultCode, purchases);
    }

    @Implementation
    protected static void receivedDataForProducts(List<SkuDetails> productDetails) {
        Engine.record("receivedDataForProducts", productDetails);
    }
}
