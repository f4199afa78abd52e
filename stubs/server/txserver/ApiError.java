// Stand-in for the app's own HTTP server (which can't be had): a refused request.
package txserver;

/**
 * Thrown by a handler to answer {"errorcode":"<code>","errormsg":"<msg>"}; the app shows the
 * message in a toast.
 */
final class ApiError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	static final int BAD_PARAM = 40001;
	static final int BAD_SMS = 40002;
	static final int BAD_TOKEN = 40003;
	static final int NO_USER = 40004;
	static final int NO_CAR = 40005;
	static final int NO_LINE = 40006;
	static final int NOT_ALLOWED = 40007;
	static final int NO_REQUEST = 40008;
	static final int NO_MONEY = 40009;
	static final int NO_DATA = 40019;
	static final int UNKNOWN = 40400;
	static final int INTERNAL = 50000;

	final int code;

	ApiError(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
