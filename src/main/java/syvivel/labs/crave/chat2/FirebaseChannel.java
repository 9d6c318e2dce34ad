package syvivel.labs.crave.chat2;

import android.text.TextUtils;

import com.firebase.client.Firebase;

/**
 * Abstract live channel class.
 */
public abstract class FirebaseChannel {

  /** State of this live chat channel. */
  public static enum State {
    INVALID, CREATED, ATTACHED, DETACHED
  }

  /** Callback object for live chat channel. */
  private LiveChannelCallback listener;

  /** State of this live chat. */
  private State state;
  /** Root node firebase reference for this live chat. */
  private Firebase ref;
  /** Chat name. */
  private String name;
  /** Label for this chat. Used for debugging. */
  private String label;

  /**
   * Initialize FirebaseChannel instance. Resolves this chat's node under the
   * root path node using given parameters.
   *
   * @param reference
   *          Root reference
   * @param name
   *          Name of this chat
   * @param callback
   *          Callback object
   */
  public FirebaseChannel(Firebase reference, String name, LiveChannelCallback callback) {
    listener = callback;
    this.name = name;
    // State stays INVALID when reference is null or name is empty; then ref stays null and
    // onAttach is never called.
    state = State.INVALID;

    if (reference != null && !TextUtils.isEmpty(name)) {
      // The node path is root/getRootPath()/name, e.g. "dm_chats/<name>" for DirectChat.
      // getRootPath runs inside the super constructor, so overrides must not read subclass fields.
      ref = reference.child(getRootPath()).child(name);
      // Runs before subclass field initializers. A subclass field assigned here must have no
      // initializer, or the initializer would overwrite it.
      onAttach(reference, this.name);

      state = State.CREATED;
    }
  }

  /**
   * Returns callback object of this live chat channel.
   */
  public LiveChannelCallback getListener() {
    return listener;
  }

  /**
   * Sets callback object of this live chat channel.
   */
  public void setListener(LiveChannelCallback liveChannelCallback) {
    listener = liveChannelCallback;
  }

  /** Returns root node firebase reference for this live chat. */
  public Firebase getRef() {
    return ref;
  }

  /**
   * Attaches this chat to firebase.
   *
   * @return true if this call attached the chat.
   */
  public boolean attach() {
    boolean result = false;
    // An ATTACHED channel returns false and doAttach is not called again, so listeners are not
    // added twice.
    if (state != State.ATTACHED) {
      // If doAttach fails, the state keeps its previous value and the call returns false.
      if (doAttach()) {
        state = State.ATTACHED;
      }

      if (state == State.ATTACHED) {
        result = true;
      }
    }

    return result;
  }

  /**
   * Detaches from chat. Removes all existing listeners.
   *
   * @return true if this call detached the chat.
   */
  public synchronized boolean detach() {
    boolean result = false;
    // A DETACHED channel returns false. A CREATED or INVALID channel still calls doDetach.
    if (state != State.DETACHED) {
      if (doDetach()) {
        state = State.DETACHED;
      }

      if (state == State.DETACHED) {
        result = true;
      }
    }

    return result;
  }

  @Override
  public String toString() {
    if (!TextUtils.isEmpty(label) || !TextUtils.isEmpty(name)) {
      return name;
    }

    return super.toString();
  }

  /**
   * Sets a label for this chat. Use it for debugging purposes.
   *
   * @param label
   *          Label value.
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /** Returns name of this chat. */
  public String getName() {
    return name;
  }

  /** Returns root node for chats. */
  protected abstract String getRootPath();

  /**
   * Occurs after chat entry created successfully.
   *
   * @param parentRef
   *          Parent ref.
   * @param key
   *          New object key
   */
  protected abstract void onAttach(Firebase parentRef, String key);

  /** Attaches this chat to firebase. */
  protected abstract boolean doAttach();

  /** Detaches from chat. Removes all listeners. */
  protected abstract boolean doDetach();
}
