/*
 * Passes raw reply strings to RequestReader and checks which exception each kind of failed reply
 * raises when a UserInfoMessage is read.
 */
package ru.velretix.data.api.protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.velretix.common.exceptions.NotFoundMessageException;
import ru.velretix.common.exceptions.ResponseException;
import ru.velretix.common.exceptions.ServerErrorException;
import ru.velretix.data.api.protocol.v1.UserInfoMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class RequestReaderTest {

    private static void read(String reply) throws Exception {
        new RequestReader(reply).readMessage(UserInfoMessage.class);
    }

    @Test
    public void failedRepliesRaiseTheirExceptions() {
        // A null reply raises the general ResponseException.
        assertThrows(ResponseException.class, () -> read(null));
        // An error object passes its numeric code and its message into the ServerErrorException.
        ServerErrorException error = assertThrows(ServerErrorException.class,
                () -> read("{\"error\":{\"code\":6,\"message\":\"no user\"}}"));
        assertEquals(6, error.getCode());
        assertEquals("no user", error.getMessage());
        // A well-formed reply whose only message is of another type raises
        // NotFoundMessageException.
        assertThrows(NotFoundMessageException.class, () -> read("{\"BalanceMessage\":{\"balance\":\"1\"}}"));
    }
}
