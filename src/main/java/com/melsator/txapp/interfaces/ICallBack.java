/*
 * Reports a request's result object, server error code or network failure.
 */
package com.melsator.txapp.interfaces;

import com.melsator.txapp.model.sc_errorcode;

public interface ICallBack {
	void success(Object returObj);
	void error(sc_errorcode errorcode);
	void failure();
}
