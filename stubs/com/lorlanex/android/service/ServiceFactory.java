// Stand-in for the app's sign-in service, which is not rebuilt here: nobody is signed in.
package com.lorlanex.android.service;

public class ServiceFactory {

    public interface IAccountService {
        long getUid();
    }

    private static final IAccountService NOBODY_SIGNED_IN = () -> 0L;

    public static IAccountService getAccountService() {
        return NOBODY_SIGNED_IN;
    }
}
