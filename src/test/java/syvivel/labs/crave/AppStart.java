package syvivel.labs.crave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import syvivel.labs.crave.activities.LoginActivity;
import syvivel.labs.crave.activities.SplashActivity;

/**
 * Starts the app as Android would, with Robolectric as the host:
 * {@code mvn -q -B -ntp test -Dtest=AppStart [-Dcrave.email=... -Dcrave.password=...]}.
 * It starts the backend stand-in, lets Robolectric create the manifest's CraveApplication, opens
 * the launcher SplashActivity and follows each activity the app starts, printing what each screen
 * shows. On the sign-in screen it acts as the user: it opens the email form, types the
 * credentials (the backend's seeded account by default) and taps the button.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(0);
        backend.start();
        System.setProperty("crave.backend", backend.getUrl());
        System.out.println("backend stand-in at " + backend.getUrl());
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            for (int screens = 0; activity != null && screens < 10; screens++) {
                settle(activity);
                show(activity, "");
                if (activity instanceof LoginActivity) {
                    signIn(activity);
                }
                activity = next(activity);
            }
        } finally {
            backend.stop();
        }
    }

    /**
     * Opens the email form, types the credentials and taps the form's button.
     */
    private static void signIn(Activity login) {
        login.findViewById(R.id.btnLogin).performClick();
        settle(login);
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(System.getProperty("crave.email", "artist@backend.example"));
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(System.getProperty("crave.password", "artist"));
        show(login, " (email form, filled in)");
        login.findViewById(R.id.btnForm).performClick();
    }

    /**
     * The activity the app starts next, created and shown as Android would; null when it starts
     * none within a few seconds.
     */
    private static Activity next(Activity current) throws ClassNotFoundException {
        Wait.until(() -> shadowOf(current).peekNextStartedActivity() != null);
        Intent intent = shadowOf(current).getNextStartedActivity();
        if (intent == null) {
            showDialog();
            System.out.println("(no further screen: the run ends)");
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper until the screen stops changing for half a second, or the app starts
     * another activity.
     */
    private static void settle(Activity activity) {
        String[] last = {screen(activity)};
        long[] since = {System.currentTimeMillis()};
        Wait.until(() -> {
            String now = screen(activity);
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return shadowOf(activity).peekNextStartedActivity() != null || System.currentTimeMillis() - since[0] > 500;
        });
    }

    private static void show(Activity activity, String note) {
        System.out.println("== " + activity.getClass().getSimpleName() + note + " ==");
        System.out.print(screen(activity));
        showDialog();
    }

    private static void showDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder out = new StringBuilder();
            views(dialog.getWindow().getDecorView(), "  ", out);
            System.out.print("  [dialog]\n" + out);
        }
    }

    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        views(activity.getWindow().getDecorView(), "  ", out);
        return out.toString();
    }

    /**
     * The visible views that show a text or hint or take a tap, each under the nearest such view
     * that holds it.
     */
    private static void views(View view, String indent, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String line = view.getClass().getSimpleName();
        CharSequence text = null;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = textView.getText();
            if (textView.getTransformationMethod() != null) {
                text = textView.getTransformationMethod().getTransformation(text, textView);
            }
            if (text.length() > 0) {
                line += " \"" + new StringBuilder(text) + "\"";
            } else if (textView.getHint() != null && textView.getHint().length() > 0) {
                line += " [" + textView.getHint() + "]";
            }
        }
        if (line.contains("\"") || line.contains("[") || view.isClickable() || view instanceof EditText) {
            out.append(indent).append(line.replace("\n", "\\n")).append('\n');
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), indent, out);
            }
        }
    }
}
