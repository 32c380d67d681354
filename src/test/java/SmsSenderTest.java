/*
 * Checks that the service reports support yet returns false for a send.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SmsSenderTest {
    @Test
    public void phoneSmsServiceSendsNothing() {
        Phone.startStopped();
        assertTrue(SmsSender.isSupported());
        assertFalse(SmsSender.sendSms("5550100", "PRIZE"));
    }
}
