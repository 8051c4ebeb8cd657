/*
 * Holds the outcome of one Task: a success flag, an error description and exception for failures,
 * and an untyped result object that callers cast back.
 */
package com.drasato.epoints.other.interfaces;

public class TaskResult {

	private Task owner;
	/**
	 * Defaults to false, so a result built with the one-argument constructor reads as failed until
	 * setResult(true) is called.
	 */
	private boolean result = false;
	private Exception ex;
	private String errorDesc;
	private Object resultObject;

	public TaskResult(Task owner) {
		this.owner = owner;
	}
	
	public Task getOwner() {
		return owner;
	}

	public void setOwner(Task owner) {
		this.owner = owner;
	}

	public TaskResult(Task owner, boolean result, String errorDesc, Exception ex) {
		this.owner = owner;
		this.result = result;
		this.errorDesc = errorDesc;
		this.ex = ex;
	}

	public Exception getEx() {
		return ex;
	}

	public void setEx(Exception ex) {
		this.ex = ex;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setResultObject(Object resultObject){
		this.resultObject = resultObject;
	}

	public Object getResultObject() {
		return resultObject;
	}

}
