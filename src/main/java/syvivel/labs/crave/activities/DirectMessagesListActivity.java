package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.adapters.ConversationAdapter;
import syvivel.labs.crave.callbacks2.ContentCallback;
import syvivel.labs.crave.dialogs.DeleteConversationDialog;
import syvivel.labs.crave.entities.Conversation;
import syvivel.labs.crave.presenter.TopicPresenter;
import syvivel.labs.crave.util.DialogUtils;

/**
 * The direct message inbox. Rows open their conversation; a row swiped left shows a delete button
 * that asks for confirmation before the conversation is deleted.
 */
public class DirectMessagesListActivity extends CraveBaseActivity implements ContentCallback,
        ConversationAdapter.ConversationListener, DeleteConversationDialog.DeleteConversationListener {

    private TopicPresenter presenter;
    private ConversationAdapter adapter;
    private RecyclerViewSwipeManager swipeManager;
    private LinearLayoutManager layoutManager;
    private View emptyText;

    /**
     * True while a further page is requested, so scrolling does not ask for it twice.
     */
    private boolean loadingMore;

    public static Intent createIntent(Context context) {
        return new Intent(context, DirectMessagesListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_messages_list);
        applyStatusBarColor();

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyText = findViewById(R.id.direct_messages_empty);

        presenter = new TopicPresenter(this, this);
        adapter = new ConversationAdapter(this, this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.direct_messages_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        swipeManager = new RecyclerViewSwipeManager();
        recyclerView.setAdapter(swipeManager.createWrappedAdapter(adapter));
        swipeManager.attachRecyclerView(recyclerView);

        // The next page is asked for when the last row comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !loadingMore && presenter.hasMore
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadingMore = true;
                    presenter.loadMoreTopics();
                }
            }
        });
    }

    /**
     * The inbox is loaded again on every resume, so unread counts and last messages are current
     * after returning from a conversation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLoading();
        presenter.loadTopics();
    }

    @Override
    protected void onDestroy() {
        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTopicsLoaded(List<Conversation> conversations) {
        hideLoading();
        adapter.setConversations(conversations);
        // A first page may be followed by more; each further page then tells whether another one
        // exists.
        presenter.hasMore = true;
        updateEmptyText();
    }

    @Override
    public void onLoadFailed() {
        hideLoading();
        DialogUtils.showDialogFromResources(this, R.string.error_title, R.string.error_messages_screen,
                R.string.error_ok, null);
    }

    @Override
    public void onMoreTopicsLoaded(List<Conversation> contentList) {
        loadingMore = false;
        adapter.addConversations(contentList);
        updateEmptyText();
    }

    @Override
    public void onMoreLoadFailed() {
        loadingMore = false;
    }

    @Override
    public void onTopicLoaded(String id) {
        hideLoading();
        adapter.removeConversationById(id);
        updateEmptyText();
    }

    @Override
    public void onTopicFailed() {
        hideLoading();
        DialogUtils.showDialogFromResources(this, R.string.error_title, R.string.general_request_error,
                R.string.error_ok, null);
    }

    @Override
    public void onItemClick(Conversation conversation) {
        Intent intent = ConversationActivity.createIntent(this, conversation.getConversationId(), null, false);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onItemDelete(Conversation conversation) {
        DeleteConversationDialog.show(getSupportFragmentManager(), conversation);
    }

    @Override
    public void onDeleteConfirmed(String id) {
        showLoading();
        // TopicPresenter.loadTopic sends the delete request for the conversation.
        presenter.loadTopic(id);
    }

    /**
     * A cancelled delete leaves the row open on its delete button.
     */
    @Override
    public void onDialogDismissed() {
    }

    private void updateEmptyText() {
        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getScreenName() {
        return "DirectMessagesListActivity";
    }
}
