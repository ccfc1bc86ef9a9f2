/*
 * Drives the app's sign-up, login and feedback data handlers against TestServer and checks how
 * each reply arrives. Each listener reduces its reply to a short string in the shared answer slot:
 * "array", "object", "token" or an error message. send clears that slot, starts one request and
 * waits through TestServer.await until a reply lands, so requests within a test run one after
 * another. setUp calls TestServer.get() before each test.
 */
package com.nordevia.view.datahandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.ConstantClass;
import com.nordevia.view.interfaces.CallbackListener;
import com.nordevia.view.interfaces.CallbackSecondListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6: the stub server's rules, as the app's own data handlers meet them. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {
    /**
     * A one-element array, so the anonymous listeners can write the result; it holds only the
     * reply to the latest send.
     */
    private final String[] answer = new String[1];

    @Before
    public void setUp() {
        TestServer.get();
    }

    private final CallbackListener listener = new CallbackListener() {
        public void gotArrayResponse(JSONArray arr) {
            answer[0] = "array";
        }

        public void gotObjectResponse(JSONObject object) {
            // An object carrying a "token" object counts as a login reply; any other object, such
            // as the sign-up reply here, reads as "object".
            answer[0] = object.optJSONObject("token") != null ? "token" : "object";
        }

        public void errorResponse(String msg) {
            // The message is stored as is, so the tests compare the server's exact wording.
            answer[0] = msg;
        }
    };

    private String send(Runnable request) throws Exception {
        // Cleared first so that await cannot see the previous request's answer and return at once.
        answer[0] = null;
        request.run();
        // If TestServer.await reports false, the test fails here instead of returning a null
        // answer.
        assertTrue(TestServer.await(() -> answer[0] != null));
        return answer[0];
    }

    @Test
    public void accountsAreKeptOncePerEmailAndNeedTheirPassword() throws Exception {
        // nanoTime makes the address new on each run, so the first sign-up is not taken as a
        // duplicate of an account made earlier on the same server.
        JSONObject account = new JSONObject().put("name", "Rule").put("email", "rule" + System.nanoTime() + "@example.com").put("password", "secret1");
        JSONObject login = new JSONObject().put("acc_type", "normal").put("email", account.get("email"));
        assertEquals("object", send(() -> new SignUpDataHandler(listener).request(account, ConstantClass.baseUrl + "signup", null)));
        // The identical account sent again must come back as an error with exactly this message.
        assertEquals("This email/phone is already used", send(() -> new SignUpDataHandler(listener).request(account, ConstantClass.baseUrl + "signup", null)));
        assertEquals("token", send(() -> new LoginDataHandler(listener).request(put(login, "secret1"), ConstantClass.baseUrl + "login", null)));
        // Only requires "password" somewhere in the refusal, in any case; the message itself is
        // the assertion's failure text.
        String refused = send(() -> new LoginDataHandler(listener).request(put(login, "wrong"), ConstantClass.baseUrl + "login", null));
        assertTrue(refused, refused.toLowerCase().contains("password"));
    }

    @Test
    public void callsWithoutAKnownTokenAreRefused() throws Exception {
        CallbackSecondListener second = new CallbackSecondListener() {
            public void gotSecondArrayResponse(JSONArray arr) {
                answer[0] = "array";
            }

            public void gotSecondObjectResponse(JSONObject object) {
                answer[0] = "object";
            }

            public void errorSecondResponse(String msg) {
                answer[0] = "refused: " + msg;
            }
        };
        JSONObject feedback = new JSONObject().put("type", "suggestion").put("message", "more habits");
        // The first call sends no token and the second sends an unknown one. Both must reach
        // errorSecondResponse, whose "refused: " prefix is what startsWith checks.
        assertTrue(send(() -> new FeedbackDataHandler(second).request(feedback, ConstantClass.baseUrl + "feedback", null)).startsWith("refused"));
        assertTrue(send(() -> new FeedbackDataHandler(second).request(feedback, ConstantClass.baseUrl + "feedback", "made-up")).startsWith("refused"));
    }

    private static JSONObject put(JSONObject login, String password) {
        try {
            // Copies through toString so that `login` itself never gains a password and each call
            // gets its own object. JSONException is wrapped because the Runnable lambdas in send
            // cannot throw checked exceptions.
            return new JSONObject(login.toString()).put("password", password);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
