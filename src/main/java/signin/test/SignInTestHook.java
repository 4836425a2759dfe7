/*
 * Empty marker interface for hooks that only tests use.
 */
package signin.test;

import com.google.android.gms.common.util.VisibleForTesting;

@VisibleForTesting
public interface SignInTestHook {
}
