/*
 * Checks SMS verification sending against the SMS page of FileCenterStandIn, which appends each
 * accepted message to sms.log in its store as action, receiver and content separated by tabs. The
 * tests read that log to see what was sent, and compare line counts to show that refused calls
 * sent nothing. The last test swaps the key on the shared Config bean and puts it back afterwards.
 */
package com.weltato.fileserver;

import static com.weltato.fileserver.StandInContext.STORE;
import static com.weltato.fileserver.StandInContext.bean;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltato.fileserver.config.Config;
import com.weltato.fileserver.service.SmsSendService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** SMS codes through the SMS center. */
class SmsJobsTest {

    private final SmsSendService sms = bean(SmsSendService.class);

    /**
     * Lines of sms.log, or an empty list before the first accepted message has created the file.
     */
    private static List<String> records() throws Exception {
        Path log = STORE.resolve("sms.log");
        return Files.exists(log) ? Files.readAllLines(log) : Collections.emptyList();
    }

    @Test
    void codesAreSentAndRecordedWithTheirAction() throws Exception {
        assertTrue(sms.SendTestExist());
        assertEquals("result:ok", sms.SendRegisterVerifyCode("13900000001", "1234"));
        assertEquals("result:ok", sms.SendAccountVerifyCode("13900000002", "验证 5678+"));
        sms.RemoveBlacklist("13900000003");
        // containsAll only checks that each line is present somewhere, since other tests append to
        // the same log. The account text, with its space and plus, is expected back unchanged.
        assertTrue(records().containsAll(Arrays.asList("01\t13888888888\t5678", "10\t13900000001\t1234",
                "11\t13900000002\t验证 5678+", "00\t13900000003\t1111")), records().toString());
    }

    @Test
    void shortReceiverOrEmptyCodeSendsNothing() throws Exception {
        int before = records().size();
        // A ten-digit receiver, an empty code or a null receiver each return null, and the
        // unchanged line count shows none of them was recorded.
        assertNull(sms.SendRegisterVerifyCode("1390000000", "1234"));
        assertNull(sms.SendAccountVerifyCode("13900000002", ""));
        assertNull(sms.SendRegisterVerifyCode(null, "1234"));
        assertEquals(before, records().size());
    }

    @Test
    void wrongSmsKeyIsRefused() throws Exception {
        Config config = bean(Config.class);
        int before = records().size();
        // Config is the context's shared bean, so the key is put back in finally. The server
        // checks signs with test-sms-key, so any other key gives a sign mismatch.
        config.setSmsCustomerKey("not-the-key");
        try {
            assertFalse(sms.SendTestExist());
            assertEquals("result:sign error", sms.SendRegisterVerifyCode("13900000001", "1234"));
        } finally {
            config.setSmsCustomerKey("test-sms-key");
        }
        // The server appends to sms.log only after the sign check passes, so refused sends leave
        // the count unchanged.
        assertEquals(before, records().size());
    }
}
