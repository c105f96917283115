package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The code shown in the billing error toasts. */
public class BillingResponsesTest {
  @Test public void namesPlayAndLibraryCodes() {
    assertEquals("USER_CANCELED", BillingResponses.getResponseName(1));
    assertEquals("ITEM_ALREADY_OWNED", BillingResponses.getResponseName(7));
    assertEquals("BIND_PLAY_STORE_FAILED", BillingResponses.getResponseName(113));
    assertEquals("UNKNOWN (42)", BillingResponses.getResponseName(42));
  }
}
