/*
 * Turns a callback-based operation into a blocking call. A subclass implements performOperation,
 * and getResultObject starts it and waits on a lock condition until the completion or the error
 * callback fires. It then returns the result or throws the reported exception.
 */
package com.adobe.creativesdk.foundation.adobeinternal.util;

import com.adobe.creativesdk.foundation.IAdobeGenericCompletionCallback;
import com.adobe.creativesdk.foundation.IAdobeGenericErrorCallback;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class SynchronizedRequestHandlerWithReEntrantLock<T> {

    public T getResultObject() throws AdobeCSDKException {
        // A fresh lock is made per call, so separate calls never wait on each other.
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();

        /* Holds the outcome shared between the callbacks and the waiting thread */
        class EnclosedClass {
            boolean isDone = false;
            T resultObject = null;
            AdobeCSDKException exception = null;
        }

        final EnclosedClass state = new EnclosedClass();
        IAdobeGenericCompletionCallback<T> completionCallback = new IAdobeGenericCompletionCallback<T>() {
            @Override
            public void onCompletion(T resultObject) {
                lock.lock();
                state.isDone = true;
                state.resultObject = resultObject;
                condition.signal();
                lock.unlock();
            }
        };

        IAdobeGenericErrorCallback<AdobeCSDKException> errorCallback = new IAdobeGenericErrorCallback<AdobeCSDKException>() {
            @Override
            public void onError(AdobeCSDKException error) {
                lock.lock();
                state.isDone = true;
                state.exception = error;
                condition.signal();
                lock.unlock();
            }
        };

        // The lock is held before performOperation, so a callback on another thread blocks until
        // await releases it and cannot signal too early. A callback that runs on this thread
        // re-enters the reentrant lock and sets isDone, so the loop never waits.
        lock.lock();
        performOperation(completionCallback, errorCallback);
        boolean interrupted = false;
        // isDone is rechecked after every wakeup, so a spurious wakeup just waits again.
        while (!state.isDone) {
            try {
                condition.await();
            } catch (InterruptedException e) {
                AdobeLogger.log(Level.ERROR,"","",e);
                // The interrupt is remembered and the flag is restored after the wait, so this
                // returns only after a callback runs.
                interrupted = true;
            }
        }
        lock.unlock();
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        // If the error callback fired, its exception is thrown; a null completion result is
        // returned as null.
        if (state.exception != null) {
            throw state.exception;
        }
        return state.resultObject;
    }

    abstract protected void performOperation(IAdobeGenericCompletionCallback<T> completionCallBack, IAdobeGenericErrorCallback<AdobeCSDKException> errorCallBack);
}
