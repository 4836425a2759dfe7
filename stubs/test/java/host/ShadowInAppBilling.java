// Engine stand-in for the native methods of com.lanbetix.sdk.InAppBilling (see Engine).
package host;

import com.lanbetix.sdk.InAppBilling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(InAppBilling.class)
public class ShadowInAppBilling {

    @Implementation
    protected static String getIAPVerificationURL() {
        return Engine.iapVerificationUrl;
    }

    @Implementation
    protected static boolean getAutoReceiptVerification() {
        return Engine.autoReceiptVerification;
    }

    @Implementation
    protected static void purchasesUpdateClient(int result, List resultItems) {
        Engine.record("purchasesUpdateClient", result, resultItems);
    }

    @Implementation
    protected static void purchasesUpdateVerification(List resultItems, boolean valid, boolean fail, boolean automatic) {
        Engine.record("purchasesUpdateVerification", resultItems, valid, fail, automatic);
    }

    @Implementation
    protected static void receivedDataForProducts(List products) {
        Engine.record("receivedDataForProducts", products);
    }

    @Implementation
    protected static void purchaseConsumeResponse(String purchaseToken, int result) {
        Engine.record("purchaseConsumeResponse", purchaseToken, result);
    }

    @Implementation
    protected static void purchasesEnd() {
        Engine.record("purchasesEnd");
    }
}
