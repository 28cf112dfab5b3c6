/*
 * Holds an OAuth token's four values as strings, each starting empty rather than null, so callers
 * can test isEmpty without a null check.
 */
package ElteTo;

/**
 * An OAuth token: the access token with its type, lifetime and refresh token.
 */
class OAuthToken {

	private String accessToken = "";
	private String expiresIn = "";
	private String refreshToken = "";
	private String tokenType = "";

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	/**
	 * An empty type falls back to Bearer, so a token answer without token_type still gives a
	 * usable Authorization value.
	 */
	public String getTokenType() {
		return tokenType.isEmpty() ? "Bearer" : tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}
}
