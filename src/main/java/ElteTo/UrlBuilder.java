package ElteTo;

/**
 * A URL whose query parameters can be set: a parameter already there takes the new value, any
 * other is added; values are URL-encoded.
 */
public class UrlBuilder {

	private String url;

	public UrlBuilder(String url) {
		this.url = url;
	}

	public void setParam(String name, String value) {
		// Only the value is URL-encoded; the name goes in as given.
		url = QueryUtils.replaceUrlParameter(url, name, PlatformInfo.urlEncode(value));
	}

	@Override
	public String toString() {
		return url;
	}
}
