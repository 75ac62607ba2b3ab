/*
 * Maps each of nine field constants to a fixed token string, read through getTokenName; the enum
 * holds no other state or logic.
 */
package cpdt.shipping.rules;

public enum ITMATTFieldName {
	NAME ("ITMATT_NAME"),
	COMPANY ("ITMATT_COMPANY"),
	ADDRESS_LINE1 ("ITMATT_ADDR1"),
	ADDRESS_LINE2 ("ITMATT_ADDR2"),
	CITY ("ITMATT_CITY"),
	ZIP ("ITMATT_ZIP"),
	CONTACT_PHONE ("ITMATT_PHONE"),
	HS_TARIFF_CODE ("ITMATT_HSCODE"),
	CUSTOMS_DESCRIPTION ("ITMATT_CUSTOMS_DESCR");
	
	/**
	 * Set once by the constructor and never changed, so a constant always returns the same token.
	 */
	private final String tokenName;

	private ITMATTFieldName(String tokenName) {
		this.tokenName = tokenName;
	}

	public String getTokenName() {
		return tokenName;
	}
	
	

}
