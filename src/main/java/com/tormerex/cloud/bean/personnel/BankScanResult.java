/*
 * Holds a bank card scan result: validity date, card type, bank name and card number.
 */
package com.tormerex.cloud.bean.personnel;

public class BankScanResult {

	public String valid_date;
	public String bank_card_type;
	public String bank_name;
	public String bank_card_number;
	
}
