// Stand-in for the Easemob IM 2.x SDK: thrown when the IM server refuses or can't be reached.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
