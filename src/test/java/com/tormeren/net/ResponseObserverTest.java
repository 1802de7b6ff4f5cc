package com.tormeren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.io.IOException;

import io.reactivex.Observable;

/**
 * Plain JUnit, with no Robolectric runner.
 */
public class ResponseObserverTest {

    /**
     * Records which callback fired and with what, so each test can check that only one path was
     * taken.
     */
    private static class Recorder extends ResponseObserver<BaseResponse<String>> {
        BaseResponse<String> success;
        String failure;
        int code;

        @Override
        public void onSuccess(BaseResponse<String> response) {
            success = response;
        }

        @Override
        public void onFailure(String errorMsg, int code) {
            failure = errorMsg;
            this.code = code;
        }
    }

    /**
     * Every response carries the same payload, so only the state and the message decide the path.
     */
    private static BaseResponse<String> response(int status, String message) {
        BaseResponse<String> response = new BaseResponse<>();
        response.state = status;
        response.msg = message;
        response.data = "payload";
        return response;
    }

    @Test
    public void statusZeroGoesToOnSuccess() {
        Recorder recorder = new Recorder();
        BaseResponse<String> ok = response(0, "ok");
        Observable.just(ok).subscribe(recorder);
        assertSame(ok, recorder.success);
        assertNull(recorder.failure);
    }

    @Test
    public void otherStatusGoesToOnFailureWithServerMessageOrDefault() {
        Recorder withMessage = new Recorder();
        Observable.just(response(3, "密码错误")).subscribe(withMessage);
        assertNull(withMessage.success);
        assertEquals("密码错误", withMessage.failure);
        assertEquals(3, withMessage.code);

        Recorder withoutMessage = new Recorder();
        // An empty server message is replaced by the default text, while the server's code is
        // kept.
        Observable.just(response(7, "")).subscribe(withoutMessage);
        assertEquals("未知错误", withoutMessage.failure);
        assertEquals(7, withoutMessage.code);
    }

    @Test
    public void networkErrorGoesToOnFailure() {
        Recorder recorder = new Recorder();
        // An error with no response goes to onFailure with code -1 and a fixed network message.
        Observable.<BaseResponse<String>>error(new IOException("refused")).subscribe(recorder);
        assertEquals("网络连接异常", recorder.failure);
        assertEquals(-1, recorder.code);
    }
}
