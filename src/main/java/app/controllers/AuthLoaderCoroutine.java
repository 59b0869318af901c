/*
 * Checks an entered password as a Kotlin suspend lambda. invoke builds a fresh copy through create
 * and runs invokeSuspend. invokeSuspend returns the result of PasswordUtil.verifyPassword for the
 * captured activity and password, and that result is the coroutine's value.
 */
package app.controllers;

import com.opensource.i2pradio.AuthenticationActivity;

import app.security.PasswordUtil;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Runs the password check inside a coroutine, and the value returned by PasswordUtil.verifyPassword becomes
 * the coroutine's result.
 */
public final class AuthLoaderCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AuthenticationActivity activity;
    public final String password;

    public AuthLoaderCoroutine(
            AuthenticationActivity activity,
            String password,
            Continuation<Object> continuation) {
        // Arity 2 matches the two arguments of Function2's invoke.
        super(2, continuation);
        this.activity = activity;
        this.password = password;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each start gets its own instance bound to the new continuation, and the incoming value
        // is ignored.
        return new AuthLoaderCoroutine(activity, password, continuation);
    }

    @Override
    public Object invoke(Object value, Object continuation) {
        return ((AuthLoaderCoroutine) create(value, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        // A failure carried by the resume value is rethrown before the password check runs.
        ResultKt.throwOnFailure(result);
        return PasswordUtil.INSTANCE.verifyPassword(activity, password);
    }
}
