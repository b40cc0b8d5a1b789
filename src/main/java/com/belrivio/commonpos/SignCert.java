package com.belrivio.commonpos;

/**
 * The built-in vendor key and certificate that BelriVioSign's five-argument sign uses to issue the
 * UMS certificate. This is a sample pair made for this project with openssl (an unencrypted RSA
 * 2048 PKCS#8 key and a self-signed certificate valid for 30 years), not the maker's own pair.
 * To replace it, paste another vendor key (unencrypted PKCS#8 PEM, "BEGIN PRIVATE KEY") and
 * its certificate (PEM) into the two constants below; the key and certificate must be a pair.
 */
public class SignCert {
	private static final String VENTOR_KEY =
			"-----BEGIN PRIVATE KEY-----\n"
			+ "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCufFj0b6iZ8U9/\n"
			+ "aIEBhVl2b4kPDconjV+87LcKaVVm74c/6LIwV/ki/hyQN6FvBy6+xYEaFp8UxFAX\n"
			+ "ueZ/ntGOgdqz3nvkJ9H+EbNiJPKC3sSN3CBSp8xHXRyRFTnIxb2AVjAPveiOS70u\n"
			+ "ZBplUAsFT6+7J23gBlarKVGn+/0ZwWC/4zkP/mBOjQs5lsXtn2jwrDIpFbtAyTts\n"
			+ "pOttVD4/JIVlL/FQGV5Cbzay7z8TrNj6AejcrdSX5JTKll5crOP5Pyexu+T/nulG\n"
			+ "E/ol/IP2NbLeBXJc8ZlBEIJ64hcLGRZnn1HmhZMDB8Uy3wX35SdwC3Vlfuzek7Ad\n"
			+ "rygKXdI3AgMBAAECggEATUhnUBD6wQCYYQrFBQruxp39O200qlMcYf4IzrQ77uVN\n"
			+ "5vkmn3H/t8eMmDYDqz0nr7ikB42YdWbEQNYGqWULVU7fswZqonIeuSVW6jQKM/v+\n"
			+ "XATxThrjSIKNyhb4Kpym5CaIkBhh3lDeoKMW6+PJldcnM0JyEKVOEu6wq7JZduOs\n"
			+ "P151QpltxKo+5xv1h+MXPWq3SBA570D7/dsE+GkqajVEhsDPqHYpmnNgu2/R/ETV\n"
			+ "3JA0Hi0W3ywDbXRSsljuCWsx85eXpYy6nd47cn+E+aycUS8T+VGa4mnK/Jo9i7QA\n"
			+ "K7QFO8+puBbcY9hwR/8RkDqv8rWqRMNfMkP+8DjuwQKBgQDVGMYvpl4DhXMUKFHm\n"
			+ "iceHsybCd9Rad9AKVm4dRQOWsgVZel/+s3WbDRHZ5ln5rB1HNdzFJxrBGAHulhA0\n"
			+ "jmg6xgekCSVtX8HgK5uAbbzs1f0Tr+prsHT0e87Yy3eu4A3TDdUlkJDg8gOvCWjU\n"
			+ "Eej7OXJbKCizHt7QQ6GBhuht9wKBgQDRnYVNB3Ha/gIAr6Q2KwmfoTAK3Bleo0Nb\n"
			+ "952d70DkRLAYhOhYzD0WrC6NiAok5odBkclnnSt+dO/yn8AZkEo9eF3INBOdRuIJ\n"
			+ "/AYI0YLoXwos6Ubg1feoIoktxYqEMjWOiYfqODNgwEH0H1Iz2jeVN3tv/oVZ7kr4\n"
			+ "GVjhiwWtwQKBgQDHoPzQ2McL/3FuOdN36Czu+CrgVUevNLzFYnCnpOaWvtD6IQVa\n"
			+ "4x3Skizd98jkd5O6CUB3xYlvySDONPCbe6kzHh88UYEpdGJ4sgFsD+HD8TezwMIX\n"
			+ "/meiPXXqbLoDLkxlInlCRqsiwDYpPORifyDGcOurb/So0MulSSY85HhLwwKBgBpD\n"
			+ "JRdgjmhEmNWjK+zJeZwxYsaJivgrdl4IaQwHlNbEsFdyF3ZAqIq1qeN7nuG+rEWP\n"
			+ "0W8U5wUh+4onb7cEN/j5oq5Zr/dtkRZ1KABk14Trm2fDFmlHBY9gPFWqwU8Mx18D\n"
			+ "Zi73OaCuldTTM8ZhWcNtPx7qAaUh0OzCqDsh4uVBAoGBAM5PHKUD7ob72Zwprq/B\n"
			+ "CO1MkBILED3e2i8Gbz5HOC0I9nKXXSOsBWaRCIl+exQ4bemPmaT9xFybOGEoXI+V\n"
			+ "WULPkJvpvWLKUh/bcvld1bACSysfCJ7+JS+9VyX/ORpAcKGsnTqBDKYKdfvMdYNj\n"
			+ "dxLp87fbRSFxJP9sJIxssmVP\n"
			+ "-----END PRIVATE KEY-----\n";

	private static final String VENTOR_CERT =
			"-----BEGIN CERTIFICATE-----\n"
			+ "MIIDUzCCAjugAwIBAgIUQegj6thLXLKGKzGg804ap9ow4xYwDQYJKoZIhvcNAQEL\n"
			+ "BQAwODEbMBkGA1UECgwSQmVscmlWaW8gY29tbW9ucG9zMRkwFwYDVQQDDBBTYW1w\n"
			+ "bGUgVmVuZG9yIENBMCAXDTI2MTIxNTAzMjA0OFoYDzIwNTYxMjA3MDMyMDQ4WjA4\n"
			+ "MRswGQYDVQQKDBJCZWxyaVZpbyBjb21tb25wb3MxGTAXBgNVBAMMEFNhbXBsZSBW\n"
			+ "ZW5kb3IgQ0EwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCufFj0b6iZ\n"
			+ "8U9/aIEBhVl2b4kPDconjV+87LcKaVVm74c/6LIwV/ki/hyQN6FvBy6+xYEaFp8U\n"
			+ "xFAXueZ/ntGOgdqz3nvkJ9H+EbNiJPKC3sSN3CBSp8xHXRyRFTnIxb2AVjAPveiO\n"
			+ "S70uZBplUAsFT6+7J23gBlarKVGn+/0ZwWC/4zkP/mBOjQs5lsXtn2jwrDIpFbtA\n"
			+ "yTtspOttVD4/JIVlL/FQGV5Cbzay7z8TrNj6AejcrdSX5JTKll5crOP5Pyexu+T/\n"
			+ "nulGE/ol/IP2NbLeBXJc8ZlBEIJ64hcLGRZnn1HmhZMDB8Uy3wX35SdwC3Vlfuze\n"
			+ "k7AdrygKXdI3AgMBAAGjUzBRMB0GA1UdDgQWBBRLmzJduC9ztqXViJQ6cZsiLbdd\n"
			+ "7zAfBgNVHSMEGDAWgBRLmzJduC9ztqXViJQ6cZsiLbdd7zAPBgNVHRMBAf8EBTAD\n"
			+ "AQH/MA0GCSqGSIb3DQEBCwUAA4IBAQClBabONBxVBa11ARaxPiFzLRJznhKj/ILq\n"
			+ "xi9uBdfkz3Qtk+NAqiQLAHBHFshKItC//NHQgbXvKA8MChB4J2kzk6Gaf7dvLxve\n"
			+ "wUSj5sczFlf79ALpvbfzO/5zTn8GcGQSKZV7NtjXWx/bmFRl+JtbO5WGwhmTZ9tv\n"
			+ "mT/DCd7we2WTmanV4370hxNBTjnHCwVETmQrsdqMh342spYiK7kFrUwaUF1sZLxz\n"
			+ "m2+LNg9IvtzyqZMf27NzlbuDoeIvbSuNXBg+1rbBgP8eBOtuAcqKFO3zC8+Z85C1\n"
			+ "kKq8PeQszIfay/dMS3/KFOa2qwkBPOEPHCN46ATCVtmWjoIn8vPX\n"
			+ "-----END CERTIFICATE-----\n";

	public static String GetVentorKey() {
		return VENTOR_KEY;
	}

	public static String GetVentorCert() {
		return VENTOR_CERT;
	}
}
