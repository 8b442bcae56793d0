/*
 * Immutable value for one account: every field is final, set once in the constructor, and exposed
 * only through getters.
 */
package tv.athena.auth.api;

import tv.athena.thirdparty.api.ThirdPartyProduct;

/**
 * The signed-in account; uid 0 when nobody is signed in.
 */
public class Account {
    private final long uid;
    /**
     * True when the login SDK reported a first login. An interceptor's profile update can replace
     * it.
     */
    private final boolean newUser;
    private final String headUrl;
    private final String nickName;
    /**
     * Phone logins and the signed-out account put NONE here, and third-party logins put the
     * product used.
     */
    private final ThirdPartyProduct thirdPartyProduct;

    public Account(long uid, boolean newUser, String headUrl, String nickName, ThirdPartyProduct thirdPartyProduct) {
        this.uid = uid;
        this.newUser = newUser;
        this.headUrl = headUrl;
        this.nickName = nickName;
        this.thirdPartyProduct = thirdPartyProduct;
    }

    public long getUid() {
        return uid;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public ThirdPartyProduct getThirdPartyProduct() {
        return thirdPartyProduct;
    }

    @Override
    public String toString() {
        // Leaves out headUrl, so a logged account shows only the uid, new-user flag, nickname and
        // product.
        return "Account(uid=" + uid + ", newUser=" + newUser + ", nickName=" + nickName + ", product=" + thirdPartyProduct + ")";
    }
}
