/*
 * HTTP component that hands RSA padding options to an RsaHelper built with the same owner and
 * lock. The setters forward directly to the helper. getProperty routes each property request by
 * name to the helper, the base class, or both.
 */
package ElteTo;

public class RsaCryptoProviderAdapter extends HttpComponent {
	RsaHelper rsaHelper;

	public RsaCryptoProviderAdapter(Object componentOwner, Object componentLock) {
		super(componentOwner, componentLock);
		rsaHelper = new RsaHelper(componentOwner, componentLock);
	}
	public void setUsePss(boolean usePss) {
		rsaHelper.setUsePss(usePss);
	}
	public void setHashAlgorithm(String haa) {
		rsaHelper.setHashAlgorithm(haa);
	}
	public void setMgf1Hash(String mgf1Hash) {
		rsaHelper.setMgf1Hash(mgf1Hash);
	}
	public void setRequireOaep(boolean requireOaep) {
		rsaHelper.setRequireOaep(requireOaep);
	}
	@Override
	protected String getProperty(PropertyRequest propertyRequest) throws DnsException {
		// Setting a crypto API option goes to the helper first and then to the base class.
		if((!propertyRequest.isGet() &&
				(
					propertyRequest.isNamed("UseCryptoAPI") ||
					propertyRequest.isNamed("UseInternalSecurityAPI")
				)
			)) {
			rsaHelper.process(propertyRequest);
			return super.getProperty(propertyRequest);
		}
		else if(propertyRequest.isNamed("UseCryptoAPI") ||
			propertyRequest.isNamed("UseInternalSecurityAPI") ||
			propertyRequest.isNamed("UsePSS") ||
			propertyRequest.isNamed("UseOAEP") ||
			propertyRequest.isNamed("RequirePSS") ||
			propertyRequest.isNamed("RequireOAEP") ||
			propertyRequest.isNamed("OAEPRSAHashAlgorithm") ||
			propertyRequest.isNamed("OAEPMGF1HashAlgorithm") ||
			propertyRequest.isNamed("OAEPParams")) {
			return rsaHelper.process(propertyRequest);
		}
		else {
			// Every other name is handled by the base class alone.
			return super.getProperty(propertyRequest);
		}
	}
}
