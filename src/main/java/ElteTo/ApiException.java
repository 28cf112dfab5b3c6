package ElteTo;

/**
 * An error of the Vault API, with the token of the request it was found at.
 */
public class ApiException extends SqlException {

	private final Token token;

	public ApiException(Token token, String message) {
		// The category "API" marks errors the Vault API reported.
		super("API", message);
		this.token = token;
	}

	public Token getToken() {
		return token;
	}
}
