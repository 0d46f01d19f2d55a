/*
 * Installs a JAAS configuration for the whole JVM that logs in through the Kerberos module, taking
 * credentials only from an existing ticket cache. initConfig rebuilds the shared static entry map,
 * installs the singleton as the global Configuration, then runs a LoginContext and returns its
 * Subject. The login framework reads entries back through getAppConfigurationEntry.
 */
package com.dorralin.drjdbc;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * This class is used to manage the JAAS configuration.
 * It holds the Kerberos login entries, each reading its credentials
 * from a ticket cache, and hands them off to the login module.
 */
public class JaasConfiguration extends Configuration {
	private static Map<String, AppConfigurationEntry> entries = new HashMap<String, AppConfigurationEntry>();
	private static JaasConfiguration me = null;
	private static String krb5LoginModuleName;
	static {
		// Picks the IBM or the com.sun Kerberos module class by JVM vendor, once, at class load.
		if (System.getProperty("java.vendor").contains("IBM")) {
			krb5LoginModuleName="com.ibm.security.auth.module.Krb5LoginModule";
		} else {
			krb5LoginModuleName="com.sun.security.auth.module.Krb5LoginModule";
		}
	}
	
	private JaasConfiguration() {
	}

	/**
	 * Registers the same ticket cache under the given name and under "pgjdbc" after dropping every
	 * other entry. A failed login throws LoginException.
	 */
	public static synchronized Subject initConfig(final String name, final String ticketCache) throws LoginException {
		clearEntries();
		addEntry(name, ticketCache);
		addEntry("pgjdbc", ticketCache);
		Configuration.setConfiguration(null);
		System.setProperty("java.security.auth.login.config", name);
		Configuration.setConfiguration(JaasConfiguration.getInstance());
		LoginContext lc = new LoginContext(name);
		lc.login();
		return lc.getSubject();
	}
	
	public static Configuration getInstance() {
		if (me == null) {
			me = new JaasConfiguration();
		}
		return me;
	}
	public static void addEntry(final String name, final String ticketCache) {
		Map<String, String> options = new HashMap<String, String>();
		if (System.getProperty("java.vendor").contains("IBM")) {
			options.put("ticketCache", ticketCache.startsWith("file://") ? ticketCache : "file://" + ticketCache);
		} else {
			options.put("ticketCache", ticketCache);
		}
		options.put("useTicketCache", "true");
		// Credentials come only from the cache, with no prompt and no ticket renewal.
		options.put("doNotPrompt", "true");
		options.put("renewTGT", "false");
	    AppConfigurationEntry conf = new AppConfigurationEntry(
	    		krb5LoginModuleName,
	            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
	            options);
		entries.put(name, conf);
	}
	public static void removeEntry(String name) {
		entries.remove(name);
	}
	
	public static void clearEntries() {
		entries.clear();
	}

	public static Map<String, AppConfigurationEntry> getEntries() {
		return entries;
	}
	
	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		AppConfigurationEntry entry = entries.get(name);
		// An unknown name falls back to whichever entry the HashMap iterates first. With no
		// entries at all, the array holds a single null.
		if (entry == null && entries.size() >= 1) {
			entry = (AppConfigurationEntry)entries.values().toArray()[0];
		}

		return new AppConfigurationEntry[]{ entry};
	}

}
