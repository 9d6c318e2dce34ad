/*
 * Listens to a one-to-one chat's "messages" node under "dm_chats" and passes each added message to
 * the callback as a TextMessage. The FirebaseChannel constructor resolves the chat reference and
 * calls onAttach, which sets messagesRef. attach() then registers this listener, and detach()
 * removes it and clears the callback. Changes, removals, moves and cancellations reach this class
 * but are not forwarded.
 */
package syvivel.labs.crave.chat2;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * One to one chat.
 */
public class DirectChat extends FirebaseChannel implements ChildEventListener {

	/** messages ref. */
	private Firebase messagesRef;

	/**
	 * Initialize DirectChat instance. Resolves this chat's node under the
	 * 'dm_chats' node using given parameters.
	 * 
	 * @param reference
	 *            Root reference
	 * @param name
	 *            Name of this chat
	 * @param callback
	 *            Callback object
	 */
	public DirectChat(Firebase reference, String name, LiveChannelCallback callback) {
		super(reference, name, callback);
	}

	@Override
	protected String getRootPath() {
		return "dm_chats";
	}

	@Override
	protected void onAttach(Firebase parentRef, String key) {
		Firebase ref = getRef();
		// This runs inside the superclass constructor, so messagesRef must not get a field
		// initializer, which would run later and reset it to null.
		messagesRef = ref.child("messages");
	}

	@Override
	protected boolean doAttach() {
		boolean result = false;
		// The field is null when the constructor got a null reference or an empty name, so attach
		// fails.
		if (messagesRef != null) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("utc"));
			// Filters by the child "time" starting at the current UTC moment, so older messages
			// are not delivered.
			messagesRef.startAt(c.getTimeInMillis()).orderByChild("time").addChildEventListener(this);

			result = true;
			if (getListener() != null) {
				getListener().onListenerAttached(this);
			}
		}
		return result;
	}

	@Override
	protected boolean doDetach() {
		if (messagesRef != null) {
			messagesRef.removeEventListener(this);
		}

		if (getListener() != null) {
			setListener(null);
		}

		return true;
	}

	@Override
	public void onChildAdded(DataSnapshot snapshot, String prevChildKey) {
		if (snapshot != null) {
			TextMessage m = new TextMessage((HashMap<String, Object>) snapshot.getValue());
			if (getListener() != null) {
				getListener().onItemAdded(this, m);
			}
		}
	}

	@Override
	public void onChildChanged(DataSnapshot snapshot, String prevChildKey) {
		snapshot.toString();
	}

	@Override
	public void onChildRemoved(DataSnapshot snapshot) {
		snapshot.toString();
	}

	@Override
	public void onChildMoved(DataSnapshot snapshot, String prevChildKey) {
		snapshot.toString();
	}

	@Override
	public void onCancelled(FirebaseError error) {
		error.toString();
	}
}
