package ElteTo;

public class RsaCryptoProviderAdapter extends CryptoProviderBase {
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
	protected String process(CryptoRequest ro) throws DnsException {
		// When the request is not yet prepared and asks for a crypto API option, the helper
		// prepares it first and the base class then processes it.
		if((!ro.isPrepared() &&
				(
					ro.hasOption("UseCryptoAPI") ||
					ro.hasOption("UseInternalSecurityAPI")
				)
			)) {
			rsaHelper.process(ro);
			return super.process(ro);
		}
		else if(ro.hasOption("UseCryptoAPI") ||
			ro.hasOption("UseInternalSecurityAPI") ||
			ro.hasOption("UsePSS") ||
			ro.hasOption("UseOAEP") ||
			ro.hasOption("RequirePSS") ||
			ro.hasOption("RequireOAEP") ||
			ro.hasOption("OAEPRSAHashAlgorithm") ||
			ro.hasOption("OAEPMGF1HashAlgorithm") ||
			ro.hasOption("OAEPParams")) {
			return rsaHelper.process(ro);
		}
		else {
			return super.process(ro);
		}
	}
}
