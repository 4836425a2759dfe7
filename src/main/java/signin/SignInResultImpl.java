/*
 * Carries a Google sign-in account together with the status of the sign-in attempt that produced
 * it.
 */
package signin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import api.SignInResult;

public class SignInResultImpl implements SignInResult {

    private GoogleSignInAccount account;
    private Status status;

    /**
     * Both references are stored as given with no null check, so a failed attempt may carry a null
     * account.
     */
    public SignInResultImpl(GoogleSignInAccount account, Status status){
        this.account = account;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }
}
