// Stand-in for the RH aggregator SDK's pay parameters: only the fields the plug-in reads.
package com.solnevio.rhsdk.bean;

public class PayParams {

	private String productName;
	private float price;
	private String orderID;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
}
