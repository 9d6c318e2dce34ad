/*
 * Shows a popup asking whether to delete one conversation and reports the answer to a listener.
 * show passes only the conversation id in the arguments, onCreate reads it back, and both the
 * confirm and cancel buttons end in dismiss. The confirmed flag lets onDismiss tell a confirmed
 * delete apart from any other way of closing, so the listener hears either onDeleteConfirmed or
 * onDialogDismissed, never both.
 */
package syvivel.labs.crave.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.entities.Conversation;

public class DeleteConversationDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = DeleteConversationDialog.class.getSimpleName();

    private TextView headerText;
    private TextView bodyText;
    private Button confirmButton;
    private Button cancelButton;

    private String conversationId;

    /**
     * Set just before dismiss on confirm; onDismiss reads it to skip the dismissed callback.
     */
    private boolean confirmed;

    private DeleteConversationListener listener;

    public static void show(FragmentManager fm, Conversation conversation) {
        DeleteConversationDialog dialog = new DeleteConversationDialog();
        Bundle bundle = new Bundle();
        bundle.putString("conversation_id", conversation.getConversationId());
        dialog.setArguments(bundle);
        dialog.show(fm, TAG);
    }

    private void readArguments() {
        // Arguments are restored by the framework, so the id is available again when the fragment
        // is re-created.
        this.conversationId = getArguments().getString("conversation_id");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requesting a window feature has to happen before content is set on the window, which is
        // why it sits here rather than in onViewCreated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_delete_conversation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.headerText  = (TextView)view.findViewById(R.id.popup_delete_conversation_text_header);
        this.bodyText    = (TextView)view.findViewById(R.id.popup_delete_conversation_text_body);
        this.confirmButton = (Button)view.findViewById(R.id.popup_delete_conversation_button_confirm);
        this.cancelButton  = (Button)view.findViewById(R.id.popup_delete_conversation_button_cancel);

        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The target fragment is tried first and the activity second; an activity that implements
        // the interface replaces the fragment. A failed cast only prints the stack trace and
        // leaves the previous value, and a null target fragment casts to null.
        try {
            this.listener = (DeleteConversationListener)getTargetFragment();
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }

        try {
            this.listener = (DeleteConversationListener)activity;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popup_delete_conversation_button_confirm:
                this.onConfirmClicked();
                break;
            case R.id.popup_delete_conversation_button_cancel:
                this.onCancelClicked();
                break;
        }
    }

    private void onConfirmClicked() {
        this.confirmed = true;

        // Null when neither the target fragment nor the activity implements the interface; the
        // dialog still closes.
        if (this.listener != null) {
            this.listener.onDeleteConfirmed(this.conversationId);
        }

        this.dismiss();
    }

    private void onCancelClicked() {
        this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Back press, outside touch and cancel all arrive here with confirmed still false, so they
        // report onDialogDismissed.
        if (!this.confirmed) {
            if (this.listener != null) {
                this.listener.onDialogDismissed();
            }
        }
    }

    public interface DeleteConversationListener {
        void onDialogDismissed();
        void onDeleteConfirmed(String id);
    }
}
