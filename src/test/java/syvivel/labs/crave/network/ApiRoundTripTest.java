/*
 * Sends the app's own requests through BasePresenter and ApiClient and reads the replies with the
 * app's response classes. The first test follows a whole account: sign up with an avatar, sign in
 * again by email, post a text through UploadPresenter and read that post back from the profile.
 * The second sends a session token the backend does not know, first straight through ApiClient to
 * see the raw error, then through BasePresenter to see the signed-in user turned into a guest.
 * Both tests wait on lists filled by callbacks, because the replies arrive asynchronously.
 */
package syvivel.labs.crave.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.callbacks2.CountCallback;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.entities.media.TextEntity;
import syvivel.labs.crave.network.request.EmailLoginRequest;
import syvivel.labs.crave.network.request.LogoutRequest;
import syvivel.labs.crave.network.request.ProfileContentRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ApiResponse2;
import syvivel.labs.crave.network.responses.MainStreamResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.responses.SignUpResponse;
import syvivel.labs.crave.presenter.BasePresenter;
import syvivel.labs.crave.presenter.UploadPresenter;

/**
 * The app's own requests, sent through BasePresenter and ApiClient to the backend stand-in, and
 * their answers read through the app's response classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRoundTripTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void signUpSignInPostTextAndReadItBackFromTheProfile() throws Exception {
        // A real 4 by 3 PNG, so the bytes the avatar URL later serves can be compared with the
        // file.
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", avatar);

        JSONObject signup = BackendCalls.send(SignupEmailRequest.create("fan@example.com", "secret1", "Fan", "One", avatar));
        SignUpResponse signedUp = new SignUpResponse(signup);
        assertFalse(signedUp.hasError());
        // Signing in with the sign-up token sets the session that the profile picture check and
        // later requests run under.
        assertTrue(CraveApplication.login(signedUp.getToken()));
        try (InputStream in = new URL(signedUp.getUser().getImageUrl()).openStream()) {
            // The avatar URL must serve exactly the uploaded bytes.
            assertArrayEquals(Files.readAllBytes(avatar.toPath()), in.readAllBytes());
        }

        // Saving a guest user drops the sign-up session, so the email sign-in below starts signed
        // out.
        CraveApplication.saveUser(CraveApplication.createGuestUser());
        ApiResponse2 login = new ApiResponse2(BackendCalls.send(EmailLoginRequest.create("fan@example.com", "secret1")));
        assertFalse(login.hasError());
        assertTrue(CraveApplication.updateUser(login.getUser()));
        User me = CraveApplication.getCurrentUser();
        // The expected username joins the first and last name in lower case: "Fan" and "One" give
        // "fanone".
        assertEquals("fanone", me.getUsername());
        assertNotNull(me.getToken());

        // As UploadTextService hands a text post to the presenter.
        final List<StreamEntity> done = new ArrayList<>();
        // A failure adds null, so the wait on done ends on success or failure, and the next
        // assertion tells the two apart.
        new UploadPresenter(RuntimeEnvironment.getApplication(), new CountCallback() {
            public void onStart() {
            }

            public void onProgress(int count) {
            }

            public void onError(Exception e) {
                done.add(null);
            }

            public void onComplete(StreamEntity entity) {
                done.add(entity);
            }
        }).submitVideoMetadata("Hello fans", "#FFFFFF", "#112233", "large", null, false, false);
        assertTrue(Wait.until(() -> !done.isEmpty()));
        assertNotNull("the text post failed", done.get(0));

        MainStreamResponse feed = new MainStreamResponse(BackendCalls.send(ProfileContentRequest.create(me.getUsername(), null)));
        assertFalse(feed.hasError());
        // Exactly one post must be on the new profile, the one just made.
        assertEquals(1, feed.getContents().getEntities().size());
        StreamEntity post = feed.getContents().getEntities().get(0);
        assertEquals(done.get(0).getId(), post.getId());
        assertEquals(me.getId(), post.getOwner().getId());
        TextEntity text = (TextEntity) post.getMedia();
        assertEquals("Hello fans", text.getText());
        assertEquals("large", text.getTextSize());
        assertEquals(0xFF112233, text.getBackgroundColor());
    }

    @Test
    public void aRefusedSessionAnswers1005AndTurnsTheUserIntoAGuest() throws Exception {
        RequestBuilder request = LogoutRequest.create("device-1");
        // Sets the unknown token by hand on a request sent straight through ApiClient, with no
        // presenter in between.
        request.addHeader("X-USERTOKEN", "no-such-session");
        final List<JSONObject> answers = new ArrayList<>();
        ApiClient.sendRequest(request, collect(answers));
        assertTrue(Wait.until(() -> !answers.isEmpty()));
        ApiResponse refused = new ApiResponse(answers.get(0));
        assertTrue(refused.isError());
        // Error code 1005 arrives in the reply body, so it reaches onSuccess and not onError.
        assertEquals(1005, refused.getError().getCode());

        // Through the presenter a signed-in user's refused session never reaches the caller.
        assertTrue(CraveApplication.login("no-such-session"));
        answers.clear();
        new BasePresenter().sendRequest(LogoutRequest.create("device-1"), collect(answers));
        // The presenter handles the refusal by clearing the user's token, so the test waits for
        // that instead of for a reply.
        assertTrue(Wait.until(() -> CraveApplication.getCurrentUser().getToken() == null));
        // The caller's callback is never called, and the session is gone as well.
        assertTrue(answers.isEmpty());
        assertNull(CraveApplication.getSession());
    }

    private static ResponseCallback collect(final List<JSONObject> answers) {
        return new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                // Transport failures fail the test by throwing; errors the backend reports in a
                // reply body still come through onSuccess.
                throw new AssertionError(e);
            }

            @Override
            public void onSuccess(JSONObject data) {
                answers.add(data);
            }
        };
    }
}
