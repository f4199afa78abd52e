// Stand-in for the app's own HTTP server (which can't be had): the push queues that the
// push-service stand-in in the app (com.igexin.sdk.PushManager) polls.
package txserver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Payloads wait in a queue per push client id (the bd_user_id a user bound with user/bindgt.htm).
 * Pushes for a user who has bound no client id yet wait under the user id and move to the client
 * id's queue when the user binds one.
 */
final class Pushes {

	private final Map<String, Deque<String>> byClient = new HashMap<>();
	private final Map<String, Deque<String>> pendingByUser = new HashMap<>();

	synchronized void push(User to, String payload) {
		if (to.bdUserId == null || to.bdUserId.isEmpty()) {
			pendingByUser.computeIfAbsent(to.id, k -> new ArrayDeque<>()).add(payload);
		} else {
			byClient.computeIfAbsent(to.bdUserId, k -> new ArrayDeque<>()).add(payload);
			notifyAll();
		}
	}

	/** Called once the user has a client id: hands over what waited for it. */
	synchronized void bound(User u) {
		Deque<String> waiting = pendingByUser.remove(u.id);
		if (waiting != null && u.bdUserId != null && !u.bdUserId.isEmpty()) {
			byClient.computeIfAbsent(u.bdUserId, k -> new ArrayDeque<>()).addAll(waiting);
			notifyAll();
		}
	}

	/** The oldest payload for the client id, waiting up to waitMs for one; null if none came. */
	synchronized String take(String clientId, long waitMs) throws InterruptedException {
		long deadline = System.currentTimeMillis() + waitMs;
		while (true) {
			Deque<String> q = byClient.get(clientId);
			if (q != null && !q.isEmpty()) {
				return q.poll();
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	/** What waits for a client id (or, without one, for a user), without taking it. */
	synchronized List<String> peek(String clientId, String userId) {
		List<String> out = new ArrayList<>();
		if (clientId != null && byClient.containsKey(clientId)) {
			out.addAll(byClient.get(clientId));
		}
		if (userId != null && pendingByUser.containsKey(userId)) {
			out.addAll(pendingByUser.get(userId));
		}
		return out;
	}
}
