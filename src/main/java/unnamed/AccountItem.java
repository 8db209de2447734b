/*
 * Holds the access and refresh token of one account row; both are set after construction and stay
 * null until then.
 */
package unnamed;

/**
 * One row of AccountAdapter: the tokens of a signed-in Google account.
 */
public class AccountItem extends ListItem {
    private String accessToken;
    private String refreshToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
