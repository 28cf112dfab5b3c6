/*
 * Obtains a session cookie value through a single sign-on exchange. It derives a cookie name from
 * the first host label of the Url setting and gets a SAML response for the session config. It
 * posts that response to the SSOExchangeURL setting without following redirects, then reads the
 * matching header value out of the 302 reply. Any failure along the way is rethrown through
 * Exceptions.wrap.
 */
package ElteTo;

import java.util.Enumeration;
import java.util.Hashtable;

public class SsoLoginUrlResolver {
    
    private WorkflowContext sessionConfig;
    private VaultConnection context;

    public SsoLoginUrlResolver(WorkflowContext sessionCfg, VaultConnection ctx) 
    {
        sessionConfig = sessionCfg;
        context = ctx;
    }

    public String getSessionCookie() throws SqlException
    {
        
        try {
        
            String cookieName = firstHostLabel(context.lookupValue("Url"));
            // context must also be a ServiceContext, or the casts here and in createRequest throw;
            // that error is wrapped like the rest.
            SamlAssertionClient samlClient = new SamlAssertionClient((ServiceContext) context);
            String s = samlClient.getSamlResponse(sessionConfig);
            String ssoUrl = context.lookupValue("SSOExchangeURL");
            Hashtable responseHeaders = postSamlResponse(s, ssoUrl);
            return findCookieValue(responseHeaders, cookieName);
        
        } catch (Exception e) {
            throw Exceptions.wrap(e);
        }
        
    }
    
    private Hashtable postSamlResponse(String s, String ssoUrl) throws SqlException
    {
        
        HttpRequest samlRequest = createRequest(ssoUrl);

        HttpExchange rq = new HttpExchange(samlRequest, false);
        
        rq.setBody("SAMLResponse=" + PlatformInfo.urlEncode(s) + "&RelayState=");

        Hashtable result = new Hashtable();
        
        try {
            // With redirects turned off, a 302 reply surfaces as a SqlException and is the only
            // status accepted, so a reply that completes without throwing leaves result empty and
            // the cookie lookup then yields null.
            new HttpExecutor().execute(rq);
        } catch (SqlException e) {
            // a redirect is expected; its headers carry the session cookie
            if (rq.getStatusCode() != 302) {
                throw e;
            }
        
            result = rq.getHeaders();
        }

        return result;
    }
    
    private HttpRequest createRequest(String s) throws SqlException
    {
        HttpRequest r = MetadataProvider.createHttpRequest((ServiceContext) context);
        r.setUrl(s);
        r.setMaxRedirects(0);
        return r;
    }

    
    private static String firstHostLabel(String s) 
    {
        
        if (PlatformInfo.isEmpty(s)) return null;
        
        String url = PlatformInfo.replaceAll(s, "https?://", "");
        
        String[] temp = PlatformInfo.split(url, ".");
        
        return temp.length > 0 ? temp[0] : null;
        
    }
    
    private static String findCookieValue(Hashtable responseHeaders, String s) 
    {
        
        if (responseHeaders == null || PlatformInfo.isEmpty(s)) return null;
        
        Enumeration enumeration = responseHeaders.keys();
        while (enumeration.hasMoreElements()) {
            String sKey = enumeration.nextElement().toString();
            // The name is matched against header names, and the first match in Hashtable
            // enumeration order wins; its value is cut at the first ';', so "v1; Path=/" gives
            // "v1".
            if (PlatformInfo.contains(sKey, s, true)) {
                String sValue = (String) responseHeaders.get(sKey);
                return sValue.indexOf(";") < 0 ? sValue : sValue.substring(0, sValue.indexOf(";"));
            }
        }
        
        return null;
        
    }

}
