package com.tormerex.cloud.bean;

public class QrCode {

	private QrCode() {}
	/**
	 * The id/companyId constructor leaves Type null.
	 */
	public QrCode(String key, QrCodeID value) {
		Key = key;
		Value = value;
	}
	
	public String Key;
	public QrCodeID Value;
	
	@Override
	public String toString() {
		return "QrCode{" +
				"Key='" + Key + '\'' +
				", Value=" + Value +
				'}';
	}
	
	public static class QrCodeID {
		private QrCodeID() {}
		public QrCodeID(String id, String companyId) {
			Id = id;
			CompanyId = companyId;
		}
		public String Type;
		public String Id;
		public String CompanyId;
		
		@Override
		public String toString() {
			return "QrCodeID{" +
					"Type='" + Type + '\'' +
					'}';
		}
	}
}
