package ElteTo;

public class RsaCryptoProviderAdapter extends HttpComponent {
	RsaHelper rsaHelper;

	public RsaCryptoProviderAdapter(Object foo, Object bar) {
		super(foo, bar);
		rsaHelper = new RsaHelper(foo, bar);
	}
	public void setUsePss(boolean usePss) {
		rsaHelper.setUsePss(usePss);
	}
	public void setHashAlgorithm(String haa) {
		rsaHelper.setHashAlgorithm(haa);
	}
	public void setMgf1Hash(String mgf1ha) {
		rsaHelper.setMgf1Hash(mgf1ha);
	}
	public void setRequireOaep(boolean requireOaep) {
		rsaHelper.setRequireOaep(requireOaep);
	}
	@Override
	protected String getProperty(PropertyRequest ro) throws DnsException {
		// Setting a crypto API option goes to the helper first and then to the base class.
		if((!ro.isGet() &&
				(
					ro.isNamed("UseCryptoAPI") ||
					ro.isNamed("UseInternalSecurityAPI")
				)
			)) {
			rsaHelper.process(ro);
			return super.getProperty(ro);
		}
		else if(ro.isNamed("UseCryptoAPI") ||
			ro.isNamed("UseInternalSecurityAPI") ||
			ro.isNamed("UsePSS") ||
			ro.isNamed("UseOAEP") ||
			ro.isNamed("RequirePSS") ||
			ro.isNamed("RequireOAEP") ||
			ro.isNamed("OAEPRSAHashAlgorithm") ||
			ro.isNamed("OAEPMGF1HashAlgorithm") ||
			ro.isNamed("OAEPParams")) {
			return rsaHelper.process(ro);
		}
		else {
			return super.getProperty(ro);
		}
	}
}
