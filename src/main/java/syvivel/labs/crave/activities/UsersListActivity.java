/*
 * Shows one kind of user list, chosen by a ListType, for the item given by meta and an optional
 * filter, inside a UsersListFragment. The screen title depends on the list type. createIntent
 * stores the three extras, and onCreate reads them back, sets the title and places the fragment in
 * usersListFrame. The back button closes the screen.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.fragments.UsersListFragment;

public class UsersListActivity extends CraveBaseActivity {

    private UsersListFragment.ListType listType;

    public static Intent createIntent(Context context, String meta, UsersListFragment.ListType type,
                                      String filter) {
        // Returns null for empty meta. The filter is stored only when it is non-null, and onCreate
        // reads a missing filter as an empty string.
        Intent intent = null;
        if (!TextUtils.isEmpty(meta)) {
            intent = new Intent(context, UsersListActivity.class);
            intent.putExtra("meta", meta);
            intent.putExtra("list_type", type);
            if (filter != null) {
                intent.putExtra("filter", filter);
            }
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        applyStatusBarColor();
        UsersListFragment.ListType type = (UsersListFragment.ListType)
                getIntent().getSerializableExtra("list_type");
        // Looking up values() by the ordinal gives back the same constant. The list_type extra
        // must be present, because ordinal() is called on it.
        listType = UsersListFragment.ListType.values()[type.ordinal()];
        String meta = getIntent().getExtras().getString("meta", "");
        String filter = getIntent().getExtras().getString("filter", "");
        // The title must be set after listType is assigned, since updateTitle switches on it.
        updateTitle();
        ((ImageView) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        UsersListFragment fragment = UsersListFragment.newInstance(listType, meta, filter);
        // When newInstance returns null, only the title and the back button are shown.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.usersListFrame, fragment).commit();
        }
    }

    private void updateTitle() {
        TextView tx = (TextView) findViewById(R.id.txtTitle);

        // Each of the eight listed types has its own title string, and any other type leaves the
        // title empty.
        switch (listType) {
            case FOLLOWING:
                tx.setText(getString(R.string.userlist_title_following));
                break;
            case FOLLOWERS:
                tx.setText(getString(R.string.userlist_title_followers));
                break;
            case COMMENTERS:
                tx.setText(getString(R.string.userlist_title_commenters));
                break;
            case REPOSTERS:
                tx.setText(getString(R.string.userlist_title_reposters));
                break;
            case LIKERS:
                tx.setText(getString(R.string.userlist_title_likers));
                break;
            case VOTERS:
                tx.setText(getString(R.string.userlist_title_voters));
                break;
            case BLOCKED:
                tx.setText(R.string.blocked_title);
                break;
            case ANSWERS:
                tx.setText(R.string.userlist_title_responders);
                break;
            default:
                tx.setText("");
        }
    }

    @Override
    protected String getScreenName() {
        return "UsersListActivity";
    }
}
