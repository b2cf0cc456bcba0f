/*
 * Checks that an HTTPS host name matches the server certificate's subject alternative names.
 * verify takes the first peer certificate and passes it to verifyHost. verifyHost sends hosts that
 * OkHttp's Util treats as IP literals to an exact, case-insensitive IP entry comparison. All other
 * hosts go to DNS entry matching, where a wildcard can cover only one leading label. The subject
 * common name is not consulted, and the verifier keeps no state, so the single INSTANCE can be
 * shared.
 */
package net.ralmero.hostname;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.internal.Util;

public final class CertHostnameVerifier implements HostnameVerifier {
    /**
     * X.509 GeneralName tags: dNSName is 2 and iPAddress is 7.
     */
    private static final int SUBJECT_ALT_NAME_DNS_NAME = 2;
    private static final int SUBJECT_ALT_NAME_IP_ADDRESS = 7;

    public static final CertHostnameVerifier INSTANCE = new CertHostnameVerifier();

    private CertHostnameVerifier() {
    }

    /**
     * Returns the IP entries first, then the DNS entries. The list is empty when the certificate
     * has none or cannot be parsed.
     */
    public static List<String> getSubjectAltNames(X509Certificate certificate) {
        List<String> ipAddresses = getSubjectAltNamesOfType(certificate, SUBJECT_ALT_NAME_IP_ADDRESS);
        List<String> dnsNames = getSubjectAltNamesOfType(certificate, SUBJECT_ALT_NAME_DNS_NAME);
        List<String> altNames = new ArrayList<>(ipAddresses.size() + dnsNames.size());
        altNames.addAll(ipAddresses);
        altNames.addAll(dnsNames);
        return altNames;
    }

    /**
     * Each alternative name comes as a list of [Integer type, value]. Null or short entries and
     * null values are skipped, and a parse failure yields an empty list.
     */
    private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
        List<String> result = new ArrayList<>();

        try {
            Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }

            Iterator iterator = subjectAltNames.iterator();

            while (iterator.hasNext()) {
                List<?> entry = (List) iterator.next();
                if (entry != null && entry.size() >= 2) {
                    Integer altNameType = (Integer) entry.get(0);
                    if (altNameType != null && altNameType == type) {
                        String altName = (String) entry.get(1);
                        if (altName != null) {
                            result.add(altName);
                        }
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    private boolean matchesDnsSans(String host, X509Certificate certificate) {
        // The host is lowercased once here, and each pattern is lowercased inside
        // matchesHostPattern.
        host = host.toLowerCase(Locale.US);
        List<String> subjectAltNames = getSubjectAltNamesOfType(certificate, SUBJECT_ALT_NAME_DNS_NAME);
        Iterator iterator = subjectAltNames.iterator();

        String pattern;
        // Returns true at the first pattern that matches; an empty list returns false.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            pattern = (String) iterator.next();
        } while (!this.matchesHostPattern(host, pattern));

        return true;
    }

    /**
     * The comparison is on strings, so two differently written forms of the same IPv6 address do
     * not match.
     */
    private boolean matchesIpSans(String ip, X509Certificate certificate) {
        List subjectAltNames = getSubjectAltNamesOfType(certificate, SUBJECT_ALT_NAME_IP_ADDRESS);
        int i = 0;

        int count;
        for (count = subjectAltNames.size(); i < count; ++i) {
            // We ignore case in IPv6 addresses.
            if (ip.equalsIgnoreCase((String) subjectAltNames.get(i))) {
                return true;
            }
        }

        return false;
    }

    public boolean verifyHost(String host, X509Certificate certificate) {
        return Util.verifyAsIpAddress(host) ? this.matchesIpSans(host, certificate) : this.matchesDnsSans(host, certificate);
    }

    public boolean matchesHostPattern(String host, String pattern) {
        // A null or empty value, a leading dot or a trailing ".." on either side means no match.
        if (host != null && host.length() != 0 && !host.startsWith(".") && !host.endsWith("..")) {
            if (pattern != null && pattern.length() != 0 && !pattern.startsWith(".") && !pattern.endsWith("..")) {
                // Both sides end with a dot, so "a.com" and "a.com." compare equal.
                if (!host.endsWith(".")) {
                    host = host + '.';
                }

                if (!pattern.endsWith(".")) {
                    pattern = pattern + '.';
                }

                pattern = pattern.toLowerCase(Locale.US);
                if (!pattern.contains("*")) {
                    return host.equals(pattern);
                } else if (pattern.startsWith("*.") && pattern.indexOf('*', 1) == -1) {
                    if (host.length() < pattern.length()) {
                        return false;
                    } else if ("*.".equals(pattern)) {
                        return false;
                    } else {
                        String suffix = pattern.substring(1);
                        if (!host.endsWith(suffix)) {
                            return false;
                        } else {
                            // The wildcard covers exactly one label. With pattern "*.b.com.", host
                            // "a.b.com." leaves prefix "a" and matches. "x.a.b.com." leaves "x.a",
                            // which contains a dot, so it fails.
                            int prefixLength = host.length() - suffix.length();
                            return prefixLength <= 0 || host.lastIndexOf('.', prefixLength - 1) == -1;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // Only the leaf certificate is checked; a peer-unverified error is an SSLException, so
            // it returns false.
            X509Certificate peerCertificate = (X509Certificate) session.getPeerCertificates()[0];
            return verifyHost(host, peerCertificate);
        } catch (SSLException e) {
            return false;
        }
    }
}
