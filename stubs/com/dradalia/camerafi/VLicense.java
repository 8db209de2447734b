// Stand-in for the maker's licence key decryption (VLicense). The real decryption can't be had and is
// not written: this decrypts nothing and answers every key with the same unlicensed record, a
// fixed-term licence that ended on 1970-01-01 with no features, so LicenseChecker reports it invalid.
package com.dradalia.camerafi;

public class VLicense {
	private static final String UNLICENSED =
			"000102021970-01-01|online=false/watermark=true/unlicensed/intro=true/000000/null/use_audio=false";

	public String a(char[] key, int length) {
		return UNLICENSED;
	}
}
