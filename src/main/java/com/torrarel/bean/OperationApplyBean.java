/*
 * Plain holder for a deposit, a service cost and an apply id, each with a getter and setter.
 */
package com.torrarel.bean;

public class OperationApplyBean{

    /**
     * The amounts are floats, so values such as 0.1 are stored approximately.
     */
    private float deposit;
    private float serviceCost;
	private String applyId;

	public float getDeposit() {
		return deposit;
	}

	public void setDeposit(float deposit) {
		this.deposit = deposit;
	}

	public float getServiceCost() {
		return serviceCost;
	}

	public void setServiceCost(float serviceCost) {
		this.serviceCost = serviceCost;
	}

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}
}
