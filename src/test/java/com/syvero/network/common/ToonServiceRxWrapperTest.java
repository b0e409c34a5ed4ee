/*
 * Robolectric test of the wrapper's POST JSON requests against the stub backend, with two routes.
 * The echo route returns the name field it receives, and the refuse route throws a Fail with code
 * 104101. TrendsModelUtil.toObservable unwraps each response: data when the meta code is zero, an
 * RxError carrying the backend's code otherwise.
 */
package com.syvero.network.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syvero.content.util.TrendsModelUtil;
import com.syvero.stub.backend.ToonBackend;
import com.syvero.toon.common.exception.RxError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ToonServiceRxWrapperTest {

    @Test
    public void metaCodeZeroGivesTheDataAndAnyOtherCodeAnRxErrorWithThatCode() throws Exception {
        ToonBackend backend = ToonBackend.start();
        backend.register("/test/echo", request -> Collections.singletonMap("name", request.field("name")));
        backend.register("/test/refuse", request -> {
            throw new ToonBackend.Fail(104101, "wrong password");
        });
        ToonServiceRxWrapper wrapper = ToonServiceRxWrapper.getInstance();

        Object data = wrapper.addPostJsonRequest("https://api.example", "/test/echo", Collections.singletonMap("name", "li"))
                .flatMap(TrendsModelUtil::toObservable).toBlocking().single();
        // The echoed data comes back as a JSON object, and its string form is compared exactly.
        assertEquals("{\"name\":\"li\"}", data.toString());
        try {
            // Sends a null body. The refusal must surface as an RxError with the same code;
            // reaching fail means no error was raised.
            wrapper.addPostJsonRequest("https://api.example", "/test/refuse", null)
                    .flatMap(TrendsModelUtil::toObservable).toBlocking().single();
            fail();
        } catch (RxError e) {
            assertEquals(104101, e.errorCode);
        }
    }
}
