/*
 * Orders Google sign-in scopes by comparing their scope URI strings, with a single shared instance
 * so callers never construct their own comparator.
 */
package signin;

import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeComparator implements Comparator<Scope> {

    /**
     * Shared stateless instance; the private constructor makes this the only one.
     */
    public static final ScopeComparator INSTANCE = new ScopeComparator();

    private ScopeComparator() {}

    @Override
    public final int compare(Scope scope1, Scope scope2) {
            Parcelable.Creator<GoogleSignInAccount> creator = GoogleSignInAccount.CREATOR;
            // Plain lexicographic String ordering, so a URI ending in "a" sorts before one ending
            // in "b".
            return scope1.getScopeUri().compareTo(scope2.getScopeUri());
    }
}
