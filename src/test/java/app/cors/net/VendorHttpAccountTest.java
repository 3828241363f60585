package app.cors.net;

import static org.junit.Assert.assertEquals;

import app.cors.model.AccountAssignment;
import app.cors.model.AccountAssignmentResult;

import cors.client.net.HttpRequester;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.VendorHttp;

@RunWith(RobolectricTestRunner.class)
public class VendorHttpAccountTest {

  private static String get(String url, String params) throws Exception {
    CompletableFuture<String> body = new CompletableFuture<>();
    HttpRequester.get(url, params, new HttpRequester.ResponseCallback() {
      @Override
      public void onError(String msg) {
        body.complete("error " + msg);
      }

      @Override
      public void onSuccess(String text) {
        body.complete(text);
      }
    });
    return body.get(10, TimeUnit.SECONDS);
  }

  @Test
  public void corsAccountPointsAtTheCasterAndExpiresToday() throws Exception {
    VendorHttp http = new VendorHttp("127.0.0.1", 2101, "BASE1", "user", "secret");
    http.start(0);
    try {
      String base = "http://127.0.0.1:" + http.getPort() + "/Service/";
      AccountAssignmentResult result = AccountParser.parseAccountInfo(
          get(base + "AccountAssignment", "TerminalType=1&TerminalID=SN1&Process=TerminalAccountRequest"));
      assertEquals(0, result.getErrorCode());
      assertEquals("RequestSuccess", result.getResult());
      AccountAssignment account = result.getAccountInfo();
      assertEquals("127.0.0.1", account.getIp());
      assertEquals(2101, account.getPort());
      assertEquals("BASE1", account.getAccessPoint());
      assertEquals("user", account.getUserName());
      assertEquals("secret", account.getPassword());
      assertEquals(account.getExpiredTime().substring(0, 10),
          AccountParser.parseExpiredTime(get(base + "GetRadioInfo", "PID=SN1")).substring(0, 10));

      // without a terminal id there is no account
      assertEquals(1, AccountParser.parseAccountInfo(get(base + "AccountAssignment", "Process=TerminalAccountRequest")).getErrorCode());
    } finally {
      http.stop();
    }
  }
}
