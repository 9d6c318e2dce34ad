/*
 * Reuses UserListAdapter's row binding for a block list. It swaps in a block-row layout and binds
 * each row's button as a BlockButton that reports blocking changes to the given listener.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.view.View;

import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.customviews.BlockButton;
import syvivel.labs.crave.customviews.BlockButton.BlockingStateListener;
import syvivel.labs.crave.entities.User;

public class BlockUserListAdapter extends UserListAdapter {

	public BlockUserListAdapter(Context context, List<String> userIds, BlockingStateListener listener,
			OnUserSelectedListener selectionListener) {
		super(context, userIds, selectionListener);
		this.blockListener = listener;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.user_block_row;
	}
	
	@Override
	protected void bindRow(View view, User user) {
		// The view passed in is the one with id btnFollow in user_block_row, so it must be a
		// BlockButton.
		BlockButton btnBlock = (BlockButton) view;
		btnBlock.bind(user);
		btnBlock.setOnBlockingStateChangedListener(blockListener);
	}

	private BlockingStateListener blockListener;
}
