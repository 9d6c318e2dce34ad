/*
 * Fetches the outcome of a post for the intent's "id" and shows the accounts it reached and the
 * ones it failed on. PostReportPresenter answers with onReported and onRejected, each filling its
 * own grid and header, or with onError, which closes the screen after a dialog. The spinner shown
 * before the request is hidden by whichever of these callbacks arrives.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import java.util.List;

import syvivel.labs.crave.activities.CraveBaseActivity;
import syvivel.labs.crave.adapters.AccountListAdapter;
import syvivel.labs.crave.callbacks2.ListCallback;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.presenter.PostReportPresenter;
import syvivel.labs.crave.util.DialogUtils;

public class PostReportActivity extends CraveBaseActivity implements ListCallback {

    private PostReportPresenter presenter;
    private GridView successGrid;
    private GridView failedGrid;
    private RelativeLayout successHeader;
    private RelativeLayout failureHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_report);

        presenter = new PostReportPresenter(this);
        String id = getIntent().getStringExtra("id");
        // Without an id there is nothing to report, so the screen closes before any view is set
        // up.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }

        ImageView backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        successGrid = (GridView) findViewById(R.id.successGridView);
        failedGrid = (GridView) findViewById(R.id.failedGridView);

        successHeader = (RelativeLayout) findViewById(R.id.successHeader);
        failureHeader = (RelativeLayout) findViewById(R.id.failureHeader);

        showLoading();
        presenter.reportPost(id);
    }

    @Override
    public void onReported(final List<Account2> items) {
        hideLoading();
        // The list must not be null. An empty list leaves the success header and grid hidden,
        // which also keeps sizeGridToContent from reading row 0.
        if (items.size() != 0) {
            successHeader.setVisibility(View.VISIBLE);
            final AccountListAdapter adapter = new AccountListAdapter(this, items);
            successGrid.setAdapter(adapter);
            sizeGridToContent(successGrid, adapter);
        }
    }

    @Override
    public void onRejected(final List<Account2> items) {
        hideLoading();
        if (items.size() != 0) {
            failureHeader.setVisibility(View.VISIBLE);
            final AccountListAdapter adapter = new AccountListAdapter(this, items);
            failedGrid.setAdapter(adapter);
            sizeGridToContent(failedGrid, adapter);
        }
    }

    @Override
    public void onError(final int code) {
        hideLoading();
        // The error code is not used; every failure shows the same message, and OK closes the
        // screen.
        DialogUtils.showDialogFromResources(this, R.string.error_title_oops, R.string.post_report_error, R.string.error_ok, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(final MaterialDialog dialog) {
                super.onPositive(dialog);
                finish();
            }
        });
    }

    private void sizeGridToContent(final GridView gridView, final AccountListAdapter adapter) {
        // Callers must pass a non-empty adapter, because row 0 is measured. The height is the row
        // height times the count, halved with integer division. For example, 80px and 3 items give
        // 240 / 2 = 120px.
        final View view = adapter.getView(0, null, null);
        view.measure(0, 0);
        int height = (view.getMeasuredHeight() * adapter.getCount()) / 2;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = height;
        gridView.setLayoutParams(params);
    }

    @Override
    protected String getScreenName() {
        return "PostReportActivity";
    }
}
