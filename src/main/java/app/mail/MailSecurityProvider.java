package app.mail;

import java.security.Provider;
import java.security.Security;

/**
 * Security provider that names the platform's TLS context and X509 key and trust manager
 * factories under the algorithm names the mail transport asks for ("TLS", "X509").
 */
public final class MailSecurityProvider extends Provider
{
	private static final String[] SERVICES = { "SSLContext.TLS", "KeyManagerFactory.X509", "TrustManagerFactory.X509" };

	public MailSecurityProvider()
	{
		super("MailJSSE", 1.0, "Platform JSSE services for mail");
		for (String service : SERVICES)
		{
			Provider[] providers = Security.getProviders(service);
			if (providers != null && providers.length > 0)
			{
				put(service, providers[0].getService(service.substring(0, service.indexOf('.')), service.substring(service.indexOf('.') + 1)).getClassName());
			}
		}
		if (containsKey("SSLContext.TLS"))
		{
			put("Alg.Alias.SSLContext.TLSv1", "TLS");
		}
	}
}
