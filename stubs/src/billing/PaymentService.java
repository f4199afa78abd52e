// Stand-in for the outside payment service that takes the shared fare (no payment provider is
// reachable here). It never moves money: every order answers unpaid, and only a test's own call to
// setPaid marks an order paid.
package billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Payment of one order's fare, keyed by the order id.
 */
public class PaymentService {

	/** Order ids that a test has marked paid. */
	private static final Set<String> s_paid = new HashSet<String>();

	/**
	 * Asks to pay amount yuan for the order. Returns true only when the order counts as paid,
	 * which in this stand-in is only after a test called setPaid for it.
	 */
	public static synchronized boolean pay(String orderId, int amount) {
		return orderId != null && s_paid.contains(orderId);
	}

	/**
	 * For tests only: the next pay for this order id answers paid.
	 */
	public static synchronized void setPaid(String orderId) {
		s_paid.add(orderId);
	}
}
